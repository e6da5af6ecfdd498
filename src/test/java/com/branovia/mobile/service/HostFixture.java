package com.branovia.mobile.service;

import java.nio.file.Files;
import java.nio.file.Paths;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.SecurityService;
import psdi.server.MXServer;

/**
 * One host stand-in per test run, on a new database in a temporary folder.
 */
public class HostFixture {

	public static synchronized MXServer server() throws Exception {
		if (MXServer.getMXServer() == null) {
			MXServer.start(Files.createTempDirectory(Paths.get("target"), "host").toFile(), "secret");
		}
		return MXServer.getMXServer();
	}

	public static MobileAppService service() throws Exception {
		return (MobileAppService) server().lookup("MOBILEAPP");
	}

	/** The bean of the seed user on a device. */
	public static MobileAppServiceBean bean(String app, String mobileId) throws Exception {
		SecurityService security = (SecurityService) server().lookup("SECURITY");
		return (MobileAppServiceBean) service().getMobileAppServiceBean(
				new MobileUserInfo(security.authenticateUser("MOBILE", "secret"), app, mobileId));
	}

	/** The records of the object whose attribute is the value. */
	public static MboSetRemote find(String object, String attribute, String value) throws Exception {
		MboSetRemote set = server().getMboSet(object, null);
		set.setQbeExactMatch(true);
		set.setQbe(attribute, value);
		return set;
	}

	/** Adds and saves a record; values are attribute, value pairs. */
	public static MboRemote add(String object, String... values) throws Exception {
		MboSetRemote set = server().getMboSet(object, null);
		MboRemote mbo = set.add();
		for (int i = 0; i < values.length; i += 2) {
			mbo.setValue(values[i], values[i + 1]);
		}
		set.save();
		return mbo;
	}
}
