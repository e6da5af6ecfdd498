/*
 * Tests the inventory app's bean applying device transactions against data added before the tests,
 * on top of the seed's storeroom: two items, a balance of 40 in bin A1 for T-BOLT, and an approved
 * PO with one line per item. record builds device records, and find and balance read server rows
 * back by exact query by example. The first test runs a chain of receipt, transfer, issue and
 * count, so each balance it asserts counts from the previous step. The second test receives the
 * rotating line as assets under server-issued numbers, and the third checks availability against
 * the seed's stock.
 */
package com.branovia.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branovia.mobile.appservice.mobileinv.MobileInvServiceBean;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/** V6: the inventory app's transactions applied on the server, its availability check and asset numbers. */
public class InventoryTransactionsTest {

	/** Items of the tests' own, in the seed's storeroom, and a PO of them. */
	@BeforeClass
	public static void data() throws Exception {
		HostFixture.add("ITEM", "ITEMNUM", "T-BOLT", "ITEMSETID", "SET1", "ROTATING", "0", "LOTTYPE", "NOLOT");
		// T-MOTOR is the rotating item; the second test receives its PO line as assets rather than
		// into a bin.
		HostFixture.add("ITEM", "ITEMNUM", "T-MOTOR", "ITEMSETID", "SET1", "ROTATING", "1", "LOTTYPE", "NOLOT");
		HostFixture.add("INVENTORY", "ITEMNUM", "T-BOLT", "ITEMSETID", "SET1", "LOCATION", "MAINSTORE", "SITEID", "CENTRAL");
		// The 40 in A1 is the base every balance assertion in the first test counts from.
		HostFixture.add("INVBALANCES", "ITEMNUM", "T-BOLT", "ITEMSETID", "SET1", "LOCATION", "MAINSTORE", "SITEID", "CENTRAL", "BINNUM", "A1", "CURBAL", "40");
		HostFixture.add("PO", "PONUM", "PO-T1", "SITEID", "CENTRAL", "STATUS", "APPR", "INTERNAL", "0");
		HostFixture.add("POLINE", "PONUM", "PO-T1", "POLINENUM", "1", "ITEMNUM", "T-BOLT", "ORDERQTY", "10", "RECEIVEDQTY", "0", "STORELOC", "MAINSTORE", "ROTATING", "0");
		HostFixture.add("POLINE", "PONUM", "PO-T1", "POLINENUM", "2", "ITEMNUM", "T-MOTOR", "ORDERQTY", "2", "RECEIVEDQTY", "0", "STORELOC", "MAINSTORE", "ROTATING", "1");
	}

	/** A device record: name, change type, _ID, then attribute, value pairs. */
	private static MobileAppMbo record(String name, String change, long id, Object... values) {
		// Each record belongs to the inventory app, so the bean resolves the name against that
		// app's data groups.
		MobileAppMbo mbo = new MobileAppMbo();
		mbo.setAppName("MOBILEINV");
		mbo.setName(name);
		mbo.setStringValue("_CHANGETYPE", change);
		// Inserts in these tests use negative ids; the count update passes the server's unique id
		// of the balance row instead.
		mbo.setLongValue("_ID", id);
		for (int i = 0; i < values.length; i += 2) {
			// Values alternate between attribute and value. A Number is stored as a double and
			// anything else is cast to String, so a value of another type throws
			// ClassCastException, and an odd number of values overruns the array.
			if (values[i + 1] instanceof Number)
				mbo.setDoubleValue((String) values[i], ((Number) values[i + 1]).doubleValue());
			else
				mbo.setStringValue((String) values[i], (String) values[i + 1]);
		}
		return mbo;
	}

	/** The first record of the object whose attributes equal the values (attribute, value pairs). */
	private static MboRemote find(String object, String... values) throws Exception {
		MboSetRemote set = HostFixture.server().getMboSet(object, null);
		// Exact match makes each value compare whole; without it a value is matched as a partial
		// pattern, as RecordsTest shows with "l-".
		set.setQbeExactMatch(true);
		for (int i = 0; i < values.length; i += 2)
			set.setQbe(values[i], values[i + 1]);
		// Index 0 of an empty set gives null, which balance tests for.
		return set.getMbo(0);
	}

