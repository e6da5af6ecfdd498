package com.branovia.mobile.service;

import com.branovia.mobile.util.logging.MobileLoggers;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.workflow.AutoInitCache;
import psdi.workflow.WFProcess;

/**
 * Remote service bound to one mobile user session. It holds that session's data transaction
 * handlers, attribute value providers and the attachment files written by the data transaction in
 * progress, so instances are not shared between users or devices.
 */
public class MobileAppServiceBean extends UnicastRemoteObject implements MobileAppServiceBeanRemote, MobileLoggers
{
  // application user info
  private MobileUserInfo mobileUserInfo = null;

  // data transaction handlers by mobile master mbo name
  private Hashtable dataTransactionHandlers = new Hashtable();

  // attribute value providers by name
  private Hashtable attributeValueProviders = new Hashtable();

  // attachment documents written during the current data transaction
  private ArrayList attachDocsWritten = new ArrayList();

  /**
   * Filled lazily by getDocLinkProperties; it stays empty until a load succeeds.
   */
  private Properties docLinkProperties = new Properties();

  /**
   * Remote interface for enterprise bean: used to execute incremental update of Mobile MBOs
   */
  public MobileAppMboData getIncrementalUpdateOfMobileMbos(String mobileAppMasterMboInfoName, Integer beginIndex, Integer endIndex) throws MXException, RemoteException
  {
    MobileAppMboData mads;

    MobileAppInfo mai = getMobileAppInfo();
    MobileAppMasterMboInfo mamboInfo = mai.getMobileAppMasterMboInfo(mobileAppMasterMboInfoName);
    if (mamboInfo == null)
    {
      mads = zeroMobileMbos(beginIndex);
      return mads;
    }

    // Clear the group filter cache on the first batch
    if (beginIndex.intValue() == 0)
    {
      // A beginIndex of 0 starts a new download, so filter results cached by an earlier download
      // are dropped before any set is built. A null beginIndex fails here.
      clearGroupFilterCache(mamboInfo.getName());
    }

    MobileUserInfo mobileUserInfo = getMobileUserInfo();
    UserInfo ui = mobileUserInfo.getUserInfo();

    mamboInfo.getMboName();
    IncrementalUpdateService ius = getIncrementalUpdateService();
    // call getMboSetForDownload to filter the ANYUSER records.
    MboSetRemote msr = getMboSetForDownload(mobileAppMasterMboInfoName);
    // A null set means nothing may be downloaded for this user, so the client gets an empty batch
    // rather than an error.
    if (msr == null)
    {
      mads = zeroMobileMbos(beginIndex);
      return mads;
    }

    // Get DB Connection
    Connection connection = null;
    try
    {
      connection = this.getConnection(ui);
      // If records are still pending in the incremental update queue,
      // send the next set of them to the client.

      if (ius.hasPendingRecords(mobileUserInfo, mobileAppMasterMboInfoName))
      {
        // In case of partial incremental update acknowledged by the Client
        // mark the acknowledged records before sending the next ones
        if (beginIndex > 0)
        {
          acknowledgePartialIncrementalUpdate(mamboInfo, msr, beginIndex);
        }

        // Mark the records to return to the client.
        identifyRecordsToSend(mamboInfo, msr, beginIndex, endIndex);

        mads = buildMobileAppMboData(msr, beginIndex, endIndex, mobileAppMasterMboInfoName, true);

        connection.commit();
        return mads;
      }

      // Fill the incremental update queue with the changed records.
      ius.processIncrementalUpdate(this.mobileUserInfo, getMobileAppInfo(), msr, mamboInfo);

      // Commit the refilled queue before selecting from it, so the queued records persist even if
      // building the reply fails and is rolled back.
      connection.commit();

      // identify the queued records that need to be sent back
      if (ius.hasPendingRecords(mobileUserInfo, mobileAppMasterMboInfoName))
      {
        identifyRecordsToSend(mamboInfo, msr, beginIndex, endIndex);

        mads = buildMobileAppMboData(msr, beginIndex, endIndex, mobileAppMasterMboInfoName, true);

        connection.commit();
        return mads;
      }

    }
    catch (Exception e)
    {
      // Any failure is rolled back and reported to the client as a single application error keyed
      // "getMobileAppMbosError".
      MOBILEAPPSERVICELOGGER.error("Failed to get Mobile Mbo objects for " + mobileAppMasterMboInfoName, e);
      try
      {
        if (connection != null)
        {
          connection.rollback();
        }
      }
      catch (Exception ee)
      {
        // Ignore
      }
      throw new MXApplicationException("mobile", "getMobileAppMbosError");
    }
    finally
    {
      try
      {
        // The connection is released through the user's connection key, and only when one was
        // actually obtained.
        if (connection != null)
        {
          freeConnection(ui);
        }
      }
      catch (Exception ee)
      {
        // Ignore
      }
      // The download set is reset on every exit path so its loaded records are not kept between
      // calls.
      if (msr != null)
      {
        // always reset to cleanup intermediate mboset
        try
        {
          msr.reset();
        }
        catch (Exception e)
        {
          // Ignore.
        }
      }
    }

    // No records were pending even after the queue was refilled, so the client gets an empty
    // batch.
    mads = zeroMobileMbos(beginIndex);
    return mads;
  }

