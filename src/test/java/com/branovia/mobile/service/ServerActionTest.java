/*
 * Tests performAction and logESigVerification on ACTIONAPP, a definition with WO over WORKORDER
 * and WOSTATUS over STATUSCHANGE, which has a local NOTE. The action named by the last argument
 * runs on the work order whose _ID is given, taking its values from the WOSTATUS record. An
 * e-signature attempt becomes a LOGINTRACKING row tied to the record and the app.
 */
package com.branovia.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/** V8: a server action run on a record, and an e-signature attempt logged against a record. */
public class ServerActionTest {

	private static final String APP = "<mobileapp-cdc name='ACTIONAPP' version='1'"
			+ " appservicebeanclass='com.branovia.mobile.service.MobileAppServiceBean'><mobilembos>"
			+ "<mobilembo name='WO' mboname='WORKORDER' type='workset'>"
			+ "<mobilemboattribute name='_ID' mboattribute='WORKORDERID' maxtype='BIGINT' key='true'/></mobilembo>"
			+ "<mobilembo name='WOSTATUS' mboname='STATUSCHANGE'><mobilemboattribute name='STATUS' mboattribute='STATUS'/>"
			+ "<mobilemboattribute name='NOTE' local='true'/></mobilembo>"
			+ "</mobilembos><mobilescreens/></mobileapp-cdc>";

	private static MboRemote find(String object, String attr, String value) throws Exception {
		MboSetRemote set = HostFixture.server().getMboSet(object, null);
		set.setQbeExactMatch(true);
		set.setQbe(attr, value);
		return set.getMbo(0);
	}

	@Test
	public void actionSetChangesTheRecordAndESignatureIsLogged() throws Exception {
		HostFixture.add("MAXPRESENTATION", "APP", "ACTIONAPP", "PRESENTATION", APP);
		// The work order's unique id stands as the device's record id in both calls.
		long id = HostFixture.add("WORKORDER", "WONUM", "6001", "SITEID", "CENTRAL", "STATUS", "WAPPR").getUniqueIDValue();
		MobileAppServiceBean bean = HostFixture.bean("ACTIONAPP", "81");
		MobileAppMbo status = new MobileAppMbo();
		status.setName("WOSTATUS");
		status.setStringValue("STATUS", "INPRG");
		// NOTE is declared local, so it is sent here without a server attribute behind it.
		status.setStringValue("NOTE", "device only");
		// STATUSCHANGE moves the order from WAPPR to INPRG and also fills STATUSDATE.
		bean.performAction("WO", new Long(id), status, "STATUSCHANGE");
		MboRemote wo = find("WORKORDER", "WONUM", "6001");
		assertEquals("INPRG", wo.getString("STATUS"));
		assertFalse(wo.isNull("STATUSDATE"));
		try {
			// An unknown action name fails with performactionerror on the exception itself, not on
			// its cause.
			bean.performAction("WO", new Long(id), status, "NOSUCHACTION");
			fail();
		} catch (MXException e) {
			assertEquals("performactionerror", e.getErrorKey());
		}

		MobileAppMbo attempt = new MobileAppMbo();
		attempt.setStringValue("DATAGROUPNAME", "WO");
		// The id goes in as a string. The group WO resolves to the owner table WORKORDER, and a
		// true result is logged as SUCCESS.
		attempt.setStringValue("RECORDID", "" + id);
		attempt.setStringValue("REASON", "Start work");
		attempt.setBooleanValue("ATTEMPTRESULT", true);
		bean.logESigVerification(new MobileAppMboChange(attempt));
		MboRemote log = find("LOGINTRACKING", "REASON", "Start work");
		assertEquals(id, log.getLong("OWNERID"));
		assertEquals("WORKORDER", log.getString("OWNERTABLE"));
		assertEquals("SUCCESS", log.getString("ATTEMPTRESULT"));
		assertEquals("ACTIONAPP", log.getString("APP"));
	}
}
