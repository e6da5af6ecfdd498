/*
 * Drives the work order incremental download through a device bean while records are edited on the
 * host. The first call sends every record as an INSERT. After acknowledgeIncrementalUpdate, each
 * later call sends only the records inserted, changed or deleted since. Chunked calls use a chunk
 * size of 1 with a rising thread number. The last test builds small app definitions and checks the
 * refresh orders derived from their data groups.
 */
package com.branovia.mobile.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;

/** V4: incremental update with acknowledgement, deleted records and refresh orders. */
public class IncrementalUpdateTest {

	private static MobileAppMboData update(MobileAppServiceBean bean, int thread, int size) throws Exception {
		return bean.getIncrementalUpdateOfMobileMbos("WORKORDER", new String[0], new Integer(thread), new Integer(size));
	}

	/**
	 * Returns the first record in the batch with that WONUM, or null when there is none.
	 */
	private static MobileAppMbo find(MobileAppMboData data, String wonum) {
		for (int i = 0; i < data.getMobileAppMbos().length; i++) {
			if (wonum.equals(data.getMobileAppMbos()[i].getStringValue("WONUM"))) {
				return data.getMobileAppMbos()[i];
			}
		}
		return null;
	}

	private static String wonums(MobileAppMboData data) {
		String[] wonums = new String[data.getMobileAppMbos().length];
		for (int i = 0; i < wonums.length; i++) {
			wonums[i] = data.getMobileAppMbos()[i].getStringValue("WONUM");
		}
		return java.util.Arrays.toString(wonums);
	}

	@Test
	public void deviceGetsNewChangedAndDeletedRecordsUntilItAcknowledges() throws Exception {
		HostFixture.add("WORKORDER", "WONUM", "2001", "SITEID", "CENTRAL", "WOCLASS", "WORKORDER", "DESCRIPTION", "One");
		// Saved with ISTASK 1 under 2001, so it arrives as a WOTASKS dependent of 2001 carrying
		// 2001's id as _OWNERID.
		HostFixture.add("WORKORDER", "WONUM", "2001-1", "PARENT", "2001", "SITEID", "CENTRAL", "ISTASK", "1");
		HostFixture.add("WORKORDER", "WONUM", "2002", "SITEID", "CENTRAL", "WOCLASS", "WORKORDER", "DESCRIPTION", "Two");
		MobileAppServiceBean bean = HostFixture.bean("MOBILEWO", "41");
		MobileAppMboData data = update(bean, 0, 100);
		MobileAppMbo wo = find(data, "2001");
		assertEquals("INSERT", wo.getStringValue("_CHANGETYPE"));
		assertEquals(HostFixture.find("WORKORDER", "WONUM", "2001").getMbo(0).getUniqueIDValue(), wo.getId());
		MobileAppMbo task = (MobileAppMbo) Collections.list(wo.getDependents("WOTASKS")).get(0);
		assertEquals("2001-1", task.getStringValue("WONUM"));
		assertEquals(wo.getId(), task.getLongValue("_OWNERID"));
		bean.acknowledgeIncrementalUpdate("WORKORDER");
		assertEquals(0, update(bean, 0, 100).getSize());

		MboSetRemote twoSet = HostFixture.find("WORKORDER", "WONUM", "2002");
		MboRemote two = twoSet.getMbo(0);
		// Adds a work log through the record's relationship and saves the parent's set. The next
		// update then sends 2002 alone, with the log as an INSERT dependent.
		MboRemote log = two.getMboSet("WORKLOG").add();
		log.setValue("RECORDKEY", "2002");
		log.setValue("SITEID", "CENTRAL");
		log.setValue("CLASS", "WORKORDER");
		twoSet.save();
		data = update(bean, 0, 100);
		assertEquals("[2002]", wonums(data));
		MobileAppMbo sent = (MobileAppMbo) Collections.list(data.getMobileAppMbos()[0].getDependents("WORKLOG")).get(0);
		assertEquals("INSERT", sent.getStringValue("_CHANGETYPE"));
		bean.acknowledgeIncrementalUpdate("WORKORDER");

		MboSetRemote oneSet = HostFixture.find("WORKORDER", "WONUM", "2001");
		oneSet.getMbo(0).setValue("DESCRIPTION", "One, changed");
		oneSet.save();
		data = update(bean, 0, 100);
		// Only the changed record comes, marked UPDATE, so 2002 is not resent since it is
		// unchanged after its acknowledgement.
		assertEquals("UPDATE", find(data, "2001").getStringValue("_CHANGETYPE"));
		assertEquals(1, data.getSize());
		bean.acknowledgeIncrementalUpdate("WORKORDER");

		two.delete();
		twoSet.save();
		data = update(bean, 0, 100);
		// A deleted record still arrives, as a DELETE carrying the host's unique id.
		assertEquals("DELETE", data.getMobileAppMbos()[0].getStringValue("_CHANGETYPE"));
		assertEquals(two.getUniqueIDValue(), data.getMobileAppMbos()[0].getId());
		assertFalse(data.isMoreAvailable());
		bean.acknowledgeIncrementalUpdate("WORKORDER");
		assertEquals(0, update(bean, 0, 100).getSize());
	}

