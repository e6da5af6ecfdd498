// Stand-in for the host server's interface of an inventory record (an item in a storeroom).
package psdi.app.inventory;

import psdi.mbo.MboRemote;

public interface InventoryRemote extends MboRemote
{
}
