package oracle.ops.mgmt.has;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import oracle.cluster.common.CSSMode;
import oracle.ops.mgmt.has.resource.PrkhMsgID;
import oracle.ops.mgmt.nls.MessageBundle;
import oracle.ops.mgmt.trace.Trace;

/**
*
* This class will provide utilities in form of public methods that can be used
* by other Java applications that need cluster services such as getLocalNodeName(), 
* getNodeNames(), checkClustDb() etc.
*/
public class ClusterUtil implements PrkhMsgID
{

  private HASContext m_ctx;
  private boolean m_bSKGXN;
  private static String proxyServerLocation = null;
  /**
   * The same private object is handed to both getInstance and releaseInstance, so it has to stay
   * fixed for the life of this instance.
   */
  private Object m_ref = new Object();


  /** Creates new ClusterUtil */

  public ClusterUtil() throws ClusterUtilException
  {
    int moduleInit = 16;
 
    try
      {
        // A failed context lookup aborts construction, so a constructed instance always starts
        // with a context.
        m_ctx = HASContext.getInstance(moduleInit, m_ref);
      }
    catch (HASContextException hce)
      {
        throw new ClusterUtilException (NLSMessage.getHASInitFailed(),
                                        hce);
      } 

    Trace.out("ClusterUtil Instance created");

    //check for property srvm.daemon.use_css
    m_bSKGXN = !Boolean.getBoolean("srvm.daemon.use_css");
    Trace.out("ClusterUtil m_bSKGXN=" + m_bSKGXN);  
  }

  /**
   * Releases the HAS context held by this instance.
   *
   */
  public void destroy() throws ClusterUtilException
  {
    try{
     // Any Throwable from the release is rethrown as a ClusterUtilException whose text is the
     // internal error message followed by the throwable's text.
     finalize();
    }  
    catch(Throwable t)
    { throw new ClusterUtilException(NLSMessage.getInternalErrorMessage()+": "+t); }
  }

  /**
   * This method is called by destroy as well as Java Runtime Environment.
   *
   */

  protected void finalize() throws Throwable 
  {
    Trace.out("ClusterUtil: finalized called for "+this);
    if(m_ctx != null)
    m_ctx.releaseInstance( m_ref );
    // Clearing the reference makes a second run a no-op, so destroy followed by the runtime's own
    // finalize releases the context only once. Any later method call on this instance then fails
    // on the null context.
    m_ctx = null;
  } 


  private void handleUnexpectedException (HASContextException hce) 
    throws ClusterUtilException
  {
    // Always throws. The return statements after calls to this method are never reached and exist
    // only to satisfy the compiler.
    throw new ClusterUtilException(NLSMessage.getInternalErrorMessage(), hce); 
  }


  // maps the HAS error code to a PRKH message id and throws with the caller's message prepended
  private void handleHASContextException(HASContextException e,
                                         String errMsgFromCaller)
    throws ClusterUtilException
  {
    String cssErrCode    = "";
    String strErrCode    = "";

    // Each HAS code listed below maps to its own Prkh message. Any other code falls to "1056", and
    // the raw code is appended to the text.
    switch (e.getCode())
      {
      case 2: 
        {
          cssErrCode = "1051";
          break;
        }
      case 3: 
        {
          cssErrCode = "1054";
          break;
        }
      case 6: 
        {
          cssErrCode = "1058";
          break;
        }
      case 11: 
        {
          cssErrCode = "1053";
          break;
        }
      case 13: 
        {
          cssErrCode = "1050";
          break;
        }
      case 16: 
        {
          cssErrCode = "1052";
          break;
        }
      case 21: 
        {
          cssErrCode = "1055";
          break;
        }
      default:
        {
          cssErrCode = "1056";
          int errCode = e.getCode();
          // For example, code 99 yields the "1056" message followed by "(error code[99])".
          strErrCode = "(error code["+ Integer.toString(errCode) +"])";
          break;
        }
      }
    MessageBundle messageBundle = MessageBundle.getMessageBundle("Prkh");
    String cssErrMsg = messageBundle.getMessage(cssErrCode, true) + strErrCode;
    // The final text is the caller's message, the platform line separator, then the Prkh text, all
    // in one exception that keeps e as its cause.
    cssErrMsg = errMsgFromCaller + 
                System.getProperty("line.separator") +
                cssErrMsg;

    throw new ClusterUtilException (cssErrMsg, e);
  }


  /**
   *
   * getClusterName()
   *
   *  returns the cluster name
   *
   */

