package com.branovia.mobile.app;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.MobileMessageGenerator;
import com.branovia.mobile.MobileScreenRegistry;
import com.branovia.mobile.ProgressObserver;
import com.branovia.mobile.mbo.MobileMbo;
import com.branovia.mobile.mbo.MobileMboQBE;
import com.branovia.mobile.persist.RDO;
import com.branovia.mobile.persist.RDOAttributeInfo;
import com.branovia.mobile.persist.RDOInfo;
import com.branovia.mobile.persist.db2e.DBRDOManager;
import com.branovia.mobile.sensor.barcode.MobileBarcodeReader;
import com.branovia.mobile.sensor.rfid.MobileRFIDReader;
import com.branovia.mobile.service.MobileAppMasterMboAttributeInfo;
import com.branovia.mobile.service.MobileAppMasterMboInfo;
import com.branovia.mobile.service.MobileAppMbo;
import com.branovia.mobile.service.MobileAppMboData;
import com.branovia.mobile.service.MobileAppMboQBE;
import com.branovia.mobile.service.MobileAppMessageInfo;
import com.branovia.mobile.service.MobileAppMetaData;
import com.branovia.mobile.service.MobileAppUIComponentData;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.MobileMboDataBeanManager;
import com.branovia.mobile.ui.MobileMboDataFormatter;
import com.branovia.mobile.ui.MobileUIControlData;
import com.branovia.mobile.ui.event.UIEventHandler;
import com.branovia.mobile.ui.res.ControlData;
import com.branovia.mobile.ui.res.pp.MobileUIProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.LogManager;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * A device application. boot() readies it before its screens show: the session knows it, its local
 * store (the database named by the app) is opened, the shared screens and messages of the system
 * app are read, its event handlers and its web service proxy are made. login() signs the user in
 * with the server and brings the app's metadata and data; sync() exchanges the device's work and
 * the server's changes.
 */
public abstract class CDCMobileDeviceApplication
{
	/** The definition of the system app, whose screens (login, dialogs) every app shares. */
	public static final String SYSTEMAPP_RESOURCE = "/mobileapps/MOBILECDC.xml";
	/** The data groups of the user's preferences, the user's defaults and the server's options. */
	public static final String USERPREFS = "USERPREFS";
	public static final String USERDEFAULTS = "MAXUSER";
	public static final String OPTIONS = "MOBILEOPTION";
	/** The local record definition of the device's id and the app's metadata. */
	public static final String DEVICEINFO = "_DEVICEINFO";
	/** The most records one call to the server brings. */
	private static final int PAGESIZE = 100;

	private UIEventHandler appEventHandler;
	private DefaultMobileWebServiceProxy proxy;
	private MobileBarcodeReader barcodeReader;
	private MobileRFIDReader rfidReader;
	private String currentUser;
	private boolean allDataRefreshedOnce;
	/** The data groups of the app's metadata by name, known once the user logged in. */
	private Hashtable dataGroups;
	private HashSet appOptions = new HashSet();
	private AutoRefreshWorkThread refreshThread;

	public abstract void init() throws MobileApplicationException;

	public abstract void start() throws MobileApplicationException;

	public abstract MobileMboDataFormatter getMobileMboDataFormatter();

	protected abstract DefaultMobileWebServiceProxy createMobileWebServiceProxy() throws MobileApplicationException;

	/**
	 * Registers the app's named handlers and returns its main handler.
	 */
	protected abstract UIEventHandler createEventHandler() throws MobileApplicationException;

	/**
	 * Fills a new user preference record with the app's defaults; the base app has none.
	 */
	public void setupDefaultPreferences(MobileMbo userPrefs) throws MobileApplicationException
	{
	}

