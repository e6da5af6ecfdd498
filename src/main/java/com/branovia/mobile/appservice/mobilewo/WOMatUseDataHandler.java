/*
 * Copies a mobile work order material-use record onto a server material-use transaction. Five
 * attributes are reported as skippable, and all except GLDEBITACCT are then set directly in a
 * fixed order: site, store location, request number, and the description for material lines only.
 */
package com.branovia.mobile.appservice.mobilewo;

import com.branovia.mobile.service.AbstractDataTransactionHandler;
import com.branovia.mobile.service.MobileAppMasterMboAttributeInfo;
import com.branovia.mobile.service.MobileAppMasterMboInfo;
import com.branovia.mobile.service.MobileAppMbo;

import java.rmi.RemoteException;

import psdi.app.inventory.MatUseTrans;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Data handler for work order material use transactions.
 */

public class WOMatUseDataHandler extends AbstractDataTransactionHandler
{
    /**
     * REQUESTNUM, GLDEBITACCT and DESCRIPTION must match exactly, while SITEID and STORELOC match
     * in any case; any other attribute name gives false.
     */
    public boolean canIgnoreMboAttribute(MobileAppMasterMboInfo masterMboInfo, MobileAppMasterMboAttributeInfo attributeInfo, MobileAppMbo mobileAppMbo, MboRemote matusetransRemote) throws MXException, RemoteException {
    	if (attributeInfo.getName().equals("REQUESTNUM"))
	    {
    		return true;    		  	
	    }
	    if (attributeInfo.getName().equals("GLDEBITACCT"))
	    {
	        return true;
	    }
	    if (attributeInfo.getName().equals("DESCRIPTION"))
	    {
	        return true;
	    }
	    if (attributeInfo.getName().equalsIgnoreCase("SITEID"))
		{
		    return true;
		}
	    if (attributeInfo.getName().equalsIgnoreCase("storeloc"))
	    {
	    	return true;
	    }	    
	    else
	    {
	        return false;
	    }
    }

    public void applyMboChanges(MobileAppMbo mobileAppMbo, MobileAppMasterMboInfo masterMboInfo, MboRemote matusetransRemote) throws MXException, RemoteException {
    	// Key propagation is switched off before the site and store location values are written.
    	matusetransRemote.setPropagateKeyFlag(false);
    	matusetransRemote.setValue("siteid",mobileAppMbo.getStringValue("SITEID"));
    	matusetransRemote.setValue("storeloc",mobileAppMbo.getStringValue("STORELOC"));
    	matusetransRemote.setValue("REQUESTNUM", mobileAppMbo.getStringValue("REQUESTNUM"), 11L);
    	// The cast fails unless the remote object is a MatUseTrans. Translating to the internal
    	// value lets a synonym of MATERIAL still match.
    	String lineType = ((MatUseTrans)matusetransRemote).getTranslator().toInternalString("LINETYPE", mobileAppMbo.getStringValue("LINETYPE"));
    	if (lineType.equalsIgnoreCase("MATERIAL"))
    	{
    		// The description is written without an access check.
    		matusetransRemote.setValue("DESCRIPTION", mobileAppMbo.getStringValue("DESCRIPTION"), MboConstants.NOACCESSCHECK);
    	}
    }
}
