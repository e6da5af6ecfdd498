/*
 * Serves a mobile client's remote calls: it builds app metadata, pages server records into
 * MobileAppMbo batches for full, incremental and ad hoc download, applies uploaded client changes
 * to server records, and queues each upload's outcome in MOBILEDATATXNQ. Per-user state (mobile
 * user info, data dictionary, handlers, providers, cached group filters, written attachments,
 * snapshot chunks) lives in instance fields, so setMobileUserInfo and setMobileDD must come before
 * most other calls. Downloads go through getMboSetForDownload, its filters,
 * IncrementalUpdateService and buildMobileAppMboData. Uploads go through performDataTransaction,
 * create, update or delete, the hooks, validation, save and recordDataTransactionResult.
 * Refresh-order methods put the data groups that other groups' dependent filters rely on first.
 */
package com.branovia.mobile.service;

import com.branovia.mobile.util.IOUtil;
import com.branovia.mobile.util.logging.MobileLoggers;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import psdi.app.doclink.DoclinkServiceRemote;
import psdi.app.mobiledata.virtual.MobCountAnalysisSetRemote;
import psdi.app.mobiledata.virtual.MobileDataAnalysisSetRemote;
import psdi.app.signature.MaxUserRemote;
import psdi.app.signature.MaxUserSetRemote;
import psdi.app.signature.SignatureServiceRemote;
import psdi.mbo.MaxMessage;
import psdi.mbo.MaxMessageCache;
import psdi.mbo.MaximoDD;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboRemote;
import psdi.mbo.NonPersistentMboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.ProfileRemote;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.server.VersionXML;
import psdi.txn.MXTransaction;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.workflow.AutoInitCache;
import psdi.workflow.WFProcess;

/**
 * Constructing it runs the UnicastRemoteObject constructor, which exports the instance for remote
 * calls; the fields below hold state tied to the MobileUserInfo set on it.
 */
