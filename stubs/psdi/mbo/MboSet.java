// Stand-in for the host server's record set: the rows of the table named by the object,
// narrowed by a where clause, a relationship and query-by-example values, in the given order.
// Rows are read on first use after a reset; added, changed and deleted records are written when
// the set's transaction is saved.
package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import psdi.app.doclink.Doclinks;
import psdi.app.inventory.Inventory;
import psdi.app.inventory.MatRecTrans;
import psdi.app.item.Item;
import psdi.app.mobiledata.virtual.MobCountAnalysisSet;
import psdi.app.mobiledata.virtual.MobileDataAnalysisSet;
import psdi.app.signature.MaxUserSet;
import psdi.app.workorder.StatusChangeSet;
import psdi.security.ProfileRemote;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.workflow.WFProcess;

public class MboSet implements MboSetRemote
{
	private final String name;
	private final UserInfo userInfo;
	private final Mbo owner;
	private final String relationshipWhere;
	private final MboSetInfo info;
	private String where = "";
	private final LinkedHashMap qbe = new LinkedHashMap();
	private boolean qbeExact;
	private String orderBy = "";
	private final HashSet flags = new HashSet();
	private String app;
	private MXTransaction txn;
	private final ArrayList added = new ArrayList();
	private final ArrayList rows = new ArrayList();
	private boolean loaded;
	private Mbo current;
	/** The relationship's where before binding ("col = :attr ..."): the keys a new record takes from the owner. */
	String keyTemplate;
	private String relationName;
	private final ArrayList warnings = new ArrayList();

	public MboSet(String name, UserInfo userInfo, Mbo owner, String relationshipWhere) throws MXException
	{
		this.name = name.toUpperCase();
		this.userInfo = userInfo;
		this.owner = owner;
		this.relationshipWhere = relationshipWhere == null ? "" : relationshipWhere;
		info = MXServer.getMXServer().getMaximoDD().getMboSetInfo(this.name);
		if (info == null)
			throw new MXSystemException("system", "nombo", new Object[] { name });
		setMXTransaction(owner != null ? owner.getThisMboSet().getMXTransaction() : new MXTransaction());
	}

	/** A set of the object: the host's own set class for the objects that have one (or the set class
	 * MAXOBJECT names), else a plain set. */
	public static MboSet create(String name, UserInfo userInfo, Mbo owner, String relationshipWhere) throws MXException
	{
		String object = name.toUpperCase();
		if (object.equals("MAXUSER"))
			return new MaxUserSet(userInfo);
		if (object.equals("STATUSCHANGE"))
			return new StatusChangeSet(userInfo, owner);
		if (object.equals("MOBILEDATAANALYSIS"))
			return new MobileDataAnalysisSet(userInfo);
		if (object.equals("MOBCOUNTANALYSIS"))
			return new MobCountAnalysisSet(userInfo);
		MboSetInfo info = MXServer.getMXServer().getMaximoDD().getMboSetInfo(object);
		if (info == null || info.getSetClassName() == null)
			return new MboSet(object, userInfo, owner, relationshipWhere);
		try
		{
			return (MboSet) Class.forName(info.getSetClassName()).getConstructor(new Class[] { String.class, UserInfo.class, Mbo.class, String.class })
					.newInstance(new Object[] { object, userInfo, owner, relationshipWhere });
		}
		catch (Exception e)
		{
			throw new MXSystemException("system", "noclass", new Object[] { info.getSetClassName() }, e);
		}
	}

	public String getName()
	{
		return name;
	}

	MboSetInfo getMboSetInfo()
	{
		return info;
	}

	public UserInfo getUserInfo()
	{
		return userInfo;
	}

	public Mbo getOwner()
	{
		return owner;
	}

	Connection getConnection() throws MXException
	{
		return MXServer.getMXServer().getDBManager().getConnection(userInfo.getConnectionKey());
	}

	public void setWhere(String where)
	{
		this.where = where == null ? "" : where;
	}

	/** The application's where: the stand-in keeps one where clause. */
	public void setAppWhere(String where)
	{
		setWhere(where);
	}

	public void resetQbe()
	{
		qbe.clear();
	}

	/** The name of the relationship the set is used under, for records that act on it. */
	public void setRelationName(String name)
	{
		relationName = name;
	}

	public String getRelationName()
	{
		return relationName;
	}

	/** Warnings the records of the set gave while they worked. */
	public boolean hasWarnings()
	{
		return !warnings.isEmpty();
	}

	public MXException[] getWarnings()
	{
		return (MXException[]) warnings.toArray(new MXException[warnings.size()]);
	}

	public void addWarning(MXException warning)
	{
		warnings.add(warning);
	}

	public String getWhere()
	{
		return where;
	}

