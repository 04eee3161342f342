/*
 * Prints the cluster name, the local node, each node with its host, the CSS mode and whether node
 * number 0 exists, all read from one ClusterUtil; if any call fails, it prints the message and
 * exits.
 */
import oracle.ops.mgmt.has.ClusterUtil;
import oracle.ops.mgmt.has.ClusterUtilException;

/**
 * Prints what the cluster this program runs on says of itself.
 */
public class ClusterInfo
{
  public static void main(String[] args)
  {
    try
      {
        ClusterUtil util = new ClusterUtil();
        System.out.println("cluster:    " + util.getClusterName());
        System.out.println("local node: " + util.getLocalNodeName());
        for (String node : util.getNodeNames())
          System.out.println("node:       " + node + " on " + util.getHostName(node));
        System.out.println("CSS mode:   " + util.getCSSMode());
        System.out.println("node 0:     " + util.isNodeNum0Exists());
        util.destroy();
      }
    catch (ClusterUtilException cue)
      {
        System.err.println(cue.getMessage());
        // Status 1 tells the caller that a cluster query failed, rather than exiting normally
        // after partial output.
        System.exit(1);
      }
  }
}
