/*
 * Sends work order changes to the work order app's service bean the way a device would, then reads
 * the results back from the host's sets. Each change is a MobileAppMbo wrapped in a
 * MobileAppMboChange and passed to performDataTransaction. A refused change does not throw; it
 * leaves an error row for the device in MOBILEDATATXNQ, which is why each test checks that
 * errors(bean) is empty before its other assertions. The tests cover numbering new work orders and
 * their parents from device numbers, status changes, asset moves on completion, failure reports,
 * down time and meter readings.
 */
package com.branovia.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;

/** V7: work orders from the device through the work order app's handlers; the app's options. */
public class WOServiceTest {

	/**
	 * Builds a MOBILEWO WORKORDER record. _CHANGETYPE picks insert or update, and _ID is negative
	 * for records made on the device and the server's unique id for updates. values holds
	 * attribute/value pairs, so its length must be even.
	 */
	private static MobileAppMbo wo(String change, long id, String... values) {
		MobileAppMbo wo = new MobileAppMbo();
		wo.setAppName("MOBILEWO");
		wo.setName("WORKORDER");
		wo.setStringValue("_CHANGETYPE", change);
		wo.setLongValue("_ID", id);
		for (int i = 0; i < values.length; i += 2) {
			wo.setStringValue(values[i], values[i + 1]);
		}
		return wo;
	}

	/**
	 * Exact-match QBE on one attribute, returning the first row of the set.
	 */
	private static MboRemote find(String object, String attr, String value) throws Exception {
		MboSetRemote set = HostFixture.server().getMboSet(object, null);
		set.setQbeExactMatch(true);
		set.setQbe(attr, value);
		return set.getMbo(0);
	}

	/**
	 * Limits the query to this bean's device id, so error rows of other devices do not count. It
	 * returns the first error message or "", so a failing assertEquals shows the message.
	 */
	private static String errors(MobileAppServiceBean bean) throws Exception {
		MboSetRemote errors = bean.getMboSet("MOBILEDATATXNQ");
		errors.setWhere("iserror = 1 and mobiledeviceid = " + bean.getMobileUserInfo().getMobileId());
		return errors.count() == 0 ? "" : errors.getMbo(0).getString("ERRORMESSAGE");
	}

	@Test
	public void newWorkOrdersGetServerNumbersParentsAndStatus() throws Exception {
		MobileAppServiceBean bean = HostFixture.bean("MOBILEWO", "71");
		assertTrue(bean instanceof com.branovia.mobile.appservice.mobilewo.MobileWOServiceBean);
		// WONUM -1 is the device's own number; the record should reach the server with a server
		// number and the status given as NEWSTATUS, APPR.
		bean.performDataTransaction(new MobileAppMboChange(wo("INSERT", -7, "WONUM", "-1", "SITEID", "CENTRAL", "ORGID", "MAIN",
				"DESCRIPTION", "Made on the device", "WOCLASS", "WORKORDER", "STATUS", "WAPPR", "NEWSTATUS", "APPR")));
		// PARENT -1 names the work order above by its device number, and the saved row must carry
		// that work order's server number instead.
		bean.performDataTransaction(new MobileAppMboChange(wo("INSERT", -8, "WONUM", "-2", "PARENT", "-1", "SITEID", "CENTRAL",
				"DESCRIPTION", "Its follow-up", "WOCLASS", "WORKORDER")));
		// A parent that already has a server number, 103, is kept as given.
		bean.performDataTransaction(new MobileAppMboChange(wo("INSERT", -9, "WONUM", "-3", "PARENT", "103", "SITEID", "CENTRAL",
				"DESCRIPTION", "Under a server work order", "WOCLASS", "WORKORDER")));
		assertEquals("", errors(bean));
		MboRemote made = find("WORKORDER", "DESCRIPTION", "Made on the device");
		// The server number comes from the host's numbering, which gives 1001 or more here.
		assertTrue(Integer.parseInt(made.getString("WONUM")) >= 1001);
		assertEquals("APPR", made.getString("STATUS"));
		assertEquals(made.getString("WONUM"), find("WORKORDER", "DESCRIPTION", "Its follow-up").getString("PARENT"));
		assertEquals("103", find("WORKORDER", "DESCRIPTION", "Under a server work order").getString("PARENT"));
		// a host whose WONUM has no autokey of its own: the handler numbers the new parent, its child follows
		psdi.mbo.MboValueInfo wonum = HostFixture.server().getMaximoDD().getMboSetInfo("WORKORDER").getMboValueInfo("WONUM");
		// With no default value and no autokey the host gives no number at all; the finally block
		// restores both, so later tests see the data dictionary as before.
		wonum.setDefaultValue(null);
		wonum.setAutoKeyName(null);
		try {
			bean.performDataTransaction(new MobileAppMboChange(wo("INSERT", -10, "WONUM", "-4", "SITEID", "CENTRAL",
					"DESCRIPTION", "Numbered by the handler", "WOCLASS", "WORKORDER")));
			bean.performDataTransaction(new MobileAppMboChange(wo("INSERT", -11, "WONUM", "-5", "PARENT", "-4", "SITEID", "CENTRAL",
					"DESCRIPTION", "Its child", "WOCLASS", "WORKORDER")));
		} finally {
			wonum.setDefaultValue("&AUTOKEY&");
			wonum.setAutoKeyName("WORKORDERNUM");
		}
		// Even when the handler numbers the parent itself, the child's PARENT must match the WONUM
		// the parent got.
		assertEquals("", errors(bean));
		assertEquals(find("WORKORDER", "DESCRIPTION", "Numbered by the handler").getString("WONUM"),
				find("WORKORDER", "DESCRIPTION", "Its child").getString("PARENT"));
		// a change of the description alone leaves the status
		bean.performDataTransaction(new MobileAppMboChange(wo("UPDATE", made.getUniqueIDValue(), "WONUM", made.getString("WONUM"),
				"SITEID", "CENTRAL", "DESCRIPTION", "Made on the device, changed")));
		// The update sends no NEWSTATUS, so the status set at insert, APPR, must survive it.
		assertEquals("", errors(bean));
		assertEquals("APPR", find("WORKORDER", "WORKORDERID", "" + made.getUniqueIDValue()).getString("STATUS"));
	}

