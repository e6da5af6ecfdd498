/*
 * Tests the device-side data bean over a local store that each test opens in its own temporary
 * folder. Records are inserted, edited, saved, queried by QBE, marked done, in error or deleted.
 * Fresh beans then read them back, so an assertion sees what was stored rather than what one bean
 * holds in memory. Before each test the store gets two record types, WO and WOTASK under it; after
 * the test the store is released. Beans reach the store by record name through
 * MobileMboDataBeanManager.
 */
package com.branovia.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.branovia.mobile.mbo.MobileMbo;
import com.branovia.mobile.mbo.MobileMboCopyHandler;
import com.branovia.mobile.persist.RDO;
import com.branovia.mobile.persist.RDOAttributeInfo;
import com.branovia.mobile.persist.RDOInfo;
import com.branovia.mobile.persist.db2e.DBRDOManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MobileMboDataBeanTest
{
	static
	{
		// Only warnings and worse from the persistence logger reach the test output.
		Logger.getLogger("maximo.mobile.persistence").setLevel(Level.WARNING);
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private DBRDOManager store;

	private static RDOAttributeInfo attr(String name, int type)
	{
		// Each attribute takes the same two sizes, and the fifth argument is true only for _ID.
		return new RDOAttributeInfo(name, type, 10, 2, name.equals("_ID"), true);
	}

	@Before
	public void open() throws Exception
	{
		// The property must be set before open so that the store is created empty inside this
		// test's folder; close clears the property again.
		System.setProperty("mobile.db.dir", folder.getRoot().getPath());
		store = DBRDOManager.open("BEANS");
		// WO names WOTASK as its child; getDataBean("WOTASK") and getOwner below depend on this
		// link, and WOTASK's _PARENTID points back to its WO.
		store.getInfoManager().registerInfo("WO", new RDOInfo("WO", new RDOAttributeInfo[] {attr("_ID", 8), attr("_DONE", 8),
			attr("_ERR", 8), attr("_MODIFIED", 8), attr("_DELETED", 8), attr("WONUM", 1), attr("QTY", 6), attr("ISSUED", 8)},
			new String[] {"WOTASK"}, false));
		store.getInfoManager().registerInfo("WOTASK", new RDOInfo("WOTASK", new RDOAttributeInfo[] {attr("_ID", 8),
			attr("_PARENTID", 8), attr("_DONE", 8), attr("TASKID", 1)}, new String[0], false));
	}

	@After
	public void close() throws Exception
	{
		store.getInfoManager().release();
		System.clearProperty("mobile.db.dir");
	}

	private static MobileMboDataBean bean(String name) throws Exception
	{
		return new MobileMboDataBeanManager(name).getDataBean();
	}

	/** A record as the sync loads it from the server. */
	private RDO download(long id, String wonum, String qty, String issued) throws Exception
	{
		// Writes straight to the store, not through a bean, so the record counts as from the
		// server: isNew is false for it.
		RDO rdo = new RDO(store.getInfoManager().getInfo("WO"));
		rdo.setValue("_ID", new Long(id));
		rdo.setValue("WONUM", wonum);
		rdo.setValue("QTY", qty == null ? null : new java.math.BigDecimal(qty));
		rdo.setValue("ISSUED", issued == null ? null : new Long(issued));
		store.insert(rdo);
		return rdo;
	}

	@Test
	public void insertSaveQueryAndCommitWithChildren() throws Exception
	{
		MobileMboDataBean wo = bean("WO");
		wo.insert();
		wo.setValue("WONUM", "1001");
		wo.setValue("QTY", "2.5");
		MobileMbo first = wo.getMobileMbo();
		assertTrue(first.isNew() && first.isToBeInserted() && first.isModified() && first.isModified("WONUM"));
		wo.getDataBean("WOTASK").insert();
		wo.getDataBean("WOTASK").setValue("TASKID", "10");
		// The second insert becomes the current row, at position 1.
		wo.insert();
		wo.setValue("WONUM", "1002");
		assertEquals(1, wo.getCurrentPosition());
		assertTrue(wo.isToBeSaved());
		// The manager's save writes both WO records and the task under the first, after which
		// nothing is left to save.
		wo.getDataBeanManager().save();
		assertFalse(wo.isToBeSaved());

		MobileMboDataBean other = bean("WO");
		other.getQBE().setQBE("WONUM", "1001");
		// The QBE takes effect only when the bean is reset.
		other.reset();
		assertEquals(1, other.count());
		assertEquals(2.5, com.branovia.mobile.app.CDCMobileMboDataFormatter.stringToDouble(other.getValue("QTY")), 0);
		// A record made on the device stays new after saving, since it has not come from the
		// server, but has nothing left to save.
		assertTrue(other.getMobileMbo().isNew() && !other.getMobileMbo().isToBeSaved());
		MobileMboDataBean tasks = other.getDataBean("WOTASK");
		assertEquals("10", tasks.getValue("TASKID"));
		assertEquals("1001", bean("WOTASK").getMobileMbo(0).getOwner().getValue("WONUM"));

		// done writes the record (and what hangs under it) and takes it out of the work set
		tasks.setValue("TASKID", "20");
		other.done();
		// The done record leaves the bean, whose default work set filter excludes done records.
		assertEquals(0, other.count());
		MobileMboDataBean workset = bean("WO");
		assertEquals(1, workset.count());
		assertEquals("1002", workset.getValue("WONUM"));
		MobileMboDataBean done = bean("WO");
		// Only with the default filter off can the _DONE QBE find the record again.
		done.setIgnoreDefaultWorkSetFilter(true);
		done.getQBE().setQBE("_DONE", "1");
		done.reset();
		assertEquals("1001", done.getValue("WONUM"));
		assertEquals("20", done.getDataBean("WOTASK").getValue("TASKID"));

		// the server refused it: the error filter shows it again
		done.setValue("_DONE", "0");
		done.setValue("_ERR", "1");
		done.getDataBeanManager().save();
		MobileMboDataBean errors = bean("WO");
		errors.setErrorFilter();
		errors.reset();
		assertEquals(1, errors.count());
		// Of the two device records, only this one is in error, but both are counted as modified.
		assertEquals(1, bean("WO").getErrorCount());
		assertEquals(2, bean("WO").getModifiedCount());
	}

	@Test
	public void rowsOfTheBeanAndTheirDeletion() throws Exception
	{
		download(7, "SRV7", "1", "1");
		download(8, "SRV8", null, null);
		MobileMboDataBean wo = bean("WO");
		assertEquals(2, wo.count());
		assertFalse(wo.getMobileMbo().isNew());
		// A position past the end gives null and setCurrentPosition refuses it, returning false.
		assertNull(wo.getMobileMbo(2));
		assertFalse(wo.setCurrentPosition(2));

		// copy: in the row's place, filled by the handler, current; the row follows it
		wo.copy(0, new MobileMboCopyHandler()
		{
			public void copy(MobileMbo source, MobileMbo target) throws com.branovia.mobile.MobileApplicationException
			{
				source.copyAttributeValue(target, "WONUM");
			}
		});
		assertEquals(0, wo.getCurrentPosition());
		assertEquals("SRV7", wo.getValue("WONUM"));
		assertTrue(wo.getMobileMbo().isNew() && !wo.getMobileMbo(1).isNew());
		// Removes the unsaved copy from the bean, leaving the two downloaded records.
		wo.remove();
		assertEquals(2, wo.count());
		// Position 1 holds SRV8 again now that the copy is gone.
		wo.setCurrentPosition(1);

		// undo re-reads the stored record
		wo.setValue("WONUM", "X");
		wo.undoChanges();
		assertEquals("SRV8", wo.getValue("WONUM"));

		// deleting a record of the server keeps it, marked, out of the work set; local delete drops it
		wo.delete();
		// deleteLocal(0) drops SRV7 from the bean, while the delete before it only marked SRV8,
		// which stays current.
		wo.deleteLocal(0);
		assertTrue(wo.getMobileMbo().isToBeDeleted());
		wo.getDataBeanManager().save();
		assertEquals(0, wo.count());
		MobileMboDataBean all = bean("WO");
		all.setIgnoreDefaultWorkSetFilter(true);
		// After the save, SRV8 is the one record left, kept with _DELETED set.
		assertEquals(1, all.count());
		assertTrue(all.getMobileMbo().getBooleanValue("_DELETED"));
	}

	/**
	 * Counts WO records for one QBE value, using a fresh bean each time so that no earlier
	 * criteria carry over.
	 */
	private int count(String attribute, String value, boolean exact) throws Exception
	{
		MobileMboDataBean wo = bean("WO");
		wo.getQBE().setQbeExactMatch(exact);
		wo.getQBE().setQBE(attribute, value);
		wo.reset();
		return wo.count();
	}

	@Test
	public void qbeRules() throws Exception
	{
		// WONUM values A1, A10, B_2 and none; QTY values 0, 5, none and -1; ISSUED values 0, 1, 1
		// and none.
		download(1, "A1", "0", "0");
		download(2, "A10", "5", "1");
		download(3, "B_2", null, "1");
		download(4, null, "-1", null);

		// Without exact match "a1" ignores case and also matches A10, giving 2; exact match or a
		// leading "=" gives only A1.
		assertEquals(2, count("WONUM", "a1", false));
		assertEquals(1, count("WONUM", "A1", true));
		assertEquals(1, count("WONUM", "=A1", false));
		// "_" and "%" are taken literally, not as wildcards: only B_2 holds "_", and no value
		// holds "%".
		assertEquals(1, count("WONUM", "_", false));
		assertEquals(0, count("WONUM", "%", false));
		assertEquals(4, count("WONUM", "", true));

		assertEquals(1, count("WONUM", "~NULL~", false));
		assertEquals(1, count("WONUM", "=~NULL~", false));
		// The record with no WONUM is left out, giving 3 of 4.
		assertEquals(3, count("WONUM", "!=~NULL~", true));

		assertEquals(2, count("WONUM", "A1,B_2", true));
		// Comma-separated values are alternatives; matched loosely, A and B catch A1, A10 and B_2.
		assertEquals(3, count("WONUM", "A,B", false));
		assertEquals(2, count("WONUM", "A10,~NULL~", true));

		assertEquals(1, count("QTY", ">0", false));
		// 0 and -1 match, while the record with no QTY does not.
		assertEquals(2, count("QTY", "<=0", true));
		// The record with no QTY counts as not 5, so 0, none and -1 give 3.
		assertEquals(3, count("QTY", "!=5", true));
		assertEquals(2, count("ISSUED", "false", false)); // an empty yes/no is false, matched exactly
		assertEquals(2, count("ISSUED", "true", true));

		// internal criteria stay when the QBE is cleared
		MobileMboDataBean wo = bean("WO");
		wo.setInternalQBE("WONUM", "A1");
		wo.getQBE().setQBE("QTY", "5");
		wo.getQBE().reset();
		wo.reset();
		// One record means QTY 5 was cleared, since A1 has QTY 0, and the internal WONUM criterion
		// matched A1 alone, not A10.
		assertEquals(1, wo.count());
		assertEquals(1, wo.getMobileMbo().getId());
	}
}
