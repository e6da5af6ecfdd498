package com.branovia.mobile.service;

import java.rmi.RemoteException;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * Keeps, per device, what the device holds of each data group: one row per record in the device
 * data table (MOBILEDEVICEDATA), with a digest of the values last sent. Processing a data group
 * compares its records with those rows and marks the differences PENDING as INSERT, UPDATE or
 * DELETE; the pending rows are then sent in chunks (CHUNKINDEX) and cleared when the device
 * acknowledges them. Dependent records have rows under their owner's record id and travel in
 * their owner's chunk. Rows are written on the user's connection and committed by the caller,
 * except for the acknowledgement of a whole update.
 */
public class IncrementalUpdateService {

	private static final String TABLE = "MOBILEDEVICEDATA";
	/**
	 * The device's three key columns, in the order prepare binds a MobileUserInfo: mobile id, app,
	 * user. Every where that starts with it must pass the MobileUserInfo first among its values.
	 */
	private static final String DEVICE = " mobiledeviceid = ? and app = ? and userid = ? ";

	public String getDeviceDataTable(MobileUserInfo mobileUserInfo) {
		return TABLE;
	}

	public void processIncrementalUpdate(MobileUserInfo mobileUserInfo, MobileAppInfo appInfo, MboSetRemote mboSet,
			MobileAppMasterMboInfo info) throws MXException, RemoteException {
		process(mobileUserInfo, mboSet, info, false, null);
	}

	/**
	 * With forceAll, every record is sent again as an update.
	 */
	public void processIncrementalUpdate(MobileUserInfo mobileUserInfo, MobileAppInfo appInfo, MboSetRemote mboSet,
			MobileAppMasterMboInfo info, boolean forceAll) throws MXException, RemoteException {
		process(mobileUserInfo, mboSet, info, forceAll, null);
	}

	/**
	 * The dependent records of one owner record.
	 */
	public void processIncrementalUpdate(MobileUserInfo mobileUserInfo, MobileAppInfo appInfo, MboSetRemote mboSet,
			MobileAppMasterMboInfo info, String ownerRecordId) throws MXException, RemoteException {
		process(mobileUserInfo, mboSet, info, false, ownerRecordId);
	}

