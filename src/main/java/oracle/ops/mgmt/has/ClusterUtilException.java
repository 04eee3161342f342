/*
 * Checked exception of ClusterUtil; the two-argument form keeps the underlying failure, such as a
 * HASContextException, as its cause.
 */
package oracle.ops.mgmt.has;

/**
 * Thrown by ClusterUtil when a cluster service fails.
 */
public class ClusterUtilException extends Exception
{
  public ClusterUtilException(String msg)
  {
    super(msg);
  }

  public ClusterUtilException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
