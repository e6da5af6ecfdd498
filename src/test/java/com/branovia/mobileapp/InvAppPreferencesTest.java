/*
 * Boots an InvApp over a local store kept in a temporary folder, registers four data groups
 * directly in that store, then checks what the app reads from them as the current user changes.
 * The store folder property must be set before boot, and the groups are registered after boot
 * through the store the app created. USERPREFS starts with no record, so the first preference
 * reads see the app's defaults and the record they create. MAXUSER, SITE and MOBILEOPTION each
 * hold one record that the user-default and property lookups resolve against.
 */
package com.branovia.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.branovia.mobile.persist.RDO;
import com.branovia.mobile.persist.RDOAttributeInfo;
import com.branovia.mobile.persist.RDOInfo;
import com.branovia.mobile.persist.db2e.DBRDOManager;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.MobileMboDataBeanManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InvAppPreferencesTest
{
	static
	{
		// Quiets the persistence logger to warnings once, when the class loads, for every test.
		Logger.getLogger("maximo.mobile.persistence").setLevel(Level.WARNING);
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private InvApp app;
	private DBRDOManager store;

	/** Registers the data group (_ID and the text attributes named) with one downloaded record. */
	private void group(String name, String[] attributes, String[] values) throws Exception
	{
		// One slot more than the names, because slot 0 is always the _ID key attribute.
		RDOAttributeInfo[] attrs = new RDOAttributeInfo[attributes.length + 1];
		attrs[0] = new RDOAttributeInfo("_ID", 8, 10, 0, true, true);
		for (int i = 0; i < attributes.length; i++)
		{
			// Each named attribute gets the same declaration, shifted one slot past _ID.
			attrs[i + 1] = new RDOAttributeInfo(attributes[i], 1, 20, 0, false, true);
		}
		RDOInfo info = new RDOInfo(name, attrs, new String[0], false);
		store.getInfoManager().registerInfo(name, info);
		// With null values the group is only registered and holds no record, as USERPREFS does
		// here.
		if (values != null)
		{
			RDO rdo = new RDO(info);
			// The single record always takes _ID 1. Values pair with attributes by index, so
			// values must not be longer than attributes.
			rdo.setValue("_ID", new Long(1));
			for (int i = 0; i < values.length; i++)
			{
				rdo.setValue(attributes[i], values[i]);
			}
			store.insert(rdo);
		}
	}

	@Before
	public void bootApp() throws Exception
	{
		// Must come before boot so the store is created in this test's temporary folder.
		System.setProperty("mobile.db.dir", folder.getRoot().getPath());
		app = new InvApp();
		app.boot();
		store = DBRDOManager.getInstance();
		group("USERPREFS", new String[] {"USERID", "CONFQISSUE", "CHKAVALITEM", "REVIEWWORK"}, null);
		group("MAXUSER", new String[] {"USERID", "DEFSITE", "DEFSTOREROOM"}, new String[] {"WILSON", "BEDFORD", "CENTRAL"});
		group("SITE", new String[] {"SITEID", "ORGID"}, new String[] {"BEDFORD", "EAGLENA"});
		group("MOBILEOPTION", new String[] {"APP", "NAME", "VALUE"}, new String[] {"MOBILEWO", "MULTILABORTIMERS", "1"});
	}

	@After
	public void close() throws Exception
	{
		app.getFrame().dispose();
		store.getInfoManager().release();
		System.clearProperty("mobile.db.dir");
	}

	@Test
	public void preferencesDefaultsAndNumbers() throws Exception
	{
		app.setCurrentUser("WILSON");
		// USERPREFS has no record yet, so these are the defaults: CONFQISSUE on, CHKAVALITEM and
		// REVIEWWORK off.
		assertTrue(app.getBooleanPreference("CONFQISSUE"));
		assertFalse(app.getBooleanPreference("CHKAVALITEM"));
		assertFalse(app.getBooleanPreference("REVIEWWORK"));

		MobileMboDataBean prefs = new MobileMboDataBeanManager("USERPREFS").getDataBean();
		// The preference reads above created exactly one record, WILSON's.
		assertEquals(1, prefs.count());
		prefs.getMobileMbo().setBooleanValue("REVIEWWORK", true);
		prefs.getDataBeanManager().save();
		assertTrue(app.getBooleanPreference("REVIEWWORK"));
		app.setCurrentUser("SMITH");
		// SMITH gets its own defaults, so WILSON's saved REVIEWWORK does not carry over. SMITH has
		// no MAXUSER record, so the default site is the empty string, not null.
		assertFalse(app.getBooleanPreference("REVIEWWORK"));
		assertEquals("", app.getDefaultInsertSite());

		app.setCurrentUser("WILSON");
		// BEDFORD comes from WILSON's MAXUSER record, and EAGLENA from the SITE record with that
		// site id.
		assertEquals("BEDFORD", app.getDefaultInsertSite());
		assertEquals("EAGLENA", app.getDefaultInsertOrg());
		assertEquals("CENTRAL", app.getDefaultStoreroom());

		// Mobile options are looked up as APP.NAME; the bare name finds nothing.
		assertEquals("1", app.getProperty("MOBILEWO.MULTILABORTIMERS"));
		assertNull(app.getProperty("MULTILABORTIMERS"));

		// Local unique numbers are negative and count down by one per call: if the first is -1,
		// the next is -2.
		long first = app.getUniqueNumber("MATRECTRANS", "_MATRECTRANS");
		assertTrue(first < 0);
		assertEquals(first - 1, app.getUniqueNumber("MATRECTRANS", "_MATRECTRANS"));
	}
}
