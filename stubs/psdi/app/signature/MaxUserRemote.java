// Stand-in for the host server's interface of a MAXUSER record.
package psdi.app.signature;

import psdi.mbo.MboRemote;

public interface MaxUserRemote extends MboRemote
{
}
