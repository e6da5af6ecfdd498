/*
 * Tests the service's handling of app definitions: import writes a definition's labels into
 * MAXLABELS and its messages into MAXMESSAGES and refreshes the cached app info; export merges
 * those rows back into the XML; and data groups and support data are imported from a parsed
 * definition. The bundled MOBILECDC and a cldc definition that names an original app are imported,
 * while a renamed copy and clones are refused and leave no rows behind. admin signs the fixture
 * user in for each call, rows builds exact-match queries, and systemApp reads the bundled
 * definition. The first test reimports the unchanged definition at its end, which restores the
 * original labels.
 */
package com.branovia.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.txn.MXTransaction;
import psdi.util.MXException;

/** V9: import, export and clone of app definitions; the licence check refuses every app of its own. */
public class MetaDataAdminTest {

	private static UserInfo admin() throws Exception {
		// Authenticates the fixture user through the server's SECURITY service; each call signs in
		// again.
		return ((SecurityService) HostFixture.server().lookup("SECURITY")).authenticateUser("MOBILE", "secret");
	}

	private static MboSetRemote rows(String object, String... qbe) throws Exception {
		MboSetRemote set = HostFixture.server().getMboSet(object, null);
		set.setQbeExactMatch(true);
		for (int i = 0; i < qbe.length; i += 2) {
			set.setQbe(qbe[i], qbe[i + 1]);
		}
		return set;
	}