	public String getCompleteWhere()
	{
		if (relationshipWhere.trim().length() == 0)
			return where;
		return where.trim().length() == 0 ? relationshipWhere : "(" + relationshipWhere + ") and (" + where + ")";
	}

	public void setQbeExactMatch(boolean exact)
	{
		qbeExact = exact;
	}

	public void setQbe(String attr, String value) throws MXException
	{
		if (info.getMboValueInfo(attr) == null)
			throw new MXSystemException("system", "noattribute", new Object[] { name, attr });
		qbe.put(attr.toUpperCase(), value);
	}

	public void setOrderBy(String orderBy)
	{
		this.orderBy = orderBy == null ? "" : orderBy;
	}

	public void setFlag(long flag, boolean on)
	{
		if (on)
			flags.add(Long.valueOf(flag));
		else
			flags.remove(Long.valueOf(flag));
	}

	boolean isFlagSet(long flag)
	{
		return flags.contains(Long.valueOf(flag));
	}

	public void setApp(String app)
	{
		this.app = app;
	}

	public void reset()
	{
		rows.clear();
		added.clear();
		loaded = false;
		current = null;
	}

	public void cleanup()
	{
		reset();
	}

	public void close()
	{
		cleanup();
	}

	public MboRemote getMbo(int index) throws MXException
	{
		if (index < 0)
			return null;
		if (index < added.size())
			return current = (Mbo) added.get(index);
		load();
		index -= added.size();
		return index < rows.size() ? (current = (Mbo) rows.get(index)) : null;
	}

	public MboRemote getMbo()
	{
		return current;
	}

	public MboRemote getMboForUniqueId(long id) throws MXException
	{
		SqlFormat sqlf = new SqlFormat(userInfo, info.getUniqueIDName() + " = :1");
		sqlf.setObject(1, name, info.getUniqueIDName(), "" + id);
		setWhere(sqlf.format());
		reset();
		return getMbo(0);
	}

	/** The records read and added, once read; else the rows of the table the set selects. */
	public int count() throws MXException
	{
		if (loaded)
			return added.size() + rows.size();
		ArrayList params = new ArrayList();
		String sql = "select count(*) from " + info.getEntityName() + conditions(params);
		try (PreparedStatement ps = prepare(sql, params))
		{
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", new Object[] { sql }, e);
		}
	}

	public boolean isEmpty() throws MXException
	{
		return getMbo(0) == null;
	}

	/** A new record, placed first in the set, with a new unique id. */
	public MboRemote add() throws MXException, RemoteException
	{
		Mbo mbo = create(true);
		added.add(0, mbo);
		mbo.add();
		return current = mbo;
	}

	public MboRemote addAtEnd() throws MXException, RemoteException
	{
		load();
		Mbo mbo = create(true);
		rows.add(mbo);
		mbo.add();
		return current = mbo;
	}

	/** A record that is never saved, used only to hold values (e.g. to bind them into SQL). */
	public MboRemote addFakeAtEnd() throws MXException
	{
		return create(false);
	}

	/** Deletes the record at the index and takes it out of the set (a new one is simply dropped). */
	public void deleteAndRemove(int index) throws MXException
	{
		Mbo mbo = (Mbo) getMbo(index);
		if (mbo == null)
			return;
		mbo.delete();
		if (mbo.toBeAdded)
		{
			added.remove(mbo);
			rows.remove(mbo);
		}
	}

	public void deleteAll() throws MXException
	{
		for (int i = 0; getMbo(i) != null; i++)
			((Mbo) getMbo(i)).delete();
	}

	public void save() throws MXException, RemoteException
	{
		txn.save();
	}

	public MXTransaction getMXTransaction()
	{
		return txn;
	}

	/** The set, and the sets related to its records, are saved with the transaction. */
	public void setMXTransaction(MXTransaction txn)
	{
		if (this.txn != null)
			this.txn.remove(this);
		this.txn = txn;
		if (txn != null)
			txn.add(this);
		ArrayList all = new ArrayList(added);
		all.addAll(rows);
		for (int i = 0; i < all.size(); i++)
			((Mbo) all.get(i)).setRelatedTransaction(txn);
	}

	public String getRelationship()
	{
		return relationshipWhere;
	}

	public ProfileRemote getProfile() throws MXException
	{
		return ((SecurityService) MXServer.getMXServer().lookup("SECURITY")).getProfile(userInfo);
	}