	private static double balance(String item, String bin) throws Exception {
		// A bin with no balance row counts as 0, so A9 can be read before the transfer creates it;
		// the query runs twice, once to test and once to read.
		if (find("INVBALANCES", "ITEMNUM", item, "LOCATION", "MAINSTORE", "BINNUM", bin) == null)
			return 0;
		return find("INVBALANCES", "ITEMNUM", item, "LOCATION", "MAINSTORE", "BINNUM", bin).getDouble("CURBAL");
	}

	private static MobileAppMbo receipt(long id, int line, String item, double qty, double conversion) {
		// Always PO-T1 into bin A1 with status COMP. Quantity and conversion go in as doubles, and
		// MATRECTRANSID repeats the record's own id.
		return record("MATRECTRANS", "INSERT", id, "PONUM", "PO-T1", "POLINENUM", "" + line, "SITEID", "CENTRAL", "NEWSITE", "CENTRAL",
			"ITEMNUM", item, "ITEMSETID", "SET1", "RECEIPTQUANTITY", qty, "CONVERSION", conversion, "STATUS", "COMP", "INTERNAL", "0",
			"TOBIN", "A1", "MATRECTRANSID", "" + id);
	}

	@Test
	public void receiptsTransfersIssuesAndCountsAreApplied() throws Exception {
		MobileInvServiceBean bean = (MobileInvServiceBean) HostFixture.bean("MOBILEINV", "61");
		// Receipt of 2 at conversion 5: QUANTITY becomes 2×5 = 10 in stock units, while
		// ACCEPTEDQTY and the PO line's RECEIVEDQTY stay at 2, and A1 goes from 40 to 50.
		bean.performDataTransactionGivenUpOnError(new MobileAppMboChange(receipt(-1, 1, "T-BOLT", 2, 5)));
		MboRemote rcpt = find("MATRECTRANS", "PONUM", "PO-T1", "POLINENUM", "1", "ISSUETYPE", "RECEIPT");
		assertEquals(10, rcpt.getDouble("QUANTITY"), 0);
		assertEquals(2, rcpt.getDouble("ACCEPTEDQTY"), 0);
		assertEquals("MAINSTORE", rcpt.getString("TOSTORELOC")); // the PO line's
		assertEquals(2, find("POLINE", "PONUM", "PO-T1", "POLINENUM", "1").getDouble("RECEIVEDQTY"), 0);
		assertEquals(50, balance("T-BOLT", "A1"), 0);
		// a receipt of a PO the server does not hold is refused, completed or accepted
		MobileAppMbo[] noPO = { receipt(-8, 1, "T-BOLT", 1, 1), receipt(-9, 1, "T-BOLT", 1, 1) };
		noPO[1].setDoubleValue("ACCEPTEDQTY", 1);
		for (int i = 0; i < noPO.length; i++) {
			noPO[i].setStringValue("PONUM", "PO-T9");
			try {
				bean.performDataTransactionGivenUpOnError(new MobileAppMboChange(noPO[i]));
				fail();
			} catch (MXException e) {
				// The bean wraps the failure, so the error key is read from the cause, not from
				// the thrown exception.
				assertEquals("nopo", ((MXException) e.getCause()).getErrorKey());
			}
		}

		// Moves 3 between bins of the same storeroom: A1 goes from 50 to 47, A9 from 0 to 3, and a
		// MATRECTRANS row of type TRANSFER records the target bin.
		bean.performDataTransactionGivenUpOnError(new MobileAppMboChange(record("TRANSFERS", "INSERT", -2, "ITEMNUM", "T-BOLT",
			"ITEMSETID", "SET1", "FROMSITEID", "CENTRAL", "FROMSTORELOC", "MAINSTORE", "FROMBIN", "A1", "TOSITEID", "CENTRAL",
			"TOSTORELOC", "MAINSTORE", "TOBIN", "A9", "CONVERSION", 1, "QUANTITY", 3)));
		assertEquals(47, balance("T-BOLT", "A1"), 0);
		assertEquals(3, balance("T-BOLT", "A9"), 0);
		assertEquals("A9", find("MATRECTRANS", "ITEMNUM", "T-BOLT", "ISSUETYPE", "TRANSFER").getString("TOBIN"));

		// The issue of 1 is checked only through its MATUSETRANS row carrying the work order, not
		// through a balance.
		bean.performDataTransactionGivenUpOnError(new MobileAppMboChange(record("ISSUES", "INSERT", -3, "ITEMNUM", "T-BOLT",
			"STORELOC", "MAINSTORE", "SITEID", "CENTRAL", "QUANTITY", 1, "REFWO", "WO-T1")));
		assertEquals("WO-T1", find("MATUSETRANS", "ITEMNUM", "T-BOLT").getString("REFWO"));

		MboRemote count = find("INVBALANCES", "ITEMNUM", "T-BOLT", "BINNUM", "A1");
		// The count is an UPDATE keyed by the balance row's unique id; ADJUSTEDPHYSCNT 46 ends up
		// in that row's PHYSCNT.
		bean.performDataTransactionGivenUpOnError(new MobileAppMboChange(record("COUNT_ASSIGNED", "UPDATE", count.getUniqueIDValue(),
			"ADJUSTEDPHYSCNT", 46)));
		assertEquals(46, find("INVBALANCES", "ITEMNUM", "T-BOLT", "BINNUM", "A1").getDouble("PHYSCNT"), 0);

		try {
			// NOSTORE has no inventory row for the item, so the transfer fails with
			// inventory_doesnotexist on the cause.
			bean.performDataTransactionGivenUpOnError(new MobileAppMboChange(record("TRANSFERS", "INSERT", -4, "ITEMNUM", "T-BOLT",
				"ITEMSETID", "SET1", "FROMSITEID", "CENTRAL", "FROMSTORELOC", "NOSTORE", "QUANTITY", 1)));
			fail();
		} catch (MXException e) {
			assertEquals("inventory_doesnotexist", ((MXException) e.getCause()).getErrorKey());
		}
	}

