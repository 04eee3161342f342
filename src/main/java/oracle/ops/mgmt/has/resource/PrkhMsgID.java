/*
 * Message ids, kept as strings that MessageBundle uses as bundle keys.
 */
package oracle.ops.mgmt.has.resource;

/**
 * Ids of the Prkh messages, whose texts are in PrkhMsg.properties.
 */
public interface PrkhMsgID
{
  String INTERNAL_ERROR = "1000";
  String HAS_INIT_FAILED = "1001";
}
