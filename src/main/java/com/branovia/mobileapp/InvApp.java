/*
 * Mobile inventory application that sets up its web-service proxy and event handlers, seeds
 * default user preferences, and looks up configuration variables and domain values from local data
 * beans. main creates the app, enables loggers, boots it and starts it, and init clears the
 * receipts cache after the base initialization. getMaxVar and getDomainValue each query a fresh
 * data bean by exact-match QBE, narrowing from site to org to system scope, and return a field of
 * the first matching row or an empty string. checkItemAvailability and getAutoNumbers need the
 * default proxy to be the MobileInvWebServiceProxy built by createMobileWebServiceProxy, or their
 * cast fails.
 */
package com.branovia.mobileapp;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.app.CDCMobileDeviceUIApplication;
import com.branovia.mobile.app.DefaultMobileWebServiceProxy;
import com.branovia.mobile.app.mobileinv.InvDirectDownloadEventHandler;
import com.branovia.mobile.app.mobileinv.MobileInvAppEventHandler;
import com.branovia.mobile.app.mobileinv.MobileInvWebServiceProxy;
import com.branovia.mobile.app.mobileinv.handlers.CustomINVHandler;
import com.branovia.mobile.app.mobileinv.handlers.MobileInvCountDetailsEventHandler;
import com.branovia.mobile.app.mobileinv.handlers.MobileInvIssueDetailsEventHandler;
import com.branovia.mobile.app.mobileinv.handlers.MobileInvPOReceiptsEventHandler;
import com.branovia.mobile.app.mobileinv.handlers.MobileInvReturnDetailsEventHandler;
import com.branovia.mobile.app.mobileinv.handlers.MobileInvTransferDetailsEventHandler;
import com.branovia.mobile.app.mobileinv.handlers.MobileReceiptsDataCache;
import com.branovia.mobile.comm.pp.PPHTTPCommunicationChannel;
import com.branovia.mobile.mbo.MobileMbo;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.MobileMboDataBeanManager;
import com.branovia.mobile.ui.UIHandlerManager;
import com.branovia.mobile.ui.event.UIEventHandler;
import com.branovia.mobile.ui.res.pp.handlers.LoginHandler;

public class InvApp extends CDCMobileDeviceUIApplication
{

	@Override
	public void setupDefaultPreferences(MobileMbo userPrefs) throws MobileApplicationException
	{
		userPrefs.setBooleanValue("CONFQISSUE", true);
		userPrefs.setBooleanValue("CHKAVALITEM", false);
		userPrefs.setBooleanValue("ENABROTAUTOKEY", true);
	}
	
	@Override
	public void init() throws MobileApplicationException 
	{
		super.init();
		// Runs only after the base init has completed, so the app starts with an empty receipts
		// cache.
		MobileReceiptsDataCache.getReceiptsCache().resetAll();
	}
	
	@Override
	protected DefaultMobileWebServiceProxy createMobileWebServiceProxy()
			throws MobileApplicationException 
	{
		MobileInvWebServiceProxy ws = new MobileInvWebServiceProxy(getAppName());
		// The channel is attached before initProxy, so the proxy is fully set up when it is
		// returned as the default proxy.
		ws.setCommunicationChannel(new PPHTTPCommunicationChannel());
		initProxy (ws);
		return (ws);
	}

	@Override
	protected UIEventHandler createEventHandler() throws MobileApplicationException 
	{
		// Named handlers go into the singleton manager and are looked up there by these keys; only
		// the app-level handler is returned to the base class.
		UIHandlerManager hMgr = UIHandlerManager.getInstance();
		hMgr.registerHandler ("loginhandler", new LoginHandler());
		hMgr.registerHandler ("issuehandler", new MobileInvIssueDetailsEventHandler());
		hMgr.registerHandler ("returnhandler", new MobileInvReturnDetailsEventHandler());
		hMgr.registerHandler ("transferhandler", new MobileInvTransferDetailsEventHandler());
		hMgr.registerHandler ("counthandler", new MobileInvCountDetailsEventHandler());
		hMgr.registerHandler ("receiptshandler", new MobileInvPOReceiptsEventHandler());
		hMgr.registerHandler ("directdownloadeventhandler", new InvDirectDownloadEventHandler());
		hMgr.registerHandler ("custominvhandler", new CustomINVHandler());
		return (new MobileInvAppEventHandler()); 
	}
	
	public boolean checkItemAvailability (MobileMbo issue)
			throws MobileApplicationException
	{
		// The cast succeeds only while createMobileWebServiceProxy keeps returning a
		// MobileInvWebServiceProxy.
		MobileInvWebServiceProxy  ws = (MobileInvWebServiceProxy) getDefaultMobileWebServiceProxy();
		return (ws.checkItemAvailability(issue));
	}
	