  /**
   * This method acknowledges a completed incremental update, marking the pending records of the queue as acknowledged.
   */
  public void acknowledgeIncrementalUpdate(String mobileAppMasterMboInfoName) throws MXException, RemoteException
  {
    MobileAppInfo mai = getMobileAppInfo();
    MobileAppMasterMboInfo mamboInfo = mai.getMobileAppMasterMboInfo(mobileAppMasterMboInfoName);
    if (mamboInfo == null)
    {
      return;
    }

    IncrementalUpdateService ius = getIncrementalUpdateService();
    // check to ensure the acknowledgement is valid for this deviceId
    if (ius.hasPendingRecords(getMobileUserInfo(), mobileAppMasterMboInfoName))
    {
      ius.updateAcknowledgedRecords(getMobileUserInfo(), mamboInfo);
    }
  }

  /**
   * get the connection of the mxserver
   * 
   * @exception MXException,RemoteException
   */
  private Connection getConnection(UserInfo ui) throws MXException, RemoteException
  {
    // get a connection for this session
    return MXServer.getMXServer().getDBManager().getConnection(ui.getConnectionKey());
  }

  /**
   * free the connection of the mxserver
   * 
   * @exception MXException,RemoteException
   */
  private void freeConnection(UserInfo ui) throws MXException, RemoteException
  {
    MXServer.getMXServer().getDBManager().freeConnection(ui.getConnectionKey());
  }

  /**
   * Marks the records of a partially acknowledged incremental update as acknowledged.
   * 
   * @param mamboInfo
   * @throws MXException
   * @throws RemoteException
   */
  protected void acknowledgePartialIncrementalUpdate(MobileAppMasterMboInfo mamboInfo, MboSetRemote masterMBOSet, Integer beginIndex) throws MXException, RemoteException
  {
    IncrementalUpdateService ius = getIncrementalUpdateService();
    ius.updateAcknowledgedPartialRecords(getMobileUserInfo(), mamboInfo, beginIndex);
  }

  /**
   * Identify the records to sync back to the device.
   * 
   * @param mamboInfo
   * @param beginIndex
   * @param endIndex
   * @throws MXException
   * @throws RemoteException
   */
  protected void identifyRecordsToSend(MobileAppMasterMboInfo mamboInfo, MboSetRemote masterMBOSet, Integer beginIndex, Integer endIndex) throws MXException, RemoteException
  {
    IncrementalUpdateService ius = getIncrementalUpdateService();
    ius.identifyRecordsToSend(getMobileUserInfo(), mamboInfo, masterMBOSet, beginIndex, endIndex);
  }

