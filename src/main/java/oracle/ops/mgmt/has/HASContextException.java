/*
 * Exception raised by HASContext that carries a numeric code.
 */
package oracle.ops.mgmt.has;

/**
 * Thrown by HASContext; carries the status code of the failed native call.
 */
public class HASContextException extends Exception
{
  /**
   * Native status from checkResult, or -1 when the library failed to load.
   */
  private int m_code;

  public HASContextException(String msg, int code)
  {
    super(msg);
    m_code = code;
  }

  public int getCode()
  {
    return m_code;
  }
}
