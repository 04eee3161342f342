/*
 * Before each test, setUp writes a fresh cluster.conf into CRS_HOME and builds a ClusterUtil on
 * it, which tearDown destroys. Each test then checks ClusterUtil's answers against that file's
 * cluster, node, member and lease entries, both through a GSD proxy and directly.
 */
package oracle.ops.mgmt.has;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import oracle.cluster.common.CSSMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each job of ClusterUtil, run against the stand-in library on a cluster.conf written into
 * CRS_HOME (set by the build).
 */
public class ClusterUtilTest
{
  private static final String HOME = System.getenv("CRS_HOME");
  private static final File CONF = new File(HOME, "cluster.conf");

  private ClusterUtil util;

  @Before
  public void setUp() throws Exception
  {
    // The srvm/admin directory is passed to initializeGSDProxy by the proxy tests; mkdirs just
    // returns false when it already exists.
    new File(HOME, "srvm/admin").mkdirs();
    // Rewritten before every test, so errorPaths deleting the file cannot affect the tests that
    // follow.
    Files.writeString(CONF.toPath(), String.join("\n",
        "# sample", "cluster prod", "mode 3", "local n1",
        "node n1 0 host1", "node n2 1 host2",
        "member DBORCL orcl1 1 0", "member DBORCL orcl2 2 0", "member gsd n2 1 7000",
        "lease vip1 ip cid1", ""));
    // Built after the file is written, so it reads this test's conf.
    util = new ClusterUtil();
  }

  @After
  public void tearDown() throws Exception
  {
    util.destroy();
    // Clears the direct mode set in gsdRegistryDirect so it does not leak into later tests.
    System.clearProperty("srvm.daemon.use_css");
  }

  @Test
  public void clusterIdentity() throws Exception
  {
    assertEquals("prod", util.getClusterName());
    assertEquals("n1", util.getLocalNodeName());
    assertArrayEquals(new String[] {"n1", "n2"}, util.getNodeNames());
    // The conf's line "node n2 1 host2" supplies host2.
    assertEquals("host2", util.getHostName("n2"));
  }

  @Test
  public void cssModeAndNodeNumber0() throws Exception
  {
    assertEquals(CSSMode.cssCLUSTERED, util.getCSSMode());
    assertTrue(util.isNodeNum0Exists());
  }

  @Test
  public void databaseInstanceChecks() throws Exception
  {
    assertTrue(util.checkClustDb("DBORCL"));
    // No member line names DBNONE.
    assertFalse(util.checkClustDb("DBNONE"));
    assertTrue(util.checkInstance("DBORCL", "orcl2"));
    assertFalse(util.checkInstance("DBORCL", "orcl3"));
    // ORCL2 is expected to match the conf's orcl2 despite case, giving its number 2.
    assertEquals(2, util.getInstanceNumber("orcl", "ORCL2"));
  }

  @Test
  public void gsdRegistryThroughProxy() throws Exception
  {
    String address = util.initializeGSDProxy(HOME + "/srvm/admin");
    util.regInGroup("gsd", 7001);
    util.regInGroup("gsd", 7002);
    // The later registration is expected to replace the earlier one, so n1 reports 7002.
    assertEquals(7002, util.getGSDPortNum("gsd", "n1"));
    // n2 comes from the conf's gsd member line, and n1 comes from the registrations above.
    assertArrayEquals(new String[] {"n2", "n1"}, util.getLiveDaemons("gsd"));
    assertArrayEquals(new String[] {"n2", "n1"}, util.get9iDaemons("gsd"));
    util.pollCSSGroup("gsd");
    util.terminateProxy(address);
  }

  @Test
  public void gsdRegistryDirect() throws Exception
  {
    System.setProperty("srvm.daemon.use_css", "true");
    // Built after the property is set, so this instance runs in direct mode; it is destroyed here
    // because tearDown only handles util.
    ClusterUtil direct = new ClusterUtil();
    direct.regInGroup("gsd2", 7003);
    assertEquals(7003, direct.getGSDPortNum("gsd2", "n1"));
    // n2 never registered in gsd2, so the port is expected to be 0.
    assertEquals(0, direct.getGSDPortNum("gsd2", "n2"));
    assertArrayEquals(new String[] {"n1"}, direct.getLiveDaemons("gsd2"));
    // A group with no members gives null, not an empty array.
    assertNull(direct.getLiveDaemons("gsd3"));
    direct.pollCSSGroup("gsd2");
    direct.destroy();
  }

  @Test
  public void gsdProxy() throws Exception
  {
    String address = util.initializeGSDProxy(HOME + "/srvm/admin");
    // The address is the directory, then ".gsdProxyAddress", then the local node name n1.
    assertEquals(HOME + "/srvm/admin/.gsdProxyAddressn1", address);
    assertArrayEquals(new String[] {"n2"}, util.getLiveDaemons("gsd", HOME));
    util.terminateProxy(address);
    // After terminateProxy, the same query is expected to give null.
    assertNull(util.getLiveDaemons("gsd", HOME));
  }

  @Test
  public void dhcpLease() throws Exception
  {
    assertEquals("cid1", util.getClientID("vip1", "ip"));
    util.DHCPReleaseLease("cid1");
    // Releasing cid1 is expected to remove the vip1 lease entirely.
    assertNull(util.getClientID("vip1", "ip"));
  }

  @Test
  public void hasHome() throws Exception
  {
    assertEquals(HOME, ClusterUtil.getHasHome());
  }

  @Test
  public void errorPaths() throws Exception
  {
    ClusterUtilException e = assertThrows(ClusterUtilException.class, () -> util.getHostName("n9"));
    assertEquals("PRKH-1000: Internal error", e.getMessage());
    // The cause carries the native status code, 2 here, while the message is the generic internal
    // error.
    assertEquals(2, ((HASContextException) e.getCause()).getCode());
    assertThrows(ClusterUtilException.class, () -> util.DHCPReleaseLease("cid9"));
    assertThrows(ClusterUtilException.class, () -> util.getLiveDaemons("gsd", null));
    assertThrows(ClusterUtilException.class, () -> util.pollCSSGroup("none"));

    // Without the conf, getCSSMode is expected to fail with two messages joined by the platform
    // line separator.
    CONF.delete();
    e = assertThrows(ClusterUtilException.class, () -> util.getCSSMode());
    assertEquals("PRKH-1016: Failed to get the CSS mode" + System.lineSeparator()
                 + "PRKH-1051: No such entry", e.getMessage());
  }
}