	public String[] getAutoNumbers(Integer numCount) throws MobileApplicationException
	{
		MobileInvWebServiceProxy  ws = (MobileInvWebServiceProxy) getDefaultMobileWebServiceProxy();
		// numCount is passed straight to the proxy, and its array is returned unchanged.
		return (ws.getAutoNumberList(numCount)); 
	}
	
	//Looks up the value of a maxvar by varname.
	//Returns MAXVARS.VARVALUE based on MAXVARTYPE.VARTYPE
	public String getMaxVar  (MobileMboDataBean dataBean, String varName) throws MobileApplicationException 
	{
		String notFound = "";
		String varValue = "";
	
		MobileMbo maxVarMbo = null;
		// The first query reads MAXVARTYPE to learn the variable's scope; only the first matching
		// row is used, and with no row the method returns an empty string.
		MobileMboDataBean maxVarBean = new MobileMboDataBeanManager("MAXVARTYPE").getDataBean();
		//Check MAXVARTYPE value for VARNAME
		maxVarBean.getQBE().reset();
		maxVarBean.getQBE().setQbeExactMatch(true);
		maxVarBean.getQBE().setQBE("VARNAME", varName);
		maxVarBean.reset();
		
		maxVarMbo = maxVarBean.getMobileMbo(0);
		if(maxVarMbo != null)
		{
			String varType =  maxVarMbo.getValue("VARTYPE");
			// The same variable is reused for a MAXVARS bean, which is then filtered according to
			// the scope found.
			maxVarBean = new MobileMboDataBeanManager("MAXVARS").getDataBean();
			if(varType.equals("SITE"))
			{
				maxVarBean.getQBE().reset();
				maxVarBean.getQBE().setQbeExactMatch(true);
				maxVarBean.getQBE().setQBE("SITEID", dataBean.getValue("SITEID"));
				maxVarBean.getQBE().setQBE("VARNAME", varName);
				maxVarBean.reset();
				maxVarMbo = maxVarBean.getMobileMbo(0);
				// There is no fallback across scopes: if a SITE variable has no row for this site,
				// no later branch matches and an empty string is returned.
				if(maxVarMbo != null)
				{
					varValue =  maxVarMbo.getValue("VARVALUE");
					maxVarBean.reset();
					return varValue;
				}
				
			}
			// For ORG scope with ORGID "A", the filter is ORGID=A plus SITEID "~NULL~", which
			// keeps org-level rows that carry no site.
			if(varType.equals("ORG"))
			{
				maxVarBean.getQBE().reset();
				maxVarBean.getQBE().setQbeExactMatch(true);
				maxVarBean.getQBE().setQBE("ORGID", dataBean.getValue("ORGID"));
				maxVarBean.getQBE().setQBE("SITEID", "~NULL~");
				maxVarBean.getQBE().setQBE("VARNAME", varName);
				maxVarBean.reset();
				maxVarMbo = maxVarBean.getMobileMbo(0);
				if(maxVarMbo != null)
				{
					varValue =  maxVarMbo.getValue("VARVALUE");
					maxVarBean.reset();
					return varValue;
				}
			}
			// SYSTEM scope needs both SITEID and ORGID to be "~NULL~", so only rows not tied to
			// any org or site match.
			if(varType.equals("SYSTEM"))
			{
				maxVarBean.getQBE().reset();
				maxVarBean.getQBE().setQbeExactMatch(true);
				maxVarBean.getQBE().setQBE("SITEID", "~NULL~");
				maxVarBean.getQBE().setQBE("ORGID", "~NULL~");
				maxVarBean.getQBE().setQBE("VARNAME", varName);
				maxVarBean.reset();
				maxVarMbo = maxVarBean.getMobileMbo(0);
				if(maxVarMbo != null)
				{
					varValue =  maxVarMbo.getValue("VARVALUE");
					maxVarBean.reset();
					return varValue;
				}
			}
		}	
		return notFound;
	}
	
	public String getInternalValue (MobileMboDataBean dataBean, String objectName, String value) 
			throws MobileApplicationException
	{
		// Matches on the VALUE column and returns MAXVALUE.
		return (getDomainValue (dataBean, objectName, value, "VALUE", "MAXVALUE"));
	}
	
	public String getExternalValue (MobileMboDataBean dataBean, String objectName, String value)
			throws MobileApplicationException
	{
		// Matches on MAXVALUE and returns VALUE, which also turns on the DEFAULTS filter in
		// getDomainValue.
		return (getDomainValue (dataBean, objectName, value, "MAXVALUE", "VALUE"));
	}
	
