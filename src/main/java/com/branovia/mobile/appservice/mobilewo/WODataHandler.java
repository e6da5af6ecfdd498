/*
 * Moves a work order uploaded from the mobile device onto the server's work order record.
 * canIgnoreMboAttribute keeps keys and specially handled fields out of the generic copy, and
 * getMboSet picks the change or release set by work order class. applyMboChanges draws a key,
 * re-parents the record, writes release fields and applies status and owner changes before save.
 * applyChangesAfterSave reloads the record and, through several separate transactions, syncs multi
 * asset/location/CI rows, failure reports, asset moves, downtime reports and meter readings. The
 * service bean supplies ordered dependents, and failrepLevels caches the failure-code slot count
 * across calls.
 */
package com.branovia.mobile.appservice.mobilewo;

import com.branovia.mobile.service.AbstractDataTransactionHandler;
import com.branovia.mobile.service.MobileAppMasterMboAttributeInfo;
import com.branovia.mobile.service.MobileAppMasterMboInfo;
import com.branovia.mobile.service.MobileAppMbo;
import com.branovia.mobile.service.MobileAppMboOrder;
import com.branovia.mobile.service.MobileUserInfo;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import psdi.app.asset.AssetRemote;
import psdi.app.asset.virtual.DowntimeReport;
import psdi.app.workorder.FailureReportSet;
import psdi.app.workorder.MultiAssetLocCIRemote;
import psdi.app.workorder.WO;
import psdi.app.workorder.WOChange;
import psdi.app.workorder.WORelease;
import psdi.app.workorder.WORemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetEnumeration;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.mbo.StatefulMboRemote;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class WODataHandler extends AbstractDataTransactionHandler {

	/**
	 * Used in applyChangesAfterSave to list downtime reports and meter readings in order, and to
	 * copy a downtime report's device values onto the new server row.
	 */
	MobileWOServiceBean woservicebean;
	/**
	 * -1 means not computed yet; getFailRepLevels fills it from the master info on its first call
	 * and reuses it afterward, so later calls ignore the master info they are given.
	 */
	public int failrepLevels = -1;

	/**
	 * Only stores the bean; failrepLevels stays -1 until first needed.
	 */
	public WODataHandler(MobileWOServiceBean woservicebean) throws MXException, RemoteException {
		this.woservicebean = woservicebean;

	}

	/**
	 * Determine if an attribute of a MBO should be ignored when updating MBOs, or not.
	 */
	@Override
	public boolean canIgnoreMboAttribute(MobileAppMasterMboInfo mboinfo, MobileAppMasterMboAttributeInfo attribinfo, MobileAppMbo mobilembo, MboRemote remotembo) throws MXException, RemoteException {

		// Matching is exact and case sensitive. Several of these names are written by this class
		// itself instead: WONUM by autoKey, SITEID, WOISSWAP, CLASSSTRUCTUREID and PARENT in
		// applyMboChanges, the release fields for release work orders, STATUS and OWNER/OWNERGROUP
		// through NEWSTATUS and NEWOWNER/NEWOWNERGROUP, and FAILURECODE with the remark fields in
		// processMoveSwap.
		if (attribinfo.getName().equals("WONUM"))
			return true;
		if (attribinfo.getName().equals("SITEID"))
			return true;
		if (attribinfo.getName().equals("STATUS"))
			return true;
		if (attribinfo.getName().equals("HISTORYFLAG"))
			return true;
		if (attribinfo.getName().equals("WOCLASS"))
			return true;
		if (attribinfo.getName().equals("WARRANTYEXIST"))
			return true;
		if (attribinfo.getName().equals("OWNER"))
			return true;
		if (attribinfo.getName().equals("OWNERGROUP"))
			return true;
		if (attribinfo.getName().equals("CLASSSTRUCTURE_HIERARCHYPATH"))
			return true;
		if (attribinfo.getName().equals("CLASSSTRUCTURE_DESCRIPTION"))
			return true;
		if (attribinfo.getName().equals("RELEASEPOLICIES"))
			return true;
		if (attribinfo.getName().equals("RELEASEPOLICIES_LONGDESCRIPTION"))
			return true;
		if (attribinfo.getName().equals("RELEASEDESIGN"))
			return true;
		if (attribinfo.getName().equals("RELEASEDESIGN_LONGDESCRIPTION"))
			return true;
		if (attribinfo.getName().equals("BUILDPROCEDURES"))
			return true;
		if (attribinfo.getName().equals("BUILDPROCEDURES_LONGDESCRIPTION"))
			return true;
		if (attribinfo.getName().equals("FILESINRELEASE"))
			return true;
		if (attribinfo.getName().equals("FILESINRELEASE_LONGDESCRIPTION"))
			return true;
		if (attribinfo.getName().equals("FAILURECODE"))
			return true;
		if (attribinfo.getName().equals("REMARKENTERDATE"))
			return true;
		if (attribinfo.getName().equals("REMARKDESC"))
			return true;
		if (attribinfo.getName().equals("WOISSWAP"))
			return true;
		if (attribinfo.getName().equals("CLASSSTRUCTUREID"))
			return true;
		if (attribinfo.getName().equals("PARENT"))
			return true;

		// Every other name, including a listed name in different case, goes through the generic
		// update.
		return false;
	}

	/**
	 * Apply changes from a given MBO to a MBO object in the Maximo core. It is usually called before saving the MBO.
	 */
	@Override
	public void applyMboChanges(MobileAppMbo mobilembo, MobileAppMasterMboInfo mboinfo, MboRemote remotembo)
			throws MXException, RemoteException {

		// These three fields are skipped by canIgnoreMboAttribute, so this is the only place they
		// reach the server record; each is written with an explicit flag value.
		remotembo.setValue("SITEID", mobilembo.getStringValue("SITEID"), MboConstants.NOACCESSCHECK);
		remotembo.setValue("WOISSWAP", mobilembo.getStringValue("WOISSWAP"), 9);
		remotembo.setValue("CLASSSTRUCTUREID", mobilembo.getStringValue("CLASSSTRUCTUREID"), 9);

		// The cast to Mbo gives direct access to the WONUM value object; a key is drawn only when
		// WONUM is empty and editable, so an existing work order keeps its number.
		MboValue woMboValue = ((Mbo) remotembo).getMboValue("wonum");
		if (woMboValue.isNull() && !woMboValue.isReadOnly()) {
			boolean removeKeyName = false;
			boolean removeDefault = false;

			// If the field has no autokey name, one is set for this draw only, chosen by subtype:
			// WORKORDERNUM by default, CHANGENUM for a WOChange, RELEASENUM for a WORelease.
			if (woMboValue.getMboValueInfo().getAutoKeyName() == null || woMboValue.getMboValueInfo().getAutoKeyName().equals("")) {
				String keyname = "WORKORDERNUM";
				if (remotembo instanceof WOChange) {
					keyname = "CHANGENUM";

				}
				if (remotembo instanceof WORelease) {
					keyname = "RELEASENUM";
				}

				woMboValue.getMboValueInfo().setAutoKeyName(keyname);
				removeKeyName = true;
			}

			// A missing default is likewise set to the &AUTOKEY& marker just for this draw.
			if (woMboValue.getMboValueInfo().getDefaultValue() == null || woMboValue.getMboValueInfo().getDefaultValue().equals("")) {
				woMboValue.getMboValueInfo().setDefaultValue("&AUTOKEY&");
				removeDefault = true;
			}

			woMboValue.autoKey();

			// Only the settings added above are cleared, so the field metadata ends as it started
			// and a name or default that was already present is kept.
			if (removeKeyName) {
				woMboValue.getMboValueInfo().setAutoKeyName(null);
			}

			if (removeDefault) {
				woMboValue.getMboValueInfo().setDefaultValue(null);
			}

		}

		//get the current user info.
		MobileUserInfo mobileuserinfo = getMobileUserInfo();

		// Retrieve headers and ids for master to new record mappings, then add this new mapping
		if (mobileuserinfo != null) {
			// The header table is rebuilt from every current header plus one new entry and then
			// stored back with setHeaders, so mappings from earlier records of the upload are
			// carried along.
			Enumeration headerlist = mobileuserinfo.getHeaderNames();
			Hashtable headers = new Hashtable();
			while (headerlist.hasMoreElements()) {
				String headername = headerlist.nextElement().toString();
				headers.put(headername, mobileuserinfo.getHeaderValue(headername));
			}

			// Maps the WONUM the device sent to the WONUM on the server, which autoKey above has
			// drawn for a new record.
			headers.put(mobilembo.getStringValue("WONUM"), remotembo.getString("WONUM"));
			// Example: the device sends WONUM T-1 and autoKey draws 1045, so the header T-1 maps
			// to 1045; for an existing record the number maps to itself.
			mobileuserinfo.setHeaders(headers);

			// map the device-side parent WONUM to the server-side WONUM for new records
			if (mobilembo.getStringValue("PARENT") != null && !(mobilembo.getStringValue("PARENT").equals("")) && remotembo.toBeAdded()) {
				// Only new records are re-parented. The device-side PARENT is looked up in the
				// header map built from earlier records in the same upload; a parent not sent
				// earlier is already the server's.
				String parent = mobileuserinfo.getHeaderValue(mobilembo.getStringValue("PARENT"));
				// Example: a new child with PARENT T-1, sent after T-1 was drawn as 1045, gets
				// PARENT 1045; when no header matches, the device value is written unchanged.
				remotembo.setValue("PARENT", parent != null ? parent : mobilembo.getStringValue("PARENT"), 11);
			}

		}

		//if Release, save the Release attributes.
		if (MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("WOCLASS", mobilembo.getStringValue("WOCLASS")).equals("RELEASE")) {

			// WOCLASS is translated to its internal value first; only RELEASE work orders get
			// these eight fields, which canIgnoreMboAttribute keeps out of the generic copy.
			remotembo.setValue("RELEASEPOLICIES", mobilembo.getStringValue("RELEASEPOLICIES"));
			remotembo.setValue("RELEASEPOLICIES_LONGDESCRIPTION", mobilembo.getStringValue("RELEASEPOLICIES_LONGDESCRIPTION"));

			remotembo.setValue("RELEASEDESIGN", mobilembo.getStringValue("RELEASEDESIGN"));
			remotembo.setValue("RELEASEDESIGN_LONGDESCRIPTION", mobilembo.getStringValue("RELEASEDESIGN_LONGDESCRIPTION"));

			remotembo.setValue("BUILDPROCEDURES", mobilembo.getStringValue("BUILDPROCEDURES"));
			remotembo.setValue("BUILDPROCEDURES_LONGDESCRIPTION", mobilembo.getStringValue("BUILDPROCEDURES_LONGDESCRIPTION"));

			remotembo.setValue("FILESINRELEASE", mobilembo.getStringValue("FILESINRELEASE"));
			remotembo.setValue("FILESINRELEASE_LONGDESCRIPTION", mobilembo.getStringValue("FILESINRELEASE_LONGDESCRIPTION"));
		}

		//######## WO Status Change ############

		if (mobilembo.getStringValue("NEWSTATUS") != null && !mobilembo.getStringValue("NEWSTATUS").equals("")) {
			// A non-empty NEWSTATUS triggers the status change. Each ALLASSET row's performmoveto
			// flag is saved and cleared so changeStatus runs with every move flag off; the moves
			// themselves are started later by moveAllAssets in applyChangesAfterSave.
			MboSetRemote multiSet = remotembo.getMboSet("ALLASSET");
			// The saved flags are stored by index, which relies on getMbo returning the rows in
			// the same order when the flags are put back.
			int setcount = multiSet.count();
			boolean[] moveFlags = new boolean[setcount];
			for (int i = 0; i < setcount; i++) {
				moveFlags[i] = multiSet.getMbo(i).getBoolean("performmoveto");
				multiSet.getMbo(i).setValue("performmoveto", false);
			}

			((StatefulMboRemote) remotembo).changeStatus(mobilembo.getStringValue("NEWSTATUS"), mobilembo.getDateValue("NEWSTATUSASOFDATE"), mobilembo.getStringValue("NEWSTATUSMEMO"));

			//If the status change is successful, then make sure we can add labor/materials/tools
			((WO) remotembo).setRelatedMboEditibility("LABTRANS");
			((WO) remotembo).setRelatedMboEditibility("TOOLTRANS");
			((WO) remotembo).setRelatedMboEditibility("MATUSETRANS");

			// Restores each row's original flag after the status change and the editability
			// updates.
			for (int x = 0; x < setcount; x++) {
				multiSet.getMbo(x).setValue("performmoveto", moveFlags[x]);
			}
		}

		//######## WO Owner Change ############

		if (mobilembo.getStringValue("NEWOWNER") != null && !mobilembo.getStringValue("NEWOWNER").equals("")) {
			// An empty or null NEWOWNER or NEWOWNERGROUP leaves the current owner fields as they
			// are.
			remotembo.setValue("owner", mobilembo.getStringValue("NEWOWNER"), MboConstants.NOACCESSCHECK);
		}

		if (mobilembo.getStringValue("NEWOWNERGROUP") != null && !mobilembo.getStringValue("NEWOWNERGROUP").equals("")) {
			remotembo.setValue("ownergroup", mobilembo.getStringValue("NEWOWNERGROUP"), MboConstants.NOACCESSCHECK);
		}

	}

	/**
	 * Nothing is applied at this stage.
	 */
	@Override
	public void applyChanges(MobileAppMbo mobilembo, MobileAppMasterMboInfo mboinfo, MboRemote remotembo) throws MXException, RemoteException {


	}

	/**
	 * Like applyChanges, this hook does nothing, so all pre-save work is in applyMboChanges and
	 * all post-save work is in applyChangesAfterSave.
	 */
	@Override
	public void applyChangesBeforeSave(MobileAppMbo mobilembo, MobileAppMasterMboInfo mboinfo, MboRemote remotembo) throws MXException, RemoteException {


	}

	//Removes duplicate auto attribute updates for the same asset/location/CI attribute, keeping only the last one.
	private void removeAttrUpdateDups(MboRemote remotembo) throws MXException, RemoteException {
		// Because the set is read in ascending AUTOATTRUPDATEID order, a later update for the same
		// key replaces the one stored in the map, and the earlier one is deleted. Example: ids 5
		// and 9 for the same asset and attribute leave only 9.
		Map<String, MboRemote> autoattrupdateMap = new HashMap<String, MboRemote>();
		// The relationship follows the first non-empty field of ASSETNUM, LOCATION and CINUM, in
		// that order.
		String relationshipname = "";
		if (!remotembo.getString("ASSETNUM").equals("")) {
			relationshipname = "ASSETAUTOATTRUPDATE";
		} else if (!remotembo.getString("LOCATION").equals("")) {
			relationshipname = "LOCAUTOATTRUPDATE";
		} else if (!remotembo.getString("CINUM").equals("")) {
			relationshipname = "CIAUTOATTRUPDATE";
		}

		MboSetRemote autoattrSet = remotembo.getMboSet(relationshipname);
		autoattrSet.setOrderBy("AUTOATTRUPDATEID");
		autoattrSet.reset();
		for (MboSetEnumeration assetenum = new MboSetEnumeration(autoattrSet); assetenum.hasMoreElements();) {
			MboRemote autoattr = assetenum.nextMbo();

			// Two records are treated as duplicates only when all four values (asset, location, CI
			// and attribute) match.
			String autoattrKey = MessageFormat.format("ASSET={0},LOCATION={1},CI={2},ATTRIBUTE={3}", autoattr.getString("ASSET"), autoattr.getString("LOCATION"), autoattr.getString("CINUM"), autoattr.getString("ATTRIBUTE"));

			if (autoattrupdateMap.containsKey(autoattrKey)) {
				MboRemote lastAttrUpdate = autoattrupdateMap.get(autoattrKey);
				lastAttrUpdate.delete(11L);
				autoattrupdateMap.remove(autoattrKey);
			}

			autoattrupdateMap.put(autoattrKey, autoattr);
		}
	}

	/**
	 * Runs inside the transaction that applyChangesAfterSave swaps in. It first writes the failure
	 * fields when the device reports a change, then either applies or prunes the auto attribute
	 * updates, and always ends with a save.
	 */
	private void processMoveSwap(MobileAppMbo mobilembo, MobileAppMasterMboInfo mboinfo, MboRemote remotembo) throws MXException, RemoteException {

		if (mobilembo.getBooleanValue("FAILUREREPORTCHANGED")) {

			if (canOverrideFailureCode(mobilembo, mboinfo, remotembo)) {
				// Throws mobilewox/failurereportexists instead when canOverrideFailureCode finds
				// that the server's failure data changed since the device's copy.
				remotembo.setValue("FAILURECODE", mobilembo.getStringValue("FAILURECODE"));
				remotembo.setValue("REMARKENTERDATE", mobilembo.getDateValue("REMARKENTERDATE"));
				remotembo.setValue("REMARKDESC", mobilembo.getStringValue("REMARKDESC"));

				// If there is a value in the primary failure code, copy into the problemcode field.
				if (!mobilembo.isNull("FAILURECODE1")) {
					// PROBLEMCODE takes the display text of the first failure slot whenever that
					// slot is set.
					remotembo.setValue("PROBLEMCODE", mobilembo.getStringValue("FAILURECODE1_DISPLAY"));
				}
			}
			else {
				throw new MXApplicationException("mobilewox", "failurereportexists");
			}
		}

		// Builds a named $ALLASSET set on MULTIASSETLOCCI using the where clause of the ALLASSET
		// relationship, so it covers the same rows.
		MboSetRemote multiSet = remotembo.getMboSet("$ALLASSET", "MULTIASSETLOCCI", ((WORemote) remotembo).getMboSet("ALLASSET").getRelationship());
		if ((mobilembo.getStringValue("NEWSTATUS") != null && !mobilembo.getStringValue("NEWSTATUS").equals(""))) {
			// NEWSTATUS is compared through its internal value, and case is ignored.
			String wostatus = ((WO) remotembo).getTranslator().toInternalString("wostatus", mobilembo.getStringValue("NEWSTATUS"));
			//if the work order is being completed or closed, apply the auto attribute updates of the asset, location and CI
			if (wostatus.equalsIgnoreCase("COMP") || wostatus.equalsIgnoreCase("CLOSE")) {
				// Walks the rows until getMbo returns null. For each row,
				// modifyAssetLocationAttributes runs three times, for asset, location and CI in
				// that order, each time after fetching that auto attribute set and switching the
				// relation name.
				for (int z = 0; true; z++) {
					MultiAssetLocCIRemote assetmove = (MultiAssetLocCIRemote) multiSet.getMbo(z);
					if (assetmove == null)
						break;

					assetmove.getMboSet("ASSETAUTOATTRUPDATE");
					multiSet.setRelationName("ALLASSET");
					assetmove.modifyAssetLocationAttributes();

					assetmove.getMboSet("LOCAUTOATTRUPDATE");
					multiSet.setRelationName("ALLLOCATION");
					assetmove.modifyAssetLocationAttributes();

					assetmove.getMboSet("CIAUTOATTRUPDATE");
					multiSet.setRelationName("ALLCI");
					assetmove.modifyAssetLocationAttributes();
				}
			}
			else {
				// Remove the auto attribute record(s) that were recorded for the same asset/chg attribute. Only the last save is relevant.
				for (MboSetEnumeration enummulti = new MboSetEnumeration(multiSet); enummulti.hasMoreElements();) {
					MultiAssetLocCIRemote multiAttr = (MultiAssetLocCIRemote) enummulti.nextMbo();
					removeAttrUpdateDups(multiAttr);
				}
			}
			//save changes
			remotembo.getThisMboSet().getMXTransaction().save();
		}
		else {
			// Remove the auto attribute record(s) that were recorded for the same asset/chg attribute. Only the last save is relevant.
			for (MboSetEnumeration enummulti = new MboSetEnumeration(multiSet); enummulti.hasMoreElements();) {
				MultiAssetLocCIRemote multiAttr = (MultiAssetLocCIRemote) enummulti.nextMbo();
				removeAttrUpdateDups(multiAttr);
			}
			//save changes
			remotembo.getThisMboSet().getMXTransaction().save();
		}
	}

	/**
	* Apply changes from a given MBO to a MBO object in the Maximo core. It is usually called after saving the MBO.
	*/
	@Override
	public void applyChangesAfterSave(MobileAppMbo mobilembo, MobileAppMasterMboInfo mboinfo, MboRemote remotembo) throws MXException, RemoteException {

		//Refresh remotembo.
		MboSetRemote wos = MXServer.getMXServer().getMboSet("WORKORDER", remotembo.getThisMboSet().getUserInfo());
		// The record is reloaded by WORKORDERID into a new set with a fresh transaction txa, and
		// remotembo is rebound to it; txa is later used to save the failure report changes.
		// getMbo(0) expects the row to exist.
		String workorderid = "" + remotembo.getLong("WORKORDERID");
		wos.setAppWhere("WORKORDERID = " + workorderid);
		wos.reset();
		MXTransaction txa = MXServer.getMXServer().createMXTransaction();
		wos.setMXTransaction(txa);
		remotembo = wos.getMbo(0);

		// Queries the primary MULTIASSETLOCCI rows of this work order by WONUM, class and site
		// with exact matching, lowest multiid first.
		MboSetRemote msetRemote = MXServer.getMXServer().getMboSet("MULTIASSETLOCCI", remotembo.getThisMboSet().getUserInfo());
		msetRemote.setMXTransaction(remotembo.getThisMboSet().getMXTransaction());

		msetRemote.resetQbe();
		msetRemote.setQbeExactMatch(true);
		msetRemote.setOrderBy("multiid asc");
		msetRemote.setQbe("ISPRIMARY", "true");
		msetRemote.setQbe("recordkey", remotembo.getString("WONUM"));
		msetRemote.setQbe("recordclass", remotembo.getString("woclass"));
		msetRemote.setQbe("worksiteid", remotembo.getString("siteid"));

		//execute query
		msetRemote.reset();

		MultiAssetLocCICopyUtil.processMissingMultiEntriesCopy(remotembo, "WONUM", "WOCLASS");

		// With more than one primary, the lowest-multiid row is deleted unless its performmoveto
		// is set, in which case the second row is deleted. Example: rows 10 (move flagged) and 12
		// leave 10.
		if (msetRemote.count() > 1) //can only have one primary, therefore delete one of them
		{
			msetRemote.setMXTransaction(remotembo.getMXTransaction());

			MboRemote lastPrimary = msetRemote.getMbo(0);
			if (lastPrimary.getBoolean("performmoveto")) {
				lastPrimary = msetRemote.getMbo(1);
			}

			lastPrimary.delete(11L);

			remotembo.getThisMboSet().getMXTransaction().save();
		}
		// lastcomptxn is put on the work order set so that processMoveSwap and
		// updatePendentMultiRecords work under it; it is saved and committed, and then the set's
		// previous transaction is put back.
		psdi.mbo.MboSetRemote woSet = remotembo.getThisMboSet();
		psdi.txn.MXTransaction lastcomptxn = MXServer.getMXServer().createMXTransaction();
		psdi.txn.MXTransaction lasttxn = woSet.getMXTransaction();
		woSet.setMXTransaction(null);
		woSet.setMXTransaction(lastcomptxn);
		processMoveSwap(mobilembo, mboinfo, remotembo);
		updatePendentMultiRecords(mobilembo, mboinfo, remotembo);
		lastcomptxn.save();
		lastcomptxn.commit();
		woSet.setMXTransaction(null);
		woSet.setMXTransaction(lasttxn);

		// Counts the device's non-null FAILURECODE slots from 1 to getFailRepLevels, then takes
		// one of three cases based on that count and the number of server failure report rows.
		if (mobilembo.getBooleanValue("FAILUREREPORTCHANGED")) {
			MboSetRemote failureReportSet = remotembo.getMboSet("FAILUREREPORT");
			failureReportSet.setOrderBy("linenum");
			int setCount = failureReportSet.count();
			int failReportCnt = 0;
			MboRemote failurelist;

			for (int i = 1; i < this.getFailRepLevels(mboinfo) + 1; i++) {
				if (!mobilembo.isNull("FAILURECODE" + i))
					failReportCnt++;
			}

			// If the server has no rows but the device has codes, each level's _FAILURELIST value
			// is looked up and copied, and the result is saved on txa.
			if (failReportCnt > 0 && setCount == 0) {
				for (int i = 1; i < this.getFailRepLevels(mboinfo) + 1; i++) {
					copyFailListToReportSet(remotembo, mobilembo.getStringValue("FAILURECODE" + i + "_FAILURELIST"));
				}
				txa.save();
			}
			else if (setCount > 0 && failReportCnt == 0) {
				//delete the first failure report entry.
				failurelist = failureReportSet.getMbo(0);
				// If the device cleared all codes while the server has rows, only the first row in
				// linenum order is deleted.
				failurelist.delete();
				txa.save();

			}
			else if (setCount > 0 && failReportCnt > 0) {
				// Compares the first failReportCnt server rows by LINENUM with the device's
				// FAILURECODEn_FAILURELIST values and deletes the first row that differs. Example:
				// server 3,7 against device 3,8 deletes row 7.
				boolean freportextradelete = false;
				for (int i = 0; i < failReportCnt; i++) {
					failurelist = failureReportSet.getMbo(i);
					if (failurelist != null && failurelist.getInt("LINENUM") != (mobilembo.getIntValue("FAILURECODE" + (i + 1) + "_FAILURELIST"))) {
						//delete this node.
						failurelist.delete();

						freportextradelete = true;
						break;
					}
				}

				// If every compared row matched but the server has extra rows, the first extra row
				// at index failReportCnt is deleted.
				if (setCount > failReportCnt && !freportextradelete) {
					failurelist = failureReportSet.getMbo(failReportCnt);
					if (failurelist != null) {
						failurelist.delete();
					}
				}

				// After the save, the work order is reloaded by WONUM and SITEID, and a list is
				// re-added for each slot whose row is now missing, deleted or different.
				failureReportSet.save();
				failureReportSet.reset();

				//refresh remotembo
				MboSetRemote woRemote = remotembo.getThisMboSet();
				woRemote.setQbe("WONUM", remotembo.getString("WONUM"));
				woRemote.setQbe("SITEID", remotembo.getString("SITEID"));
				woRemote.reset();
				remotembo = woRemote.getMbo(0);

				MboSetRemote flist = remotembo.getMboSet("FAILUREREPORT");

				for (int i = 0; i < failReportCnt; i++) {
					failurelist = flist.getMbo(i);
					if (failurelist == null || failurelist.toBeDeleted() || (failurelist.getInt("LINENUM") != (mobilembo.getIntValue("FAILURECODE" + (i + 1) + "_FAILURELIST")))) {
						//Add the node
						copyFailListToReportSet(remotembo, mobilembo.getStringValue("FAILURECODE" + (i + 1) + "_FAILURELIST"));
					}

				}

				//Need to save new nodes now into the failure report.
				txa = MXServer.getMXServer().createMXTransaction();
				// The newly added rows are saved and committed under a new transaction, which is
				// then detached after the reset.
				failureReportSet = remotembo.getMboSet("FAILUREREPORT");
				failureReportSet.setMXTransaction(null);
				failureReportSet.setMXTransaction(txa);
				txa.save();
				txa.commit();

				//finally refresh the flist objects after coming from tx.
				failureReportSet.reset();
				failureReportSet.setMXTransaction(null);
			}

		}

		// Only for a COMP or CLOSE status: a fresh WORKORDER set that shares the work order's
		// transaction is used to run moveAllAssets.
		if (mobilembo.getStringValue("NEWSTATUS") != null && !mobilembo.getStringValue("NEWSTATUS").equals("")) {
			String wostatus = ((WO) remotembo).getTranslator().toInternalString("wostatus", mobilembo.getStringValue("NEWSTATUS"));

			//if the work order is being completed, we want to move all associated assets
			if (wostatus.equalsIgnoreCase("COMP") || wostatus.equalsIgnoreCase("CLOSE")) {
				MboSetRemote woMboSet = MXServer.getMXServer().getMboSet("WORKORDER", remotembo.getThisMboSet().getUserInfo());
				woMboSet.setMXTransaction(remotembo.getThisMboSet().getMXTransaction());

				woMboSet.setQbe("WONUM", remotembo.getString("WONUM"));
				woMboSet.setQbe("SITEID", remotembo.getString("SITEID"));
				WORemote wo = (WORemote) woMboSet.getMbo(0);
				if (wo != null) {
					((WO) wo).moveAllAssets();

					//if anything raised an unexpected warning, throw it
					if (woMboSet.hasWarnings()) {
						MXException[] warnings = woMboSet.getWarnings();
						for (int i = 0; i < warnings.length; i++) {
							// Every warning is thrown except three pairs:
							// asset/AssetMoveWasSuccess, workorder/AssetWarrantyNotice and
							// ticket/TicketStatusChangeSuccess. Group and key are compared
							// ignoring case, and a null group or key counts as unknown, so the
							// warning is thrown.
							if ((warnings[i].getErrorGroup() == null || (!warnings[i].getErrorGroup().equalsIgnoreCase("asset"))) || warnings[i].getErrorKey() == null || (!warnings[i].getErrorKey().equalsIgnoreCase("AssetMoveWasSuccess"))) {
								if ((warnings[i].getErrorGroup() == null || (!warnings[i].getErrorGroup().equalsIgnoreCase("workorder")))
										|| warnings[i].getErrorKey() == null || (!warnings[i].getErrorKey().equalsIgnoreCase("AssetWarrantyNotice"))) {
									if ((warnings[i].getErrorGroup() == null || (!warnings[i].getErrorGroup().equalsIgnoreCase("ticket")))
											|| warnings[i].getErrorKey() == null || (!warnings[i].getErrorKey().equalsIgnoreCase("TicketStatusChangeSuccess"))) {
										throw warnings[i];
									}
								}
							}
						}
					}

					MXTransaction transaction = remotembo.getThisMboSet().getMXTransaction();
					transaction.save();

				}
			}
		}

		//Downtime Report entered on Work order.
		MobileAppMboOrder dptimerptwo = new MobileAppMboOrder();
		// Downtime reports from the device are processed in ASSETSTATUSDATE order, and each one
		// becomes a new server row.
		dptimerptwo.setOrder("ASSETSTATUSDATE", true);
		MXServer vmx = MXServer.getMXServer();

		for (Enumeration downtimerptEnum = woservicebean.getOrderedDependents(mobilembo, "DOWNTIMEREPORT", dptimerptwo); downtimerptEnum.hasMoreElements();) {

			MobileAppMbo newdowntimerpt = (MobileAppMbo) downtimerptEnum.nextElement();

			// After reset and add, the row at index 0 is taken as the new report; if there is
			// none, the device record is skipped.
			MboSetRemote downtimeReportSet = remotembo.getMboSet("DowntimeReport");
			downtimeReportSet.reset();
			downtimeReportSet.add();
			DowntimeReport dptReportRemote = (DowntimeReport) downtimeReportSet.getMbo(0);

			if (dptReportRemote == null)
				continue;

			String[] readonlyselectedatrributes = new String[] { "STARTDATE", "ENDDATE", "CODE", "DOWNTIME", "STARTDATESOURCE", "STATUSCHANGECODE", "STATUSCHANGEDATE" };
			String[] nulledroalatrributes = new String[] { "STARTDATE", "ENDDATE", "DOWNTIME", "STATUSCHANGEDATE" };
			// Clears the given flags on these fields so that applyMboChanges can write the
			// device's values into them.
			dptReportRemote.setFieldFlag(readonlyselectedatrributes, 7L, false);
			dptReportRemote.setFieldFlag(nulledroalatrributes, 128L, false);

			woservicebean.applyMboChanges(newdowntimerpt, dptReportRemote);

			// OPERATIONAL and ISDOWNTIMEREPORT count as true only when they read as the integer 1.
			boolean isoperational = false;
			if (dptReportRemote.getInt("OPERATIONAL") == 1)
				isoperational = true;

			boolean isdowntimereport = false;
			if (dptReportRemote.getInt("ISDOWNTIMEREPORT") == 1)
				isdowntimereport = true;

			// The asset is found from the work order's ASSETNUM and SITEID under the work order's
			// transaction; if none is found, the report is skipped.
			MboSetRemote assetMboSet = vmx.getMboSet("ASSET", downtimeReportSet.getUserInfo());
			assetMboSet.setMXTransaction(remotembo.getThisMboSet().getMXTransaction());

			assetMboSet.setQbe("ASSETNUM", remotembo.getString("ASSETNUM"));
			assetMboSet.setQbe("SITEID", remotembo.getString("SITEID"));
			AssetRemote arem = (AssetRemote) assetMboSet.getMbo(0);

			if (arem == null)
				continue;

			// isdowntimereport selects between reportDowntime and recordAssetStatusChange.
			if (isdowntimereport) {
				java.util.Date startdate = dptReportRemote.getDate("startdate");
				java.util.Date enddate = dptReportRemote.getDate("enddate");
				arem.reportDowntime(dptReportRemote.getOwner(), startdate, enddate, dptReportRemote.getDouble("downtime"), dptReportRemote.getString("code"), isoperational);
			}
			else {
				arem.recordAssetStatusChange(dptReportRemote.getOwner(), dptReportRemote.getDate("statuschangedate"), dptReportRemote.getString("statuschangecode"), isoperational);
			}

			// Each report is saved on its own before the next one is added.
			MXTransaction transaction = remotembo.getThisMboSet().getMXTransaction();

			transaction.save();

		}

		//->Asset Meter Readings entered on Work order.
		MobileAppMboOrder dptimerptasstmeterreading = new MobileAppMboOrder();
		// One counter serves both meter loops, so every reading gets a distinct set name. Example:
		// two asset readings and one location reading give $AssetMeter1, $AssetMeter2 and
		// $LocMeter3.
		int assetmeterrordercount = 0;
		dptimerptasstmeterreading.setOrder("NEWREADINGDATE", true);
		for (Enumeration newassetmeterreadings = woservicebean.getOrderedDependents(mobilembo, "ASSETMETERREADINGS", dptimerptasstmeterreading); newassetmeterreadings.hasMoreElements();) {
			MobileAppMbo newassetmeterreadingmobile = (MobileAppMbo) newassetmeterreadings.nextElement();

			assetmeterrordercount++;
			// Holds the active meters of the work order's asset and site.
			MboSetRemote assetmeterww = remotembo.getMboSet("$AssetMeter" + assetmeterrordercount, "ASSETMETER", "active=:yes and assetnum=:assetnum and siteid=:siteid");
			MboRemote assetmeterwwobj = null;

			int indexj = 0;
			while (true) {
				assetmeterwwobj = assetmeterww.getMbo(indexj++);
				if (assetmeterwwobj == null)
					break;

				// Only the first meter with the same METERNAME takes the reading; a reading with
				// no matching meter is dropped.
				if (!assetmeterwwobj.getString("METERNAME").equals(newassetmeterreadingmobile.getStringValue("METERNAME"))) {
					continue;
				}
				else {

					assetmeterwwobj.setValue("NEWREADING", newassetmeterreadingmobile.getStringValue("NEWREADING"));
					assetmeterwwobj.setValue("NEWREADINGDATE", newassetmeterreadingmobile.getDateValue("NEWREADINGDATE"));
					assetmeterwwobj.setValue("INSPECTOR", newassetmeterreadingmobile.getStringValue("INSPECTOR"));
					assetmeterwwobj.setValue("REMARKS", newassetmeterreadingmobile.getStringValue("REMARKS"));

					// DOROLLOVER and ISDELTA are written only where the server field is editable.
					if (!assetmeterwwobj.getMboValueData("DOROLLOVER").isReadOnly()) {

						if (newassetmeterreadingmobile.getBooleanValue("DOROLLOVER")) {
							assetmeterwwobj.setValue("DOROLLOVER", true);
						}
						else {
							assetmeterwwobj.setValue("DOROLLOVER", false);
						}
					}

					if (!assetmeterwwobj.getMboValueData("ISDELTA").isReadOnly()) {

						if (newassetmeterreadingmobile.getBooleanValue("ISDELTA")) {
							assetmeterwwobj.setValue("ISDELTA", true);
						}
						else {
							assetmeterwwobj.setValue("ISDELTA", false);
						}
					}

					// Saves once per reading and stops the search.
					remotembo.getThisMboSet().getMXTransaction().save();
					break;
				}
			}
		}

		//->Location Meter Readings entered on Work order.
		MobileAppMboOrder dptimerptlocmeterreading = new MobileAppMboOrder();
		dptimerptlocmeterreading.setOrder("NEWREADINGDATE", true);
		for (Enumeration newlocmeterreadings = woservicebean.getOrderedDependents(mobilembo, "LOCMETERREADINGS", dptimerptlocmeterreading); newlocmeterreadings.hasMoreElements();) {
			MobileAppMbo newlocmeterreadingmobile = (MobileAppMbo) newlocmeterreadings.nextElement();

			assetmeterrordercount++;
			// Same rules as the asset meters, applied to the active meters of the work order's
			// location.
			MboSetRemote locmeterww = remotembo.getMboSet("$LocMeter" + assetmeterrordercount, "LOCATIONMETER", "active=:yes and location=:location and siteid=:siteid");
			MboRemote locmeterwwobj = null;

			int indexj = 0;
			while ((locmeterwwobj = locmeterww.getMbo(indexj++)) != null) {

				if (!locmeterwwobj.getString("METERNAME").equals(newlocmeterreadingmobile.getStringValue("METERNAME"))) {
					continue;
				}
				else {
					locmeterwwobj.setValue("NEWREADING", newlocmeterreadingmobile.getStringValue("NEWREADING"));
					locmeterwwobj.setValue("NEWREADINGDATE", newlocmeterreadingmobile.getDateValue("NEWREADINGDATE"));
					locmeterwwobj.setValue("INSPECTOR", newlocmeterreadingmobile.getStringValue("INSPECTOR"));
					locmeterwwobj.setValue("REMARKS", newlocmeterreadingmobile.getStringValue("REMARKS"));

					if (!locmeterwwobj.getMboValueData("DOROLLOVER").isReadOnly()) {

						if (newlocmeterreadingmobile.getBooleanValue("DOROLLOVER")) {
							locmeterwwobj.setValue("DOROLLOVER", true);
						}
						else {
							locmeterwwobj.setValue("DOROLLOVER", false);
						}
					}

					if (!locmeterwwobj.getMboValueData("ISDELTA").isReadOnly()) {

						if (newlocmeterreadingmobile.getBooleanValue("ISDELTA")) {
							locmeterwwobj.setValue("ISDELTA", true);
						}
						else {
							locmeterwwobj.setValue("ISDELTA", false);
						}
					}
					remotembo.getThisMboSet().getMXTransaction().save();
					break;
				}
			}
		}
	}

	/**
	 * Loads every MULTIASSETLOCCI row of the work order, primary or not, under its own
	 * transaction. Each device dependent is paired with the server row of the same unique id, its
	 * attributes are copied through MultiAssetLocCIHandler, and all rows are saved at once.
	 */
	private void updatePendentMultiRecords(MobileAppMbo mobilembo, MobileAppMasterMboInfo mboinfo, MboRemote remotembo) throws MXException, RemoteException {

		MboSetRemote msetRemote = MXServer.getMXServer().getMboSet("MULTIASSETLOCCI", remotembo.getUserInfo());
		msetRemote.setQbe("recordkey", remotembo.getString("wonum"));
		msetRemote.setQbe("worksiteid", remotembo.getString("siteid"));
		msetRemote.setQbe("recordclass", remotembo.getString("woclass"));
		msetRemote.reset();
		MXTransaction mxLastCompTxn = MXServer.getMXServer().createMXTransaction();
		msetRemote.setMXTransaction(mxLastCompTxn);

		MultiAssetLocCIHandler macHandler = new MultiAssetLocCIHandler();
		MobileAppMasterMboInfo multiAssetLocCIInfo = mboinfo.getDependentInfo("WOMULTIASSETLOCCI");
		Map<Long, MboRemote> mboIdMap = getMboIdMap(msetRemote);
		for (Enumeration enummulti = mobilembo.getDependents("WOMULTIASSETLOCCI"); enummulti.hasMoreElements();) {
			MobileAppMbo multiAssetLocCIMobileMbo = (MobileAppMbo) enummulti.nextElement();
			MboRemote multiAssetLocCI = mboIdMap.get(multiAssetLocCIMobileMbo.getId());
			macHandler.copyAttributes(multiAssetLocCIMobileMbo, multiAssetLocCIInfo, multiAssetLocCI);
		}

		//save to database...
		msetRemote.getMXTransaction().save();
	}

	/**
	 * Walks the set until getMbo returns null; the result is keyed by unique id.
	 */
	private Map<Long, MboRemote> getMboIdMap(MboSetRemote mboSet) throws RemoteException, MXException {
		Map<Long, MboRemote> map = new HashMap();
		int i = 0;
		MboRemote mbo;
		while ((mbo = mboSet.getMbo(i++)) != null)
			map.put(mbo.getUniqueIDValue(), mbo);
		return map;
	}

	/**
	 * Gives true for a new device record. Otherwise it gives true only if the server's
	 * FAILURECODE, each FAILUREREPORT code in linenum order, REMARKDESC and REMARKENTERDATE all
	 * still equal the device's ORIG_ values.
	 */
	private boolean canOverrideFailureCode(MobileAppMbo mobilembo, MobileAppMasterMboInfo mboinfo, MboRemote remotembo) throws RemoteException, MXException {

		String s;

		if (mobilembo.isNew()) {
			// new record, we can do whatever we want
			return true;
		}

		// check if any slots including primary were updated since last sync attempt
		String origFailureCode = orig(mobilembo, "ORIG_FAILURECODE");
		if (!remotembo.getString("FAILURECODE").equals(origFailureCode)) {
			return false;
		}

		MboSetRemote failureReportSet = remotembo.getMboSet("FAILUREREPORT");
		failureReportSet.setOrderBy("linenum");
		for (int i = 0; i < failureReportSet.count(); i++) {
			MboRemote failurelist = failureReportSet.getMbo(i);
			if (failurelist != null) {
				s = failurelist.getString("FAILURECODE");
			}
			else {
				s = "";
			}
			// Example: server rows A,B against device originals A,C fail at the second row.
			if (!(s.equals(orig(mobilembo, "ORIG_FAILURECODE" + (i + 1))))) {
				return false;
			}
		}

		String origRemarkDesc = orig(mobilembo, "ORIG_REMARKDESC");
		if (!(remotembo.getString("REMARKDESC").equals(origRemarkDesc))) {
			return false;
		}

		Date origRemarkDate = mobilembo.getDateValue("ORIG_REMARKENTERDATE");
		Date currRemarkDate = remotembo.getDate("REMARKENTERDATE");
		// Two null dates count as equal, one null date counts as a change, and otherwise the dates
		// must compare exactly equal.
		if (origRemarkDate == null && currRemarkDate != null) {
			return false;
		}
		else if (currRemarkDate == null && origRemarkDate != null) {
			return false;
		}
		if (origRemarkDate != null && currRemarkDate != null) {
			if (origRemarkDate.compareTo(currRemarkDate) != 0) {
				return false;
			}
		}

		return true;
	}

	/**
	 * The device's value as the server reads its own: "" for none.
	 */
	private static String orig(MobileAppMbo mobilembo, String attr) {
		return mobilembo.isNull(attr) ? "" : mobilembo.getStringValue(attr);
	}

	public void setFailRepLevels(MobileAppMasterMboInfo woInfo) {
		int levels = 0;
		// Counts consecutive FAILURECODEn attributes from 1 up to at most 25 and stops at the
		// first gap. Example: slots 1 to 3 and 5 present give 3.
		for (int i = 1; i < 26; i++) {
			if (woInfo.getAttributeInfo("FAILURECODE" + i) != null) {
				levels++;
			}
			else
				break;
		}

		failrepLevels = levels;
	}

	public int getFailRepLevels(MobileAppMasterMboInfo woInfo) {
		// Computed once per handler on first use.
		if (failrepLevels == -1)
			setFailRepLevels(woInfo);

		return failrepLevels;
	}

	private void copyFailListToReportSet(MboRemote workOrderRemote, String failListCode) throws MXException, RemoteException {
		// Finds the FAILURELIST row by code and the work order's ORGID with bound parameters; if
		// nothing matches, nothing happens.
		MboSetRemote failureListSet = MXServer.getMXServer().getMboSet("FAILURELIST", workOrderRemote.getUserInfo());
		SqlFormat sqlFormat = new SqlFormat(workOrderRemote.getUserInfo(), "failurelist = :1 and orgid = :2");
		sqlFormat.setObject(1, "FAILURELIST", "FAILURELIST", failListCode);
		sqlFormat.setObject(2, "ORGANIZATION", "ORGID", workOrderRemote.getString("ORGID"));
		failureListSet.setWhere(sqlFormat.format());
		failureListSet.reset();
		MboRemote failureListRemote = failureListSet.getMbo(0);
		if (failureListRemote != null) {
			try {
				failureListRemote.select();
				woCopyFailListToReportSet(workOrderRemote, failureListSet);
			}
			catch (MXApplicationException mxaex) {
				// Rethrows the application error unchanged.
				throw mxaex;
			}
		}
	}

	private void woCopyFailListToReportSet(MboRemote workOrderRemote, MboSetRemote failureListSet) throws RemoteException, MXException {
		// With no primary failure code, the first selected row that is not marked for deletion
		// becomes the primary code.
		if (workOrderRemote.isNull("FailureCode")) {
			// if work order does not have a primary failure code, we put the first selectable
			// failure list into work order primary failure code and stop the lookup.
			MboRemote mbor;
			for (int i = 0; (mbor = failureListSet.getMbo(i)) != null; i++) {
				if (!mbor.toBeDeleted() && mbor.isSelected()) {
					workOrderRemote.setValue("FailureCode", mbor.getString("FailureCode"));
					break;
				}
			}
		}
		else {
			// if work order already has a primary failure code then we put the first
			// failure list of the lookup in failure report.
			MboSetRemote failureReportSet = workOrderRemote.getMboSet("FAILUREREPORT");
			String[] afieldname = { "FailureCode" };
			String[] bfieldname = { "FailureCode" };
			// Copies the FailureCode of row 0 onto a new row at the end; register and
			// refreshFRCodes run only once the set holds more than one row.
			failureReportSet.addAtEnd().copyValue(failureListSet.getMbo(0), afieldname, bfieldname, 0L);
			if (failureReportSet.count() > 1) {
				((FailureReportSet) failureReportSet).register(failureReportSet.count() - 1);
				((FailureReportSet) failureReportSet).refreshFRCodes();
			}
		}
	}

	/**
	 * Return a MBOset corresponding to the given root mobile MBO. THis method is used to get access the MBOset to add
	 * existing MBOs. It should map properly the given mobile MBO to a MBOset in the Maximo core and return it.
	 */
	@Override
	public MboSetRemote getMboSet(MobileAppMbo mobilembo, MobileAppMasterMboInfo msminfo) throws MXException, RemoteException {

		// Translates WOCLASS: CHANGE gives WOCHANGE and RELEASE gives WORELEASE; any other class
		// returns null.
		String wotype = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("WOCLASS", mobilembo.getStringValue("WOCLASS"));
		if (wotype.equals("CHANGE")) {
			return MXServer.getMXServer().getMboSet("WOCHANGE", getMobileUserInfo().getUserInfo());
		}
		else if (wotype.equals("RELEASE")) {
			return MXServer.getMXServer().getMboSet("WORELEASE", getMobileUserInfo().getUserInfo());
		}
		return null;
	}
}
