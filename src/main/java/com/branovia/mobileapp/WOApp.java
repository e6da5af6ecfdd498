package com.branovia.mobileapp;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.app.CDCMobileDeviceUIApplication;
import com.branovia.mobile.app.DefaultMobileWebServiceProxy;
import com.branovia.mobile.app.mobilewo.MobileWOAppEventHandler;
import com.branovia.mobile.app.mobilewo.WOFailCodeEventHandler;
import com.branovia.mobile.comm.pp.PPHTTPCommunicationChannel;
import com.branovia.mobile.mbo.MobileMbo;
import com.branovia.mobile.persist.db2e.DBRDOManager;
import com.branovia.mobile.ui.DataBeanCache;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.MobileMboDataBeanManager;
import com.branovia.mobile.ui.UIHandlerManager;
import com.branovia.mobile.ui.event.UIEventHandler;
import com.branovia.mobile.ui.res.pp.MobileUIProperties;
import com.branovia.mobile.ui.res.pp.handlers.LoginHandler;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

/**
 * Mobile work-order application: work orders and tickets with their tasks, actuals, logs and related records, handled by MobileWOAppEventHandler.
 * The work list (WORKLIST) holds a row for each work order and ticket, built again when all data is refreshed.
 */
public class WOApp extends CDCMobileDeviceUIApplication
{
	/** The page (and tab) of each record class ("class^main") and of its tabs ("class^tab"). */
	private static Hashtable pageTabMap = new Hashtable();

	static
	{
		// Every work-order class opens on womain and every ticket class opens on ticketmain.
		String[] woClasses = {"workorder", "change", "release", "activity"};
		for (int i = 0; i < woClasses.length; i++)
		{
			pageTabMap.put(woClasses[i] + "^main", "womain");
		}
		String[] tkClasses = {"sr", "incident", "problem"};
		for (int i = 0; i < tkClasses.length; i++)
		{
			pageTabMap.put(tkClasses[i] + "^main", "ticketmain");
		}
	}

	@Override
	protected DefaultMobileWebServiceProxy createMobileWebServiceProxy() throws MobileApplicationException
	{
		DefaultMobileWebServiceProxy ws = new DefaultMobileWebServiceProxy(getAppName());
		ws.setCommunicationChannel(new PPHTTPCommunicationChannel());
		// initProxy runs after the channel is set, so the proxy it sets up already has HTTP.
		initProxy(ws);
		return ws;
	}

	@Override
	protected UIEventHandler createEventHandler() throws MobileApplicationException
	{
		// These named handlers are registered before the app's event handler is made, so pages
		// naming loginhandler or failurehandler find them.
		UIHandlerManager.getInstance().registerHandler("loginhandler", new LoginHandler());
		UIHandlerManager.getInstance().registerHandler("failurehandler", new WOFailCodeEventHandler());
		return new MobileWOAppEventHandler();
	}

	/**
	 * Once all data is refreshed, the work list is built again.
	 */
	@Override
	public void setAllDataRefreshedOnce(boolean allDataRefreshedOnce)
	{
		// The flag is stored before the list is built. A build failure comes out unchecked because
		// this setter cannot throw the checked exception.
		super.setAllDataRefreshedOnce(allDataRefreshedOnce);
		try
		{
			if (allDataRefreshedOnce)
			{
				buildWorkList();
			}
		}
		catch (MobileApplicationException e)
		{
			throw new IllegalStateException("cannot build the work list", e);
		}
	}

	/**
	 * The work list built again from the work orders and tickets the device holds (and the work
	 * list shown reads it again); also after a save or delete (handler buildworklist, deletenew).
	 */
	public void buildWorkList() throws MobileApplicationException
	{
		// An app without a WORKLIST data group has no work list, and nothing changes.
		if (DBRDOManager.getInstance().getInfoManager().getInfo("WORKLIST") == null)
		{
			return;
		}
		MobileMboDataBean workList = new MobileMboDataBeanManager("WORKLIST").getDataBean();
		// Old rows are removed locally and new ones added, all made permanent by the single save
		// at the end.
		for (int i = 0; i < workList.count(); i++)
		{
			workList.deleteLocal(i);
		}
		String[] sources = {"WORKORDER", "TICKET"};
		for (int s = 0; s < sources.length; s++)
		{
			MobileMboDataBean source = new MobileMboDataBeanManager(sources[s]).getDataBean();
			for (int i = 0; i < source.count(); i++)
			{
				// The source moves to each record so that its child beans and the timer check in
				// copyMboToWorkList refer to that record.
				source.setCurrentPosition(i);
				copyMboToWorkList(workList, source, source.getMobileMbo(i));
			}
		}
		workList.getDataBeanManager().save();
		// The bean a shown list uses is reset so that it reads the new rows.
		MobileMboDataBean shown = DataBeanCache.findDataBean("WORKLIST");
		if (shown != null)
		{
			shown.reset();
		}
	}