  public String getClusterName() throws ClusterUtilException
  {
    try{
       return m_ctx.getClusterName();
    }
    catch (HASContextException hasce)
      {
        handleUnexpectedException(hasce);
      }

    return null;

    
   }

  /**
   *
   * Get clientid for passed resource name and resource type.
   *
   * NULL is returned when clientid cannot be determined.
   * 
   * @param resourceName
   * @param resourceType
   */
  public String getClientID(String resourceName, String resourceType)
      	throws ClusterUtilException
  {
        String clientid = null;

        try {
		HASNativeResult result = new HASNativeResult(); 
              	synchronized(HASContext.srvmlibSync)
                {
                  clientid = ClusterUtilNative.getClientID(result, getClusterName(), resourceName, resourceType);
                }

                m_ctx.checkResult(result);		
        }
       catch (HASContextException hasce)
      {
        handleUnexpectedException(hasce);
      } 

        return clientid;
  }



  /**
   *
   * Release clientid
   * 
   * @param clientid
   */
  public void DHCPReleaseLease(String clientid)
      	throws ClusterUtilException
  {
        try {
        	HASNativeResult result = new HASNativeResult();
   
              	synchronized(HASContext.srvmlibSync)
                {
                  ClusterUtilNative.DHCPReleaseLease (result, clientid);
                }

                m_ctx.checkResult(result);
        }

         catch (HASContextException hasce)
         {
                handleUnexpectedException(hasce);
          }

   }


  /**
   *
   * getLocalNodeName()
   *
   *  returns the name of the local host
   *
   */

  public String getLocalNodeName()
      	throws ClusterUtilException
  {
        try {
        	HASNativeResult result = new HASNativeResult();

                String localNode =  null;

             	// All instances share the one srvmlibSync lock, so native calls made from
             	// different threads or instances run one at a time.
             	synchronized(HASContext.srvmlibSync)
                {
                  localNode = ClusterUtilNative.getLocalNodeName (result);
                }
             
                // The native status is left in result. The value is returned only after
                // checkResult has examined it.
                m_ctx.checkResult(result);

                return localNode;		
        }
       catch (HASContextException hasce)
      {
        handleUnexpectedException(hasce);
      } 

          return null;
   }



  /**
   *
   * getNodeNames()
   *
   *  returns an array of the name of the nodes in the cluster
   *
   */

  public String [] getNodeNames()
     	throws ClusterUtilException 
  {
        try {
        	HASNativeResult result = new HASNativeResult();
                String [] nodes  = null;

             	synchronized(HASContext.srvmlibSync)
                {
                  nodes = ClusterUtilNative.getNodeNames (result);
                }

                m_ctx.checkResult(result);

                return nodes;		
        }
       catch (HASContextException hasce)
      {
        handleUnexpectedException(hasce);
      } 

        return null;
   }




  /**
   * getHostName (String nodeName)
   *
   * Returns the host name that corresponds to the nodeName
   *
   * @param String nodeName
   * @returns String hostName
   *
   */
  public String getHostName (String nodeName)
      	throws ClusterUtilException
  { 
        try {
        	HASNativeResult result = new HASNativeResult();
                String hostName=null;

             	synchronized(HASContext.srvmlibSync)
                {
                  hostName = ClusterUtilNative.getHostName (result, nodeName);
                }

                m_ctx.checkResult(result);

                return hostName;		
        }
       catch (HASContextException hasce)
      {
        handleUnexpectedException(hasce);
      } 

        return null;
   }


  /**
   *
   * checkClustDb (String groupName)
   *
   * Returns true if at least one instance of the specified database is up, 
   *   otherwise returns false
   *
   * @param String groupName
   * @return boolean alive
   *
   */


  public boolean checkClustDb(String groupName)
     throws ClusterUtilException
  {
    // Defaults the flag to false, not to m_bSKGXN.
    return checkClustDb(groupName, false);
  }

  public boolean checkClustDb(String groupName, boolean bskgxn)
     throws ClusterUtilException
  {
        try {
        	HASNativeResult result = new HASNativeResult();
                boolean alive=false;

                //here we are returning boolean value instead of throwing exceptions
                synchronized (HASContext.srvmlibSync)
                {
                  alive = ClusterUtilNative.checkClustDb (result, groupName, bskgxn);
                }

                Trace.out("Returned back from native code in ClusterUtil alive=" + alive);

                return alive;		
        }
       catch (HASContextException hasce)
      {
        handleUnexpectedException(hasce);
      } 

        return false;
   }


