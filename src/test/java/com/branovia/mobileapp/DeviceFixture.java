package com.branovia.mobileapp;

import com.branovia.mobile.app.CDCMobileDeviceUIApplication;
import com.branovia.mobile.persist.db2e.DBRDOManager;
import com.branovia.mobile.service.HostFixture;
import com.branovia.mobile.ui.DataBeanCache;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.MobileMboDataBeanManager;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/** A device app booted against the host stand-in's listener, its local store in a folder. */
class DeviceFixture
{
	private static final Logger STORELOG = Logger.getLogger("maximo.mobile.persistence");

	static
	{
		STORELOG.setLevel(Level.WARNING);
	}

	/** Starts the listener on a free port; the local store goes into the folder. */
	static HttpServer listen(File folder) throws Exception
	{
		System.setProperty("mobile.db.dir", folder.getPath());
		return psdi.server.MobileListener.start(HostFixture.service(), 0);
	}

	static void boot(CDCMobileDeviceUIApplication app, HttpServer http) throws Exception
	{
		app.boot();
		app.getDefaultMobileWebServiceProxy().getCommunicationChannel().setServerURL("http://localhost:" + http.getAddress().getPort() + "/");
	}

	static void close(CDCMobileDeviceUIApplication app, HttpServer http) throws Exception
	{
		app.getFrame().dispose();
		// a filtered work list is kept by the app as long as it runs
		if (DataBeanCache.findDataBean("WORKLIST") != null)
			DataBeanCache.findDataBean("WORKLIST").setFiltered(false);
		DataBeanCache.removeAllDataBeans();
		DBRDOManager.getInstance().getInfoManager().release();
		System.clearProperty("mobile.db.dir");
		http.stop(0);
	}

	/** The local records of the data group whose attribute is the value. */
	static MobileMboDataBean local(String name, String attribute, String value) throws Exception
	{
		MobileMboDataBean bean = new MobileMboDataBeanManager(name).getDataBean();
		bean.getQBE().setQbeExactMatch(true);
		bean.getQBE().setQBE(attribute, value);
		bean.reset();
		return bean;
	}
}