	/**
	 * The value of the domain shown for maxValue (its default synonym), else maxValue itself.
	 */
	public String getDefaultValue(MobileMboDataBean dataBean, String domain, String maxValue) throws MobileApplicationException
	{
		String value = getExternalValue(dataBean, domain, maxValue);
		// For example, if APPR's default synonym is "Approved", the result is "Approved"; with
		// none, it is "APPR".
		return value.equals("") ? maxValue : value;
	}

	/**
	 * Maps an external VALUE to its MAXVALUE in the domain's data group; "" when there is none.
	 */
	public String getInternalValue(MobileMboDataBean dataBean, String domain, String value) throws MobileApplicationException
	{
		MobileMbo mbo = findDomainValue(dataBean, domain, "VALUE", value, false);
		return mbo == null ? "" : mbo.getValue("MAXVALUE");
	}

	/**
	 * Maps an internal MAXVALUE to its default (DEFAULTS = 1) external VALUE; "" when there is
	 * none.
	 */
	public String getExternalValue(MobileMboDataBean dataBean, String domain, String value) throws MobileApplicationException
	{
		MobileMbo mbo = findDomainValue(dataBean, domain, "MAXVALUE", value, true);
		return mbo == null ? "" : mbo.getValue("VALUE");
	}

	/**
	 * The row of the domain whose attribute is value, looked for at the record's site, then its
	 * organization, then system level; null when the app has no such domain or no row matches.
	 */
	private static MobileMbo findDomainValue(MobileMboDataBean dataBean, String domain, String attribute, String value, boolean defaults) throws MobileApplicationException
	{
		// An empty domain name, or a domain the app does not hold, gives null without a query.
		if (domain.equals("") || DBRDOManager.getInstance().getInfoManager().getInfo(domain) == null)
		{
			return null;
		}
		String site = dataBean == null ? "" : dataBean.getValue("SITEID");
		String org = dataBean == null ? "" : dataBean.getValue("ORGID");
		// Each level is {SITEID, ORGID}. The site level sets only the site (ORGID null), the org
		// level uses "~NULL~" for SITEID with the record's org, and the system level uses "~NULL~"
		// for both.
		String[][] levels = {{site, null}, {"~NULL~", org}, {"~NULL~", "~NULL~"}};
		MobileMboDataBean domainBean = new MobileMboDataBeanManager(domain).getDataBean();
		for (int i = 0; i < levels.length; i++)
		{
			// A level is skipped when its site or org is empty. With no data bean, only the system
			// level is searched.
			if (levels[i][0].equals("") || "".equals(levels[i][1]))
			{
				continue;
			}
			// The QBE is reset on each pass so the previous level's values do not carry over.
			domainBean.getQBE().reset();
			domainBean.getQBE().setQbeExactMatch(true);
			domainBean.getQBE().setQBE("SITEID", levels[i][0]);
			domainBean.getQBE().setQBE("ORGID", levels[i][1]);
			domainBean.getQBE().setQBE(attribute, value);
			// With defaults false, no DEFAULTS filter is set, so any row for the value matches.
			domainBean.getQBE().setQBE("DEFAULTS", defaults ? "1" : null);
			domainBean.reset();
			// The first match wins, so a site row comes before org and system rows.
			if (domainBean.getMobileMbo(0) != null)
			{
				return domainBean.getMobileMbo(0);
			}
		}
		return null;
	}

	/**
	 * Every external VALUE of maxValue in the domain as a QBE value ("A,B"); maxValue itself when
	 * it has none.
	 */
	public String getSynonymValues(MobileMboDataBean dataBean, String domain, String maxValue) throws MobileApplicationException
	{
		if (DBRDOManager.getInstance().getInfoManager().getInfo(domain) == null)
		{
			return maxValue;
		}
		MobileMboDataBean domainBean = new MobileMboDataBeanManager(domain).getDataBean();
		domainBean.getQBE().setQbeExactMatch(true);
		domainBean.getQBE().setQBE("MAXVALUE", maxValue);
		domainBean.reset();
		StringBuffer values = new StringBuffer();
		for (int i = 0; i < domainBean.count(); i++)
		{
			// For example, synonyms "Open" and "New" give "Open,New".
			values.append(i == 0 ? "" : ",").append(domainBean.getValue(i, "VALUE"));
		}
		return values.length() == 0 ? maxValue : values.toString();
	}

