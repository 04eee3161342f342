/*
 * Passed into each native call and read back by HASContext.checkResult.
 */
package oracle.ops.mgmt.has;

/**
 * Holder the native side writes its status into; 0 means success.
 */
public class HASNativeResult
{
  private int m_status = 0;

  public int getStatus()
  {
    return m_status;
  }
}