  /**
   * Remote interface for enterprise bean: used for data transaction from mobile client execute data transaction on
   * applications using the mobile suite
   * 
   * @throws MXException
   * @throws RemoteException
   */
  public void performDataTransaction(MobileAppMboChange macT) throws MXException, RemoteException
  {
    MobileAppMbo mam = macT.getMobileAppMbo();
    MobileAppMasterMboInfo mamboInfo = this.getMobileAppMasterMboInfo(mam.getName());
    if (mamboInfo == null)
    {
      return;
    }

    // Application errors are not thrown back. They are recorded in MOBILEDATATXNQ with the failed
    // change, and the client collects them later through getDataTransactionResult. Any other
    // failure is wrapped and thrown.
    try
    {
      // call do transaction
      performDataTransaction(mam, mamboInfo);

      // record the data transaction result
      recordDataTransactionResult(mam, mamboInfo);

    }
    catch (MXApplicationException ae)
    {
      // Remove attachment docs written for the failed transaction
      removeAttachDocsWritten();
      // record the data transaction error
      recordDataTransactionResult(mam, mamboInfo, ae, macT);
    }
    catch (Throwable e)
    {
      throw new MXSystemException("system", "datatxnerr", new Object[]
      { mamboInfo.getName(), new Long(mam.getId()) }, e);
    }
  }

  /**
   * Remote interface for enterprise bean: used for data transaction from mobile client. Unlike
   * performDataTransaction, application errors are thrown instead of being recorded.
   * 
   * @throws MXException
   * @throws RemoteException
   * @param macT
   */
  public void performDataTransactionGivenUpOnError(MobileAppMboChange macT) throws MXException, RemoteException
  {
    MobileAppMbo mam = macT.getMobileAppMbo();
    MobileAppMasterMboInfo mamboInfo = this.getMobileAppMasterMboInfo(mam.getName());
    if (mamboInfo == null)
    {
      return;
    }

    // Same steps as performDataTransaction, but an application error is thrown to the caller and
    // no error row is recorded. Attachment files written for it are still removed.
    try
    {
      // call do transaction
      performDataTransaction(mam, mamboInfo);

      // record the data transaction result
      recordDataTransactionResult(mam, mamboInfo);
    }
    catch (MXApplicationException ae)
    {
      // Remove attachment docs written for the failed transaction
      removeAttachDocsWritten();
      throw new MXSystemException("system", "datatxnerr", new Object[]
          { mamboInfo.getName(), new Long(mam.getId()) }, ae);
    }
    catch (Throwable e)
    {
      throw new MXSystemException("system", "datatxnerr", new Object[]
          { mamboInfo.getName(), new Long(mam.getId()) }, e);
    }
  }

  /**
   * internal method to perform the actual data transaction
   * 
   * @throws Throwable
   */
  protected void performDataTransaction(MobileAppMbo mam, MobileAppMasterMboInfo mamboInfo) throws Throwable
  {
    // Get DB Connection
    Connection connection = getConnection(getUserInfo());
    try
    {
      performDataTransactionInternal(mam, mamboInfo);
    }
    catch (Throwable e)
    {
      try
      {
        if (connection != null)
        {
          connection.rollback();
        }
      }
      catch (Throwable t)
      {
      }
      if (e instanceof MXException)
      {
        throw (MXException) e;
      }
      if (e instanceof RemoteException)
      {
        throw (RemoteException) e;
      }
    }
    finally
    {
      freeConnection(getUserInfo());
    }
  }

