package com.branovia.mobile.service;

import com.branovia.mobile.util.logging.MobileLoggers;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import psdi.mbo.MaximoDD;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.server.MXServer;
import psdi.server.MaximoCache;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * The mobile data dictionary: the definitions of the mobile apps, read from their stored
 * definition XML (MAXPRESENTATION) on first use and kept until the app is reset.
 */
public class MobileDD implements MaximoCache, MobileLoggers {

	private static MobileDD mobileDD;

	private Hashtable apps = new Hashtable();

	private MobileDD() {
	}

	/**
	 * Synchronized so only one instance is built and registered with the server cache, which later
	 * calls reload to drop an app.
	 */
	public static synchronized MobileDD getMobileDD() {
		if (mobileDD == null) {
			mobileDD = new MobileDD();
			MXServer.getMXServer().addToMaximoCache(mobileDD);
		}
		return mobileDD;
	}

	public String getName() {
		return "MOBILEDD";
	}

	public void reload(String appName) {
		resetApp(appName);
	}

	/**
	 * The app's definition, or null when it has none.
	 */
	public synchronized MobileAppInfo getMobileAppInfo(String appName) {
		// Hashtable takes no null keys, so a null name must return before the lookup.
		if (appName == null) {
			return null;
		}
		MobileAppInfo appInfo = (MobileAppInfo) apps.get(appName);
		if (appInfo != null) {
			return appInfo;
		}
		// Loading runs under the lock, so two threads never load the same app at once. A missing
		// definition or a failure returns null and is not cached, so the next call tries again.
		try {
			MboSetRemote presentations = MXServer.getMXServer().getMboSet("MAXPRESENTATION", null);
			presentations.setQbeExactMatch(true);
			presentations.setQbe("APP", appName);
			// Only the first matching row is used.
			MboRemote presentation = presentations.getMbo(0);
			if (presentation == null) {
				return null;
			}
			appInfo = new XMLMetaDataLoader().load(new ByteArrayInputStream(presentation.getString("PRESENTATION").getBytes("UTF-8")));
			apps.put(appName, appInfo);
			return appInfo;
		} catch (Exception e) {
			MOBILEAPPSERVICELOGGER.error("Failed to load the definition of mobile app " + appName, e);
			return null;
		}
	}

	public synchronized void resetApp(String appName) {
		apps.remove(appName);
	}

	public MboValueInfo getMboValueInfo(MaximoDD maximoDD, String attributeName, MboSetInfo mboSetInfo) {
		return mboSetInfo.getMboValueInfo(attributeName);
	}

	/**
	 * The site, organization, item set and company set attributes that a data group names must be
	 * attributes of its object.
	 */
	public void validateMultiSiteSettings(MobileAppInfo appInfo, MobileAppMasterMboInfo info) throws MXException {
		MboSetInfo mboSetInfo = MXServer.getMXServer().getMaximoDD().getMboSetInfo(info.getMboName());
		String[] attributes = { info.getSiteAttribute(), info.getOrgAttribute(), info.getItemSetAttribute(),
				info.getCompanySetAttribute() };
		for (int i = 0; i < attributes.length; i++) {
			// Unset attributes are skipped; the first unknown one throws, naming the app, the data
			// group and the attribute.
			if (attributes[i] != null && mboSetInfo.getMboValueInfo(attributes[i]) == null) {
				throw new MXSystemException("mobile", "invalidmultisiteattribute",
						new Object[] { appInfo.getAppName(), info.getName(), attributes[i] });
			}
		}
	}
}