	//Looks up a domain value at site level, then org level, then system level.
	private String  getDomainValue (MobileMboDataBean dataBean, String objectName, String value, String where, String get)
			throws MobileApplicationException
	{
		String domainValue = "";
		MobileMbo domainMbo = null;
		boolean defDomain = false;
		
		// When the VALUE column is returned (getExternalValue), each value match is also limited
		// to rows with DEFAULTS of 1.
		if (get.equalsIgnoreCase("VALUE"))
			defDomain = true;
		
		MobileMboDataBean domainBean = new MobileMboDataBeanManager (objectName).getDataBean();
		
		// A null dataBean skips the site and org steps and goes straight to the system-level
		// query.
		if (dataBean != null)
		{
			// Each scope takes two steps: first it checks that any domain row exists for this
			// site, and only then does it filter by the value. If site S1 has rows but none match,
			// control falls through to the org level.
			if (!dataBean.getValue("SITEID").equals(""))
			{
				domainBean.getQBE().reset();
				domainBean.getQBE().setQbeExactMatch(true);
				domainBean.getQBE().setQBE("SITEID", dataBean.getValue("SITEID"));
				domainBean.reset();
				domainMbo = domainBean.getMobileMbo(0);
				if (domainMbo != null)
				{
					domainBean.getQBE().reset();
					domainBean.getQBE().setQbeExactMatch(true);
					domainBean.getQBE().setQBE("SITEID", dataBean.getValue("SITEID"));
					domainBean.getQBE().setQBE(where, value);
					if(defDomain)
					{
						domainBean.getQBE().setQBE("DEFAULTS","1");
					}
					domainBean.reset();
					domainMbo = domainBean.getMobileMbo(0);
					if (domainMbo != null)
					{
						domainValue =  domainMbo.getValue(get);
						domainBean.reset();
						return domainValue;
					}
				}
			}
			// Reached when SITEID is empty or the site steps found nothing; an empty ORGID skips
			// this level too.
			if (!dataBean.getValue("ORGID").equals(""))
			{
				domainBean.getQBE().reset();
				domainBean.getQBE().setQbeExactMatch(true);
				domainBean.getQBE().setQBE("ORGID", dataBean.getValue("ORGID"));
				domainBean.getQBE().setQBE("SITEID", "~NULL~");
				domainBean.reset();
				domainMbo = domainBean.getMobileMbo(0);
				if (domainMbo != null)
				{
					domainBean.getQBE().reset();
					domainBean.getQBE().setQbeExactMatch(true);
					domainBean.getQBE().setQBE("ORGID", dataBean.getValue("ORGID"));
					domainBean.getQBE().setQBE("SITEID", "~NULL~");
					domainBean.getQBE().setQBE(where, value);
					if(defDomain)
					{
						domainBean.getQBE().setQBE("DEFAULTS","1");
					}
					domainBean.reset();
					domainMbo = domainBean.getMobileMbo(0);
					if (domainMbo != null)
					{
						domainValue =  domainMbo.getValue(get);
						domainBean.reset();
						return domainValue;
					}
				}
			}
		}
		
		// System level is the last fallback and is tried whatever the earlier scopes found.
		domainBean.getQBE().reset();
		domainBean.getQBE().setQbeExactMatch(true);
		domainBean.getQBE().setQBE("SITEID", "~NULL~");
		domainBean.getQBE().setQBE("ORGID", "~NULL~");
		domainBean.reset();
		domainMbo = domainBean.getMobileMbo(0);
		if (domainMbo != null)
		{
			domainBean.getQBE().reset();
			domainBean.getQBE().setQbeExactMatch(true);
			domainBean.getQBE().setQBE("SITEID", "~NULL~");
			domainBean.getQBE().setQBE("ORGID", "~NULL~");
			domainBean.getQBE().setQBE(where, value);
			if(defDomain)
			{
				domainBean.getQBE().setQBE("DEFAULTS","1");
			}
			domainBean.reset();
			domainMbo = domainBean.getMobileMbo(0);
			if (domainMbo != null)
			{
				domainValue =  domainMbo.getValue(get);
				domainBean.reset();
				return domainValue;
			}
		}
		
		// Still an empty string here when no scope produced a match.
		return domainValue;
	}
	
	public static void main(String args[]) 
	{
		// Exceptions from any startup step are printed and not rethrown, so main returns normally
		// on failure.
		try 
		{
			InvApp app = new InvApp();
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