  /**
   * internal method to perform the actual data transaction
   * 
   * @exception MXException
   * @exception RemoteException
   */
  protected void performDataTransactionInternal(MobileAppMbo mam, MobileAppMasterMboInfo mamboInfo) throws MXException, RemoteException
  {

    // mam : the mobile client's master mbo.
    // mamboInfo : the server side registered Mobile Application Info

    String masterMboName = mamboInfo.getMboName();

    // first thing, delete any existing transactions from the error table
    cleanupErrTransactionData(mam, true);
    cleanupRegularErrTransactionData(mam);

    DataTransactionHandler dth = this.getDataTransactionHandler(mamboInfo.getName());

    // A handler that ignores changes takes over the whole transaction. It is given a null mbo set,
    // and nothing is saved here.
    if (dth != null && (dth.canIgnoreChanges() || dth.canIgnoreChanges(mam, mamboInfo)))
    {
      // just call the DataTransactionHandler to perform customization
      dth.applyChanges(mam, mamboInfo, null);
      return;

    }
    else if (masterMboName == null)
    {
      // No master mbo: only the DataTransactionHandler, if registered, applies the changes.
      if (dth != null)
      {
        dth.applyChanges(mam, mamboInfo, null);
      }
      return;
    }

    MboSetRemote masterMBOSet = null;
    try
    {

      // A handler may supply its own master set. Otherwise the set is looked up by the master mbo
      // name.
      if (dth != null)
      {
        masterMBOSet = dth.getMboSet(mam, mamboInfo);
      }
      if (masterMBOSet == null)
      {
        masterMBOSet = this.getMboSet(mamboInfo.getMboName());
      }

      MXTransaction mmm = masterMBOSet.getMXTransaction();
      Hashtable undoList = new Hashtable();
      MboRemote newMboRemote = null;

      if (mam.isDeleted())
      {
        // Delete the parent mobileapp mbo obj
        deleteMbo(masterMBOSet, mamboInfo, mam, undoList);
      }
      else // new or modified state
      {
        if (mam.isNew())
        {
          newMboRemote = createMbo(masterMBOSet, mamboInfo, mam, undoList);
        }
        else if (mam.isModified())
        {
          // Update the parent mobileapp mbo obj
          updateMbo(masterMBOSet, mamboInfo, mam, undoList);
        }

      }
      // apply any non-autohandled changes after all changes have been done.
      applyChangesBeforeSave(masterMBOSet, mamboInfo, mam, undoList);

      // perform validation
      validateForBetterErrors(masterMBOSet, mamboInfo, mam, undoList);

      // Save the mbos to database
      mmm.save();

      // apply changes that need the saved records
      applyChangesAfterSave(masterMBOSet, mamboInfo, mam, undoList);

      if (newMboRemote != null)
      {
        // Workflow auto-start is attempted only for records the client created, never for updates
        // or deletes.
        autoInitiateWorkflowProcess(newMboRemote, mmm);
      }

      // Saves again to persist the changes made after the first save.
      masterMBOSet.save();
    }
    finally
    {
      // Reset on every path so no half-applied records stay in the set after a failure.
      if (masterMBOSet != null)
      {
        masterMBOSet.reset();
      }
    }

  }

  /**
   * Starts the auto-init workflow process configured for a newly created record. It returns
   * quietly when no process is configured, the object has no dictionary info, the record cannot be
   * found again, or no active process has that name.
   */
  protected void autoInitiateWorkflowProcess(MboRemote newMbo, MXTransaction mmm) throws MXException, RemoteException
  {
    AutoInitCache autoInit = (AutoInitCache) MXServer.getMXServer().getFromMaximoCache("AUTOINIT");
    String process = autoInit.getProcess(newMbo);
    if (process == null)
    {
      return;
    }
    MXServer server = MXServer.getMXServer();
    MboSetInfo mboSetInfo = server.getMaximoDD().getMboSetInfo(newMbo.getName());
    if (mboSetInfo == null)
    {
      return;
    }
    // The new record is read back into a fresh set by an exact match on all of its unique columns.
    // Workflow then starts on that stored copy rather than on the client-side mbo.
    MboSetRemote tempMboSet = MXServer.getMXServer().getMboSet(newMbo.getName(), getUserInfo());
    tempMboSet.setQbeExactMatch(true);
    HashSet uniqueCols = (HashSet) mboSetInfo.getAllUniqueColumns();
    Iterator iter = uniqueCols.iterator();
    while (iter.hasNext())
    {
      String key = (String) iter.next();
      tempMboSet.setQbe(key, newMbo.getString(key));
    }
    tempMboSet.reset();
    MboRemote tempMbo = tempMboSet.getMbo(0);
    if (tempMbo == null)
    {
      return;
    }

    MboSetRemote processMboSet = server.getMboSet("WFPROCESS", getUserInfo());
    // get the process mbo
    SqlFormat sqlf = new SqlFormat("processname = :1 and active = :yes");
    sqlf.setObject(1, "WFPROCESS", "PROCESSNAME", process);

    processMboSet.setWhere(sqlf.format());
    WFProcess wfProcess = (WFProcess) processMboSet.getMbo(0);

    if (wfProcess == null)
    {
      // Could not get the process
      return;
    }
    wfProcess.initiateWorkflow(tempMbo, "");
  }