	/**
	 * The value of the maxvar at the level its type says (SITE, ORG or SYSTEM) for the record;
	 * null when the variable or its value is missing.
	 */
	public String getMaxVar(MobileMboDataBean dataBean, String varName) throws MobileApplicationException
	{
		MobileMboDataBean types = new MobileMboDataBeanManager("MAXVARTYPE").getDataBean();
		types.getQBE().setQbeExactMatch(true);
		types.getQBE().setQBE("VARNAME", varName);
		types.reset();
		if (types.count() == 0)
		{
			return null;
		}
		String type = types.getValue("VARTYPE");
		MobileMboDataBean vars = new MobileMboDataBeanManager("MAXVARS").getDataBean();
		vars.getQBE().setQbeExactMatch(true);
		vars.getQBE().setQBE("VARNAME", varName);
		// The VARTYPE picks the level. SITE uses the record's site with ORGID null. ORG uses the
		// record's org with SITEID "~NULL~". SYSTEM uses "~NULL~" for both.
		vars.getQBE().setQBE("SITEID", type.equals("SITE") ? dataBean.getValue("SITEID") : "~NULL~");
		vars.getQBE().setQBE("ORGID", type.equals("ORG") ? dataBean.getValue("ORGID") : type.equals("SYSTEM") ? "~NULL~" : null);
		vars.reset();
		return vars.count() == 0 ? null : vars.getValue("VARVALUE");
	}

	/**
	 * Relates the work order (recordId, its local _ID) to a work order or ticket (relatedType): a
	 * row of WORELWOS or WORELTICKETS under it.
	 */
	public void addRelatedRecToWO(String recordId, String wonum, String orgId, String siteId, String woClass, String relatedRecId, String relatedType, String relateType, String relatedKey, String relatedOrg, String relatedSite, String relatedClass) throws MobileApplicationException
	{
		// relatedType "TICKET" picks the ticket relation. Any other type picks the work-order
		// relation.
		addRelatedRec(relatedType.equals("TICKET") ? "WORELTICKETS" : "WORELWOS", recordId, wonum, orgId, siteId, woClass, relatedRecId, relatedType, relateType, relatedKey, relatedOrg, relatedSite, relatedClass);
	}

	/**
	 * Relates the ticket to a work order or ticket: a row of TKRELWOS or TKRELTICKETS under it.
	 */
	public void addRelatedRecToTK(String recordId, String ticketId, String orgId, String siteId, String tkClass, String relatedRecId, String relatedType, String relateType, String relatedKey, String relatedOrg, String relatedSite, String relatedClass) throws MobileApplicationException
	{
		addRelatedRec(relatedType.equals("TICKET") ? "TKRELTICKETS" : "TKRELWOS", recordId, ticketId, orgId, siteId, tkClass, relatedRecId, relatedType, relateType, relatedKey, relatedOrg, relatedSite, relatedClass);
	}

	/**
	 * A related work order is named by RELATEDRECWONUM and RELATEDRECWOCLASS, a related ticket by
	 * RELATEDRECKEY and RELATEDRECCLASS.
	 */
	private void addRelatedRec(String relationName, String recordId, String key, String orgId, String siteId, String recordClass, String relatedRecId, String relatedType, String relateType, String relatedKey, String relatedOrg, String relatedSite, String relatedClass) throws MobileApplicationException
	{
		MobileMboDataBean relations = new MobileMboDataBeanManager(relationName).getDataBean();
		// The new row is saved at once, so each call is one save.
		relations.insert();
		relations.setValue("_PARENTID", recordId);
		relations.setValue("RECORDKEY", key);
		relations.setValue("CLASS", recordClass);
		relations.setValue("ORGID", orgId);
		relations.setValue("SITEID", siteId);
		relations.setValue("RELATEDRECKEYID", relatedRecId);
		relations.setValue("RELATETYPE", relateType);
		// The key and class columns differ by the related record's type.
		relations.setValue(relatedType.equals("TICKET") ? "RELATEDRECKEY" : "RELATEDRECWONUM", relatedKey);
		relations.setValue(relatedType.equals("TICKET") ? "RELATEDRECCLASS" : "RELATEDRECWOCLASS", relatedClass);
		relations.setValue("RELATEDRECORGID", relatedOrg);
		relations.setValue("RELATEDRECSITEID", relatedSite);
		relations.getDataBeanManager().save();
		// a list of these relations on a page reads them again
		if (DataBeanCache.findDataBean(relationName) != null)
		{
			DataBeanCache.findDataBean(relationName).reset();
		}
	}

