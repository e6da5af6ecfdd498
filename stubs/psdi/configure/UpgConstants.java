/*
 * Stand-in for the host upgrade tool's constants interface. The upgrade steps only implement it.
 */
package psdi.configure;

public interface UpgConstants
{
}
