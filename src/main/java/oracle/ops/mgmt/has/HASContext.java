/*
 * Loads the srvmhas native library once and shares one context among its holders, counting them by
 * the reference objects they pass to getInstance and later to releaseInstance. Native calls are
 * serialized on srvmlibSync, and each call fills a HASNativeResult that checkResult turns into a
 * HASContextException when its status is nonzero.
 */
package oracle.ops.mgmt.has;

import java.util.HashSet;
import java.util.Set;

import oracle.ops.mgmt.trace.Trace;

/**
 * The shared context of the native library. It is created, and the library loaded, by the first
 * getInstance, and dropped when the last reference handed in is released.
 */
public class HASContext
{
  /** The one lock that native calls are made under. */
  static final Object srvmlibSync = new Object();

  private static HASContext s_instance = null;
  /**
   * A set, so a ref added twice counts once and is gone after a single release.
   */
  private Set<Object> m_refs = new HashSet<Object>();

  private HASContext(int module) throws HASContextException
  {
    try
      {
        System.loadLibrary("srvmhas");
      }
    catch (UnsatisfiedLinkError ule)
      {
        Trace.out(ule);
        // Code -1 marks a load failure; s_instance is never assigned, so the next getInstance
        // tries to load again.
        throw new HASContextException(ule.getMessage(), -1);
      }
    Trace.out("HASContext created for module " + module);
  }

  public static synchronized HASContext getInstance(int module, Object ref)
    throws HASContextException
  {
    if (s_instance == null)
      s_instance = new HASContext(module);
    s_instance.m_refs.add(ref);
    return s_instance;
  }

  public void releaseInstance(Object ref)
  {
    synchronized (HASContext.class)
      {
        // The singleton is cleared only when a held ref was removed, none remain, and this is
        // still the current instance; the next getInstance then builds a new context.
        if (m_refs.remove(ref) && m_refs.isEmpty() && s_instance == this)
          s_instance = null;
      }
  }

  public String getClusterName() throws HASContextException, ClusterUtilException
  {
    HASNativeResult result = new HASNativeResult();
    String clusterName = null;

    synchronized (srvmlibSync)
      {
        clusterName = ClusterUtilNative.getClusterName(result);
      }

    // Checked after leaving the lock, since it only reads the holder.
    checkResult(result);
    return clusterName;
  }

  public void checkResult(HASNativeResult result) throws HASContextException
  {
    int status = result.getStatus();
    if (status != 0)
      throw new HASContextException("native call failed with status " + status, status);
  }

  public String getNLSMessage(String id)
  {
    return NLSMessage.getMessage(id);
  }
}
