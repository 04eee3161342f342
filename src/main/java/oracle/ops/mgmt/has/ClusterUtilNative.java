/*
 * Declares the native entry points that ClusterUtil wraps, all package-private static methods.
 * Each takes a HASNativeResult holder that the native side fills, and after most calls ClusterUtil
 * passes that holder to HASContext.checkResult, which turns a failure status into an exception.
 * ClusterUtil makes its non-proxy calls while holding HASContext.srvmlibSync. Some *Proxy variants
 * take a server address that ClusterUtil reads from a .gsdProxyAddress file under a home
 * directory.
 */
package oracle.ops.mgmt.has;

/**
 *
 * This class provides the native interface to the shared library
 * getting linked with it. 
 * Note that all the methods available here are package protected. 
 */
public class ClusterUtilNative
{
  static native String getClusterName(HASNativeResult resultHldr)
    throws HASContextException, ClusterUtilException;

  static native String getLocalNodeName(HASNativeResult resultHldr)
    throws HASContextException, ClusterUtilException; 

  static native String[] getNodeNames(HASNativeResult resultHldr)
    throws HASContextException, ClusterUtilException;

  static native String getHostName(HASNativeResult resultHldr, String nodeName)
    throws HASContextException, ClusterUtilException;

  /**
   * ClusterUtil returns this boolean without passing the holder to checkResult, so a failure
   * recorded in it does not raise.
   */
  static native boolean checkClustDb(HASNativeResult resultHldr, String groupName, boolean bskgxn)
    throws HASContextException, ClusterUtilException;

  static native boolean checkInstance(HASNativeResult resultHldr, 
                                      String groupName, String instanceName, boolean bskgxn)
    throws HASContextException, ClusterUtilException;

  /**
   * ClusterUtil builds both arguments before the call: unique name "orcl" with instance "ORCL1"
   * arrives as "DBORCL" and "orcl1". The caller also treats -1 as having no number.
   */
  static native int getInstanceNumber(HASNativeResult resultHldr, String dbGrpName, String instanceName)
    throws HASContextException, ClusterUtilException; 

  static native int getGSDPortNum(HASNativeResult resultHldr, String groupName, String nodeName, boolean bskgxn)
    throws HASContextException, ClusterUtilException; 

  /**
   * ClusterUtil reads the length of the returned array, then turns an empty array into null for
   * its own callers.
   */
  static native String[] getLiveDaemons(HASNativeResult resultHldr, String groupName, boolean bskgxn)
    throws HASContextException, ClusterUtilException;

  static native void regInGroup(HASNativeResult resultHldr, String groupName, int portNum, boolean bskgxn)
    throws HASContextException, ClusterUtilException;

  static native void pollCSSGroup(HASNativeResult resultHldr, String groupName)
    throws HASContextException, ClusterUtilException;

  static native String[] get9iDaemons(HASNativeResult resultHldr, String groupName) 
    throws HASContextException, ClusterUtilException;

  /**
   * ClusterUtil maps the returned code 1 to cssEXCLUSIVE, 2 to cssLOCALONLY and 3 to cssCLUSTERED,
   * and any other value to cssNULL.
   */
  static native int getCSSMode(HASNativeResult resultHolder)
    throws HASContextException, ClusterUtilException;


  static native String getClientID(HASNativeResult resultHolder, String clusterName, String resourceName, String resourceType)
    throws HASContextException, ClusterUtilException;


  static native void DHCPReleaseLease (HASNativeResult resultHolder, String clientid)
    throws HASContextException, ClusterUtilException;


  static native boolean isNodeNum0Exists(HASNativeResult resultHolder)    
    throws HASContextException, ClusterUtilException;

  static native String getLocalNodeNameProxy(HASNativeResult resultHldr)
    throws HASContextException, ClusterUtilException; 

  static native String[] getNodeNamesProxy(HASNativeResult resultHldr)
    throws HASContextException, ClusterUtilException;

  static native String getHostNameProxy(HASNativeResult resultHldr, String nodeName)
    throws HASContextException, ClusterUtilException;

  static native boolean checkClustDbProxy(HASNativeResult resultHldr, String groupName, boolean bskgxn, String serverAddress)
    throws HASContextException, ClusterUtilException;

  static native boolean checkInstanceProxy(HASNativeResult resultHldr, 
                                      String groupName, String instanceName, boolean bskgxn, String serverAddress)
    throws HASContextException, ClusterUtilException;

  /**
   * The serverAddress comes from ClusterUtil.getServerAddress and can be null when the address
   * file cannot be read.
   */
  static native int getGSDPortNumProxy(HASNativeResult resultHldr, String groupName, String nodeName, boolean bskgxn, String serverAddress)
    throws HASContextException, ClusterUtilException; 

  /**
   * ClusterUtil calls this outside the srvmlibSync lock and returns early without calling it when
   * the address is null or empty.
   */
  static native String[] getLiveDaemonsProxy(HASNativeResult resultHldr, String groupName, boolean bskgxn, String serverAddress)
    throws HASContextException, ClusterUtilException;

  static native void regInGroupProxy(HASNativeResult resultHldr, String groupName, int portNum, boolean bskgxn)
    throws HASContextException, ClusterUtilException;

  static native void pollCSSGroupProxy(HASNativeResult resultHldr, String groupName)
    throws HASContextException, ClusterUtilException;

  static native String[] get9iDaemonsProxy(HASNativeResult resultHldr, String groupName) 
    throws HASContextException, ClusterUtilException;

  /**
   * The returned string is the server address that terminateProxy later expects to receive.
   */
  static native String initializeGSDProxy(HASNativeResult resultHldr, String gsdFolder) 
    throws HASContextException, ClusterUtilException;

  static native void terminateProxy(HASNativeResult resultHldr, String serverAddress) 
    throws HASContextException, ClusterUtilException;

}
