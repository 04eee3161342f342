/*
 * Loads one facility's message texts and formats them, optionally prefixed with the facility and
 * the id.
 */
package oracle.ops.mgmt.nls;

import java.util.ResourceBundle;

/**
 * The messages of one facility, read from its properties bundle
 * oracle/ops/mgmt/has/resource/<facility>Msg.properties.
 */
public class MessageBundle
{
  private String m_facility;
  private ResourceBundle m_bundle;

  private MessageBundle(String facility)
  {
    m_facility = facility;
    // Facility "Prkh" selects the bundle oracle.ops.mgmt.has.resource.PrkhMsg; a missing bundle
    // throws MissingResourceException.
    m_bundle = ResourceBundle.getBundle("oracle.ops.mgmt.has.resource." + facility + "Msg");
  }

  public static MessageBundle getMessageBundle(String facility)
  {
    return new MessageBundle(facility);
  }

  /**
   * Returns the text of message id; with prefix, it starts with facility and id, as in
   * "PRKH-1051: ".
   */
  public String getMessage(String id, boolean prefix)
  {
    // An unknown id throws MissingResourceException instead of returning null.
    String text = m_bundle.getString(id);
    if (prefix)
      text = m_facility.toUpperCase() + "-" + id + ": " + text;
    return text;
  }
}
