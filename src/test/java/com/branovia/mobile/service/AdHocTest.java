/*
 * Shows that a record fetched ad hoc reaches the device once through the ad hoc calls, and that
 * the incremental update leaves it out while the queries stand. Once the queries are removed, the
 * update sends it as a DELETE.
 */
package com.branovia.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** V8: a record outside the device's workset fetched ad hoc, kept while asked for, then dropped. */
public class AdHocTest {

	/**
	 * Fetches and acknowledges in one step, so each call returns only what changed since the
	 * previous call.
	 */
	private static MobileAppMboData update(MobileAppServiceBean bean) throws Exception {
		MobileAppMboData data = bean.getIncrementalUpdateOfMobileMbos("WORKORDER", new String[0], new Integer(0), new Integer(1000));
		bean.acknowledgeIncrementalUpdate("WORKORDER");
		return data;
	}

	@Test
	public void adHocRecordComesAloneAndStaysUntilTheQueriesAreRemoved() throws Exception {
		HostFixture.add("WORKORDER", "WONUM", "5000", "SITEID", "CENTRAL");
		long id = HostFixture.add("WORKORDER", "WONUM", "5001", "SITEID", "CENTRAL", "HISTORYFLAG", "1").getUniqueIDValue();
		MobileAppServiceBean bean = HostFixture.bean("MOBILEWO", "51");
		// The first update carries the whole workset, so later updates start from an empty
		// baseline.
		assertTrue(update(bean).getSize() > 0);

		bean.createAdHocQuery("WORKORDER", "history", "" + id);
		bean.createAdHocQuery("WOTASKS", "" + id);
		assertTrue(bean.hasAdHocData());
		MobileAppMboData data = bean.getAdHocMobileMbo("WORKORDER", "" + id);
		assertEquals(1, data.getSize());
		assertEquals("5001", data.getMobileAppMbos()[0].getStringValue("WONUM"));
		assertEquals("INSERT", data.getMobileAppMbos()[0].getStringValue("_CHANGETYPE"));
		bean.acknowledgeAdHocRecordData("WORKORDER", "" + id);
		assertEquals(0, bean.getAdHocMobileMbo("WORKORDER", "" + id).getSize());
		// Once acknowledged, the ad hoc record is not resent, and the incremental update does not
		// carry it either.
		assertEquals(0, update(bean).getSize());

		bean.removeAdHocQueryList();
		assertFalse(bean.hasAdHocData());
		data = update(bean);
		assertEquals(1, data.getSize());
		assertEquals(id, data.getMobileAppMbos()[0].getId());
		assertEquals("DELETE", data.getMobileAppMbos()[0].getStringValue("_CHANGETYPE"));
	}
}