	/**
	 * Compares the records of the set with the rows held for the device and leaves each difference
	 * PENDING. A top-level group's changed rows get no chunk, so identifyRecordsToSend places
	 * them. A dependent group's rows take the owner's current chunk, or none when the owner has no
	 * row.
	 */
	private void process(MobileUserInfo mui, MboSetRemote mboSet, MobileAppMasterMboInfo info, boolean forceAll,
			String ownerRecordId) throws MXException, RemoteException {
		Connection c = getConnection(mui);
		// A non-numeric owner record id throws NumberFormatException before any row is read.
		Long owner = ownerRecordId == null ? null : new Long(ownerRecordId);
		// The owner test has a placeholder only when there is an owner. withOwner adds the owner
		// value at that same place, so the two must change together.
		String rows = " where" + DEVICE + "and datagroupname = ? and ownerrecordid " + (owner == null ? "is null" : "= ?");
		try {
			// Record id to {rowhash, changetype, ackstatus}. Each record found in the set is
			// removed, so what is left at the end is held for the device but gone from the set.
			HashMap held = new HashMap();
			PreparedStatement ps = prepare(c, "select recordid, rowhash, changetype, ackstatus from " + TABLE + rows,
					withOwner(new Object[] { mui, info.getName() }, owner));
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				held.put(new Long(rs.getLong(1)), new String[] { rs.getString(2), rs.getString(3), rs.getString(4) });
			}
			ps.close();
			Object chunk = null;
			if (owner != null) {
				// The owner's row is under the parent data group's name and the owner's record id.
				ps = prepare(c, "select chunkindex from " + TABLE + " where" + DEVICE + "and datagroupname = ? and recordid = ?",
						new Object[] { mui, info.getParent(), owner });
				rs = ps.executeQuery();
				chunk = rs.next() ? rs.getObject(1) : null;
				ps.close();
			}
			// read under the where just set: a dependent set kept on its owner still holds the rows of
			// its last change type filter
			mboSet.reset();
			for (int i = 0;; i++) {
				MboRemote mbo = mboSet.getMbo(i);
				if (mbo == null) {
					break;
				}
				Long id = new Long(mbo.getUniqueIDValue());
				String digest = digest(mbo, info);
				String[] row = (String[]) held.remove(id);
				if (row == null) {
					execute(c, "insert into " + TABLE + " (mobiledeviceid, app, userid, datagroupname, objectname,"
							+ " recordid, ownerrecordid, ownerdatagroupname, rowhash, changetype, ackstatus, chunkindex)"
							+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, 'INSERT', 'PENDING', ?)", new Object[] { mui,
							info.getName(), info.getMboName().toUpperCase(), id, owner,
							owner == null ? null : info.getParent(), digest, chunk });
				} else if (forceAll || !digest.equals(row[0])) {
					// A record whose insert the device has not acknowledged stays an INSERT. Sent
					// as an UPDATE, it would name a record the device does not have.
					boolean unsentInsert = "INSERT".equals(row[1]) && "PENDING".equals(row[2]);
					execute(c, "update " + TABLE + " set rowhash = ?, changetype = ?, ackstatus = 'PENDING', chunkindex = ?"
							+ rows + " and recordid = ?", withOwner(new Object[] { digest,
							unsentInsert ? "INSERT" : "UPDATE", chunk, mui, info.getName() }, owner, id));
				}
			}
			for (Iterator i = held.keySet().iterator(); i.hasNext();) {
				Long id = (Long) i.next();
				String[] row = (String[]) held.get(id);
				// Rows already pending DELETE are left as they are, so a delete already placed in
				// a chunk keeps that chunk.
				if (!"DELETE".equals(row[1]) || !"PENDING".equals(row[2])) {
					execute(c, "update " + TABLE + " set changetype = 'DELETE', ackstatus = 'PENDING', chunkindex = ?"
							+ rows + " and recordid = ?", withOwner(new Object[] { chunk, mui, info.getName() }, owner, id));
				}
			}
		} catch (SQLException e) {
			throw new MXSystemException("mobile", "incrementalupdatefailed", new Object[] { info.getName() }, e);
		}
	}

	/**
	 * A digest of the record's values of the data group's server attributes and of its dependents'
	 * digests, so that a record whose dependents changed (one added on the host) is sent again.
	 */
	private String digest(MboRemote mbo, MobileAppMasterMboInfo info) throws MXException, RemoteException {
		StringBuffer values = new StringBuffer();
		for (int i = 0; i < info.getAttributeCount(); i++) {
			MobileAppMasterMboAttributeInfo attrInfo = info.getAttributeInfo(i);
			// Local, non-persistent and unmapped attributes have no server value to read. Only
			// mapped server values take part.
			if (attrInfo.isLocal() || !attrInfo.isPersistent() || attrInfo.getMboAttributeName().length() == 0) {
				continue;
			}
			values.append(attrInfo.getName()).append('=').append(mbo.getString(attrInfo.getMboAttributeName())).append('\n');
		}
		String[] dependents = info.getDependentNames();
		for (int i = 0; i < dependents.length; i++) {
			MobileAppMasterMboInfo dependent = info.getDependentInfo(dependents[i]);
			// Dependents without a relationship and local worksets of types 2 and 4 are not read
			// from the server record.
			if (dependent.getRelationshipName() == null || dependent.isLocalWorkset() || dependent.isLocalWorksetUpload()) {
				continue;
			}
			MboSetRemote set = mbo.getMboSet(dependent.getRelationshipName());
			// This recurses into each dependent's own dependents, so a change at any depth changes
			// the top record's digest.
			for (int j = 0; set.getMbo(j) != null; j++) {
				values.append(dependents[i]).append(':').append(digest(set.getMbo(j), dependent)).append('\n');
			}
		}
		try {
			// Any change in an attribute value, or in a dependent's digest, changes this one. The
			// result is 32 bytes, written as 64 hex characters.
			byte[] d = MessageDigest.getInstance("SHA-256").digest(values.toString().getBytes("UTF-8"));
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < d.length; i++) {
				// Setting bit 8 before toHexString keeps the leading zero: 0x0a becomes 0x10a,
				// then "10a", then "0a".
				hex.append(Integer.toHexString((d[i] & 0xff) | 0x100).substring(1));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new MXSystemException("mobile", "incrementalupdatefailed", new Object[] { info.getName() }, e);
		}
	}

	public boolean hasPendingRecords(MobileUserInfo mobileUserInfo, String dataGroupName) throws MXException {
		return countPending(mobileUserInfo, dataGroupName) > 0;
	}

	private int countPending(MobileUserInfo mui, String dataGroupName) throws MXException {
		try {
			// Only top-level rows are counted; dependents travel inside their owner's chunk.
			PreparedStatement ps = prepare(getConnection(mui), "select count(*) from " + TABLE + " where" + DEVICE
					+ "and datagroupname = ? and ownerrecordid is null and ackstatus = 'PENDING'",
					new Object[] { mui, dataGroupName });
			ResultSet rs = ps.executeQuery();
			rs.next();
			int count = rs.getInt(1);
			ps.close();
			return count;
		} catch (SQLException e) {
			throw new MXSystemException("mobile", "incrementalupdatefailed", new Object[] { dataGroupName }, e);
		}
	}

	/**
	 * Puts the next pageSize pending records of the data group that are in no chunk yet into chunk
	 * beginIndex. Chunk 0 starts a new download, so earlier chunks are undone first.
	 */
	public void identifyRecordsToSend(MobileUserInfo mobileUserInfo, MobileAppMasterMboInfo info, MboSetRemote mboSet,
			Integer beginIndex, Integer pageSize) throws MXException {
		Connection c = getConnection(mobileUserInfo);
		String rows = " where" + DEVICE + "and datagroupname = ? and ownerrecordid is null and ackstatus = 'PENDING'";
		try {
			// Chunk 0 clears the chunk of every pending row of the group and its dependents. The
			// records of an unfinished earlier download are then placed again from the start.
			if (beginIndex.intValue() == 0) {
				execute(c, "update " + TABLE + " set chunkindex = null where" + DEVICE + "and ackstatus = 'PENDING' and "
						+ inGroups(info), new Object[] { mobileUserInfo });
			}
			// Rows are ordered by record id, so the pages of one download follow each other
			// without overlap. A page size of 0 places nothing.
			PreparedStatement ps = prepare(c, "select recordid from " + TABLE + rows + " and chunkindex is null order by recordid",
					new Object[] { mobileUserInfo, info.getName() });
			ResultSet rs = ps.executeQuery();
			ArrayList ids = new ArrayList();
			while (ids.size() < pageSize.intValue() && rs.next()) {
				ids.add(new Long(rs.getLong(1)));
			}
			ps.close();
			for (int i = 0; i < ids.size(); i++) {
				execute(c, "update " + TABLE + " set chunkindex = ?" + rows + " and recordid = ?", new Object[] {
						beginIndex, mobileUserInfo, info.getName(), ids.get(i) });
			}
		} catch (SQLException e) {
			throw new MXSystemException("mobile", "incrementalupdatefailed", new Object[] { info.getName() }, e);
		}
	}

	/**
	 * The device has what was sent in chunks before beginIndex.
	 */
	public void updateAcknowledgedPartialRecords(MobileUserInfo mobileUserInfo, MobileAppMasterMboInfo info,
			Integer beginIndex) throws MXException {
		// beginIndex is an int, so only digits enter the SQL text. With beginIndex 3, the rows of
		// chunks 0, 1 and 2 are acknowledged.
		acknowledge(mobileUserInfo, info, "chunkindex < " + beginIndex.intValue());
	}

	/**
	 * The device has everything that was sent; it is committed at once.
	 */
	public void updateAcknowledgedRecords(MobileUserInfo mobileUserInfo, MobileAppMasterMboInfo info) throws MXException {
		acknowledge(mobileUserInfo, info, "chunkindex is not null");
		try {
			getConnection(mobileUserInfo).commit();
		} catch (SQLException e) {
			throw new MXSystemException("mobile", "incrementalupdatefailed", new Object[] { info.getName() }, e);
		}
	}

	/**
	 * Acknowledged rows are no longer pending; deleted records lose their row, and so do their
	 * dependents.
	 */
	private void acknowledge(MobileUserInfo mui, MobileAppMasterMboInfo info, String chunks) throws MXException {
		Connection c = getConnection(mui);
		String rows = " where" + DEVICE + "and ackstatus = 'PENDING' and " + chunks + " and " + inGroups(info);
		try {
			// Order matters: the deleted rows are read first and their dependent rows removed,
			// then the deleted rows, then the rest cleared. Clearing first would null the DELETE
			// change type, and those rows would stay as held records.
			PreparedStatement ps = prepare(c, "select datagroupname, recordid from " + TABLE + rows
					+ " and changetype = 'DELETE'", new Object[] { mui });
			ResultSet rs = ps.executeQuery();
			ArrayList deleted = new ArrayList();
			while (rs.next()) {
				deleted.add(new Object[] { rs.getString(1), new Long(rs.getLong(2)) });
			}
			ps.close();
			for (int i = 0; i < deleted.size(); i++) {
				Object[] d = (Object[]) deleted.get(i);
				deleteDependentRows(c, mui, (String) d[0], (Long) d[1]);
			}
			execute(c, "delete from " + TABLE + rows + " and changetype = 'DELETE'", new Object[] { mui });
			execute(c, "update " + TABLE + " set ackstatus = null, changetype = null, chunkindex = null" + rows,
					new Object[] { mui });
		} catch (SQLException e) {
			throw new MXSystemException("mobile", "incrementalupdatefailed", new Object[] { info.getName() }, e);
		}
	}

	/**
	 * Removes, depth first, the rows owned by the record and all rows below them, whatever their
	 * status.
	 */
	private void deleteDependentRows(Connection c, MobileUserInfo mui, String dataGroupName, Long recordId)
			throws SQLException {
		String rows = " where" + DEVICE + "and ownerdatagroupname = ? and ownerrecordid = ?";
		Object[] values = new Object[] { mui, dataGroupName, recordId };
		PreparedStatement ps = prepare(c, "select datagroupname, recordid from " + TABLE + rows, values);
		ResultSet rs = ps.executeQuery();
		ArrayList children = new ArrayList();
		while (rs.next()) {
			children.add(new Object[] { rs.getString(1), new Long(rs.getLong(2)) });
		}
		ps.close();
		for (int i = 0; i < children.size(); i++) {
			Object[] d = (Object[]) children.get(i);
			deleteDependentRows(c, mui, (String) d[0], (Long) d[1]);
		}
		execute(c, "delete from " + TABLE + rows, values);
	}

	/**
	 * Ids of the pending deletes of a data group: under the owner record when one is given, else
	 * the top-level ones sent in chunks up to chunkIndex.
	 */
	public Vector getAllDeletedRecords(MobileUserInfo mobileUserInfo, String dataGroupName, String ownerRecordId,
			Integer chunkIndex) throws MXException {
		// With an owner, the chunk is not looked at. Without one, chunkIndex 2 gives the deletes
		// sent in chunks 0 to 2, and null gives all that were sent.
		String rows = ownerRecordId != null ? "ownerrecordid = ?" : "ownerrecordid is null and chunkindex is not null"
				+ (chunkIndex == null ? "" : " and chunkindex <= " + chunkIndex.intValue());
		try {
			PreparedStatement ps = prepare(getConnection(mobileUserInfo), "select recordid from " + TABLE + " where"
					+ DEVICE + "and datagroupname = ? and ackstatus = 'PENDING' and changetype = 'DELETE' and " + rows
					+ " order by recordid", withOwner(new Object[] { mobileUserInfo, dataGroupName },
					ownerRecordId == null ? null : new Long(ownerRecordId)));
			ResultSet rs = ps.executeQuery();
			Vector ids = new Vector();
			while (rs.next()) {
				ids.add(rs.getString(1));
			}
			ps.close();
			return ids;
		} catch (SQLException e) {
			throw new MXSystemException("mobile", "incrementalupdatefailed", new Object[] { dataGroupName }, e);
		}
	}

	/**
	 * A change from the device was applied to this record: the device row loses its digest, so
	 * the next update sends the record as the server applied it (e.g. a new status); a record
	 * gone from the server loses its row.
	 */
	public void deleteRecord(Connection c, MobileUserInfo mobileUserInfo, MobileAppMasterMboInfo info, String recordId)
			throws MXException, RemoteException {
		// The record is looked up by its unique id, bound through SqlFormat.
		String uid = MXServer.getMXServer().getMaximoDD().getMboSetInfo(info.getMboName()).getUniqueIDName();
		MboSetRemote set = MXServer.getMXServer().getMboSet(info.getMboName(), mobileUserInfo.getUserInfo());
		SqlFormat sqlf = new SqlFormat(mobileUserInfo.getUserInfo(), uid + " = :1");
		sqlf.setObject(1, info.getMboName(), uid, recordId);
		set.setWhere(sqlf.format());
		MboRemote mbo = set.getMbo(0);
		// Only the top-level row is touched; the rows of the record's dependents keep theirs.
		String rows = " where" + DEVICE + "and datagroupname = ? and recordid = ? and ownerrecordid is null";
		try {
			if (mbo == null) {
				execute(c, "delete from " + TABLE + rows, new Object[] { mobileUserInfo, info.getName(), new Long(recordId) });
			} else {
				// With ackstatus and changetype cleared and no rowhash, the next process matches
				// no digest and marks the row UPDATE.
				execute(c, "update " + TABLE + " set rowhash = null, ackstatus = null, changetype = null, chunkindex = null"
						+ rows, new Object[] { mobileUserInfo, info.getName(), new Long(recordId) });
			}
		} catch (SQLException e) {
			throw new MXSystemException("mobile", "incrementalupdatefailed", new Object[] { info.getName() }, e);
		}
	}

	/**
	 * The data groups, in the given order, each with the count of its records waiting for the
	 * device after a colon (e.g. WORKORDER:12).
	 */
	public String[] getDeterminedData2Download(MobileUserInfo mobileUserInfo, String[] dataGroupNames)
			throws MXException {
		String[] result = new String[dataGroupNames.length];
		for (int i = 0; i < dataGroupNames.length; i++) {
			result[i] = dataGroupNames[i] + ":" + countPending(mobileUserInfo, dataGroupNames[i]);
		}
		return result;
	}

	/**
	 * A record saved on the server changed what the devices hold: the rows of the record and of
	 * the records that own it lose their digest, so the next update sends them again.
	 */
	public void markChanged(Connection c, String objectName, long recordId) throws SQLException {
		// This is not limited to one device: every device holding the record is affected. It runs
		// on the caller's connection and is not committed here.
		PreparedStatement ps = c.prepareStatement("select datagroupname, recordid from " + TABLE
				+ " where objectname = ? and recordid = ?");
		ps.setString(1, objectName);
		ps.setLong(2, recordId);
		ResultSet rs = ps.executeQuery();
		ArrayList rows = new ArrayList();
		while (rs.next()) {
			rows.add(new Object[] { rs.getString(1), new Long(rs.getLong(2)) });
		}
		ps.close();
		// Walks up the ownership chain. Each row's owner is queued, so a changed dependent also
		// resends its owner, the owner's owner and so on. The walk stops at rows with no owner.
		while (!rows.isEmpty()) {
			Object[] row = (Object[]) rows.remove(0);
			ps = c.prepareStatement("select ownerdatagroupname, ownerrecordid from " + TABLE
					+ " where datagroupname = ? and recordid = ? and ownerrecordid is not null");
			ps.setString(1, (String) row[0]);
			ps.setLong(2, ((Long) row[1]).longValue());
			rs = ps.executeQuery();
			while (rs.next()) {
				rows.add(new Object[] { rs.getString(1), new Long(rs.getLong(2)) });
			}
			ps.close();
			ps = c.prepareStatement("update " + TABLE + " set rowhash = null where datagroupname = ? and recordid = ?");
			ps.setString(1, (String) row[0]);
			ps.setLong(2, ((Long) row[1]).longValue());
			ps.executeUpdate();
			ps.close();
		}
	}

	/**
	 * A where clause of the data group's object that keeps the records the device already holds,
	 * so that fetching an ad hoc record does not count them as deleted.
	 */
	public String getAdHocFilterWhere(MobileAppInfo appInfo, MobileUserInfo mobileUserInfo, MobileAppMasterMboInfo info) {
		String entity = info.getMboName().toUpperCase();
		String uid = MXServer.getMXServer().getMaximoDD().getMboSetInfo(entity).getUniqueIDName();
		// The device's key values and the data group are bound through SqlFormat. Only top-level
		// rows count, so dependent rows held for the device do not keep their object's records.
		SqlFormat sqlf = new SqlFormat(mobileUserInfo.getUserInfo(), "exists (select 1 from " + TABLE + " where recordid = "
				+ entity + "." + uid + " and mobiledeviceid = :1 and app = :2 and userid = :3 and datagroupname = :4"
				+ " and ownerrecordid is null)");
		sqlf.setObject(1, TABLE, "MOBILEDEVICEID", mobileUserInfo.getMobileId());
		sqlf.setObject(2, TABLE, "APP", mobileUserInfo.getApplicationName());
		sqlf.setObject(3, TABLE, "USERID", mobileUserInfo.getUserInfo().getUserName());
		sqlf.setObject(4, TABLE, "DATAGROUPNAME", info.getName());
		return sqlf.format();
	}

	/**
	 * The device has the ad hoc records of the ids (separated by commas), and the dependents sent
	 * with them: an ad hoc record travels alone in its chunk.
	 */
	public void updateAcknowledgedAdHocRecords(MobileUserInfo mobileUserInfo, MobileAppMasterMboInfo info,
			String acknowledgedIds) throws MXException {
		// For example, " 12, ,15" gives 12, 15. Empty pieces are skipped and each id is parsed as
		// a long, so only digits enter the SQL text; a non-numeric id throws
		// NumberFormatException. A null or blank list acknowledges nothing.
		String[] ids = acknowledgedIds == null ? new String[0] : acknowledgedIds.trim().split("\\s*,\\s*");
		StringBuffer list = new StringBuffer();
		for (int i = 0; i < ids.length; i++) {
			if (ids[i].length() > 0) {
				list.append(list.length() == 0 ? "" : ", ").append(Long.parseLong(ids[i]));
			}
		}
		if (list.length() > 0) {
			// Every pending dependent row already in a chunk is acknowledged along with these ids,
			// since an ad hoc record's chunk holds nothing else.
			acknowledge(mobileUserInfo, info, "chunkindex is not null and (ownerrecordid is not null or recordid in (" + list + "))");
		}
	}

	/**
	 * The count of the records, dependents included, that the device holds of each data group.
	 */
	public Hashtable getVirtualMobileUserData(MobileUserInfo mobileUserInfo) throws MXException {
		try {
			PreparedStatement ps = prepare(getConnection(mobileUserInfo), "select datagroupname, count(*) from " + TABLE
					+ " where" + DEVICE + "and (changetype is null or changetype <> 'DELETE') group by datagroupname",
					new Object[] { mobileUserInfo });
			ResultSet rs = ps.executeQuery();
			Hashtable counts = new Hashtable();
			while (rs.next()) {
				counts.put(rs.getString(1), new Integer(rs.getInt(2)));
			}
			ps.close();
			return counts;
		} catch (SQLException e) {
			throw new MXSystemException("mobile", "incrementalupdatefailed", new Object[] { TABLE }, e);
		}
	}

	/**
	 * Forgets all that the device of the user info holds (the user and mobile id given are its own).
	 */
	public void deleteDeviceData(Connection c, MobileUserInfo mobileUserInfo, String userId, String mobileId,
			String deviceId) throws SQLException {
		execute(c, "delete from " + TABLE + " where" + DEVICE, new Object[] { mobileUserInfo });
	}

	/**
	 * "datagroupname in (...)" for the data group and all its dependents, at any depth.
	 */
	private String inGroups(MobileAppMasterMboInfo info) {
		ArrayList names = new ArrayList();
		ArrayList infos = new ArrayList();
		infos.add(info);
		// Breadth first over the dependents, with the data group itself first.
		while (!infos.isEmpty()) {
			MobileAppMasterMboInfo next = (MobileAppMasterMboInfo) infos.remove(0);
			// Names go into the SQL text, so quotes are doubled: O'X becomes 'O''X'.
			names.add("'" + next.getName().replace("'", "''") + "'");
			String[] dependents = next.getDependentNames();
			for (int i = 0; i < dependents.length; i++) {
				infos.add(next.getDependentInfo(dependents[i]));
			}
		}
		return "datagroupname in (" + String.join(", ", names) + ")";
	}

	/**
	 * This is the user's connection; nothing written through it is committed here.
	 */
	private Connection getConnection(MobileUserInfo mui) throws MXException {
		return MXServer.getMXServer().getDBManager().getConnection(mui.getUserInfo().getConnectionKey());
	}

	/**
	 * The values, with an owner record id after them when there is one, then the extra values.
	 */
	private static Object[] withOwner(Object[] values, Long owner, Object... extra) {
		// For example, ({mui, "WO"}, 7, 42) gives {mui, "WO", 7, 42}. With no owner it gives {mui,
		// "WO", 42}, matching a where that tests ownerrecordid is null with no placeholder.
		ArrayList all = new ArrayList(java.util.Arrays.asList(values));
		if (owner != null) {
			all.add(owner);
		}
		all.addAll(java.util.Arrays.asList(extra));
		return all.toArray();
	}

	/**
	 * A statement with the values as its parameters, a MobileUserInfo standing for the device's
	 * three (mobile id, app, user).
	 */
	private static PreparedStatement prepare(Connection c, String sql, Object[] values) throws SQLException {
		PreparedStatement ps = c.prepareStatement(sql);
		int p = 1;
		for (int i = 0; i < values.length; i++) {
			// One MobileUserInfo fills three placeholders, so {mui, "WO", 42} binds five. The
			// mobile id must parse as a long.
			if (values[i] instanceof MobileUserInfo) {
				MobileUserInfo mui = (MobileUserInfo) values[i];
				ps.setLong(p++, Long.parseLong(mui.getMobileId()));
				ps.setString(p++, mui.getApplicationName());
				ps.setString(p++, mui.getUserInfo().getUserName());
			} else {
				ps.setObject(p++, values[i]);
			}
		}
		return ps;
	}

	private static void execute(Connection c, String sql, Object[] values) throws SQLException {
		PreparedStatement ps = prepare(c, sql, values);
		ps.executeUpdate();
		ps.close();
	}
}