  /**
   * overloaded method for recording the data transaction.
   * 
   * @exception MXException
   * @exception RemoteException
   */
  protected void recordDataTransactionResult(MobileAppMbo mam, MobileAppMasterMboInfo mamboInfo) throws MXException, RemoteException
  {
    recordDataTransactionResult(mam, mamboInfo, null, null);
  }

  /**
   * record the data transaction result from the server.
   * 
   * @exception MXException
   * @exception RemoteException
   */
  protected void recordDataTransactionResult(MobileAppMbo mam, MobileAppMasterMboInfo mamboInfo, MXApplicationException ae, MobileAppMboChange changes) throws MXException, RemoteException
  {
    // Get DB Connection
    Connection conn = null;
    DBManager dbm = null;
    try
    {
      dbm = MXServer.getMXServer().getDBManager();
      conn = dbm.getConnection(getUserInfo().getConnectionKey());

      MboSetRemote datatxnmbos = getMboSet("MOBILEDATATXNQ");

      MboRemote datatxnmbo = datatxnmbos.add();
      datatxnmbo.setValue("APP", getApplicationName());
      datatxnmbo.setValue("USERID", getUserInfo().getUserName());
      datatxnmbo.setValue("MOBILEDEVICEID", getMobileUserInfo().getMobileId());
      // keep track of the related group when the transaction was keyed in
      datatxnmbo.setValue("DATAGROUPNAME", mamboInfo.getName());
      datatxnmbo.setValue("RECORDID", mam.getId());
      datatxnmbo.setValue("OWNERDATAGROUPNAME", mamboInfo.getName());
      datatxnmbo.setValue("OWNERRECORDID", mam.getId());
      datatxnmbo.setValue("TXNPOSTTIME", MXServer.getMXServer().getDate());
      // A row starts as a success. It is flipped to an error only when an application exception is
      // passed in.
      datatxnmbo.setValue("ISERROR", false);

      String errorMessage = "";
      String dependentDataFunction = "";
      if (ae != null)
      {
        datatxnmbo.setValue("ISERROR", true);
        if (ae instanceof MobileDependentDataException)
        {
          MobileDependentDataException mdde = (MobileDependentDataException) ae;
          // A known dependent record id (non-zero) and mobile mbo name move the error onto that
          // record, so the client can flag the record that actually failed.
          dependentDataFunction = mdde.getDependentDataFunction();
          // Attribute the error to the dependent record when it is known.
          if (mdde.getDependentRecordId() != 0 && mdde.getDependentMobileMboName() != null)
          {
            datatxnmbo.setValue("DATAGROUPNAME", mdde.getDependentMobileMboName());
            datatxnmbo.setValue("RECORDID", mdde.getDependentRecordId());
          }
          Throwable ce = mdde.getOriginalException();
          if (ce instanceof MXException)
          {
            errorMessage = ((MXException) ce).getMessage(getMboSet(mamboInfo.getMboName()));
          }
          else
          {
            errorMessage = ce.getMessage();
          }
          if (dependentDataFunction.length() > 0)
          {
            // The dependent function is prefixed to the message, giving "<function> - <message>".
            errorMessage = dependentDataFunction + " - " + errorMessage;
          }
        }
        else
        {
          errorMessage = ae.getMessage(getMboSet(mamboInfo.getMboName()));
        }
        if (errorMessage != null)
        {
          // Truncate error messages in case they are too long for the field.
          if (errorMessage.length() > 255)
          {
            errorMessage = errorMessage.substring(0, 254);
          }
          datatxnmbo.setValue("ERRORMESSAGE", errorMessage);
        }

        // Mark the client record as in error and store the serialized change with the result.
        Object[] tempstr2 = new Object[1];

        changes.getMobileAppMbo().setBooleanValue("_ERR", true);
        
        if (errorMessage != null)
        {
          changes.getMobileAppMbo().setStringValue("_ERRMSG", errorMessage);
        }

        // TXNDATA holds a serialized one-element Object[] wrapping the change, and readers must
        // deserialize that same shape.
        tempstr2[0] = changes;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(tempstr2);
        oos.flush();
        datatxnmbo.setValue("TXNDATA", baos.toByteArray());

      }
      else
      {
        // On success the incremental update service deletes this record's id for the device, so
        // the record is not sent straight back to the client that changed it.
        getIncrementalUpdateService().deleteRecord(conn, this.getMobileUserInfo(), mamboInfo, mam.getId() + "");
      }

      datatxnmbos.save();

    }
    catch (Throwable t)
    {
      throw new MXSystemException("mobile", "failtorecorddatatxn", t);
    }
    finally
    {
      if (dbm != null && conn != null)
      {
        dbm.freeConnection(getUserInfo().getConnectionKey());
      }
    }
  }

