package com.branovia.mobile.service;

import com.branovia.mobile.util.logging.MobileLoggers;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.ProfileRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class MobileAppServiceBean extends UnicastRemoteObject implements
		MobileAppServiceBeanRemote, MobileLoggers {

	/**
	 * This cache is per bean instance. Hashtable rejects null keys and values, so
	 * setGroupFilterCache throws on a null val.
	 */
	private Hashtable groupFilterCache = new Hashtable();

	/**
	 * Visits one page of organizations and adds one row per option per organization that
	 * authorises it. Options that no visited organization denied then get an extra row with no
	 * ORGID. An option allowed everywhere therefore appears both per organization and once without
	 * an org.
	 */
	protected Vector getOrgLevelAppOptions(Integer startIndex, Integer pageSize)
			throws MXException, RemoteException {
		Vector mobileAppMbos = new Vector();
		HashSet unauthorizedAppOptions = new HashSet();
		int size = 0;
		int startVisited = 0;
		int currentVisited = 0;
		int idx = 0;
		boolean moreAvailable = false;

		// iterate organizations
		MboSetRemote orgMboSet = getMboSet("ORGANIZATION");
		ProfileRemote profile = orgMboSet.getProfile();
		HashSet appOptions = profile.getAppOptions(getApplicationName());
		MboRemote orgMbo = null;
		while ((orgMbo = orgMboSet.getMbo(idx)) != null) {
			if (currentVisited < startIndex.intValue()) {
				idx++;
				currentVisited++;
				continue;
			} else if (currentVisited > startIndex.intValue() + pageSize.intValue()) {
				moreAvailable = true;
				break;
			} else if (currentVisited == startIndex.intValue() + pageSize.intValue()) {
				idx++;
				currentVisited++;
				continue;
			}

			String orgId = orgMbo.getString("ORGID");
			for (Iterator iterator = appOptions.iterator(); iterator.hasNext();) {
				String appOption = (String) iterator.next();
				if (profile.getAppOptionAuth(getApplicationName(), appOption, orgId)) {
					MobileAppMbo mobileAppMbo = new MobileAppMbo();
					mobileAppMbo.setAppName(getApplicationName());
					mobileAppMbo.setName("_APPOPTIONAUTH");
					mobileAppMbo.setStringValue("ORGID", orgId);
					mobileAppMbo.setStringValue("OPTIONNAME", appOption);
					mobileAppMbos.add(mobileAppMbo);
				} else {
					unauthorizedAppOptions.add(appOption);
				}
			}
			idx++;
			size++;
			currentVisited++;
		}

		// add app options that no organization denies
		for (Iterator iterator = appOptions.iterator(); iterator.hasNext();) {
			String appOption = (String) iterator.next();
			if (!unauthorizedAppOptions.contains(appOption)) {
				MobileAppMbo mobileAppMbo = new MobileAppMbo();
				mobileAppMbo.setAppName(getApplicationName());
				mobileAppMbo.setName("_APPOPTIONAUTH");
				mobileAppMbo.setStringValue("OPTIONNAME", appOption);
				mobileAppMbos.add(mobileAppMbo);
			}
		}

		return mobileAppMbos;
	}
	
	protected Vector getSysLevelAppOptions(Integer startIndex, Integer pageSize)
	throws MXException, RemoteException {
		Vector mobileAppMbos = new Vector();
		int size = 0;
		int startVisited = 0;
		int currentVisited = 0;
		int idx = 0;

		// the profile is taken from the site set
		MboSetRemote orgMboSet = getMboSet("SITE");
		ProfileRemote profile = orgMboSet.getProfile();
		HashSet appOptions = profile.getAppOptions(getApplicationName());
		
		for (Iterator iterator = appOptions.iterator(); iterator.hasNext();) {
			String appOption = (String) iterator.next();
			// A null org id asks for authorisation without organization scope. Only options
			// granted that way are returned.
			if (profile.getAppOptionAuth(getApplicationName(), appOption, null)) {
				MobileAppMbo mobileAppMbo = new MobileAppMbo();
				mobileAppMbo.setAppName(getApplicationName());
				mobileAppMbo.setName("_APPOPTIONAUTH");
				mobileAppMbo.setStringValue("OPTIONNAME", appOption);
				mobileAppMbos.add(mobileAppMbo);
			}
		}

		return mobileAppMbos;
	}
		
	/**
	 * Gets mobile app mbos for the specified info name.
	 * 
	 * @param mobileAppMboInfoName
	 *            The mobile app mbo info name.
	 * @param startIndex
	 *            The first mbo index to return.
	 * @param pageSize
	 *            The page size.
	 * @return The mobile app mbo data object.
	 * @throws MXException
	 * @throws RemoteException
	 */
	public MobileAppMboData getMobileMbos(String mobileAppMboInfoName,
			Integer startIndex, Integer pageSize) throws MXException,
			RemoteException {
		return getMobileMbos(mobileAppMboInfoName, startIndex, pageSize, null,
				null);
	}
	
	/**
	 * Gets mobile app mbos for the specified info name.
	 * 
	 * @param mobileAppMboInfoName
	 *            The mobile app mbo info name.
	 * @param startIndex
	 *            The first mbo index to return.
	 * @param pageSize
	 *            The page size.
	 * @param queryByExample
	 * 			  Returns only mbos matching the values specified in this param.
	 * @param orderBy
	 * 			  Specifies the sorting method for the records to be returned.
	 * @return The mobile app mbo data object.
	 * @throws MXException
	 * @throws RemoteException
	 */
	public MobileAppMboData getMobileMbos(String mobileAppMboInfoName,
			Integer startIndex, Integer pageSize, MobileAppMboQBE queryByExample, MobileAppMboOrder orderBy) throws MXException,
			RemoteException {
		
		try {
			MboSetRemote mboSet = getMboSetForQuery(mobileAppMboInfoName, queryByExample, orderBy);
			if (mboSet == null) {
				return zeroMobileMbos(startIndex);
			}

			Integer dataSize = null;
			return buildMobileAppMboData(mboSet, startIndex, pageSize, mobileAppMboInfoName);
			
		} catch (Exception e) {
			MOBILEAPPSERVICELOGGER.error(
					"Failed to get Mobile Mbo objects for "+mobileAppMboInfoName, e);
			throw new MXApplicationException("mobile", "getMobileAppMbosError");
		}
	}

	public Integer getMobileMboCount(String mobileAppMboInfoName)
	throws MXException, RemoteException {
		return getMobileMboCount(mobileAppMboInfoName, null);
	}
	
	public Integer getMobileMboCount(String mobileAppMboInfoName, MobileAppMboQBE queryByExample)
			throws MXException, RemoteException {
		try {
			// The count goes through the query path with the QBE filter but no ordering, so it
			// matches getMobileMbos only when the same QBE is given.
			MboSetRemote mboSet = getMboSetForQuery(mobileAppMboInfoName, queryByExample, null);
			if (mboSet == null) {
				return new Integer(0);
			}

			int count = mboSet.count();
			return new Integer(count);

		} catch (Exception e) {
			MOBILEAPPSERVICELOGGER.error(
					"Failed to get Mobile Mbo count for "+mobileAppMboInfoName, e);
			throw new MXApplicationException("mobile",
					"getMobileMboCountError");
		}
	}

	protected MboSetRemote getMboSetForQuery(String mobileAppMboInfoName)
			throws MXException, RemoteException {
		return getMboSetForQuery(mobileAppMboInfoName, null, null);
	}

	protected MboSetRemote getMboSetForQuery(String mobileAppMboInfoName,MobileAppMboQBE queryByExample, MobileAppMboOrder order)
									throws MXException, RemoteException{
		return getMboSetForDownload(mobileAppMboInfoName, queryByExample, order, false,true);
	}

	protected MboSetRemote getMboSetForDownload(String mobileAppMboInfoName)
			throws MXException, RemoteException {
		return getMboSetForDownload(mobileAppMboInfoName, (MobileAppMboQBE)null, null); //cast null to MobileAppMboQBE to allow for other overload
	}

	protected MboSetRemote getMboSetForDownload(String mobileAppMboInfoName,MobileAppMboQBE queryByExample, MobileAppMboOrder order)
							throws MXException, RemoteException{
		return getMboSetForDownload(mobileAppMboInfoName, queryByExample, order, true, false);
	}
	
	/**
	 * Returns null for an unknown data group, a local workset or upload group, or a blank MBO
	 * name. Callers treat null as no records.
	 */
	protected MboSetRemote getMboSetForDownload(String mobileAppMboInfoName,MobileAppMboQBE queryByExample, MobileAppMboOrder order, boolean include, boolean lookups)
								throws MXException, RemoteException {
		MobileAppMasterMboInfo mobileAppMboInfo = getMobileAppInfo().getMobileAppMasterMboInfo(mobileAppMboInfoName);
		if (mobileAppMboInfo == null) {
			return null;
		}
		
		// Bypass local workset data.
		if (mobileAppMboInfo.isLocalWorkset() || mobileAppMboInfo.isLocalWorksetUpload()) {
			return null;
		}
		
		String mboName = mobileAppMboInfo.getMboName();
		if(mboName == null || mboName.trim().length() == 0){
			return null; // don't process this
		}
		MboSetRemote mboSet = getMboSet(mboName);

		//if datagroup is not IDG or localworksetdownload, set flag 39 on the set
		if (!mobileAppMboInfo.isWorkset() && !mobileAppMboInfo.isLocalWorksetDownload()) {
			mboSet.setFlag(39L, true);
		}
		
		//if 'include' is true, apply the group and ad hoc filters
		if (include) {
			applyGroupFilter(mobileAppMboInfo, mboSet, null);
			applyAdHocFilter(mobileAppMboInfo, mboSet);
		}
		
		if (lookups){
			applyLookupFilter(queryByExample, mobileAppMboInfo, mboSet);
		}
		
		applyQbeFilter(queryByExample, mobileAppMboInfo, mboSet);
		applyOrder(order, mobileAppMboInfo, mboSet);
		
		return mboSet;
	}
	
	protected MboSetRemote getMboSetForDownload(String mobileAppMboInfoName,
			String[] mboKeys, Boolean include) throws MXException,
			RemoteException {
		MobileAppMasterMboInfo mobileAppMboInfo = getMobileAppInfo()
				.getMobileAppMasterMboInfo(mobileAppMboInfoName);
		if (mobileAppMboInfo == null) {
			return null;
		}

		// Bypass local workset data.
		if (mobileAppMboInfo.isLocalWorkset()
				|| mobileAppMboInfo.isLocalWorksetUpload()) {
			return null;
		}

		String mboName = mobileAppMboInfo.getMboName();
		if(mboName == null || mboName.trim().length() == 0){
			return null; // don't process this
		}
		MboSetRemote mboSet = getMboSet(mboName);

		//if datagroup is not IDG or localworksetdownload, set flag 39 on the set
		if (!mobileAppMboInfo.isWorkset() && !mobileAppMboInfo.isLocalWorksetDownload()) {
			mboSet.setFlag(39L, true);
		}

		mobileAppMboInfo.getDependentFilterSize();
		// mboKeys is passed to the group filter. Unlike the other overload, no QBE or lookup
		// filter is applied here.
		applyGroupFilter(mobileAppMboInfo, mboSet, mboKeys);
		applyAdHocFilter(mobileAppMboInfo, mboSet);

		applyOrder(null, mobileAppMboInfo, mboSet);

		return mboSet;
	}
	
	
	// Overload that applies the given parent filters as ad hoc filter
	public MboSetRemote getMboSetForDownload(String mobileAppMboInfoName,
			String sqlParentFilters) throws MXException, RemoteException {
		MobileAppMasterMboInfo mobileAppMboInfo = getMobileAppInfo()
				.getMobileAppMasterMboInfo(mobileAppMboInfoName);
		if (mobileAppMboInfo == null) {
			return null;
		}

		// Bypass local workset data.
		if (mobileAppMboInfo.isLocalWorkset()
				|| mobileAppMboInfo.isLocalWorksetUpload()) {
			return null;
		}
		String mboName = mobileAppMboInfo.getMboName();
		if(mboName == null || mboName.trim().length() == 0){
			return null; // don't process this
		}
		MboSetRemote mboSet = getMboSet(mboName);
		
		//if datagroup is not IDG or localworksetdownload, set flag 39 on the set
		if (!mobileAppMboInfo.isWorkset() && !mobileAppMboInfo.isLocalWorksetDownload()) {
			mboSet.setFlag(39L, true);
		}
		
		// The caller's parent filter SQL goes to the ad hoc filter. No group filter or ordering is
		// applied.
		applyAdHocFilter(mobileAppMboInfo, mboSet, sqlParentFilters);

		return mboSet;
	}
	

	private void clearGroupFilterCache(String key) {
		groupFilterCache.remove(key);
	}

	private String getGroupFilterCache(String key) {
		return (String) groupFilterCache.get(key);
	}

	private void setGroupFilterCache(String key, String val) {
		groupFilterCache.put(key, val);
	}

	protected MobileAppMboData buildMobileAppMboData(MboSetRemote mboSet,
			Integer startIndex, Integer pageSize, String mboName)
			throws Exception {
		return buildMobileAppMboData(mboSet, startIndex, pageSize, mboName,
				false);
	}

	protected MobileAppMboData buildMobileAppMboData(MboSetRemote mboSet,
			Integer startIndex, Integer pageSize, String mobileAppMboInfoName,
			boolean includeRecordId) throws Exception {

		Integer oStartIndex = new Integer(startIndex.intValue()); //record current start index
		Integer oPageSize = pageSize;
		
		// In incremental mode, paging is done by the chunkindex filter built from oStartIndex, so
		// the loop counts from 0. The caller's start index is still reported in the result.
		if(includeRecordId){ //compensate from 'draining' the mboset
			oStartIndex = new Integer(startIndex.intValue());
			startIndex = new Integer(0);			
		}
		
		MobileAppMasterMboInfo mobileAppInfo = getMobileAppMasterMboInfo(mobileAppMboInfoName);
		Vector mobileAppMbos = new Vector();
		boolean moreAvailable = false;
		int size = 0;
		int idx = 0;
		int currentVisited = 0;
		String[] changeTypes = { "INSERT", "UPDATE" };
		int chtp = 0;//changetype for loop
		
		String oldWhere = mboSet.getWhere();
		
		MboRemote mboRemote = null;
		while (true) {
			 
			mboRemote = null;
			
			// Incremental mode walks the whole set twice, first as INSERT rows and then as UPDATE
			// rows. Each record is tagged with the change type whose filter matched it.
			if(includeRecordId){ //if we're including incr update records
				if(chtp >= changeTypes.length){
					break; //we're out of changetypes, go to deleted
				}
				// idx is 0 only at the start of a change type, so the where clause is replaced and
				// the set reset once per type. The reset drops flag 39, which is why it is set
				// again.
				if(idx == 0){
					// we have to get mbos only for the changetype.
					filterMboSetForChangeType(mobileAppInfo, mboSet, oldWhere,
							changeTypes[chtp], oStartIndex, null);					
					mboSet.reset();					
					//if datagroup is not IDG or localworksetdownload, set flag 39 again after the reset
					if (!mobileAppInfo.isWorkset() && !mobileAppInfo.isLocalWorksetDownload()) {
						mboSet.setFlag(39L, true);
					}
				}
				//keep fetching mbos
				mboRemote = mboSet.getMbo(idx);
				
				// One change type is exhausted here. If exactly oPageSize records have been
				// counted, the page stops and reports more. Otherwise idx rewinds to 0 so the next
				// type refilters.
				if(mboRemote == null){
					if (currentVisited == oPageSize.intValue()){ //if we were paging...then we're done
						moreAvailable = true;
						break;
					}
					idx = 0; //rewind to beginning of mboset
					chtp++;  //and go to the other changetype
					
					if(chtp >= changeTypes.length){
						break;//we're out of changetypes
					}
					continue;
				}				
			}else{//no changetype loop, just get the mbo
				mboRemote = mboSet.getMbo(idx);
				
				if(mboRemote == null){
					break; //we're out of mbos
				}
			}
			
			// here were continue if we are still paging...
			if (currentVisited < startIndex.intValue()) {
				idx++;
				currentVisited++;
				continue;
			} else if (currentVisited > startIndex.intValue() + pageSize.intValue()) {
				moreAvailable = true;
				break;
			} else if (currentVisited == startIndex.intValue() + pageSize.intValue()) {
				idx++;
				currentVisited++;
				continue;
			}
			// if we have not yet continued up until here... then we should have a valid mbo now
			try {
				MobileAppMbo mobileAppMbo = buildMobileAppMbo(mboRemote, mobileAppInfo, includeRecordId);
				
				if(includeRecordId)
					mobileAppMbo.setStringValue("_CHANGETYPE", changeTypes[chtp]);
				
				mobileAppMbos.add(mobileAppMbo);
			} catch (Exception e) {
				MOBILEAPPSERVICELOGGER.error(e.getMessage(), e);
				mobileAppMbos.add(null);
			}
			idx++;
			size++;
			currentVisited++;
		}
		
		//append the pending deletes for incremental updates,
		//	unless the page size was passed before exhausting the mboset
		if (includeRecordId && !( currentVisited > oPageSize.intValue() ) ){
			int ddx = 0;
			MobileAppMbo[] del = buildDeletedMobileAppMbos(mobileAppInfo, oStartIndex);
			while(includeRecordId && del.length != 0 && ddx <= del.length){

				// This is reached only after every delete record has been visited. moreAvailable
				// is then true whenever the delete list was not empty.
				if(ddx == del.length){
					moreAvailable = true;
					break;
				}
				
				// here were continue if we are still paging...
				if (currentVisited < startIndex.intValue()) {
					ddx++;
					currentVisited++;
					continue;
				} else if (currentVisited > startIndex.intValue() + pageSize.intValue()) {
					moreAvailable = true;
					break;
				} else if (currentVisited == startIndex.intValue() + pageSize.intValue()) {
					ddx++;
					currentVisited++;
					continue;
				}
				
				mobileAppMbos.add(del[ddx]);

				ddx++;
				size++;
				currentVisited++;
								
			}
		}
		
		MobileAppMboData mobileAppMboData = new MobileAppMboData();
		mobileAppMboData.setStartIndex(oStartIndex);		
		// endIndex is exclusive. For example, start 20 with 7 records gives 27, and null
		// placeholders are counted.
		mobileAppMboData.setEndIndex(oStartIndex.intValue() + size);
		mobileAppMboData.setSize(size);
		mobileAppMboData.setMoreAvailable(moreAvailable);
		mobileAppMboData.setMobileAppMbos((MobileAppMbo[]) mobileAppMbos
				.toArray(new MobileAppMbo[0]));
		return mobileAppMboData;
	}

	protected void filterMboSetForChangeType(MobileAppMasterMboInfo info,
			MboSetRemote mboSet, String currentWhere, String changeType,
			String whereRecordId) throws MXException, RemoteException {
		filterMboSetForChangeType(info, mboSet, currentWhere, changeType, null,
				whereRecordId);
	}

	/**
	 * Replaces the set's where clause with one EXISTS test against the device data table. It keeps
	 * only records still PENDING for this device, application, user, data group and change type.
	 */
	protected void filterMboSetForChangeType(MobileAppMasterMboInfo info,
			MboSetRemote mboSet, String currentWhere, String changeType,
			Integer startIndex, String whereRecordId) throws MXException,
			RemoteException {
		String dataGroupName = info.getName();

		String uniqueIdName = getMboSetInfo(info.getMboName()).getUniqueIDName();

		String incrementalTable = getIncrementalUpdateService().getDeviceDataTable(getMobileUserInfo());

		StringBuffer buff = new StringBuffer();
		buff.append("exists (");
		buff.append("select * from ");
		buff.append(incrementalTable);
		buff.append(" where ");
		buff.append("recordid = ");
		// The unique ID column is joined by name, unquoted, so the subquery is correlated to the
		// outer row.
		buff.append(uniqueIdName);
		if(whereRecordId != null){
			buff.append(" and ");
			buff.append("ownerrecordid = ");
			buff.append(whereRecordId);
		}
		buff.append(" and mobiledeviceid = ");
		// The mobile id and startIndex are appended unquoted as numbers. Only the string values go
		// through quoteSqlString.
		buff.append(getMobileUserInfo().getMobileId());
		buff.append(" and app = '");
		buff.append(quoteSqlString(getMobileUserInfo().getApplicationName()));
		buff.append("' ");
		buff.append(" and changetype = '");
		buff.append(quoteSqlString(changeType));
		buff.append("' ");
		buff.append(" and userid = '");
		buff.append(quoteSqlString(getMobileUserInfo().getUserInfo().getUserName()));
		buff.append("' ");
		buff.append(" and datagroupname = '");
		buff.append(quoteSqlString(dataGroupName));
		buff.append("' ");
		buff.append(" and ackstatus = 'PENDING'");
		// With a start index, only chunks up to and including that index are returned. Rows with
		// no chunkindex are excluded.
		if (startIndex != null) {
			buff.append(" and (");
			buff.append(" chunkindex is not null and  ");
			buff.append(" chunkindex <= ");
			buff.append(startIndex);
			buff.append(")");
		}
		buff.append(")");
		
		mboSet.setWhere("(" + buff.toString() +")");
	}

	/**
	 * Doubles every single quote, so it's becomes it''s. A null value stays null, and
	 * StringBuffer.append then writes the text null.
	 */
	private static String quoteSqlString(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer quoted = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\'') {
				quoted.append('\'');
			}
			quoted.append(c);
		}
		return quoted.toString();
	}

	protected MobileAppMbo buildMobileAppMbo(MboRemote mbo,
			MobileAppMasterMboInfo mobileAppInfo, boolean includeDependents)
			throws Exception {
		return buildMobileAppMbo(mbo, mobileAppInfo, null, null,
				includeDependents);
	}

	protected MobileAppMbo buildMobileAppMbo(MboRemote mbo,
			MobileAppMasterMboInfo mobileAppInfo, MboRemote parentMbo,
			MobileAppMbo parentMobileAppMbo, boolean includeDependents)
			throws Exception {
		MobileAppMbo mobileAppMbo = new MobileAppMbo();
		mobileAppMbo.setOwner(parentMobileAppMbo);
		mobileAppMbo.setAppName(getApplicationName());
		mobileAppMbo.setName(mobileAppInfo.getName());

		// Flag 7 marks the whole record read-only. Per-attribute read-only names are then
		// collected only for an editable record in a workset or local-workset-download group.
		boolean readOnly = mbo.isFlagSet(7L);
		mobileAppMbo.setBooleanValue("_READONLY", readOnly);
		// if the mbo itself is not read-only, get list of read-only
		// attribute names
		if (!readOnly && (mobileAppInfo.isWorkset() || mobileAppInfo.isLocalWorksetDownload())) {
			ArrayList attrList = new ArrayList();
			int attrCount = mobileAppInfo.getAttributeCount();
			for (int i = 0; i < attrCount; i++) {
				MobileAppMasterMboAttributeInfo attrInfo = mobileAppInfo
						.getAttributeInfo(i);
				if (attrInfo.isLocal() || !attrInfo.isPersistent()
						|| attrInfo.isInternal()) {
					continue;
				}

				String mboAttrName = attrInfo.getMboAttributeName();
				if (mboAttrName != null) {
					if (mbo.getMboValueData(mboAttrName).isReadOnly()) {
						attrList.add(attrInfo.getName());
					}
				}
			}
			int roSize = attrList.size();
			if (roSize > 0) {
				// The format is an int count followed by each name as modified UTF-8. For example,
				// two names of 3 and 5 chars take 4+(2+3)+(2+5)=16 bytes. The value is left unset
				// when no attribute is read-only.
				ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
				DataOutputStream dataOut = new DataOutputStream(bytesOut);
				dataOut.writeInt(roSize);
				for (int i = 0; i < roSize; i++) {
					dataOut.writeUTF((String) attrList.get(i));
				}
				dataOut.flush();
				bytesOut.flush();

				mobileAppMbo.setBinaryValue("_READONLYATTRS",
						bytesOut.toByteArray());
			}
		}

		String relName = mobileAppInfo.getRelationshipName();
		// Hierarchical groups without a named relationship use CHILDREN. This decides how _OWNERID
		// is filled below.
		if (relName == null && mobileAppInfo.isHierarchical()) {
			relName = "CHILDREN";
		}
		int attrCount = mobileAppInfo.getAttributeCount();
		for (int i = 0; i < attrCount; i++) {
			MobileAppMasterMboAttributeInfo attrInfo = mobileAppInfo
					.getAttributeInfo(i);
			// Only local, non-internal attributes are filled here, by the provider registered for
			// this data group name.
			if (!attrInfo.isLocal() || attrInfo.isInternal()) {
				continue;
			}

			AttributeValueProvider provider = getAttributeValueProvider(mobileAppInfo
					.getName());
			if (provider != null) {
				provider.setAttributeValue(attrInfo.getName(), mobileAppMbo,
						mbo);
			}
		}

		for (int i = 0; i < attrCount; i++) {
			MobileAppMasterMboAttributeInfo attrInfo = mobileAppInfo
					.getAttributeInfo(i);
			if (attrInfo.isLocal() || !attrInfo.isPersistent()) {
				continue;
			}

			String mboAttrName = attrInfo.getMboAttributeName();
			// For dependents or records built under a parent, _OWNERID and _PARENTID come from
			// parentMbo, not from this record.
			if (mobileAppInfo.isDependent() || parentMobileAppMbo != null) {
				if (mobileAppInfo.getMobileMboName() != null) {
					// FIXME: use a general way to get this parent mbo id
					// attribute
					if (attrInfo.getName().equalsIgnoreCase("_OWNERID")) {
						if (relName.equalsIgnoreCase("CHILDREN")) {
							setMobileAppMboAttributeValue(attrInfo.getName(),
									mobileAppMbo, parentMbo, mboAttrName,
									attrInfo.getDataType());
						} else {
							// Under a named relationship other than CHILDREN, the owner id is
							// fixed at 0.
							mobileAppMbo.setLongValue(attrInfo.getName(),
									new Long(0));
						}
					}
					if (attrInfo.getName().equalsIgnoreCase("_PARENTID")) {
						setMobileAppMboAttributeValue(attrInfo.getName(),
								mobileAppMbo, parentMbo, mboAttrName,
								attrInfo.getDataType());
					}
					// FIXME: use a general way to get this parent mbo id
					// attribute
					if (attrInfo.getName().equalsIgnoreCase("_OWNERID")
							|| attrInfo.getName().equalsIgnoreCase("_PARENTID")) {
						continue;
					}
					setMobileAppMboAttributeValue(attrInfo.getName(),
							mobileAppMbo, mbo, mboAttrName,
							attrInfo.getDataType());
				} else {
					if (attrInfo.getName().equalsIgnoreCase("_PARENTID")) {
						setMobileAppMboAttributeValue(attrInfo.getName(),
								mobileAppMbo, parentMbo, mboAttrName,
								attrInfo.getDataType());
					}
					if (attrInfo.getName().equalsIgnoreCase("_OWNERID")) {
						setMobileAppMboAttributeValue(attrInfo.getName(),
								mobileAppMbo, parentMbo, mboAttrName,
								attrInfo.getDataType());
					}
					// FIXME: use a general way to get this parent mbo id
					// attribute
					if (attrInfo.getName().equalsIgnoreCase("_OWNERID")
							|| attrInfo.getName().equalsIgnoreCase("_PARENTID")) {
						continue;
					}
					setMobileAppMboAttributeValue(attrInfo.getName(),
							mobileAppMbo, mbo, mboAttrName,
							attrInfo.getDataType());
				}
			} else {
				// FIXME: use a general way to get this parent mbo id
				// attribute
				if (attrInfo.getName().equalsIgnoreCase("_OWNERID")) {
					// Top-level records always carry owner id 0.
					mobileAppMbo.setLongValue(attrInfo.getName(), 0);
				} else {
					setMobileAppMboAttributeValue(attrInfo.getName(),
							mobileAppMbo, mbo, mboAttrName,
							attrInfo.getDataType());
				}
			}
		}

		if (includeDependents) {
			buildDependentMobileAppMbos(mobileAppInfo, mobileAppMbo, mbo,
					includeDependents);
		}

		return mobileAppMbo;
	}

	protected void buildDependentMobileAppMbos(
			MobileAppMasterMboInfo mobileAppInfo, MobileAppMbo mobileAppMbo,
			MboRemote mbo, boolean includeDependents) throws Exception {
		// include all the dependent data and then the one that are the children
		String dependentNames[] = mobileAppInfo.getDependentNames();
		for (int i = 0; i < dependentNames.length; i++) {
			MobileAppMasterMboInfo dependentInfo = mobileAppInfo
					.getDependentInfo(dependentNames[i]);
			// Support data skipped for this app and local workset or upload groups are never sent
			// as dependents.
			if (dependentInfo.isSkipSupportData(mobileAppMbo.getAppName())) {
				continue;
			}
			if (dependentInfo.isLocalWorkset()
					|| dependentInfo.isLocalWorksetUpload()) {
				continue;
			}
			addAllDependents(dependentInfo, mobileAppMbo, mbo, dependentInfo
					.getRelationshipName(), includeDependents);
		}

		// Hierarchical children are added after all declared dependents.
		if (mobileAppInfo.isHierarchical()) {
			addAllDependents(mobileAppInfo, mobileAppMbo, mbo, "CHILDREN",
					includeDependents);
		}
	}

	protected String getApplicationFilter(String mobileAppMboInfoName)
			throws MXException, RemoteException {
		// no application filter by default
		return null;
	}

	/**
	 * The empty result has start and end both equal to startIndex, and no record array is set.
	 */
	private MobileAppMboData zeroMobileMbos(Integer startIndex) {
		MobileAppMboData mobileAppMboData = new MobileAppMboData();
		mobileAppMboData.setStartIndex(startIndex);
		mobileAppMboData.setEndIndex(startIndex);
		mobileAppMboData.setSize(0);
		mobileAppMboData.setMoreAvailable(false);
		return mobileAppMboData;
	}

}
