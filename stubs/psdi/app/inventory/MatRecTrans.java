// Stand-in for the host server's receipt record (MATRECTRANS). A new record is a complete
// receipt (ISSUETYPE RECEIPT, STATUS COMP) until told otherwise; it goes to the storeroom of its
// PO line unless it names one (TOSTORELOC), and to its own site unless it names one (NEWSITE).
// Approving dates it and turns its asset inputs into assets of its item in that storeroom.
// Writing a new receipt adds its quantity to the PO line's received quantity and, when it is
// complete, its accepted quantity (in issue units) to the balance of the bin received to; a
// receipt waiting for inspection does the latter once it is written complete.
package psdi.app.inventory;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.Translate;
import psdi.util.MXException;

public class MatRecTrans extends Mbo implements MatRecTransRemote
{
	public MatRecTrans(MboSet ms)
	{
		super(ms);
	}

	/** The status the record was read with. */
	private String readStatus;

	public void init() throws MXException
	{
		readStatus = getString("STATUS");
	}

	public void add() throws MXException, RemoteException
	{
		Translate t = getMboServer().getMaximoDD().getTranslator();
		setValue("ISSUETYPE", t.toExternalDefaultValue("ISSUETYP", "RECEIPT", this), MboConstants.NOACCESSCHECK);
		setValue("STATUS", t.toExternalDefaultValue("RECEIPTSTATUS", "COMP", this), MboConstants.NOACCESSCHECK);
		setValue("TRANSDATE", getMboServer().getDate(), MboConstants.NOACCESSCHECK);
	}

	public void approve(Date date) throws MXException, RemoteException
	{
		setValue("TRANSDATE", date, MboConstants.NOACCESSCHECK);
	}

	public void approve(MboSetRemote assetInputs) throws MXException, RemoteException
	{
		MboSetRemote assets = getMboSet("$RECEIVEDASSETS", "ASSET", "1 = 0");
		for (int i = 0; assetInputs.getMbo(i) != null; i++)
		{
			MboRemote input = assetInputs.getMbo(i);
			MboRemote asset = assets.add();
			asset.setValue("ASSETNUM", input.getString("ASSETNUM"));
			asset.setValue("DESCRIPTION", input.getString("DESCRIPTION"));
			asset.setValue("ITEMNUM", getString("ITEMNUM"));
			asset.setValue("SITEID", getString("SITEID"));
			asset.setValue("LOCATION", getStoreroom());
		}
		approve(getMboServer().getDate());
	}

	protected void save() throws MXException, RemoteException
	{
		Translate t = getMboServer().getMaximoDD().getTranslator();
		boolean inspected = !toBeAdded() && "WINSP".equals(t.toInternalString("RECEIPTSTATUS", readStatus));
		if (!toBeAdded() && !inspected || !"RECEIPT".equals(t.toInternalString("ISSUETYP", getString("ISSUETYPE"))))
			return;
		MboRemote line = getMboSet("POLINE").getMbo(0);
		if (line == null)
			return;
		if (!inspected)
			line.setValue("RECEIVEDQTY", line.getDouble("RECEIVEDQTY") + getDouble("RECEIPTQUANTITY"), MboConstants.NOACCESSCHECK);
		if (isNull("NEWSITE"))
			setValue("NEWSITE", getString("SITEID"), MboConstants.NOACCESSCHECK);
		setValue("TOSTORELOC", getStoreroom(), MboConstants.NOACCESSCHECK);
		if ("COMP".equals(t.toInternalString("RECEIPTSTATUS", getString("STATUS"))) && !isNull("TOSTORELOC") && !line.getBoolean("ROTATING"))
		{
			double conversion = getDouble("CONVERSION") == 0 ? 1 : getDouble("CONVERSION");
			MboRemote balance = Inventory.getBalance(getThisMboSet().getMXTransaction(), getUserInfo(), new String[] {getString("ITEMNUM"),
				getString("TOSTORELOC"), getString("SITEID"), getString("TOBIN"), getString("TOLOT"), getString("CONDITIONCODE")}, getString("ITEMSETID"));
			balance.setValue("CURBAL", balance.getDouble("CURBAL") + getDouble("QUANTITY") - getDouble("REJECTQTY") * conversion, MboConstants.NOACCESSCHECK);
		}
	}

	private String getStoreroom() throws MXException, RemoteException
	{
		MboRemote line = getMboSet("POLINE").getMbo(0);
		return isNull("TOSTORELOC") && line != null ? line.getString("STORELOC") : getString("TOSTORELOC");
	}
}