  /**
   * Returns the pending data transaction results for this device.
   * 
   * @exception MXException
   * @exception RemoteException
   */
  public MobileAppMboData getDataTransactionResult(Integer beginIndex, Integer endIndex) throws MXException, RemoteException
  {
    MboSetRemote datatxnMBO = getMboSet("MOBILEDATATXNQ");
    MobileAppMboData mads = null;
    try
    {
      datatxnMBO.setQbeExactMatch(true);
      datatxnMBO.setQbe("APP", getApplicationName());
      datatxnMBO.setQbe("USERID", getUserInfo().getUserName());
      datatxnMBO.setQbe("MOBILEDEVICEID", getMobileUserInfo().getMobileId());
      // make sure not to pick up old records
      datatxnMBO.setQbe("ACKSTATUS", "PENDING");
      datatxnMBO.reset();
      // Results already marked PENDING are sent again until the client acknowledges them. Newly
      // recorded rows are marked only once no pending rows remain.
      if (datatxnMBO.getMbo(0) == null) // we don't have data
      {
        // mark the data for sending
        identifyDataTransactionResultToSend();
      }

      // Re-query so that rows just marked PENDING by the update are included.
      datatxnMBO.reset();
      mads = buildMobileAppMboData(datatxnMBO, beginIndex, endIndex, "_MOBILEDATATXNQ");
    }
    catch (Exception e)
    {
      MOBILEAPPSERVICELOGGER.error("Failed to get Mobile Mbo objects for MOBILEDATATXNQ", e);
      throw new MXApplicationException("mobile", "getDataTransactionResult");
    }
    return mads;
  }

