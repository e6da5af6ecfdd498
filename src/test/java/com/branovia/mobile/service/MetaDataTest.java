/*
 * Tests how XMLMetaDataLoader reads an inline definition, and the metadata a bean gives a device.
 * APP holds a workset JOBS with key _ID, upper-case WONUM, a local NOTE, two filter conditions and
 * a descending order, plus a dependent JOBLOG over WORKLOG, one page with a button and two
 * messages. The second test stores APP together with a label row and a message row. It checks that
 * the bean's metadata takes the rows' values, keeps the definition's other values, adds the system
 * app's messages, and rereads a definition saved later.
 */
package com.branovia.mobile.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import org.junit.Test;

import psdi.mbo.MboSetRemote;

/** V2: app definition XML to app info, and the metadata a device downloads. */
public class MetaDataTest {

	private static final String APP = "<mobileapp-cdc name='TESTAPP' description='Test' version='1.2'"
			+ " appservicebeanclass='com.branovia.mobile.service.MobileAppServiceBean'><mobilembos>"
			+ "<mobilembo name='JOBS' mboname='WORKORDER' type='workset'>"
			+ "<mobilemboattribute name='_ID' mboattribute='WORKORDERID' maxtype='BIGINT' key='true'/>"
			+ "<mobilemboattribute name='WONUM' mboattribute='WONUM' maxtype='UPPER'/>"
			+ "<mobilemboattribute name='NOTE'/>"
			+ "<mbofilter><filtercondition>status = 'X'</filtercondition>"
			+ "<filtercondition dbtype='ORACLE'>status = 'Y'</filtercondition></mbofilter>"
			+ "<mboorderby><descending mobilemboattribute='WONUM'/></mboorderby>"
			+ "<mobilembo name='JOBLOG' mboname='WORKLOG' mborelationship='WORKLOG'>"
			+ "<mobilemboattribute name='DESCRIPTION' mboattribute='DESCRIPTION'/></mobilembo></mobilembo>"
			+ "</mobilembos><mobilescreens><page id='main' label='Main'><button id='ok' label='OK'/></page></mobilescreens>"
			+ "<mobilemessages><mobilemessage key='productname' value='Test product' msgid='T1' prefix='true'/>"
			+ "<mobilemessage key='bye' value='Bye' msgid='T2' prefix='false'/></mobilemessages></mobileapp-cdc>";

	@Test
	public void loaderReadsDataGroupsScreensAndMessages() throws Exception {
		// The returned server is unused; the call only makes sure the fixture is started before
		// loading.
		HostFixture.server();
		MobileAppInfo app = new XMLMetaDataLoader().load(new ByteArrayInputStream(APP.getBytes("UTF-8")));
		assertEquals("mobileapp-cdc", app.getPlatform());
		MobileAppMasterMboInfo jobs = app.getMobileAppMasterMboInfo("JOBS");
		assertTrue(jobs.isWorkset());
		// The condition without a dbtype is taken here, not the ORACLE one.
		assertEquals("status = 'X'", jobs.getFilterWhereClause());
		assertArrayEquals(new String[] { "_ID" }, jobs.getKeyAttributeNames());
		assertEquals(5, jobs.getAttributeInfo("_ID").getDataType());
		assertTrue(jobs.getAttributeInfo("_ID").isInternal());
		// NOTE has no mboattribute, so it is local and not persistent.
		assertTrue(jobs.getAttributeInfo("NOTE").isLocal());
		assertFalse(jobs.getAttributeInfo("NOTE").isPersistent());
		// getOrder gives false for a descending attribute.
		assertFalse(jobs.getMobileAppMboOrder().getOrder("WONUM"));
		MobileAppMasterMboInfo log = app.getMobileAppMasterMboInfo("JOBLOG");
		// JOBLOG is the same info object whether reached as a data group of its own or as the
		// dependent of JOBS.
		assertEquals(log, jobs.getDependentInfo("JOBLOG"));
		assertEquals("JOBS", log.getParent());
		assertEquals("WORKLOG", log.getRelationshipName());
		assertEquals("page", app.getAllMobileAppUIComponentInfo()[0].getComponentData().getName());
		assertEquals("main", app.getAllMobileAppUIComponentInfo()[0].getComponentName());
		assertEquals(2, app.getAllMobileAppMessageInfo().length);
	}

	@Test
	public void metaDataTakesLabelsAndMessagesOfTheServerAndTheSystemApp() throws Exception {
		HostFixture.add("MAXPRESENTATION", "APP", "TESTAPP", "PRESENTATION", APP);
		HostFixture.add("MAXLABELS", "APP", "TESTAPP", "ID", "main", "PROPERTY", "label", "VALUE", "Start");
		HostFixture.add("MAXMESSAGES", "MSGGROUP", "TESTAPP", "MSGKEY", "bye", "VALUE", "Goodbye");
		MobileAppServiceBean bean = HostFixture.bean("TESTAPP", "7");
		MobileAppMetaData meta = bean.getMobileMetaData();
		assertEquals("1.2", meta.getVersion());
		// Both JOBS and the nested JOBLOG count, giving 2.
		assertEquals(2, meta.getAllMobileAppMboInfo().length);
		MobileAppUIComponentData page = null;
		for (int i = 0; i < meta.getAllMobileAppUIComponentInfo().length; i++) {
			if (meta.getAllMobileAppUIComponentInfo()[i].getComponentName().equals("main")) {
				page = meta.getAllMobileAppUIComponentInfo()[i].getComponentData();
			}
		}
		// The MAXLABELS row replaces Main with Start, while the button has no row and keeps OK.
		assertEquals("Start", page.getValue("label"));
		assertEquals("OK", page.getChildComponentData()[0].getValue("label"));
		HashMap messages = new HashMap();
		for (int i = 0; i < meta.getAllMobileAppMessageInfo().length; i++) {
			messages.put(meta.getAllMobileAppMessageInfo()[i].getMessageKey(), meta.getAllMobileAppMessageInfo()[i].getMessage());
		}
		assertEquals("Test product", messages.get("productname"));
		assertEquals("Goodbye", messages.get("bye"));
		// APP defines no nopageauth message, so it can only come from the system app's messages.
		assertTrue(messages.containsKey("nopageauth"));

		// a new stored definition is read again
		MboSetRemote set = HostFixture.server().getMboSet("MAXPRESENTATION", null);
		set.setQbeExactMatch(true);
		set.setQbe("APP", "TESTAPP");
		// Saving version 1.3 makes the same bean return 1.3 on its next call.
		set.getMbo(0).setValue("PRESENTATION", APP.replace("version='1.2'", "version='1.3'"));
		set.save();
		assertEquals("1.3", bean.getMobileMetaData().getVersion());
		// An unknown app gives null rather than an exception.
		assertNull(MobileDD.getMobileDD().getMobileAppInfo("NOSUCHAPP"));
	}
}