public class MobileAppServiceBean extends UnicastRemoteObject implements
		MobileAppServiceBeanRemote, MobileLoggers {

	/**
	 * Platform names are compared case-insensitively with MobileAppInfo.getPlatform(); the
	 * matching system application below supplies the shared messages, labels and UI components
	 * that the user's application can override.
	 */
	public static final String MOBILEPLATFORM_CDC = "mobileapp-cdc";
	public static final String MOBILEPLATFORM_CLDC = "mobileapp-cldc";

	/**
	 * System application names looked up in MobileDD: a CDC platform reads its shared metadata
	 * from MOBILECDC and a CLDC platform from MOBILECLDC.
	 */
	public static final String MOBILE_SYSTEMAPP_CDC = "MOBILECDC";
	public static final String MOBILE_SYSTEMAPP_CLDC = "MOBILECLDC";

	/**
	 * Set from outside through setMobileAppService; only hasPendingTransactions and
	 * hasPendingErrorTransactions call through it.
	 */
	private MobileAppService mobileAppService = null;
	/**
	 * Identity of the connected user, application and device; read by almost every method, so it
	 * must be set before the bean is used.
	 */
	private MobileUserInfo mobileUserInfo = null;
	/**
	 * Data dictionary of mobile applications; getMobileAppInfo resolves the current application's
	 * metadata from it on each call.
	 */
	private MobileDD mobileDD = null;
	/**
	 * One queue service per bean; every incremental download, acknowledgement and deleted-record
	 * lookup here goes through getIncrementalUpdateService.
	 */
	private IncrementalUpdateService incUpdateService = new IncrementalUpdateService();
	/**
	 * Data group name to DataTransactionHandler, filled by registerDataTransactionHandler; the
	 * upload steps look a handler up by the name of the data group being applied and call its
	 * hooks when one is present.
	 */
	private java.util.Hashtable dataTransactionHandlers = new java.util.Hashtable();
	/**
	 * Data group name to AttributeValueProvider; buildMobileAppMbo asks the provider to fill local
	 * attributes, which have no server column.
	 */
	private java.util.Hashtable attributeValueProviders = new java.util.Hashtable();
	/**
	 * Full paths of attachment files written by writeAttachDocFile; removeAttachDocsWritten
	 * deletes them when a data transaction fails with an application error, so the files of a
	 * rejected upload are removed.
	 */
	private java.util.ArrayList attachDocsWritten = new java.util.ArrayList();
	/**
	 * Cache of /doclink.properties, loaded by getDocLinkProperties whenever it is still empty.
	 */
	private java.util.Properties docLinkProperties = new java.util.Properties();
	/**
	 * Cache of MIME type to file extension mappings from
	 * /mobile/attachdoc/mimeextension.properties, loaded on first use.
	 */
	private java.util.Properties mimeProperties = new java.util.Properties();
	/**
	 * Uploaded snapshot pieces in arrival order; addSnapshotChunk appends to it and
	 * storeSnapshotChunks joins and then clears it.
	 */
	private java.util.Vector snapshotChunks = new java.util.Vector();
	/**
	 * Data group name to the formatted where clause built by applyGroupFilter. A hit skips the
	 * MOBILEQUERY lookup; the incremental and refresh-order methods clear an entry at the start of
	 * a pass so the clause is built again from current data.
	 */
	private java.util.Hashtable groupFilterCache = new java.util.Hashtable();
	// Default chunk size of snapshot data.
	private static final int SNAPSHOT_CHUNKSIZE = 500 * 1024;
	/**
	 * Starts at 500 * 1024 = 512000 bytes; getSnapshotChunks replaces it when given a size, and
	 * retrieveSnapshotChunk slices with whatever value is current, so the size used for counting
	 * chunks is the size used for reading them.
	 */
	private int snapshotChunkSize = SNAPSHOT_CHUNKSIZE;

	/**
	 * The body is empty; the RemoteException comes from the superclass constructor that exports
	 * the object.
	 */
	public MobileAppServiceBean() throws RemoteException {
	}

	/**
	 * Empty hook; no state is set up here.
	 */
	public void init() throws MXException, RemoteException {
	}

	/**
	 * Package-private, so only code in this package binds the user; the UserInfo, application name
	 * and device ID behind most calls are read from this object.
	 */
	void setMobileUserInfo(MobileUserInfo mobileUserInfo) {
		this.mobileUserInfo = mobileUserInfo;
	}

	public MobileUserInfo getMobileUserInfo() {
		return mobileUserInfo;
	}

	/**
	 * Package-private like setMobileUserInfo; getMobileAppInfo dereferences this value without a
	 * null check.
	 */
	void setMobileDD(MobileDD mobileDD) {
		this.mobileDD = mobileDD;
	}

	public MobileDD getMobileDD() {
		return mobileDD;
	}

	public IncrementalUpdateService getIncrementalUpdateService() {
		return incUpdateService;
	}

	/**
	 * Returns the server-wide data dictionary, not the mobile one held in mobileDD.
	 */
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
		// Throws NullPointerException if setMobileUserInfo has not been called yet.
		return getMobileUserInfo().getUserInfo();
	}

	public String getApplicationName() {
		return getMobileUserInfo().getApplicationName();
	}

	/**
	 * Resolved anew on every call by the current application name; nothing is cached in this bean.
	 */
	public MobileAppInfo getMobileAppInfo() {
		return getMobileDD().getMobileAppInfo(getApplicationName());
	}

	/**
	 * mboKey is the data group name as defined in the mobile application metadata.
	 */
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

	/**
	 * Throws NullPointerException when the data group is not defined, because the master info is
	 * dereferenced directly.
	 */
	public String getMboName(String mboKey) throws MXException, RemoteException {
		return getMobileAppInfo().getMobileAppMasterMboInfo(mboKey)
				.getMboName();
	}

	/**
	 * Finds the server record a client record stands for by matching the client id to the set's
	 * unique ID attribute. Returns null when no set is returned or no row matches. For client id
	 * 42 on a set whose unique ID is WORKORDERID the where clause has the form WORKORDERID = 42,
	 * with 42 formatted by SqlFormat.
	 */
	public MboRemote getMbo(MobileAppMbo mboData) throws MXException,
			RemoteException {
		String mboName = getMboName(mboData.getName());
		MboSetRemote mboSetRemote = getMboSet(mboName);
		if (mboSetRemote == null) {
			return null;
		}
		MboSetInfo mboSetInfo = getMaximoDD().getMboSetInfo(mboName);
		String uniqueId = mboSetInfo.getUniqueIDName();
		SqlFormat sqlf = new SqlFormat(getUserInfo(), uniqueId + " = :1");
		// Binding by object and attribute name lets SqlFormat format the value for that column's
		// type; the long id becomes a decimal string by concatenation with "".
		sqlf.setObject(1, mboName, uniqueId, mboData.getId() + "");
		mboSetRemote.setWhere(sqlf.format());
		// reset so that getMbo(0) reads rows under the new where clause.
		mboSetRemote.reset();
		return mboSetRemote.getMbo(0);
	}

	/**
	 * Same lookup as getMbo(MobileAppMbo), taking the data group and id from the record inside the
	 * change.
	 */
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

	/**
	 * Exact-match QBE on PERSONID finds the LABOR row of the logged-in person; returns null when
	 * the person has no labor record.
	 */
	public String getLaborCode() throws MXException, RemoteException {
		MboSetRemote labor = getMboSet("LABOR");
		labor.setQbeExactMatch(true);
		labor.setQbe("personid", getUserInfo().getPersonId());
		MboRemote laborMbo = labor.getMbo(0);

		if (laborMbo == null) {
			return null;
		}

		String laborCode = laborMbo.getString("LABORCODE");
		// reset runs only after a row was found; the early return above leaves the set as it is.
		labor.reset();
		return laborCode;
	}

	/**
	 * Copies the client's changed values onto a server record. Only attributes that are mapped to
	 * a server attribute, persistent, neither local nor internal, modified on the client and not
	 * named in attrNamesToIgnore are written. The metadata index i is also the client record's
	 * slot index in isModified, so attribute order in the metadata and in the client record must
	 * match.
	 */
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
			if (!mboData.isModified(i)) {
				continue;
			}
			// Names are compared case-insensitively with the client attribute name, not the server
			// attribute name; a null array ignores nothing.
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
			// An empty server attribute name means the attribute has no server column to receive
			// the value.
			if (attr.getMboAttributeName().equals("")) {
				continue;
			}
			// Every attribute is set with the same operator value NOACCESSCHECK.
			setMboValue(mbo, attr, mboData, MboConstants.NOACCESSCHECK);
		}
	}

	/**
	 * Converts one client value to the type its data type code calls for and sets it on the server
	 * record. Codes 1 to 3 and unknown codes go as strings, 4 as int, 5 as long, 6 as float, 7 and
	 * 13 as double, 8 as boolean, 9 to 11 as dates and 12 as bytes. The operator flags are passed
	 * to setValue unchanged.
	 */
	public void setMboValue(MboRemote mbo,
			MobileAppMasterMboAttributeInfo attr, MobileAppMbo mboData,
			long operator) throws java.rmi.RemoteException,
			psdi.util.MXException {
		if (attr.getMboAttributeName().equals("")) {
			return;
		}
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

	/**
	 * Same as the three-argument form with no attribute names ignored.
	 */
	public void applyChanges(MobileAppMbo mboData, MboRemote mbo)
			throws MXException, RemoteException {
		applyChanges(mboData, mbo, null);
	}

	/**
	 * Assembles what the client needs about the application: name, description, version, data
	 * group definitions for this user, UI components with labels resolved, and messages.
	 * Components and messages come from the user's application merged over the platform's system
	 * application.
	 */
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

	/**
	 * Asks MobileDD to reset the entry of the current application by name.
	 */
	public void resetMetaData() throws MXException, RemoteException {
		getMobileDD().resetApp(getMobileAppInfo().getAppName());
	}

	/**
	 * Merges system and application messages by key and returns them as an array. The order
	 * follows HashMap iteration, which is unspecified, so the client must look messages up by key.
	 */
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
			result[i] = (MobileAppMessageInfo) iter.next();
		}
		return result;
	}

	/**
	 * System messages go in first and application messages second, so on a shared key the
	 * application's entry replaces the system one; if both define a key "saved", the client
	 * receives the application's text.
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
		// Reads the application name straight from the field, so it needs setMobileUserInfo like
		// the public getters do.
		return loadMessages(mobileUserInfo.getApplicationName());
	}

	/**
	 * Maps the application's platform to its system application; a platform other than the two
	 * constants leaves the name null, and that null is passed to loadMessages as it is.
	 */
	private HashMap loadSystemMessages() throws MXException, RemoteException {
		String platform = getMobileAppInfo().getPlatform();
		String systemApplicationName = null;
		if (platform.equalsIgnoreCase(MOBILEPLATFORM_CDC)) {
			systemApplicationName = MOBILE_SYSTEMAPP_CDC;
		} else if (platform.equalsIgnoreCase(MOBILEPLATFORM_CLDC)) {
			systemApplicationName = MOBILE_SYSTEMAPP_CLDC;
		}
		return loadMessages(systemApplicationName);
	}

	/**
	 * Builds key to MobileAppMessageInfo for one application. Each message is copied into a new
	 * object before the server's translated text is put on it, so the message objects held by
	 * MobileDD keep their own text. Throws failtoloadinfo when the application is unknown and
	 * returns an empty map when it defines no messages.
	 */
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
		int numOfMessages = infos.length;
		for (int i = 0; i < numOfMessages; i++) {
			MobileAppMessageInfo info = new MobileAppMessageInfo();
			info.setMessageKey(infos[i].getMessageKey());
			info.setMessage(infos[i].getMessage());
			info.setMessageId(infos[i].getMessageId());
			info.setMessagePrefix(infos[i].getMessagePrefix());
			messages.put(infos[i].getMessageKey(), info);
		}
		// load message from server
		MaxMessageCache cache = MXServer.getMXServer().getMaxMessageCache();
		for (int i = 0; i < numOfMessages; i++) {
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

	/**
	 * Builds the component list for the client: system components first, minus any the application
	 * redefines under the same name (case-insensitive), then every application component, each
	 * deep-copied with labels resolved. For system components header and footer and application
	 * components Footer and list, the result is header, Footer, list.
	 */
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

		// Thrown when the platform is neither constant or the system application is missing; the
		// message names the user's application, not the system one.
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
	 * Same precedence as mergeMessages: application labels replace system labels that have the
	 * same id.
	 */
	private HashMap mergeLabels(HashMap appLabels, HashMap systemLabels) {
		HashMap labels = new HashMap();
		Object[] labelNames = systemLabels.keySet().toArray();
		for (int i = 0; i < labelNames.length; i++) {
			Object value = systemLabels.get(labelNames[i]);
			labels.put(labelNames[i], value);
		}
		labelNames = appLabels.keySet().toArray();
		for (int i = 0; i < labelNames.length; i++) {
			Object value = appLabels.get(labelNames[i]);
			labels.put(labelNames[i], value);
		}
		return labels;
	}

	/**
	 * Walks a component tree and replaces each existing label with the merged label for the
	 * component's id. A component without a label value keeps none, even if a label exists for its
	 * id. getChildComponentData is read without a null check, so leaf components must return an
	 * empty array.
	 */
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

	/**
	 * Reads every MAXLABELS row of one application into an ID to VALUE map. Rows are read by index
	 * until getMbo returns null, and the set is closed afterward. Flag 39 is set on the set before
	 * reading.
	 */
	private HashMap loadLabels(String applicationName) throws MXException,
			RemoteException {
		HashMap labels = new HashMap();
		MboSetRemote labelsSetRemote = getMboSet("MAXLABELS");
		labelsSetRemote.setQbeExactMatch(true);
		labelsSetRemote.setQbe("APP", applicationName);
		labelsSetRemote.setFlag(39L, true);
		int i = 0;
		while (true) {
			MboRemote labelMbo = labelsSetRemote.getMbo(i);
			if (labelMbo == null) {
				break;
			}
			labels.put(labelMbo.getString("ID"), labelMbo.getString("VALUE"));
			i++;
		}
		labelsSetRemote.close();
		return labels;
	}

	/**
	 * Deep copy, so updateUIComponentLabels writes labels into the copy and the component objects
	 * held in the application metadata stay unchanged.
	 */
	private MobileAppUIComponentInfo duplicateUIComponentInfo(
			MobileAppUIComponentInfo uiComponentInfo) {
		MobileAppUIComponentInfo uiComponentInfoCopy = new MobileAppUIComponentInfo();
		uiComponentInfoCopy.setComponentName(uiComponentInfo.getComponentName());
		uiComponentInfoCopy.setComponentTypeName(uiComponentInfo
				.getComponentTypeName());
		uiComponentInfoCopy
				.setComponentData(duplicateUIComponentData(uiComponentInfo
						.getComponentData()));
		return uiComponentInfoCopy;
	}

	/**
	 * Copies the name, every key and value, and the child tree recursively; a child array of
	 * length zero yields an empty copy array.
	 */
	private MobileAppUIComponentData duplicateUIComponentData(
			MobileAppUIComponentData uiComponentData) {
		MobileAppUIComponentData uiComponentDataCopy = new MobileAppUIComponentData();
		uiComponentDataCopy.setName(uiComponentData.getName());
		Enumeration enumer = uiComponentData.getValues().keys();
		while (enumer.hasMoreElements()) {
			String name = (String) enumer.nextElement();
			uiComponentDataCopy.setValue(name, uiComponentData.getValue(name));
		}
		MobileAppUIComponentData[] children = uiComponentData
				.getChildComponentData();
		MobileAppUIComponentData[] childrenCopy = null;
		childrenCopy = new MobileAppUIComponentData[children.length];
		for (int i = 0; i < childrenCopy.length; i++) {
			childrenCopy[i] = this.duplicateUIComponentData(children[i]);
		}
		uiComponentDataCopy.setChildComponentData(childrenCopy);
		return uiComponentDataCopy;
	}

	/**
	 * Returns the application option authorizations for the user. The application's scope picks
	 * the source: site level first, then organization level, then system level. When the user may
	 * use the application, an entry whose OPTIONNAME is the application name is added, and also
	 * CHANGEPASSWORD when the user holds SAVE on CHANGEPSWD. Every entry is a MobileAppMbo in the
	 * _APPOPTIONAUTH data group.
	 */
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
		ProfileRemote profile = site.getProfile();
		isAppAuth = profile.getAppAuth(getApplicationName());
		profile.getAppOptions(getApplicationName());
		isSiteLevel = profile.siteLevelApp(getApplicationName());
		isOrgLevel = profile.orgLevelApp(getApplicationName());
		isSysLevel = profile.sysLevelApp(getApplicationName());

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

			HashSet hsOptions = profile.getAppOptions("CHANGEPSWD");
			if (hsOptions != null && hsOptions.size() > 0) {
				// Allow editing password property if it is in the CHANGEPSWD
				// app save option
				if (profile.getAppOptionAuth("CHANGEPSWD", "SAVE", null))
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

		// The pages are of sites or organizations, so the end index and moreAvailable count those
		// rows. The system level has no pages. A null startIndex or count throws
		// NullPointerException.
		int rows = isSiteLevel ? site.count() : isOrgLevel ? getMboSet("ORGANIZATION").count() : 0;
		// Example: startIndex 10, count 20 and 25 sites give endIndex max(10, min(30, 25)) = 25
		// and moreAvailable false; with 40 sites endIndex is 30 and moreAvailable true. A start
		// past the end, such as 50 with 25 sites, gives endIndex 50.
		int endIndex = Math.max(startIndex, Math.min(startIndex + count, rows));
		MobileAppMboData result = new MobileAppMboData();
		result.setStartIndex(startIndex);
		result.setEndIndex(endIndex);
		// size is the number of authorization entries returned, not the number of sites or
		// organizations paged.
		result.setSize(vec.size());
		result.setMoreAvailable(endIndex < rows);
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
		ProfileRemote profile = site.getProfile();
		HashSet hsOpt = profile.getAppOptions(getApplicationName());
		boolean isOrgLevel = profile.orgLevelApp(getApplicationName());
		boolean isSiteLevel = profile.siteLevelApp(getApplicationName());
		boolean isSysLevel = profile.sysLevelApp(getApplicationName());

		// Paging by site position: rows before startIndex are skipped, rows startIndex to
		// startIndex+count-1 are processed, the row at startIndex+count is passed over and the
		// next row ends the loop, as does running out of sites. For startIndex 0 and count 2 the
		// sites at positions 0 and 1 are read, position 2 is passed over and position 3 stops the
		// loop.
		do {
			String optName = "";
			MboRemote siteMbo = site.getMbo(currentSize);
			if (siteMbo == null) {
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

			// For each option, an authorized site yields an entry carrying SITEID and OPTIONNAME;
			// a denied site adds the option to hsnotauth.
			String siteid = siteMbo.getString("SITEID");

			Iterator it = hsOpt.iterator();
			while (it.hasNext()) {
				optName = (String) it.next();
				boolean cont = profile.getAppOptionAuth(getApplicationName(),
						optName, siteid);
				if (cont) {
					MobileAppMbo cons = new MobileAppMbo();
					cons.setAppName(getApplicationName());
					cons.setName("_APPOPTIONAUTH");
					cons.setStringValue("SITEID", siteid);
					cons.setStringValue("OPTIONNAME", optName);
					vs.add(cons);
				} else {
					hsnotauth.add(optName);
				}
			}
			currentSize++;
			currentCount++;
		} while (true);

		// Options that no processed site denied get one more entry, without SITEID.
		Iterator iter = hsOpt.iterator();
		while (iter.hasNext()) {
			String optName = (String) iter.next();
			if (!hsnotauth.contains(optName)) {
				MobileAppMbo cons = new MobileAppMbo();
				cons.setAppName(getApplicationName());
				cons.setName("_APPOPTIONAUTH");
				cons.setStringValue("OPTIONNAME", optName);
				vs.add(cons);
			}
		}
		return vs;
	}

	/**
	 * Organization counterpart of getSiteLevelAppOptions: the same position paging over
	 * ORGANIZATION rows, with ORGID on each authorized entry and one entry without ORGID for every
	 * option no processed organization denies. For startIndex 0 and pageSize 1, organization 0 is
	 * read, organization 1 is passed over and organization 2 ends the loop.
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
	
	/**
	 * Checks each option once with a null site, so the result has one OPTIONNAME entry per
	 * authorized option and no SITEID or ORGID; the profile comes from the SITE set as in the
	 * other scopes.
	 */
	protected Vector getSysLevelAppOptions(Integer startIndex, Integer pageSize)
	throws MXException, RemoteException {
		Vector mobileAppMbos = new Vector();
		int size = 0;
		int startVisited = 0;
		int currentVisited = 0;
		int idx = 0;

		// the profile is taken from the site set
		MboSetRemote siteMboSet = getMboSet("SITE");
		ProfileRemote profile = siteMboSet.getProfile();
		HashSet appOptions = profile.getAppOptions(getApplicationName());
		
		for (Iterator iterator = appOptions.iterator(); iterator.hasNext();) {
			String appOption = (String) iterator.next();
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
		
		// Builds a query set (lookup filter, QBE and order, but no group or ad hoc filter) and
		// pages it in plain mode. A data group that yields no set returns an empty page at
		// startIndex. Any exception, MXException included, is logged and replaced by
		// getMobileAppMbosError, so callers do not see the thrown type.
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
	
	/**
	 * Counts the rows of the same query set that getMobileMbos pages, without ordering; an
	 * undefined or local data group counts 0, and failures become getMobileMboCountError.
	 */
	public Integer getMobileMboCount(String mobileAppMboInfoName, MobileAppMboQBE queryByExample)
			throws MXException, RemoteException {
		try {
			MboSetRemote mboSet = getMboSetForQuery(mobileAppMboInfoName, queryByExample, null);
			if (mboSet == null) {
				return new Integer(0);
			}

			return new Integer(mboSet.count());

		} catch (Exception e) {
			MOBILEAPPSERVICELOGGER.error(
					"Failed to get Mobile Mbo count for "+mobileAppMboInfoName, e);
			throw new MXApplicationException("mobile",
					"getMobileMboCountError");
		}
	}

	/**
	 * Query sets skip the group and ad hoc filters (include false) and apply the data group's
	 * lookup filter (lookups true).
	 */
	protected MboSetRemote getMboSetForQuery(String mobileAppMboInfoName)
			throws MXException, RemoteException {
		return getMboSetForQuery(mobileAppMboInfoName, null, null);
	}

	protected MboSetRemote getMboSetForQuery(String mobileAppMboInfoName,MobileAppMboQBE queryByExample, MobileAppMboOrder order)
									throws MXException, RemoteException{
		return getMboSetForDownload(mobileAppMboInfoName, queryByExample, order, false,true);
	}

	/**
	 * Download sets apply the group and ad hoc filters (include true) and skip the lookup filter.
	 */
	protected MboSetRemote getMboSetForDownload(String mobileAppMboInfoName)
			throws MXException, RemoteException {
		return getMboSetForDownload(mobileAppMboInfoName, (MobileAppMboQBE)null, null); //cast null to MobileAppMboQBE to allow for other overload
	}

	protected MboSetRemote getMboSetForDownload(String mobileAppMboInfoName,MobileAppMboQBE queryByExample, MobileAppMboOrder order)
							throws MXException, RemoteException{
		return getMboSetForDownload(mobileAppMboInfoName, queryByExample, order, true, false);
	}
	
	/**
	 * Central set builder. Returns null for an undefined data group, for local and local upload
	 * worksets, and for a data group with no server object name; callers treat null as no data.
	 * The filters run in a fixed order because they combine differently: applyGroupFilter sets the
	 * where clause outright, applyAdHocFilter ORs its record list with what is there,
	 * applyLookupFilter ANDs onto it, then QBE and order are added. Running the group filter later
	 * would erase the others.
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
		
		// With a null QBE these return at once; a null order still falls back to the data group's
		// default order.
		applyQbeFilter(queryByExample, mobileAppMboInfo, mboSet);
		applyOrder(order, mobileAppMboInfo, mboSet);
		
		return mboSet;
	}
	
	/**
	 * Download set for incremental updates. mboKeys are MOBILEQUERY IDs handed to applyGroupFilter
	 * as query IDs; with none, the queries flagged for download are used. The group and ad hoc
	 * filters are always applied and the data group's default order is set; no QBE or lookup
	 * filter is involved.
	 */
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
		applyGroupFilter(mobileAppMboInfo, mboSet, mboKeys);
		applyAdHocFilter(mobileAppMboInfo, mboSet);

		applyOrder(null, mobileAppMboInfo, mboSet);

		return mboSet;
	}
	
	
	// Overload that applies the ad hoc filter of the given record
	public MboSetRemote getMboSetForDownload(String mobileAppMboInfoName,
			String recordId) throws MXException, RemoteException {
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
		
		// The caller's record id goes to the ad hoc filter. No group filter or ordering is
		// applied.
		applyAdHocFilter(mobileAppMboInfo, mboSet, recordId);

		return mboSet;
	}
	

	/**
	 * Removing an entry makes the next applyGroupFilter for that data group rebuild the clause
	 * from MOBILEQUERY.
	 */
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

	/**
	 * Pages a set into MobileAppMbo records. In plain mode it skips startIndex rows, returns up to
	 * pageSize rows and sets moreAvailable only when a further row exists. In incremental mode
	 * (includeRecordId) it reads queued INSERT rows, then UPDATE rows, then pending deletes, tags
	 * each with _CHANGETYPE, and pages from 0 while reporting the caller's startIndex.
	 */
	protected MobileAppMboData buildMobileAppMboData(MboSetRemote mboSet,
			Integer startIndex, Integer pageSize, String mobileAppMboInfoName,
			boolean includeRecordId) throws Exception {

		// oStartIndex keeps the caller's start for the result and, in incremental mode, becomes
		// the chunk limit in filterMboSetForChangeType and the maxrecords argument for deletes.
		Integer oStartIndex = new Integer(startIndex.intValue()); //record current start index
		Integer oPageSize = pageSize;
		
		if(includeRecordId){ //compensate from 'draining' the mboset
			oStartIndex = new Integer(startIndex.intValue());
			// In incremental mode the filter limits the set to queued rows whose chunk index is at
			// most the caller's index, so paging inside that subset starts at 0.
			startIndex = new Integer(0);			
		}
		
		MobileAppMasterMboInfo mobileAppMboInfo = getMobileAppMasterMboInfo(mobileAppMboInfoName);
		Vector mobileAppMbos = new Vector();
		boolean moreAvailable = false;
		int size = 0;
		int idx = 0;
		int currentVisited = 0;
		String[] changeTypes = { "INSERT", "UPDATE" };
		int changeTypeIndex = 0;//changetype for loop
		
		// Captured before the first change-type filter replaces the where clause, and handed to
		// each filterMboSetForChangeType call.
		String oldWhere = mboSet.getWhere();
		
		MboRemote mboRemote = null;
		while (true) {
			 
			mboRemote = null;
			
			if(includeRecordId){ //if we're including incr update records
				if(changeTypeIndex >= changeTypes.length){
					break; //we're out of changetypes, go to deleted
				}
				// The filter is applied only when a change type starts (idx 0), so each type is
				// one fresh query over the queued rows.
				if(idx == 0){
					// we have to get mbos only for the changetype.
					filterMboSetForChangeType(mobileAppMboInfo, mboSet, oldWhere,
							changeTypes[changeTypeIndex], oStartIndex, null);					
					mboSet.reset();					
					//if datagroup is not IDG or localworksetdownload, set flag 39 again after the reset
					if (!mobileAppMboInfo.isWorkset() && !mobileAppMboInfo.isLocalWorksetDownload()) {
						mboSet.setFlag(39L, true);
					}
				}
				//keep fetching mbos
				mboRemote = mboSet.getMbo(idx);
				
				if(mboRemote == null){
					// A change type ran out exactly at a full page: stop and report more, leaving
					// the other type and the deletes for the next call.
					if (currentVisited == oPageSize.intValue()){ //if we were paging...then we're done
						moreAvailable = true;
						break;
					}
					// Otherwise rewind and move on to UPDATE; after UPDATE the loop ends and
					// deletes are appended below.
					idx = 0; //rewind to beginning of mboset
					changeTypeIndex++;  //and go to the other changetype
					
					if(changeTypeIndex >= changeTypes.length){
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
				moreAvailable = true; // a row follows the page
				break;
			}
			// if we have not yet continued up until here... then we should have a valid mbo now
			try {
				// A row that fails to convert is logged and a null placeholder takes its slot; it
				// still counts toward the page, so the client can receive null entries.
				MobileAppMbo mobileAppMbo = buildMobileAppMbo(mboRemote, mobileAppMboInfo, includeRecordId);
				
				// Tags INSERT or UPDATE after the change type whose query produced this row.
				if(includeRecordId)
					mobileAppMbo.setStringValue("_CHANGETYPE", changeTypes[changeTypeIndex]);
				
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
			int deleteIndex = 0;
			// oStartIndex is passed as maxrecords to buildDeletedMobileAppMbos for the top-level
			// data group, the same value used as the chunk limit for inserts and updates.
			MobileAppMbo[] del = buildDeletedMobileAppMbos(mobileAppMboInfo, oStartIndex);
			while(includeRecordId && del.length != 0 && deleteIndex <= del.length){

				// This is reached only after every delete record has been visited. As with the
				// change types, only a full page reports more.
				if(deleteIndex == del.length){
					moreAvailable = currentVisited == oPageSize.intValue();
					break;
				}
				
				// here were continue if we are still paging...
				if (currentVisited < startIndex.intValue()) {
					deleteIndex++;
					currentVisited++;
					continue;
				} else if (currentVisited > startIndex.intValue() + pageSize.intValue()) {
					moreAvailable = true;
					break;
				} else if (currentVisited == startIndex.intValue() + pageSize.intValue()) {
					moreAvailable = true; // a row follows the page
					break;
				}
				
				mobileAppMbos.add(del[deleteIndex]);

				deleteIndex++;
				size++;
				currentVisited++;
								
			}
		}
		
		MobileAppMboData mobileAppMboData = new MobileAppMboData();
		mobileAppMboData.setStartIndex(oStartIndex);		
		// endIndex is the caller's start plus the records returned, null placeholders included.
		mobileAppMboData.setEndIndex(oStartIndex.intValue() + size);
		mobileAppMboData.setSize(size);
		mobileAppMboData.setMoreAvailable(moreAvailable);
		mobileAppMboData.setMobileAppMbos((MobileAppMbo[]) mobileAppMbos
				.toArray(new MobileAppMbo[0]));
		return mobileAppMboData;
	}

	/**
	 * Variant without a chunk limit, used for dependent sets and for reading queued WORKQUERY and
	 * RELATEDQUERY rows.
	 */
	protected void filterMboSetForChangeType(MobileAppMasterMboInfo info,
			MboSetRemote mboSet, String currentWhere, String changeType,
			String whereRecordId) throws MXException, RemoteException {
		filterMboSetForChangeType(info, mboSet, currentWhere, changeType, null,
				whereRecordId);
	}

	/**
	 * Replaces the set's where clause with one exists test against the device data table: a queued
	 * row must match the record's unique ID, this device, application, user, data group and change
	 * type, and be PENDING. whereRecordId adds an owner record match and startIndex adds
	 * chunkindex <= startIndex. String values go through quoteSqlString; the device ID, owner id
	 * and chunk index are appended as they are.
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
		// recordid is compared with the set's unique ID column by name, which ties each queued row
		// to one row of the outer set.
		buff.append(uniqueIdName);
		if(whereRecordId != null){
			buff.append(" and ");
			buff.append("ownerrecordid = ");
			buff.append(whereRecordId);
		}
		buff.append(" and mobiledeviceid = ");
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
		// Example: startIndex 2 appends and ( chunkindex is not null and chunkindex <= 2), so rows
		// not yet given a chunk are left out.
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
	 * Doubles each single quote so the value can sit inside a quoted SQL literal; O'Neil becomes
	 * O''Neil. A null value returns null, which StringBuffer.append writes as the text null.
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
			MobileAppMasterMboInfo mobileAppMboInfo, boolean includeDependents)
			throws Exception {
		return buildMobileAppMbo(mbo, mobileAppMboInfo, null, null,
				includeDependents);
	}

	/**
	 * Converts one server record into a MobileAppMbo for the data group: read-only state, local
	 * attributes from the registered provider, mapped persistent attributes by type, owner and
	 * parent links from parentMbo, and, when asked, all dependent records built recursively.
	 */
	protected MobileAppMbo buildMobileAppMbo(MboRemote mbo,
			MobileAppMasterMboInfo mobileAppMboInfo, MboRemote parentMbo,
			MobileAppMbo parentMobileAppMbo, boolean includeDependents)
			throws Exception {
		MobileAppMbo mobileAppMbo = new MobileAppMbo();
		mobileAppMbo.setOwner(parentMobileAppMbo);
		mobileAppMbo.setAppName(getApplicationName());
		mobileAppMbo.setName(mobileAppMboInfo.getName());

		// Flag 7 of the server record is sent as _READONLY; the per-attribute list below is built
		// only when that flag is clear and the data group is a workset or local download workset.
		boolean readOnly = mbo.isFlagSet(7L);
		mobileAppMbo.setBooleanValue("_READONLY", readOnly);
		// if the mbo itself is not read-only, get list of read-only
		// attribute names
		if (!readOnly && (mobileAppMboInfo.isWorkset() || mobileAppMboInfo.isLocalWorksetDownload())) {
			ArrayList attrList = new ArrayList();
			int attrCount = mobileAppMboInfo.getAttributeCount();
			for (int i = 0; i < attrCount; i++) {
				MobileAppMasterMboAttributeInfo attrInfo = mobileAppMboInfo
						.getAttributeInfo(i);
				if (attrInfo.isLocal() || !attrInfo.isPersistent()
						|| attrInfo.isInternal()) {
					continue;
				}

				String mboAttrName = attrInfo.getMboAttributeName();
				if (mboAttrName != null) {
					// Attributes are checked through their server names, but the client names are
					// what get listed.
					if (mbo.getMboValueData(mboAttrName).isReadOnly()) {
						attrList.add(attrInfo.getName());
					}
				}
			}
			int roSize = attrList.size();
			if (roSize > 0) {
				// Encoding the client reads: a 4-byte count, then each name in DataOutputStream
				// UTF form, a 2-byte length followed by modified UTF-8. Two names give the count 2
				// and two such strings; with no read-only attributes _READONLYATTRS is not set at
				// all.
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

		String relName = mobileAppMboInfo.getRelationshipName();
		// A hierarchical data group with no relationship links its children through CHILDREN.
		if (relName == null && mobileAppMboInfo.isHierarchical()) {
			relName = "CHILDREN";
		}
		int attrCount = mobileAppMboInfo.getAttributeCount();
		for (int i = 0; i < attrCount; i++) {
			MobileAppMasterMboAttributeInfo attrInfo = mobileAppMboInfo
					.getAttributeInfo(i);
			// Only local, non-internal attributes get a provider value; the provider is looked up
			// by data group each time and, when none is registered, these attributes stay unset.
			if (!attrInfo.isLocal() || attrInfo.isInternal()) {
				continue;
			}

			AttributeValueProvider provider = getAttributeValueProvider(mobileAppMboInfo
					.getName());
			if (provider != null) {
				provider.setAttributeValue(attrInfo.getName(), mobileAppMbo,
						mbo);
			}
		}

		for (int i = 0; i < attrCount; i++) {
			MobileAppMasterMboAttributeInfo attrInfo = mobileAppMboInfo
					.getAttributeInfo(i);
			if (attrInfo.isLocal() || !attrInfo.isPersistent()) {
				continue;
			}

			String mboAttrName = attrInfo.getMboAttributeName();
			// Three cases decide where _OWNERID and _PARENTID come from. Records of a dependent
			// data group or built under a parent take them from parentMbo and every other
			// attribute from the record itself. Top-level records get _OWNERID 0 and read
			// everything else, _PARENTID included, from the record.
			if (mobileAppMboInfo.isDependent() || parentMobileAppMbo != null) {
				// With a mobile mbo name, _OWNERID comes from parentMbo only when the relationship
				// is CHILDREN and is 0 otherwise; relName must be non-null here because
				// equalsIgnoreCase is called on it.
				if (mobileAppMboInfo.getMobileMboName() != null) {
					// FIXME: use a general way to get this parent mbo id
					// attribute
					if (attrInfo.getName().equalsIgnoreCase("_OWNERID")) {
						if (relName.equalsIgnoreCase("CHILDREN")) {
							setMobileAppMboAttributeValue(attrInfo.getName(),
									mobileAppMbo, parentMbo, mboAttrName,
									attrInfo.getDataType());
						} else {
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
					mobileAppMbo.setLongValue(attrInfo.getName(), 0);
				} else {
					setMobileAppMboAttributeValue(attrInfo.getName(),
							mobileAppMbo, mbo, mboAttrName,
							attrInfo.getDataType());
				}
			}
		}

		// Dependents are built only on request; incremental callers pass true so child records and
		// their change types travel with the parent.
		if (includeDependents) {
			buildDependentMobileAppMbos(mobileAppMboInfo, mobileAppMbo, mbo,
					includeDependents);
		}

		return mobileAppMbo;
	}

	/**
	 * Adds every dependent data group's records under the client record, skipping groups whose
	 * support data is skipped for this application and local worksets; hierarchical groups also
	 * pull their CHILDREN records through the same path.
	 */
	protected void buildDependentMobileAppMbos(
			MobileAppMasterMboInfo mobileAppMboInfo, MobileAppMbo mobileAppMbo,
			MboRemote mbo, boolean includeDependents) throws Exception {
		// include all the dependent data and then the one that are the children
		String dependentNames[] = mobileAppMboInfo.getDependentNames();
		for (int i = 0; i < dependentNames.length; i++) {
			MobileAppMasterMboInfo dependentInfo = mobileAppMboInfo
					.getDependentInfo(dependentNames[i]);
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

		if (mobileAppMboInfo.isHierarchical()) {
			addAllDependents(mobileAppMboInfo, mobileAppMbo, mbo, "CHILDREN",
					includeDependents);
		}
	}

	/**
	 * Hook for subclasses: a non-empty clause returned here is ANDed into the group filter by
	 * applyGroupFilter.
	 */
	protected String getApplicationFilter(String mobileAppMboInfoName)
			throws MXException, RemoteException {
		// no application filter by default
		return null;
	}

	/**
	 * An empty page anchored at startIndex: start and end are equal, size 0 and nothing more is
	 * available.
	 */
	private MobileAppMboData zeroMobileMbos(Integer startIndex) {
		MobileAppMboData mobileAppMboData = new MobileAppMboData();
		mobileAppMboData.setStartIndex(startIndex);
		mobileAppMboData.setEndIndex(startIndex);
		mobileAppMboData.setSize(0);
		mobileAppMboData.setMoreAvailable(false);
		return mobileAppMboData;
	}

	/**
	 * Builds the where clause for a data group from its filter, the user's MOBILEQUERY rows and
	 * the application filter, sets it on the set and caches it by data group name. A cached clause
	 * is applied as it is; the query IDs take no part in the cache key.
	 */
	protected void applyGroupFilter(MobileAppMasterMboInfo info,MboSetRemote underlyingmboset,String queryids[]) throws MXException,
			RemoteException {
		String groupfiltercache=getGroupFilterCache(info.getName());
		if(groupfiltercache != null){
			underlyingmboset.setWhere(groupfiltercache);
			return;
		}
		
		UserInfo userinfo=getMobileUserInfo().getUserInfo();
		// The security service supplies the user's profile, whose groups string limits which
		// MOBILEQUERY rows apply.
		SecurityService ss=(SecurityService)MXServer.getMXServer().lookup("SECURITY");
		// The groups string from the profile is appended after in exactly as returned.
		String groups=ss.getProfile(userinfo).getGroupsString();
		MboSetRemote querySet=MXServer.getMXServer().getMboSet("MOBILEQUERY", userinfo);
		SqlFormat sqlf=new SqlFormat(underlyingmboset.getUserInfo(),"app = :1 and datagroup = :2");
		sqlf.setObject(1,"MOBILEQUERY","APP", getMobileUserInfo().getApplicationName());
		sqlf.setObject(2,"MOBILEQUERY","DATAGROUP", info.getName());
		String where=sqlf.format();
		where=where+" and groupname in "+groups;
			
		// With query IDs, only those MOBILEQUERY rows are read; each ID is bound as :1, :2 and so
		// on and formatted by SqlFormat. Without IDs only rows with download = 1 are read.
		if(queryids != null && queryids.length > 0){
			StringBuffer buf=new StringBuffer();
			for(int i=0;i<queryids.length;i++){
				if(i > 0){
					buf.append(" , ");
				}
				buf.append(":");
				buf.append(i+1);
				buf.append(" ");
			}
			sqlf=new SqlFormat(underlyingmboset.getUserInfo(),buf.toString());
			for(int i=0;i<queryids.length;i++){
				sqlf.setObject(i+1,"MOBILEQUERY","MOBILEQUERYID",queryids[i]);
			}
			String qids=sqlf.format();
			if(qids.length() > 0){
				where = where + " and mobilequeryid in ("+qids+")";
			}
			
		}else{
			where = where + " and download = 1";	
		}
		
		// reset so the query rows are read under the new where clause.
		querySet.setWhere(where);
		querySet.reset();
		
		//now run through the filters and build up the where
		int i=0;
		ArrayList queryfilters=new ArrayList();
		// Rows are read by index until getMbo returns null; blank clauses are dropped so they
		// cannot produce empty parentheses.
		for(MboRemote query=querySet.getMbo(i++);query != null;query=querySet.getMbo(i++)){
			String clause=query.getString("CLAUSE");
			if(clause.trim().length() > 0){
				queryfilters.add(clause);	
			}			
		}
		querySet.close();
		// Example: clauses c1 and c2 give (c1) or (c2).
		StringBuffer buf=new StringBuffer();
		int size=queryfilters.size();
		for(i=0;i<size;i++){
			if(i > 0 ){
				buf.append(" or ");
			}
			buf.append("(");
			buf.append(queryfilters.get(i));
			buf.append(")");
		}
		String filterwhere=null;
		
		String appfilter=getApplicationFilter(info.getName());
		String groupfilter=info.getFilterWhereClause();
		// The data group's own filter is the base; getFilterWhereClause must not return null here
		// because trim is called on it.
		filterwhere=groupfilter.trim();		
		
		// A data group that requires a query but has none for this user matches nothing: 1=2
		// replaces the base filter.
		if(info.isQueryRequired() && size == 0 ){
			filterwhere="1=2";
		}
		
		// A data group that does not use queries, has an empty filter and is filtered by other
		// groups also gets 1=2, so it brings nothing down through this path.
		String datagroupquery=info.getFilterWhereClause();
		if(info.isUseQueries() == false){
			if(datagroupquery != null && datagroupquery.length()==0){
				if(info.getDependentFilterSize() > 0){
					filterwhere="1=2";
				}
				
			}
		}
		
		
		// Example: base status = 'APPR', application filter siteid = 'A' and clauses c1 and c2
		// give status = 'APPR' and siteid = 'A' and ((c1) or (c2)).
		if(appfilter != null){
			appfilter=appfilter.trim();
			if(appfilter.length() > 0){
				if(filterwhere.length() > 0){
					filterwhere=filterwhere+" and "+appfilter;
				}else{
					filterwhere=appfilter;
				}
			}
		}
		if(size > 0 && buf.length() > 0){
			if(filterwhere.length() > 0){
				filterwhere=filterwhere+" and ("+buf.toString()+")";
			}else{
				filterwhere="("+buf.toString()+ ")";
			}
		}
		// An empty result leaves the set's where clause untouched and caches nothing, so the next
		// call builds it again.
		if(filterwhere.length() > 0){
			// MobileSqlFormat formats the clause in the mobile user's context before it is set and
			// cached.
			MobileSqlFormat sql=new MobileSqlFormat(getMobileUserInfo(),filterwhere);
			String formattedwhere=sql.format();
			underlyingmboset.setWhere(formattedwhere);
			setGroupFilterCache(info.getName(),formattedwhere);
		}
		
		
	}
	
	
	
	/**
	 * Applies the lookup mbo filter.
	 * If no filter is defined, the application MboSet where remains untouched.
	 * If a filter is defined and there is a pre-existing where clause, the lookup mbo filter is
	 * appended to the where clause. Lookup parameter references in the filter are
	 * replaced with the actual values before executing.
	 */
	protected void applyLookupFilter(MobileAppMboQBE qbe,MobileAppMasterMboInfo info,MboSetRemote set) throws RemoteException, MXException {
		String filter=info.getLookupFilterWhereClause();
		if(filter == null || filter.equals("")){
			return;
		}

		String where=set.getWhere();
		
		// Example: where a = 1 and filter b = :MOBILE_ASSET.SITEID give a = 1 and b =
		// :MOBILE_ASSET.SITEID before the parameters are bound below.
		if(where == null || where.equals("")){
			where = filter;
		}else{
			where=where+" and "+filter;
		}
		
		//bind the lookup mobile parameters
		where=applyLookupParameters(qbe,where);
		set.setWhere(where);
	}
	//replaces application level mbo member variable references with their values
	private String applyLookupParameters(MobileAppMboQBE qbe,String where) throws MXException, RemoteException {
	
		// Each lookup token's value is set on a placeholder record of its object, and SqlFormat
		// then formats :attribute from that record, so the literal put into the clause is typed
		// like the attribute. One placeholder per object name is kept in remotes and reused.
		HashMap remotes=new HashMap();
		Enumeration e=qbe != null ? qbe.getLookupParameters() : new Vector().elements();
		while(e.hasMoreElements()){
			Map map=(Map)e.nextElement();
			String mboname=(String)map.get("OBJECT");
			String attributename=(String)map.get("FIELD");
			String value=qbe.getLookupParameter(mboname,attributename);
			MboRemote fake=null;
			if(remotes.containsKey(mboname)){
				fake=(MboRemote)remotes.get(mboname);
			}else{
				// addFakeAtEnd supplies a record used here only to carry values for formatting.
				fake=getMboSet(mboname).addFakeAtEnd();
				remotes.put(mboname,fake);
			}
			// Values starting with :MOBILE_ carry milliseconds since the epoch and are set as
			// dates; other values are set as given.
			if(value.startsWith(":MOBILE_")){
				String mobiletimestampstr=value.substring(":MOBILE_".length());
				long mobiletimestamp=Long.parseLong(mobiletimestampstr);
				Date date=new Date(mobiletimestamp);
				fake.setValue(attributename,date,11L);
			}else{
				fake.setValue(attributename,value,11L);
			}
			SqlFormat sqlformat=new SqlFormat(fake,":"+attributename);
			value=sqlformat.format();
			where=where.replaceAll(qbe.getRawLookupParameterKey(mboname,attributename),Matcher.quoteReplacement(value));
		}
		// Second pass for tokens left in the clause, written :MOBILE_<object>.<attribute>; for
		// :MOBILE_ASSET.SITEID group 1 is ASSET and group 2 is SITEID. The value comes from that
		// object's placeholder record, holding whatever the first pass set on it.
		String mobilesqlvarregex=":MOBILE_([\\w]+)\\.(\\w+)";
		
		// The matcher scans the clause as it stood after the first pass; each match replaces every
		// occurrence of that token in the working copy, with replaceAll reading the token as a
		// regular expression.
		Matcher m=Pattern.compile(mobilesqlvarregex).matcher(where);
		while(m.find()){			
			String source=m.group(0);
			String mboname=m.group(1);
			String attributename=m.group(2);
			MboRemote fake=null;
			if(remotes.containsKey(mboname)){
				fake=(MboRemote)remotes.get(mboname);
			}else{
				fake=getMboSet(mboname).addFakeAtEnd();
				remotes.put(mboname,fake);
			}
			SqlFormat sqlformat=new SqlFormat(fake,":"+attributename);
			String value=sqlformat.format();
			where=where.replaceAll(source,Matcher.quoteReplacement(value));
		}
		
		return where;
	}
	
	
	
	/**
	 * Adds the client's QBE values to the set under each attribute's server name; local attributes
	 * are skipped and the exact-match setting comes from the QBE object. Every QBE attribute must
	 * be defined for the data group.
	 */
	protected void applyQbeFilter(MobileAppMboQBE qbe,MobileAppMasterMboInfo info,MboSetRemote set) throws MXException, RemoteException{
		if(qbe == null){
			return;
		}
		set.setQbeExactMatch(qbe.isQbeExactMatch());
		for(Enumeration e=qbe.getQBEAttributes();e.hasMoreElements();){
			String attributename=(String)e.nextElement();
			
			String qbeval=qbe.getQBE(attributename);
			
			MobileAppMasterMboAttributeInfo attinfo=info.getAttributeInfo(attributename);
			if(!attinfo.isLocal()){
				set.setQbe(attinfo.getMboAttributeName(),qbeval);
			}			
		}
		
		
	}
	/**
	 * Applies the ordering
	 */
	protected void applyOrder(MobileAppMboOrder ordermobile,MobileAppMasterMboInfo info,MboSetRemote set) throws MXException, RemoteException {
		 // Sets the order by from the given order or, when null, the data group's default. Unknown
		 // and local attributes are skipped: STATUS ascending, a local attribute, then PRIORITY
		 // descending give STATUS ASC, PRIORITY DESC. If every attribute is skipped an empty order
		 // is set.
		 if(ordermobile == null){
			 ordermobile=info.getMobileAppMboOrder();
		 }
		 
		if(ordermobile == null){
			return;	
		}
		String order="";
		int i=0;
		
		for(Enumeration e=ordermobile.getOrderedAttributes();e.hasMoreElements();){

			String attributename=(String)e.nextElement();
			boolean ascending=ordermobile.getOrder(attributename);
			MobileAppMasterMboAttributeInfo attinfo=info.getAttributeInfo(attributename);
			if(attinfo == null){
				continue;
			}
			if(attinfo.isLocal()){
				continue;
			}
			String mbo_attributename=attinfo.getMboAttributeName();
			if(i++ > 0){
				order=order+", ";
			}
			order=order+mbo_attributename+(ascending ? " ASC" : " DESC");
			
		}
		set.setOrderBy(order);
	}
	/**
	 * Runs a named action on a server record: the record is found by unique ID in the set of the
	 * relationshipname data group, one row is added to the record's non-persistent set named
	 * actionname, every non-local mapped attribute of the client record is copied to it as a
	 * string, and the set is executed. A missing record returns silently.
	 */
	public void performAction(String relationshipname,Long id,MobileAppMbo mobilembo,String actionname) throws MXException,RemoteException{
		MobileAppMasterMboInfo info=getMobileAppMasterMboInfo(relationshipname);
		if(info == null){
			throw new MXSystemException("mobile","mobilembonotdefined",new Object[]{relationshipname});
		}
		MobileAppMasterMboInfo mobileinfo=getMobileAppMasterMboInfo(mobilembo.getName());
		if(mobileinfo == null){
			throw new MXSystemException("mobile","mobilembonotdefined",new Object[]{mobilembo.getName()});
		}
		try{
			String mbo_name=info.getMboName();
			MboSetRemote set=getMboSet(mbo_name);
			MboSetInfo setinfo=getMboSetInfo(mbo_name);
			String uniqueid=setinfo.getUniqueIDName();
			set.setQbe(uniqueid,""+id.longValue());
			MboRemote record=set.getMbo(0);
			if(record == null){
				return;
			}
			NonPersistentMboRemote dependent=null;
			NonPersistentMboSetRemote actions=null;
			actions=(NonPersistentMboSetRemote)record.getMboSet(actionname);
			dependent=(NonPersistentMboRemote)actions.add();
			int count=mobileinfo.getAttributeCount();
			for(int i=0;i<count;i++){
				MobileAppMasterMboAttributeInfo attinfo=mobileinfo.getAttributeInfo(i);	
				if(attinfo.isLocal()){
					continue;
				}
				String mbo_attributename=attinfo.getMboAttributeName();
				if(mbo_attributename.equals("")){
					continue;//no server attribute to copy to
				}
				dependent.setValue(mbo_attributename,mobilembo.getStringValue(attinfo.getName()));
				
	
			}
			actions.execute();
		}catch(MXException e){
			throw new MXApplicationException("mobile","performactionerror",e);
		}
	}
	
	
	/**
	 * Adds one dependent data group's server records under a client record. In plain mode every
	 * related record is added once. In incremental mode the queue is refreshed for the relation,
	 * records are read as INSERT then UPDATE rows owned by the parent's _ID, and pending deletes
	 * are appended as DELETE records.
	 */
	private void addAllDependents(MobileAppMasterMboInfo mobilembo_info,MobileAppMbo mobilembo,MboRemote mbo,String dependent_name,boolean is_toclient_incrementalupdate) throws Exception{
		
		if(dependent_name == null || dependent_name.trim().length() == 0){
			return;
		}
		
		// Data groups with a mobile mbo name are not brought down through the relationship.
		if(mobilembo_info.getMobileMboName() != null){
			return;
		}
		

		MboSetRemote dependents=mbo.getMboSet(dependent_name);
		String filter=mobilembo_info.getFilterWhereClause();
		// A filter of one character or less after trimming counts as none and clears the related
		// set's where clause.
		if(filter == null || filter.trim().length() <= 1){
			dependents.setWhere("");
		}else{
			dependents.setWhere(filter);
		}
		if(is_toclient_incrementalupdate && mobilembo_info.getMobileMboName() == null){
			IncrementalUpdateService incrementalupdateservice=getIncrementalUpdateService();
			String mobuniqueid_value=mobilembo.getStringValue("_ID");
			incrementalupdateservice.processIncrementalUpdate(mobileUserInfo,getMobileAppInfo(),dependents,mobilembo_info,mobuniqueid_value);	

		}
		
		
		
		MboRemote dependent=null;
		String types[]={"INSERT","UPDATE"};
		int typeindex=0;
		String relationshipname=dependents.getRelationship();
		String mobuniqueid_value=mobilembo.getStringValue("_ID");		
		for(int i=0;;){		

			if(is_toclient_incrementalupdate){
				if(typeindex >= types.length){
					break;
				}
				if(i == 0){
					// The parent's _ID is the owner record id, so only queue rows queued for this
					// parent are read.
					filterMboSetForChangeType(mobilembo_info,dependents,relationshipname,types[typeindex],mobuniqueid_value);
					dependents.reset();
				}
			}
			dependent=dependents.getMbo(i);
			// End of a change type: rewind and try UPDATE in incremental mode; plain mode ends
			// here.
			if(dependent == null){
				i=0;
				typeindex++;
				if(is_toclient_incrementalupdate && (typeindex < types.length)){
					continue;
				}else{
					break;
				}
			}
			i++;
			MobileAppMbo childmobilembo=null;
			childmobilembo=buildMobileAppMbo(dependent,mobilembo_info,mbo,mobilembo,is_toclient_incrementalupdate);
			if(is_toclient_incrementalupdate){
				String changetype=types[typeindex];
				childmobilembo.setStringValue("_CHANGETYPE",changetype);
			}
			// Hierarchical children are filed under CHILDREN, others under the data group name.
			if(mobilembo_info.isHierarchical()){
				mobilembo.addDependent("CHILDREN",childmobilembo);
			}else{
				mobilembo.addDependent(mobilembo_info.getName(),childmobilembo);
			}
			
			// Recurses so the grandchildren of this child are added the same way.
			buildDependentMobileAppMbos(mobilembo_info,childmobilembo,dependent,is_toclient_incrementalupdate);
		}
		if(is_toclient_incrementalupdate){
			MobileAppMbo mobChildmobilembos[]=buildDeletedMobileAppMbos(mobilembo_info,mobilembo,null);
			for(int j=0;j<mobChildmobilembos.length;j++){
				if(mobilembo_info.isHierarchical()){
					mobilembo.addDependent("CHILDREN",mobChildmobilembos[j]);
				}else{
					mobilembo.addDependent(mobilembo_info.getName(),mobChildmobilembos[j]);
				}
			}
		}
	
	}
	protected MobileAppMbo[] buildDeletedMobileAppMbos(MobileAppMasterMboInfo mbo_info,Integer maxrecords) throws MXException {
		return buildDeletedMobileAppMbos(mbo_info,null,maxrecords);
	}
	//get the deleted records that are under the provided parent mbo. null for top level mbo.
	protected MobileAppMbo[] buildDeletedMobileAppMbos(MobileAppMasterMboInfo mbo_info,MobileAppMbo parent_mobilembo,Integer maxrecords) throws MXException {
		
		// Turns the queue's deleted record IDs into DELETE records. With a parent, the service is
		// asked for deletes owned by the parent's _ID and maxrecords is not passed; without one,
		// no owner is given and maxrecords is. Records of a dependent data group need a parent,
		// since its _ID becomes their _OWNERID.
		MobileUserInfo mobileuserinfo=getMobileUserInfo();
		IncrementalUpdateService svc=getIncrementalUpdateService();
		Vector deletes=svc.getAllDeletedRecords(mobileuserinfo,mbo_info.getName(),parent_mobilembo != null ? parent_mobilembo.getStringValue("_ID") : null,parent_mobilembo != null ? null : maxrecords);
	
		MobileAppMbo mobilembos[]=new MobileAppMbo[deletes.size()];
		for(int i=0;i<deletes.size();i++){
			MobileAppMbo mobilembo=new MobileAppMbo();
			mobilembo.setAppName(getApplicationName());
			mobilembo.setName(mbo_info.getName());
			String mobuniqueid=(String)deletes.elementAt(i);
			mobilembo.setStringValue("_ID",mobuniqueid);
			if(mbo_info.isDependent()){
				mobilembo.setStringValue("_OWNERID",parent_mobilembo.getStringValue("_ID"));					
			}
			if(mbo_info.isHierarchical() && parent_mobilembo != null){
				mobilembo.setStringValue("_PARENTID",parent_mobilembo.getStringValue("_ID"));
			}
			mobilembo.setStringValue("_CHANGETYPE","DELETE");
			mobilembos[i]=mobilembo;
		}
		return mobilembos;
	
	}
	//convenience method
	protected void setMobileAppMboAttributeValue(String mobileattribute_name,MobileAppMbo mobilembo,MboRemote mbo,String attributename,int dataType) throws Exception{
		
		// Copies one server attribute into a client record by data type. A null record writes
		// nothing; a null value writes an explicit null. Dates travel as epoch milliseconds in a
		// long, other types keep their type, and unknown codes go as strings.
		if(mbo == null){
			return;
		}
		if(mbo.isNull(attributename)){
			mobilembo.setNullValue(mobileattribute_name);
			return;
		}
		switch(dataType){
		case 9:
		case 10:
		case 11:
			Date date=mbo.getDate(attributename);
			mobilembo.setLongValue(mobileattribute_name,date.getTime());
			break;
		case 1:
		case 2:
		case 3:
			mobilembo.setStringValue(mobileattribute_name,mbo.getString(attributename));
			break;
		case 4:
			mobilembo.setIntValue(mobileattribute_name,mbo.getInt(attributename));
			break;
		case 5:
			mobilembo.setLongValue(mobileattribute_name,mbo.getLong(attributename));
			break;
		case 6:
			mobilembo.setFloatValue(mobileattribute_name,mbo.getFloat(attributename));
			break;
		case 7:
		case 13:
			mobilembo.setDoubleValue(mobileattribute_name,mbo.getDouble(attributename));
			break;
		case 8:
			mobilembo.setBooleanValue(mobileattribute_name,mbo.getBoolean(attributename));
			break;
		case 12:
			mobilembo.setBinaryValue(mobileattribute_name,mbo.getBytes(attributename));
			break;
		default:
			mobilembo.setStringValue(mobileattribute_name,mbo.getString(attributename));
			break;
		
		}
	}
	
	
	
	/**
	 * Connectivity check: it only writes a debug log line with the login name.
	 */
	public void hello() throws MXException,RemoteException{
		if(MOBILEAPPSERVICELOGGER.isDebugEnabled()){
			MOBILEAPPSERVICELOGGER.debug("HELLO "+getMobileUserInfo().getUserInfo().getLoginUserName());
		}
	}
	/**
	 * Reads the version from /product/mobile.xml on the class path and formats it as
	 * major.minor.patch Build build, so values 1, 2, 3 and 45 give 1.2.3 Build 45. A missing file,
	 * a failed check or any error returns the empty string, and the stream is closed in every
	 * case.
	 */
	public String getVersion() throws MXException,RemoteException {
		final String ERROR_STRING="";
		Class clazz=getClass();
		InputStream stream=clazz.getResourceAsStream("/product/mobile.xml");
		if(stream == null){
			return ERROR_STRING;
		}
		try{
			HashMap versionProperties=VersionXML.isOKToGo(stream);
			if(versionProperties == null){
				return ERROR_STRING;
			}
			String name=(String)versionProperties.get("name");
			String major=(String)versionProperties.get("major");
			String minor=(String)versionProperties.get("minor");
			String patch=(String)versionProperties.get("patch");
			String buildNumber=(String)versionProperties.get("build");
			return major+"."+minor+"."+patch+" Build "+buildNumber;

		}catch(Throwable t){
			if(MOBILEAPPSERVICELOGGER.isErrorEnabled()){
				MOBILEAPPSERVICELOGGER.error("Failed to get Mobile version",t);
			}
			return ERROR_STRING;
		}finally{
			IOUtil.closeInputStream(stream);
		}
		
	}
	/**
	 * Both pending-transaction checks need setMobileAppService to have been called.
	 */
	public boolean hasPendingTransactions() throws MXException,RemoteException{
		return getMobileAppService().hasPendingTransactions(getMobileUserInfo());
		

	
	}
	public boolean hasPendingErrorTransactions() throws MXException,RemoteException{
		return getMobileAppService().hasPendingErrorTransactions(getMobileUserInfo());
	}
	
	public MobileAppMboData getIncrementalUpdateOfMobileMbos(String mobileAppMboInfoName,String queryids[],Integer currentThreadNum,Integer maxrecords) throws MXException, RemoteException {
		return getIncrementalUpdateOfMobileMbos(mobileAppMboInfoName,queryids,currentThreadNum,maxrecords,Boolean.FALSE);
	}
	
	/**
	 * One page of an incremental download for a data group, with currentThreadNum as the page
	 * start and maxrecords as the page size. If the queue already has pending rows, earlier chunks
	 * are acknowledged when the start is above 0, then the next chunk is marked and built.
	 * Otherwise the queue is first refilled from the set and the same is done without the
	 * acknowledgement. No pending rows gives an empty page.
	 */
	public MobileAppMboData getIncrementalUpdateOfMobileMbos(String mobileAppMboInfoName,String queryids[],Integer currentThreadNum,Integer maxrecords,Boolean forceall) throws MXException, RemoteException {

		MobileAppInfo appinfo=getMobileAppInfo();
		MobileAppMasterMboInfo info=appinfo.getMobileAppMasterMboInfo(mobileAppMboInfoName);
		
		
		if(info == null){
			return zeroMobileMbos(currentThreadNum);
		}
		// A pass starting at 0 drops the cached group filter so it is rebuilt from current
		// MOBILEQUERY rows.
		if(currentThreadNum.intValue() == 0){
			clearGroupFilterCache(info.getName());
		}
		MobileUserInfo mobileuserinfo=getMobileUserInfo();
		UserInfo userinfo=mobileuserinfo.getUserInfo();
		
		
		info.getMboName();
		
		
		IncrementalUpdateService incrementalupdateservice=getIncrementalUpdateService();
		MboSetRemote mboset=null;
		
		// forceall is passed as the include argument of this overload and, below, as the force
		// flag of processIncrementalUpdate.
		mboset=getMboSetForDownload(mobileAppMboInfoName,queryids,forceall);
		if(mboset == null){
			return zeroMobileMbos(currentThreadNum);
		}
		
		Connection connection=null;
		
		try{
			// Commits and rollbacks below are issued on the connection bound to the user's
			// connection key, which the finally block releases.
			connection=getConnection(userinfo);
			
			if(incrementalupdateservice.hasPendingRecords(mobileuserinfo,mobileAppMboInfoName)){
				if(currentThreadNum.intValue() > 0){
					// A start above 0 means the client received the chunks before it, so those are
					// acknowledged before the next one is marked.
					acknowledgePartialIncrementalUpdate(info,mboset,currentThreadNum);							
				}
				identifyRecordsToSend(info,mboset,currentThreadNum,maxrecords);
				MobileAppMboData mobilembodata=buildMobileAppMboData(mboset,currentThreadNum,maxrecords,mobileAppMboInfoName,true);
				// The commit follows the build so the chunk marks made by identifyRecordsToSend
				// are committed with the page.
				connection.commit();
				return  mobilembodata;
			}
			
			
			incrementalupdateservice.processIncrementalUpdate(mobileUserInfo,getMobileAppInfo(),mboset,info,forceall.booleanValue());
			connection.commit();
			if(incrementalupdateservice.hasPendingRecords(mobileuserinfo,mobileAppMboInfoName)){
				identifyRecordsToSend(info,mboset,currentThreadNum,maxrecords);
				MobileAppMboData mobilembodata=buildMobileAppMboData(mboset,currentThreadNum,maxrecords,mobileAppMboInfoName,true);
				connection.commit();
				return  mobilembodata;
			}
		}catch(Exception e){
			// Any failure is logged, rolled back and replaced by getMobileAppMbosError.
			MOBILEAPPSERVICELOGGER.error("Failed to get Mobile Mbo objects for "+mobileAppMboInfoName,e);
			try{
				if(connection != null){
					connection.rollback();
				}
			}catch(Exception e1){
				
			}
			throw new MXApplicationException("mobile","getMobileAppMbosError");
			
		}finally{
			try{
				if(connection != null){
					freeConnection(userinfo);				
				}
			}catch(Exception e){
			}
			try{
				
				// The set is reset in every case to release the rows read for this page.
				if(mboset != null){
					mboset.reset();
				}
			}catch(Exception e){
			}
		}
		return zeroMobileMbos(currentThreadNum);
			
	}

  /**
   * Remote interface for enterprise bean: used to execute incremental update of Mobile MBOs
   */
  public MobileAppMboData getIncrementalUpdateOfMobileMbos(String mobileAppMasterMboInfoName, Integer beginIndex, Integer endIndex) throws MXException, RemoteException
  {
    // Older form of the incremental page: beginIndex is the start and endIndex goes where the
    // other form passes maxrecords, so it acts as the page size. The set comes from the download
    // overload with group and ad hoc filters, and processIncrementalUpdate runs without a force
    // flag.
    MobileAppMboData mads;

    MobileAppInfo mai = getMobileAppInfo();
    MobileAppMasterMboInfo mamboInfo = mai.getMobileAppMasterMboInfo(mobileAppMasterMboInfoName);
    if (mamboInfo == null)
    {
      mads = zeroMobileMbos(beginIndex);
      return mads;
    }

    // Clear the group filter cache on the first batch
    if (beginIndex.intValue() == 0)
    {
      clearGroupFilterCache(mamboInfo.getName());
    }

    MobileUserInfo mobileUserInfo = getMobileUserInfo();
    UserInfo ui = mobileUserInfo.getUserInfo();

    mamboInfo.getMboName();
    IncrementalUpdateService ius = getIncrementalUpdateService();
    // call getMboSetForDownload to filter the ANYUSER records.
    MboSetRemote msr = getMboSetForDownload(mobileAppMasterMboInfoName);
    if (msr == null)
    {
      mads = zeroMobileMbos(beginIndex);
      return mads;
    }

    // Get DB Connection
    Connection connection = null;
    try
    {
      connection = this.getConnection(ui);
      // If records are still pending in the incremental update queue,
      // send the next set of them to the client.

      if (ius.hasPendingRecords(mobileUserInfo, mobileAppMasterMboInfoName))
      {
        // In case of partial incremental update acknowledged by the Client
        // mark the acknowledged records before sending the next ones
        if (beginIndex > 0)
        {
          acknowledgePartialIncrementalUpdate(mamboInfo, msr, beginIndex);
        }

        // Mark the records to return to the client.
        identifyRecordsToSend(mamboInfo, msr, beginIndex, endIndex);

        mads = buildMobileAppMboData(msr, beginIndex, endIndex, mobileAppMasterMboInfoName, true);

        connection.commit();
        return mads;
      }

      // Fill the incremental update queue with the changed records.
      ius.processIncrementalUpdate(this.mobileUserInfo, getMobileAppInfo(), msr, mamboInfo);

      connection.commit();

      // identify the queued records that need to be sent back
      if (ius.hasPendingRecords(mobileUserInfo, mobileAppMasterMboInfoName))
      {
        identifyRecordsToSend(mamboInfo, msr, beginIndex, endIndex);

        mads = buildMobileAppMboData(msr, beginIndex, endIndex, mobileAppMasterMboInfoName, true);

        connection.commit();
        return mads;
      }

    }
    catch (Exception e)
    {
      MOBILEAPPSERVICELOGGER.error("Failed to get Mobile Mbo objects for " + mobileAppMasterMboInfoName, e);
      try
      {
        if (connection != null)
        {
          connection.rollback();
        }
      }
      catch (Exception ee)
      {
        // Ignore
      }
      throw new MXApplicationException("mobile", "getMobileAppMbosError");
    }
    finally
    {
      try
      {
        if (connection != null)
        {
          freeConnection(ui);
        }
      }
      catch (Exception ee)
      {
        // Ignore
      }
      if (msr != null)
      {
        // always reset to cleanup intermediate mboset
        try
        {
          msr.reset();
        }
        catch (Exception e)
        {
          // Ignore.
        }
      }
    }

    mads = zeroMobileMbos(beginIndex);
    return mads;
  }

  /**
   * This method acknowledges a completed incremental update, marking the pending records of the queue as acknowledged.
   */
  public void acknowledgeIncrementalUpdate(String mobileAppMasterMboInfoName) throws MXException, RemoteException
  {
    // An undefined data group, or one with no pending rows, is ignored.
    MobileAppInfo mai = getMobileAppInfo();
    MobileAppMasterMboInfo mamboInfo = mai.getMobileAppMasterMboInfo(mobileAppMasterMboInfoName);
    if (mamboInfo == null)
    {
      return;
    }

    IncrementalUpdateService ius = getIncrementalUpdateService();
    // check to ensure the acknowledgement is valid for this deviceId
    if (ius.hasPendingRecords(getMobileUserInfo(), mobileAppMasterMboInfoName))
    {
      ius.updateAcknowledgedRecords(getMobileUserInfo(), mamboInfo);
    }
  }

  /**
   * get the connection of the mxserver
   * 
   * @exception MXException,RemoteException
   */
  private Connection getConnection(UserInfo ui) throws MXException, RemoteException
  {
    // get a connection for this session
    return MXServer.getMXServer().getDBManager().getConnection(ui.getConnectionKey());
  }

  /**
   * free the connection of the mxserver
   * 
   * @exception MXException,RemoteException
   */
  private void freeConnection(UserInfo ui) throws MXException, RemoteException
  {
    // Releases the connection taken by getConnection for the same key; callers in this class pair
    // the two in a finally block.
    MXServer.getMXServer().getDBManager().freeConnection(ui.getConnectionKey());
  }

  /**
   * Marks the records of a partially acknowledged incremental update as acknowledged.
   * 
   * @param mamboInfo
   * @throws MXException
   * @throws RemoteException
   */
  protected void acknowledgePartialIncrementalUpdate(MobileAppMasterMboInfo mamboInfo, MboSetRemote masterMBOSet, Integer beginIndex) throws MXException, RemoteException
  {
    IncrementalUpdateService ius = getIncrementalUpdateService();
    ius.updateAcknowledgedPartialRecords(getMobileUserInfo(), mamboInfo, beginIndex);
  }

  /**
   * Identify the records to sync back to the device.
   * 
   * @param mamboInfo
   * @param beginIndex
   * @param endIndex
   * @throws MXException
   * @throws RemoteException
   */
  protected void identifyRecordsToSend(MobileAppMasterMboInfo mamboInfo, MboSetRemote masterMBOSet, Integer beginIndex, Integer endIndex) throws MXException, RemoteException
  {
    IncrementalUpdateService ius = getIncrementalUpdateService();
    ius.identifyRecordsToSend(getMobileUserInfo(), mamboInfo, masterMBOSet, beginIndex, endIndex);
  }

  /**
   * Remote interface for enterprise bean: used for data transaction from mobile client execute data transaction on
   * applications using the mobile suite
   * 
   * @throws MXException
   * @throws RemoteException
   */
  public void performDataTransaction(MobileAppMboChange change) throws MXException, RemoteException
  {
    // Applies one uploaded change. An undefined data group is ignored. On success a result row is
    // queued through recordDataTransactionResult. An application error removes attachment files
    // written for it and queues an error row carrying the change; it is not rethrown, so the
    // client learns of it from getDataTransactionResult. Any other failure becomes datatxnerr
    // naming the data group and record id.
    MobileAppMbo mam = change.getMobileAppMbo();
    MobileAppMasterMboInfo mamboInfo = this.getMobileAppMasterMboInfo(mam.getName());
    if (mamboInfo == null)
    {
      return;
    }

    try
    {
      // call do transaction
      performDataTransaction(mam, mamboInfo);

      // record the data transaction result
      recordDataTransactionResult(mam, mamboInfo);

    }
    catch (MXApplicationException ae)
    {
      // Remove attachment docs written for the failed transaction
      removeAttachDocsWritten();
      // record the data transaction error
      recordDataTransactionResult(mam, mamboInfo, ae, change);
    }
    catch (Throwable e)
    {
      throw new MXSystemException("system", "datatxnerr", new Object[]
      { mamboInfo.getName(), new Long(mam.getId()) }, e);
    }
  }

  /**
   * Remote interface for enterprise bean: used for data transaction from mobile client. Unlike
   * performDataTransaction, application errors are thrown instead of being recorded.
   * 
   * @throws MXException
   * @throws RemoteException
   * @param change
   */
  public void performDataTransactionGivenUpOnError(MobileAppMboChange change) throws MXException, RemoteException
  {
    // Same as performDataTransaction except that an application error is not queued: the written
    // files are removed and the error is rethrown wrapped in datatxnerr.
    MobileAppMbo mam = change.getMobileAppMbo();
    MobileAppMasterMboInfo mamboInfo = this.getMobileAppMasterMboInfo(mam.getName());
    if (mamboInfo == null)
    {
      return;
    }

    try
    {
      // call do transaction
      performDataTransaction(mam, mamboInfo);

      // record the data transaction result
      recordDataTransactionResult(mam, mamboInfo);
    }
    catch (MXApplicationException ae)
    {
      // Remove attachment docs written for the failed transaction
      removeAttachDocsWritten();
      throw new MXSystemException("system", "datatxnerr", new Object[]
          { mamboInfo.getName(), new Long(mam.getId()) }, ae);
    }
    catch (Throwable e)
    {
      throw new MXSystemException("system", "datatxnerr", new Object[]
          { mamboInfo.getName(), new Long(mam.getId()) }, e);
    }
  }

  /**
   * internal method to perform the actual data transaction
   * 
   * @throws Throwable
   */
  protected void performDataTransaction(MobileAppMbo mam, MobileAppMasterMboInfo mamboInfo) throws Throwable
  {
    // Get DB Connection
    Connection connection = getConnection(getUserInfo());
    // Any failure rolls the user's connection back before the same exception is rethrown, and the
    // connection is freed in every case. No commit is issued here.
    try
    {
      performDataTransactionInternal(mam, mamboInfo);
    }
    catch (Throwable e)
    {
      try
      {
        if (connection != null)
        {
          connection.rollback();
        }
      }
      catch (Throwable t)
      {
      }
      if (e instanceof MXException)
      {
        throw (MXException) e;
      }
      if (e instanceof RemoteException)
      {
        throw (RemoteException) e;
      }
      throw e;
    }
    finally
    {
      freeConnection(getUserInfo());
    }
  }

  /**
   * internal method to perform the actual data transaction
   * 
   * @exception MXException
   * @exception RemoteException
   */
  protected void performDataTransactionInternal(MobileAppMbo mam, MobileAppMasterMboInfo mamboInfo) throws MXException, RemoteException
  {

    // mam : the mobile client's master mbo.
    // mamboInfo : the server side registered Mobile Application Info

    String masterMboName = mamboInfo.getMboName();

    // first thing, delete any existing transactions from the error table
    cleanupErrTransactionData(mam, true);
    cleanupRegularErrTransactionData(mam);

    // The handler is looked up by the data group name of the uploaded record.
    DataTransactionHandler dth = this.getDataTransactionHandler(mamboInfo.getName());

    // A handler that can ignore this change, in general or for this record, takes it over: it
    // applies the change itself and nothing else runs.
    if (dth != null && (dth.canIgnoreChanges() || dth.canIgnoreChanges(mam, mamboInfo)))
    {
      // just call the DataTransactionHandler to perform customization
      dth.applyChanges(mam, mamboInfo, null);
      return;

    }
    else if (masterMboName == null)
    {
      // No master mbo: only the DataTransactionHandler, if registered, applies the changes.
      if (dth != null)
      {
        dth.applyChanges(mam, mamboInfo, null);
      }
      return;
    }

    // Order of the steps below: the master change, then before-save hooks, validation, the
    // transaction save, after-save hooks, a workflow start for a new record and a final set save.
    // Hooks after the save see stored records, and the set is reset whatever happens.
    MboSetRemote masterMBOSet = null;
    try
    {

      if (dth != null)
      {
        masterMBOSet = dth.getMboSet(mam, mamboInfo);
      }
      if (masterMBOSet == null)
      {
        masterMBOSet = this.getMboSet(mamboInfo.getMboName());
      }

      MXTransaction mxTransaction = masterMBOSet.getMXTransaction();
      // Maps each client record to the server record it produced; the hooks and validation look
      // dependent records up in it.
      Hashtable undoList = new Hashtable();
      MboRemote newMboRemote = null;

      // A deleted record is handled first; a record that is both new and modified is created, not
      // updated.
      if (mam.isDeleted())
      {
        // Delete the parent mobileapp mbo obj
        deleteMbo(masterMBOSet, mamboInfo, mam, undoList);
      }
      else // new or modified state
      {
        if (mam.isNew())
        {
          newMboRemote = createMbo(masterMBOSet, mamboInfo, mam, undoList);
        }
        else if (mam.isModified())
        {
          // Update the parent mobileapp mbo obj
          updateMbo(masterMBOSet, mamboInfo, mam, undoList);
        }

      }
      // apply any non-autohandled changes after all changes have been done.
      applyChangesBeforeSave(masterMBOSet, mamboInfo, mam, undoList);

      // perform validation
      validateForBetterErrors(masterMBOSet, mamboInfo, mam, undoList);

      // Save the mbos to database
      mxTransaction.save();

      // apply changes that need the saved records
      applyChangesAfterSave(masterMBOSet, mamboInfo, mam, undoList);

      // Workflow starts only for a created master record and only after the transaction save,
      // because it reads the stored record back by its unique columns.
      if (newMboRemote != null)
      {
        autoInitiateWorkflowProcess(newMboRemote, mxTransaction);
      }

      masterMBOSet.save();
    }
    finally
    {
      if (masterMBOSet != null)
      {
        masterMBOSet.reset();
      }
    }

  }

  /**
   * Starts the workflow process configured for the new record's object, if any: the stored copy is
   * found by exact match on every unique column, the active WFPROCESS row with that process name
   * is read, and the workflow is initiated on the stored record. Any missing piece returns without
   * error; both sets are closed.
   */
  protected void autoInitiateWorkflowProcess(MboRemote newMbo, MXTransaction mxTransaction) throws MXException, RemoteException
  {
    AutoInitCache autoInit = (AutoInitCache) MXServer.getMXServer().getFromMaximoCache("AUTOINIT");
    String process = autoInit.getProcess(newMbo);
    if (process == null)
    {
      return;
    }
    MXServer server = MXServer.getMXServer();
    MboSetInfo mboSetInfo = server.getMaximoDD().getMboSetInfo(newMbo.getName());
    if (mboSetInfo == null)
    {
      return;
    }
    MboSetRemote storedMboSet = MXServer.getMXServer().getMboSet(newMbo.getName(), getUserInfo());
    MboSetRemote processMboSet = null;
    try
    {
      storedMboSet.setQbeExactMatch(true);
      HashSet uniqueCols = (HashSet) mboSetInfo.getAllUniqueColumns();
      Iterator iter = uniqueCols.iterator();
      while (iter.hasNext())
      {
        String key = (String) iter.next();
        storedMboSet.setQbe(key, newMbo.getString(key));
      }
      storedMboSet.reset();
      MboRemote storedMbo = storedMboSet.getMbo(0);
      if (storedMbo == null)
      {
        return;
      }

      processMboSet = server.getMboSet("WFPROCESS", getUserInfo());
      // get the process mbo
      SqlFormat sqlf = new SqlFormat("processname = :1 and active = :yes");
      sqlf.setObject(1, "WFPROCESS", "PROCESSNAME", process);

      processMboSet.setWhere(sqlf.format());
      WFProcess wfProcess = (WFProcess) processMboSet.getMbo(0);

      if (wfProcess == null)
      {
        // Could not get the process
        return;
      }
      wfProcess.initiateWorkflow(storedMbo, "");
    }
    finally
    {
      storedMboSet.close();
      if (processMboSet != null)
      {
        processMboSet.close();
      }
    }
  }

  /**
   * overloaded method for recording the data transaction.
   * 
   * @exception MXException
   * @exception RemoteException
   */
  protected void recordDataTransactionResult(MobileAppMbo mam, MobileAppMasterMboInfo mamboInfo) throws MXException, RemoteException
  {
    recordDataTransactionResult(mam, mamboInfo, null, null);
  }

  /**
   * record the data transaction result from the server.
   * 
   * @exception MXException
   * @exception RemoteException
   */
  protected void recordDataTransactionResult(MobileAppMbo mam, MobileAppMasterMboInfo mamboInfo, MXApplicationException ae, MobileAppMboChange changes) throws MXException, RemoteException
  {
    // Get DB Connection
    Connection conn = null;
    // Queues one MOBILEDATATXNQ row for the transaction. On an application error it stores the
    // message and the serialized change; any failure here becomes failtorecorddatatxn. When ae is
    // non-null, changes must be non-null too, because its record is marked and serialized.
    DBManager dbm = null;
    try
    {
      dbm = MXServer.getMXServer().getDBManager();
      conn = dbm.getConnection(getUserInfo().getConnectionKey());

      MboSetRemote datatxnmbos = getMboSet("MOBILEDATATXNQ");

      MboRemote datatxnmbo = datatxnmbos.add();
      datatxnmbo.setValue("APP", getApplicationName());
      datatxnmbo.setValue("USERID", getUserInfo().getUserName());
      datatxnmbo.setValue("MOBILEDEVICEID", getMobileUserInfo().getMobileId());
      // keep track of the related group when the transaction was keyed in
      datatxnmbo.setValue("DATAGROUPNAME", mamboInfo.getName());
      datatxnmbo.setValue("RECORDID", mam.getId());
      // OWNERDATAGROUPNAME and OWNERRECORDID always name the master record, while DATAGROUPNAME
      // and RECORDID may be moved to a failing dependent below; getLatestTransactionData finds
      // rows by the owner pair.
      datatxnmbo.setValue("OWNERDATAGROUPNAME", mamboInfo.getName());
      datatxnmbo.setValue("OWNERRECORDID", mam.getId());
      datatxnmbo.setValue("TXNPOSTTIME", MXServer.getMXServer().getDate());
      // Every row starts as a success; the error branch sets it to true.
      datatxnmbo.setValue("ISERROR", false);

      String errorMessage = "";
      String dependentDataFunction = "";
      if (ae != null)
      {
        datatxnmbo.setValue("ISERROR", true);
        if (ae instanceof MobileDependentDataException)
        {
          MobileDependentDataException mdde = (MobileDependentDataException) ae;
          dependentDataFunction = mdde.getDependentDataFunction();
          // Attribute the error to the dependent record when it is known.
          if (mdde.getDependentRecordId() != 0 && mdde.getDependentMobileMboName() != null)
          {
            datatxnmbo.setValue("DATAGROUPNAME", mdde.getDependentMobileMboName());
            datatxnmbo.setValue("RECORDID", mdde.getDependentRecordId());
          }
          // The message comes from the wrapped exception, formatted in the context of the master
          // data group's set when it is an MXException; a dependent function name is put in front
          // as function - message.
          Throwable ce = mdde.getOriginalException();
          if (ce instanceof MXException)
          {
            errorMessage = ((MXException) ce).getMessage(getMboSet(mamboInfo.getMboName()));
          }
          else
          {
            errorMessage = ce.getMessage();
          }
          if (dependentDataFunction.length() > 0)
          {
            errorMessage = dependentDataFunction + " - " + errorMessage;
          }
        }
        else
        {
          errorMessage = ae.getMessage(getMboSet(mamboInfo.getMboName()));
        }
        if (errorMessage != null)
        {
          // Truncate error messages in case they are too long for the field.
          if (errorMessage.length() > 255)
          {
            // Example: a 300-character message keeps its first 255 characters.
            errorMessage = errorMessage.substring(0, 255);
          }
          datatxnmbo.setValue("ERRORMESSAGE", errorMessage);
        }

        // Mark the client record as in error and store the serialized change with the result.
        Object[] wrappedChange = new Object[1];

        // The client record is marked before serialization, so the stored change carries _ERR and
        // _ERRMSG.
        changes.getMobileAppMbo().setBooleanValue("_ERR", true);
        
        if (errorMessage != null)
        {
          changes.getMobileAppMbo().setStringValue("_ERRMSG", errorMessage);
        }

        wrappedChange[0] = changes;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Standard Java serialization of a one-element array holding the change;
        // getLatestTransactionData reads TXNDATA back expecting exactly this shape.
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(wrappedChange);
        oos.flush();
        datatxnmbo.setValue("TXNDATA", baos.toByteArray());

      }
      else
      {
        // On success the incremental update service drops this record's digest for the device, so
        // the next update sends the record back as the server applied it.
        getIncrementalUpdateService().deleteRecord(conn, this.getMobileUserInfo(), mamboInfo, mam.getId() + "");
      }

      datatxnmbos.save();

    }
    catch (Throwable t)
    {
      throw new MXSystemException("mobile", "failtorecorddatatxn", t);
    }
    finally
    {
      if (dbm != null && conn != null)
      {
        dbm.freeConnection(getUserInfo().getConnectionKey());
      }
    }
  }

  /**
   * Returns the pending data transaction results for this device.
   * 
   * @exception MXException
   * @exception RemoteException
   */
  public MobileAppMboData getDataTransactionResult(Integer beginIndex, Integer endIndex) throws MXException, RemoteException
  {
    // Returns the queued results for this device. When no row is PENDING, rows not yet sent
    // (ackstatus null) are first promoted to PENDING, so a batch repeats until
    // acknowledgeDataTransactionResult deletes it: with A and B pending and C new, calls return A
    // and B, and after the acknowledgement the next call promotes and returns C.
    MboSetRemote datatxnMboSet = getMboSet("MOBILEDATATXNQ");
    MobileAppMboData mads = null;
    try
    {
      datatxnMboSet.setQbeExactMatch(true);
      datatxnMboSet.setQbe("APP", getApplicationName());
      datatxnMboSet.setQbe("USERID", getUserInfo().getUserName());
      datatxnMboSet.setQbe("MOBILEDEVICEID", getMobileUserInfo().getMobileId());
      // make sure not to pick up old records
      datatxnMboSet.setQbe("ACKSTATUS", "PENDING");
      datatxnMboSet.reset();
      if (datatxnMboSet.getMbo(0) == null) // we don't have data
      {
        // mark the data for sending
        identifyDataTransactionResultToSend();
      }

      // Reset again so the rows just promoted by identifyDataTransactionResultToSend are read.
      datatxnMboSet.reset();
      // Paged through the _MOBILEDATATXNQ data group definition in plain mode.
      mads = buildMobileAppMboData(datatxnMboSet, beginIndex, endIndex, "_MOBILEDATATXNQ");
    }
    catch (Exception e)
    {
      MOBILEAPPSERVICELOGGER.error("Failed to get Mobile Mbo objects for MOBILEDATATXNQ", e);
      throw new MXApplicationException("mobile", "getDataTransactionResult");
    }
    return mads;
  }

  /**
   * Promotes unsent result rows (ackstatus null) for this application, user and device to PENDING
   * in one JDBC update and commits it; failures roll back and become failtoidentifydatatxnrecs.
   */
  protected void identifyDataTransactionResultToSend() throws MXException, RemoteException
  {
    Connection connection = null;
    PreparedStatement stmt = null;
    DBManager dbm = null;
    String appName = null;
    String userID = null;
    String mobileDeviceID = null;

    UserInfo ui = getUserInfo();
    appName = getMobileUserInfo().getApplicationName();
    userID = ui.getUserName();
    mobileDeviceID = getMobileUserInfo().getMobileId();

    try
    {
      dbm = MXServer.getMXServer().getDBManager();
      // Get DB Connection
      connection = dbm.getConnection(ui.getConnectionKey());

      StringBuffer sb = new StringBuffer();

      sb.append("update mobiledatatxnq set ackstatus = 'PENDING' ");
      sb.append(" where app = ? and userid = ? and mobiledeviceid = ?");
      // This indicates that this record is recently generated.
      sb.append(" and ackstatus is null");

      SqlFormat sqlf = new SqlFormat(sb.toString());
      stmt = connection.prepareStatement(sqlf.format());
      stmt.setString(1, appName);
      stmt.setString(2, userID);
      // The device ID must be numeric; a non-numeric value throws NumberFormatException, which the
      // catch below turns into failtoidentifydatatxnrecs.
      stmt.setLong(3, Long.valueOf(mobileDeviceID).longValue());
      stmt.executeUpdate();

      connection.commit();
    }
    catch (Exception ee)
    {
      MOBILEAPPSERVICELOGGER.error("Failed to Identify Data Transaction Result to send to device", ee);
      if (connection != null)
      {
        try
        {
          connection.rollback();
        }
        catch (SQLException e)
        {
          e.printStackTrace();
        }

      }
      throw new MXSystemException("mobile", "failtoidentifydatatxnrecs");
    }
    finally
    {
      try
      {
        if (stmt != null)
        {
          stmt.close();
        }
      }
      catch (Exception ee)
      {
        // ignore
      }
      if (dbm != null && connection != null)
      {
        dbm.freeConnection(ui.getConnectionKey());
      }

    }
  }

  /**
   * Deletes the data transaction results acknowledged by the client.
   * 
   * @exception MXException
   * @exception RemoteException
   */
  public void acknowledgeDataTransactionResult() throws MXException, RemoteException
  {

    Connection connection = null;
    PreparedStatement stmt = null;
    PreparedStatement stmt1 = null;
    DBManager dbm = null;
    String appName = null;
    String userID = null;
    String mobileDeviceID = null;

    UserInfo ui = getUserInfo();
    appName = getMobileUserInfo().getApplicationName();
    userID = ui.getUserName();
    mobileDeviceID = getMobileUserInfo().getMobileId();

    try
    {
      dbm = MXServer.getMXServer().getDBManager();
      // Get DB Connection
      connection = dbm.getConnection(ui.getConnectionKey());

      StringBuffer sb = new StringBuffer();

      // Only PENDING rows are deleted, so rows created after the last getDataTransactionResult
      // survive and are sent next time.
      sb.append("delete from mobiledatatxnq ");
      sb.append(" where app = ? and userid = ? and mobiledeviceid = ? ");
      sb.append(" and ackstatus = 'PENDING'");

      SqlFormat sqlf = new SqlFormat(sb.toString());
      stmt = connection.prepareStatement(sqlf.format());
      stmt.setString(1, appName);
      stmt.setString(2, userID);
      stmt.setLong(3, Long.valueOf(mobileDeviceID).longValue());
      stmt.executeUpdate();

      connection.commit();
    }
    catch (Exception ee)
    {
      MOBILEAPPSERVICELOGGER.error("Failed to acknowledge data transaction result", ee);
      if (connection != null)
      {
        try
        {
          connection.rollback();
        }
        catch (SQLException e)
        {
          e.printStackTrace();
        }

      }
      throw new MXSystemException("mobile", "failtodeletedatatxnrecs");
    }
    finally
    {
      try
      {
        if (stmt != null)
        {
          stmt.close();
        }
      }
      catch (Exception ee)
      {
        // ignore
      }

      try
      {
        if (stmt1 != null)
        {
          stmt1.close();
        }
      }
      catch (Exception ee)
      {
        // ignore
      }
      if (dbm != null && connection != null)
      {
        dbm.freeConnection(ui.getConnectionKey());
      }

    }
  }

  /**
   * Get the data transaction handler for the master mbo
   * 
   * @return DataTransactionHandler
   * @throws MXException
   * @throws RemoteException
   */
  protected DataTransactionHandler getDataTransactionHandler(String mobileMasterMboName) throws MXException, RemoteException
  {
    return (DataTransactionHandler) dataTransactionHandlers.get(mobileMasterMboName);
  }

  /**
   * Register the mobile application's data txn implementation
   * 
   * @throws MXException
   * @throws RemoteException
   */
  protected void registerDataTransactionHandler(String mobileMasterMboName, DataTransactionHandler dth) throws MXException, RemoteException
  {
    // Registration is refused silently for an undefined data group. The handler receives the
    // current MobileUserInfo now, so it must be registered after setMobileUserInfo.
    MobileAppMasterMboInfo mInfo = getMobileAppMasterMboInfo(mobileMasterMboName);
    if (mInfo == null)
    {
      return;
    }
    dataTransactionHandlers.put(mobileMasterMboName, dth);
    dth.setMobileUserInfo(getMobileUserInfo());
  }

  protected void unregisterDataTransactionHandler(String mobileMasterMboName)
  {
    dataTransactionHandlers.remove(mobileMasterMboName);
  }

  /**
   * Get the attribute provider for the attribute
   * 
   * @return AttributeValueProvider
   */
  protected AttributeValueProvider getAttributeValueProvider(String mobileMasterMboName)
  {
    return (AttributeValueProvider) attributeValueProviders.get(mobileMasterMboName);
  }

  /**
   * Register the attribute value provider for the attribute.
   * 
   * @throws MXException
   * @throws RemoteException
   */
  protected void registerAttributeValueProvider(String mobileMasterMboName, AttributeValueProvider avp) throws MXException, RemoteException
  {
    // Like registerDataTransactionHandler, ignored for an undefined data group.
    MobileAppMasterMboInfo mInfo = getMobileAppMasterMboInfo(mobileMasterMboName);
    if (mInfo == null)
    {
      return;
    }
    attributeValueProviders.put(mobileMasterMboName, avp);
  }

  protected void unregisterAttributeValueProvider(String mobileMasterMboName)
  {
    attributeValueProviders.remove(mobileMasterMboName);
  }

  /**
   * read the doclink properties. Cache the properties after the first retrieval.
   * 
   * @return
   */
  public Properties getDocLinkProperties()
  {
    // A failed load leaves the properties empty, so the next call tries again; callers always get
    // a non-null object.
    if (null != docLinkProperties && !docLinkProperties.isEmpty())
    {
      return docLinkProperties;
    }
    InputStream is = null;
    try
    {
      is = this.getClass().getResourceAsStream("/doclink.properties");
      // A missing resource gives a null stream and load throws, which is logged; the stream is
      // closed only after a successful load.
      docLinkProperties.load(is);
      is.close();
    }
    catch (Exception e)
    {
      MOBILEAPPSERVICELOGGER.error("Failed to load /doclink.properties", e);
    }

    return docLinkProperties;

  }

  /**
   * Builds a file name that does not yet exist in the doc store directory by appending the current time to the
   * document name, before its extension.
   */
  private String getUniqueAttachDocFileName(String docStoreDir, String fileName)
  {
    String nameToUpload = docStoreDir + File.separator + fileName;
    String appendString = "";
    String docName = fileName; // just for appending date.
    String extension = "";
    // Example: report.pdf becomes report plus the current milliseconds plus .pdf; a name whose
    // only dot is its first character, such as .cfg, keeps the whole name as the base. The loop
    // repeats until no such file exists, and only the bare name is returned.
    int x = fileName.lastIndexOf(".");
    if (x > 0)
    {
      extension = fileName.substring(x);
      docName = fileName.substring(0, x);
    }

    do
    {
      Date d = new Date(); // use current date time
      appendString = docName + d.getTime() + extension;
      nameToUpload = docStoreDir + File.separator + appendString;

    }
    while (new File(nameToUpload).exists() == true);

    return appendString;
  }

  /**
   * Deletes each written file, ignoring delete failures, and starts a new empty list.
   */
  protected void removeAttachDocsWritten()
  {
    int size = attachDocsWritten.size();
    for (int i = 0; i < size; i++)
    {
      String fileName = (String) attachDocsWritten.get(i);
      File f = new File(fileName);
      f.delete();
    }
    attachDocsWritten = new ArrayList();
    return;
  }

	/**
	 * The path is recorded only after a complete write, so a failed write is not in the cleanup
	 * list; any failure becomes failtowritefile.
	 */
	private void writeAttachDocFile(String fileName, byte[] content) throws MXException {
		try {
			File fout = new File(fileName);
			FileOutputStream fos = new FileOutputStream(fout);
			try {
				fos.write(content);
			} finally {
				fos.close();
			}
			attachDocsWritten.add(fileName);
		} 
		catch (Exception e) {
			throw new MXSystemException("system", "failtowritefile");
		}
	}

	/**
	 * True when the file's canonical path lies under the folder's canonical path. Canonical paths
	 * resolve .. and links, and the trailing separator keeps /data/att from matching /data/att2/x.
	 * An IOException counts as outside.
	 */
	private boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Empty properties mean not loaded, so a failed load is retried on the next call; an unknown
	 * MIME type returns null.
	 */
	private String getMimeExtensionType(String mimeType) {
		if (mimeProperties.size() > 0) {
			return mimeProperties.getProperty(mimeType);
		}
		InputStream is = null;
		try {
			is = this.getClass().getResourceAsStream("/mobile/attachdoc/mimeextension.properties");
			mimeProperties.load(is);
		} catch (Exception e) {
			MOBILEAPPSERVICELOGGER.error("Failed to load /mobile/attachdoc/mimeextension.properties", e);
		} finally {
			IOUtil.closeInputStream(is);
		}
		return mimeProperties.getProperty(mimeType);
	}

	/**
	 * Stores an uploaded attachment as a file and points the DOCLINKS record at it. The directory
	 * is the default Attachments path from the DOCLINK service, else mxe.doclink.doctypes.defpath
	 * from doclink.properties, else an error. The name is FILENAME with the MIME extension added,
	 * or signature.png for signatures, made unique with a timestamp.
	 */
	protected void applyAttachDocMboChanges(MobileAppMasterMboInfo masterMboInfo, MobileAppMbo srcMbo, MboRemote tgtMboRemote)
			throws MXException, RemoteException {
		// extract file content first and then construct filenames
		byte[] fileContent = srcMbo.getBinaryValue("CONTENT");
		if (fileContent == null) {
			fileContent = new byte[0];
		}
		String defFilePath = ((DoclinkServiceRemote) MXServer.getMXServer().lookup("DOCLINK"))
				.getDefaultFilePath("Attachments", getUserInfo());
		if (defFilePath == null) {
			defFilePath = getDocLinkProperties().getProperty(
					"mxe.doclink.doctypes.defpath");
		}
		if (defFilePath == null) {
			throw new MXSystemException("system", "doclinkdefpathnull");
		}
		String fileName = srcMbo.getStringValue("FILENAME");
		String fileType = srcMbo.getStringValue("CONTENTTYPE");
		// Example: FILENAME photo with CONTENTTYPE image/png mapped to png gives photo.png; an
		// unmapped type keeps photo and logs a warning.
		if (fileType != null) {
			String extensionType = getMimeExtensionType(fileType);
			if (extensionType == null) {
				MOBILEAPPSERVICELOGGER.warn("Could not find the proper file extension for the mimetype " + fileType);
			} else {
				fileName = fileName + "." + extensionType;
			}
		}
		boolean isSignature = srcMbo.getBooleanValue("ISSIGNATURE");
		if (isSignature) {
			fileName = "signature.png";
		}
		String genFileName = getUniqueAttachDocFileName(defFilePath, fileName);
		String fullName = defFilePath + File.separator + genFileName;
		File folder = new File(defFilePath);
		// A FILENAME such as ../x resolves outside the directory and is refused before anything is
		// written.
		if (!isInsideFolder(folder, new File(fullName))) {
			throw new MXSystemException("system", "failtowritefile");
		}
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// now write the file
		writeAttachDocFile(fullName, fileContent);
		// now set the values of ADDINFO, URLNAME, URLTYPE, NEWURLNAME, CHANGEDATE and DOCTYPE
		tgtMboRemote.setValue("ADDINFO", true);
		tgtMboRemote.setValue("URLNAME", fullName);
		// URLTYPE gets the external value the translator maps to the internal value FILE.
		tgtMboRemote.setValue("URLTYPE", ((Mbo)tgtMboRemote).getMboServer().getMaximoDD()
				 .getTranslator().toExternalDefaultValue("URLTYPE", "FILE", tgtMboRemote), MboConstants.NOACCESSCHECK);
		tgtMboRemote.setValue("NEWURLNAME", fullName);
		tgtMboRemote
			.setValue("CHANGEDATE", srcMbo.getDateValue("CHANGEDATE"), MboConstants.NOACCESSCHECK);
		tgtMboRemote.setValue("DOCTYPE", "Attachments");
	}

	public void applyMboChanges(MobileAppMbo srcMbo, MboRemote tgtMboRemote) throws MXException,
			RemoteException {
		applyMboChanges(getMobileAppMasterMboInfo(srcMbo.getName()), srcMbo, tgtMboRemote);
	}

	/**
	 * Copies a client record's changed attributes onto a server record. DOCLINKS records of a
	 * dependent group get their file written first. Each modified, mapped, non-internal attribute
	 * is set with flags 36L unless the handler says to ignore it or it is the DOCLINKS CHANGEDATE
	 * already set from the upload; the handler's applyMboChanges runs last.
	 */
	protected void applyMboChanges(MobileAppMasterMboInfo masterMboInfo, MobileAppMbo srcMbo,
			MboRemote tgtMboRemote) throws MXException, RemoteException {
		DataTransactionHandler dataTxHandler = getDataTransactionHandler(masterMboInfo
				.getName());
		String inferredMappedMboName = masterMboInfo.getMboName();
		if (inferredMappedMboName.equalsIgnoreCase("DOCLINKS")
				&& masterMboInfo.isDependent()) {
			applyAttachDocMboChanges(masterMboInfo, srcMbo, tgtMboRemote);
		}
		int nAttributes = masterMboInfo.getAttributeCount();
		for (int i = 0; i < nAttributes; i++) {
			MobileAppMasterMboAttributeInfo masterAttrInfo = masterMboInfo
					.getAttributeInfo(i);
			if (masterAttrInfo.isInternal()) { // skip special attributes
				continue;
			}
			if (masterAttrInfo.getMboAttributeName() == null
					|| masterAttrInfo.getMboAttributeName().equals("")) {
				continue;
			}
			if (!srcMbo.isModified(i)) {
				continue;
			}
			boolean ignoreAttrChange = false;
			if (dataTxHandler != null) {
				ignoreAttrChange = dataTxHandler.canIgnoreMboAttribute(
						masterMboInfo, masterAttrInfo, srcMbo, tgtMboRemote);
			}
			if (ignoreAttrChange
					|| (inferredMappedMboName.equalsIgnoreCase("DOCLINKS") && masterAttrInfo
							.getMboAttributeName().equalsIgnoreCase("CHANGEDATE"))) {
				// the CHANGEDATE of doclinks is never copied here
				continue;
			}
			setMboAttributeValue(masterAttrInfo.getMboAttributeName(),
					tgtMboRemote, srcMbo, masterAttrInfo.getName(), masterAttrInfo
							.getDataType(), 36L);
		}
		if (dataTxHandler != null) {
			dataTxHandler.applyMboChanges(srcMbo, masterMboInfo, tgtMboRemote);
		}
	}

	/**
	 * Adds a server record for a new client record and creates its dependents, taken only from
	 * worksets, local worksets and local upload worksets without a mobile mbo name. Dependents
	 * without a relationship go to the handler with the parent's server record; related ones are
	 * created recursively in the related set. Each client record is mapped to its server record in
	 * localWorksetMapping.
	 */
	protected MboRemote createMbo(MboSetRemote targetMboSet,
			MobileAppMasterMboInfo masterMboInfo, MobileAppMbo srcMbo,
			Hashtable localWorksetMapping) throws MXException, RemoteException {
		MboRemote targetMboRemote = targetMboSet.add();
		applyMboChanges(masterMboInfo, srcMbo, targetMboRemote);
		// The mapping is keyed by the client record object, so the later hooks and validation must
		// walk the same MobileAppMbo instances.
		localWorksetMapping.put(srcMbo, targetMboRemote);
		String[] dependentAppNames = masterMboInfo.getDependentNames();
		for (int i = 0; i < dependentAppNames.length; i++) {
			String depAppName = dependentAppNames[i];
			MobileAppMasterMboInfo depAppMboInfo = masterMboInfo
					.getDependentInfo(depAppName);
			if ((!depAppMboInfo.isWorkset() && 
					!depAppMboInfo.isLocalWorkset() 
					&& !depAppMboInfo.isLocalWorksetUpload())
					|| depAppMboInfo.getMobileMboName() != null) {
				continue;
			}
			DataTransactionHandler dataTxHandler = getDataTransactionHandler(depAppMboInfo
					.getName());
			boolean ignoreChanges = false;
			if (dataTxHandler != null) {
				ignoreChanges = dataTxHandler.canIgnoreChanges();
			}
			if (ignoreChanges) {
				continue;
			}
			String depRelName = depAppMboInfo.getRelationshipName();
			if (depRelName == null) { // an independent data
				if (dataTxHandler != null) {
					Enumeration depMbosElems = srcMbo
							.getDependents(depAppName);
					while (depMbosElems.hasMoreElements()) {
						MobileAppMbo depSrcMbo = (MobileAppMbo) depMbosElems
								.nextElement();
						dataTxHandler.applyChanges(depSrcMbo, depAppMboInfo,
								targetMboRemote);
						// A dependent without a relationship maps to the parent's server record,
						// since it has none of its own.
						localWorksetMapping.put(depSrcMbo, targetMboRemote);
					}
				}
			} else {
				MboSetRemote depMboSet = targetMboRemote
						.getMboSet(depRelName);
				Enumeration depMbosElems = srcMbo.getDependents(depAppName);
				while (depMbosElems.hasMoreElements()) {
					MobileAppMbo depSrcMbo = (MobileAppMbo) depMbosElems
							.nextElement();
					boolean ignoreMbo = false;
					if (dataTxHandler != null) {
						ignoreMbo = dataTxHandler.canIgnoreChanges(depSrcMbo,
								depAppMboInfo);
					}
					if (ignoreMbo) {
						continue;
					}
					createMbo(depMboSet, depAppMboInfo, depSrcMbo,
							localWorksetMapping);
				}
			}
		}
		return targetMboRemote;
	}
	
	
	/**
	 * Public form of the dependent creation in createMbo for one dependent name, recursing through
	 * each child's dependents; unlike createMbo it records no client to server mapping.
	 */
	public void createDependentMbos(MboRemote parentMboRemote,
			MobileAppMasterMboInfo parentMboInfo, MobileAppMbo parentMbo, String depAppName) throws MXException, RemoteException {
		MobileAppMasterMboInfo depAppMboInfo = parentMboInfo
				.getDependentInfo(depAppName);
		// && binds tighter than ||, so this is the same test as the parenthesized one in
		// createMbo.
		if (!depAppMboInfo.isWorkset() && 
				!depAppMboInfo.isLocalWorkset() 
				&& !depAppMboInfo.isLocalWorksetUpload()
				|| depAppMboInfo.getMobileMboName() != null) {
			return;
		}
		DataTransactionHandler dataTxHandler = getDataTransactionHandler(depAppMboInfo
				.getName());
		boolean ignoreChanges = false;
		if (dataTxHandler != null) {
			ignoreChanges = dataTxHandler.canIgnoreChanges();
		}
		if (ignoreChanges) {
			return;
		}
		String depRelName = depAppMboInfo.getRelationshipName();
		if (depRelName == null) { // an independent data
			if (dataTxHandler != null) {
				Enumeration depMbosElems = parentMbo
						.getDependents(depAppName);
				while (depMbosElems.hasMoreElements()) {
					MobileAppMbo depSrcMbo = (MobileAppMbo) depMbosElems
							.nextElement();
					dataTxHandler.applyChanges(depSrcMbo, depAppMboInfo,
							parentMboRemote);
				}
			}
		} else {
			MboSetRemote depMboSet = parentMboRemote
					.getMboSet(depRelName);
			Enumeration depMbosElems = parentMbo.getDependents(depAppName);
			while (depMbosElems.hasMoreElements()) {
				MobileAppMbo depSrcMbo = (MobileAppMbo) depMbosElems.nextElement();
				boolean ignoreMbo = false;
				if (dataTxHandler != null) {
					ignoreMbo = dataTxHandler.canIgnoreChanges(depSrcMbo,
							depAppMboInfo);
				}
				if (ignoreMbo) {
					continue;
				}
				MboRemote newChildMbo = depMboSet.add();
				applyMboChanges(depAppMboInfo, depSrcMbo, newChildMbo);
				String[] depAppNamesOfChild = depAppMboInfo.getDependentNames();
				for (int i = 0; i < depAppNamesOfChild.length; i++) {
					createDependentMbos(newChildMbo, depAppMboInfo, depSrcMbo, depAppNamesOfChild[i]);
				}
			}
		}
		
	}

	/**
	 * Finds the server record for a modified client record by exact match on every key attribute
	 * and throws objectnotfound if none matches.
	 */
	protected void updateMbo(MboSetRemote targetMboSet,
			MobileAppMasterMboInfo masterMboInfo, MobileAppMbo srcMbo,
			Hashtable localWorksetMapping) throws MXException, RemoteException {
		targetMboSet.setQbeExactMatch(true);
		String[] masterKeyAttrNames = masterMboInfo.getKeyAttributeNames();
		for (int i = 0; i < masterKeyAttrNames.length; i++) {
			MobileAppMasterMboAttributeInfo masterAttrInfo = masterMboInfo
					.getAttributeInfo(masterKeyAttrNames[i]);
			String masterAttributeName = masterKeyAttrNames[i];
			String mboAttributeName = masterAttrInfo.getMboAttributeName(); // instead
																			// of
																			// master
																			// mbo
																			// name
			boolean attributeIsNull = srcMbo.isNull(masterAttributeName);
			if (attributeIsNull) {
				// ~NULL~ is the QBE value this code uses when a key attribute is null on the
				// client.
				targetMboSet.setQbe(mboAttributeName, "~NULL~");
			} else {
				targetMboSet.setQbe(mboAttributeName, srcMbo.getStringValue(masterAttributeName));
			}
		}
		MboRemote targetMboRemote = targetMboSet.getMbo(0);
		if (targetMboRemote == null) {
			throw new MXSystemException("system", "objectnotfound");
		}
		updateMbo(targetMboRemote, masterMboInfo, srcMbo, localWorksetMapping);
	}

	/**
	 * Applies a client record's changes and then its dependents'. Related dependents are matched
	 * to existing server children by unique ID: deleted ones delete their match, new ones are
	 * created and the rest are updated. Client dependents whose id has no server match are
	 * skipped.
	 */
	protected void updateMbo(MboRemote targetMboRemote,
			MobileAppMasterMboInfo masterMboInfo, MobileAppMbo srcMbo,
			Hashtable localWorksetMapping) throws MXException, RemoteException {
		applyMboChanges(masterMboInfo, srcMbo, targetMboRemote);
		localWorksetMapping.put(srcMbo, targetMboRemote);
		String[] dependentAppNames = masterMboInfo.getDependentNames();
		for (int i = 0; i < dependentAppNames.length; i++) {
			String depAppName = dependentAppNames[i];
			MobileAppMasterMboInfo depAppMboInfo = masterMboInfo
					.getDependentInfo(depAppName);
			if ((!depAppMboInfo.isWorkset() && 
					!depAppMboInfo.isLocalWorkset() 
					&& !depAppMboInfo.isLocalWorksetUpload())
					|| depAppMboInfo.getMobileMboName() != null) {
				continue;
			}
			DataTransactionHandler dataTxHandler = getDataTransactionHandler(depAppMboInfo
					.getName());
			boolean ignoreChanges = false;
			if (dataTxHandler != null) {
				ignoreChanges = dataTxHandler.canIgnoreChanges();
			}
			if (ignoreChanges) {
				continue;
			}
			String depRelName = depAppMboInfo.getRelationshipName();
			if (depRelName == null) { // an independent data
				if (dataTxHandler != null) {
					Enumeration depMbosElems = srcMbo
							.getDependents(depAppName);
					while (depMbosElems.hasMoreElements()) {
						MobileAppMbo depSrcMbo = (MobileAppMbo) depMbosElems
								.nextElement();
						dataTxHandler.applyChanges(depSrcMbo, depAppMboInfo,
								targetMboRemote);
						localWorksetMapping.put(depSrcMbo, targetMboRemote);
					}
				}
			} else {
				MboSetRemote depMboSet = targetMboRemote
						.getMboSet(depRelName);
				HashMap tgtOidMap = loadDependentMbos(depMboSet);
				Enumeration depMbosElems = srcMbo.getDependents(depAppName);
				while (depMbosElems.hasMoreElements()) {
					MobileAppMbo depSrcMbo = (MobileAppMbo) depMbosElems
							.nextElement();
					boolean ignoreMbo = false;
					if (dataTxHandler != null) {
						ignoreMbo = dataTxHandler.canIgnoreChanges(depSrcMbo,
								depAppMboInfo);
					}
					if (ignoreMbo) {
						continue;
					}
					if (depSrcMbo.isDeleted()) {
						long oid = depSrcMbo.getId();
						MboRemote depTgtMboRemote = (MboRemote) tgtOidMap
								.get(new Long(oid));
						if (depTgtMboRemote == null) {
							continue;
						}
						deleteMbo(depTgtMboRemote, depAppMboInfo, depSrcMbo,
								localWorksetMapping);
					} else if (depSrcMbo.isNew()) {
						createMbo(depMboSet, depAppMboInfo, depSrcMbo,
								localWorksetMapping);
					} else {
						long oid = depSrcMbo.getId();
						MboRemote depTgtMboRemote = (MboRemote) tgtOidMap
								.get(new Long(oid));
						if (depTgtMboRemote == null) {
							continue;
						}
						updateMbo(depTgtMboRemote, depAppMboInfo, depSrcMbo,
								localWorksetMapping);
					}
				}
			}
		}
	}

	/**
	 * Maps each related record's unique ID to the record, reading by index until getMbo returns
	 * null.
	 */
	protected HashMap loadDependentMbos(MboSetRemote targetMboSet)
			throws MXException, RemoteException {
		HashMap tgtOidMap = new HashMap();
		for (int i = 0;; i++) {
			MboRemote tgtMboRemote = targetMboSet.getMbo(i);
			if (tgtMboRemote == null) {
				break;
			}
			// updateMbo looks these up with the client id, so client ids of existing dependents
			// are their server unique IDs.
			long oid = tgtMboRemote.getUniqueIDValue();
			tgtOidMap.put(new Long(oid), tgtMboRemote);
		}
		return tgtOidMap;
	}

	protected void validateForBetterErrors(MboSetRemote targetMboSet,
			MobileAppMasterMboInfo masterMboInfo, MobileAppMbo srcMbo,
			Hashtable localWorksetMapping) throws MXException, RemoteException {
		MboRemote targetMboRemote = targetMboSet.getMbo(0);
		if (targetMboRemote != null) {
			validateForBetterErrors(targetMboRemote, masterMboInfo, srcMbo,
					localWorksetMapping);
		}
	}

	/**
	 * Validates the master and then each mapped dependent, so a dependent's failure is raised as
	 * MobileDependentDataException naming that dependent.
	 */
	protected void validateForBetterErrors(MboRemote targetMboRemote,
			MobileAppMasterMboInfo masterMboInfo, MobileAppMbo srcMbo,
			Hashtable localWorksetMapping) throws MXException, RemoteException {
		targetMboRemote.validate();
		validateDependentChangesForBetterErrors(targetMboRemote, masterMboInfo,
				srcMbo, localWorksetMapping);
	}

	/**
	 * Dependent validation errors become MobileDependentDataException carrying the data group
	 * name, its description, the cause and the client id; recordDataTransactionResult uses these
	 * to point the error row at the dependent. Unmapped dependents are skipped.
	 */
	protected void validateDependentChangesForBetterErrors(
			MboRemote targetMboRemote, MobileAppMasterMboInfo masterMboInfo,
			MobileAppMbo srcMbo, Hashtable localWorksetMappings)
			throws MXException, RemoteException {
		String[] dependentAppNames = masterMboInfo.getDependentNames();
		for (int i = 0; i < dependentAppNames.length; i++) {
			String depAppName = dependentAppNames[i];
			MobileAppMasterMboInfo depAppMboInfo = masterMboInfo
					.getDependentInfo(depAppName);
			if ((!depAppMboInfo.isWorkset() && 
					!depAppMboInfo.isLocalWorkset() 
					&& !depAppMboInfo.isLocalWorksetUpload())
					|| depAppMboInfo.getMobileMboName() != null) {
				continue;
			}
			String depRelName = depAppMboInfo.getRelationshipName();
			if (depRelName == null) { // an independent data
				// nothing to do
			} else {
				Enumeration depMbosElems = srcMbo.getDependents(depAppName);
				while (depMbosElems.hasMoreElements()) {
					MobileAppMbo depSrcMbo = (MobileAppMbo) depMbosElems
							.nextElement();
					MboRemote depTgtMboRemote = (MboRemote) localWorksetMappings
							.get(depSrcMbo);
					if (depTgtMboRemote == null) {
						continue;
					}
					try {
						depTgtMboRemote.validate();
					} catch (Exception e) {
						throw new MobileDependentDataException(depAppMboInfo
								.getName(), getDescription(depAppMboInfo), e,
								depSrcMbo.getId());
					}
					validateDependentChangesForBetterErrors(depTgtMboRemote,
							depAppMboInfo, depSrcMbo, localWorksetMappings);
				}
			}
		}
	}

	public String getDescription(MobileAppMasterMboInfo depAppMboInfo) {
		return (getMobileAppInfo().getDescription(getMobileUserInfo(),
				depAppMboInfo));
	}

	/**
	 * The set forms of the before- and after-save hooks work on the set's first record; an empty
	 * set does nothing.
	 */
	protected void applyChangesBeforeSave(MboSetRemote targetMboSet,
			MobileAppMasterMboInfo masterMboInfo, MobileAppMbo srcMbo,
			Hashtable localWorksetMapping) throws MXException, RemoteException {
		MboRemote targetMboRemote = targetMboSet.getMbo(0);
		if (targetMboRemote == null) {
			return;
		}
		applyChangesBeforeSave(targetMboRemote, masterMboInfo, srcMbo,
				localWorksetMapping);
	}

	protected void applyChangesBeforeSave(MboRemote targetMboRemote,
			MobileAppMasterMboInfo masterMboInfo, MobileAppMbo srcMbo,
			Hashtable localWorksetMapping) throws MXException, RemoteException {
		DataTransactionHandler dataTxHandler = getDataTransactionHandler(masterMboInfo
				.getName());
		if (dataTxHandler != null) {
			dataTxHandler.applyChangesBeforeSave(srcMbo, masterMboInfo,
					targetMboRemote);
		}
		applyDependentChangesBeforeSave(targetMboRemote, masterMboInfo, srcMbo,
				localWorksetMapping);
	}

	/**
	 * Calls the handler's before-save hook for each dependent: records without a relationship get
	 * the parent's server record, related ones get the server record mapped to them, recursively.
	 */
	protected void applyDependentChangesBeforeSave(MboRemote targetMboRemote,
			MobileAppMasterMboInfo masterMboInfo, MobileAppMbo srcMbo,
			Hashtable localWorksetMappings) throws MXException, RemoteException {
		String[] dependentAppNames = masterMboInfo.getDependentNames();
		for (int i = 0; i < dependentAppNames.length; i++) {
			String depAppName = dependentAppNames[i];
			MobileAppMasterMboInfo depAppMboInfo = masterMboInfo
					.getDependentInfo(depAppName);
			if ((!depAppMboInfo.isWorkset() && 
					!depAppMboInfo.isLocalWorkset() 
					&& !depAppMboInfo.isLocalWorksetUpload())
					|| depAppMboInfo.getMobileMboName() != null) {
				continue;
			}
			String depRelName = depAppMboInfo.getRelationshipName();
			if (depRelName == null) { // an independent data
				DataTransactionHandler dataTxHandler = getDataTransactionHandler(depAppMboInfo
						.getName());
				if (dataTxHandler != null) {
					Enumeration depMbosElems = srcMbo
							.getDependents(depAppName);
					while (depMbosElems.hasMoreElements()) {
						MobileAppMbo depSrcMbo = (MobileAppMbo) depMbosElems
								.nextElement();
						dataTxHandler.applyChangesBeforeSave(depSrcMbo,
								depAppMboInfo, targetMboRemote);
					}
				}
			} else {
				Enumeration depMbosElems = srcMbo.getDependents(depAppName);
				while (depMbosElems.hasMoreElements()) {
					MobileAppMbo depSrcMbo = (MobileAppMbo) depMbosElems
							.nextElement();
					MboRemote depTgtMboRemote = (MboRemote) localWorksetMappings
							.get(depSrcMbo);
					if (depTgtMboRemote == null) {
						continue;
					}
					DataTransactionHandler dataTxHandler = getDataTransactionHandler(depAppMboInfo
							.getName());
					if (dataTxHandler != null) {
						dataTxHandler.applyChangesBeforeSave(depSrcMbo,
								depAppMboInfo, depTgtMboRemote);
					}
					applyDependentChangesBeforeSave(depTgtMboRemote,
							depAppMboInfo, depSrcMbo, localWorksetMappings);
				}
			}
		}
	}

	protected void applyChangesAfterSave(MboSetRemote targetMboSet,
			MobileAppMasterMboInfo masterMboInfo, MobileAppMbo srcMbo,
			Hashtable localWorksetMapping) throws MXException, RemoteException {
		MboRemote targetMboRemote = targetMboSet.getMbo(0);
		if (targetMboRemote == null) {
			return;
		}
		applyChangesAfterSave(targetMboRemote, masterMboInfo, srcMbo,
				localWorksetMapping);
	}

	/**
	 * Same walk as applyChangesBeforeSave, run after the transaction save.
	 */
	protected void applyChangesAfterSave(MboRemote targetMboRemote,
			MobileAppMasterMboInfo masterMboInfo, MobileAppMbo srcMbo,
			Hashtable localWorksetMapping) throws MXException, RemoteException {
		DataTransactionHandler dataTxHandler = getDataTransactionHandler(masterMboInfo
				.getName());
		if (dataTxHandler != null) {
			dataTxHandler.applyChangesAfterSave(srcMbo, masterMboInfo,
					targetMboRemote);
		}
		applyDependentChangesAfterSave(targetMboRemote, masterMboInfo, srcMbo,
				localWorksetMapping);
	}

	protected void applyDependentChangesAfterSave(MboRemote targetMboRemote,
			MobileAppMasterMboInfo masterMboInfo, MobileAppMbo srcMbo,
			Hashtable localWorksetMappings) throws MXException, RemoteException {
		String[] dependentAppNames = masterMboInfo.getDependentNames();
		for (int i = 0; i < dependentAppNames.length; i++) {
			String depAppName = dependentAppNames[i];
			MobileAppMasterMboInfo depAppMboInfo = masterMboInfo
					.getDependentInfo(depAppName);
			if ((!depAppMboInfo.isWorkset() && 
					!depAppMboInfo.isLocalWorkset() 
					&& !depAppMboInfo.isLocalWorksetUpload())
					|| depAppMboInfo.getMobileMboName() != null) {
				continue;
			}
			String depRelName = depAppMboInfo.getRelationshipName();
			if (depRelName == null) { // an independent data
				DataTransactionHandler dataTxHandler = getDataTransactionHandler(depAppMboInfo
						.getName());
				if (dataTxHandler != null) {
					Enumeration depMbosElems = srcMbo
							.getDependents(depAppName);
					while (depMbosElems.hasMoreElements()) {
						MobileAppMbo depSrcMbo = (MobileAppMbo) depMbosElems
								.nextElement();
						dataTxHandler.applyChangesAfterSave(depSrcMbo,
								depAppMboInfo, targetMboRemote);
					}
				}
			} else {
				Enumeration depMbosElems = srcMbo.getDependents(depAppName);
				while (depMbosElems.hasMoreElements()) {
					MobileAppMbo depSrcMbo = (MobileAppMbo) depMbosElems
							.nextElement();
					MboRemote depTgtMboRemote = (MboRemote) localWorksetMappings
							.get(depSrcMbo);
					if (depTgtMboRemote == null) {
						continue;
					}
					DataTransactionHandler dataTxHandler = getDataTransactionHandler(depAppMboInfo
							.getName());
					if (dataTxHandler != null) {
						dataTxHandler.applyChangesAfterSave(depSrcMbo,
								depAppMboInfo, depTgtMboRemote);
					}
					applyDependentChangesAfterSave(depTgtMboRemote,
							depAppMboInfo, depSrcMbo, localWorksetMappings);
				}
			}
		}
	}

	/**
	 * Same key lookup as updateMbo, but a record that no longer exists is ignored instead of
	 * raising an error.
	 */
	protected void deleteMbo(MboSetRemote targetMboSet,
			MobileAppMasterMboInfo masterMboInfo, MobileAppMbo srcMbo,
			Hashtable localWorksetMapping) throws MXException, RemoteException {
		targetMboSet.setQbeExactMatch(true);
		String[] masterKeyAttrNames = masterMboInfo.getKeyAttributeNames();
		for (int i = 0; i < masterKeyAttrNames.length; i++) {
			MobileAppMasterMboAttributeInfo masterAttrInfo = masterMboInfo
					.getAttributeInfo(masterKeyAttrNames[i]);
			String masterAttributeName = masterKeyAttrNames[i];
			String mboAttributeName = masterAttrInfo.getMboAttributeName();
			boolean attributeIsNull = srcMbo.isNull(masterAttributeName);
			if (attributeIsNull) {
				targetMboSet.setQbe(mboAttributeName, "~NULL~");
			} else {
				targetMboSet.setQbe(mboAttributeName, srcMbo.getStringValue(masterAttributeName));
			}
		}
		MboRemote targetMboRemote = targetMboSet.getMbo(0);
		if (targetMboRemote == null) {
			return;
		}
		deleteMbo(targetMboRemote, masterMboInfo, srcMbo, localWorksetMapping);
	}

	/**
	 * The deleted record is still mapped, so validation and the hooks walk it like any other
	 * change.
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
	protected void deleteDependentMbos(MboRemote deletedParent,
			MobileAppMasterMboInfo aParentMamboinfo)
			throws psdi.util.MXException, java.rmi.RemoteException {

		String[] dependentMbos = aParentMamboinfo.getDependentNames();
		for (int i = 0; i < dependentMbos.length; i++) {
			MobileAppMasterMboInfo depMamboinfo = aParentMamboinfo
					.getDependentInfo(dependentMbos[i]);

			// Only workset dependents without a mobile mbo name are deleted,
			// through the relationship with deleteAll().
			if ((depMamboinfo.isWorkset() || depMamboinfo.isLocalWorkset() || depMamboinfo
					.isLocalWorksetUpload())
					&& depMamboinfo.getMobileMboName() == null) {
				String relationshipName = depMamboinfo.getRelationshipName();
				if (relationshipName != null) {
					DataTransactionHandler hdlr = this
							.getDataTransactionHandler(depMamboinfo.getName());
					if (hdlr != null && hdlr.canIgnoreChanges()) {
						continue;
					}

					MboSetRemote dependentSet = deletedParent
							.getMboSet(relationshipName);

					// Delete it all
					dependentSet.deleteAll();

					// Now walk the dependents of the deleted set and delete
					// their dependents.
					MboRemote dependentMbo;
					for (int x = 0; (dependentMbo = dependentSet.getMbo(x)) != null; x++) {
						deleteDependentMbos(dependentMbo, depMamboinfo);
					}
				}
			}
		}
	}

	/**
	 * Copies one client value onto a server record by data type with the given access flags; a
	 * null client value sets the server attribute null and a null server record does nothing.
	 * Unknown codes go as strings.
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

	/**
	 * Logs an electronic signature check reported by the client: DATAGROUPNAME names the data
	 * group, RECORDID the record's unique ID, which must parse as a long, REASON the reason and
	 * ATTEMPTRESULT the outcome.
	 */
	public void logESigVerification(MobileAppMboChange changeMbo)
			throws MXException, RemoteException {

		MobileAppMbo mobileAppMbo = changeMbo.getMobileAppMbo();

		// Obtain parameters from the mbo.
		String dataGroupName = mobileAppMbo.getStringValue("DATAGROUPNAME");
		String sRecordId = mobileAppMbo.getStringValue("RECORDID");
		String reason = mobileAppMbo.getStringValue("REASON");
		boolean bAttemptResult = mobileAppMbo.getBooleanValue("ATTEMPTRESULT");

		MobileAppMasterMboInfo masterMboInfo = this
				.getMobileAppMasterMboInfo(dataGroupName);

		String sBoName = masterMboInfo.getMboName();

		// Prepare the other parameters.
		String userId = this.getMobileUserInfo().getUserInfo().getUserName();

		MboSetRemote mboSet = getMboSet(sBoName);
		// getMboForUniqueId loads the record into the set before setApp and the log call act on
		// the set.
		mboSet.getMboForUniqueId(new Long(sRecordId));
		mboSet.setApp(getApplicationName());

		// Log e-signature verification
		mboSet.logESigVerification(userId, reason, bAttemptResult);
	}

	/**
	 * This method returns the incremental refresh order for download.
	 * 
	 * @return String[]
	 */
	public String[] getSmartSystemRefreshOrder() throws MXException,
			RemoteException {
		// Returns the system refresh order cut down to data groups with pending queue rows. A
		// group with none first gets a queue refresh from its download set; if that fails the
		// group is logged and left out, and if rows appear it is kept.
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

	/**
	 * Internal top-level non-local data groups, sorted so a group another group's dependent filter
	 * relies on comes before it. One pass of swaps is made: for A depending on B in the list A, B
	 * the result is B, A. A depended-on group not in the list causes no swap.
	 */
	public String[] getSystemRefreshOrder() throws MXException,
			RemoteException {

		Vector masterMboNames = new Vector();

		// First grab all the top level master mbo infos and add them to a
		// vector so
		// that we can determine which ones do not get a filter from a
		// dependency.
		MobileAppInfo appInfo = getMobileAppInfo();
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
		// Work refresh order for a smart download. On the first non-internal group, the queued
		// INSERT and UPDATE rows of WORKQUERY and RELATEDQUERY adjust the ID list: rows with
		// DOWNLOAD set add their unique ID, others remove it. Each group then stays only if it has
		// or gains pending rows or is filtered by a dependent group, and the incremental service
		// makes the final cut.
		boolean alrMergedWorkOrderRelatedQuery = false;
		ArrayList returnSmartMamboList = new ArrayList();
		MobileAppInfo appInfo = getMobileAppInfo();
		IncrementalUpdateService service = getIncrementalUpdateService();
		String[] workRefreshOrder = getWorkRefreshOrder();
		for (int i = 0; i < workRefreshOrder.length; i++) {
			String mamboName = workRefreshOrder[i];
			MobileAppMasterMboInfo mainMbo = appInfo
					.getMobileAppMasterMboInfo(mamboName);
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
							MboSetRemote viewMboSet = getMboSetForDownload(needPreloadMamboList[m], null,
									Boolean.FALSE);
							service.processIncrementalUpdate(mobileUserInfo,
									getMobileAppInfo(), viewMboSet, viewMasterMboInfo);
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
					// A failed preload skips this group and leaves the flag unset, so the next
					// non-internal group tries the preload again.
					continue;
				} finally {
					try {
						if (conn != null) {
							freeConnection(mobileUserInfo.getUserInfo());
						}
					} catch (Exception ignore) {
					}
				}
				for (int k = 0; k < enabledRestChangeTp.length; k++) {
					for ( int m = 0; m< needPreloadMamboList.length; m++) {
						MobileAppMasterMboInfo viewMasterMboInfo = appInfo.getMobileAppMasterMboInfo(needPreloadMamboList[m]);
						if(viewMasterMboInfo!=null){
							
							MboSetRemote viewMboSet = getMboSetForDownload(needPreloadMamboList[m], null,
									Boolean.FALSE);
							
							filterMboSetForChangeType(
								viewMasterMboInfo, viewMboSet,
								viewMboSet.getWhere(),
								enabledRestChangeTp[k], null);
							MboRemote viewMbo;
							for (int l = 0; (viewMbo = viewMboSet.getMbo(l)) != null; l++) {
								long need2PreloadWorkId = viewMbo
										.getUniqueIDValue();
								if (!viewMbo.getBoolean("DOWNLOAD")) {
									// ArrayList.remove(Object) drops one occurrence, and the add
									// below does not check for an existing entry.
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
				
				
				// The adjusted IDs replace recordIds and are passed to every later group as its
				// query IDs.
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
				Boolean isOndemand = Boolean.FALSE;
				int depFilterSize = mainMbo.getDependentFilterSize();
				// Non-workset groups with dependent filters are fetched on demand: the flag goes
				// to the download set and to processIncrementalUpdate.
				if (!mainMbo.isWorkset() && depFilterSize > 0) {
					isOndemand = Boolean.TRUE;
				}
				MboSetRemote mboSet = getMboSetForDownload(mamboName, recordIds,
						isOndemand);
				Connection conn = null;
				try {
					conn = getConnection(mobileUserInfo.getUserInfo());
					service.processIncrementalUpdate(mobileUserInfo,
							getMobileAppInfo(), mboSet, mainMbo,
							isOndemand.booleanValue());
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
					// A group without pending rows is still kept when one of its dependent filters
					// relies on a dependent data group.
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
		// If no kept group is a workset, only non-workset groups with pending rows remain, and
		// with none the answer is an empty array.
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
		if (!isSmartCriteriaSatisfied) {
			ArrayList pendingMamboList = new ArrayList();
			for (int i = 0; i < returnSmartMamboList.size(); i++) {
				String mamboName = (String) returnSmartMamboList.get(i);
				MobileAppMasterMboInfo mainMbo = appInfo
						.getMobileAppMasterMboInfo(mamboName);
				if (!mainMbo.isWorkset()
						&& service.hasPendingRecords(getMobileUserInfo(),
								mamboName)) {
					pendingMamboList.add(mamboName);
				}
			}
			if (pendingMamboList.size() == 0) {
				return new String[0];
			}
			returnSmartMamboList = pendingMamboList;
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

		// Download order of top-level non-local groups: internal first, then worksets, then the
		// rest, reordered by dependency; non-workset non-internal groups without dependent filters
		// are dropped, and WORKQUERY then RELATEDQUERY move to the front.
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
		// The outer loop repeats the swap pass once per group, so a chain of C on B on A listed as
		// C, B, A settles as A, B, C after two passes.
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
					// A depended-on group missing from the list, such as a child group, is
					// replaced by its top-level ancestor by following parents until one has none.
					// An undefined name is logged and the walk stops, keeping the last defined
					// name.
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

							selectedDependsOn = lookupName;
							lookupName = depFilterMbo.getParent();
						} while (lookupName != null);

						if (selectedDependsOn != null) {
							dependsOnName = selectedDependsOn;
							currentIndex = sorted.indexOf(dependsOnName);
						}
					}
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
			// RELATEDQUERY goes right after WORKQUERY when that is present, otherwise first.
			sorted.add(sorted.contains("WORKQUERY") ? 1 : 0, "RELATEDQUERY");
		}

		String[] returnList = new String[sorted.size()];
		for (int i = 0; i < sorted.size(); i++) {
			returnList[i] = (String) sorted.elementAt(i);
		}
		return returnList;
	}

	/**
	 * Returns the refresh order for the given PKUs, reduced by the incremental update service
	 * to the objects that have data to download.
	 * 
	 * @return the refresh order for the application.  
 	 *
	 * @throws psdi.util.MXException an MXSystemException instance or an MXApplicationException instance.
	 */
  public String[] getSmartRefreshOrder(String[] pkus) throws MXException, RemoteException
  {    
    // Builds the smart refresh order. On the first non-internal group, pkus are adjusted from
    // WORKQUERY and RELATEDQUERY as in getSmartWorkRefreshOrder. Groups with pending rows, or that
    // gain them after a queue refresh, are added, twice when they have dependent filters. The rest
    // are delayed; delayed groups still needed by others are put back, ordered and doubled, and
    // the incremental service makes the final cut.
    ArrayList refreshOrder = new ArrayList();
    ArrayList delayedRefreshDependents = new ArrayList();
    
    MobileAppInfo mobileAppInfo = getMobileAppInfo();
    
    boolean refreshOrderOptimized = false;

    String[] fullRefreshOrder = getRefreshOrder();
    for (int i = 0; i < fullRefreshOrder.length; i++)
    {
      String name = fullRefreshOrder[i];
      MobileAppMasterMboInfo master = mobileAppInfo.getMobileAppMasterMboInfo(name);
      
      IncrementalUpdateService incUpdateService = getIncrementalUpdateService();
      
      if (!refreshOrderOptimized && !master.isInternal())
      {
        String[] actions = { "INSERT", "UPDATE" };
        String[] entries = { "WORKQUERY", "RELATEDQUERY" };
        ArrayList<String> refreshPkus = new ArrayList<String>();
        for (int x = 0; x < pkus.length; x++)
        {
          refreshPkus.add(pkus[x]);
        }
        
        //
        // Retrieve the work and related PKUs
        //
        Connection conn = null;
        try
        {
          conn = getConnection(mobileUserInfo.getUserInfo());
          
          for (int e = 0; e < entries.length; e++)
          {
            MobileAppMasterMboInfo entry = mobileAppInfo.getMobileAppMasterMboInfo(entries[e]);
            if (entry != null)
            {
              MboSetRemote mboSet = getMboSetForDownload(entries[e], null, Boolean.FALSE);             
              incUpdateService.processIncrementalUpdate(mobileUserInfo, getMobileAppInfo(), mboSet, entry);              
              conn.commit();
            }
          }
        }
        catch (Exception exp)
        {
          MOBILEAPPSERVICELOGGER.error("Failed to get Mobile Mbo objects for " + name, exp);
          try
          {
            if (conn != null)
            {
              conn.rollback();
            }
          }
          catch (Exception ignore)
          {
          }
          // A failed preload skips this group; refreshOrderOptimized stays false so the next
          // non-internal group retries it.
          continue;
        }
        finally
        {
          //
          // Release the connection whether or not the transaction succeeded.
          //
          try
          {
            if (conn != null)
            {
              freeConnection(mobileUserInfo.getUserInfo());
            }
          }
          catch (Exception ignore)
          {
          }
        }
        
        //
        // Read each class for each action
        //
        for (int a = 0; a < actions.length; a++)
        {
          for (int e = 0; e < entries.length; e++)
          {
            MobileAppMasterMboInfo entry = mobileAppInfo.getMobileAppMasterMboInfo(entries[e]);
            if (entry != null)
            {
              MboSetRemote mboSet = getMboSetForDownload(entries[e], null, Boolean.FALSE);
              String filter = mboSet.getWhere();
              filterMboSetForChangeType(entry, mboSet, filter, actions[a], null);
              int x = 0;
              while (true)
              {
                MboRemote mbo = mboSet.getMbo(x++);
                if (mbo == null)
                {
                  break;
                }
              
                long pku = mbo.getUniqueIDValue();
                
                //
                // If the download flag is set, add the PKU to the download 
                // list
                //
                if (mbo.getBoolean("DOWNLOAD") == true)
                {
                  refreshPkus.add(pku+"");
                }
                else
                {
                  //
                  // If the PKU in the download list exists then delete
                  //
                  if (refreshPkus.contains(pku+""))
                  {
                    refreshPkus.remove(pku+"");
                  }
                }
              }
            }
          }
        }
        pkus = new String[refreshPkus.size()];
        for (int x = 0; x < pkus.length; x++)
        {
          pkus[x] = refreshPkus.get(x);
        }
        refreshOrderOptimized = true;
      }
      
      clearGroupFilterCache(master.getName());
      // Each group's filter is rebuilt during this pass.
      if ( incUpdateService.hasPendingRecords(getMobileUserInfo(),name) == true  )
      {
        refreshOrder.add(name);
        if (master.getDependentFilterSize() > 0)
        {
          refreshOrder.add(name); // added a second time when it has dependent filters
        }
      }
      else  // no incremental update records found
      {
        // pkus, adjusted above, serve as the MOBILEQUERY IDs of the group filter.
        MboSetRemote mboSet = getMboSetForDownload(name, pkus, Boolean.FALSE);
        Connection conn = null;
        try
        {
          conn = getConnection(mobileUserInfo.getUserInfo());
          
          //
          // Process the incremental update for this object
          //             
          incUpdateService.processIncrementalUpdate(mobileUserInfo, getMobileAppInfo(), mboSet, master);    
          conn.commit();
        }
        catch (Exception exp)
        {
          MOBILEAPPSERVICELOGGER.error("Failed to get Mobile Mbo objects for " + name, exp);
          try
          {
            if (conn != null)
            {
              conn.rollback();
            }
          }
          catch (Exception ignore)
          {
          }
          continue;
        }
        finally
        {
          //
          // Release the connection whether or not the transaction succeeded.
          //
          try
          {
            if (conn != null)
            {
              freeConnection(mobileUserInfo.getUserInfo());
            }
          }
          catch (Exception ignore)
          {
          }
        }

        //
        // Check change flags again
        //
        if ( incUpdateService.hasPendingRecords(getMobileUserInfo(),name) == true  )
        {
          refreshOrder.add(name);
          if (master.getDependentFilterSize() > 0)
          {
            refreshOrder.add(name); // added a second time when it has dependent filters
          }
        }
        else
        {
          // Delayed groups had no pending rows even after a queue refresh.
          delayedRefreshDependents.add(name);
        }
      }
    }
    
    ArrayList refreshDelayed = new ArrayList();
    int delayedSize = delayedRefreshDependents.size();
    for (int x=0; x<delayedSize; x++)
    {
      refreshDelayed.add((String)delayedRefreshDependents.get(x));
    }    
    //
    // Get the other classes that aren't covered in the dependencies
    //
    for (int x=0; x<delayedSize; x++)
    {
      String name = (String)delayedRefreshDependents.get(x);
      MobileAppMasterMboInfo master = mobileAppInfo.getMobileAppMasterMboInfo(name);
      // For a delayed group with filters, count the filters whose top-level depended-on group is
      // also delayed and not reachable from the refresh order; each of those is dropped from
      // refreshDelayed. When every filter counts, the group itself is dropped too.
      int size = master.getDependentFilterSize();
      if (size > 0)
      {
        //
        // Remove each delayed dependent that isn't reached from the refreshOrder
        // from the delayed list. If this holds for all of them, remove this
        // name as well.
        //
        int count = 0;
        Iterator iterator = master.getDependentFilters();
        while (iterator.hasNext())
        {
          MobileAppMboDependentFilter filter = (MobileAppMboDependentFilter)iterator.next();
          String dependson = filter.getDependsonMobileMboName();
          //
          // If the object depended on is itself dependent, walk up
          // to its top-level parent.
          //
          String parent = dependson;
          MobileAppMasterMboInfo dependsOnClass = mobileAppInfo.getMobileAppMasterMboInfo(dependson);
          if (dependsOnClass == null)
          {
          	MOBILEAPPSERVICELOGGER.error(getApplicationName() + " - invalid dependson " + dependson + " defined.");
          	continue;
          }
          if (dependsOnClass.isDependent())
          {
            String lastParent = null;
            while (true)
            {
              MobileAppMasterMboInfo info = mobileAppInfo.getMobileAppMasterMboInfo(parent);
              if (info != null)
              {
	              lastParent = parent;
	              parent = info.getParent();
	              if (parent != null)
	              {
	                continue;
	              }
              }
              else
              {
              	MOBILEAPPSERVICELOGGER.error(getApplicationName() + " - invalid dependson " + parent + " defined.");
              }
              break;
            }
            if (lastParent != null)
            {
              dependson = lastParent;
            }
          }
          if (delayedRefreshDependents.contains(dependson))
          {
            if (!existsInRefreshList(dependson, refreshOrder))
            {
              // remove this dependent from the delayed list
              removeItemFromList(refreshDelayed, dependson);
              count++;
            }
          }
        }
        if (size == count)
        {
          if (!existsInRefreshList(name, refreshOrder) && delayedRefreshDependents.contains(name))
          {
            // remove this dependent from the delayed list
            removeItemFromList(refreshDelayed, name);
          }
        }
      }
      else
      {
      	// A delayed group without filters is never reachable, since existsInRefreshList finds no
      	// filters to follow, so it is always dropped here.
      	if (!existsInRefreshList(name, refreshOrder) && delayedRefreshDependents.contains(name))
      	{
      		removeItemFromList(refreshDelayed, name);
      	}
      }
    }
    
    //
    // Put the remaining delayed objects at the front of the refresh order,
    // order it, then add them once more ahead of their ordered position.
    //
    ArrayList added = new ArrayList();
    delayedSize = refreshDelayed.size();
    for (int x = 0; x < delayedSize; x++)
    {
      // Remaining delayed groups go to the front and are remembered in added so they get a second
      // copy after ordering.
      String name = (String)refreshDelayed.get(x);
      if (!refreshOrder.contains(name))
      {
        refreshOrder.add(0, name);
        added.add(name);
      }
    }
    ArrayList orderedNames = orderNames(refreshOrder);
    delayedSize = added.size();
    for (int x = 0; x < delayedSize; x++)
    {
      // Each name in added gets a second copy directly before its first occurrence, so it appears
      // twice in a row. For orderedNames [A, B, C] and added [B] the result is [A, B, B, C].
      orderedNames.add(orderedNames.indexOf(added.get(x)), added.get(x));
    }
    
    // convert to an array
    String[] returnValue = new String[orderedNames.size()];
    for (int x = 0; x < orderedNames.size(); x++)
    {
      returnValue[x] = (String)orderedNames.get(x);
    }
    
    return getIncrementalUpdateService().getDeterminedData2Download(mobileUserInfo, returnValue);
  }
  
  /**
   * Orders names as internal, workset, then other top-level non-local groups, then swaps by
   * dependency as getRefreshOrder does. Names of child or local groups are dropped. A name listed
   * twice stays twice; indexOf finds only the first copy, so swaps move that one.
   */
  private ArrayList orderNames(ArrayList names)
  {
    MobileAppInfo mobileAppInfo = getMobileAppInfo();
    ArrayList grouped = new ArrayList();
    
    int namesSize = names.size();

    //
    // Order objects in the following order, Internal, Workset, Other
    //
    for (int x = 0; x < namesSize; x++)
    {
      MobileAppMasterMboInfo info = mobileAppInfo.getMobileAppMasterMboInfo((String)names.get(x));
      if (info.getParent() == null && 
          !info.isLocalWorkset() && 
          !info.isLocalWorksetUpload() &&
          info.isInternal() )
      {
        grouped.add(names.get(x));
      }
    }

    //
    // Order objects in the following order, Internal, Workset, Other
    //
    for (int x = 0; x < namesSize; x++)
    {
      MobileAppMasterMboInfo info = mobileAppInfo.getMobileAppMasterMboInfo((String)names.get(x));
      if (info.getParent() == null && 
          !info.isLocalWorkset() && 
          !info.isLocalWorksetUpload() &&
          !info.isInternal() && 
          info.isWorkset() )
      {
        grouped.add(names.get(x));
      }
    }

    for (int x = 0; x < namesSize; x++)
    {
      MobileAppMasterMboInfo info = mobileAppInfo.getMobileAppMasterMboInfo((String)names.get(x));
      if (info.getParent() == null && 
          !info.isLocalWorkset() && 
          !info.isLocalWorksetUpload() && 
          !info.isInternal() && 
          !info.isWorkset() )
      {
        grouped.add(names.get(x));
      }
    }
    
    // Swaps are made in newsorted while names are read from the unchanged grouped list.
    ArrayList newsorted = new ArrayList();

    int groupedSize = grouped.size();
    for (int x=0; x<groupedSize; x++)
    {
      newsorted.add(grouped.get(x));
    }
    
    //
    // Order the list based on dependencies
    //
    for (int x=0; x<grouped.size(); x++)
    {
      for (int y=0; y<grouped.size(); y++)
      {
        String name = (String)grouped.get(y);    
        MobileAppMasterMboInfo info = mobileAppInfo.getMobileAppMasterMboInfo(name);

        Iterator iter = info.getDependentFilters();
        while (iter.hasNext())
        {
          MobileAppMboDependentFilter mboFilter = (MobileAppMboDependentFilter)iter.next();
          String relname = mboFilter.getDependsonMobileMboName();
          int index1 = newsorted.indexOf(relname);
          // if the relname index is -1, then look for its parent
          if (index1 == -1)
          {
            //
            // Walk up to the top-level parent of the object depended on.
            //
            String parent = relname;
            String lastParent = null;
            while (true)
            {
              MobileAppMasterMboInfo info2 = mobileAppInfo.getMobileAppMasterMboInfo(parent);
              if (info2 != null)
              {
	              lastParent = parent;
	              parent = info2.getParent();
	              if (parent != null)
	              {
	                continue;
	              }
              }
              else
              {
                MOBILEAPPSERVICELOGGER.error(getApplicationName() + " - invalid dependson " + parent + " defined.");
              }  
              break;
            }
            if (lastParent != null)
            {
              index1 = newsorted.indexOf(lastParent);
              relname = lastParent;
            }
          }
          int index2 = newsorted.indexOf(name);
          if (index1 > index2)
          {
            newsorted.set(index1, name);
            newsorted.set(index2, relname);
          }
        }
      }
    }

    return newsorted;
  }
  
  /**
   * True when any dependent filter of className leads to a name in refreshList, directly or
   * through the depended-on group's own filters; a depended-on dependent group is lifted to its
   * top-level ancestor first. For C on B and B on A with list A, C is reachable through B.
   */
  private boolean existsInRefreshList(String className, ArrayList refreshList)
  {
    MobileAppInfo mobileAppInfo = getMobileAppInfo();
    Iterator filters = mobileAppInfo.getMobileAppMasterMboInfo(className).getDependentFilters();

    while (filters.hasNext())
    {
      MobileAppMboDependentFilter filter = (MobileAppMboDependentFilter)filters.next();
      String dependson = filter.getDependsonMobileMboName();
      //
      // If the object depended on is itself dependent, walk up
      // to its top-level parent.
      //
      String parent = dependson;
      MobileAppMasterMboInfo dependsOnClass = mobileAppInfo.getMobileAppMasterMboInfo(dependson);
      if (dependsOnClass == null)
      {
      	MOBILEAPPSERVICELOGGER.error(getApplicationName() + " - invalid dependson " + dependson + " defined.");
      	continue;
      }
      if (dependsOnClass.isDependent())
      {
        String lastParent = null;
        while (true)
        {
          MobileAppMasterMboInfo info = mobileAppInfo.getMobileAppMasterMboInfo(parent);
          if (info != null)
          {
	          lastParent = parent;
	          parent = info.getParent();
	          if (parent != null)
	          {
	            continue;
	          }
          }
          else
          {
          	MOBILEAPPSERVICELOGGER.error(getApplicationName() + " - invalid dependson " + parent + " defined.");
          }
          break;
        }
        if (lastParent != null)
        {
          dependson = lastParent;
        }
      }
      if (refreshList.contains(dependson))
      {
        return true;
      }
      else
      {
        if (existsInRefreshList(dependson, refreshList))
        {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Removes the last case-insensitive match only: for A, B, a and name A, index 2 goes. Returns
   * whether anything was removed.
   */
  private boolean removeItemFromList(ArrayList list, String name)
  {
    for (int x=list.size()-1; x>=0; x--)
    {
      String listName = (String)list.get(x);
      if (listName.equalsIgnoreCase(name))
      {
        list.remove(x);
        return true;
      }
    }
    return false;
  }
  
  
  /**
   * Returns the refresh order for the application.  In simple terms this means returning MBOs that
   * have no dependents at or near the top. And the bottom MBOs are those that depend on many objects.
   * WORKQUERY and RELATEDQUERY are placed at the very top of the list.
   *
   * @return the refresh order for the application.  
   *
   * @throws psdi.util.MXException an MXSystemException instance or an MXApplicationException instance.
   */
  public String[] getRefreshOrder() throws MXException, RemoteException
  {
    Vector returnValue = new Vector();
    
    Vector delayedRefresh = new Vector();
    Vector worksets = new Vector();
    Vector others = new Vector();
    
    MobileAppInfo mobileAppInfo = getMobileAppInfo();
    Iterator iter = mobileAppInfo.getAllMobileAppMasterMboInfo();
    //
    // Collect the top-level objects, grouped as internal, workset and other.
    //
    
    while (iter.hasNext())
    {
      MobileAppMasterMboInfo info = (MobileAppMasterMboInfo)iter.next();
      if (info.getParent() == null && !info.isLocalWorkset() && !info.isLocalWorksetUpload())
      {
        if (info.isInternal())
        {
          delayedRefresh.add(info.getName());
        }
        else
        {
          if (info.isWorkset())
          {
            worksets.add(info.getName());
          }
          else
          {
            others.add(info.getName());
          }
        }
      }
    }

    Vector newDelayedRefresh = new Vector();
    
    //
    // Order objects in the following order, Internal, Workset, Other
    //
    int delayedSize = delayedRefresh.size();
    for (int x=0; x<delayedSize; x++)
    {
      newDelayedRefresh.add(delayedRefresh.elementAt(x));
      returnValue.add(delayedRefresh.elementAt(x));
    }
    delayedSize = worksets.size();
    for (int x=0; x<delayedSize; x++)
    {
      newDelayedRefresh.add(worksets.elementAt(x));
      returnValue.add(worksets.elementAt(x));
    }
    delayedSize = others.size();
    for (int x=0; x<delayedSize; x++)
    {
      newDelayedRefresh.add(others.elementAt(x));
      returnValue.add(others.elementAt(x));
    }
    
    // One swap pass per group, reading names from newDelayedRefresh and swapping positions in
    // returnValue, so a chain of dependencies settles as in getWorkRefreshOrder. Unlike that
    // method, no group is dropped.
    delayedSize = newDelayedRefresh.size();
    //
    // Order the list based on dependencies
    //
    for (int x=0; x<delayedSize; x++)
    {
      for (int y=0; y<delayedSize; y++)
      {
        String name = (String)newDelayedRefresh.elementAt(y);    
        MobileAppMasterMboInfo info = mobileAppInfo.getMobileAppMasterMboInfo(name);
        
        Iterator iter2 = info.getDependentFilters();
        while (iter2.hasNext())
        {
          MobileAppMboDependentFilter mboFilter = (MobileAppMboDependentFilter)iter2.next();
          String relname = mboFilter.getDependsonMobileMboName();
          int index1 = returnValue.indexOf(relname);
          // if the relname index is -1, then look for its parent
          if (index1 == -1)
          {
            //
            // Walk up to the top-level parent of the object depended on.
            //
            String parent = relname;
            String lastParent = null;
            while (true)
            {
              MobileAppMasterMboInfo info2 = mobileAppInfo.getMobileAppMasterMboInfo(parent);
              if (info2 != null)
              {
	              lastParent = parent;
	              parent = info2.getParent();
	              if (parent != null)
	              {
	                continue;
	              }
              }
              else
              {
                MOBILEAPPSERVICELOGGER.error(getApplicationName() + " - invalid dependson " + parent + " defined.");
              }  
              break;
            }
            if (lastParent != null)
            {
              index1 = returnValue.indexOf(lastParent);
              relname = lastParent;
            }
          }
          int index2 = returnValue.indexOf(name);
          if (index1 > index2)
          {
            returnValue.setElementAt(name, index1);
            returnValue.setElementAt(relname, index2);
          }
        }
      }
    }
    
    //
    // move WORKQUERY and RELATEDQUERY to the very front of the list
    //
    if (returnValue.contains("WORKQUERY"))
    {
      returnValue.remove("WORKQUERY");
      returnValue.add(0, "WORKQUERY");
    }
    if (returnValue.contains("RELATEDQUERY"))
    {
      returnValue.remove("RELATEDQUERY");
      returnValue.add(returnValue.contains("WORKQUERY") ? 1 : 0, "RELATEDQUERY");
    }
        

    String values[] = new String[returnValue.size()];
    for (int x=0; x<returnValue.size(); x++)
    {
      values[x] = (String)returnValue.elementAt(x);
    }
    return values;
  }

  
  /**
   * Returns the dependents of one name sorted by MobileMboOrderComparator in a new vector; the
   * parent's own collection is not reordered. Collections.sort is stable, so records that compare
   * equal keep their order.
   */
  public Enumeration getOrderedDependents(MobileAppMbo parent, String dependent, MobileAppMboOrder order)
  {
    Enumeration children = parent.getDependents(dependent);
    MobileAppMasterMboInfo info = getMobileAppMasterMboInfo(dependent);
    Vector newVector = new Vector();
    while (children.hasMoreElements())
    {
      newVector.add((MobileAppMbo)children.nextElement());
    }
    Collections.sort(newVector, new MobileMboOrderComparator(this, info, order));
    return newVector.elements();
  }
  
  
  /**
   * Changes the current user's password through MAXUSER unless the server uses application server
   * security. The old password is set with normal access checks and the new one twice with
   * NOACCESSCHECK; forced expiration is cleared and password synchronization set before the save.
   */
  public void changePassword(
    String oldpassword, String newpassword) throws 
      MXException, RemoteException
  {
    String username    = getUserInfo().getUserName();
    MXServer mxserver  = MXServer.getMXServer();

    //
    // skip password stuff if using app server security
    //
    if (mxserver.getMXServerInfo().useAppServerSecurity())
      return;

    //
    // get max user for this user
    //
    SecurityService security = (SecurityService) mxserver.lookup("SECURITY");
    MaxUserSetRemote maxuserset = (MaxUserSetRemote) mxserver.getMboSet("MAXUSER", security.getUserInfo(username));
    maxuserset.setQbeExactMatch(true); 

    //
    // set where to force zero maxuser mbo records if no match.
    //
    maxuserset.setQbe("USERID", username);

    MaxUserRemote maxuser = (MaxUserRemote)maxuserset.getMbo(0);

    //
    // setup values needed to change password
    //
    maxuser.setValue("PASSWORDOLD",     oldpassword);
    // Both new-password fields get the same value. The old password is set first, without the
    // NOACCESSCHECK argument.
    maxuser.setValue("passwordinput",   newpassword, MboConstants.NOACCESSCHECK);
    maxuser.setValue("passwordcheck",   newpassword, MboConstants.NOACCESSCHECK);
    maxuser.setValue("forceexpiration", false,       MboConstants.NOACCESSCHECK);
    maxuser.setValue("synchpasswords",  true,        MboConstants.NOACCESSCHECK);

    //
    // save changes 
    //
    maxuserset.save();
  }
  
  public boolean isPasswordExpired() throws MXException, RemoteException
  {
    getUserInfo().getUserName();
    MXServer mxserver = MXServer.getMXServer();
    
    //
    // skip password stuff if using app server security
    //
    if (mxserver.getMXServerInfo().useAppServerSecurity())
      return false;

    //
    // get signature service 
    //
    SignatureServiceRemote signature = (SignatureServiceRemote) mxserver.lookup("SIGNATURE");

    //
    // return if the password has expired.
    // 
    boolean passwordExpired = false;
    if (signature.hasPasswordExpired(getUserInfo().getLoginID(), getUserInfo()))
    {
      passwordExpired = true;
    }
    return passwordExpired;
  }

    /**
     * Changes a password only when it has expired and the user holds SAVE on CHANGEPSWD; otherwise
     * it returns or throws pwchangepermissionneeded. Unlike changePassword, the MAXUSER set runs
     * as the CHANGEPSWD application.
     */
    public void changeExpiredPassword(String old_password, String new_password) throws MXException, RemoteException {

        String userId = getUserInfo().getUserName();
        MXServer mx = MXServer.getMXServer();
        SignatureServiceRemote signatureServ;

        if (mx.getMXServerInfo().useAppServerSecurity() == true)
            return;

        boolean passwordExpired = false;
        signatureServ = (SignatureServiceRemote) mx.lookup("SIGNATURE");
        if (signatureServ.hasPasswordExpired(getUserInfo().getLoginID(), getUserInfo())) {
            passwordExpired = true;
        }

        if (!passwordExpired) {
            return;
        }

        SecurityService securityserv = (SecurityService) mx.lookup("SECURITY");
        UserInfo userInfo = securityserv.getUserInfo(userId);

        if (!securityserv.getProfile(userInfo.getUserName()).getAppOptionAuth("CHANGEPSWD", "SAVE", null)) {
            throw new MXApplicationException("mobile", "pwchangepermissionneeded");
        }

        MaxUserSetRemote muset = (MaxUserSetRemote)mx.getMboSet("MAXUSER", userInfo);

        muset.setApp("CHANGEPSWD");

        muset.setQbeExactMatch(true);
        muset.setQbe("USERID", userId);

        MaxUserRemote musermbo = (MaxUserRemote)muset.getMbo(0);
        musermbo.setValue("PASSWORDOLD", old_password);
        musermbo.setValue("passwordinput", new_password, MboConstants.NOACCESSCHECK);
        musermbo.setValue("passwordcheck", new_password, MboConstants.NOACCESSCHECK);
        musermbo.setValue("forceexpiration", false, MboConstants.NOACCESSCHECK);
        musermbo.setValue("synchpasswords", true, MboConstants.NOACCESSCHECK);

        muset.save();

    }

    public void createAdHocQuery(String datagroupName, String recordId) throws MXException, RemoteException {
        createAdHocQuery(datagroupName, null, recordId);
    }

    /**
     * Records that the client asked for one record of a top-level, non-local data group. A row for
     * the same application, user, data group and record is added only once, and the set is saved
     * only when a row is added.
     */
    public void createAdHocQuery(String datagroupName, String description, String recordId) throws MXException, RemoteException {
        MobileDD mobileDD = MobileDD.getMobileDD();
        MobileAppInfo appInfo = mobileDD.getMobileAppInfo(getApplicationName());
        MobileAppMasterMboInfo masterMboInfo = appInfo.getMobileAppMasterMboInfo(datagroupName);

        if(masterMboInfo == null) {
            return;
        }

        if(masterMboInfo.isLocalWorkset() || masterMboInfo.isLocalWorksetUpload()) {
            // AdHoc queries are only supported if you have a regular 'download' at the top level. if the top level is
            // a local workset download or upload, then we don't support it.
            return;
        }

        if(masterMboInfo.getParent() != null) {
            // AdHoc queries can only be made on a master MBO.
            return;
        }

        String userId = getUserInfo().getUserName();
        MXServer mx = MXServer.getMXServer();
        MboSetRemote adhocQuerySet = mx.getMboSet("MOBILEADHOCQUERY", getUserInfo());
        adhocQuerySet.setQbeExactMatch(true);
        adhocQuerySet.setQbe("APP", getApplicationName());
        adhocQuerySet.setQbe("USERID", userId);
        adhocQuerySet.setQbe("DATAGROUP", datagroupName);
        adhocQuerySet.setQbe("RECORDID", recordId);
        adhocQuerySet.reset();

        if(adhocQuerySet.getMbo(0) == null) {
            // add a new adhoc record.
            MboRemote newAdhoc = adhocQuerySet.add();
            newAdhoc.setValue("APP", getApplicationName());
            newAdhoc.setValue("USERID", userId);
            newAdhoc.setValue("DATAGROUP", datagroupName);
            newAdhoc.setValue("RECORDID", recordId);

            if(description != null) {
                newAdhoc.setValue("DESCRIPTION", description);
            }

            adhocQuerySet.save();
        }
    }

    /**
     * Deletes every ad hoc request of this application and user in one statement with its own
     * commit; failures roll back and become failtoremoveadhocqueries.
     */
    public void removeAdHocQueryList() throws MXException, RemoteException {
        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = getConnection(getUserInfo());
            ps = conn.prepareStatement("delete from mobileadhocquery where app=? and userid=?");
            ps.setString(1, getApplicationName());
            ps.setString(2, getUserInfo().getUserName());
            ps.executeUpdate();
            conn.commit();
        } catch(Exception le) {
            try {
                if(conn != null) {
                    conn.rollback();
                }
            } catch(Exception e) {}
            throw new MXSystemException("mobile", "failtoremoveadhocqueries", le);
        } finally {
            try {
                if(ps != null) {
                    ps.close();
                }
            } catch(Exception e) {}

            try {
                if(conn != null) {
                    freeConnection(getUserInfo());
                }
            } catch(Exception e) {}
        }
    }

    /**
     * Builds a filter for every requested record of a data group: the lowercase unique ID column
     * in a list of the requested IDs, each formatted by SqlFormat, such as (workorderid in (…))
     * with two values for two requests. Returns the empty string when the data group, its set
     * definition, its unique ID or any request is missing.
     */
    public String getAdHocQueryWhere(String datagroupName) throws MXException, RemoteException {
        MboSetRemote adhocQuerySet = null;
        MobileDD mobileDD = MobileDD.getMobileDD();
        MobileAppInfo appInfo = mobileDD.getMobileAppInfo(getApplicationName());
        MobileAppMasterMboInfo masterMboInfo = appInfo.getMobileAppMasterMboInfo(datagroupName);

        if(masterMboInfo == null) {
            return "";
        }

        MXServer mx = MXServer.getMXServer();
        String mboName = masterMboInfo.getMboName();
        MboSetInfo mboSetInfo = mx.getMaximoDD().getMboSetInfo(mboName);
        if(mboSetInfo == null) {
            return "";
        }

        UserInfo userInfo = getUserInfo();
        String userId = getUserInfo().getUserName();
        adhocQuerySet = mx.getMboSet("MOBILEADHOCQUERY", userInfo);
        adhocQuerySet.setQbeExactMatch(true);
        adhocQuerySet.setQbe("APP", getApplicationName());
        adhocQuerySet.setQbe("USERID", userId);
        adhocQuerySet.setQbe("DATAGROUP", datagroupName);

        String uniqueId = mboSetInfo.getUniqueIDName();
        if(uniqueId == null) {
            return "";
        }

        ArrayList recordIdList = new ArrayList();
        int count = 0;
        MboRemote adhocQueryMbo = null;
        // Rows are read by index until getMbo returns null, with RECORDID read as a long.
        while((adhocQueryMbo = adhocQuerySet.getMbo(count)) != null) {
            long recordId = adhocQueryMbo.getLong("RECORDID");
            recordIdList.add(new Long(recordId));
            count++;
        }

        int sizeOfRecordIdList = recordIdList.size();
        if(sizeOfRecordIdList == 0) {
            return "";
        }

        StringBuffer valuelistStr = new StringBuffer("(");
        for(int i=0; i<sizeOfRecordIdList; i++) {
            if(i > 0) {
                valuelistStr.append(",");
            }
            valuelistStr.append(":" + (i+1));
        }
        valuelistStr.append(")");

        SqlFormat sqlf = new SqlFormat(getUserInfo(), valuelistStr.toString());
        for(int i=0; i<sizeOfRecordIdList; i++) {
            Long recordId = (Long) recordIdList.get(i);
            sqlf.setObject(i+1, "MOBILEADHOCQUERY", "RECORDID", "" + recordId);
        }

        String valuelist = sqlf.format();

        StringBuffer newFilter = new StringBuffer();
        newFilter.append("(");
        newFilter.append(uniqueId.toLowerCase());
        newFilter.append(" in ");
        newFilter.append(valuelist);
        newFilter.append(")");
        return newFilter.toString();
    }

    /**
     * ORs the requested records into the set: a null or empty where becomes the filter alone, and
     * a where w becomes (filter) or (w), so requested records come down even when the group filter
     * excludes them.
     */
    public void applyAdHocFilter(MobileAppMasterMboInfo masterMboInfo, MboSetRemote masterMboSet) throws MXException, RemoteException {
        String datagroupName = masterMboInfo.getName();

        String newFilter = getAdHocQueryWhere(datagroupName);
        if(newFilter.length() == 0) {
            return;
        }

        // apply adhoc filter

        String whereClause = masterMboSet.getWhere();
        if(whereClause == null) {
            masterMboSet.setWhere(newFilter);
        } else if(whereClause.length() > 0) {
            StringBuffer newWhereClause = new StringBuffer();
            newWhereClause.append("(");
            newWhereClause.append(newFilter);
            newWhereClause.append(")");
            newWhereClause.append(" or ");
            newWhereClause.append("(");
            newWhereClause.append(whereClause);
            newWhereClause.append(")");
            masterMboSet.setWhere(newWhereClause.toString());
        } else {
            masterMboSet.setWhere(newFilter);
        }
    }

    /**
     * Single-record form: the request for recordId is combined with the filter the incremental
     * service applies to this device's ad hoc data. With an existing where w the result is
     * (request) and (w) or applied; since and binds before or, that reads ((request and w) or
     * applied).
     */
    public void applyAdHocFilter(MobileAppMasterMboInfo masterMboInfo, MboSetRemote masterMboSet, String recordId) throws MXException, RemoteException {
        String datagroupName = masterMboInfo.getName();
        MobileDD mobileDD = MobileDD.getMobileDD();
        MobileAppInfo appInfo = mobileDD.getMobileAppInfo(getApplicationName());

        String appliedFilter = getIncrementalUpdateService().getAdHocFilterWhere(appInfo, getMobileUserInfo(), masterMboInfo);
        String newFilter = getAdHocQueryWhere(datagroupName, recordId);

        // apply adhoc filter
        if(newFilter.length() == 0) {
            // the newFilter couldn't be found, so append 1=2, which will guarantee a blank set
            StringBuffer newWhereClause = new StringBuffer();
            newWhereClause.append("(1=2)");
            newWhereClause.append(" or ");

            newWhereClause.append(appliedFilter);
            masterMboSet.setWhere(newWhereClause.toString());
            return;
        }
        String whereClause = masterMboSet.getWhere();
        if(whereClause == null) {
            StringBuffer newWhereClause = new StringBuffer();
            newWhereClause.append(newFilter);
            newWhereClause.append(" or ");
            newWhereClause.append(appliedFilter);
            masterMboSet.setWhere(newWhereClause.toString());
        } else if(whereClause.length() > 0) {
            StringBuffer newWhereClause = new StringBuffer();
            newWhereClause.append("(");
            newWhereClause.append(newFilter);
            newWhereClause.append(")");
            newWhereClause.append(" and ");
            newWhereClause.append("(");
            newWhereClause.append(whereClause);
            newWhereClause.append(")");

            // apply the non-clearable applied filter.
            StringBuffer completeWhereClause = new StringBuffer();
            completeWhereClause.append(newWhereClause);
            completeWhereClause.append(" or ");
            completeWhereClause.append(appliedFilter);

            masterMboSet.setWhere(completeWhereClause.toString());
        } else {
            StringBuffer newWhereClause = new StringBuffer();
            newWhereClause.append(newFilter);
            newWhereClause.append(" or ");
            newWhereClause.append(appliedFilter);
            masterMboSet.setWhere(newWhereClause.toString());
        }
    }

    /**
     * Clause matching one record, the lowercase unique ID column = formatted recordId in
     * parentheses; missing definitions give (1=2), which matches nothing.
     */
    public String getAdHocQueryWhere(String datagroupName, String recordId) throws MXException, RemoteException {
        MboSetRemote adhocQuerySet = null;

        MobileDD mobileDD = MobileDD.getMobileDD();
        MobileAppInfo appInfo = mobileDD.getMobileAppInfo(getApplicationName());
        MobileAppMasterMboInfo masterMboInfo = appInfo.getMobileAppMasterMboInfo(datagroupName);

        if(masterMboInfo == null) {
            return "(1=2)"; // return empty set
        }

        MXServer mx = MXServer.getMXServer();
        String mboName = masterMboInfo.getMboName();
        MboSetInfo mboSetInfo = mx.getMaximoDD().getMboSetInfo(mboName);
        if(mboSetInfo == null) {
            return "(1=2)"; // return empty set
        }

        UserInfo userInfo = getUserInfo();
        String userId = getUserInfo().getUserName();

        adhocQuerySet = mx.getMboSet("MOBILEADHOCQUERY", userInfo);
        adhocQuerySet.setQbeExactMatch(true);
        adhocQuerySet.setQbe("APP", getApplicationName());
        adhocQuerySet.setQbe("USERID", userId);
        adhocQuerySet.setQbe("DATAGROUP", datagroupName);
        adhocQuerySet.setQbe("RECORDID", recordId);

        String uniqueId = mboSetInfo.getUniqueIDName();
        if(uniqueId == null) {
            return "(1=2)"; // return empty set
        }

        StringBuffer valuelistStr = new StringBuffer(uniqueId.toLowerCase());
        valuelistStr.append("=:1");

        SqlFormat sqlf = new SqlFormat(getUserInfo(), valuelistStr.toString());
        sqlf.setObject(1, "MOBILEADHOCQUERY", "RECORDID", recordId);
        String valuelist = sqlf.format();

        StringBuffer newFilter = new StringBuffer();
        newFilter.append("(");
        newFilter.append(valuelist);
        newFilter.append(")");
        return newFilter.toString();
    }

    /**
     * Collects the data group and every top-level non-local group whose dependent filter relies on
     * it, directly or through groups found so far, then orders them so each depended-on group
     * comes first. For WO, X depending on WO and Y depending on X, the result is WO, X, Y.
     */
    public String[] getAdHocRefreshOrder(String datagroupName) throws MXException, RemoteException {
        Vector sortedDatagroups = new Vector();
        Vector masterDatagroups = new Vector();

        sortedDatagroups.add(datagroupName);
        masterDatagroups.add(datagroupName);

        MobileAppInfo appInfo = getMobileAppInfo();
        Hashtable processed = new Hashtable();
        Vector unprocessed = new Vector();
        unprocessed.add(datagroupName);

        while(unprocessed.size() != 0) {
            String dependsonDatagroup = (String)unprocessed.get(0);

            Iterator itr = appInfo.getAllMobileAppMasterMboInfo();
            while(itr.hasNext()) {
                MobileAppMasterMboInfo masterInfo = (MobileAppMasterMboInfo) itr.next();
                if(masterInfo.getParent() != null || masterInfo.isLocalWorkset() || masterInfo.isLocalWorksetUpload()) {
                    continue;
                }

                // build a list of each top level adhoc query that we care about.
                Iterator itr2 = masterInfo.getDependentFilters();
                while(itr2.hasNext()) {
                    MobileAppMboDependentFilter dependentFilter = (MobileAppMboDependentFilter)itr2.next();
                    String dependsonDatagroup2 = dependentFilter.getDependsonMobileMboName();
                    if(dependsonDatagroup2.equalsIgnoreCase(dependsonDatagroup)) {
                        if(processed.get(masterInfo.getName()) == null) {
                            sortedDatagroups.add(masterInfo.getName());
                            masterDatagroups.add(masterInfo.getName());
                            unprocessed.add(masterInfo.getName());
                        }
                    }
                }
            }

            processed.put(dependsonDatagroup, dependsonDatagroup);
            unprocessed.remove(0);
        }

        // place the dependson datagroup immediately before the downstream datagroup
        for(int i=0; i<masterDatagroups.size(); i++) {
            // One swap pass per collected group; a depended-on group missing from the list is
            // replaced by its top-level ancestor as in getWorkRefreshOrder.
            for(int j=0; j<masterDatagroups.size(); j++) {
                String dependentDatagroup = (String) masterDatagroups.elementAt(j);
                MobileAppMasterMboInfo masterInfo = appInfo.getMobileAppMasterMboInfo(dependentDatagroup);
                Iterator itr2 = masterInfo.getDependentFilters();
                while(itr2.hasNext()) {
                    MobileAppMboDependentFilter dependentFilter = (MobileAppMboDependentFilter)itr2.next();
                    String parentDatagroup = dependentFilter.getDependsonMobileMboName();

                    int parentIndex = sortedDatagroups.indexOf(parentDatagroup);
                    if (parentIndex == -1) {
                        // fall back to the top level datagroup of the dependson datagroup
                        String alternateParentDatagroup = parentDatagroup;
                        String lastValidParentDatagroup = null;
                        while(true) {
                            MobileAppMasterMboInfo alternateParentInfo = appInfo.getMobileAppMasterMboInfo(alternateParentDatagroup);
                            if(alternateParentInfo == null) {
                                // invalid dependson defined, but attempt to continue.
                                MOBILEAPPSERVICELOGGER.error(getApplicationName() + " - invalid dependson " + alternateParentDatagroup + " defined.");
                            } else {
                                lastValidParentDatagroup = alternateParentDatagroup;
                                if(alternateParentInfo.getParent() != null) {
                                    alternateParentDatagroup = alternateParentInfo.getParent();
                                    continue;
                                }
                            }

                            if(lastValidParentDatagroup != null) {
                                parentIndex = sortedDatagroups.indexOf(lastValidParentDatagroup);
                                parentDatagroup = lastValidParentDatagroup;
                            }
                            break;
                        }
                    }

                    int childIndex = sortedDatagroups.indexOf(dependentDatagroup);
                    if(parentIndex > childIndex) {
                        // swap position.
                        // place the dependson datagroup immediately before the downstream datagroup
                        sortedDatagroups.setElementAt(dependentDatagroup, parentIndex);
                        sortedDatagroups.setElementAt(parentDatagroup, childIndex);
                    }
                }
            }
        }

        String[] retVal = new String[sortedDatagroups.size()];
        for(int i=0; i<sortedDatagroups.size(); i++) {
            retVal[i] = (String) sortedDatagroups.elementAt(i);
        }
        return retVal;
    }

    /**
     * Downloads one requested record: the ad hoc set is run through the incremental queue and, if
     * that leaves pending rows, one record from index 0 is marked and built in incremental mode.
     * Errors become getMobileAppMbosError; without pending rows the answer is an empty page.
     */
    public MobileAppMboData getAdHocMobileMbo(String datagroupName, String recordId) throws MXException,RemoteException {
        MboSetRemote mboSet = null;

        MobileAppInfo appInfo = getMobileAppInfo();
        MobileAppMasterMboInfo masterMboInfo = appInfo.getMobileAppMasterMboInfo(datagroupName);
        if(masterMboInfo == null) {
            return zeroMobileMbos(new Integer(0));
        }

        MobileUserInfo userInfo = getMobileUserInfo();
        UserInfo systemUserInfo = userInfo.getUserInfo();

        masterMboInfo.getMboName();
        IncrementalUpdateService incrementalUpdateService = getIncrementalUpdateService();

        mboSet = getMboSetForDownload(datagroupName, recordId);
        if(mboSet == null) {
            return zeroMobileMbos(new Integer(0));
        }


        Connection conn = null;
        try{
            conn = getConnection(systemUserInfo);
            // Download all of the adhoc changes that the Mobile device doesn't already have.
            incrementalUpdateService.processIncrementalUpdate(mobileUserInfo, getMobileAppInfo(), mboSet, masterMboInfo);

            conn.commit();

            if(incrementalUpdateService.hasPendingRecords(userInfo, datagroupName)) {
                // if this adhoc query has pending records, then get the records.
                identifyRecordsToSend(masterMboInfo, mboSet, new Integer(0), new Integer(1));

                MobileAppMboData adhocData = buildMobileAppMboData(mboSet, new Integer(0), new Integer(1), datagroupName, true);
                conn.commit();
                return adhocData;
            }
        } catch(Exception le) {
            MOBILEAPPSERVICELOGGER.error("Failed to get Mobile Mbo objects for " + datagroupName, le);
            try {
                if(conn != null) {
                    conn.rollback();
                }
            } catch(Exception e) {}

            throw new MXApplicationException("mobile", "getMobileAppMbosError");
        } finally {
            try {
                if(conn != null) {
                    freeConnection(systemUserInfo);
                }
            } catch(Exception e) {}

            try {
                if(mboSet != null) mboSet.reset();
            } catch(Exception e) {}
        }

        return zeroMobileMbos(new Integer(0));
    }

    /**
     * Passes the acknowledged IDs to the incremental service only when the data group is defined
     * and has pending rows.
     */
    public void acknowledgeAdHocRecordData(String datagroupName, String acknowledgedIds) throws MXException,RemoteException {
        MobileAppInfo appInfo = getMobileAppInfo();
        MobileAppMasterMboInfo masterMboInfo = appInfo.getMobileAppMasterMboInfo(datagroupName);
        if(masterMboInfo == null) {
            return;
        }

        IncrementalUpdateService incrementalUpdateService = getIncrementalUpdateService();
        if(incrementalUpdateService.hasPendingRecords(getMobileUserInfo(), datagroupName)) {
            incrementalUpdateService.updateAcknowledgedAdHocRecords(getMobileUserInfo(), masterMboInfo,acknowledgedIds);
        }
    }

    /**
     * True when this application and user have any ad hoc request.
     */
    public boolean hasAdHocData() throws MXException, RemoteException {
        MXServer mx = MXServer.getMXServer();
        UserInfo userInfo = getUserInfo();
        String userId = getUserInfo().getUserName();
        MboSetRemote adhocQuerySet = mx.getMboSet("MOBILEADHOCQUERY", userInfo);
        adhocQuerySet.setQbeExactMatch(true);
        adhocQuerySet.setQbe("APP", getApplicationName());
        adhocQuerySet.setQbe("USERID", userId);
        adhocQuerySet.reset();

        if(adhocQuerySet.getMbo(0) == null) {
            return false;
        } {
            // These braces form a plain block, reached only when a row exists because the if
            // branch returns.
            adhocQuerySet.reset();
            return true;
        }
    }
      /**
       * Rebuilds what the client should show for a failed transaction. mam is a MOBILEDATATXNQ
       * record naming the owner data group and record, with the transaction as its id. A new
       * record returns the stored client record with _DONE false, _ADHOCERR set to the transaction
       * id and _ERRMSG set. An existing record returns the current server record, queued as an ad
       * hoc request, with the user's changes laid over it.
       */
      public MobileAppMbo getLatestTransactionData(MobileAppMbo mam) throws MXException, RemoteException {
        ObjectInputStream ois = null;

        String datagroupName = mam.getStringValue("OWNERDATAGROUPNAME");
        String recordId = mam.getStringValue("OWNERRECORDID");
        String txnId = "" + mam.getId();

        MobileAppMasterMboInfo masterMboInfo = getMobileAppInfo().getMobileAppMasterMboInfo(datagroupName);

        if(masterMboInfo == null) {
            return null;
        }

        String mboName = masterMboInfo.getMboName();
        if(mboName == null) {
            return null;
        }

        MboSetRemote transactionSet = getMboSet("MOBILEDATATXNQ");
        transactionSet.setQbeExactMatch(true);
        transactionSet.setQbe("APP", getApplicationName());
        transactionSet.setQbe("USERID", getUserInfo().getUserName());
        transactionSet.setQbe("OWNERDATAGROUPNAME", datagroupName);
        transactionSet.setQbe("OWNERRECORDID", recordId);
        transactionSet.setQbe("MOBILEDATATXNQID", txnId);
        transactionSet.reset();
        MboRemote transactionMbo = transactionSet.getMbo(0);

        if(transactionMbo == null) {
            return null;
        }

        String uniqueIDName = getMaximoDD().getMboSetInfo(mboName).getUniqueIDName();

        byte[] transactionData = null;
        try {
            transactionData = transactionMbo.getBytes("TXNDATA");
            String errmsg = transactionMbo.getString("ERRORMESSAGE");

            ByteArrayInputStream bais = new ByteArrayInputStream(transactionData);

            ois = new ObjectInputStream(bais);

            // TXNDATA holds the serialized one-element array written by
            // recordDataTransactionResult; element 0 is the uploaded change.
            Object[] changeObjects = (Object[])ois.readObject();

            MobileAppMboChange change = (MobileAppMboChange)changeObjects[0];
            MobileAppMbo newMbo = change.getMobileAppMbo();

            if(newMbo.isNew()) {

                if(masterMboInfo.getAttributeInfo("_DONE") != null) {
                    newMbo.setBooleanValue("_DONE", false);
                }
                if(masterMboInfo.getAttributeInfo("_ADHOCERR") != null) {
                    newMbo.setLongValue("_ADHOCERR", Long.valueOf(txnId));
                }
                if(masterMboInfo.getAttributeInfo("_ERRMSG") != null) {
                    newMbo.setStringValue("_ERRMSG", errmsg);
                }

                return newMbo;
            } else {
                MboSetRemote maximoDataSet = getMboSet(mboName);
                maximoDataSet.setQbeExactMatch(true);
                maximoDataSet.setQbe(uniqueIDName, recordId);
                maximoDataSet.reset();
                MboRemote maximoDataMbo = maximoDataSet.getMbo(0);

                if(maximoDataMbo == null) {
                    return null;
                }

                MobileAppMbo oldMbo = buildMobileAppMbo(maximoDataMbo, masterMboInfo, false);
                createAdHocQuery(datagroupName, recordId);
                applyUserChanges(oldMbo, newMbo, txnId, errmsg);
                return oldMbo;
            }
        } catch(Exception le) {
            MOBILEAPPSERVICELOGGER.error("Failed to get Transaction Data", le);
            throw new MXApplicationException("mobile", "getFailedTransactionData");
        }
    }

      public void cleanupErrTransactionData(MobileAppMbo txnData) throws MXException, RemoteException{
          cleanupErrTransactionData(txnData, false);
      }

    /**
     * Removes leftovers of a failed transaction whose id the client record carries in _ADHOCERR;
     * nothing happens when it is null. With cleanAdhocErr, ad hoc requests for this record are
     * deleted when the record is in the data group filter and has an error row with that id. The
     * matching MOBILEDATATXNQ rows are then deleted.
     */
    public void cleanupErrTransactionData(MobileAppMbo mboFromMobile, boolean cleanAdhocErr)
            throws MXException, RemoteException {
        if (mboFromMobile.isNull("_ADHOCERR")) {
            return;
        }
        MobileAppInfo mobileAppInfo = getMobileAppInfo();
        String dataGroup = mboFromMobile.getName();
        String recordId = (new StringBuilder()).append( mboFromMobile.getId()).toString();
        String adhocQueryErrId = mboFromMobile.getStringValue("_ADHOCERR");
        MobileAppMasterMboInfo dgInfo = mobileAppInfo.getMobileAppMasterMboInfo(dataGroup);
        if (dgInfo == null) {
            return;
        }
        String appMbo = dgInfo.getMboName();
        if (appMbo == null) {
            return;
        }
        // clean up data transaction queue and adhoc query record
        if (cleanAdhocErr) {
            // The cache entry is cleared so applyGroupFilter builds the current filter, which is
            // then read back from the set.
            clearGroupFilterCache(dgInfo.getName());
            MboSetRemote msr1 = getMboSet(appMbo);
            applyGroupFilter(dgInfo, msr1, null);

            String dataGroupWhereClause = msr1.getWhere();

            MboSetInfo msi = getMaximoDD().getMboSetInfo(appMbo);
            String appMboUniqIdName = msi.getUniqueIDName();
            String appTable = msi.getEntityName();
            StringBuffer whereClause = new StringBuffer();
            // :1 to :8 are bound below with SqlFormat and :yes is a SqlFormat token; the subquery
            // ties the application table's unique ID to ownerrecordid of the error row.
            whereClause.append("recordid=:1 and app=:2 and userid=:3 and datagroup =:4 and ");
            whereClause.append("recordid in ");
            whereClause.append("(select ");
            whereClause.append(appMboUniqIdName);
            whereClause.append(" from ");
            whereClause.append(appTable);
            whereClause.append(" where ");
            if (dataGroupWhereClause.length() > 0) {
                whereClause.append(dataGroupWhereClause);
                whereClause.append(" and ");
            }
            whereClause.append(" exists (select ownerrecordid from mobiledatatxnq where ");
            whereClause
                    .append(" app=:5 and userid=:6 and datagroup=:7 and mobiledatatxnqid=:8 and iserror=:yes and ");
            whereClause.append(appTable);
            whereClause.append(".");
            whereClause.append(appMboUniqIdName);
            whereClause.append(" = ownerrecordid) ");
            whereClause.append(") ");

            String adhocWhere = null;
            String temp1 = null;
            SqlFormat sql = null;
            sql = new SqlFormat(getUserInfo(), whereClause.toString());
            sql.setObject(1, "MOBILEADHOCQUERY", "RECORDID", recordId);
            sql.setObject(2, "MOBILEADHOCQUERY", "APP", getApplicationName());
            sql.setObject(3, "MOBILEADHOCQUERY", "USERID", getUserInfo().getUserName());
            sql.setObject(4, "MOBILEADHOCQUERY", "DATAGROUP", dataGroup);

            sql.setObject(5, "MOBILEADHOCQUERY", "APP", getApplicationName());
            sql.setObject(6, "MOBILEADHOCQUERY", "USERID", getUserInfo().getUserName());
            sql.setObject(7, "MOBILEADHOCQUERY", "DATAGROUP", dataGroup);
            sql.setObject(8, "MOBILEDATATXNQ", "MOBILEDATATXNQID", adhocQueryErrId);
            adhocWhere = sql.format();

            msr1 = getMboSet("MOBILEADHOCQUERY");
            msr1.setWhere(adhocWhere);
            msr1.deleteAll();
            msr1.save();
            msr1.reset();
        }

        // clean up the regular error data if any
        MboSetRemote msr = getMboSet("MOBILEDATATXNQ");
        msr.setQbeExactMatch(true);
        msr.setQbe("APP", getApplicationName());
        msr.setQbe("USERID", getUserInfo().getUserName());
        msr.setQbe("OWNERDATAGROUPNAME", dataGroup);
        msr.setQbe("OWNERRECORDID", recordId);
        msr.setQbe("MOBILEDATATXNQID", adhocQueryErrId);
        msr.deleteAll();
        msr.save();
        msr.reset();
    }

    /**
     * Deletes every error row for this application, user, device and client record before a
     * transaction is applied; it commits on its own, and failures roll back and become
     * failtodeletedatatxnrecs. The device ID and record id must parse as longs.
     */
    public void cleanupRegularErrTransactionData(MobileAppMbo mboFromMobile) throws MXException,
            RemoteException {

            Connection con = null;
            PreparedStatement pstmt = null;
            DBManager dbM = null;
        	UserInfo userInfo = getUserInfo();

        	String appName = this.getMobileUserInfo().getApplicationName();
		String userId = userInfo.getUserName();
		String deviceId = this.getMobileUserInfo().getMobileId();
		String dataGroup = mboFromMobile.getName();
		String recordId = (new StringBuilder())
		.append(mboFromMobile.getId()).toString();
        try {
            dbM = MXServer.getMXServer().getDBManager();
            con = dbM.getConnection(userInfo.getConnectionKey());
            StringBuffer sql = new StringBuffer();
            sql.append("delete from mobiledatatxnq ");
            sql.append(" where app = ? and userid = ? and mobiledeviceid = ? ");
            sql.append(" and iserror=:yes and ownerdatagroupname=? and ownerrecordid=? ");

            SqlFormat sqlf = new SqlFormat(sql.toString());
            pstmt = con.prepareStatement(sqlf.format());
            pstmt.setString(1, appName);
            pstmt.setString(2, userId);
            pstmt.setLong(3, (new Long(deviceId)).longValue());
            pstmt.setString(4, dataGroup);
            pstmt.setLong(5, (new Long(recordId)).longValue());

            pstmt.executeUpdate();
            con.commit();
        } catch (Exception e) {
            MOBILEAPPSERVICELOGGER.error("Failed to cleanup data transaction result", e);
            if (con != null)
                try {
                    con.rollback();
                } catch (SQLException se) {
                    se.printStackTrace();
                }

            throw new MXSystemException("mobile", "failtodeletedatatxnrecs");
        } finally {
            try {
                if (pstmt != null)
                    pstmt.close();
            } catch (Exception e1) {
            }
            if (dbM != null && con != null)
                dbM.freeConnection(userInfo.getConnectionKey());
        }

    }

    //Change the mobile attribute values in the given app mbo following the difference
    //between the mobile mbo with user changes (child mbo) and the app mbo (parent mbo)
    protected void applyUserChanges(MobileAppMbo appMbo, MobileAppMbo mboFromMobile,
            String adhocQueryErrId, String adHocQueryErrMsg) throws MXException, RemoteException {

        // Lays a failed upload's changes over the current server view. Internal attributes are
        // always copied and others only when modified on the client, matched by metadata index;
        // then _DONE, _ADHOCERR and _ERRMSG are set where defined. Modified client dependents are
        // matched by id: for new ones a fresh MobileAppMbo is passed through this method and
        // added, deleted and updated ones overlay the server dependent with that id, and unmatched
        // ones are skipped.
        MobileAppMasterMboInfo mami = getMobileAppInfo().getMobileAppMasterMboInfo(appMbo.getName());
        if (mami == null)
            return;

        //Handle the main mbo attributes
        int numberOfAttributes = mami.getAttributeCount();
        for (int i = 0; i < numberOfAttributes; i++) {
            MobileAppMasterMboAttributeInfo attrInfo = mami.getAttributeInfo(i);
            if (attrInfo.isInternal()) {
                //set the value of the internal attributes
                setMobileAppMboAttributeValue(attrInfo.getName(), appMbo, mboFromMobile, attrInfo
                        .getDataType());
            } else if (mboFromMobile.isModified(i)) {
                //set the value of modified attributes
                setMobileAppMboAttributeValue(attrInfo.getName(), appMbo, mboFromMobile, attrInfo
                        .getDataType());
            }
        }

        if (mami.getAttributeInfo("_DONE") != null)
            appMbo.setBooleanValue("_DONE", false);

        // adhocQueryErrId must parse as a long.
        if (mami.getAttributeInfo("_ADHOCERR") != null)
            appMbo.setLongValue("_ADHOCERR", (new Long(adhocQueryErrId)).longValue());

        if (mami.getAttributeInfo("_ERRMSG") != null)
            appMbo.setStringValue("_ERRMSG", adHocQueryErrMsg);

        //Handle the dependent mbos
        String[] dependentNames = mami.getDependentNames();
        for (int i = 0; i < dependentNames.length; i++) {
            HashMap useModifiedDeps = new HashMap();
            String dependentName = mami.getDependentInfo(dependentNames[i]).getName();
            Enumeration mboFromMobileDeps = mboFromMobile.getDependents(dependentName);
            while (mboFromMobileDeps.hasMoreElements()) {

                MobileAppMbo mboFromMobileDep = (MobileAppMbo) mboFromMobileDeps.nextElement();
                if (mboFromMobileDep.isModified()) {
                    long key = mboFromMobileDep.getId();
                    useModifiedDeps.put(new Long(key), mboFromMobileDep);
                }
            }

            HashMap appMboDeps = new HashMap();
            Enumeration appMboDepsEn = appMbo.getDependents(dependentName);
            while (appMboDepsEn.hasMoreElements()) {
                MobileAppMbo appMboDep = (MobileAppMbo) appMboDepsEn.nextElement();
                long key = appMboDep.getId();
                appMboDeps.put(new Long(key), appMboDep);
            }

            Iterator iterator = useModifiedDeps.keySet().iterator();
            MobileAppMbo mobileDep, newDep;

            while (iterator.hasNext()) {
                Object depKey = iterator.next();
                mobileDep = (MobileAppMbo) useModifiedDeps.get(depKey);
                if (mobileDep.isNew()) {
                    //add the new dependent records
                    newDep = new MobileAppMbo();
                    applyUserChanges(newDep, mobileDep, adhocQueryErrId, adHocQueryErrMsg);
                    appMbo.addDependent(dependentName, newDep);
                } else if (mobileDep.isDeleted()) {
                    //do not really delete associate mbos, just reset all value backs to 
                    //what server's user sees. If the deleted mbo can not be found, do nothing.
                    newDep = (MobileAppMbo) appMboDeps.get(depKey);
                    if (newDep != null) {
                        applyUserChanges(newDep, mobileDep, adhocQueryErrId, adHocQueryErrMsg);
                    }
                } else { //simple update
                    newDep = (MobileAppMbo) appMboDeps.get(depKey);
                    if (newDep != null)
                        applyUserChanges(newDep, mobileDep, adhocQueryErrId, adHocQueryErrMsg);
                }
            }
        }
    }

    /**
     * Copies one attribute between client records by type; dates become epoch milliseconds in a
     * long, the same form buildMobileAppMbo uses for server dates.
     */
    protected void setMobileAppMboAttributeValue(String attrName, MobileAppMbo toMbo,
            MobileAppMbo fromMbo, int expectedType) throws MXException, RemoteException {
        if (fromMbo.isNull(attrName)) {
            toMbo.setNullValue(attrName);
            return;
        }

        switch (expectedType) {
        case 1:
        case 2:
        case 3:
            toMbo.setStringValue(attrName, fromMbo.getStringValue(attrName));
            break;

        case 4:
            toMbo.setIntValue(attrName, fromMbo.getIntValue(attrName));
            break;

        case 5:
            toMbo.setLongValue(attrName, fromMbo.getLongValue(attrName));
            break;

        case 6:
            toMbo.setFloatValue(attrName, fromMbo.getFloatValue(attrName));
            break;

        case 7:
        case 13:
            toMbo.setDoubleValue(attrName, fromMbo.getDoubleValue(attrName));
            break;

        case 8:
            toMbo.setBooleanValue(attrName, fromMbo.getBooleanValue(attrName));
            break;

        case 11:
        case 10:
        case 9:
            toMbo.setLongValue(attrName, fromMbo.getDateValue(attrName).getTime());
            break;

        case 12:
            toMbo.setBinaryValue(attrName, fromMbo.getBinaryValue(attrName));
            break;

        default:
            toMbo.setStringValue(attrName, fromMbo.getStringValue(attrName));
            break;
        }
    }

    //get the current server timestamp
    public Date getCurrentServerTime() throws MXException, RemoteException {

        getMobileUserInfo().getUserInfo().getLocale();
        getMobileUserInfo().getUserInfo().getTimeZone();

        return MXServer.getMXServer().getDate();
    }

    public void doNothing() throws MXException, RemoteException {

    }

    /**
     * Collects snapshot upload pieces: index 0 starts a new list and every call appends in call
     * order whatever its index, so pieces must arrive in order 0, 1, 2 and so on. A null index is
     * ignored.
     */
    public void addSnapshotChunk(Integer n, byte[] chunk) throws MXException, RemoteException {

        if (n == null) {
            return;
        }

        if (n.intValue() == 0) {
            snapshotChunks = new Vector();
        }

        snapshotChunks.add(chunk);

    }

    /**
     * Joins the collected pieces into one byte array, stores it and clears the list; an I/O
     * failure becomes failtostoresnapshot.
     */
    public void storeSnapshotChunks(String deviceId) throws MXException, RemoteException {

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int n = snapshotChunks.size();

            for (int i = 0; i < n; i++) {
                baos.write((byte[]) snapshotChunks.get(i));
            }
            baos.flush();

            storeSnapshot(baos.toByteArray(), deviceId);

            snapshotChunks = new Vector();

        } catch (IOException ex) {
            throw new MXSystemException("mobile", "failtostoresnapshot", ex);
        }

    }

    /**
     * Keeps one MOBILESNAPSHOT row per user and application: the existing row is updated or a new
     * one added, with check-in time, check-in user and data.
     */
    public void storeSnapshot(byte[] snapshot, String deviceId) throws MXException, RemoteException {
        MboSetRemote msr = getMboSet("MOBILESNAPSHOT");
        msr.setQbeExactMatch(true);
        msr.setQbe("USERID", getUserInfo().getUserName());
        msr.setQbe("APP", getApplicationName());
        msr.reset();

        MboRemote mbo = msr.getMbo(0);
        if (mbo == null) {
            mbo = msr.add();
            mbo.setValue("USERID", getUserInfo().getUserName());
            mbo.setValue("APP", this.getApplicationName());
        }

        mbo.setValue("CHECKINTIME", MXServer.getMXServer().getDate());
        mbo.setValue("CHECKINUSERID", this.getUserInfo().getUserName());
        mbo.setValue("SNAPSHOTDATA", snapshot);
        msr.save();
    }

    public void removeSnapshot() throws MXException, RemoteException {
        MboSetRemote msr = getMboSet("MOBILESNAPSHOT");
        msr.setQbeExactMatch(true);
        msr.setQbe("USERID", getUserInfo().getUserName());
        msr.setQbe("APP", this.getApplicationName());
        msr.reset();

        MboRemote mbo = msr.getMbo(0);
        if (mbo != null) {
            mbo.delete();
            msr.save();
            msr.reset();
        }
    }

    public byte[] retrieveSnapshot() throws MXException, RemoteException {
        MboSetRemote msr = getMboSet("MOBILESNAPSHOT");
        msr.setQbeExactMatch(true);
        msr.setQbe("USERID", getUserInfo().getUserName());
        msr.setQbe("APP", this.getApplicationName());
        msr.reset();

        MboRemote mbo = msr.getMbo(0);
        if (mbo == null)
            return null;

        return mbo.getBytes("SNAPSHOTDATA");
    }

    /**
     * Number of chunks the stored snapshot splits into, rounded up: 1,200,000 bytes at 512,000 per
     * chunk gives (1,200,000 + 511,999) / 512,000 = 3. A given chunkSize is kept for
     * retrieveSnapshotChunk; a size of 0 divides by zero. No snapshot gives 0.
     */
    public Integer getSnapshotChunks(Integer chunkSize) throws MXException, RemoteException {
        MboSetRemote msr = getMboSet("MOBILESNAPSHOT");
        msr.setQbeExactMatch(true);
        msr.setQbe("USERID", getUserInfo().getUserName());
        msr.setQbe("APP", this.getApplicationName());
        msr.reset();

        MboRemote mbo = msr.getMbo(0);
        if (mbo == null)
            return new Integer(0);

        if (chunkSize != null) {
            snapshotChunkSize = chunkSize.intValue();
        }

        int chunks = (mbo.getBytes("SNAPSHOTDATA").length + snapshotChunkSize - 1) / snapshotChunkSize;
        return new Integer(chunks);
    }

    /**
     * Returns the bytes from chunkIndex * size up to the next boundary or the end. With size
     * 512,000 and 1,200,000 bytes, chunk 2 holds bytes 1,024,000 to 1,199,999 (176,000 bytes) and
     * chunk 3 is null, as is a negative or null index.
     */
    public byte[] retrieveSnapshotChunk(Integer chunkIndex) throws MXException, RemoteException {
        if (chunkIndex == null || chunkIndex.intValue() < 0) {
            return null;
        }

        MboSetRemote msr = getMboSet("MOBILESNAPSHOT");
        msr.setQbeExactMatch(true);
        msr.setQbe("USERID", getUserInfo().getUserName());
        msr.setQbe("APP", this.getApplicationName());
        msr.reset();

        MboRemote mbo = msr.getMbo(0);
        if (mbo == null)
            return null;

        byte[] data = mbo.getBytes("SNAPSHOTDATA");

        int start = chunkIndex.intValue() * snapshotChunkSize;
        if (start >= data.length)
            return null;

        int end = start + snapshotChunkSize;
        if (end > data.length)
            end = data.length;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        for (int i = start; i < end; i++) {
            baos.write(data[i]);
        }

        return baos.toByteArray();

    }

    /**
     * Runs a simulated download to count what the device would receive. Both refresh-order methods
     * get an empty ID list; each name is cut at its first colon and downloaded page by page. The
     * service's per-data-group counts are then written to msr in name order with the elapsed
     * milliseconds and the total, and the device's simulated data is deleted.
     */
    public void analyzeData(MboSetRemote msr, MobileUserInfo mobileUserInfo, String deviceId, boolean includeFilter)
		throws MXException, RemoteException {
	String[] dataGroups = new String[0];
	Hashtable virtualData = null;
	long startTime = System.currentTimeMillis();
	boolean isWorkOrder = false;
	String[] refreshOrder = null;
	if (includeFilter){
	
		refreshOrder = getSmartRefreshOrder( dataGroups );
	}	
	else{
		refreshOrder = getSmartWorkRefreshOrder( dataGroups );
		isWorkOrder = true;
	}	

	int toLength = refreshOrder.length;
	for (int i=0; i< toLength; i++){
		String toDownload = refreshOrder[i];
		// Example: WORKORDER:2 becomes WORKORDER; a name without a colon, or starting with one, is
		// used as it is.
		int index = toDownload.indexOf(":");
		if (index > 0){
			toDownload = toDownload.substring(0, index);
		}
		boolean ok = virtualDownload(toDownload, isWorkOrder);
	}	

	long endTime = System.currentTimeMillis();

	if (refreshOrder != null) {
		IncrementalUpdateService incrementalUpdateService = getIncrementalUpdateService();
		virtualData = incrementalUpdateService.getVirtualMobileUserData(mobileUserInfo);
		Enumeration enumIds = virtualData.keys();
		String key;
		String countValue;
		int totalCount = 0;
	     int count = 0;

	     // TreeMap sorts the rows by data group name; counts are parsed as integers only to sum
	     // the total.
	     TreeMap sortedCounts = new TreeMap();
	     while ( enumIds.hasMoreElements() )
	     {   
	     	key = enumIds.nextElement().toString();
	  	    countValue = virtualData.get( key ).toString();
		count = Integer.parseInt( countValue );
		totalCount += count;
	     	sortedCounts.put( key, countValue );
	     }

	     Set keys = sortedCounts.keySet();
	     Iterator it = keys.iterator();


	     while ( it.hasNext() )
	     {
	     	String dgName = ( String ) it.next();
	     	String dgCount = (String) sortedCounts.get( dgName );
	     	msr.addAtEnd();
	     	msr.getMbo().setValue( "datagroup", dgName);
	     	msr.getMbo().setValue( "count", dgCount );
	     }
		((MobileDataAnalysisSetRemote) msr).setProcessTime(Long.toString (endTime- startTime ));
		((MobileDataAnalysisSetRemote) msr).setTotalCount(totalCount);
    	Connection con = null;
		try {
    		con = getConnection(mobileUserInfo.getUserInfo());
    		// The login ID is uppercased for the device data delete; a failure here is logged and
    		// rolled back but not rethrown.
    		String userid = mobileUserInfo.getUserInfo().getLoginID().toUpperCase();
    		incrementalUpdateService.deleteDeviceData(con,mobileUserInfo, userid, mobileUserInfo.getMobileId(), deviceId );
			con.commit();
		}
		catch ( Exception ex )
		{
			MOBILEAPPSERVICELOGGER.error("Failed to clear the analaysis data from MD table ", ex);
			try 
			{
				if ( con != null ) con.rollback();
			} 
			catch ( Exception ex2 )
			{ }			
		}
		finally 
		{ 
			try 
			{
				if ( con != null ) freeConnection(mobileUserInfo.getUserInfo());
			} 
			catch ( Exception ex3 )
			{ }
		}		
	}	
}

/**
 * Pulls every page of a data group's incremental download, 50 records at a time with no query IDs
 * and smartWork as the force flag, moving the start by each page's size: sizes 50, 50 and 12 give
 * starts 0, 50 and 100. Always returns true.
 */
private boolean virtualDownload(String dataGroup, boolean smartWork)  throws MXException, RemoteException{
	
	MobileAppMboData mobileAppMboData = null;
	String[] autoDownDataGroups = new String[0];
	int ifromId = 0;
	int ipageSize = 50;	
	do
	{   
		mobileAppMboData = getIncrementalUpdateOfMobileMbos(dataGroup,autoDownDataGroups, new Integer(ifromId), new Integer(ipageSize), new Boolean(smartWork));
		if ( mobileAppMboData.isMoreAvailable()) ifromId += mobileAppMboData.getSize();
	} 
	while ( mobileAppMboData.isMoreAvailable());	
	return true;
}

/**
 * Counts the rows each analysis query would select. For every row, the clause, ANDed with
 * whereclause when present, is formatted with MobileSqlFormat and counted on an mbo set named
 * after the data group's table; executedsql records the raw and then the complete SQL. A failing
 * query sets count -1, countdisplay Error and the message; a failure before the inner try, such as
 * an undefined data group, is logged and ends the loop.
 */
public void analyzeCount(MobCountAnalysisSetRemote msr, MobileUserInfo mobileUserInfo) throws MXException, RemoteException{
	int recCnt=0;
	recCnt=msr.count();
	String clause;
	MaximoDD maximoDD = MXServer.getMXServer().getMaximoDD();
	String appMbo=null;
	String appDataStore=null;
	String dgName =null;
	try
	{
		for(int i=0 ;i<recCnt;i++)
		{
			
			MboRemote mbo = msr.getMbo(i);
			dgName = mbo.getString("datagroup");
			MobileAppMasterMboInfo dataGroup = MobileDD.getMobileDD().getMobileAppInfo(this.getApplicationName()).getMobileAppMasterMboInfo(dgName);
			appMbo=dataGroup.getMboName();
			MboSetInfo  msi = maximoDD.getMboSetInfo(appMbo);	
			appDataStore = msi.getEntityName();
			MboSetRemote mboSet = null;
			try
			{
				String countSelect="select count(*) from " + appDataStore  + " where ";   
				clause=" (" + mbo.getString("clause");
				// Example: clause status = 'X' with whereclause siteid = 'S' gives (status = 'X'
				// and siteid = 'S').
				if((!mbo.isNull("whereclause")) && (mbo.getString ("whereclause").length() > 0))
					 clause += " and " + mbo.getString("whereclause") + ") ";
				else
					clause += ") ";
				String executedSql=countSelect + clause;
				clause = new MobileSqlFormat(mobileUserInfo,clause).format();
				mbo.setValue("executedsql",executedSql,MboConstants.NOACCESSCHECK);
				
				mboSet = MXServer.getMXServer().getMboSet(appDataStore, mobileUserInfo.getUserInfo());
				mboSet.setWhere(clause);
				mboSet.reset();
				countSelect="select count(*) from " + appDataStore  + " where ";
				executedSql=countSelect + mboSet.getCompleteWhere();
				mbo.setValue("executedsql",executedSql,MboConstants.NOACCESSCHECK);
				int recCount=Integer.valueOf(""+mboSet.count());
				mbo.setValue("count",recCount,MboConstants.NOACCESSCHECK);
				// msr is saved after each successful count, so the results of earlier rows are
				// saved even when a later row fails.
				msr.save();
			}
			catch ( Exception e)
			{
				mbo.setValue("count",-1,MboConstants.NOACCESSCHECK);
				mbo.setValue("countdisplay", "Error", MboConstants.NOACCESSCHECK);
				mbo.setValue("error", e.getMessage(), 11L);
				MOBILEAPPSERVICELOGGER.error("Failed to execute the user query ", e);
			}
			finally
			{
				if (mboSet != null)
					mboSet.cleanup();
			}
	    }
	}
	catch ( Exception e)
	{
		MOBILEAPPSERVICELOGGER.error("Failed to execute user queries", e);
	}
}
}
