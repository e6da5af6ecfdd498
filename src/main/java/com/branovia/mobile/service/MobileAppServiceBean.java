package com.branovia.mobile.service;

import com.branovia.mobile.util.logging.MobileLoggers;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;
import psdi.mbo.MaxMessage;
import psdi.mbo.MaxMessageCache;
import psdi.mbo.MaximoDD;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.ProfileRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * This is a remote service for one mobile user and application. setMobileUserInfo and setMobileDD
 * must be called before any method that reads the user, the application or the metadata.
 */
public class MobileAppServiceBean extends UnicastRemoteObject implements
		MobileAppServiceBeanRemote, MobileLoggers {

	public static final String MOBILEPLATFORM_CDC = "mobileapp-cdc";
	public static final String MOBILEPLATFORM_CLDC = "mobileapp-cldc";

	public static final String MOBILE_SYSTEMAPP_CDC = "MOBILECDC";
	public static final String MOBILE_SYSTEMAPP_CLDC = "MOBILECLDC";

	private MobileAppService mobileAppService = null;
	private MobileUserInfo mobileUserInfo = null;
	private MobileDD mobileDD = null;
	private IncrementalUpdateService incUpdateService = new IncrementalUpdateService();
	private java.util.Hashtable dataTransactionHandlers = new java.util.Hashtable();
	private java.util.Hashtable attributeValueProviders = new java.util.Hashtable();
	private java.util.ArrayList attachDocsWritten = new java.util.ArrayList();
	private java.util.Properties docLinkProperties = new java.util.Properties();
	private java.util.Properties mimeProperties = new java.util.Properties();
	private java.util.Vector snapshotChunks = new java.util.Vector();
	private java.util.Hashtable groupFilterCache = new java.util.Hashtable();
	// Default chunk size of snapshot data.
	private static final int SNAPSHOT_CHUNKSIZE = 500 * 1024;
	/**
	 * Starts at SNAPSHOT_CHUNKSIZE, which is 500 * 1024 = 512,000.
	 */
	private int snapshotChunkSize = SNAPSHOT_CHUNKSIZE;

	/**
	 * The UnicastRemoteObject superclass constructor exports this object for remote calls.
	 */
	public MobileAppServiceBean() throws RemoteException {
	}

	public void init() throws MXException, RemoteException {
	}

	void setMobileUserInfo(MobileUserInfo mobileUserInfo) {
		this.mobileUserInfo = mobileUserInfo;
	}

	public MobileUserInfo getMobileUserInfo() {
		return mobileUserInfo;
	}

	void setMobileDD(MobileDD mobileDD) {
		this.mobileDD = mobileDD;
	}

	public MobileDD getMobileDD() {
		return mobileDD;
	}

	public IncrementalUpdateService getIncrementalUpdateService() {
		return incUpdateService;
	}

	public MaximoDD getMaximoDD() throws MXException, RemoteException {
		return MXServer.getMXServer().getMaximoDD();
	}

	public MobileAppService getMobileAppService() {
		return mobileAppService;
	}

	public void setMobileAppService(MobileAppService mobileAppService) {
		this.mobileAppService = mobileAppService;
	}

	public UserInfo getUserInfo() {
		return getMobileUserInfo().getUserInfo();
	}

	public String getApplicationName() {
		return getMobileUserInfo().getApplicationName();
	}

	public MobileAppInfo getMobileAppInfo() {
		return getMobileDD().getMobileAppInfo(getApplicationName());
	}

	public MobileAppMasterMboInfo getMobileAppMasterMboInfo(String mboKey) {
		return getMobileAppInfo().getMobileAppMasterMboInfo(mboKey);
	}

	public MboSetRemote getMboSet(String mboName) throws MXException,
			RemoteException {
		return MXServer.getMXServer().getMboSet(mboName, getUserInfo());
	}

	public MboSetInfo getMboSetInfo(String mboName) throws MXException,
			RemoteException {
		return MXServer.getMXServer().getMaximoDD().getMboSetInfo(mboName);
	}

	public String getMboName(String mboKey) throws MXException, RemoteException {
		return getMobileAppInfo().getMobileAppMasterMboInfo(mboKey)
				.getMboName();
	}

	public MboRemote getMbo(MobileAppMbo mboData) throws MXException,
			RemoteException {
		String mboName = getMboName(mboData.getName());
		MboSetRemote mboSetRemote = getMboSet(mboName);
		if (mboSetRemote == null) {
			return null;
		}
		MboSetInfo mboSetInfo = getMaximoDD().getMboSetInfo(mboName);
		String uniqueId = mboSetInfo.getUniqueIDName();
		// The unique ID is bound as a parameter through SqlFormat rather than joined into the SQL
		// text. reset makes the new where clause take effect. getMbo(0) gives null when no row
		// matches.
		SqlFormat sqlf = new SqlFormat(getUserInfo(), uniqueId + " = :1");
		sqlf.setObject(1, mboName, uniqueId, mboData.getId() + "");
		mboSetRemote.setWhere(sqlf.format());
		mboSetRemote.reset();
		return mboSetRemote.getMbo(0);
	}

	public MboRemote getMbo(MobileAppMboChange mboChange)
			throws MXException, RemoteException {
		String mboName = getMboName(mboChange.getMobileAppMbo().getName());
		MboSetRemote mboSetRemote = getMboSet(mboName);
		if (mboSetRemote == null) {
			return null;
		}
		MboSetInfo mboSetInfo = getMaximoDD().getMboSetInfo(mboName);
		String uniqueId = mboSetInfo.getUniqueIDName();
		SqlFormat sqlf = new SqlFormat(getUserInfo(), uniqueId + " = :1");
		sqlf.setObject(1, mboName, uniqueId, mboChange.getMobileAppMbo().getId() + "");
		mboSetRemote.setWhere(sqlf.format());
		mboSetRemote.reset();
		return mboSetRemote.getMbo(0);
	}

	public String getLaborCode() throws MXException, RemoteException {
		MboSetRemote labor = getMboSet("LABOR");
		// The person ID must match exactly. The result is null when the user has no LABOR record.
		labor.setQbeExactMatch(true);
		labor.setQbe("personid", getUserInfo().getPersonId());
		MboRemote laborMbo = labor.getMbo(0);

		if (laborMbo == null) {
			return null;
		}

		String laborCode = laborMbo.getString("LABORCODE");
		labor.reset();
		return laborCode;
	}

	public void applyChanges(MobileAppMbo mboData, MboRemote mbo,
			String[] attrNamesToIgnore) throws MXException, RemoteException {
		MobileAppMasterMboInfo mboInfo = getMobileAppMasterMboInfo(mboData
				.getName());
		int attrCount = mboInfo.getAttributeCount();
		for (int i = 0; i < attrCount; i++) {
			MobileAppMasterMboAttributeInfo attr = mboInfo.getAttributeInfo(i);
			if (attr.isLocal()) {
				continue;
			}
			if (attr.isInternal()) {
				continue;
			}
			if (!attr.isPersistent()) {
				continue;
			}
			// Attributes are skipped if they are local, internal, not persistent, unchanged on the
			// device, named in attrNamesToIgnore (ignoring case), or not mapped to a Maximo
			// attribute. Only the remaining attributes are written to the Mbo.
			if (!mboData.isModified(i)) {
				continue;
			}
			if (attrNamesToIgnore != null) {
				boolean ignore = false;
				for (int j = 0; j < attrNamesToIgnore.length; j++) {
					if (attr.getName().equalsIgnoreCase(attrNamesToIgnore[j])) {
						ignore = true;
						break;
					}
				}
				if (ignore) {
					continue;
				}
			}
			if (attr.getMboAttributeName().equals("")) {
				continue;
			}
			// Every attribute is set with the same operator value 2L.
			setMboValue(mbo, attr, mboData, 2L);
		}
	}

	public void setMboValue(MboRemote mbo,
			MobileAppMasterMboAttributeInfo attr, MobileAppMbo mboData,
			long operator) throws java.rmi.RemoteException,
			psdi.util.MXException {
		// This check repeats the one in applyChanges, because this method is public and can be
		// called directly.
		if (attr.getMboAttributeName().equals("")) {
			return;
		}
		// Each data type code picks the matching typed getter. Any code not listed falls back to
		// the string value.
		switch (attr.getDataType()) {
		case 1:
		case 2:
		case 3:
			mbo.setValue(attr.getMboAttributeName(),
					mboData.getStringValue(attr.getName()), operator);
			break;
		case 4:
			mbo.setValue(attr.getMboAttributeName(),
					mboData.getIntValue(attr.getName()), operator);
			break;
		case 5:
			mbo.setValue(attr.getMboAttributeName(),
					mboData.getLongValue(attr.getName()), operator);
			break;
		case 6:
			mbo.setValue(attr.getMboAttributeName(),
					mboData.getFloatValue(attr.getName()), operator);
			break;
		case 7:
		case 13:
			mbo.setValue(attr.getMboAttributeName(),
					mboData.getDoubleValue(attr.getName()), operator);
			break;
		case 8:
			mbo.setValue(attr.getMboAttributeName(),
					mboData.getBooleanValue(attr.getName()), operator);
			break;
		case 9:
		case 10:
		case 11:
			mbo.setValue(attr.getMboAttributeName(),
					mboData.getDateValue(attr.getName()), operator);
			break;
		case 12:
			mbo.setValue(attr.getMboAttributeName(),
					mboData.getBinaryValue(attr.getName()), operator);
			break;
		default:
			mbo.setValue(attr.getMboAttributeName(),
					mboData.getStringValue(attr.getName()), operator);
		}
	}

	public void applyChanges(MobileAppMbo mboData, MboRemote mbo)
			throws MXException, RemoteException {
		applyChanges(mboData, mbo, null);
	}

	public MobileAppMetaData getMobileMetaData() throws MXException,
			RemoteException {
		MobileAppInfo appInfo = getMobileAppInfo();
		MobileAppMetaData metaData = new MobileAppMetaData();
		metaData.setAppName(appInfo.getAppName());
		metaData.setAppDescription(appInfo.getAppDescription());
		metaData.setVersion(appInfo.getVersion());
		metaData
				.setAllMobileAppMboInfo(appInfo.getAllMobileAppMboInfo(getMobileUserInfo()));
		metaData.setAllMobileAppUIComponentInfo(getUIComponentInfo(appInfo));
		metaData.setAllMobileAppMessageInfo(getMessageInfo(appInfo));
		return metaData;
	}

	public void resetMetaData() throws MXException, RemoteException {
		getMobileDD().resetApp(getMobileAppInfo().getAppName());
	}

	private MobileAppMessageInfo[] getMessageInfo(MobileAppInfo appInfo)
			throws MXException, RemoteException {
		HashMap appMessages = loadApplicationMessages();
		HashMap systemMessages = loadSystemMessages();
		HashMap messages = mergeMessages(appMessages, systemMessages);
		// Now, copy the message to the array
		// The order of the messages should not matter since the message here is
		// a lookup with the keys
		MobileAppMessageInfo[] result = new MobileAppMessageInfo[messages
				.size()];
		int i = 0;
		for (Iterator iter = messages.values().iterator(); iter.hasNext(); i++) {
			MobileAppMessageInfo aMessage = (MobileAppMessageInfo) iter.next();
			result[i] = aMessage;
		}
		return result;
	}

	/**
	 * System messages are put first and application messages second, so an application message
	 * replaces a system message with the same key.
	 */
	private HashMap mergeMessages(HashMap appMessages, HashMap systemMessages) {
		HashMap merged = new HashMap();
		Iterator iter = systemMessages.values().iterator();
		while (iter.hasNext()) {
			MobileAppMessageInfo messageInfo = (MobileAppMessageInfo) iter.next();
			merged.put(messageInfo.getMessageKey(), messageInfo);
		}
		iter = appMessages.values().iterator();
		while (iter.hasNext()) {
			MobileAppMessageInfo messageInfo = (MobileAppMessageInfo) iter.next();
			merged.put(messageInfo.getMessageKey(), messageInfo);
		}
		return merged;
	}

	private HashMap loadApplicationMessages() throws MXException,
			RemoteException {
		return loadMessages(mobileUserInfo.getApplicationName());
	}

	private HashMap loadSystemMessages() throws MXException, RemoteException {
		String platform = getMobileAppInfo().getPlatform();
		String systemApplicationName = null;
		// The platform match ignores case. For any other platform the name stays null and is
		// passed to loadMessages as is.
		if (platform.equalsIgnoreCase(MOBILEPLATFORM_CDC)) {
			systemApplicationName = MOBILE_SYSTEMAPP_CDC;
		} else if (platform.equalsIgnoreCase(MOBILEPLATFORM_CLDC)) {
			systemApplicationName = MOBILE_SYSTEMAPP_CLDC;
		}
		return loadMessages(systemApplicationName);
	}

	private HashMap loadMessages(String applicationName) throws MXException,
			RemoteException {
		HashMap messages = new HashMap();
		MobileAppInfo appInfo = getMobileDD().getMobileAppInfo(applicationName);
		if (appInfo == null) {
			throw new MXSystemException("mobile", "failtoloadinfo",
					new Object[] { applicationName });
		}
		MobileAppMessageInfo[] infos = appInfo.getAllMobileAppMessageInfo();
		if (infos == null) {
			// No message information.
			return messages;
		}
		int numOfApps = infos.length;
		for (int i = 0; i < numOfApps; i++) {
			// Each message is copied before it is changed, so the server text set below stays out
			// of the definitions held by MobileDD. If two entries share a key, the later one
			// replaces the earlier.
			MobileAppMessageInfo info = new MobileAppMessageInfo();
			info.setMessageKey(infos[i].getMessageKey());
			info.setMessage(infos[i].getMessage());
			info.setMessageId(infos[i].getMessageId());
			info.setMessagePrefix(infos[i].getMessagePrefix());
			messages.put(infos[i].getMessageKey(), info);
		}
		// load message from server
		MaxMessageCache cache = MXServer.getMXServer().getMaxMessageCache();
		// Text from the server message cache replaces the defined text. The get below always finds
		// an entry, because the loop above put one in for every key.
		for (int i = 0; i < numOfApps; i++) {
			MaxMessage msg = cache.getMaxMessage(appInfo.getAppName(),
					infos[i].getMessageKey(), getUserInfo());
			if (msg != null) {
				MobileAppMessageInfo info = (MobileAppMessageInfo) messages
						.get(infos[i].getMessageKey());
				info.setMessage(msg.getValue());
			}
		}
		return messages;
	}

	private MobileAppUIComponentInfo[] getUIComponentInfo(
			MobileAppInfo appInfo) throws MXException, RemoteException {
		HashMap appLabels = loadApplicationLabels();
		HashMap systemLabels = loadSystemLabels();
		HashMap labels = mergeLabels(appLabels, systemLabels);
		MobileAppInfo systemAppInfo = null;
		if (appInfo.getPlatform().equalsIgnoreCase(MOBILEPLATFORM_CDC)) {
			systemAppInfo = getMobileDD().getMobileAppInfo(
					MOBILE_SYSTEMAPP_CDC);
		} else if (appInfo.getPlatform().equalsIgnoreCase(MOBILEPLATFORM_CLDC)) {
			systemAppInfo = getMobileDD().getMobileAppInfo(
					MOBILE_SYSTEMAPP_CLDC);
		}

		// This is thrown when the platform is neither mobileapp-cdc nor mobileapp-cldc, because no
		// system application is looked up in that case.
		if (systemAppInfo == null) {
			throw new MXSystemException("mobile", "failtoloadinfo",
					new Object[] { appInfo.getAppName() });
		}
		MobileAppUIComponentInfo[] systemUIComponentInfoArray = systemAppInfo
				.getAllMobileAppUIComponentInfo();
		MobileAppUIComponentInfo[] appUIComponentInfoArray = appInfo
				.getAllMobileAppUIComponentInfo();
		Vector compVector = new Vector();
		// First add the system component which are not overwritten in the user
		// application
		MobileAppUIComponentInfo[] systemUIComponentInfos = new MobileAppUIComponentInfo[systemUIComponentInfoArray.length];
		for (int i = 0; i < systemUIComponentInfos.length; i++) {
			// Check to see if there is a non-system component with the same name
			boolean overwritten = false;
			for (int j = 0; j < appUIComponentInfoArray.length; j++) {
				if (systemUIComponentInfoArray[i].getComponentName()
						.equalsIgnoreCase(
								appUIComponentInfoArray[j].getComponentName())) {
					overwritten = true;
					break;
				}
			}
			if (!overwritten) {
				// Labels are applied to a copy, so the shared definitions held by MobileDD are not
				// rewritten for every request.
				systemUIComponentInfos[i] = this
						.duplicateUIComponentInfo(systemUIComponentInfoArray[i]);
				updateUIComponentLabels(labels, systemUIComponentInfos[i]
						.getComponentData());
				compVector.add(systemUIComponentInfos[i]);
			}
		}
		MobileAppUIComponentInfo[] appUIComponentInfos = new MobileAppUIComponentInfo[appUIComponentInfoArray.length];
		for (int i = 0; i < appUIComponentInfos.length; i++) {
			appUIComponentInfos[i] = this
					.duplicateUIComponentInfo(appUIComponentInfoArray[i]);
			updateUIComponentLabels(labels, appUIComponentInfos[i]
					.getComponentData());
			compVector.add(appUIComponentInfos[i]);
		}
		MobileAppUIComponentInfo[] uiComponentInfoArray = new MobileAppUIComponentInfo[compVector
				.size()];
		for (int i = 0; i < compVector.size(); i++) {
			uiComponentInfoArray[i] = (MobileAppUIComponentInfo) compVector
					.elementAt(i);
		}
		return uiComponentInfoArray;
	}

	/**
	 * System labels go in first and application labels second, so an application label wins for
	 * the same ID.
	 */
	private HashMap mergeLabels(HashMap appLabels, HashMap systemLabels) {
		HashMap labels = new HashMap();
		Object[] appLabelNames = systemLabels.keySet().toArray();
		for (int i = 0; i < appLabelNames.length; i++) {
			Object value = systemLabels.get(appLabelNames[i]);
			labels.put(appLabelNames[i], value);
		}
		appLabelNames = appLabels.keySet().toArray();
		for (int i = 0; i < appLabelNames.length; i++) {
			Object value = appLabels.get(appLabelNames[i]);
			labels.put(appLabelNames[i], value);
		}
		return labels;
	}

	private void updateUIComponentLabels(HashMap labels,
			MobileAppUIComponentData compData) {
		if (compData == null) {
			return;
		}
		String id = compData.getValue("id");
		if (id != null) {
			Object value = labels.get(id);
			// Set the label value only if it is specified in the UI component
			// definition.
			if (value != null && compData.getValue("label") != null) {
				compData.setValue("label", (String) value);
			}
		}
		// The whole child tree is walked, so getChildComponentData must return an array, even an
		// empty one, and never null.
		MobileAppUIComponentData[] children = compData.getChildComponentData();
		for (int i = 0; i < children.length; i++) {
			updateUIComponentLabels(labels, children[i]);
		}
	}

	private HashMap loadApplicationLabels() throws MXException,
			RemoteException {
		return loadLabels(mobileUserInfo.getApplicationName());
	}

	private HashMap loadSystemLabels() throws MXException, RemoteException {
		String platform = getMobileAppInfo().getPlatform();
		String systemApplicationName = null;
		if (platform.equalsIgnoreCase(MOBILEPLATFORM_CDC)) {
			systemApplicationName = MOBILE_SYSTEMAPP_CDC;
		} else if (platform.equalsIgnoreCase(MOBILEPLATFORM_CLDC)) {
			systemApplicationName = MOBILE_SYSTEMAPP_CLDC;
		}
		return loadLabels(systemApplicationName);
	}

	private HashMap loadLabels(String applicationName) throws MXException,
			RemoteException {
		HashMap labels = new HashMap();
		MboSetRemote labelsSetRemote = getMboSet("MAXLABELS");
		labelsSetRemote.setQbeExactMatch(true);
		labelsSetRemote.setQbe("APP", applicationName);
		labelsSetRemote.setFlag(39L, true);
		int i = 0;
		// Rows are read by index until getMbo returns null. If an ID appears more than once, the
		// later row's value wins.
		while (true) {
			MboRemote labelMbo = labelsSetRemote.getMbo(i);
			if (labelMbo == null) {
				break;
			}
			labels.put(labelMbo.getString("ID"), labelMbo.getString("VALUE"));
			i++;
		}
		return labels;
	}

	private MobileAppUIComponentInfo duplicateUIComponentInfo(
			MobileAppUIComponentInfo uiComponentInfo) {
		MobileAppUIComponentInfo uiComponentInfoTemp = new MobileAppUIComponentInfo();
		uiComponentInfoTemp.setComponentName(uiComponentInfo.getComponentName());
		uiComponentInfoTemp.setComponentTypeName(uiComponentInfo
				.getComponentTypeName());
		uiComponentInfoTemp
				.setComponentData(duplicateUIComponentData(uiComponentInfo
						.getComponentData()));
		return uiComponentInfoTemp;
	}

	private MobileAppUIComponentData duplicateUIComponentData(
			MobileAppUIComponentData uiComponentData) {
		MobileAppUIComponentData uiComponentDataTemp = new MobileAppUIComponentData();
		uiComponentDataTemp.setName(uiComponentData.getName());
		// Names and values are copied one by one, and child data is copied recursively. The result
		// shares no component data objects with the source.
		Enumeration enumer = uiComponentData.getValues().keys();
		while (enumer.hasMoreElements()) {
			String name = (String) enumer.nextElement();
			uiComponentDataTemp.setValue(name, uiComponentData.getValue(name));
		}
		MobileAppUIComponentData[] children = uiComponentData
				.getChildComponentData();
		MobileAppUIComponentData[] childrenTemp = null;
		childrenTemp = new MobileAppUIComponentData[children.length];
		for (int i = 0; i < childrenTemp.length; i++) {
			childrenTemp[i] = this.duplicateUIComponentData(children[i]);
		}
		uiComponentDataTemp.setChildComponentData(childrenTemp);
		return uiComponentDataTemp;
	}

	public MobileAppMboData getAppOptionsAuth(Integer startIndex, Integer count)
			throws MXException, RemoteException {

		// Retrieve the application authorization information
		Vector vec = new Vector();
		boolean isAppAuth = false;
		boolean isSiteLevel = false;
		boolean isOrgLevel = false;
		boolean isSysLevel = false;
		// check app level authorization
		MboSetRemote site = this.getMboSet("SITE");
		ProfileRemote siteOrg = site.getProfile();
		isAppAuth = siteOrg.getAppAuth(getApplicationName());
		siteOrg.getAppOptions(getApplicationName());
		isSiteLevel = siteOrg.siteLevelApp(getApplicationName());
		isOrgLevel = siteOrg.orgLevelApp(getApplicationName());
		isSysLevel = siteOrg.sysLevelApp(getApplicationName());

		// Site level takes precedence over org level, and org level over system level. If the
		// application is none of these, the list starts empty.
		if (isSiteLevel) {
			vec = getSiteLevelAppOptions(startIndex, count);
		} else {
			if (isOrgLevel) {
				vec = getOrgLevelAppOptions(startIndex, count);
			} else {
				if (isSysLevel) {
					vec = getSysLevelAppOptions(startIndex, count);
				}
			}
		}

		// return app option array along with app level authorization
		if (isAppAuth) {
			MobileAppMbo appOptConstraint1 = new MobileAppMbo();
			appOptConstraint1.setAppName(getApplicationName());
			appOptConstraint1.setName("_APPOPTIONAUTH");
			appOptConstraint1.setStringValue("OPTIONNAME",
					getApplicationName());

			vec.add(appOptConstraint1);

			// CHANGEPASSWORD is offered only when CHANGEPSWD has options and the user holds its
			// SAVE option.
			HashSet hsOptions = siteOrg.getAppOptions("CHANGEPSWD");
			if (hsOptions != null && hsOptions.size() > 0) {
				// Allow editing password property if it is in the CHANGEPSWD
				// app save option
				if (siteOrg.getAppOptionAuth("CHANGEPSWD", "SAVE", null))
				{
					MobileAppMbo appOptConstraint = new MobileAppMbo();
					appOptConstraint.setAppName(getApplicationName());
					appOptConstraint.setName("_APPOPTIONAUTH");
					appOptConstraint.setStringValue("OPTIONNAME",
							"CHANGEPASSWORD");
					vec.add(appOptConstraint);
				}
			}
		}

		MobileAppMboData result = new MobileAppMboData();
		result.setStartIndex(startIndex);
		// startIndex and count are unboxed here, so a null value throws NullPointerException. For
		// example, startIndex 10 with 4 records gives endIndex 14. moreAvailable is true only when
		// the record count equals count exactly.
		result.setEndIndex(startIndex + vec.size());
		result.setSize(vec.size());
		result.setMoreAvailable(vec.size() == count);
		result.setMobileAppMbos((MobileAppMbo[]) vec
				.toArray(new MobileAppMbo[0]));
		return result;
	}

	/**
	 * @param startIndex
	 *            Index of the first site record to process.
	 * @param count
	 *            Number of site records to process.
	 * @return Vector : Collection of app option authorization records
	 * @throws MXException
	 * @throws RemoteException
	 */
	protected Vector getSiteLevelAppOptions(Integer startIndex, Integer count)
			throws MXException, RemoteException {
		// add site level app option auth constraints
		Vector vs = new Vector();
		HashSet hsnotauth = new HashSet();
		int currentSize = 0;
		int recCount = 0;
		int currentCount = 0;
		MboSetRemote site = this.getMboSet("SITE");
		ProfileRemote siteOrg = site.getProfile();
		HashSet hsOpt = siteOrg.getAppOptions(getApplicationName());
		boolean isOrgLevel = siteOrg.orgLevelApp(getApplicationName());
		boolean isSiteLevel = siteOrg.siteLevelApp(getApplicationName());
		boolean isSysLevel = siteOrg.sysLevelApp(getApplicationName());

		// Sites are read by position: the first startIndex rows are skipped, rows startIndex to
		// startIndex+count-1 are processed, and the loop stops one row later. With startIndex 2
		// and count 3, rows 2, 3 and 4 are processed, row 5 is stepped over and row 6 ends the
		// loop. It also ends early when getMbo returns null.
		do {
			String optName = "";
			MboRemote siteOrgSet = site.getMbo(currentSize);
			if (siteOrgSet == null) {
				break;
			}
			if (recCount < startIndex) {
				recCount++;
				currentSize++;
				continue;
			}
			if (recCount > startIndex+count) {
				break;
			}
			if (recCount == startIndex+count) {
				recCount++;
				currentSize++;
				continue;
			}
			recCount++;

			String siteid = siteOrgSet.getString("SITEID");

			Iterator it = hsOpt.iterator();
			while (it.hasNext()) {
				optName = (String) it.next();
				boolean cont = siteOrg.getAppOptionAuth(getApplicationName(),
						optName, siteid);
				if (cont) {
					MobileAppMbo cons = new MobileAppMbo();
					cons.setAppName(getApplicationName());
					cons.setName("_APPOPTIONAUTH");
					cons.setStringValue("SITEID", siteid);
					cons.setStringValue("OPTIONNAME", optName);
					vs.add(cons);
				} else {
					// A single refusing site is enough to keep this option out of the
					// site-independent records added after the loop.
					hsnotauth.add(optName);
				}
			}
			currentSize++;
			currentCount++;
		} while (true);

		// An option gets a record without SITEID only if no processed site refused it. If no site
		// was processed, hsnotauth is empty and every option gets such a record.
		Iterator iter = hsOpt.iterator();
		while (iter.hasNext()) {
			String optName2 = (String) iter.next();
			if (!hsnotauth.contains(optName2)) {
				MobileAppMbo cons2 = new MobileAppMbo();
				cons2.setAppName(getApplicationName());
				cons2.setName("_APPOPTIONAUTH");
				cons2.setStringValue("OPTIONNAME", optName2);
				vs.add(cons2);
			}
		}
		return vs;
	}
}
