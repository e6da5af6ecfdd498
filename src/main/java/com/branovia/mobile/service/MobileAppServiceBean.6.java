package com.branovia.mobile.service;

import com.branovia.mobile.util.logging.MobileLoggers;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class MobileAppServiceBean extends UnicastRemoteObject implements MobileAppServiceBeanRemote, MobileLoggers {

	private MobileUserInfo mobileUserInfo = null;

	/**
	 * Deletes the server mbo and records it in deletedMbo2parentmbo, keyed by the mobile mbo,
	 * before any dependents are deleted. A repeated key replaces the earlier entry. Hashtable
	 * rejects null keys and values.
	 */
	protected void deleteMbo(MboRemote mboToDelete,
			MobileAppMasterMboInfo mamboinfo, MobileAppMbo toDeleteMobileMbo,
			Hashtable deletedMbo2parentmbo) throws psdi.util.MXException,
			java.rmi.RemoteException {

		// Delete the mbo and it's dependents.
		mboToDelete.delete();
		// Keep track of the deleted mbo.
		deletedMbo2parentmbo.put(toDeleteMobileMbo, mboToDelete);

		// Delete the dependents
		deleteDependentMbos(mboToDelete, mamboinfo);

	}

	// ************************************************************************************************
	// * Utility method to walk the dependents of a parent mbo and delete them.
	// *
	// ************************************************************************************************
	protected void deleteDependentMbos(MboRemote af2deleteParent,
			MobileAppMasterMboInfo aParentMamboinfo)
			throws psdi.util.MXException, java.rmi.RemoteException {

		String[] dependentMbos = aParentMamboinfo.getDependentNames();
		for (int i = 0; i < dependentMbos.length; i++) {
			MobileAppMasterMboInfo mamboinfo2 = aParentMamboinfo
					.getDependentInfo(dependentMbos[i]);

			// Only workset dependents without a mobile mbo name are deleted,
			// through the relationship with deleteAll().
			if ((mamboinfo2.isWorkset() || mamboinfo2.isLocalWorkset() || mamboinfo2
					.isLocalWorksetUpload())
					&& mamboinfo2.getMobileMboName() == null) {
				String relatioshipName = mamboinfo2.getRelationshipName();
				if (relatioshipName != null) {
					DataTransactionHandler hdlr = this
							.getDataTransactionHandler(mamboinfo2.getName());
					// A handler that can ignore changes leaves this dependent set untouched,
					// including the dependents below it.
					if (hdlr != null && hdlr.canIgnoreChanges()) {
						continue;
					}

					MboSetRemote tmpSet = af2deleteParent
							.getMboSet(relatioshipName);

					// Delete it all
					tmpSet.deleteAll();

					// Now walk the dependents of the deleted set and delete
					// their dependents.
					MboRemote tmpMbo;
					// getMbo returns null past the last row, which ends the walk. The dependents
					// of each deleted row are deleted recursively, using the dependent's own info.
					for (int x = 0; (tmpMbo = tmpSet.getMbo(x)) != null; x++) {
						deleteDependentMbos(tmpMbo, mamboinfo2);
					}
				}
			}
		}
	}

	/**
	 * Copies one value from the mobile mbo into the target mbo. A null target does nothing. A null
	 * value sets the attribute null whatever its type. Types 1-3 and any unlisted type are set as
	 * strings, 7 and 13 as doubles, and 9-11 as dates.
	 */
	protected void setMboAttributeValue(String attrName, MboRemote tgtMbo,
			MobileAppMbo newMobileMbo, String key, int attrType,
			long accessModifier) throws MXException, RemoteException {
		if (tgtMbo == null) {
			return;
		}
		if (newMobileMbo.isNull(key)) {
			tgtMbo.setValueNull(attrName);
		} else {
			switch (attrType) {
			case 1:
			case 2:
			case 3:
				tgtMbo.setValue(attrName, newMobileMbo.getStringValue(key),
						accessModifier);
				break;
			case 4:
				tgtMbo.setValue(attrName, newMobileMbo.getIntValue(key),
						accessModifier);
				break;
			case 5:
				tgtMbo.setValue(attrName, newMobileMbo.getLongValue(key),
						accessModifier);
				break;
			case 6:
				tgtMbo.setValue(attrName, newMobileMbo.getFloatValue(key),
						accessModifier);
				break;
			case 7:
			case 13:
				tgtMbo.setValue(attrName, newMobileMbo.getDoubleValue(key),
						accessModifier);
				break;
			case 8:
				tgtMbo.setValue(attrName, newMobileMbo.getBooleanValue(key),
						accessModifier);
				break;
			case 9:
			case 10:
			case 11:
				tgtMbo.setValue(attrName, newMobileMbo.getDateValue(key),
						accessModifier);
				break;
			case 12:
				tgtMbo.setValue(attrName, newMobileMbo.getBinaryValue(key),
						accessModifier);
				break;
			default:
				tgtMbo.setValue(attrName, newMobileMbo.getStringValue(key),
						accessModifier);
				break;
			}
		}
	}

	public void logESigVerification(MobileAppMboChange changeMbo)
			throws MXException, RemoteException {

		MobileAppMbo mobileAppMbo = changeMbo.getMobileAppMbo();

		// Obtain parameters from the mbo.
		String dataGroupName = mobileAppMbo.getStringValue("DATAGROUPNAME");
		String sRecordId = mobileAppMbo.getStringValue("RECORDID");
		String reason = mobileAppMbo.getStringValue("REASON");
		boolean bAttempResult = mobileAppMbo.getBooleanValue("ATTEMPTRESULT");

		MobileAppMasterMboInfo masterMboInfo = this
				.getMobileAppMasterMboInfo(dataGroupName);

		String sBoName = masterMboInfo.getMboName();

		// Prepare the other parameters.
		String userId = this.getMobileUserInfo().getUserInfo().getUserName();

		MboSetRemote mboSet = getMboSet(sBoName);
		// new Long throws NumberFormatException when RECORDID is not a decimal number.
		mboSet.getMboForUniqueId(new Long(sRecordId));
		mboSet.setApp(getApplicationName());

		// Log e-signature verification
		mboSet.logESigVerification(userId, reason, bAttempResult);
	}

	/**
	 * This method returns the incremental refresh order for download.
	 * 
	 * @return String[]
	 */
	public String[] getSmartSystemRefreshOrder() throws MXException,
			RemoteException {
		// Sets that already have pending records are kept without processing. The others are
		// updated first and kept only if records are pending afterwards.
		ArrayList returnSmartMamboList = new ArrayList();
		MobileAppInfo appInfo = getMobileAppInfo();
		String[] systemRefreshOrder = getSystemRefreshOrder();
		for (int i = 0; i < systemRefreshOrder.length; i++) {
			String mamboName = systemRefreshOrder[i];
			IncrementalUpdateService service = getIncrementalUpdateService();
			boolean hasPendingRecs = service.hasPendingRecords(
					getMobileUserInfo(), mamboName);
			// pre process incremental update.
			if (hasPendingRecs == false) {
				MobileAppMasterMboInfo masterMbo = appInfo
						.getMobileAppMasterMboInfo(mamboName);
				MboSetRemote ms = getMboSetForDownload(mamboName, null,
						Boolean.FALSE);
				Connection conn = null;
				try {
					conn = getConnection(mobileUserInfo.getUserInfo());
					service.processIncrementalUpdate(mobileUserInfo,
							getMobileAppInfo(), ms, masterMbo);
					conn.commit();
				} catch (Exception ex) {
					// A failed update is logged and rolled back, and continue leaves this set out
					// of the result. The finally block still frees the connection.
					MOBILEAPPSERVICELOGGER.error(
							"Failed to get Mobile Mbo objects for " + mamboName,
							ex);
					try {
						if (conn != null) {
							conn.rollback();
						}
					} catch (Exception ignore) {
					}
					continue;
				} finally {
					try {
						if (conn != null) {
							freeConnection(mobileUserInfo.getUserInfo());
						}
					} catch (Exception ignore) {
					}
				}
				// Checked again after processing: only sets that now have pending records are
				// returned.
				hasPendingRecs = service.hasPendingRecords(getMobileUserInfo(),
						mamboName);
				if (hasPendingRecs) {
					returnSmartMamboList.add(mamboName);
				}
			} else {
				returnSmartMamboList.add(mamboName);
			}
		}
		String[] smartMambos = new String[returnSmartMamboList.size()];
		for (int i = 0; i < returnSmartMamboList.size(); i++) {
			smartMambos[i] = (String) returnSmartMamboList.get(i);
		}
		return smartMambos;
	}

	public String[] getSystemRefreshOrder() throws MXException,
			RemoteException {

		Vector masterMboNames = new Vector();

		// First grab all the top level master mbo infos and add them to a
		// vector so
		// that we can determine which ones do not get a filter from a
		// dependency.
		MobileAppInfo appInfo = getMobileAppInfo();
		// Only top-level internal sets that are not local worksets take part in the system order.
		Iterator iter = appInfo.getAllMobileAppMasterMboInfo();
		while (iter.hasNext()) {
			MobileAppMasterMboInfo mambo = (MobileAppMasterMboInfo) iter.next();
			if (mambo.getParent() == null && !mambo.isLocalWorkset()
					&& !mambo.isLocalWorksetUpload() && mambo.isInternal()) {
				masterMboNames.add(mambo.getName());
			}
		}

		// Next sort them so that the ones other sets depend on come first.

		Vector sorted = new Vector();
		Vector tups = new Vector();
		for (int i = 0; i < masterMboNames.size(); i++) {
			tups.add(masterMboNames.elementAt(i));
			sorted.add(masterMboNames.elementAt(i));
		}

		// Only one swap pass is made here. A depends-on name outside the list gives index -1,
		// which never causes a swap.
		for (int i = 0; i < tups.size(); i += 1) {
			String mamboName = (String) tups.elementAt(i);
			MobileAppMasterMboInfo mamboInfo = appInfo
					.getMobileAppMasterMboInfo(mamboName);
			Iterator iter1 = mamboInfo.getDependentFilters();
			while (iter1.hasNext()) {
				MobileAppMboDependentFilter maboDepFilter = (MobileAppMboDependentFilter) iter1
						.next();
				String dependsOnName = maboDepFilter.getDependsonMobileMboName();
				int currentIndex = sorted.indexOf(dependsOnName);
				int filteredIndex = sorted.indexOf(mamboName);
				// swap so the depended-on set comes first
				if (currentIndex > filteredIndex) {
					sorted.setElementAt(mamboName, currentIndex);
					sorted.setElementAt(dependsOnName, filteredIndex);
				}
			}
		}

		String[] returnList = new String[sorted.size()];
		for (int i = 0; i < sorted.size(); i++) {
			returnList[i] = (String) sorted.elementAt(i);
		}
		return returnList;
	}

	/**
	 * This method returns the incremental refresh order for download.
	 * 
	 * @return String[]
	 */
	public String[] getSmartWorkRefreshOrder(String[] recordIds)
			throws MXException, RemoteException {
		boolean alrMergedWorkOrderRelatedQuery = false;
		ArrayList returnSmartMamboList = new ArrayList();
		MobileAppInfo appInfo = getMobileAppInfo();
		IncrementalUpdateService service = getIncrementalUpdateService();
		String[] workRefreshOrder = getWorkRefreshOrder();
		for (int i = 0; i < workRefreshOrder.length; i++) {
			String mamboName = workRefreshOrder[i];
			MobileAppMasterMboInfo mainMbo = appInfo
					.getMobileAppMasterMboInfo(mamboName);
			// The WORKQUERY and RELATEDQUERY preload runs once, at the first non-internal set. The
			// flag is set only after the preload succeeds, so a failed preload leaves this set out
			// of the result and is tried again at the next non-internal set.
			if (!mainMbo.isInternal() && alrMergedWorkOrderRelatedQuery==false) {
				String[] enabledRestChangeTp = new String[2];
				enabledRestChangeTp[0] = "INSERT";
				enabledRestChangeTp[1] = "UPDATE";
				String[] needPreloadMamboList = new String[2]; 
				needPreloadMamboList[0] = "WORKQUERY";
				needPreloadMamboList[1] = "RELATEDQUERY";
				ArrayList returnSmartIdList = new ArrayList();
				for (int j = 0; j < recordIds.length; j++)
					returnSmartIdList.add(recordIds[j]);
				// process incremental update.
				Connection conn = null;
				try {
					conn = getConnection(mobileUserInfo.getUserInfo());
					for (int m = 0; m< needPreloadMamboList.length; m++) {
						MobileAppMasterMboInfo viewMasterMboInfo = appInfo.getMobileAppMasterMboInfo(needPreloadMamboList[m]);
						if(viewMasterMboInfo!=null){
							MboSetRemote ms1 = getMboSetForDownload(needPreloadMamboList[m], null,
									Boolean.FALSE);
							service.processIncrementalUpdate(mobileUserInfo,
									getMobileAppInfo(), ms1, viewMasterMboInfo);
							conn.commit();
						}
					}
				} catch (Exception ex) {
					MOBILEAPPSERVICELOGGER.error(
							"Failed to get Mobile Mbo objects for " + mamboName,
							ex);
					try {
						if (conn != null) {
							conn.rollback();
						}
					} catch (Exception ignore) {
					}
					continue;
				} finally {
					try {
						if (conn != null) {
							freeConnection(mobileUserInfo.getUserInfo());
						}
					} catch (Exception ignore) {
					}
				}
				// For INSERT and UPDATE changes of each preload view, an id whose DOWNLOAD flag is
				// false is dropped from the requested ids, and an id whose flag is true is
				// appended. Ids are compared as decimal strings, e.g. unique id 1234 matches
				// "1234".
				for (int k = 0; k < enabledRestChangeTp.length; k++) {
					for ( int m = 0; m< needPreloadMamboList.length; m++) {
						MobileAppMasterMboInfo viewMasterMboInfo = appInfo.getMobileAppMasterMboInfo(needPreloadMamboList[m]);
						if(viewMasterMboInfo!=null){
							
							MboSetRemote ms1 = getMboSetForDownload(needPreloadMamboList[m], null,
									Boolean.FALSE);
							
							filterMboSetForChangeType(
								viewMasterMboInfo, ms1,
								ms1.getWhere(),
								enabledRestChangeTp[k], null);
							MboRemote tmpMbo;
							for (int l = 0; (tmpMbo = ms1.getMbo(l)) != null; l++) {
								long need2PreloadWorkId = tmpMbo
										.getUniqueIDValue();
								if (!tmpMbo.getBoolean("DOWNLOAD")) {
									if (returnSmartIdList.contains(""+ need2PreloadWorkId)) {
										returnSmartIdList.remove(""
												+ need2PreloadWorkId);
									}
								} else {
									returnSmartIdList.add(""+ need2PreloadWorkId);
								}
							}	
						}
					}	
				}
				
				
				// From here on, every later set is downloaded with the merged id list instead of
				// the caller's ids.
				recordIds = new String[returnSmartIdList.size()];
				for (int j = 0; j < returnSmartIdList.size(); j++) {
					recordIds[j] = (String) returnSmartIdList.get(j);
				}
				alrMergedWorkOrderRelatedQuery = true;
			}
			clearGroupFilterCache(mainMbo.getName());
			boolean hasPendingRecs = service.hasPendingRecords(getMobileUserInfo(), mamboName);
			// pre process incremental update.
			if (hasPendingRecs == false) {
				// Non-workset sets that have dependent filters are downloaded and updated in
				// on-demand mode.
				Boolean isOracleOndemand = Boolean.FALSE;
				int depFilterSize = mainMbo.getDependentFilterSize();
				if (!mainMbo.isWorkset() && depFilterSize > 0) {
					isOracleOndemand = Boolean.TRUE;
				}
				MboSetRemote ms2Add = getMboSetForDownload(mamboName, recordIds,
						isOracleOndemand);
				Connection conn = null;
				try {
					conn = getConnection(mobileUserInfo.getUserInfo());
					service.processIncrementalUpdate(mobileUserInfo,
							getMobileAppInfo(), ms2Add, mainMbo,
							isOracleOndemand.booleanValue());
					conn.commit();
				} catch (Exception ex) {
					MOBILEAPPSERVICELOGGER.error(
							"Failed to get Mobile Mbo objects for " + mamboName,
							ex);
					try {
						if (conn != null) {
							conn.rollback();
						}
					} catch (Exception ignore) {
					}
					continue;
				} finally {
					try {
						if (conn != null) {
							freeConnection(mobileUserInfo.getUserInfo());
						}
					} catch (Exception ignore) {
					}
				}
				hasPendingRecs = service.hasPendingRecords(getMobileUserInfo(),
						mamboName);
				if (hasPendingRecs) {
					returnSmartMamboList.add(mamboName);
				} else {
					// With no pending records left, the set is still kept when any of its
					// dependent filters points at a set that is itself dependent.
					boolean unNeeded = true;
					Iterator iterr = mainMbo.getDependentFilters();
					while (iterr.hasNext()) {
						MobileAppMboDependentFilter maboDepFilter = (MobileAppMboDependentFilter) iterr
								.next();
						String dependsOnName = maboDepFilter
								.getDependsonMobileMboName();
						MobileAppMasterMboInfo depFilterMbo = appInfo
								.getMobileAppMasterMboInfo(dependsOnName);
						if (depFilterMbo.isDependent()) {
							unNeeded = false;
							break;
						}
					}
					if (!unNeeded)
						returnSmartMamboList.add(mamboName);
				}

			} else {
				returnSmartMamboList.add(mamboName);
			}
		}
		boolean isSmartCriteriaSatisfied = false;
		for (int i = 0; i < returnSmartMamboList.size(); i++) {

			String mamboName = (String) returnSmartMamboList.get(i);
			MobileAppMasterMboInfo mainMbo = appInfo
					.getMobileAppMasterMboInfo(mamboName);
			if (mainMbo.isWorkset()) {
				isSmartCriteriaSatisfied = true;
				break;
			}
		}
		// If no workset is in the list, only non-workset sets that still have pending records are
		// returned. An empty result returns at once and skips getDeterminedData2Download.
		if (!isSmartCriteriaSatisfied) {
			ArrayList returnSmartMamboList1 = new ArrayList();
			for (int i = 0; i < returnSmartMamboList.size(); i++) {
				String mamboName = (String) returnSmartMamboList.get(i);
				MobileAppMasterMboInfo mainMbo = appInfo
						.getMobileAppMasterMboInfo(mamboName);
				if (!mainMbo.isWorkset()
						&& service.hasPendingRecords(getMobileUserInfo(),
								mamboName)) {
					returnSmartMamboList1.add(mamboName);
				}
			}
			if (returnSmartMamboList1.size() == 0) {
				return new String[0];
			}
			returnSmartMamboList = returnSmartMamboList1;
		}
		String[] smartMambos = new String[returnSmartMamboList.size()];
		for (int i = 0; i < returnSmartMamboList.size(); i++) {
			smartMambos[i] = (String) returnSmartMamboList.get(i);
		}
		return service.getDeterminedData2Download(mobileUserInfo, smartMambos);
	}

	/**
	 * Returns the download order for the application.
	 * 
	 * @return String[]
	 */
	public String[] getWorkRefreshOrder() throws MXException, RemoteException {

		Vector masterMboNames = new Vector();
		Vector worksetMbos = new Vector();

		Vector somePrioritizedWorksets = new Vector();

		// First grab all the top level master mbo infos and add them to a
		// vector so
		// that we can determine which ones do not get a filter from a
		// dependency.
		MobileAppInfo appInfo = getMobileAppInfo();
		Iterator iter = appInfo.getAllMobileAppMasterMboInfo();
		while (iter.hasNext()) {
			MobileAppMasterMboInfo mambo = (MobileAppMasterMboInfo) iter.next();
			// Internal sets are placed first, then worksets, then the rest. This fixes the
			// starting order before the swaps.
			if (mambo.getParent() == null && !mambo.isLocalWorkset()
					&& !mambo.isLocalWorksetUpload()) {
				if (mambo.isInternal()) {
					masterMboNames.add(mambo.getName());
				} else if (mambo.isWorkset()) {
					worksetMbos.add(mambo.getName());
				} else {
					somePrioritizedWorksets.add(mambo.getName());
				}

			}
		}

		// Next sort them so that the ones other sets depend on come first.

		Vector sorted = new Vector();
		Vector tups = new Vector();
		for (int i = 0; i < masterMboNames.size(); i++) {
			tups.add(masterMboNames.elementAt(i));
			sorted.add(masterMboNames.elementAt(i));

		}
		for (int i = 0; i < worksetMbos.size(); i++) {
			tups.add(worksetMbos.elementAt(i));
			sorted.add(worksetMbos.elementAt(i));

		}
		for (int i = 0; i < somePrioritizedWorksets.size(); i++) {
			tups.add(somePrioritizedWorksets.elementAt(i));
			sorted.add(somePrioritizedWorksets.elementAt(i));

		}
		// The swap pass is repeated once per entry, so with n sets it runs n passes and lets
		// chains of dependencies settle.
		for (int i = 0; i < tups.size(); i += 1) {
			for (int j = 0; j < tups.size(); j += 1) {
				String mamboName = (String) tups.elementAt(j);
				MobileAppMasterMboInfo mamboInfo = appInfo
						.getMobileAppMasterMboInfo(mamboName);
				Iterator iter1 = mamboInfo.getDependentFilters();
				while (iter1.hasNext()) {
					MobileAppMboDependentFilter maboDepFilter = (MobileAppMboDependentFilter) iter1
							.next();
					String dependsOnName = maboDepFilter
							.getDependsonMobileMboName();
					int currentIndex = sorted.indexOf(dependsOnName);
					// A depends-on name missing from the sorted list is replaced by its top-level
					// ancestor, since only top-level sets were collected.
					if (currentIndex == -1) {
						// Walk up to the top level parent of the depended-on set.
						String lookupName = dependsOnName;
						String selectedDependsOn = null;
						do {
							MobileAppMasterMboInfo depFilterMbo = appInfo
									.getMobileAppMasterMboInfo(lookupName);
							if (depFilterMbo == null) {
								String msg = getApplicationName()
										+ " - invalid dependson "
										+ lookupName + " defined.";
								MOBILEAPPSERVICELOGGER.error(msg);
								break;
							}

							// On an unknown name the walk stops and keeps the last valid ancestor.
							// If the first name is already unknown, selectedDependsOn stays null,
							// currentIndex stays -1 and no swap happens.
							selectedDependsOn = lookupName;
							lookupName = depFilterMbo.getParent();
						} while (lookupName != null);

						if (selectedDependsOn != null) {
							dependsOnName = selectedDependsOn;
							currentIndex = sorted.indexOf(dependsOnName);
						}
					}
					// Example: sorted [A, B] with A depending on B gives currentIndex 1 >
					// filteredIndex 0, so the list becomes [B, A].
					int filteredIndex = sorted.indexOf(mamboName);
					// swap so the depended-on set comes first
					if (currentIndex > filteredIndex) {
						sorted.setElementAt(mamboName, currentIndex);
						sorted.setElementAt(dependsOnName, filteredIndex);
					}
				}
			}
		}

		// Now remove the ones that are not worksets, not internal and have no
		// dependent filter.

		int sz = sorted.size();
		Vector removeThese = new Vector();
		for (int i = 0; i < sz; i++) {
			String mamboName = (String) sorted.elementAt(i);
			MobileAppMasterMboInfo mamboInfo = appInfo
					.getMobileAppMasterMboInfo(mamboName);
			// Removal happens after the swaps, so these sets still took part in ordering the
			// others.
			if (!mamboInfo.isWorkset() && !mamboInfo.isInternal()
					&& mamboInfo.getDependentFilterSize() == 0) {
				removeThese.add(mamboName);
			}
		}
		for (int i = 0; i < removeThese.size(); i++) {
			sorted.remove((String) removeThese.elementAt(i));
		}

		// Now put the special case mbos in the right order which require
		// special handling so that they are always
		// run first.
		if (sorted.contains("WORKQUERY")) {
			sorted.remove("WORKQUERY");
			sorted.add(0, "WORKQUERY");
		}
		if (sorted.contains("RELATEDQUERY")) {
			sorted.remove("RELATEDQUERY");
			sorted.add(1, "RELATEDQUERY");
		}

		String[] returnList = new String[sorted.size()];
		for (int i = 0; i < sorted.size(); i++) {
			returnList[i] = (String) sorted.elementAt(i);
		}
		return returnList;
	}

}
