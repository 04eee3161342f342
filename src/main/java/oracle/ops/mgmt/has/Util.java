/*
 * Looks up the CRS home from the process environment.
 */
package oracle.ops.mgmt.has;

public class Util
{
  /**
   * Returns the CRS home, taken from the environment variable CRS_HOME.
   */
  public String getCRSHome() throws UtilException
  {
    String crsHome = System.getenv("CRS_HOME");
    // An unset variable and an empty one both fail, so callers never receive an empty path.
    if (crsHome == null || crsHome.length() == 0)
      throw new UtilException("CRS_HOME is not set");
    return crsHome;
  }
}
