/*
 * Tests the generic transaction path on the fixture's plain app. record builds device records with
 * string values only, and log builds a work log insert for a work order. performDataTransaction
 * queues one result per transaction for the bean, and the results stay until acknowledged. An
 * application error becomes an error result with its message, while a failure of another kind is
 * thrown and nothing is queued.
 */
package com.branovia.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.util.MXSystemException;

/** V5: device transactions on the generic path, their results, acknowledgement and errors. */
public class TransactionTest {

	private static MobileAppMboChange change(MobileAppMbo record) {
		return new MobileAppMboChange(record);
	}

	private static MobileAppMbo record(String group, String changeType, long id, String... values) {
		MobileAppMbo m = new MobileAppMbo();
		m.setAppName(HostFixture.PLAIN);
		m.setName(group);
		m.setStringValue("_CHANGETYPE", changeType);
		m.setLongValue("_ID", id);
		for (int i = 0; i < values.length; i += 2) {
			m.setStringValue(values[i], values[i + 1]);
		}
		return m;
	}

	private static MobileAppMbo log(long id, String wonum, String text) {
		return record("WORKLOG", "INSERT", id, "RECORDKEY", wonum, "SITEID", "CENTRAL", "CLASS", "WORKORDER",
				"DESCRIPTION", text);
	}

	@Test
	public void createUpdateAndDeleteWithDependentsThenResultsUntilAcknowledged() throws Exception {
		MobileAppServiceBean bean = HostFixture.plainBean("51");
		// The new work order (−1) and its log (−2) go in as one change.
		MobileAppMbo wo = record("WORKORDER", "INSERT", -1, "WONUM", "5001", "SITEID", "CENTRAL", "WOCLASS",
				"WORKORDER", "DESCRIPTION", "New");
		wo.addDependent("WORKLOG", log(-2, "5001", "First"));
		bean.performDataTransaction(change(wo));
		MboRemote created = HostFixture.find("WORKORDER", "WONUM", "5001").getMbo(0);
		assertEquals("New", created.getString("DESCRIPTION"));
		MboRemote first = created.getMboSet("WORKLOG").getMbo(0);
		assertEquals("First", first.getString("DESCRIPTION"));

		// The update is keyed by the server's unique id; in the same change the first log is
		// deleted and a second is inserted, leaving one log.
		MobileAppMbo update = record("WORKORDER", "UPDATE", created.getUniqueIDValue(), "DESCRIPTION", "Changed");
		update.addDependent("WORKLOG", record("WORKLOG", "DELETE", first.getUniqueIDValue()));
		update.addDependent("WORKLOG", log(-3, "5001", "Second"));
		bean.performDataTransaction(change(update));
		MboRemote changed = HostFixture.find("WORKORDER", "WONUM", "5001").getMbo(0);
		assertEquals("Changed", changed.getString("DESCRIPTION"));
		assertEquals(1, changed.getMboSet("WORKLOG").count());
		assertEquals("Second", changed.getMboSet("WORKLOG").getMbo(0).getString("DESCRIPTION"));

		// One result per transaction, in the order sent: the first carries the device's id −1, the
		// second the server id of the updated order.
		MobileAppMboData results = bean.getDataTransactionResult(new Integer(0), new Integer(10));
		assertEquals(2, results.getSize());
		assertFalse(results.getMobileAppMbos()[0].getBooleanValue("ISERROR"));
		assertEquals(-1, results.getMobileAppMbos()[0].getLongValue("OWNERRECORDID"));
		assertEquals(created.getUniqueIDValue(), results.getMobileAppMbos()[1].getLongValue("OWNERRECORDID"));
		assertEquals(2, bean.getDataTransactionResult(new Integer(0), new Integer(10)).getSize()); // until acknowledged
		bean.acknowledgeDataTransactionResult();
		assertEquals(0, bean.getDataTransactionResult(new Integer(0), new Integer(10)).getSize());

		// Deleting the work order also removes its logs.
		bean.performDataTransaction(change(record("WORKORDER", "DELETE", created.getUniqueIDValue())));
		assertTrue(HostFixture.find("WORKORDER", "WONUM", "5001").isEmpty());
		assertTrue(HostFixture.find("WORKLOG", "RECORDKEY", "5001").isEmpty());
	}

	@Test
	public void refusedChangeIsKeptWithItsMessageUntilItIsSentAgain() throws Exception {
		MobileAppServiceBean bean = HostFixture.plainBean("52");
		// The empty TICKETID makes the insert fail as an application error, so it is queued as an
		// error result whose message names TICKETID.
		MobileAppMbo wo = record("TICKET", "INSERT", -7, "TICKETID", "", "SITEID", "CENTRAL", "DESCRIPTION", "No number");
		bean.performDataTransaction(change(wo));
		MobileAppMbo result = bean.getDataTransactionResult(new Integer(0), new Integer(10)).getMobileAppMbos()[0];
		assertTrue(result.getBooleanValue("ISERROR"));
		String message = result.getStringValue("ERRORMESSAGE");
		assertTrue(message, message.indexOf("TICKETID") >= 0);

		// The latest data for the result is the device record as sent, with the error message in
		// _ERRMSG and _DONE false.
		MobileAppMbo latest = bean.getLatestTransactionData(result);
		assertEquals("No number", latest.getStringValue("DESCRIPTION"));
		assertEquals(message, latest.getStringValue("_ERRMSG"));
		assertFalse(latest.getBooleanValue("_DONE"));

		wo.setStringValue("TICKETID", "5002");
		bean.performDataTransaction(change(wo)); // the error of the record is cleaned up
		MobileAppMboData results = bean.getDataTransactionResult(new Integer(0), new Integer(10));
		assertEquals(1, results.getSize());
		assertFalse(results.getMobileAppMbos()[0].getBooleanValue("ISERROR"));
		// The ticket now exists and the single result is no error, so the earlier error result is
		// gone.
		assertFalse(HostFixture.find("TICKET", "TICKETID", "5002").isEmpty());
	}

	@Test
	public void pendingChecksAndFailuresThatAreNoApplicationError() throws Exception {
		MobileAppServiceBean bean = HostFixture.plainBean("53");
		assertFalse(bean.hasPendingTransactions());
		assertFalse(bean.hasPendingErrorTransactions());
		// A queued row with ISERROR 1 counts only as a pending error; a row with ISERROR 0 is
		// needed before hasPendingTransactions turns true.
		HostFixture.add("MOBILETXNQ", "MOBILEDEVICEID", "53", "APPNAME", HostFixture.PLAIN, "USERNAME", "MOBILE", "ISERROR", "1");
		assertTrue(bean.hasPendingErrorTransactions());
		assertFalse(bean.hasPendingTransactions());
		HostFixture.add("MOBILETXNQ", "MOBILEDEVICEID", "53", "APPNAME", HostFixture.PLAIN, "USERNAME", "MOBILE", "ISERROR", "0");
		assertTrue(bean.hasPendingTransactions());

		try {
			// This failure is thrown as an MXSystemException with datatxnerr instead of being
			// queued: no work order is created and no result is kept.
			bean.performDataTransaction(change(record("WORKORDER", "INSERT", -9, "WONUM", "5003", "WOPRIORITY", "high")));
			fail();
		} catch (MXSystemException e) {
			assertEquals("datatxnerr", e.getErrorKey());
		}
		assertTrue(HostFixture.find("WORKORDER", "WONUM", "5003").isEmpty());
		assertEquals(0, bean.getDataTransactionResult(new Integer(0), new Integer(10)).getSize());
	}
}
