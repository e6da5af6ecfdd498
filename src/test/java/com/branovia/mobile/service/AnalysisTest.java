/*
 * Runs the service's download analysis and its user query counts against live host records. The
 * results are checked against direct counts of the same records.
 */
package com.branovia.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import psdi.app.mobiledata.virtual.MobCountAnalysisSetRemote;
import psdi.app.mobiledata.virtual.MobileDataAnalysisSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;

/** V8: what a user's download would hold, per data group, and the counts of user queries. */
public class AnalysisTest {

	private static int count(String object, String where) throws Exception {
		MboSetRemote set = HostFixture.server().getMboSet(object, null);
		set.setWhere(where);
		return set.count();
	}

	@Test
	public void analysisCountsTheDownloadPerDataGroupAndLeavesNoDeviceData() throws Exception {
		HostFixture.add("WORKORDER", "WONUM", "8001", "SITEID", "CENTRAL");
		int deviceRows = count("MOBILEDEVICEDATA", "");
		MobileDataAnalysisSetRemote analysis = (MobileDataAnalysisSetRemote) HostFixture.server().getMboSet("MOBILEDATAANALYSIS", null);
		HostFixture.service().analyzeData(analysis, "MOBILE", "MOBILEWO", true);
		String counts = "";
		// Reads rows until getMbo returns null and builds GROUP=COUNT pairs, each followed by a
		// space. The space means a check for WORKORDER=1 cannot match WORKORDER=12.
		for (int i = 0; analysis.getMbo(i) != null; i++) {
			counts += analysis.getMbo(i).getString("DATAGROUP") + "=" + analysis.getMbo(i).getString("COUNT") + " ";
		}
		// The work order figure must equal a live count of records whose historyflag and istask
		// are both 0.
		assertTrue(counts, counts.contains("WORKORDER=" + count("WORKORDER", "historyflag = 0 and istask = 0") + " "));
		assertTrue(counts, counts.contains("SITE=" + count("SITE", "") + " "));
		// The analysis must leave the number of device data rows unchanged.
		assertEquals(deviceRows, count("MOBILEDEVICEDATA", ""));
	}

	@Test
	public void userQueriesAreCountedOrMarkedInError() throws Exception {
		HostFixture.add("WORKORDER", "WONUM", "8002", "SITEID", "CENTRAL");
		MobCountAnalysisSetRemote queries = (MobCountAnalysisSetRemote) HostFixture.server().getMboSet("MOBCOUNTANALYSIS", null);
		MboRemote good = queries.add();
		good.setValue("DATAGROUP", "WORKORDER");
		good.setValue("CLAUSE", "wonum = '8002'");
		good.setValue("WHERECLAUSE", "siteid = 'CENTRAL'");
		MboRemote bad = queries.add();
		bad.setValue("DATAGROUP", "WORKORDER");
		bad.setValue("CLAUSE", "nosuchcolumn = 1");
		// A clause naming an unknown column must not throw. That row gets COUNT -1 and
		// COUNTDISPLAY Error, while the good row gets 1 and its executed SQL contains its clause.
		HostFixture.service().countMobileRecords(queries, "MOBILE", "MOBILEWO");
		assertEquals(1, good.getInt("COUNT"));
		assertTrue(good.getString("EXECUTEDSQL").contains("wonum = '8002'"));
		assertEquals(-1, bad.getInt("COUNT"));
		assertEquals("Error", bad.getString("COUNTDISPLAY"));
	}
}
