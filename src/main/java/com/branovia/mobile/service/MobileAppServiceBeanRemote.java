/*
 * Declares the RMI calls a device makes on its own service bean, each declaring both MXException
 * and RemoteException. Records come back as MobileAppMboData pages and go up wrapped in a
 * MobileAppMboChange, so the paging, query by example and order types are shared by most calls.
 * Several operations are overloaded, a shorter form leaving out the query, the order, the force
 * flag or the description.
 */
package com.branovia.mobile.service;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

import psdi.util.MXException;

/**
 * What a device asks of its user's bean: metadata, records, incremental updates and refresh
 * orders, transactions and their results, ad hoc records, passwords and snapshots.
 */
public interface MobileAppServiceBeanRemote extends Remote {

	public void hello() throws MXException, RemoteException;

	public String getVersion() throws MXException, RemoteException;

	public Date getCurrentServerTime() throws MXException, RemoteException;

	public void doNothing() throws MXException, RemoteException;

	public MobileAppMetaData getMobileMetaData() throws MXException, RemoteException;

	public void resetMetaData() throws MXException, RemoteException;

	public MobileAppMboData getAppOptionsAuth(Integer startIndex, Integer count) throws MXException, RemoteException;

	public String getLaborCode() throws MXException, RemoteException;

	/**
	 * This form takes no query by example or order; the boxed Integer parameters let a caller pass
	 * null across the call.
	 */
	public MobileAppMboData getMobileMbos(String mobileAppMboInfoName, Integer startIndex, Integer pageSize)
			throws MXException, RemoteException;

	/**
	 * The query carries attribute values and lookup parameters, the order carries attributes with
	 * directions; the returned page's moreAvailable flag tells the device whether another page
	 * follows.
	 */
	public MobileAppMboData getMobileMbos(String mobileAppMboInfoName, Integer startIndex, Integer pageSize,
			MobileAppMboQBE queryByExample, MobileAppMboOrder orderBy) throws MXException, RemoteException;

	public Integer getMobileMboCount(String mobileAppMboInfoName) throws MXException, RemoteException;

	public Integer getMobileMboCount(String mobileAppMboInfoName, MobileAppMboQBE queryByExample)
			throws MXException, RemoteException;

	/**
	 * Three overloads: two take query ids, a thread number and a record limit, one of them also a
	 * force flag, and the third asks by begin and end index.
	 */
	public MobileAppMboData getIncrementalUpdateOfMobileMbos(String mobileAppMboInfoName, String[] queryIds,
			Integer currentThreadNum, Integer maxRecords) throws MXException, RemoteException;

	public MobileAppMboData getIncrementalUpdateOfMobileMbos(String mobileAppMboInfoName, String[] queryIds,
			Integer currentThreadNum, Integer maxRecords, Boolean forceAll) throws MXException, RemoteException;

	public MobileAppMboData getIncrementalUpdateOfMobileMbos(String mobileAppMboInfoName, Integer beginIndex,
			Integer endIndex) throws MXException, RemoteException;

	public void acknowledgeIncrementalUpdate(String mobileAppMboInfoName) throws MXException, RemoteException;

	/**
	 * Each refresh order comes back as a String array; the smart variants take the device's ids,
	 * pkus or record ids, except getSmartSystemRefreshOrder, which takes none.
	 */
	public String[] getRefreshOrder() throws MXException, RemoteException;

	public String[] getSmartRefreshOrder(String[] pkus) throws MXException, RemoteException;

	public String[] getSystemRefreshOrder() throws MXException, RemoteException;

	public String[] getSmartSystemRefreshOrder() throws MXException, RemoteException;

	public String[] getWorkRefreshOrder() throws MXException, RemoteException;

	public String[] getSmartWorkRefreshOrder(String[] recordIds) throws MXException, RemoteException;

	public String[] getAdHocRefreshOrder(String datagroupName) throws MXException, RemoteException;

	/**
	 * A transaction is one MobileAppMboChange, whose record carries its dependents and its change
	 * type; the given-up variant takes the same argument.
	 */
	public void performDataTransaction(MobileAppMboChange change) throws MXException, RemoteException;

	public void performDataTransactionGivenUpOnError(MobileAppMboChange change) throws MXException, RemoteException;

	/**
	 * Results are read back as a page by begin and end index, like the index form of the
	 * incremental update.
	 */
	public MobileAppMboData getDataTransactionResult(Integer beginIndex, Integer endIndex)
			throws MXException, RemoteException;

	public void acknowledgeDataTransactionResult() throws MXException, RemoteException;

	public boolean hasPendingTransactions() throws MXException, RemoteException;

	public boolean hasPendingErrorTransactions() throws MXException, RemoteException;

	public MobileAppMbo getLatestTransactionData(MobileAppMbo mobileAppMbo) throws MXException, RemoteException;

	public void cleanupErrTransactionData(MobileAppMbo mobileAppMbo) throws MXException, RemoteException;

	/**
	 * The record id is a boxed Long, so it can be null across the call, unlike the primitive id a
	 * record reports through getId.
	 */
	public void performAction(String relationshipName, Long id, MobileAppMbo mobileAppMbo, String actionName)
			throws MXException, RemoteException;

	public void logESigVerification(MobileAppMboChange change) throws MXException, RemoteException;

	public void createAdHocQuery(String datagroupName, String recordId) throws MXException, RemoteException;

	public void createAdHocQuery(String datagroupName, String description, String recordId)
			throws MXException, RemoteException;

	public void removeAdHocQueryList() throws MXException, RemoteException;

	public MobileAppMboData getAdHocMobileMbo(String datagroupName, String recordId) throws MXException, RemoteException;

	public void acknowledgeAdHocRecordData(String datagroupName, String acknowledgedIds)
			throws MXException, RemoteException;

	public boolean hasAdHocData() throws MXException, RemoteException;

	public void changePassword(String oldPassword, String newPassword) throws MXException, RemoteException;

	public boolean isPasswordExpired() throws MXException, RemoteException;

	public void changeExpiredPassword(String oldPassword, String newPassword) throws MXException, RemoteException;

	/**
	 * Snapshots move either whole as one byte array or in chunks numbered by Integer, with a
	 * separate call that stores the added chunks for a device.
	 */
	public void addSnapshotChunk(Integer n, byte[] chunk) throws MXException, RemoteException;

	public void storeSnapshotChunks(String deviceId) throws MXException, RemoteException;

	public void storeSnapshot(byte[] snapshot, String deviceId) throws MXException, RemoteException;

	public void removeSnapshot() throws MXException, RemoteException;

	public byte[] retrieveSnapshot() throws MXException, RemoteException;

	public Integer getSnapshotChunks(Integer chunkSize) throws MXException, RemoteException;

	public byte[] retrieveSnapshotChunk(Integer chunkIndex) throws MXException, RemoteException;
}