	@Test
	public void rotatingReceiptBecomesAssetsNumberedByTheServer() throws Exception {
		MobileInvServiceBean bean = (MobileInvServiceBean) HostFixture.bean("MOBILEINV", "62");
		// The two reserved numbers are consecutive, and the next request for one continues the
		// sequence, so no number is handed out twice.
		String[] numbers = bean.getAutoNumberList(new Integer(2));
		assertEquals(Long.parseLong(numbers[0]) + 1, Long.parseLong(numbers[1]));
		assertEquals(Long.parseLong(numbers[1]) + 1, Long.parseLong(bean.getAutoNumberList(new Integer(1))[0]));

		MobileAppMbo receipt = receipt(-5, 2, "T-MOTOR", 2, 1);
		for (int i = 0; i < 2; i++)
			receipt.addDependent("ROTATINGASSET", record("ROTATINGASSET", "INSERT", -6 - i, "ASSETNUM", numbers[i], "DESCRIPTION", "Motor"));
		bean.performDataTransactionGivenUpOnError(new MobileAppMboChange(receipt));
		for (int i = 0; i < 2; i++)
			assertEquals("MAINSTORE", find("ASSET", "ASSETNUM", numbers[i]).getString("LOCATION"));
		MboRemote rcpt = find("MATRECTRANS", "PONUM", "PO-T1", "POLINENUM", "2");
		assertEquals("COMP", rcpt.getString("STATUS"));
		assertEquals(2, find("POLINE", "PONUM", "PO-T1", "POLINENUM", "2").getDouble("RECEIVEDQTY"), 0);
	}

	@Test
	public void availabilityIsTheStoreroomsBalance() throws Exception {
		MobileInvServiceBean bean = (MobileInvServiceBean) HostFixture.bean("MOBILEINV", "63");
		// SEAL-20 in MAINSTORE comes from the seed: 10 is available and 100000 is not.
		MobileAppMbo issue = record("ISSUES", "INSERT", -1, "ITEMNUM", "SEAL-20", "STORELOC", "MAINSTORE", "SITEID", "CENTRAL", "QUANTITY", 10);
		assertTrue(bean.checkItemAvailability(issue));
		issue.setDoubleValue("QUANTITY", 100000);
		assertFalse(bean.checkItemAvailability(issue));
		issue.setDoubleValue("QUANTITY", 1);
		// A bin with no stock makes even 1 unavailable.
		issue.setStringValue("BINNUM", "Z9");
		assertFalse(bean.checkItemAvailability(issue));
		issue.setStringValue("BINNUM", null);
		// With neither bin nor storeroom the check returns false rather than throwing.
		issue.setStringValue("STORELOC", null);
		assertFalse(bean.checkItemAvailability(issue));
	}
}
