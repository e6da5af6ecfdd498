package com.branovia.mobile.app;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.MobileMessageGenerator;
import com.branovia.mobile.MobileScreenRegistry;
import com.branovia.mobile.ProgressObserver;
import com.branovia.mobile.mbo.MobileMbo;
import com.branovia.mobile.persist.db2e.DBRDOManager;
import com.branovia.mobile.sensor.barcode.MobileBarcodeReader;
import com.branovia.mobile.sensor.rfid.MobileRFIDReader;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.MobileMboDataBeanManager;
import com.branovia.mobile.ui.MobileMboDataFormatter;
import com.branovia.mobile.ui.MobileUIControlData;
import com.branovia.mobile.ui.event.UIEventHandler;
import com.branovia.mobile.ui.res.ControlData;
import com.branovia.mobile.ui.res.pp.MobileUIProperties;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.LogManager;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * A device application. boot() readies it before its screens show: the session knows it, its local
 * store (the database named by the app) is opened, the shared screens and messages of the system
 * app are read, its event handlers and its web service proxy are made.
 */
public abstract class CDCMobileDeviceApplication
{
	/** The definition of the system app, whose screens (login, dialogs) every app shares. */
	public static final String SYSTEMAPP_RESOURCE = "/mobileapps/MOBILECDC.xml";
	/** The data groups of the user's preferences, the user's defaults and the server's options. */
	public static final String USERPREFS = "USERPREFS";
	public static final String USERDEFAULTS = "MAXUSER";
	public static final String OPTIONS = "MOBILEOPTION";

	private UIEventHandler appEventHandler;
	private DefaultMobileWebServiceProxy proxy;
	private MobileBarcodeReader barcodeReader;
	private MobileRFIDReader rfidReader;
	private String currentUser;
	private boolean allDataRefreshedOnce;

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
		MobileDeviceAppSession.getSession().setAttribute("APPLICATION", this);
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
		for (Iterator it = screens == null ? null : screens.getChildren().iterator(); it != null && it.hasNext();)
		{
			registerScreens((Element) it.next(), null);
		}
		Element messages = root.getChild("mobilemessages");
		for (Iterator it = messages == null ? null : messages.getChildren("mobilemessage").iterator(); it != null && it.hasNext();)
		{
			Element m = (Element) it.next();
			MobileMessageGenerator.setMessage(m.getAttributeValue("key"), m.getAttributeValue("value"));
		}
	}

	/**
	 * Registers the screen element under its id, and the pages of a page group with the group as
	 * their parent.
	 */
	private void registerScreens(Element e, ControlData group)
	{
		MobileUIControlData data = (MobileUIControlData) toControlData(e, group);
		MobileScreenRegistry.getInstance().registerScreen(e.getAttributeValue("id"), data);
		if (e.getName().equals("pagegroup"))
		{
			for (Iterator it = e.getChildren("page").iterator(); it.hasNext();)
			{
				registerScreens((Element) it.next(), data);
			}
		}
	}

	private static ControlData toControlData(Element e, ControlData parent)
	{
		Hashtable values = new Hashtable();
		for (Iterator it = e.getAttributes().iterator(); it.hasNext();)
		{
			Attribute a = (Attribute) it.next();
			values.put(a.getName(), a.getValue().trim());
		}
		List kids = e.getChildren();
		ControlData[] children = new ControlData[kids.size()];
		for (int i = 0; i < children.length; i++)
		{
			children[i] = toControlData((Element) kids.get(i), null);
		}
		return new MobileUIControlData(e.getName(), values, children, parent);
	}

	/**
	 * The app's name on the server: "MOBILE" and the main class's name without "App", e.g.
	 * InvApp is MOBILEINV.
	 */
	public String getAppName()
	{
		String name = getClass().getSimpleName();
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
		MobileMboDataBean options = find(OPTIONS, new String[] {"APP", "NAME"}, new String[] {dot < 0 ? getAppName() : name.substring(0, dot), name.substring(dot + 1)});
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
		bean.getQBE().setQbeExactMatch(true);
		for (int i = 0; i < attributes.length; i++)
		{
			bean.getQBE().setQBE(attributes[i], values[i]);
		}
		bean.reset();
		return bean;
	}

	public void downloadAdHocMobileMbo(ProgressObserver observer, String mboName, String where, String key) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: ad hoc download");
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