  /**
   * Marks this device's newly recorded results (ackstatus null) as PENDING, so they form the next
   * batch to send.
   */
  protected void identifyDataTransactionResultToSend() throws MXException, RemoteException
  {
    Connection connection = null;
    PreparedStatement stmt = null;
    DBManager dbm = null;
    String appName = null;
    String userID = null;
    String mobileDeviceID = null;

    UserInfo ui = getUserInfo();
    appName = getMobileUserInfo().getApplicationName();
    userID = ui.getUserName();
    mobileDeviceID = getMobileUserInfo().getMobileId();

    try
    {
      dbm = MXServer.getMXServer().getDBManager();
      // Get DB Connection
      connection = dbm.getConnection(ui.getConnectionKey());

      StringBuffer sb = new StringBuffer();

      sb.append("update mobiledatatxnq set ackstatus = 'PENDING' ");
      sb.append(" where app = ? and userid = ? and mobiledeviceid = ?");
      // This indicates that this record is recently generated.
      sb.append(" and ackstatus is null");

      SqlFormat sqlf = new SqlFormat(sb.toString());
      stmt = connection.prepareStatement(sqlf.format());
      stmt.setString(1, appName);
      stmt.setString(2, userID);
      // The mobile id must be numeric. Otherwise parsing throws, the update is rolled back and a
      // system error is thrown.
      stmt.setLong(3, Long.valueOf(mobileDeviceID).longValue());
      stmt.executeUpdate();

      connection.commit();
    }
    catch (Exception ee)
    {
      MOBILEAPPSERVICELOGGER.error("Failed to Identify Data Transaction Result to send to device", ee);
      if (connection != null)
      {
        try
        {
          connection.rollback();
        }
        catch (SQLException e)
        {
          e.printStackTrace();
        }

      }
      throw new MXSystemException("mobile", "failtoidentifydatatxnrecs");
    }
    finally
    {
      try
      {
        if (stmt != null)
        {
          stmt.close();
        }
      }
      catch (Exception ee)
      {
        // ignore
      }
      if (dbm != null && connection != null)
      {
        dbm.freeConnection(ui.getConnectionKey());
      }

    }
  }

  /**
   * Deletes the data transaction results acknowledged by the client.
   * 
   * @exception MXException
   * @exception RemoteException
   */
  public void acknowledgeDataTransactionResult() throws MXException, RemoteException
  {

    Connection connection = null;
    PreparedStatement stmt = null;
    PreparedStatement stmt1 = null;
    DBManager dbm = null;
    String appName = null;
    String userID = null;
    String mobileDeviceID = null;

    UserInfo ui = getUserInfo();
    appName = getMobileUserInfo().getApplicationName();
    userID = ui.getUserName();
    mobileDeviceID = getMobileUserInfo().getMobileId();

    try
    {
      dbm = MXServer.getMXServer().getDBManager();
      // Get DB Connection
      connection = dbm.getConnection(ui.getConnectionKey());

      StringBuffer sb = new StringBuffer();

      // Only PENDING rows are deleted. Results recorded after the batch was marked still have a
      // null status, so they survive and go out in the next batch.
      sb.append("delete from mobiledatatxnq ");
      sb.append(" where app = ? and userid = ? and mobiledeviceid = ? ");
      sb.append(" and ackstatus = 'PENDING'");

      SqlFormat sqlf = new SqlFormat(sb.toString());
      stmt = connection.prepareStatement(sqlf.format());
      stmt.setString(1, appName);
      stmt.setString(2, userID);
      stmt.setLong(3, Long.valueOf(mobileDeviceID).longValue());
      stmt.executeUpdate();

      connection.commit();
    }
    catch (Exception ee)
    {
      MOBILEAPPSERVICELOGGER.error("Failed to acknowledge data transaction result", ee);
      if (connection != null)
      {
        try
        {
          connection.rollback();
        }
        catch (SQLException e)
        {
          e.printStackTrace();
        }

      }
      throw new MXSystemException("mobile", "failtodeletedatatxnrecs");
    }
    finally
    {
      try
      {
        if (stmt != null)
        {
          stmt.close();
        }
      }
      catch (Exception ee)
      {
        // ignore
      }

      try
      {
        if (stmt1 != null)
        {
          stmt1.close();
        }
      }
      catch (Exception ee)
      {
        // ignore
      }
      if (dbm != null && connection != null)
      {
        dbm.freeConnection(ui.getConnectionKey());
      }

    }
  }

  /**
   * Get the data transaction handler for the master mbo
   * 
   * @return DataTransactionHandler
   * @throws MXException
   * @throws RemoteException
   */
  protected DataTransactionHandler getDataTransactionHandler(String mobileMasterMboName) throws MXException, RemoteException
  {
    return (DataTransactionHandler) dataTransactionHandlers.get(mobileMasterMboName);
  }

