/*
 * Non-persistent record that holds six MOBILEWO options as attributes of the same name. add copies
 * each option's VALUE from its MOBILEOPTION row and fails if any row is missing; updateOptions
 * writes the attributes back and saves each row. updateOptions fetches the sets by the same names
 * but without a where clause, so it depends on add having first created them with the name and app
 * filter.
 */
package psdi.app.mobiledata.virtual;

import java.rmi.RemoteException;

import psdi.app.mobiledata.MobileOptionRemote;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMbo;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class MobileWOOption extends NonPersistentMbo implements MobileWOOptionRemote
{
	/**
	 * Each name must be an attribute of this object and a MOBILEOPTION row whose APP is MOBILEWO.
	 */
	static final String optionNames[] = {"DOCEXTRACTFOLDER", "MAXDOWNLOADKB", "ATTACHEXTENSIONS",
										"ASSETWHERECLAUSE", "LOCATIONWHERECLAUSE", "MULTILABORTIMERS"};
	static final String MOBILEWO = "MOBILEWO";
	
	public MobileWOOption(MboSet ms) throws MXException, RemoteException 
	{
		super(ms);
	}


	@Override
	public void add() throws MXException, RemoteException 
	{
		super.add();
		String mbosetname;
		for (int i = 0; i < optionNames.length; i++)
		{
			String optionName = optionNames[i];
			// Values are bound through SqlFormat and typed by the MOBILEOPTION NAME and APP
			// columns.
			SqlFormat sqf = new SqlFormat (getUserInfo(), "name=:1 and app=:2");
			sqf.setObject (1, "MOBILEOPTION", "NAME", optionName);
			sqf.setObject (2, "MOBILEOPTION", "APP", MOBILEWO);
			mbosetname = "$MobileOption" + optionName + "_" + MOBILEWO;
			MobileOptionRemote mobileOption = (MobileOptionRemote) getMboSet (mbosetname, "MOBILEOPTION", sqf.format()).getMbo(0);
			
			if (mobileOption == null)
			{
				Object[] params = {optionName};
				// The first missing option aborts add, and attributes copied before it stay set.
				throw new MXApplicationException("mobile", "mobileOptionNotFound", params);
			}
			else
			{
				this.setValue (optionName, mobileOption.getString ("VALUE"), MboConstants.NOACCESSCHECK);
			}
		}
	}
	
	protected void updateOptions () throws MXException, RemoteException
	{
		String mbosetname;
		MboRemote mboremote;
		for (int i = 0; i < optionNames.length; i++)
		{
			String optionName = optionNames[i];
			mbosetname = "$MobileOption" + optionName + "_" + MOBILEWO;
			MboSetRemote mobileOptionSetRemote = getMboSet (mbosetname, "MOBILEOPTION");
			mboremote = mobileOptionSetRemote.getMbo(0);
			// MULTILABORTIMERS is read as an int and stored as text, e.g. 3 becomes "3".
			if (optionName.equalsIgnoreCase("MULTILABORTIMERS"))
				mboremote.setValue("VALUE", getInt(optionName)+"", MboConstants.NOACCESSCHECK);
			else
				mboremote.setValue("VALUE", getString(optionName), MboConstants.NOACCESSCHECK);
			// Each option's set is saved separately inside the loop, not once at the end.
			mobileOptionSetRemote.save();
		}
	}
	
	@Override
	public void init() throws MXException {
		super.init();
		
	}
	
	

}