	@Test
	public void completingMovesAssetsAndKeepsOnePrimaryRow() throws Exception {
		HostFixture.add("ASSET", "ASSETNUM", "MOVE1", "SITEID", "CENTRAL", "LOCATION", "BLDG1");
		// An in-progress work order on asset MOVE1 at BLDG1, with a multi-asset row that asks for
		// a move to STORE1 when the work is done.
		MboRemote wo = HostFixture.add("WORKORDER", "WONUM", "7001", "SITEID", "CENTRAL", "ORGID", "MAIN", "WOCLASS", "WORKORDER",
				"ASSETNUM", "MOVE1", "STATUS", "INPRG");
		HostFixture.add("MULTIASSETLOCCI", "RECORDKEY", "7001", "RECORDCLASS", "WORKORDER", "SITEID", "CENTRAL", "WORKSITEID", "CENTRAL",
				"ASSETNUM", "MOVE1", "PERFORMMOVETO", "1", "MOVETOLOC", "STORE1");
		MobileAppServiceBean bean = HostFixture.bean("MOBILEWO", "72");
		// NEWSTATUSASOFDATE is sent with no value, and the status change to COMP must still go
		// through.
		bean.performDataTransaction(new MobileAppMboChange(wo("UPDATE", wo.getUniqueIDValue(), "WONUM", "7001", "SITEID", "CENTRAL",
				"NEWSTATUS", "COMP", "NEWSTATUSASOFDATE", null)));
		assertEquals("", errors(bean));
		assertEquals("COMP", find("WORKORDER", "WONUM", "7001").getString("STATUS"));
		// Completion moved the asset from BLDG1 to STORE1.
		assertEquals("STORE1", find("ASSET", "ASSETNUM", "MOVE1").getString("LOCATION"));
		MboSetRemote primary = HostFixture.server().getMboSet("MULTIASSETLOCCI", null);
		primary.setWhere("recordkey = '7001' and isprimary = 1");
		// After the move, exactly one multi-asset row for 7001 is marked primary.
		assertEquals(1, primary.count());
	}