  /**
   * Register the mobile application's data txn implementation
   * 
   * @throws MXException
   * @throws RemoteException
   */
  protected void registerDataTransactionHandler(String mobileMasterMboName, DataTransactionHandler dth) throws MXException, RemoteException
  {
    MobileAppMasterMboInfo mInfo = getMobileAppMasterMboInfo(mobileMasterMboName);
    if (mInfo == null)
    {
      return;
    }
    // A handler is kept only for a configured master mbo name. Other names are ignored without
    // error. It receives the current session's mobile user info, so that info must be set before
    // registering.
    dataTransactionHandlers.put(mobileMasterMboName, dth);
    dth.setMobileUserInfo(getMobileUserInfo());
  }

  protected void unregisterDataTransactionHandler(String mobileMasterMboName)
  {
    dataTransactionHandlers.remove(mobileMasterMboName);
  }

  /**
   * Get the attribute provider for the attribute
   * 
   * @return AttributeValueProvider
   */
  protected AttributeValueProvider getAttributeValueProvider(String attributeFullName)
  {
    return (AttributeValueProvider) attributeValueProviders.get(attributeFullName);
  }

  /**
   * Register the attribute value provider for the attribute.
   * 
   * @throws MXException
   * @throws RemoteException
   */
  protected void registerAttributeValueProvider(String attributeFullName, AttributeValueProvider avp) throws MXException, RemoteException
  {
    MobileAppMasterMboInfo mInfo = getMobileAppMasterMboInfo(attributeFullName);
    if (mInfo == null)
    {
      return;
    }
    attributeValueProviders.put(attributeFullName, avp);
  }

  protected void unregisterAttributeValueProvider(String attributeFullName)
  {
    attributeValueProviders.remove(attributeFullName);
  }

  /**
   * read the doclink properties. Cache the properties after the first retrieval.
   * 
   * @return
   */
  public Properties getDocLinkProperties()
  {
    // The cache counts only once it is non-empty. A failed load, or a resource with no entries, is
    // retried on the next call.
    if (null != docLinkProperties && !docLinkProperties.isEmpty())
    {
      return docLinkProperties;
    }
    InputStream is = null;
    try
    {
      is = this.getClass().getResourceAsStream("/doclink.properties");
      docLinkProperties.load(is);
      is.close();
    }
    catch (Exception e)
    {
      // A missing or unreadable resource is only logged, and callers then get empty properties.
      MOBILEAPPSERVICELOGGER.error("Failed to load /doclink.properties", e);
    }

    return docLinkProperties;

  }

  /**
   * Builds a file name that does not yet exist in the doc store directory by appending the current time to the
   * document name, before its extension.
   */
  private String getUniqueAttachDocFileName(String docStoreDir, String fileName)
  {
    String nameToUpload = docStoreDir + File.separator + fileName;
    String appendString = "";
    String docName = fileName; // just for appending date.
    String extension = "";
    // Only a dot after the first character splits off the extension. "report.pdf" yields "report"
    // + current millis + ".pdf". "archive.tar.gz" keeps only ".gz". ".profile" gets the millis
    // appended at the end.
    int x = fileName.lastIndexOf(".");
    if (x > 0)
    {
      extension = fileName.substring(x);
      docName = fileName.substring(0, x);
    }

    // The clock is read again until the candidate file does not exist. Only the file name is
    // returned, without the directory.
    do
    {
      Date d = new Date(); // use current date time
      appendString = docName + d.getTime() + extension;
      nameToUpload = docStoreDir + File.separator + appendString;

    }
    while (new File(nameToUpload).exists() == true);

    return appendString;
  }

  /**
   * Deletes every attachment file recorded for the failed transaction, ignoring any delete that
   * fails. The list is then replaced, so files are never deleted twice.
   */
  protected void removeAttachDocsWritten()
  {
    int size = attachDocsWritten.size();
    for (int i = 0; i < size; i++)
    {
      String fileName = (String) attachDocsWritten.get(i);
      File f = new File(fileName);
      f.delete();
    }
    attachDocsWritten = new ArrayList();
    return;
  }
}
