// Stand-in for the host server's set of transfers of an inventory record's current item
// (TRANSFERCURITEM). Each row names where its quantity goes; execute moves the quantity from
// the record's balance (of FROMBIN, FROMLOT, FROMCONDITIONCODE) to the balance of the
// destination (times CONVERSION) and writes a TRANSFER record of it.
package psdi.app.inventory.virtual;

import java.rmi.RemoteException;

import psdi.app.inventory.Inventory;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboSet;
import psdi.mbo.NonPersistentMboSetRemote;
import psdi.mbo.Translate;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXException;

public class TransferCurItemSet extends NonPersistentMboSet implements NonPersistentMboSetRemote
{
	private final Inventory inventory;

	public TransferCurItemSet(Inventory inventory) throws MXException
	{
		super("TRANSFERCURITEM", inventory.getUserInfo(), inventory);
		this.inventory = inventory;
	}

	/** A new transfer; ISLOT tells whether the item is lot managed. */
	public MboRemote add() throws MXException, RemoteException
	{
		MboRemote row = super.add();
		MboRemote item = inventory.getMboSet("ITEM").getMbo(0);
		Translate t = MXServer.getMXServer().getMaximoDD().getTranslator();
		row.setValue("ISLOT", item != null && "LOT".equals(t.toInternalString("LOTTYPE", item.getString("LOTTYPE"))), MboConstants.NOACCESSCHECK);
		return row;
	}

	public void execute() throws MXException, RemoteException
	{
		MXTransaction txn = MXServer.getMXServer().createMXTransaction();
		MboSetRemote records = MXServer.getMXServer().getMboSet("MATRECTRANS", getUserInfo());
		records.setMXTransaction(txn);
		String item = inventory.getString("ITEMNUM");
		String itemset = inventory.getString("ITEMSETID");
		for (int i = 0; getMbo(i) != null; i++)
		{
			MboRemote row = getMbo(i);
			double conversion = row.getDouble("CONVERSION") == 0 ? 1 : row.getDouble("CONVERSION");
			MboRemote from = Inventory.getBalance(txn, getUserInfo(), new String[] {item, inventory.getString("LOCATION"),
				inventory.getString("SITEID"), row.getString("FROMBIN"), row.getString("FROMLOT"), row.getString("FROMCONDITIONCODE")}, itemset);
			from.setValue("CURBAL", from.getDouble("CURBAL") - row.getDouble("QUANTITY"), MboConstants.NOACCESSCHECK);
			MboRemote to = Inventory.getBalance(txn, getUserInfo(), new String[] {item, row.getString("TOSTORELOC"), row.getString("TOSITEID"),
				row.getString("TOBIN"), row.getString("TOLOT"), row.getString("CONDITIONCODE")}, itemset);
			to.setValue("CURBAL", to.getDouble("CURBAL") + row.getDouble("QUANTITY") * conversion, MboConstants.NOACCESSCHECK);
			MboRemote record = records.add();
			record.setValue("ISSUETYPE", MXServer.getMXServer().getMaximoDD().getTranslator().toExternalDefaultValue("ISSUETYP", "TRANSFER", record));
			String[][] values = {{"ITEMNUM", item}, {"ITEMSETID", itemset}, {"SITEID", inventory.getString("SITEID")},
				{"FROMSTORELOC", inventory.getString("LOCATION")}, {"FROMBIN", row.getString("FROMBIN")}, {"FROMLOT", row.getString("FROMLOT")},
				{"NEWSITE", row.getString("TOSITEID")}, {"TOSTORELOC", row.getString("TOSTORELOC")}, {"TOBIN", row.getString("TOBIN")},
				{"TOLOT", row.getString("TOLOT")}};
			for (int v = 0; v < values.length; v++)
				record.setValue(values[v][0], values[v][1]);
			record.setValue("QUANTITY", row.getDouble("QUANTITY") * conversion, MboConstants.NOACCESSCHECK);
			record.setValue("CONVERSION", conversion, MboConstants.NOACCESSCHECK);
		}
		txn.save();
		reset();
	}
}
