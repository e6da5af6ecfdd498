// Stand-in for the host server's interface of a set of MAXUSER records.
package psdi.app.signature;

import psdi.mbo.MboSetRemote;

public interface MaxUserSetRemote extends MboSetRemote
{
}