	private static String systemApp() throws Exception {
		// Reads the bundled definition from the classpath as UTF-8; a missing resource gives a
		// null stream and so a NullPointerException.
		return new String(MetaDataAdminTest.class.getResourceAsStream("/mobileapps/MOBILECDC.xml").readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void systemAppIsImportedWithItsLabelsAndMessages() throws Exception {
		// Cloning fails even for a known app, and this is checked before any import.
		try {
			HostFixture.service().cloneApp(admin(), "MOBILEWO", "WOCOPY");
			fail();
		} catch (MXException e) {
			assertEquals("cloneappfailed", e.getErrorKey());
		}
		// Two text edits, the login button's label and the product name, show that imported values
		// overwrite the server's rows.
		String xml = systemApp().replace("label=\"Log in\"", "label=\"Sign in\"").replace("Branovia Mobile", "Mobile Work");
		HostFixture.service().importMetaData(admin(), xml.getBytes(StandardCharsets.UTF_8));
		assertEquals("Sign in", rows("MAXLABELS", "APP", "MOBILECDC", "ID", "loginbutton").getMbo(0).getString("VALUE"));
		assertEquals("Mobile Work", rows("MAXMESSAGES", "MSGGROUP", "MOBILECDC", "MSGKEY", "productname").getMbo(0).getString("VALUE"));
		// The import writes messages only under the imported app's group; none appear under
		// MOBILEWO.
		assertEquals(0, rows("MAXMESSAGES", "MSGGROUP", "MOBILEWO").count());
		// The cached app info is refreshed as well: the login button is the third child of the
		// first child of the first UI component.
		MobileAppUIComponentData login = MobileDD.getMobileDD().getMobileAppInfo("MOBILECDC").getAllMobileAppUIComponentInfo()[0].getComponentData();
		assertEquals("Sign in", login.getChildComponentData()[0].getChildComponentData()[2].getValue("label"));

		// A cldc definition naming PHONEBASE as its original app stores its messages under
		// PHONEBASE, not under its own name.
		String cldc = "<mobileapp-cldc name=\"MOBILECLDC\" originalapp=\"PHONEBASE\" version=\"1\""
				+ " appservicebeanclass=\"com.branovia.mobile.service.MobileAppServiceBean\"><mobilembos/><mobilescreens/>"
				+ "<mobilemessages><mobilemessage key=\"hi\" value=\"Hello\"/></mobilemessages></mobileapp-cldc>";
		HostFixture.service().importMetaData(admin(), cldc.getBytes(StandardCharsets.UTF_8));
		assertEquals("Hello", rows("MAXMESSAGES", "MSGGROUP", "PHONEBASE", "MSGKEY", "hi").getMbo(0).getString("VALUE"));
		HostFixture.service().importMetaData(admin(), systemApp().getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void appsOfTheirOwnAreNeitherImportedNorCloned() throws Exception {
		// Renaming every occurrence of MOBILECDC turns the system app into an app of the user's
		// own, which import refuses with importfailed.
		String xml = systemApp().replace("MOBILECDC", "OWNAPP");
		try {
			HostFixture.service().importMetaData(admin(), xml.getBytes(StandardCharsets.UTF_8));
			fail();
		} catch (MXException e) {
			assertEquals("importfailed", e.getErrorKey());
		}
		try {
			HostFixture.service().cloneApp(admin(), "MOBILEWO", "WOCLONE");
			fail();
		} catch (MXException e) {
			assertEquals("cloneappfailed", e.getErrorKey());
		}
		String[] objects = { "MAXAPPS", "MAXPRESENTATION", "MAXLABELS", "APPLICATIONAUTH" };
		for (int i = 0; i < objects.length; i++) {
			// The sum over both refused names must be 0 for each of the four tables; the table
			// name serves as the assertion message.
			assertEquals(objects[i], 0, rows(objects[i], "APP", "OWNAPP").count() + rows(objects[i], "APP", "WOCLONE").count());
		}
	}

	@Test
	public void exportPutsTheServersLabelsAndMessagesIntoTheDefinition() throws Exception {
		// The stored definition says Old, Jobs, Main and Bye. The rows added next override each of
		// these, the label whose ID equals the app name setting the app description, so the export
		// must read New, Work, Start and Goodbye.
		HostFixture.add("MAXPRESENTATION", "APP", "EXPAPP", "PRESENTATION", "<mobileapp-cdc name='EXPAPP' description='Old'"
				+ " version='1'><mobilembos><mobilembo name='JOBS' mboname='WORKORDER' description='Jobs'/></mobilembos>"
				+ "<mobilescreens><page id='main' label='Main'/></mobilescreens>"
				+ "<mobilemessages><mobilemessage key='bye' value='Bye'/></mobilemessages></mobileapp-cdc>");
		HostFixture.add("MAXLABELS", "APP", "EXPAPP", "ID", "EXPAPP", "PROPERTY", "label", "VALUE", "New");
		HostFixture.add("MAXLABELS", "APP", "EXPAPP", "ID", "JOBS", "PROPERTY", "label", "VALUE", "Work");
		HostFixture.add("MAXLABELS", "APP", "EXPAPP", "ID", "main", "PROPERTY", "label", "VALUE", "Start");
		HostFixture.add("MAXMESSAGES", "MSGGROUP", "EXPAPP", "MSGKEY", "bye", "VALUE", "Goodbye");
		byte[] xml = HostFixture.service().exportMetaData(admin(), "EXPAPP");
		MobileAppInfo app = new XMLMetaDataLoader().load(new ByteArrayInputStream(xml));
		assertEquals("New", app.getAppDescription());
		assertEquals("Work", app.getMobileAppMasterMboInfo("JOBS").getDescription());
		assertEquals("Start", app.getAllMobileAppUIComponentInfo()[0].getComponentData().getValue("label"));
		assertEquals("Goodbye", app.getAllMobileAppMessageInfo()[0].getMessage());
	}

	/**
	 * WORK is a workset with the dependent NOTES over WORKLOG; PARTS is filtered by WORK, matching
	 * its ITEMNUM to WORK's ASSETNUM; SCRATCH is a local workset. Import makes data groups of WORK
	 * (WORKSET) and PARTS (ADDITIONAL) only, so the count is 2.
	 */
	private static final String SUPPORT = "<mobileapp-cdc name='SUPAPP' version='1'><mobilembos>"
			+ "<mobilembo name='WORK' mboname='WORKORDER' type='workset' usequeries='true'>"
			+ "<mobilembo name='NOTES' mboname='WORKLOG' mborelationship='WORKLOG' description='Notes'/></mobilembo>"
			+ "<mobilembo name='PARTS' mboname='ITEM' description='Parts' usequeries='true'>"
			+ "<mbodependentfilter name='WORK' dependson='WORK'><match mobilemboattribute='ITEMNUM'"
			+ " dependsonmobilemboattribute='ASSETNUM'/></mbodependentfilter></mobilembo>"
			+ "<mobilembo name='SCRATCH' type='localworkset'/></mobilembos><mobilescreens/></mobileapp-cdc>";

	/**
	 * Both imports share one transaction that is saved once, so if either throws, nothing is
	 * saved.
	 */
	private static void importDataGroupsAndSupportData(MobileAppInfo app) throws Exception {
		MXTransaction txn = HostFixture.server().createMXTransaction();
		HostFixture.service().importDataGroups(app, admin(), txn);
		HostFixture.service().importSupportData(app, admin(), txn);
		txn.save();
	}

	@Test
	public void dataGroupsAndSupportDataBehindTheLicenceCheck() throws Exception {
		MobileAppInfo app = new XMLMetaDataLoader().load(new ByteArrayInputStream(SUPPORT.getBytes(StandardCharsets.UTF_8)));
		importDataGroupsAndSupportData(app);
		assertEquals("WORKSET", rows("MOBILEDATAGROUP", "APP", "SUPAPP", "DATAGROUP", "WORK").getMbo(0).getString("DATATYPE"));
		assertEquals("ADDITIONAL", rows("MOBILEDATAGROUP", "APP", "SUPAPP", "DATAGROUP", "PARTS").getMbo(0).getString("DATATYPE"));
		assertEquals(2, rows("MOBILEDATAGROUP", "APP", "SUPAPP").count());
		// PARTS is recorded as support data of WORK through its dependent filter.
		assertNotNull(rows("MOBSUPPORTDATA", "APP", "SUPAPP", "DATAGROUPNAME", "PARTS", "PARENT", "WORK", "REFERENCENAME", "WORK").getMbo(0));
		MboSetRemote notes = rows("MOBSUPPORTDATA", "APP", "SUPAPP", "DATAGROUPNAME", "NOTES", "PARENT", "WORK");
		// DOWNLOAD is turned off for NOTES before a second import. The row count stays at 2, so
		// reimport adds no duplicates, and NOTES is then marked to skip support data while PARTS
		// is not.
		notes.getMbo(0).setValue("DOWNLOAD", false);
		notes.save();
		importDataGroupsAndSupportData(app);
		assertEquals(2, rows("MOBSUPPORTDATA", "APP", "SUPAPP").count());
		assertTrue(app.getMobileAppMasterMboInfo("NOTES").isSkipSupportData("SUPAPP"));
		assertFalse(app.getMobileAppMasterMboInfo("PARTS").isSkipSupportData("SUPAPP"));
	}
}