  /**
   *
   * checkInstance(String groupName, String instanceName)
   *
   * This method is used to checked if a particular instance is up
   *
   * @param String groupName
   * @param String instanceName
   * @return true
   *
   */
  public boolean checkInstance(String groupName, String instanceName)
        throws ClusterUtilException
  {
    // Defaults the flag to false, not to m_bSKGXN.
    return checkInstance(groupName, instanceName, false);
  }  

  public boolean checkInstance(String groupName, String instanceName, boolean bskgxn)
        throws ClusterUtilException
  {
        try {
        	HASNativeResult result = new HASNativeResult();
                boolean alive=false;

                synchronized(HASContext.srvmlibSync)
                {
                  alive = ClusterUtilNative.checkInstance (result, groupName, instanceName, bskgxn);
                }

                 Trace.out( "alive = " +  alive);
                 m_ctx.checkResult(result);

                 return alive;
        }  
       catch (HASContextException hasce)
      {
        handleUnexpectedException(hasce);
      } 

        return false; 
                                                                                                                                             
  }


  /**
   *
   * getInstanceNumber(String dbUniqueName, String instanceName)
   *
   * returns the instance number for the local instance of the
   * specified instance name type db
   *
   * @param String dbUniqueName
   * @param String instanceName
   * @returns int instNumber
   *
   */

  public int getInstanceNumber(String dbUniqueName, String instanceName)
      	throws ClusterUtilException
  {
        try {
        	HASNativeResult result = new HASNativeResult();
                // The group name is "DB" plus the upper-cased unique name, and the instance name
                // is lower-cased. For example, "orcl" and "ORCL1" become "DBORCL" and "orcl1". A
                // null argument throws NullPointerException here.
                String dbGrpName = "DB" + dbUniqueName.toUpperCase();
                int instNum=-1;

             	synchronized(HASContext.srvmlibSync)
                {
                  instNum = ClusterUtilNative.getInstanceNumber (result, dbGrpName, instanceName.toLowerCase());
                }

                Trace.out("instNum = " + instNum);
                m_ctx.checkResult(result);
             
								return instNum; 		
        }
       catch (HASContextException hasce)
      {
        handleUnexpectedException(hasce);
      } 

        return -1; 
   }


  /**
   *
   * getGSDPortNum (String groupName, String nodeName)
   *
   * Returns the port number that GSD is listening on on that node
   *
   * @param String groupName
   * @param String nodeName
   * @returns int portNumber, 0 for failure
   *
   */

  public int getGSDPortNum(String groupName, String nodeName)
      	throws ClusterUtilException
  { 
        Trace.out(" groupname = " + groupName + " nodename-" + nodeName); 
        try {
        	HASNativeResult result = new HASNativeResult();
                int port=-1;

                // With m_bSKGXN set, the port is asked of the GSD proxy whose address is read from
                // the file under the CRS home. Otherwise the direct native call is used.
                if (m_bSKGXN)
                {
                   String crsHome = getHasHome();
                   String serverAddress = getServerAddress(crsHome);
                   port = ClusterUtilNative.getGSDPortNumProxy(result, groupName, nodeName, m_bSKGXN, serverAddress);
                }
                else
                synchronized(HASContext.srvmlibSync)
                {
                  port = ClusterUtilNative.getGSDPortNum (result, groupName, nodeName, m_bSKGXN);
                }

               m_ctx.checkResult(result);

               return port;
	    	
        }
       catch (HASContextException hasce)
      {
        handleUnexpectedException(hasce);
      } 
  
         return 0;
   }


  /**
   *
   * getLiveDaemons (String groupName)
   *
   * Returns an array of node names of the node of the which the GSD are up
   *   on
   *
   * @param String groupName
   * returns String [] daemonList
   *
   */

  public String [] getLiveDaemons(String groupName)
      	throws ClusterUtilException 
  {
        try {
                HASNativeResult result = new HASNativeResult();			
                String [] liveNodes=null;

             	synchronized(HASContext.srvmlibSync)
                {
                  liveNodes = ClusterUtilNative.getLiveDaemons (result, groupName, m_bSKGXN);
                }
                Trace.out("Out of getLiveDaemons");

                m_ctx.checkResult(result);

		                   	
                // An empty result is turned into null, so callers must test for null rather than
                // for length zero.
                if(liveNodes.length == 0)
                { 
                  Trace.out("Returning null");
                  return null;
                } 
                Trace.out("No of LiveDaemons " + liveNodes.length);
                Trace.out("Result " + result.getStatus());
                
                return liveNodes;
        }
       catch (HASContextException hasce)
      {
        Trace.out("Exception in getting LiveDaemons");
        Trace.out(hasce);
        handleUnexpectedException(hasce);
      }

                                                                                                                                
        return null;
  } 
                 

