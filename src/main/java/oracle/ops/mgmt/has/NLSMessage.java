/*
 * Builds prefixed message texts from the Prkh bundle; implementing PrkhMsgID lets the ids be named
 * unqualified.
 */
package oracle.ops.mgmt.has;

import oracle.ops.mgmt.has.resource.PrkhMsgID;
import oracle.ops.mgmt.nls.MessageBundle;

/**
 * The Prkh messages of this package, prefixed by facility and id.
 */
public class NLSMessage implements PrkhMsgID
{
  public static String getHASInitFailed()
  {
    return getMessage(HAS_INIT_FAILED);
  }

  public static String getInternalErrorMessage()
  {
    return getMessage(INTERNAL_ERROR);
  }

  static String getMessage(String id)
  {
    // Builds a new MessageBundle on every call and always prefixes the text, so id "1000" becomes
    // "PRKH-1000: " followed by its text.
    return MessageBundle.getMessageBundle("Prkh").getMessage(id, true);
  }
}