	/** Writes one LOGINTRACKING row for an e-signature attempt on the current record. */
	public void logESigVerification(String user, String reason, boolean success) throws MXException
	{
		try (PreparedStatement ps = getConnection().prepareStatement("insert into logintracking"
				+ " (logintrackingid, userid, attemptdate, attemptresult, reason, app, ownertable, ownerid)"
				+ " values (logintrackingseq.nextval, ?, current_timestamp, ?, ?, ?, ?, ?)"))
		{
			ps.setString(1, user);
			ps.setString(2, success ? "SUCCESS" : "FAILED");
			ps.setString(3, reason);
			ps.setString(4, app);
			ps.setString(5, name);
			ps.setLong(6, current == null ? 0 : current.getUniqueIDValue());
			ps.executeUpdate();
			getConnection().commit();
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", e);
		}
	}

	private Mbo create(boolean toBeAdded) throws MXException
	{
		Mbo mbo = newMbo();
		if (toBeAdded)
		{
			mbo.toBeAdded = true;
			mbo.values.put(info.getUniqueIDName(), Long.valueOf(MXServer.getMXServer().nextId(info.getEntityName())));
			mbo.modified.add(info.getUniqueIDName());
			takeKeys(mbo);
			for (Iterator i = info.getAttributeNames().iterator(); i.hasNext();)
				mbo.getMboValue((String) i.next()).autoKey();
		}
		mbo.init();
		return mbo;
	}

	/** The keys of the set's relationship, from the owner ("col = :attr", or :yes and :no): a new record of a related
	 * set takes them when added, and again when saved unless the owner keeps its keys to itself. */
	private void takeKeys(Mbo mbo) throws MXException
	{
		Matcher keys = Pattern.compile("(\\w+)\\s*=\\s*:(\\w+)").matcher(owner == null || keyTemplate == null || !owner.propagatesKeys() ? "" : keyTemplate);
		while (keys.find())
			if (info.getMboValueInfo(keys.group(1)) != null && keys.group(2).matches("(?i)yes|no"))
				mbo.setValue(keys.group(1), keys.group(2).equalsIgnoreCase("yes"), MboConstants.NOACCESSCHECK);
			else if (info.getMboValueInfo(keys.group(1)) != null && owner.getThisMboSet().info.getMboValueInfo(keys.group(2)) != null)
				mbo.setValue(keys.group(1), owner.getString(keys.group(2)), MboConstants.NOACCESSCHECK);
		// and the fixed values the relationship names ("ownertable = 'WORKORDER'")
		Matcher fixed = Pattern.compile("(\\w+)\\s*=\\s*'([^']*)'").matcher(owner == null || keyTemplate == null || !owner.propagatesKeys() ? "" : keyTemplate);
		while (fixed.find())
			if (info.getMboValueInfo(fixed.group(1)) != null)
				mbo.setValue(fixed.group(1), fixed.group(2), MboConstants.NOACCESSCHECK);
	}

	/** The record class of the object: the named application classes, else a plain record. */
	protected Mbo newMbo() throws MXException
	{
		if (info.getClassName() != null)
		{
			try
			{
				return (Mbo) Class.forName(info.getClassName()).getConstructor(new Class[] { MboSet.class }).newInstance(new Object[] { this });
			}
			catch (Exception e)
			{
				throw new MXSystemException("system", "noclass", new Object[] { info.getClassName() }, e);
			}
		}
		if (name.equals("DOCLINKS"))
			return new Doclinks(this);
		if (name.equals("MATRECTRANS"))
			return new MatRecTrans(this);
		if (name.equals("INVENTORY"))
			return new Inventory(this);
		if (name.equals("ITEM"))
			return new Item(this);
		return name.equals("WFPROCESS") ? new WFProcess(this) : new Mbo(this);
	}