  /**
   *
   * getLiveDaemons (String groupName, String oraclehome)
   *
   * Returns an array of node names of the node of the which the GSD are up
   *   on
   *
   * @param String groupName
   * @param String oraclehome - full path of the oracle home
   * returns String [] daemonList
   *
   */
  public String [] getLiveDaemons(String groupName, String oracleHome)
      	throws ClusterUtilException 
  {
    String[] liveNodes = null;
    // Rejected up front because the proxy address path is built from this home.
    if(oracleHome == null)
      throw new ClusterUtilException("invalid oracleHome passed to getLiveDaemons");

    String serverAddress = null;
    try
    {
      serverAddress = getServerAddress(oracleHome);
      // A missing or empty proxy address file means there is no proxy to ask. null is returned
      // without any native call.
      if( (serverAddress == null) || (serverAddress.length() == 0))
      {
        return liveNodes;
      }
      Trace.out("instructing proxy to use serveraddress: " + serverAddress);
      HASNativeResult result = new HASNativeResult();			
      liveNodes = ClusterUtilNative.getLiveDaemonsProxy(result, groupName, m_bSKGXN, serverAddress);
      m_ctx.checkResult(result);
      if(liveNodes == null || liveNodes.length == 0)
      { 
        Trace.out("Returning null");
        return null;
      } 
      Trace.out("Out of getLiveDaemonsProxy " + liveNodes.length);
      Trace.out("Result " + result.getStatus()); 
      return liveNodes;
    }
    catch (HASContextException hasce)
    {
      Trace.out("Exception in getting LiveDaemons");
      Trace.out(hasce);
      handleUnexpectedException(hasce);
    }                                                        
    return null;
  } 



  /**
   *
   *
   * regInGroup(String groupName, int portNumber)
   *
   * Registers a specific port number to listen on, for the instance that we
   *   are running on.
   *
   * @param String groupName
   * @param int portNum
   *
   */
  
  public void regInGroup(String groupName, int portNum)
      	throws ClusterUtilException
  {
        try {
        	HASNativeResult result = new HASNativeResult();

                if (m_bSKGXN)
                {
                   ClusterUtilNative.regInGroupProxy (result, groupName, portNum, m_bSKGXN);
                }
                else
                synchronized(HASContext.srvmlibSync)
                {
                  ClusterUtilNative.regInGroup (result, groupName, portNum, m_bSKGXN);
                }

                m_ctx.checkResult(result);

         }
        catch (HASContextException hasce)
        {
           handleUnexpectedException(hasce);
         }

   }



  /**
   *
   *  pollCSSGroup(String groupName)
   * 
   * Registers the cssclient with cssd for this group and then polls to the
   * associated css group.
   * 
   *
   */
  public void pollCSSGroup(String groupName)
      	throws ClusterUtilException
  {
        try {
        	HASNativeResult result = new HASNativeResult();

                if(m_bSKGXN)
                {
                  ClusterUtilNative.pollCSSGroupProxy(result, groupName);
                }
                else
                synchronized(HASContext.srvmlibSync)
                {
                  ClusterUtilNative.pollCSSGroup (result, groupName);
                }

                m_ctx.checkResult(result);

         }
      catch (HASContextException hasce)
      {
        handleUnexpectedException(hasce);
      }
   }



public static String getHasHome() throws ClusterUtilException
{
  String hasHome = null;
  try
    {
      Util hasUtil = new Util();
      hasHome = hasUtil.getCRSHome();   
    }
  catch (UtilException ue)
    {   
      // Only the message of the UtilException is kept, and no cause is attached.
      throw new ClusterUtilException(ue.getMessage());
    }

  Trace.out("CRS_HOME: " + hasHome);
  return hasHome;
}

  public String [] get9iDaemons(String groupName)
      	throws ClusterUtilException 
  {
          try {
                HASNativeResult result = new HASNativeResult();			

		                Trace.out("Inside ClusterUtil.get9iDaemons");
                String [] daemons = ClusterUtilNative.get9iDaemonsProxy(result, groupName);
                Trace.out("Returned from native code");
                
                m_ctx.checkResult(result);

		                   	
                return daemons;
        }
      catch (HASContextException hasce)
      {
        handleUnexpectedException(hasce);
      }

          return null;
  } 
                 