	/**
	 * Reads the logging configuration "/properties/logging.properties", if there is one.
	 */
	public void enableLoggers()
	{
		InputStream is = getClass().getResourceAsStream("/properties/logging.properties");
		if (is != null)
		{
			try
			{
				LogManager.getLogManager().readConfiguration(is);
				is.close();
			}
			catch (java.io.IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void boot() throws MobileApplicationException
	{
		// The session must know the app first, because the refresh thread looks it up there as
		// "APPLICATION".
		MobileDeviceAppSession.getSession().setAttribute("APPLICATION", this);
		// The store is opened under getAppName(), e.g. MOBILEINV, before anything reads records.
		DBRDOManager.open(getAppName());
		loadSystemApp();
		appEventHandler = createEventHandler();
		proxy = createMobileWebServiceProxy();
	}

	/**
	 * Registers the screens and messages of the system app's definition.
	 */
	private void loadSystemApp() throws MobileApplicationException
	{
		InputStream is = getClass().getResourceAsStream(SYSTEMAPP_RESOURCE);
		if (is == null)
		{
			throw new MobileApplicationException("nosystemapp");
		}
		Element root;
		try
		{
			root = new SAXBuilder().build(is).getRootElement();
			is.close();
		}
		catch (Exception e)
		{
			throw new MobileApplicationException("nosystemapp", e);
		}
		Element screens = root.getChild("mobilescreens");
		// A definition with no mobilescreens element (or, below, no mobilemessages element)
		// registers none of them instead of failing.
		for (Iterator it = screens == null ? null : screens.getChildren().iterator(); it != null && it.hasNext();)
		{
			registerScreens(toComponentData((Element) it.next()), null);
		}
		Element messages = root.getChild("mobilemessages");
		for (Iterator it = messages == null ? null : messages.getChildren("mobilemessage").iterator(); it != null && it.hasNext();)
		{
			Element m = (Element) it.next();
			MobileMessageGenerator.setMessage(m.getAttributeValue("key"), m.getAttributeValue("value"));
		}
	}

	/**
	 * The screen element in the form the server's metadata gives screens.
	 */
	private static MobileAppUIComponentData toComponentData(Element e)
	{
		MobileAppUIComponentData data = new MobileAppUIComponentData();
		data.setName(e.getName());
		for (Iterator it = e.getAttributes().iterator(); it.hasNext();)
		{
			Attribute a = (Attribute) it.next();
			// Attribute values are trimmed, so padding in the XML does not reach ids or settings.
			data.setValue(a.getName(), a.getValue().trim());
		}
		List kids = e.getChildren();
		MobileAppUIComponentData[] children = new MobileAppUIComponentData[kids.size()];
		for (int i = 0; i < children.length; i++)
		{
			children[i] = toComponentData((Element) kids.get(i));
		}
		data.setChildComponentData(children);
		return data;
	}

	/**
	 * Registers the screen under its id, and the pages of a page group with the group as their
	 * parent.
	 */
	private void registerScreens(MobileAppUIComponentData e, ControlData group)
	{
		MobileUIControlData data = (MobileUIControlData) toControlData(e, group);
		MobileScreenRegistry.getInstance().registerScreen(e.getValue("id"), data);
		MobileAppUIComponentData[] kids = e.getChildComponentData();
		// Only the direct children of a pagegroup that are named "page" are registered on their
		// own, with the group as their parent. Other screens are registered only at the top level.
		for (int i = 0; e.getName().equals("pagegroup") && i < kids.length; i++)
		{
			if (kids[i].getName().equals("page"))
			{
				registerScreens(kids[i], data);
			}
		}
	}

	private static ControlData toControlData(MobileAppUIComponentData e, ControlData parent)
	{
		MobileAppUIComponentData[] kids = e.getChildComponentData();
		ControlData[] children = new ControlData[kids.length];
		for (int i = 0; i < children.length; i++)
		{
			// Controls inside a screen get no parent; only the pages of a group have one.
			children[i] = toControlData(kids[i], null);
		}
		return new MobileUIControlData(e.getName(), new Hashtable(e.getValues()), children, parent);
	}

	/**
	 * The app's name on the server: "MOBILE" and the main class's name without "App", e.g.
	 * InvApp is MOBILEINV.
	 */
	public String getAppName()
	{
		String name = getClass().getSimpleName();
		// The last three characters are dropped whatever they are, so the main class's name must
		// end in "App". A name shorter than three characters throws.
		return "MOBILE" + name.substring(0, name.length() - "App".length()).toUpperCase();
	}

	public UIEventHandler getAppEventHandler()
	{
		return appEventHandler;
	}

	/**
	 * Points the proxy's channel at the server of the setting "server.url".
	 */
	public void initProxy(DefaultMobileWebServiceProxy proxy) throws MobileApplicationException
	{
		proxy.getCommunicationChannel().setServerURL(MobileUIProperties.getStringValue("server.url"));
	}

	public DefaultMobileWebServiceProxy getDefaultMobileWebServiceProxy()
	{
		return proxy;
	}

	/**
	 * The reader of the class named by the setting "barcode.reader", or null when none is set.
	 */
	public MobileBarcodeReader getBarcodeReader()
	{
		if (barcodeReader == null)
		{
			// Made on the first call and kept. With no setting it stays null, and the setting is
			// read again on each call.
			barcodeReader = (MobileBarcodeReader) createReader("barcode.reader");
		}
		return barcodeReader;
	}

	public MobileRFIDReader getRFIDReader()
	{
		if (rfidReader == null)
		{
			rfidReader = (MobileRFIDReader) createReader("rfid.reader");
		}
		return rfidReader;
	}

	private static Object createReader(String setting)
	{
		String className = MobileUIProperties.getStringValue(setting);
		if (className == null)
		{
			return null;
		}
		try
		{
			// The class needs a no-argument constructor that can be called. Any failure becomes an
			// unchecked IllegalStateException.
			return Class.forName(className).getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("cannot create the reader " + className, e);
		}
	}

	/**
	 * The signed-in user, null before login.
	 */
	public String getCurrentUser()
	{
		return currentUser;
	}

	/**
	 * Set by the login once the server has signed the user in.
	 */
	public void setCurrentUser(String currentUser)
	{
		this.currentUser = currentUser;
	}

	/**
	 * The value of the server's option for the app ("MOBILEWO.MULTILABORTIMERS"; a name without an
	 * app is this app's), from the data group MOBILEOPTION (APP, NAME, VALUE); null when there is
	 * none.
	 */
	public String getProperty(String name) throws MobileApplicationException
	{
		int dot = name.indexOf('.');
		// "MOBILEWO.MULTILABORTIMERS" gives APP MOBILEWO and NAME MULTILABORTIMERS, split at the
		// first dot. With no dot, indexOf is -1, so NAME is the whole name and APP is this app's
		// name.
		MobileMboDataBean options = find(OPTIONS, new String[] {"APP", "NAME"}, new String[] {dot < 0 ? getAppName() : name.substring(0, dot), name.substring(dot + 1)});
		// A missing data group and a data group with no matching record both give null.
		return options == null || options.count() == 0 ? null : options.getValue("VALUE");
	}

	/**
	 * The user's preference: an attribute of the user's record in the data group USERPREFS (USERID
	 * and one attribute per preference). The record is made with the app's defaults
	 * (setupDefaultPreferences) on first use. False when the app has no USERPREFS.
	 */
	public boolean getBooleanPreference(String name) throws MobileApplicationException
	{
		MobileMboDataBean prefs = find(USERPREFS, new String[] {"USERID"}, new String[] {getCurrentUser()});
		if (prefs == null)
		{
			return false;
		}
		// On the user's first use, the record is made, filled and saved before the value is read.
		if (prefs.count() == 0)
		{
			prefs.insert();
			prefs.setValue("USERID", getCurrentUser());
			setupDefaultPreferences(prefs.getMobileMbo());
			prefs.getDataBeanManager().save();
		}
		return prefs.getMobileMbo().getBooleanValue(name);
	}

	/**
	 * A new number of the device's counter for the attribute of the kind of record (negative, never
	 * given twice).
	 */
	public long getUniqueNumber(String mboName, String attribute) throws MobileApplicationException
	{
		return DBRDOManager.getInstance().getUniqueNumber(mboName, attribute);
	}

	/**
	 * The user's default site: DEFSITE of the user's record in the data group MAXUSER (USERID,
	 * DEFSITE, DEFSTOREROOM); "" when there is none.
	 */
	public String getDefaultInsertSite() throws MobileApplicationException
	{
		return userDefault("DEFSITE");
	}

	/**
	 * The organization of the default site (ORGID of its SITE record); "" when there is none.
	 */
	public String getDefaultInsertOrg() throws MobileApplicationException
	{
		String site = getDefaultInsertSite();
		// With no default site, the SITE query is skipped.
		MobileMboDataBean sites = site.length() == 0 ? null : find("SITE", new String[] {"SITEID"}, new String[] {site});
		return sites == null ? "" : sites.getValue("ORGID");
	}

	public String getDefaultStoreroom() throws MobileApplicationException
	{
		return userDefault("DEFSTOREROOM");
	}

	private String userDefault(String attribute) throws MobileApplicationException
	{
		MobileMboDataBean user = find(USERDEFAULTS, new String[] {"USERID"}, new String[] {getCurrentUser()});
		return user == null ? "" : user.getValue(attribute);
	}

	/**
	 * A bean of the records of the data group whose attributes equal the values; null when the local
	 * store has no such data group.
	 */
	private static MobileMboDataBean find(String mboName, String[] attributes, String[] values) throws MobileApplicationException
	{
		if (DBRDOManager.getInstance().getInfoManager().getInfo(mboName) == null)
		{
			return null;
		}
		MobileMboDataBean bean = new MobileMboDataBeanManager(mboName).getDataBean();
		// Exact match, so a value finds only equal values and not longer ones that begin with it.
		bean.getQBE().setQbeExactMatch(true);
		for (int i = 0; i < attributes.length; i++)
		{
			bean.getQBE().setQBE(attributes[i], values[i]);
		}
		// reset() runs the query with the conditions just set; the bean may come back with no
		// records.
		bean.reset();
		return bean;
	}

	/**
	 * Fetches the record of the data group with the key (its _ID) from the server into the local
	 * store, with its dependents, and tells the server the device has it.
	 */
	public synchronized void downloadAdHocMobileMbo(ProgressObserver observer, String mboName, String where, String key) throws MobileApplicationException
	{
		proxy.createAdHocQuery(mboName, key);
		MobileAppMboData data = proxy.getAdHocMobileMbo(mboName, key);
		String ids = "";
		for (int i = 0; i < data.getMobileAppMbos().length; i++)
		{
			// A parent id of 0 makes this a top-level record, found by its id alone.
			applyRecord(data.getMobileAppMbos()[i], getDataGroup(mboName), 0);
			// The ids are joined by commas, e.g. records 5, 8 and 13 give "5,8,13", and are
			// acknowledged in one call.
			ids += (i == 0 ? "" : ",") + data.getMobileAppMbos()[i].getId();
		}
		proxy.acknowledgeAdHocRecordData(mboName, ids);
	}

	/**
	 * Signs the user in with the server. On the device's first login the app's metadata is
	 * downloaded: each data group becomes a record definition of the local store, and the metadata
	 * is kept there, so the app's screens and messages are registered at the first login of a run
	 * (loadMetaData). Then the data is synchronised (sync) and the automatic refresh starts.
	 */
	public synchronized void login(String user, String password) throws MobileApplicationException
	{
		RDO device = getDeviceRecord();
		proxy.signin(user, password, (String) device.getValue("MOBILEID"));
		// Kept in upper case; find() matches USERID exactly against this value.
		setCurrentUser(user.toUpperCase());
		// The metadata is read once per run. A later login in the same run reuses the data groups
		// and the screens already registered.
		if (dataGroups == null)
		{
			loadMetaData(device);
		}
		// A fresh set at each login, so the options of a previous user do not remain.
		appOptions = new HashSet();
		MobileAppMboData options;
		int start = 0;
		do
		{
			options = proxy.getAppOptionsAuth(start, PAGESIZE);
			// A page with no records (a null array) adds nothing, and the loop still asks for more
			// while more are available.
			for (int i = 0; options.getMobileAppMbos() != null && i < options.getMobileAppMbos().length; i++)
			{
				appOptions.add(options.getMobileAppMbos()[i].getStringValue("OPTIONNAME"));
			}
			// Steps by PAGESIZE: the calls start at 0, 100, 200, ...
			start += PAGESIZE;
		}
		while (options.isMoreAvailable());
		// sync() needs dataGroups, which was set above at the first login.
		sync();
		// One refresh thread per run, started after the first sync. It is a daemon, so it does not
		// keep the VM alive at exit.
		if (refreshThread == null)
		{
			refreshThread = createAutoRefreshWorkThread();
			refreshThread.setDaemon(true);
			refreshThread.start();
		}
	}

	/**
	 * Whether the signed-in user holds the application option, as the server told at login.
	 */
	public boolean isAppOptionAuthorized(String option)
	{
		return appOptions.contains(option);
	}

	protected abstract AutoRefreshWorkThread createAutoRefreshWorkThread() throws MobileApplicationException;

	/**
	 * The device's own record (DEVICEINFO): the device's id on the server (digits, made on first
	 * use) and the app's metadata once downloaded.
	 */
	private static RDO getDeviceRecord() throws MobileApplicationException
	{
		DBRDOManager store = DBRDOManager.getInstance();
		// Registered on every call, before the query, so the definition exists even in a store
		// that never had it.
		store.getInfoManager().registerInfo(DEVICEINFO, new RDOInfo(DEVICEINFO, new RDOAttributeInfo[] {new RDOAttributeInfo("_ID", 4, 0, 0, true, true),
			new RDOAttributeInfo("MOBILEID", 1, 18, 0, false, true), new RDOAttributeInfo("METADATA", 12, 0, 0, false, true)}, new String[0], false));
		RDOInfo info = store.getInfoManager().getInfo(DEVICEINFO);
		// An empty condition returns every device record; only the first is used.
		Vector found = store.query(info, "", new Vector());
		if (!found.isEmpty())
		{
			return (RDO) found.elementAt(0);
		}
		RDO device = new RDO(info);
		// There is only one device record, always with id 1.
		device.setValue("_ID", new Long(1));
		// The remainder lies between -(10^15 - 1) and 10^15 - 1, so abs cannot overflow. The id
		// has at most 15 digits, within the column's 18, and leading zeros are not kept.
		device.setValue("MOBILEID", String.valueOf(Math.abs(new SecureRandom().nextLong() % 1000000000000000L)));
		store.insert(device);
		return device;
	}

	/**
	 * The local record definition of a data group: its attributes (all stored on the device), the
	 * parent's id (_PARENTID) for a dependent, and the marks of the device's work (_DONE, _ERR,
	 * _ERRMSG, _MODIFIED, _DELETED, _READONLY) where the data group does not define them.
	 */
	private static RDOInfo toRDOInfo(MobileAppMasterMboInfo info)
	{
		Vector attributes = new Vector();
		Hashtable names = new Hashtable();
		for (int i = 0; i < info.getAttributeCount(); i++)
		{
			MobileAppMasterMboAttributeInfo a = info.getAttributeInfo(i);
			int type = a.getDataType();
			int length = a.getLength();
			int scale = a.getScale();
			// the device's type 5 is a decimal: a big integer is one without a fraction
			if (type == 5)
			{
				length = 19;
				scale = 0;
			}
			else if (type == 13)
			{
				type = 7;
			}
			// a decimal of no given size keeps two places
			if (type >= 5 && type <= 7 && length == 0)
			{
				length = 31;
				// E.g. a type-6 attribute with length 0 and scale 0 becomes 31 places with 2 after
				// the point; with scale 4 it keeps 4.
				scale = scale == 0 ? 2 : scale;
			}
			attributes.addElement(new RDOAttributeInfo(a.getName(), type, length, scale, a.isKey(), true));
			names.put(a.getName(), a);
		}
		String[][] marks = {{"_PARENTID", "5", "19"}, {"_DONE", "8", "0"}, {"_ERR", "8", "0"}, {"_ERRMSG", "1", "255"},
			{"_MODIFIED", "8", "0"}, {"_DELETED", "8", "0"}, {"_READONLY", "8", "0"}};
		// A top-level data group starts at 1, so it gets no _PARENTID.
		for (int i = info.isDependent() ? 0 : 1; i < marks.length; i++)
		{
			// A mark that the data group defines itself keeps the server's definition.
			if (!names.containsKey(marks[i][0]))
			{
				attributes.addElement(new RDOAttributeInfo(marks[i][0], Integer.parseInt(marks[i][1]), Integer.parseInt(marks[i][2]), 0, false, true));
			}
		}
		return new RDOInfo(info.getName(), (RDOAttributeInfo[]) attributes.toArray(new RDOAttributeInfo[0]), info.getDependentNames(), false);
	}

	private MobileAppMasterMboInfo getDataGroup(String name) throws MobileApplicationException
	{
		MobileAppMasterMboInfo info = dataGroups == null ? null : (MobileAppMasterMboInfo) dataGroups.get(name);
		if (info == null)
		{
			throw new MobileApplicationException("nodatagroup", new Object[] {name});
		}
		return info;
	}

	/**
	 * The app's metadata, downloaded on the device's first login and kept with the device's
	 * record: its data groups, and its screens and messages registered, once in a run.
	 */
	private void loadMetaData(RDO device) throws MobileApplicationException
	{
		DBRDOManager store = DBRDOManager.getInstance();
		MobileAppMetaData metaData;
		try
		{
			// No stored metadata means the device has not yet logged in: the metadata is
			// downloaded and every data group's definition is registered.
			if (device.getValue("METADATA") == null)
			{
				metaData = proxy.getMobileMetaData();
				MobileAppMasterMboInfo[] groups = metaData.getAllMobileAppMboInfo();
				for (int i = 0; i < groups.length; i++)
				{
					store.getInfoManager().registerInfo(groups[i].getName(), toRDOInfo(groups[i]));
				}
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				out.writeObject(metaData);
				out.close();
				// The metadata is kept serialised in the device record, so a later run reads it
				// without asking the server.
				device.setValue("METADATA", bytes.toByteArray());
				store.update(device);
			}
			else
			{
				// The stored form must still deserialise to the classes of this run; otherwise the
				// login fails with "nometadata".
				metaData = (MobileAppMetaData) new ObjectInputStream(new ByteArrayInputStream((byte[]) device.getValue("METADATA"))).readObject();
			}
		}
		catch (IOException | ClassNotFoundException e)
		{
			throw new MobileApplicationException("nometadata", e);
		}
		// Built fresh from either source before the screens and messages are registered.
		dataGroups = new Hashtable();
		for (int i = 0; i < metaData.getAllMobileAppMboInfo().length; i++)
		{
			dataGroups.put(metaData.getAllMobileAppMboInfo()[i].getName(), metaData.getAllMobileAppMboInfo()[i]);
		}
		for (int i = 0; i < metaData.getAllMobileAppUIComponentInfo().length; i++)
		{
			registerScreens(metaData.getAllMobileAppUIComponentInfo()[i].getComponentData(), null);
		}
		// Only the message list is checked for null; the screen list is expected to be present.
		for (int i = 0; metaData.getAllMobileAppMessageInfo() != null && i < metaData.getAllMobileAppMessageInfo().length; i++)
		{
			MobileAppMessageInfo m = metaData.getAllMobileAppMessageInfo()[i];
			MobileMessageGenerator.setMessage(m.getMessageKey(), m.getMessage());
		}
	}

	/**
	 * Synchronises the local store with the server: the records committed on the device (done)
	 * and the deleted ones go to the server as transactions, the new ones first (so the server has
	 * their numbers for the records relating to them); a record the server fails on is marked in
	 * error and the others go on, while a server out of reach or a session it no longer knows stops
	 * the sync. Their results come back, then every data group is refreshed in the server's refresh
	 * order.
	 */
	public synchronized void sync() throws MobileApplicationException
	{
		DBRDOManager store = DBRDOManager.getInstance();
		// Pass 0 takes records with _ID < 0 and pass 1 those with _ID > 0, so a record with _ID 0
		// is never sent.
		for (int pass = 0; pass < 2; pass++)
		{
			for (Enumeration e = dataGroups.elements(); e.hasMoreElements();)
			{
				MobileAppMasterMboInfo info = (MobileAppMasterMboInfo) e.nextElement();
				// Dependents are not queried on their own, because toChange sends them inside
				// their parent's change.
				Vector work = info.isDependent() ? new Vector() : store.query(store.getInfoManager().getInfo(info.getName()), "\"_ID\" " + (pass == 0 ? "<" : ">") + " 0 AND (\"_DONE\" = 1 OR \"_DELETED\" = 1)", new Vector());
				for (int i = 0; i < work.size(); i++)
				{
					RDO rdo = (RDO) work.elementAt(i);
					MobileAppMbo change = toChange(rdo, info);
					try
					{
						proxy.performDataTransaction(change);
					}
					catch (MobileApplicationException x)
					{
						// not the record's failure: the sync stops and the records stay committed
						if ("noserver".equals(x.getMessage()) || "nosession".equals(x.getMessage()))
							throw x;
						// The record is no longer done or deleted, so the next sync does not send
						// it again until it is committed anew.
						markError(rdo, x.getMessage());
					}
				}
			}
		}
		MobileAppMboData results;
		int start = 0;
		do
		{
			results = proxy.getDataTransactionResult(start, PAGESIZE);
			for (int i = 0; i < results.getMobileAppMbos().length; i++)
			{
				applyResult(results.getMobileAppMbos()[i]);
			}
			// Advances by the count the server returned, not by PAGESIZE, so a short page skips no
			// results.
			start += results.getSize();
		}
		while (results.isMoreAvailable());
		// Acknowledged only after the results of all pages were applied.
		proxy.acknowledgeDataTransactionResult();
		String[] order = proxy.getRefreshOrder();
		for (int i = 0; i < order.length; i++)
		{
			MobileAppMboData data;
			int thread = 0;
			do
			{
				// The second argument starts at 0 for each data group and grows by one with each
				// call.
				data = proxy.getIncrementalUpdateOfMobileMbos(order[i], thread++, PAGESIZE);
				for (int j = 0; j < data.getMobileAppMbos().length; j++)
				{
					applyRecord(data.getMobileAppMbos()[j], getDataGroup(order[i]), 0);
				}
			}
			while (data.isMoreAvailable());
			// Each data group is acknowledged only after all its pages are written.
			proxy.acknowledgeIncrementalUpdate(order[i]);
		}
		// Reached only when every step succeeded; a throw leaves the flag as it was.
		setAllDataRefreshedOnce(true);
	}

	/**
	 * The record's change as the server takes it: new (a negative _ID), deleted (_DELETED) or
	 * modified, with its values that are not empty, and with the dependents that changed.
	 */
	private MobileAppMbo toChange(RDO rdo, MobileAppMasterMboInfo info) throws MobileApplicationException
	{
		DBRDOManager store = DBRDOManager.getInstance();
		MobileAppMbo change = new MobileAppMbo();
		change.setAppName(getAppName());
		change.setName(info.getName());
		// Deleted wins over new: a new record deleted before it was sent goes as DELETE with its
		// negative id.
		change.setStringValue("_CHANGETYPE", rdo.getBooleanValue("_DELETED") ? "DELETE" : rdo.getId() < 0 ? "INSERT" : "UPDATE");
		change.setLongValue("_ID", rdo.getId());
		String[] names = rdo.getInfo().getAttributeNames();
		for (int i = 0; i < names.length; i++)
		{
			Object value = rdo.getValue(names[i]);
			// Names starting with "_" are the device's marks and _ID, which is set above. Null
			// values are left out, so a cleared value is not sent.
			if (value == null || names[i].startsWith("_"))
			{
				continue;
			}
			// A BigDecimal with no fraction goes as a long: 12 at scale 0 is sent as 12, and 12.50
			// as the double 12.5. A date goes as milliseconds.
			if (value instanceof Long || value instanceof BigDecimal && ((BigDecimal) value).scale() <= 0)
				change.setLongValue(names[i], ((Number) value).longValue());
			else if (value instanceof BigDecimal)
				change.setDoubleValue(names[i], ((BigDecimal) value).doubleValue());
			else if (value instanceof Date)
				change.setLongValue(names[i], ((Date) value).getTime());
			else if (value instanceof byte[])
				change.setBinaryValue(names[i], (byte[]) value);
			else
				change.setStringValue(names[i], value.toString());
		}
		String[] dependents = info.getDependentNames();
		for (int i = 0; i < dependents.length; i++)
		{
			// Only the dependents marked modified or deleted go with the parent, each with its own
			// changed dependents.
			Vector children = store.query(store.getInfoManager().getInfo(dependents[i]), "\"_PARENTID\" = ? AND (\"_MODIFIED\" = 1 OR \"_DELETED\" = 1)", ids(rdo.getId()));
			for (int j = 0; j < children.size(); j++)
			{
				change.addDependent(dependents[i], toChange((RDO) children.elementAt(j), info.getDependentInfo(dependents[i])));
			}
		}
		return change;
	}

	private static Vector ids(long id)
	{
		Vector params = new Vector();
		params.addElement(new Long(id));
		return params;
	}

	/**
	 * The local record of the data group with the id (under the parent's record for a
	 * dependent), or null.
	 */
	private static RDO findRecord(String name, long id, long parentId) throws MobileApplicationException
	{
		DBRDOManager store = DBRDOManager.getInstance();
		RDOInfo info = store.getInfoManager().getInfo(name);
		if (info == null)
		{
			return null;
		}
		Vector params = ids(id);
		// A parent id of 0 adds no parent condition.
		if (parentId != 0)
		{
			params.addElement(new Long(parentId));
		}
		Vector found = store.query(info, "\"_ID\" = ?" + (parentId != 0 ? " AND \"_PARENTID\" = ?" : ""), params);
		return found.isEmpty() ? null : (RDO) found.elementAt(0);
	}

	/**
	 * Applies the server's answer to a transaction (a record of _MOBILEDATATXNQ): a refused record
	 * is marked in error (markError), and so is the dependent the error names; an accepted new or
	 * deleted record leaves the local store (the server sends what it holds now), an accepted
	 * change clears the record's marks and requests.
	 */
	private void applyResult(MobileAppMbo result) throws MobileApplicationException
	{
		DBRDOManager store = DBRDOManager.getInstance();
		// The owner is the top-level record the transaction was for. A result whose owner is no
		// longer held locally is ignored.
		RDO rdo = findRecord(result.getStringValue("OWNERDATAGROUPNAME"), result.getLongValue("OWNERRECORDID"), 0);
		if (rdo == null)
		{
			return;
		}
		if (result.getBooleanValue("ISERROR"))
		{
			String message = result.getStringValue("ERRORMESSAGE");
			Vector failed = new Vector();
			failed.addElement(rdo);
			// When the error names a dependent rather than the owner, that dependent is marked
			// too, found by its id alone.
			if (result.getLongValue("RECORDID") != rdo.getId() || !result.getStringValue("DATAGROUPNAME").equals(rdo.getInfo().getName()))
			{
				RDOInfo info = store.getInfoManager().getInfo(result.getStringValue("DATAGROUPNAME"));
				failed.addAll(info == null ? new Vector() : store.query(info, "\"_ID\" = ?", ids(result.getLongValue("RECORDID"))));
			}
			for (int i = 0; i < failed.size(); i++)
			{
				markError((RDO) failed.elementAt(i), message);
			}
		}
		else if (rdo.getId() < 0 || rdo.getBooleanValue("_DELETED"))
		{
			store.delete(rdo);
		}
		else
		{
			// the server took the record's requests (new status, owner, ...): they are cleared,
			// and the refresh brings the record as the server applied them
			MobileAppMasterMboInfo info = getDataGroup(rdo.getInfo().getName());
			for (int i = 0; i < info.getAttributeCount(); i++)
			{
				// Only local attributes other than marks are cleared; the server's attributes stay
				// until the refresh overwrites them.
				if (info.getAttributeInfo(i).isLocal() && !info.getAttributeInfo(i).getName().startsWith("_"))
				{
					rdo.setValue(info.getAttributeInfo(i).getName(), null);
				}
			}
			clearChanges(rdo);
		}
	}

	/**
	 * The server refused the record: it is marked _ERR with the message, and it is no longer done
	 * nor deleted, so it shows again.
	 */
	private static void markError(RDO rdo, String message) throws MobileApplicationException
	{
		rdo.setBooleanValue("_ERR", true);
		rdo.setValue("_ERRMSG", message);
		rdo.setBooleanValue("_DONE", false);
		rdo.setBooleanValue("_DELETED", false);
		// _MODIFIED stays set, so the record's changes remain for the user to correct.
		DBRDOManager.getInstance().update(rdo);
	}

	/**
	 * The server has the record's changes: its marks and those of its changed dependents are
	 * cleared, and its deleted dependents leave the local store. A new dependent keeps its
	 * device id until the server sends its own copy (see applyRecord).
	 */
	private static void clearChanges(RDO rdo) throws MobileApplicationException
	{
		DBRDOManager store = DBRDOManager.getInstance();
		rdo.setBooleanValue("_DONE", false);
		rdo.setBooleanValue("_MODIFIED", false);
		rdo.setBooleanValue("_ERR", false);
		// _DELETED is left as it is, because a record accepted here was not a deleted one.
		rdo.setValue("_ERRMSG", null);
		store.update(rdo);
		String[] dependents = rdo.getInfo().getDependentNames();
		for (int i = 0; i < dependents.length; i++)
		{
			// A dependent marked deleted leaves the store; a modified one is cleared in turn,
			// together with its own dependents.
			Vector children = store.query(store.getInfoManager().getInfo(dependents[i]), "\"_PARENTID\" = ? AND (\"_MODIFIED\" = 1 OR \"_DELETED\" = 1)", ids(rdo.getId()));
			for (int j = 0; j < children.size(); j++)
			{
				RDO child = (RDO) children.elementAt(j);
				if (child.getBooleanValue("_DELETED"))
					store.delete(child);
				else
					clearChanges(child);
			}
		}
	}

	/**
	 * Writes a record the server sent (INSERT, UPDATE or DELETE in _CHANGETYPE) to the local store,
	 * under the parent's record for a dependent, and its dependents under it; a new dependent from
	 * the server replaces the new ones the device sent under the same parent and no longer
	 * changes. The server's values replace the local ones; an empty value of an attribute the server does not hold keeps the
	 * local one, and so do the marks of the device's work.
	 */
	private void applyRecord(MobileAppMbo record, MobileAppMasterMboInfo info, long parentId) throws MobileApplicationException
	{
		DBRDOManager store = DBRDOManager.getInstance();
		// A parent id of 0 is used for a top-level record, which is found by its id alone.
		RDO rdo = findRecord(info.getName(), record.getId(), parentId);
		if ("DELETE".equals(record.getStringValue("_CHANGETYPE")))
		{
			if (rdo != null)
			{
				store.delete(rdo);
			}
			return;
		}
		if (rdo == null)
		{
			rdo = new RDO(store.getInfoManager().getInfo(info.getName()));
			if (parentId != 0)
			{
				// the server's copy replaces the new dependents the device sent it
				Vector sent = store.query(rdo.getInfo(), "\"_PARENTID\" = ? AND \"_ID\" < 0 AND \"_MODIFIED\" = 0", ids(parentId));
				for (int i = 0; i < sent.size(); i++)
				{
					store.delete((RDO) sent.elementAt(i));
				}
			}
		}
		setValues(rdo, record, info);
		// The parent link comes from the caller, not from the server's record.
		if (parentId != 0)
		{
			rdo.setValue("_PARENTID", new Long(parentId));
		}
		if (rdo.isStored())
			store.update(rdo);
		else
			store.insert(rdo);
		String[] dependents = info.getDependentNames();
		for (int i = 0; i < dependents.length; i++)
		{
			for (Enumeration e = record.getDependents(dependents[i]); e.hasMoreElements();)
			{
				// Runs after the parent is stored, so its id is known for the dependents'
				// _PARENTID.
				applyRecord((MobileAppMbo) e.nextElement(), info.getDependentInfo(dependents[i]), rdo.getId());
			}
		}
	}

	/**
	 * Sets the record's values from the server's record, each in its stored form.
	 */
	private static void setValues(RDO rdo, MobileAppMbo record, MobileAppMasterMboInfo info) throws MobileApplicationException
	{
		for (int i = 0; i < info.getAttributeCount(); i++)
		{
			MobileAppMasterMboAttributeInfo a = info.getAttributeInfo(i);
			String name = a.getName();
			if (record.isNull(name))
			{
				// A server attribute without a value clears the local one; a local attribute keeps
				// its value.
				if (!a.isLocal())
				{
					rdo.setValue(name, null);
				}
				continue;
			}
			// The type in the local definition, not the server's type, picks the stored form.
			switch (rdo.getInfo().getAttributeInfo(name).getDataType())
			{
				case 4:
				case 8:
					rdo.setValue(name, new Long(record.getLongValue(name)));
					break;
				case 5:
				case 6:
				case 7:
					// The value goes through a double, so it keeps only a double's precision.
					rdo.setValue(name, BigDecimal.valueOf(record.getDoubleValue(name)));
					break;
				case 9:
				case 10:
				case 11:
					rdo.setValue(name, record.getDateValue(name));
					break;
				case 12:
					rdo.setValue(name, record.getBinaryValue(name));
					break;
				default:
					rdo.setValue(name, record.getStringValue(name));
			}
		}
		// Left as it was when the server sends no value.
		if (!record.isNull("_READONLY"))
		{
			rdo.setBooleanValue("_READONLY", record.getBooleanValue("_READONLY"));
		}
	}

	/**
	 * Gives the record up: its change goes to the server at once (a refusal throws) and the device
	 * no longer holds it.
	 */
	public synchronized void giveUp(RDO rdo) throws MobileApplicationException
	{
		// The server is told first; if it refuses, the throw leaves the local record in place.
		proxy.performDataTransactionGivenUpOnError(toChange(rdo, getDataGroup(rdo.getInfo().getName())));
		DBRDOManager.getInstance().delete(rdo);
	}

	/**
	 * The records of the data group that match the QBE, as the server holds them now (not
	 * stored on the device).
	 */
	public Vector getServerRecords(RDOInfo info, MobileMboQBE qbe) throws MobileApplicationException
	{
		MobileAppMboQBE serverQBE = new MobileAppMboQBE();
		serverQBE.setQbeExactMatch(qbe.isQbeExactMatch());
		for (Enumeration e = qbe.getQBEAttributes(); e.hasMoreElements();)
		{
			String attribute = (String) e.nextElement();
			serverQBE.setQBE(attribute, qbe.getQBE(attribute));
		}
		for (Enumeration e = qbe.getLookupParameters().keys(); e.hasMoreElements();)
		{
			String key = (String) e.nextElement();
			// Each lookup key is split at its first dot into the two parts.
			serverQBE.setLookupParameter(key.substring(0, key.indexOf('.')), key.substring(key.indexOf('.') + 1), (String) qbe.getLookupParameters().get(key));
		}
		// Only the first page comes back: at most PAGESIZE (100) records.
		MobileAppMbo[] records = proxy.getMobileMbos(info.getName(), 0, PAGESIZE, serverQBE).getMobileAppMbos();
		Vector rdos = new Vector();
		for (int i = 0; i < records.length; i++)
		{
			RDO rdo = new RDO(info);
			setValues(rdo, records[i], getDataGroup(info.getName()));
			// Marked not dirty, so the fresh records do not count as changes.
			rdo.setDirty(false);
			rdos.addElement(rdo);
		}
		return rdos;
	}

	/**
	 * Whether all data was refreshed from the server since the app started.
	 */
	public boolean isAllDataRefreshedOnce() throws MobileApplicationException
	{
		return allDataRefreshedOnce;
	}

	/**
	 * Set by the sync when a refresh of all data is done.
	 */
	public void setAllDataRefreshedOnce(boolean allDataRefreshedOnce)
	{
		this.allDataRefreshedOnce = allDataRefreshedOnce;
	}
}