	@Test
	public void failureReportOfTheDeviceIsSaved() throws Exception {
		MboRemote wo = HostFixture.add("WORKORDER", "WONUM", "7101", "SITEID", "CENTRAL", "ORGID", "MAIN", "WOCLASS", "WORKORDER",
				"STATUS", "INPRG");
		MobileAppServiceBean bean = HostFixture.bean("MOBILEWO", "73");
		// FAILURECODE goes on the work order itself, while FAILURECODE1 and FAILURECODE2, each
		// with a _FAILURELIST value, go to the failure report rows.
		MobileAppMbo report = wo("UPDATE", wo.getUniqueIDValue(), "WONUM", "7101", "SITEID", "CENTRAL", "FAILURECODE", "PUMPS",
				"FAILURECODE1", "LEAK", "FAILURECODE1_FAILURELIST", "2", "FAILURECODE2", "SEAL", "FAILURECODE2_FAILURELIST", "3");
		// Marks the failure report as changed on the device record sent with the update.
		report.setBooleanValue("FAILUREREPORTCHANGED", true);
		bean.performDataTransaction(new MobileAppMboChange(report));
		assertEquals("", errors(bean));
		MboSetRemote rows = find("WORKORDER", "WONUM", "7101").getMboSet("FAILUREREPORT");
		((psdi.mbo.MboSet) rows).setOrderBy("linenum");
		assertEquals("PUMPS", find("WORKORDER", "WONUM", "7101").getString("FAILURECODE"));
		// Two rows by line number: LEAK first, then a row of type CAUSE whose LINENUM, 3, is the
		// value sent as FAILURECODE2_FAILURELIST.
		assertEquals(2, rows.count());
		assertEquals("LEAK", rows.getMbo(0).getString("FAILURECODE"));
		assertEquals("3", rows.getMbo(1).getString("LINENUM"));
		assertEquals("CAUSE", rows.getMbo(1).getString("TYPE"));
	}

	@Test
	public void materialUseHasItsHandler() throws Exception {
		// Checks only that a handler is registered for WOMATTRANS, not what it does.
		assertNotNull(HostFixture.bean("MOBILEWO", "74").getDataTransactionHandler("WOMATTRANS"));
	}

	/**
	 * Reuses wo() for the INSERT change type and the pairs, then renames the record; every
	 * dependent made here has _ID -1.
	 */
	private static MobileAppMbo dependent(String name, String... values) {
		MobileAppMbo dependent = wo("INSERT", -1, values);
		dependent.setName(name);
		return dependent;
	}

	@Test
	public void downTimeIsReportedOrTheAssetStatusChanged() throws Exception {
		HostFixture.add("ASSET", "ASSETNUM", "DOWN1", "SITEID", "CENTRAL", "ISRUNNING", "1");
		MboRemote wo = HostFixture.add("WORKORDER", "WONUM", "7201", "SITEID", "CENTRAL", "ORGID", "MAIN", "WOCLASS", "WORKORDER",
				"ASSETNUM", "DOWN1", "STATUS", "INPRG");
		MobileAppServiceBean bean = HostFixture.bean("MOBILEWO", "75");
		MobileAppMbo change = wo("UPDATE", wo.getUniqueIDValue(), "WONUM", "7201", "SITEID", "CENTRAL");
		// First dependent: not a down time report but a status change at 9000 that makes the asset
		// not operational, with code STOP.
		change.addDependent("DOWNTIMEREPORT", dependent("DOWNTIMEREPORT", "ASSETSTATUSDATE", "9000", "ISDOWNTIMEREPORT", "0",
				"OPERATIONAL", "0", "STATUSCHANGEDATE", "9000", "STATUSCHANGECODE", "STOP"));
		// Second dependent: a down time report from 1000 to 5000 with DOWNTIME 2.5 and code LEAK,
		// sent after the status change.
		change.addDependent("DOWNTIMEREPORT", dependent("DOWNTIMEREPORT", "ASSETSTATUSDATE", "5000", "ISDOWNTIMEREPORT", "1",
				"OPERATIONAL", "1", "STARTDATE", "1000", "ENDDATE", "5000", "DOWNTIME", "2.5", "CODE", "LEAK"));
		bean.performDataTransaction(new MobileAppMboChange(change));
		assertEquals("", errors(bean));
		MboSetRemote statuses = find("ASSET", "ASSETNUM", "DOWN1").getMboSet("ASSETSTATUS");
		((psdi.mbo.MboSet) statuses).setOrderBy("changedate");
		// Both dependents became ASSETSTATUS rows of the asset; ordered by change date, the down
		// time report comes first even though it was sent second.
		assertEquals(2, statuses.count());
		MboRemote report = statuses.getMbo(0); // the down time report
		// Joins five fields so one assertion checks them all: CODE, DOWNTIME, STARTDATE in
		// milliseconds, the work order number and ISRUNNING.
		assertEquals("LEAK 2.5 1000 7201 1", report.getString("CODE") + " " + report.getString("DOWNTIME") + " "
				+ report.getDate("STARTDATE").getTime() + " " + report.getString("WONUM") + " " + report.getString("ISRUNNING"));
		assertEquals("STOP", statuses.getMbo(1).getString("CODE")); // the status change, which stops the asset
		// The STOP change leaves the asset's ISRUNNING at 0, where the test set it to 1.
		assertEquals(0, find("ASSET", "ASSETNUM", "DOWN1").getInt("ISRUNNING"));
		assertTrue(HostFixture.find("DOWNTIMEREPORT", "CODE", "LEAK").isEmpty()); // never saved itself
	}