	private void load() throws MXException
	{
		if (loaded)
			return;
		ArrayList params = new ArrayList();
		String sql = "select * from " + info.getEntityName() + conditions(params) + (orderBy.trim().length() > 0 ? " order by " + orderBy : "");
		try (PreparedStatement ps = prepare(sql, params))
		{
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next())
			{
				Mbo mbo = newMbo();
				for (int c = 1; c <= md.getColumnCount(); c++)
					mbo.load(md.getColumnLabel(c).toUpperCase(), rs.getObject(c));
				mbo.init();
				rows.add(mbo);
			}
			loaded = true;
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", new Object[] { sql }, e);
		}
	}

	private PreparedStatement prepare(String sql, ArrayList params) throws SQLException, MXException
	{
		PreparedStatement ps = getConnection().prepareStatement(sql);
		for (int i = 0; i < params.size(); i++)
			ps.setObject(i + 1, params.get(i));
		return ps;
	}

	/** " where ..." for the relationship, the where clause and the QBE values, or "". */
	private String conditions(ArrayList params)
	{
		ArrayList parts = new ArrayList();
		if (relationshipWhere.trim().length() > 0)
			parts.add("(" + relationshipWhere + ")");
		if (where.trim().length() > 0)
			parts.add("(" + where + ")");
		for (Iterator i = qbe.keySet().iterator(); i.hasNext();)
		{
			String attr = (String) i.next();
			String value = (String) qbe.get(attr);
			if (value == null || value.trim().length() == 0)
				continue;
			String[] alternatives = value.split(",");
			StringBuffer or = new StringBuffer();
			for (int a = 0; a < alternatives.length; a++)
				or.append(a == 0 ? "(" : " or ").append(qbeCondition(attr, alternatives[a].trim(), params));
			parts.add(or.append(")").toString());
		}
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < parts.size(); i++)
			s.append(i == 0 ? " where " : " and ").append(parts.get(i));
		return s.toString();
	}

	/** One QBE value: ~NULL~, !=~NULL~, an operator (=, !=, <, <=, >, >=) before a value, or a
	 * plain value (equal, or a case-blind part of the text when the match is not exact). */
	private String qbeCondition(String attr, String value, ArrayList params)
	{
		if (value.equals("~NULL~") || value.equals("=~NULL~"))
			return attr + " is null";
		if (value.equals("!=~NULL~"))
			return attr + " is not null";
		boolean numeric = Mbo.isNumeric(info.getMboValueInfo(attr).getSqlType());
		String op = null;
		String[] ops = { "!=", ">=", "<=", "=", ">", "<" };
		for (int i = 0; i < ops.length && op == null; i++)
			if (value.startsWith(ops[i]))
				op = ops[i];
		if (op != null)
			value = value.substring(op.length()).trim();
		if (numeric && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")))
			value = value.equalsIgnoreCase("true") ? "1" : "0";
		if (op == null && !numeric && !qbeExact)
		{
			params.add("%" + value.toUpperCase() + "%");
			return "upper(" + attr + ") like ?";
		}
		params.add(value);
		return attr + " " + (op == null ? "=" : op.equals("!=") ? "<>" : op) + " ?";
	}

	/** Writes the set's changes on its user's connection (not committed), tells the server's
	 * listeners, and returns the connection. */
	public Connection saveChanges() throws SQLException, MXException
	{
		Connection c = getConnection();
		ArrayList all = new ArrayList(added);
		all.addAll(rows);
		String uid = info.getUniqueIDName();
		for (int i = 0; i < all.size(); i++)
		{
			Mbo mbo = (Mbo) all.get(i);
			String change = null;
			if (mbo.toBeDeleted)
			{
				if (!mbo.toBeAdded)
					execute(c, "delete from " + info.getEntityName() + " where " + uid + " = ?", new Object[] { mbo.getValueObject(uid) });
				rows.remove(mbo);
				added.remove(mbo);
				change = mbo.toBeAdded ? null : "DELETE";
			}
			else if (mbo.toBeAdded)
			{
				takeKeys(mbo);
				save(mbo);
				StringBuffer cols = new StringBuffer();
				StringBuffer marks = new StringBuffer();
				ArrayList values = new ArrayList();
				for (Iterator n = mbo.values.keySet().iterator(); n.hasNext();)
				{
					String col = (String) n.next();
					cols.append(values.isEmpty() ? "" : ", ").append(col);
					marks.append(values.isEmpty() ? "?" : ", ?");
					values.add(mbo.values.get(col));
				}
				execute(c, "insert into " + info.getEntityName() + " (" + cols + ") values (" + marks + ")", values.toArray());
				change = "INSERT";
			}
			else if (!mbo.modified.isEmpty())
			{
				save(mbo);
				StringBuffer sets = new StringBuffer();
				ArrayList values = new ArrayList();
				for (Iterator n = mbo.modified.iterator(); n.hasNext();)
				{
					String col = (String) n.next();
					sets.append(values.isEmpty() ? "" : ", ").append(col).append(" = ?");
					values.add(mbo.values.get(col));
				}
				values.add(mbo.getValueObject(uid));
				execute(c, "update " + info.getEntityName() + " set " + sets + " where " + uid + " = ?", values.toArray());
				change = "UPDATE";
			}
			mbo.toBeAdded = false;
			mbo.modified.clear();
			if (change != null)
				MXServer.getMXServer().fireSaved(mbo, change);
		}
		return c;
	}

	/** The record's own work as it is written. */
	private static void save(Mbo mbo) throws MXException
	{
		try
		{
			mbo.save();
		}
		catch (RemoteException e)
		{
			throw new MXSystemException("system", "remote", e);
		}
	}

	private static void execute(Connection c, String sql, Object[] values) throws SQLException
	{
		try (PreparedStatement ps = c.prepareStatement(sql))
		{
			for (int i = 0; i < values.length; i++)
			{
				Object v = values[i];
				ps.setObject(i + 1, v instanceof java.util.Date ? new java.sql.Timestamp(((java.util.Date) v).getTime()) : v);
			}
			ps.executeUpdate();
		}
	}
}
