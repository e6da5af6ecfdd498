package com.branovia.mobileapp;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.app.CDCMobileDeviceUIApplication;
import com.branovia.mobile.app.DefaultMobileWebServiceProxy;
import com.branovia.mobile.app.mobilewo.MobileWOAppEventHandler;
import com.branovia.mobile.comm.pp.PPHTTPCommunicationChannel;
import com.branovia.mobile.mbo.MobileMbo;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.UIHandlerManager;
import com.branovia.mobile.ui.event.UIEventHandler;
import com.branovia.mobile.ui.res.pp.handlers.LoginHandler;
import java.util.Date;
import java.util.Hashtable;

/**
 * Mobile work-order application: work orders and tickets with their tasks, actuals, logs and related records, handled by MobileWOAppEventHandler.
 */
public class WOApp extends CDCMobileDeviceUIApplication
{
	@Override
	protected DefaultMobileWebServiceProxy createMobileWebServiceProxy() throws MobileApplicationException
	{
		DefaultMobileWebServiceProxy ws = new DefaultMobileWebServiceProxy(getAppName());
		ws.setCommunicationChannel(new PPHTTPCommunicationChannel());
		initProxy(ws);
		return ws;
	}

	@Override
	protected UIEventHandler createEventHandler() throws MobileApplicationException
	{
		UIHandlerManager.getInstance().registerHandler("loginhandler", new LoginHandler());
		return new MobileWOAppEventHandler();
	}

	public String getDefaultValue(MobileMboDataBean dataBean, String domain, String maxValue) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 8: work orders");
	}

	public String getInternalValue(MobileMboDataBean dataBean, String domain, String value) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 8: work orders");
	}

	public String getExternalValue(MobileMboDataBean dataBean, String domain, String value) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 8: work orders");
	}

	public String getMaxVar(MobileMboDataBean dataBean, String varName) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 8: work orders");
	}

	public String getSynonymValues(MobileMboDataBean dataBean, String domain, String maxValue) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 8: work orders");
	}

	public void addRelatedRecToWO(String recordId, String wonum, String orgId, String siteId, String woClass, String relatedRecId, String relatedType, String relateType, String relatedKey, String relatedOrg, String relatedSite, String relatedClass) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 8: work orders");
	}

	public void addRelatedRecToTK(String recordId, String ticketId, String orgId, String siteId, String tkClass, String relatedRecId, String relatedType, String relateType, String relatedKey, String relatedOrg, String relatedSite, String relatedClass) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 8: work orders");
	}

	public void copyMboToWorkList(MobileMboDataBean workList, MobileMboDataBean source, MobileMbo record) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 8: work orders");
	}

	public static String getUsersLaborcode(String orgId) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 8: work orders");
	}

	public static Date getDateFromDate(Date date) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 8: work orders");
	}

	public static Date getTimeFromDate(Date date) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 8: work orders");
	}

	public static MobileMboDataBean getWpAllFlags() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 8: work orders");
	}

	public static Hashtable getHtPageTabMap() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 8: work orders");
	}

	public static boolean isActivityAlsoWO() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 8: work orders");
	}

	public static boolean isTaskAlsoWO() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 8: work orders");
	}

	public static void main(String args[])
	{
		try
		{
			WOApp app = new WOApp();
			app.enableLoggers();
			app.boot();
			app.start();
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}
}