	@Test
	public void readingGoesToTheActiveMeterOfItsName() throws Exception {
		// METER1 gets an inactive HOURS meter, an active TEMP meter and an active HOURS meter, in
		// that order, the order the expected string lists them in.
		HostFixture.add("ASSETMETER", "ASSETNUM", "METER1", "SITEID", "CENTRAL", "METERNAME", "HOURS", "ACTIVE", "0");
		HostFixture.add("ASSETMETER", "ASSETNUM", "METER1", "SITEID", "CENTRAL", "METERNAME", "TEMP", "ACTIVE", "1");
		HostFixture.add("ASSETMETER", "ASSETNUM", "METER1", "SITEID", "CENTRAL", "METERNAME", "HOURS", "ACTIVE", "1");
		HostFixture.add("LOCATIONMETER", "LOCATION", "METERLOC", "SITEID", "CENTRAL", "METERNAME", "FLOW", "ROLLOVER", "1000");
		MboRemote wo = HostFixture.add("WORKORDER", "WONUM", "7301", "SITEID", "CENTRAL", "ORGID", "MAIN", "WOCLASS", "WORKORDER",
				"ASSETNUM", "METER1", "LOCATION", "METERLOC", "STATUS", "INPRG");
		MobileAppServiceBean bean = HostFixture.bean("MOBILEWO", "76");
		MobileAppMbo change = wo("UPDATE", wo.getUniqueIDValue(), "WONUM", "7301", "SITEID", "CENTRAL");
		// HOURS reading 120, asking for roll-over and a delta reading.
		change.addDependent("ASSETMETERREADINGS", dependent("ASSETMETERREADINGS", "METERNAME", "HOURS", "NEWREADING", "120",
				"NEWREADINGDATE", "1000", "DOROLLOVER", "1", "ISDELTA", "1"));
		change.addDependent("ASSETMETERREADINGS", dependent("ASSETMETERREADINGS", "METERNAME", "TEMP", "NEWREADING", "40",
				"NEWREADINGDATE", "1000")); // of the same date: both are applied
		// Location meter FLOW has ROLLOVER 1000, so its roll-over request can be kept.
		change.addDependent("LOCMETERREADINGS", dependent("LOCMETERREADINGS", "METERNAME", "FLOW", "NEWREADING", "7",
				"NEWREADINGDATE", "1000", "DOROLLOVER", "1"));
		bean.performDataTransaction(new MobileAppMboChange(change));
		assertEquals("", errors(bean));
		MboSetRemote meters = HostFixture.find("ASSETMETER", "ASSETNUM", "METER1");
		((psdi.mbo.MboSet) meters).setOrderBy("assetmeterid");
		String readings = "";
		for (int i = 0; i < 3; i++) {
			MboRemote m = meters.getMbo(i);
			// Each meter becomes NAME ACTIVE = NEWREADING DOROLLOVER ISDELTA; for example, the
			// active HOURS meter gives "HOURS1=" + "120" + "0" + "1", and the inactive one gives
			// "HOURS0=" + "" + "0" + "0", with no reading.
			readings += m.getString("METERNAME") + m.getString("ACTIVE") + "=" + m.getString("NEWREADING") + m.getString("DOROLLOVER") + m.getString("ISDELTA") + " ";
		}
		// the active HOURS meter alone; it has no roll-over, so none is asked of it
		assertEquals("HOURS0=00 TEMP1=4000 HOURS1=12001 ", readings);
		MboRemote flow = HostFixture.find("LOCATIONMETER", "LOCATION", "METERLOC").getMbo(0);
		// The FLOW reading arrives with its roll-over flag still set.
		assertEquals("7 1", flow.getString("NEWREADING") + " " + flow.getString("DOROLLOVER"));
	}
}