	@Test
	public void chunksAreAcknowledgedByTheNextThread() throws Exception {
		HostFixture.add("WORKORDER", "WONUM", "3001", "SITEID", "CENTRAL");
		HostFixture.add("WORKORDER", "WONUM", "3002", "SITEID", "CENTRAL");
		MobileAppServiceBean bean = HostFixture.bean("MOBILEWO", "42");
		MboSetRemote all = HostFixture.server().getMboSet("WORKORDER", null);
		// The filter matches the download's, and the count is taken live because other tests add
		// work orders to the same host.
		all.setWhere("historyflag = 0 and istask = 0");
		HashSet ids = new HashSet();
		MobileAppMboData data;
		int thread = 0;
		// If ids.add returned false, a record would have come twice. The size check ends the loop
		// once every record has arrived, even while more is still flagged.
		do {
			data = update(bean, thread++, 1);
			assertEquals(1, data.getSize());
			assertTrue(ids.add(new Long(data.getMobileAppMbos()[0].getId())));
		} while (data.isMoreAvailable() && ids.size() < all.count());
		assertEquals(all.count(), ids.size());
		// A call with the next thread number after the last chunk must report nothing more.
		assertFalse(update(bean, thread, 1).isMoreAvailable());
	}

	/**
	 * WORK is a workset depending on PLACES through a LOCATION match, and SYS is internal. LOCAL
	 * is a local workset with no mboname.
	 */
	private static final String APP = "<mobileapp-cdc name='ORDERAPP' version='1'"
			+ " appservicebeanclass='com.branovia.mobile.service.MobileAppServiceBean'><mobilembos>"
			+ "<mobilembo name='SYS' mboname='SITE' internal='true'/>"
			+ "<mobilembo name='WORK' mboname='WORKORDER' type='workset'>"
			+ "<mbodependentfilter name='WORK' dependson='PLACES'><match mobilemboattribute='LOCATION'"
			+ " dependsonmobilemboattribute='LOCATION'/></mbodependentfilter></mobilembo>"
			+ "<mobilembo name='PLACES' mboname='LOCATIONS'/>"
			+ "<mobilembo name='LOCAL' type='localworkset'/>"
			+ "</mobilembos><mobilescreens/></mobileapp-cdc>";

	@Test
	public void refreshOrdersPutSystemDataAndDependedOnDataFirst() throws Exception {
		HostFixture.add("MAXPRESENTATION", "APP", "ORDERAPP", "PRESENTATION", APP);
		HostFixture.add("LOCATIONS", "LOCATION", "O-1", "SITEID", "CENTRAL");
		MobileAppServiceBean bean = HostFixture.bean("ORDERAPP", "43");
		// SYS comes first and PLACES comes before WORK, which depends on it. LOCAL appears in none
		// of the orders checked.
		assertArrayEquals(new String[] { "SYS", "PLACES", "WORK" }, bean.getRefreshOrder());
		assertArrayEquals(new String[] { "SYS" }, bean.getSystemRefreshOrder());
		assertArrayEquals(new String[] { "SYS", "WORK" }, bean.getWorkRefreshOrder());
		assertArrayEquals(new String[] { "PLACES", "WORK" }, bean.getAdHocRefreshOrder("PLACES"));
		int places = HostFixture.server().getMboSet("LOCATIONS", null).count();
		// Entries read NAME:count. PLACES carries the live LOCATIONS count, and WORK is listed
		// twice.
		assertEquals("[SYS:1, PLACES:" + places + ", WORK:0, WORK:0]", java.util.Arrays.toString(bean.getSmartRefreshOrder(new String[0])));
		assertArrayEquals(new String[] { "SYS" }, bean.getSmartSystemRefreshOrder());

		// Turning SYS into a workset named RELATEDQUERY keeps it first and adds it to the work
		// refresh order.
		HostFixture.add("MAXPRESENTATION", "APP", "QUERYAPP", "PRESENTATION", APP.replace("ORDERAPP", "QUERYAPP")
				.replace("'SYS' mboname='SITE' internal='true'", "'RELATEDQUERY' mboname='SITE' type='workset'"));
		bean = HostFixture.bean("QUERYAPP", "44");
		assertArrayEquals(new String[] { "RELATEDQUERY", "PLACES", "WORK" }, bean.getRefreshOrder());
		assertArrayEquals(new String[] { "RELATEDQUERY", "WORK" }, bean.getWorkRefreshOrder());
	}
}
