/*
 * Names the four CSS modes that ClusterUtil.getCSSMode can report.
 */
package oracle.cluster.common;

/**
 * The mode the CSS runs in.
 */
public enum CSSMode
{
  cssEXCLUSIVE, cssLOCALONLY, cssCLUSTERED, cssNULL
}
