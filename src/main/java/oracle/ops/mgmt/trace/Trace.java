/*
 * Optional tracing to standard error, switched by a system property.
 */
package oracle.ops.mgmt.trace;

/**
 * Trace output, printed to standard error only when the system property srvm.trace is true.
 */
public class Trace
{
  public static void out(String msg)
  {
    // The property is read on every call, so tracing can be switched at run time; only "true" in
    // any letter case enables it.
    if (Boolean.getBoolean("srvm.trace"))
      System.err.println(msg);
  }

  public static void out(Throwable t)
  {
    if (Boolean.getBoolean("srvm.trace"))
      t.printStackTrace();
  }
}
