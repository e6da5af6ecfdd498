// Stand-in for the host server's inventory record (INVENTORY: an item in a storeroom). Its
// TRANSFERCURITEM set moves quantities of it to other storerooms.
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.app.inventory.virtual.TransferCurItemSet;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXException;

public class Inventory extends Mbo implements InventoryRemote
{
	private static final String[] BALANCEKEYS = {"ITEMNUM", "LOCATION", "SITEID", "BINNUM", "LOTNUM", "CONDITIONCODE"};

	private TransferCurItemSet transfers;

	public Inventory(MboSet ms)
	{
		super(ms);
	}

	public MboSetRemote getMboSet(String relationship) throws MXException, RemoteException
	{
		if (!relationship.equalsIgnoreCase("TRANSFERCURITEM"))
			return super.getMboSet(relationship);
		if (transfers == null)
			transfers = new TransferCurItemSet(this);
		return transfers;
	}

	/**
	 * The balance (INVBALANCES) of the item, storeroom, site, bin, lot and condition (in that
	 * order; an empty one matches none), saved with the transaction; a new empty balance when
	 * there is none.
	 */
	public static MboRemote getBalance(MXTransaction txn, UserInfo userInfo, String[] key, String itemsetid) throws MXException, RemoteException
	{
		MboSetRemote balances = MXServer.getMXServer().getMboSet("INVBALANCES", userInfo);
		balances.setMXTransaction(txn);
		balances.setQbeExactMatch(true);
		for (int i = 0; i < key.length; i++)
			balances.setQbe(BALANCEKEYS[i], key[i] == null || key[i].length() == 0 ? "~NULL~" : key[i]);
		MboRemote balance = balances.getMbo(0);
		if (balance == null)
		{
			balance = balances.add();
			for (int i = 0; i < key.length; i++)
				balance.setValue(BALANCEKEYS[i], key[i]);
			balance.setValue("ITEMSETID", itemsetid);
		}
		return balance;
	}
}
