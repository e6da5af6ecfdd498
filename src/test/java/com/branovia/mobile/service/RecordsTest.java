/*
 * Tests paged reads of records through the work order app's bean. Setup adds three operating
 * locations, L-1 to L-3, a storeroom S-1, and assets A-1 at CENTRAL and A-2 at NORTH; values
 * collects one attribute from each record of a page.
 */
package com.branovia.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** V3: pages of records with query by example, order and lookup filters. */
public class RecordsTest {

	@BeforeClass
	public static void data() throws Exception {
		String[] locations = { "L-1", "L-2", "L-3" };
		for (int i = 0; i < locations.length; i++) {
			HostFixture.add("LOCATIONS", "LOCATION", locations[i], "SITEID", "CENTRAL", "TYPE", "OPERATING");
		}
		HostFixture.add("LOCATIONS", "LOCATION", "S-1", "SITEID", "CENTRAL", "TYPE", "STOREROOM");
		HostFixture.add("ASSET", "ASSETNUM", "A-1", "SITEID", "CENTRAL");
		HostFixture.add("ASSET", "ASSETNUM", "A-2", "SITEID", "NORTH");
	}

	private static String[] values(MobileAppMboData page, String attr) {
		String[] values = new String[page.getMobileAppMbos().length];
		for (int i = 0; i < values.length; i++) {
			values[i] = page.getMobileAppMbos()[i].getStringValue(attr);
		}
		return values;
	}

	@Test
	public void pagesFollowQueryAndOrderUpToTheLastRow() throws Exception {
		MobileAppServiceBean bean = HostFixture.bean("MOBILEWO", "31");
		MobileAppMboQBE qbe = new MobileAppMboQBE();
		qbe.setQBE("TYPE", "oper");
		qbe.setQBE("LOCATION", "l-");
		MobileAppMboOrder order = new MobileAppMboOrder();
		order.setOrder("LOCATION", false);
		// The partial values "oper" and "l-" match regardless of case, so all three operating
		// locations match but S-1 does not. In descending order, start 0 with size 2 gives L-3 and
		// L-2 with more available, and start 2 gives L-1 and nothing more.
		MobileAppMboData first = bean.getMobileMbos("LOCATIONS", 0, 2, qbe, order);
		assertEquals("[L-3, L-2]", java.util.Arrays.toString(values(first, "LOCATION")));
		assertTrue(first.isMoreAvailable());
		MobileAppMboData last = bean.getMobileMbos("LOCATIONS", 2, 2, qbe, order);
		assertEquals("[L-1]", java.util.Arrays.toString(values(last, "LOCATION")));
		assertFalse(last.isMoreAvailable());
		assertEquals(3, bean.getMobileMboCount("LOCATIONS", qbe).intValue());
		// Exact matching compares "oper" whole, so no TYPE matches and the count drops to 0.
		qbe.setQbeExactMatch(true);
		assertEquals(0, bean.getMobileMboCount("LOCATIONS", qbe).intValue());
	}

	@Test
	public void lookupFilterTakesTheDevicesParameters() throws Exception {
		MobileAppServiceBean bean = HostFixture.bean("MOBILEWO", "32");
		// Without a lookup parameter no asset is returned; with the device's SITEID of NORTH only
		// A-2 is returned.
		assertEquals(0, bean.getMobileMbos("ASSET", 0, 10).getSize());
		MobileAppMboQBE qbe = new MobileAppMboQBE();
		qbe.setLookupParameter("WORKORDER", "SITEID", "NORTH");
		assertEquals("[A-2]", java.util.Arrays.toString(values(bean.getMobileMbos("ASSET", 0, 10, qbe, null), "ASSETNUM")));
	}
}
