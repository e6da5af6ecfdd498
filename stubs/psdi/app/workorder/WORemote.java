// Stand-in for the host server's interface of a work order.
package psdi.app.workorder;

import psdi.mbo.StatefulMboRemote;

public interface WORemote extends StatefulMboRemote
{
}