	/**
	 * Adds a work list row for the work order or ticket (not saved): its _ID as _RECID, its number
	 * as RECORDID and its class as CLASS. The source is on the record; whether the user's timer
	 * runs on it is kept in ISTIMERRUNNING, which the work list's row style reads.
	 */
	public void copyMboToWorkList(MobileMboDataBean workList, MobileMboDataBean source, MobileMbo record) throws MobileApplicationException
	{
		boolean wo = source.getName().equals("WORKORDER");
		// Each call adds a new row; the caller saves.
		workList.insert();
		workList.setValue("_RECID", record.getValue("_ID"));
		workList.setValue("RECORDID", record.getValue(wo ? "WONUM" : "TICKETID"));
		workList.setValue("CLASS", record.getValue(wo ? "WOCLASS" : "CLASS"));
		// The flag is stored as "1" or "0".
		workList.setValue("ISTIMERRUNNING", ((MobileWOAppEventHandler) getAppEventHandler()).isTimerRunning(source) ? "1" : "0");
		String[] copied = {"STATUS", "DESCRIPTION", "SITEID", "ASSETNUM", "LOCATION", "PARENT", "SLAAPPLIED", "WORKTYPE", "FAILURECODE"};
		for (int i = 0; i < copied.length; i++)
		{
			workList.setValue(copied[i], record.getValue(copied[i]));
		}
		// the labor codes of a work order's planned labor, which the filter by labor searches
		MobileMboDataBean planned = wo ? source.getDataBean("WOPLANLABOR") : null;
		String codes = "";
		// For example, planned labor L1, L2 and L1 gives "L1,L2,L1", keeping repeats. A ticket, or
		// a work order with no planned labor, gives "".
		for (int i = 0; planned != null && i < planned.count(); i++)
		{
			codes += (codes.equals("") ? "" : ",") + planned.getValue(i, "LABORCODE");
		}
		workList.setValue("WOPLANNEDLABOR.LABORCODE", codes);
	}

	/**
	 * The signed-in user's labor code in the organization (LABOR holds the user's labor records);
	 * "" when there is none.
	 */
	public static String getUsersLaborcode(String orgId) throws MobileApplicationException
	{
		// An app without a LABOR data group gives "" without a query.
		if (DBRDOManager.getInstance().getInfoManager().getInfo("LABOR") == null)
		{
			return "";
		}
		MobileMboDataBean labor = new MobileMboDataBeanManager("LABOR").getDataBean();
		labor.getQBE().setQbeExactMatch(true);
		labor.getQBE().setQBE("ORGID", orgId);
		labor.reset();
		return labor.getValue("LABORCODE");
	}

	/**
	 * The day of the date, at midnight.
	 */
	public static Date getDateFromDate(Date date) throws MobileApplicationException
	{
		// This works in the default time zone. For example, 14:35:20.500 on a day becomes
		// 00:00:00.000 on that day.
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTime();
	}

	/**
	 * The time of day of the date, on the first day of 1970.
	 */
	public static Date getTimeFromDate(Date date) throws MobileApplicationException
	{
		Calendar time = Calendar.getInstance();
		time.setTime(date);
		// Only the year, month and day are replaced. For example, 14:35:20 on any day becomes
		// 14:35:20 on 1 January 1970, local time.
		time.set(1970, Calendar.JANUARY, 1);
		return time.getTime();
	}

	/**
	 * The work list flags (a local record of WPALLFLAGS, made on first use); null when the app has
	 * no such data group.
	 */
	public static MobileMboDataBean getWpAllFlags() throws MobileApplicationException
	{
		if (DBRDOManager.getInstance().getInfoManager().getInfo("WPALLFLAGS") == null)
		{
			return null;
		}
		MobileMboDataBean flags = new MobileMboDataBeanManager("WPALLFLAGS").getDataBean();
		// The record is made and saved on the first call with SHOWMRERRORSONLY "0", so later calls
		// find it.
		if (flags.count() == 0)
		{
			flags.insert();
			flags.setValue("SHOWMRERRORSONLY", "0");
			flags.getDataBeanManager().save();
		}
		return flags;
	}

	/**
	 * The shared map itself is returned, so every caller sees any change made to it.
	 */
	public static Hashtable getHtPageTabMap() throws MobileApplicationException
	{
		return pageTabMap;
	}

	/**
	 * Whether a ticket's activities are work orders of their own (setting activityalsowo).
	 */
	public static boolean isActivityAlsoWO() throws MobileApplicationException
	{
		return MobileUIProperties.getBooleanValue("activityalsowo");
	}

	/**
	 * Whether a work order's tasks are work orders of their own (setting taskalsowo).
	 */
	public static boolean isTaskAlsoWO() throws MobileApplicationException
	{
		return MobileUIProperties.getBooleanValue("taskalsowo");
	}

	public static void main(String args[])
	{
		try
		{
			WOApp app = new WOApp();
			// Loggers are enabled before boot. Any failure in boot or start is printed and the app
			// does not start.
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