  /**
   *
   * getCSSMode()
   *
   *  Returns the mode of the CSS
   *
   * @param none
   * return: EXCLUSIVE, LOCALONLY, CLUSTERED, or NULL otherwise
   *
   */
  public CSSMode getCSSMode()
      	throws ClusterUtilException
  {
        try {
                HASNativeResult result = new HASNativeResult();

		Trace.out("Returned from native code");
		 int mod = 0;
		 synchronized(HASContext.srvmlibSync)
                {
                  mod  = ClusterUtilNative.getCSSMode (result);
                }
                
		Trace.out("Returned from native code");

                m_ctx.checkResult(result);

		// Native mode 1, 2 and 3 map to exclusive, local-only and clustered. Any other value,
		// including 0, gives cssNULL rather than an error.
		switch(mod)
		{
		  case 1: return CSSMode.cssEXCLUSIVE;
		  case 2: return CSSMode.cssLOCALONLY;
		  case 3: return CSSMode.cssCLUSTERED;
		  default: return CSSMode.cssNULL;
		}
	
        }
      catch (HASContextException hasce)
      {
        // Unlike most methods here, a failure carries message "1016" plus the mapped Prkh text
        // instead of the generic internal error.
        String errMsg = m_ctx.getNLSMessage("1016");
        handleHASContextException(hasce, errMsg);
      }

        return CSSMode.cssNULL;
  }




  /**
   *
   * isNodeNum0Exists ()
   *
   *  Returns whether Node Number 0 Exists in the Cluster
   *
   * @param none
   *
   */


  public boolean isNodeNum0Exists()
        throws ClusterUtilException
  {
        boolean n0exists=false;
        try {
                HASNativeResult result = new HASNativeResult();
                Trace.out("Calling native code isNodeNum0Exists");
                synchronized(HASContext.srvmlibSync) 
		{  
	          n0exists = ClusterUtilNative.isNodeNum0Exists (result);
		}
		Trace.out("Returned from native code");
                m_ctx.checkResult(result);

         }
      catch (HASContextException hasce)
      {
        // A failure carries message "1057" plus the mapped Prkh text.
        String errMsg = m_ctx.getNLSMessage("1057");
        handleHASContextException(hasce, errMsg);
      }
		      
         return n0exists;
  }

public String initializeGSDProxy(String proxyServerLocation) throws ClusterUtilException
{
  String serverAddress = null;
  try
    {
      HASNativeResult result = new HASNativeResult();
      Trace.out("Inside ClusterUtil.initializeGSDProxy");
      synchronized(HASContext.srvmlibSync)
      {
        // The returned string is handed back to the caller as the proxy server address.
        serverAddress = ClusterUtilNative.initializeGSDProxy(result, proxyServerLocation);
      }
      Trace.out("Returned from native code");
      m_ctx.checkResult(result);
    }
  catch (HASContextException hasce)
    {
      handleUnexpectedException(hasce);
    }
  return serverAddress;
}

public void terminateProxy(String serverAddress) throws ClusterUtilException
{
  try
    {
      HASNativeResult result = new HASNativeResult();
      Trace.out("Inside ClusterUtil.terminateProxy");
      synchronized(HASContext.srvmlibSync)
	{
	  ClusterUtilNative.terminateProxy(result, serverAddress);
	}
      Trace.out("Returned from native code");
      m_ctx.checkResult(result);
    }
  catch (HASContextException hasce)
    {
      handleUnexpectedException(hasce);
    }
}

 // attempts to get server address created by proxy and returns it.
  // returns null if server is not initialized or not running
  private String getServerAddress(String home) 
  {
    BufferedReader bin = null;
    String fileLocation = null;
    String serverAddress = null;
    try
    {
      // The node name is appended without a separator, e.g. home "/crs" on node "node1" gives
      // "/crs/srvm/admin/.gsdProxyAddressnode1".
      fileLocation = home + "/srvm/admin/.gsdProxyAddress" + getLocalNodeName();
      bin =  new BufferedReader(new FileReader(fileLocation));
      // Only the first line is used. An empty file makes readLine return null, which callers treat
      // the same as no proxy.
      serverAddress =bin.readLine();
     }
    catch(ClusterUtilException cue)
    {
      Trace.out(cue); 
    }
    catch(IOException e)
    { 
      Trace.out(e); 
    }
    finally
    {
      try
      {
        if (bin != null)
          bin.close();  
      }
      catch (IOException ioe) {}
    }
    return serverAddress;
  }


}
