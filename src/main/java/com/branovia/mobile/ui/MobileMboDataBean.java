package com.branovia.mobile.ui;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.app.CDCMobileDeviceApplication;
import com.branovia.mobile.app.CurrentTimeProvider;
import com.branovia.mobile.app.MobileDeviceAppSession;
import com.branovia.mobile.mbo.MobileMbo;
import com.branovia.mobile.mbo.MobileMboCopyHandler;
import com.branovia.mobile.mbo.MobileMboInfo;
import com.branovia.mobile.mbo.MobileMboQBE;
import com.branovia.mobile.persist.RDO;
import com.branovia.mobile.persist.RDOInfo;
import com.branovia.mobile.persist.db2e.DBRDOManager;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The records of one kind that a query (its QBE and filters) selects from the local store, with a
 * current record. The query runs on reset, or on first use; until then and after close the bean
 * holds no rows. Changes stay in the rows until the bean's manager saves them, except done, which
 * writes its record at once. The default work set filter leaves out records that are done or
 * marked deleted. A child bean (getDataBean) holds the records of a dependent kind under one row
 * (_PARENTID = the row's _ID) and is saved with its parent.
 */
public class MobileMboDataBean
{
	/**
	 * One instance is shared by every bean and added to each local query unless
	 * ignoreDefaultWorkSetFilter is set.
	 */
	private static final MobileMboQBE DEFAULT_WORKSET = new MobileMboQBE();

	static
	{
		DEFAULT_WORKSET.setQbeExactMatch(true);
		DEFAULT_WORKSET.setQBE("_DONE", "!=1");
		DEFAULT_WORKSET.setQBE("_DELETED", "!=1");
	}

	private MobileMboDataBeanManager manager;
	private RDOInfo info;
	private MobileMboDataBean parent;
	private MobileMbo owner;
	private MobileMboQBE qbe = new MobileMboQBE();
	/**
	 * Holds the criteria set by code (modified, error, setInternalQBE), kept apart from qbe so the
	 * user's QBE can change without them.
	 */
	private MobileMboQBE internalQBE = new MobileMboQBE();
	/**
	 * null means not queried yet; rows() queries on first need and close sets it back to null.
	 */
	private Vector rows;
	/**
	 * -1 when there is no current row; each query sets it to 0, or to -1 when nothing is found.
	 */
	private int position = -1;
	/** The child beans of each row by name, keyed by the row. */
	private Hashtable children = new Hashtable();
	/**
	 * Package-visible so DataBeanCache can read it directly.
	 */
	boolean filtered;
	private boolean online;
	private boolean ignoreDefaultWorkSetFilter;

	MobileMboDataBean(MobileMboDataBeanManager manager, RDOInfo info)
	{
		this.manager = manager;
		this.info = info;
		internalQBE.setQbeExactMatch(true);
	}

	/**
	 * The name of the kind of records.
	 */
	public String getName()
	{
		return info.getName();
	}

	public MobileMboQBE getQBE() throws MobileApplicationException
	{
		return qbe;
	}

	/**
	 * Runs the query again; changes not saved are dropped. The first row becomes current.
	 */
	public void reset() throws MobileApplicationException
	{
		close();
		rows();
	}

	private Vector rows() throws MobileApplicationException
	{
		if (rows == null)
		{
			if (online)
			{
				rows = new Vector();
				Vector rdos = app().getServerRecords(info, qbe);
				for (int i = 0; i < rdos.size(); i++)
				{
					rows.addElement(new MobileMbo((RDO) rdos.elementAt(i), owner));
				}
				position = rows.isEmpty() ? -1 : 0;
				return rows;
			}
			// Each appendWhere adds its text and its params together, so params stay in the order
			// of the ? marks.
			StringBuffer where = new StringBuffer();
			Vector params = new Vector();
			qbe.appendWhere(info, where, params);
			internalQBE.appendWhere(info, where, params);
			if (!ignoreDefaultWorkSetFilter)
			{
				DEFAULT_WORKSET.appendWhere(info, where, params);
			}
			// Only kinds with a _PARENTID column are tied to the owner row; other kinds under an
			// owner see every matching record.
			if (owner != null && info.getAttributeInfo("_PARENTID") != null)
			{
				where.append(where.length() == 0 ? "" : " AND ").append("\"_PARENTID\" = ?");
				params.addElement(new Long(owner.getId()));
			}
			Vector rdos = DBRDOManager.getInstance().query(info, where.toString(), params);
			Vector found = new Vector();
			for (int i = 0; i < rdos.size(); i++)
			{
				found.addElement(new MobileMbo((RDO) rdos.elementAt(i), owner));
			}
			// rows is set only after the query and the wrapping succeed, so a failing query leaves
			// the bean unqueried.
			rows = found;
			position = rows.isEmpty() ? -1 : 0;
		}
		return rows;
	}

	public int count() throws MobileApplicationException
	{
		return rows().size();
	}

	/**
	 * The current row, or null when there is none.
	 */
	public MobileMbo getMobileMbo() throws MobileApplicationException
	{
		return getMobileMbo(getCurrentPosition());
	}

	/**
	 * The row, or null past the end.
	 */
	public MobileMbo getMobileMbo(int row) throws MobileApplicationException
	{
		// This runs the query if needed, so a bean not loaded yet still answers.
		Vector rows = rows();
		// Negative indexes, including -1 for no current row, give null rather than an exception.
		return row >= 0 && row < rows.size() ? (MobileMbo) rows.elementAt(row) : null;
	}

	/**
	 * The current row's index, -1 when there is none.
	 */
	public int getCurrentPosition() throws MobileApplicationException
	{
		rows();
		return position;
	}

	/**
	 * Makes the row current; false, and no move, when there is no such row.
	 */
	public boolean setCurrentPosition(int row) throws MobileApplicationException
	{
		if (getMobileMbo(row) == null)
		{
			return false;
		}
		position = row;
		return true;
	}

	public boolean dataExists(int row) throws MobileApplicationException
	{
		return getMobileMbo(row) != null;
	}

	/**
	 * The current row's value; "" when there is no current row.
	 */
	public String getValue(String attribute) throws MobileApplicationException
	{
		return getValue(getCurrentPosition(), attribute);
	}

	public String getValue(int row, String attribute) throws MobileApplicationException
	{
		MobileMbo mbo = getMobileMbo(row);
		return mbo == null ? "" : mbo.getValue(attribute);
	}

	/**
	 * Sets the current row's value; nothing happens when there is no current row.
	 */
	public void setValue(String attribute, String value) throws MobileApplicationException
	{
		setValue(getCurrentPosition(), attribute, value, true);
	}

	public void setValue(String attribute, String value, boolean markModified) throws MobileApplicationException
	{
		setValue(getCurrentPosition(), attribute, value, markModified);
	}

	public void setValue(int row, String attribute, String value) throws MobileApplicationException
	{
		setValue(row, attribute, value, true);
	}

	public void setValue(int row, String attribute, String value, boolean markModified) throws MobileApplicationException
	{
		MobileMbo mbo = getMobileMbo(row);
		if (mbo != null)
		{
			mbo.setValue(attribute, value, markModified);
		}
	}

	/**
	 * Adds a new row at the end and makes it current.
	 */
	public void insert() throws MobileApplicationException
	{
		insert(rows().size());
	}

	/**
	 * Adds a new row at the index and makes it current: it gets a new (negative) _ID, hangs under
	 * the parent bean's row and is marked modified, and so is that row (Commit all takes it).
	 */
	public void insert(int row) throws MobileApplicationException
	{
		Vector rows = rows();
		RDO rdo = new RDO(info);
		// The _ID comes from the store's counter for this kind, so the new row has its id before
		// the first save.
		rdo.setValue("_ID", new Long(DBRDOManager.getInstance().getUniqueNumber(getName(), "_ID")));
		if (owner != null && info.getAttributeInfo("_PARENTID") != null)
		{
			rdo.setValue("_PARENTID", new Long(owner.getId()));
			// The owner row is marked modified as well, so it shows as changed along with its new
			// child.
			owner.getRDO().setBooleanValue("_MODIFIED", true);
		}
		rdo.setBooleanValue("_MODIFIED", true);
		MobileMbo mbo = new MobileMbo(rdo, owner);
		mbo.setToBeInserted(true);
		// Rows at and after the index move up by one; an index past the size makes Vector throw.
		rows.insertElementAt(mbo, row);
		position = row;
	}

	/**
	 * Drops the current row from the bean; the local store is not touched, so a row not saved yet is
	 * gone.
	 */
	public void remove() throws MobileApplicationException
	{
		remove(getCurrentPosition());
	}

	public void remove(int row) throws MobileApplicationException
	{
		if (getMobileMbo(row) == null)
		{
			return;
		}
		// Child beans are keyed by the row object, so they go with the row.
		children.remove(rows.elementAt(row));
		rows.removeElementAt(row);
		// Keeps the same row current when an earlier row goes; removing the current last row makes
		// the new last current (3 rows, current 2, remove(2) leaves current 1), and removing the
		// only row gives -1.
		if (position > row || position == rows.size())
		{
			position--;
		}
	}

	/**
	 * Marks the current row to be deleted from the local store only when the manager saves.
	 */
	public void deleteLocal() throws MobileApplicationException
	{
		deleteLocal(getCurrentPosition());
	}

	public void deleteLocal(int row) throws MobileApplicationException
	{
		MobileMbo mbo = getMobileMbo(row);
		if (mbo != null)
		{
			mbo.deleteLocal();
		}
	}

	/**
	 * Marks the current row to be deleted when the manager saves (see MobileMbo.delete).
	 */
	public void delete() throws MobileApplicationException
	{
		MobileMbo mbo = getMobileMbo();
		if (mbo != null)
		{
			mbo.delete();
		}
	}

	/**
	 * Commits the current row: marks it done (_DONE), writes it with the rows under it, and drops
	 * it from the bean. Done records wait in the local store for the sync to send them. A row
	 * without a value it requires (MobileMbo.setRequired) is refused and stays.
	 */
	public void done() throws MobileApplicationException
	{
		done(getCurrentPosition());
	}

	public void done(int row) throws MobileApplicationException
	{
		MobileMbo mbo = getMobileMbo(row);
		if (mbo == null)
		{
			return;
		}
		String missing = mbo.getMissingRequired();
		if (missing != null)
		{
			// named as the current page shows it
			AbstractMobileControl screen = UIUtil.getCurrentScreen();
			throw new MobileApplicationException("requiredfield", new Object[] {screen == null ? missing : screen.getInputTitle(missing)});
		}
		// _DONE is set before the save so the written record carries it, and the work set filter
		// then keeps it out of later queries.
		mbo.getRDO().setBooleanValue("_DONE", true);
		save(mbo);
		// Removed only after the save, so a failing save leaves the row in the bean.
		remove(row);
	}

	public void doneAll() throws MobileApplicationException
	{
		// The size is read once and row 0 is committed each time, as each done shifts the rest up;
		// a refused row throws and ends the loop.
		for (int n = rows().size(); n > 0; n--)
		{
			done(0);
		}
	}

	/**
	 * Drops the rows; the next use queries again.
	 */
	public void close() throws MobileApplicationException
	{
		rows = null;
		// Child beans belong to the dropped rows, so they go too, and their unsaved changes are
		// lost.
		children.clear();
		position = -1;
	}

	/**
	 * Adds a copy of the row in its place, filled by the handler, and makes the copy current; the
	 * row follows it.
	 */
	public void copy(int row, MobileMboCopyHandler handler) throws MobileApplicationException
	{
		MobileMbo source = getMobileMbo(row);
		if (source != null)
		{
			// The new row goes in before the source, so the source moves to row+1 and
			// getMobileMbo() returns the new current row.
			insert(row);
			handler.copy(source, getMobileMbo());
		}
	}

	public MobileMboDataBeanManager getDataBeanManager() throws MobileApplicationException
	{
		return manager;
	}

	/**
	 * The bean of the dependent kind child under the current row.
	 */
	public MobileMboDataBean getDataBean(String child) throws MobileApplicationException
	{
		return getDataBean(getCurrentPosition(), child);
	}

	/**
	 * The bean of the dependent kind child under the row, the same one on every call until the rows
	 * are queried again; null when there is no such row.
	 */
	public MobileMboDataBean getDataBean(int row, String child) throws MobileApplicationException
	{
		MobileMbo mbo = getMobileMbo(row);
		if (mbo == null)
		{
			return null;
		}
		MobileMboDataBean bean = (MobileMboDataBean) childBeans(mbo).get(child);
		if (bean == null)
		{
			// An unknown kind throws nodatagroup from getInfo.
			bean = new MobileMboDataBean(manager, MobileMboDataBeanManager.getInfo(child));
			// Set directly, because setParentBean would hang the bean under the parent's current
			// row instead of this row.
			bean.parent = this;
			bean.owner = mbo;
			childBeans(mbo).put(child, bean);
		}
		return bean;
	}

	private Hashtable childBeans(MobileMbo mbo)
	{
		Hashtable beans = (Hashtable) children.get(mbo);
		if (beans == null)
		{
			beans = new Hashtable();
			children.put(mbo, beans);
		}
		return beans;
	}

	/**
	 * The bean whose row this bean's records hang under, null at the top.
	 */
	public MobileMboDataBean getParentBean() throws MobileApplicationException
	{
		return parent;
	}

	/**
	 * Puts this bean under the parent's current row, as its child bean of this kind when its records
	 * are dependents that hang under the row (saved with it); the rows are queried again on next use.
	 */
	public void setParentBean(MobileMboDataBean parent) throws MobileApplicationException
	{
		this.parent = parent;
		// The owner is the parent's current row at the time of the call; moving the parent later
		// does not move this bean.
		owner = parent == null ? null : parent.getMobileMbo();
		if (owner != null && info.getAttributeInfo("_PARENTID") != null)
		{
			// Registered under the row so that the parent's save and isToBeSaved reach this bean.
			parent.childBeans(owner).put(getName(), this);
		}
		// Closed so that the next use queries under the new owner.
		close();
	}

	public MobileMboInfo getMobileMboInfo()
	{
		return MobileMboInfo.getMobileMboInfo(info);
	}

	public Date getCurrentTime() throws MobileApplicationException
	{
		return CurrentTimeProvider.getInstance().getCurrentTime();
	}

	/**
	 * Whether the user narrowed the bean (a search or a scan), so a refresh keeps the QBE.
	 */
	public boolean isFiltered() throws MobileApplicationException
	{
		return filtered;
	}

	public void setFiltered(boolean filtered) throws MobileApplicationException
	{
		this.filtered = filtered;
	}

	/**
	 * Some row, or a row of a child bean, has changes not saved yet.
	 */
	public boolean isToBeSaved() throws MobileApplicationException
	{
		// A bean never queried has no rows to check.
		for (int i = 0; rows != null && i < rows.size(); i++)
		{
			if (((MobileMbo) rows.elementAt(i)).isToBeSaved())
			{
				return true;
			}
		}
		for (Enumeration e = children.elements(); e.hasMoreElements();)
		{
			for (Enumeration b = ((Hashtable) e.nextElement()).elements(); b.hasMoreElements();)
			{
				if (((MobileMboDataBean) b.nextElement()).isToBeSaved())
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * From the next query on, only records changed on the device (_MODIFIED).
	 */
	public void setModifiedFilter() throws MobileApplicationException
	{
		// Unlike setErrorFilter this does not close, so rows already read stay until the next
		// query.
		internalQBE.setQBE("_MODIFIED", "1");
	}

	/**
	 * Only records the server refused (_ERR): the rows are read again.
	 */
	public void setErrorFilter() throws MobileApplicationException
	{
		internalQBE.setQBE("_ERR", "1");
		close();
	}

	/**
	 * A criterion (exact match; null clears it) that the QBE's reset leaves in place.
	 */
	public void setInternalQBE(String attribute, String value) throws MobileApplicationException
	{
		internalQBE.setQBE(attribute, value);
	}

	/**
	 * true lets the queries see done and deleted records too.
	 */
	public void setIgnoreDefaultWorkSetFilter(boolean ignore) throws MobileApplicationException
	{
		ignoreDefaultWorkSetFilter = ignore;
	}

	public int getCurrentSize() throws MobileApplicationException
	{
		return rows().size();
	}

	/**
	 * The number of rows changed on the device.
	 */
	public int getModifiedCount() throws MobileApplicationException
	{
		int count = 0;
		for (int i = 0; i < rows().size(); i++)
		{
			count += getMobileMbo(i).isModified() ? 1 : 0;
		}
		return count;
	}

	/**
	 * The number of rows the server refused.
	 */
	public int getErrorCount() throws MobileApplicationException
	{
		int count = 0;
		for (int i = 0; i < rows().size(); i++)
		{
			count += getMobileMbo(i).getBooleanValue("_ERR") ? 1 : 0;
		}
		return count;
	}

	/**
	 * The row of the parent bean this bean's records hang under, null at the top.
	 */
	public MobileMbo getOwner() throws MobileApplicationException
	{
		return owner;
	}

	/**
	 * Gives the current record up: its pending changes are written, it goes to the server at once
	 * (a refusal throws) and leaves the bean and the local store.
	 */
	public void giveup() throws MobileApplicationException
	{
		MobileMbo mbo = getMobileMbo();
		if (mbo == null)
		{
			return;
		}
		save(mbo);
		// Saved first so the server gets the record with its pending changes; if giveUp throws,
		// the row stays in the bean.
		app().giveUp(mbo.getRDO());
		remove(position);
	}

	private static CDCMobileDeviceApplication app()
	{
		return (CDCMobileDeviceApplication) MobileDeviceAppSession.getSession().getAttribute("APPLICATION");
	}

	/**
	 * Drops the current row's changes not saved yet: it is read again from the local store, or
	 * dropped when it is not there.
	 */
	public void undoChanges() throws MobileApplicationException
	{
		MobileMbo mbo = getMobileMbo();
		if (mbo == null)
		{
			return;
		}
		// The row's child beans are dropped so that they are read again as well.
		children.remove(mbo);
		Vector found = new Vector();
		// A row never stored has no record to read back, so it is removed below.
		if (mbo.getRDO().isStored())
		{
			Vector params = new Vector();
			params.addElement(new Long(mbo.getId()));
			found = DBRDOManager.getInstance().query(info, "\"_ID\" = ?", params);
		}
		if (found.isEmpty())
		{
			remove(position);
		}
		else
		{
			// The fresh copy takes the row's place and stays current.
			rows.setElementAt(new MobileMbo((RDO) found.elementAt(0), owner), position);
		}
	}

	public boolean isOnline() throws MobileApplicationException
	{
		return online;
	}

	/**
	 * true makes the queries go to the server instead of the local store: the rows are the
	 * server's records that match the QBE (and its lookup parameters), not stored on the device.
	 */
	public void setOnline(boolean online) throws MobileApplicationException
	{
		this.online = online;
	}

	/**
	 * A secondary filter narrows the bean on top of its query, so the bean counts as filtered.
	 */
	public void setSecondaryFilter(boolean secondary) throws MobileApplicationException
	{
		// Clearing the secondary filter also clears filtered, even when a search set it.
		filtered = secondary;
	}

	/**
	 * Writes the pending changes of the rows, and of the child beans under them, to the local store;
	 * deleted rows leave the bean.
	 */
	void save() throws MobileApplicationException
	{
		// Every row is written before any deleted row leaves, so the deletions are written too.
		for (int i = 0; rows != null && i < rows.size(); i++)
		{
			save((MobileMbo) rows.elementAt(i));
		}
		// Walks backward so that removing a row does not shift the rows still to check.
		for (int i = rows == null ? -1 : rows.size() - 1; i >= 0; i--)
		{
			if (getMobileMbo(i).isToBeDeleted())
			{
				remove(i);
			}
		}
	}

	private void save(MobileMbo mbo) throws MobileApplicationException
	{
		mbo.save();
		Hashtable beans = (Hashtable) children.get(mbo);
		// The child beans of a row being deleted are not saved.
		for (Enumeration e = beans == null || mbo.isToBeDeleted() ? null : beans.elements(); e != null && e.hasMoreElements();)
		{
			((MobileMboDataBean) e.nextElement()).save();
		}
	}
}
