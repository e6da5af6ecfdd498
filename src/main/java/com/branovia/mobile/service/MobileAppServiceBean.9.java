package com.branovia.mobile.service;

import com.branovia.mobile.util.logging.MobileLoggers;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import psdi.app.mobiledata.virtual.MobCountAnalysisSetRemote;
import psdi.app.mobiledata.virtual.MobileDataAnalysisSetRemote;
import psdi.mbo.MaximoDD;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class MobileAppServiceBean extends UnicastRemoteObject implements MobileAppServiceBeanRemote,
        MobileLoggers {

    private Vector snapshotChunks = new Vector();
    private int snapshotChunkSize = 500 * 1024; // default chunk size

    public void cleanupErrTransactionData(MobileAppMbo mboFromMobile, boolean cleanAdhocErr)
            throws MXException, RemoteException {
        if (mboFromMobile.isNull("_ADHOCERR")) {
            return;
        }
        MobileAppInfo mobileAppInfo = getMobileAppInfo();
        String dataGroup = mboFromMobile.getName();
        String recordId = (new StringBuilder()).append( mboFromMobile.getId()).toString();
        String adhocQueryErrId = mboFromMobile.getStringValue("_ADHOCERR");
        MobileAppMasterMboInfo dgInfo = mobileAppInfo.getMobileAppMasterMboInfo(dataGroup);
        if (dgInfo == null) {
            return;
        }
        String appMbo = dgInfo.getMboName();
        if (appMbo == null) {
            return;
        }
        // clean up data transaction queue and adhoc query record
        if (cleanAdhocErr) {
            clearGroupFilterCache(dgInfo.getName());
            MboSetRemote msr1 = (MboSetRemote) getMboSet(appMbo);
            applyGroupFilter(dgInfo, msr1, null);

            String dataGroupWhereClause = msr1.getWhere();

            MboSetInfo msi = getMaximoDD().getMboSetInfo(appMbo);
            String appMboUniqIdName = msi.getUniqueIDName();
            String appTable = msi.getEntityName();
            StringBuffer whereClause = new StringBuffer();
            whereClause.append("recordid=:1 and app=:2 and userid=:3 and datagroup =:4 and ");
            whereClause.append("recordid in ");
            whereClause.append("(select ");
            whereClause.append(appMboUniqIdName);
            whereClause.append(" from ");
            whereClause.append(appTable);
            whereClause.append(" where ");
            if (dataGroupWhereClause.length() > 0) {
                whereClause.append(dataGroupWhereClause);
                whereClause.append(" and ");
            }
            whereClause.append(" exists (select ownerrecordid from mobiledatatxnq where ");
            whereClause
                    .append(" app=:5 and userid=:6 and datagroup=:7 and mobiledatatxnqid=:8 and iserror=:yes and ");
            whereClause.append(appTable);
            whereClause.append(".");
            whereClause.append(appMboUniqIdName);
            whereClause.append(" = ownerrecordid) ");
            whereClause.append(") ");

            String temp = null;
            String temp1 = null;
            SqlFormat sql = null;
            sql = new SqlFormat(getUserInfo(), whereClause.toString());
            sql.setObject(1, "MOBILEADHOCQUERY", "RECORDID", recordId);
            sql.setObject(2, "MOBILEADHOCQUERY", "APP", getApplicationName());
            sql.setObject(3, "MOBILEADHOCQUERY", "USERID", getUserInfo().getUserName());
            sql.setObject(4, "MOBILEADHOCQUERY", "DATAGROUP", dataGroup);

            sql.setObject(5, "MOBILEADHOCQUERY", "APP", getApplicationName());
            sql.setObject(6, "MOBILEADHOCQUERY", "USERID", getUserInfo().getUserName());
            sql.setObject(7, "MOBILEADHOCQUERY", "DATAGROUP", dataGroup);
            sql.setObject(8, "MOBILEDATATXNQ", "MOBILEDATATXNQID", adhocQueryErrId);
            temp = sql.format();

            msr1 = (MboSetRemote) getMboSet("MOBILEADHOCQUERY");
            msr1.setWhere(temp);
            msr1.deleteAll();
            msr1.save();
            msr1.reset();
        }

        // clean up the regular error data if any
        MboSetRemote msr = (MboSetRemote) getMboSet("MOBILEDATATXNQ");
        msr.setQbeExactMatch(true);
        msr.setQbe("APP", getApplicationName());
        msr.setQbe("USERID", getUserInfo().getUserName());
        msr.setQbe("OWNERDATAGROUPNAME", dataGroup);
        msr.setQbe("OWNERRECORDID", recordId);
        msr.setQbe("MOBILEDATATXNQID", adhocQueryErrId);
        msr.deleteAll();
        msr.save();
        msr.reset();
    }

    public void cleanupRegularErrTransactionData(MobileAppMbo mboFromMobile) throws MXException,
            RemoteException {

            Connection con = null;
            PreparedStatement pstmt = null;
            DBManager dbM = null;
        	UserInfo userInfo = getUserInfo();

        	String appName = this.getMobileUserInfo().getApplicationName();
		String userId = userInfo.getUserName();
		String deviceId = this.getMobileUserInfo().getMobileId();
		String dataGroup = mboFromMobile.getName();
		String recordId = (new StringBuilder())
		.append(mboFromMobile.getId()).toString();
        try {
            dbM = MXServer.getMXServer().getDBManager();
            con = dbM.getConnection(userInfo.getConnectionKey());
            StringBuffer sql = new StringBuffer();
            sql.append("delete from mobiledatatxnq ");
            sql.append(" where app = ? and userid = ? and mobiledeviceid = ? ");
            sql.append(" and iserror=:yes and ownerdatagroupname=? and ownerrecordid=? ");

            SqlFormat sqlf = new SqlFormat(sql.toString());
            pstmt = con.prepareStatement(sqlf.format());
            pstmt.setString(1, appName);
            pstmt.setString(2, userId);
            pstmt.setLong(3, (new Long(deviceId)).longValue());
            pstmt.setString(4, dataGroup);
            pstmt.setLong(5, (new Long(recordId)).longValue());

            pstmt.executeUpdate();
            con.commit();
        } catch (Exception e) {
            MOBILEAPPSERVICELOGGER.error("Failed to cleanup data transaction result", e);
            if (con != null)
                try {
                    con.rollback();
                } catch (SQLException se) {
                    se.printStackTrace();
                }

            throw new MXSystemException("mobile", "failtodeletedatatxnrecs");
        } finally {
            try {
                if (pstmt != null)
                    pstmt.close();
            } catch (Exception e1) {
            }
            if (dbM != null && con != null)
                dbM.freeConnection(userInfo.getConnectionKey());
        }

    }

    //Change the mobile attribute values in the given app mbo following the difference
    //between the mobile mbo with user changes (child mbo) and the app mbo (parent mbo)
    protected void applyUserChanges(MobileAppMbo appMbo, MobileAppMbo mboFromMobile,
            String adhocQueryErrId, String adHocQueryErrMsg) throws MXException, RemoteException {

        MobileAppMasterMboInfo mami = getMobileAppInfo().getMobileAppMasterMboInfo(appMbo.getName());
        if (mami == null)
            return;

        //Handle the main mbo attributes
        int numberOfAttributes = mami.getAttributeCount();
        for (int i = 0; i < numberOfAttributes; i++) {
            MobileAppMasterMboAttributeInfo attrInfo = mami.getAttributeInfo(i);
            if (attrInfo.isInternal()) {
                //set the value of the internal attributes
                setMobileAppMboAttributeValue(attrInfo.getName(), appMbo, mboFromMobile, attrInfo
                        .getDataType());
            } else if (mboFromMobile.isModified(i)) {
                //set the value of modified attributes
                setMobileAppMboAttributeValue(attrInfo.getName(), appMbo, mboFromMobile, attrInfo
                        .getDataType());
            }
        }

        if (mami.getAttributeInfo("_DONE") != null)
            appMbo.setBooleanValue("_DONE", false);

        if (mami.getAttributeInfo("_ADHOCERR") != null)
            appMbo.setLongValue("_ADHOCERR", (new Long(adhocQueryErrId)).longValue());

        if (mami.getAttributeInfo("_ERRMSG") != null)
            mboFromMobile.setStringValue("_ERRMSG", adHocQueryErrMsg);

        //Handle the dependent mbos
        String[] dependentNames = mami.getDependentNames();
        for (int i = 0; i < dependentNames.length; i++) {
            HashMap useModifiedDeps = new HashMap();
            String dependentName = mami.getDependentInfo(dependentNames[i]).getName();
            Enumeration mboFromMobileDeps = mboFromMobile.getDependents(dependentName);
            while (mboFromMobileDeps.hasMoreElements()) {

                MobileAppMbo mboFromMobileDep = (MobileAppMbo) mboFromMobileDeps.nextElement();
                if (mboFromMobileDep.isModified()) {
                    long key = mboFromMobileDep.getId();
                    useModifiedDeps.put(new Long(key), mboFromMobileDep);
                }
            }

            HashMap appMboDeps = new HashMap();
            Enumeration appMboDepsEn = appMbo.getDependents(dependentName);
            while (appMboDepsEn.hasMoreElements()) {
                MobileAppMbo appMboDep = (MobileAppMbo) appMboDepsEn.nextElement();
                long key2 = appMboDep.getId();
                appMboDeps.put(new Long(key2), appMboDep);
            }

            Iterator iterator = useModifiedDeps.keySet().iterator();
            MobileAppMbo mark, newDep;

            while (iterator.hasNext()) {
                Object depKey = iterator.next();
                mark = (MobileAppMbo) useModifiedDeps.get(depKey);
                if (mark.isNew()) {
                    //add the new dependent records
                    newDep = new MobileAppMbo();
                    applyUserChanges(newDep, mark, adhocQueryErrId, adHocQueryErrMsg);
                    appMbo.addDependent(dependentName, newDep);
                } else if (mark.isDeleted()) {
                    //do not really delete associate mbos, just reset all value backs to 
                    //what server's user sees. If the deleted mbo can not be found, do nothing.
                    newDep = (MobileAppMbo) appMboDeps.get(depKey);
                    if (newDep != null) {
                        applyUserChanges(newDep, mark, adhocQueryErrId, adHocQueryErrMsg);
                    }
                } else { //simple update
                    newDep = (MobileAppMbo) appMboDeps.get(depKey);
                    if (newDep != null)
                        applyUserChanges(newDep, mark, adhocQueryErrId, adHocQueryErrMsg);
                }
            }
        }
    }

    protected void setMobileAppMboAttributeValue(String attrName, MobileAppMbo toMbo,
            MobileAppMbo fromMbo, int expectedType) throws MXException, RemoteException {
        if (fromMbo.isNull(attrName)) {
            toMbo.setNullValue(attrName);
            return;
        }

        switch (expectedType) {
        case 1:
        case 2:
        case 3:
            toMbo.setStringValue(attrName, fromMbo.getStringValue(attrName));
            break;

        case 4:
            toMbo.setIntValue(attrName, fromMbo.getIntValue(attrName));
            break;

        case 5:
            toMbo.setLongValue(attrName, fromMbo.getLongValue(attrName));
            break;

        case 6:
            toMbo.setFloatValue(attrName, fromMbo.getFloatValue(attrName));
            break;

        case 7:
        case 13:
            toMbo.setDoubleValue(attrName, fromMbo.getDoubleValue(attrName));
            break;

        case 8:
            toMbo.setBooleanValue(attrName, fromMbo.getBooleanValue(attrName));
            break;

        case 11:
        case 10:
        case 9:
            toMbo.setLongValue(attrName, fromMbo.getDateValue(attrName).getTime());
            break;

        case 12:
            toMbo.setBinaryValue(attrName, fromMbo.getBinaryValue(attrName));
            break;

        default:
            toMbo.setStringValue(attrName, fromMbo.getStringValue(attrName));
            break;
        }
    }

    //get the current server timestamp
    public Date getCurrentServerTime() throws MXException, RemoteException {

        getMobileUserInfo().getUserInfo().getLocale();
        getMobileUserInfo().getUserInfo().getTimeZone();

        return MXServer.getMXServer().getDate();
    }

    public void doNothing() throws MXException, RemoteException {

    }

    public void addSnapshotChunk(Integer n, byte[] chunk) throws MXException, RemoteException {

        if (n == null) {
            return;
        }

        if (n.intValue() == 0) {
            snapshotChunks = new Vector();
        }

        snapshotChunks.add(chunk);

    }

    public void storeSnapshotChunks(String deviceId) throws MXException, RemoteException {

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int n = snapshotChunks.size();

            for (int i = 0; i < n; i++) {
                baos.write((byte[]) (byte[]) snapshotChunks.get(i));
            }
            baos.flush();

            storeSnapshot(baos.toByteArray(), deviceId);

            snapshotChunks = new Vector();

        } catch (IOException ex) {
            throw new MXSystemException("mobile", "failtostoresnapshot", ex);
        }

    }

    public void storeSnapshot(byte[] snapshot, String deviceId) throws MXException, RemoteException {
        MboSetRemote msr = getMboSet("MOBILESNAPSHOT");
        msr.setQbeExactMatch(true);
        msr.setQbe("USERID", deviceId);
        msr.setQbe("APP", getApplicationName());
        msr.reset();

        MboRemote mbo = msr.getMbo(0);
        if (mbo == null) {
            mbo = msr.add();
            mbo.setValue("USERID", deviceId);
            mbo.setValue("APP", this.getApplicationName());
        }

        mbo.setValue("CHECKINTIME", MXServer.getMXServer().getDate());
        mbo.setValue("CHECKINUSERID", this.getUserInfo().getUserName());
        mbo.setValue("SNAPSHOTDATA", snapshot);
        msr.save();
    }

    public void removeSnapshot() throws MXException, RemoteException {
        MboSetRemote msr = getMboSet("MOBILESNAPSHOT");
        msr.setQbeExactMatch(true);
        msr.setQbe("USERID", getUserInfo().getUserName());
        msr.setQbe("APP", this.getApplicationName());
        msr.reset();

        MboRemote mbo = msr.getMbo(0);
        if (mbo != null) {
            mbo.delete();
            msr.save();
            msr.reset();
        }
    }

    public byte[] retrieveSnapshot() throws MXException, RemoteException {
        MboSetRemote msr = getMboSet("MOBILESNAPSHOT");
        msr.setQbeExactMatch(true);
        msr.setQbe("USERID", getUserInfo().getUserName());
        msr.setQbe("APP", this.getApplicationName());
        msr.reset();

        MboRemote mbo = msr.getMbo(0);
        if (mbo == null)
            return null;

        return mbo.getBytes("SNAPSHOTDATA");
    }

    public Integer getSnapshotChunks(Integer chunkSize) throws MXException, RemoteException {
        MboSetRemote msr = getMboSet("MOBILESNAPSHOT");
        msr.setQbeExactMatch(true);
        msr.setQbe("USERID", getUserInfo().getUserName());
        msr.setQbe("APP", this.getApplicationName());
        msr.reset();

        MboRemote mbo = msr.getMbo(0);
        if (mbo == null)
            return new Integer(0);

        if (chunkSize != null) {
            snapshotChunkSize = chunkSize.intValue();
        }

        int chunks = mbo.getBytes("SNAPSHOTDATA").length / snapshotChunkSize + 1;
        return new Integer(chunks);
    }

    public byte[] retrieveSnapshotChunk(Integer chunkIndex) throws MXException, RemoteException {
        if (chunkIndex == null || chunkIndex.intValue() < 0) {
            return null;
        }

        MboSetRemote msr = getMboSet("MOBILESNAPSHOT");
        msr.setQbeExactMatch(true);
        msr.setQbe("USERID", getUserInfo().getUserName());
        msr.setQbe("APP", this.getApplicationName());
        msr.reset();

        MboRemote mbo = msr.getMbo(0);
        if (mbo == null)
            return null;

        byte[] data = mbo.getBytes("SNAPSHOTDATA");

        int start = chunkIndex.intValue() * snapshotChunkSize;
        if (start >= data.length)
            return null;

        int end = start + snapshotChunkSize;
        if (end > data.length)
            end = data.length;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        for (int i = start; i < end; i++) {
            baos.write(data[i]);
        }

        return baos.toByteArray();

    }

    public void analyzeData(MboSetRemote msr, MobileUserInfo mobileUserInfo, String deviceId, boolean includeFilter)
		throws MXException, RemoteException {
	String[] dataGroups = new String[0];
	Hashtable virtualData = null;
	long startTime = System.currentTimeMillis();
	boolean isWorkOrder = false;
	String[] doneWo = null;
	if (includeFilter){
	
		doneWo = getSmartRefreshOrder( dataGroups );
	}	
	else{
		doneWo = getSmartWorkRefreshOrder( dataGroups );
		isWorkOrder = true;
	}	

	int toLength = doneWo.length;
	for (int i=0; i< toLength; i++){
		String toDawnload = doneWo[i];
		int index = toDawnload.indexOf(":");
		if (index > 0){
			toDawnload = toDawnload.substring(0, index);
		}
		boolean ok = virtualDownload(toDawnload, isWorkOrder);
	}	

	long endTime = System.currentTimeMillis();

	if (doneWo != null) {
		IncrementalUpdateService incrementalUpdateService = getIncrementalUpdateService();
		virtualData = incrementalUpdateService.getVirtualMobileUserData(mobileUserInfo);
		Enumeration enumIds = virtualData.keys();
		String key;
		String enV;
		int totalCount = 0;
	     int count = 0;

	     TreeMap tempTree = new TreeMap();
	     while ( enumIds.hasMoreElements() )
	     {   
	     	key = enumIds.nextElement().toString();
	  	    enV = virtualData.get( key ).toString();
		count = Integer.parseInt( enV );
		totalCount += count;
	     	tempTree.put( key, enV );
	     }

	     Set keys = tempTree.keySet();
	     Iterator it = keys.iterator();


	     while ( it.hasNext() )
	     {
	     	String dgName = ( String ) it.next();
	     	String dgCount = (String) tempTree.get( dgName );
	     	msr.addAtEnd();
	     	msr.getMbo().setValue( "datagroup", dgName);
	     	msr.getMbo().setValue( "count", dgCount );
	     }
		((MobileDataAnalysisSetRemote) msr).setProcessTime(Long.toString (endTime- startTime ));
		((MobileDataAnalysisSetRemote) msr).setTotalCount(totalCount);
    	Connection con = null;
		try {
    		con = getConnection(mobileUserInfo.getUserInfo());
    		String userid = mobileUserInfo.getUserInfo().getLoginID().toUpperCase();
    		incrementalUpdateService.deleteDeviceData(con,mobileUserInfo, userid, mobileUserInfo.getMobileId(), deviceId );
			con.commit();
		}
		catch ( Exception ex )
		{
			MOBILEAPPSERVICELOGGER.error("Failed to clear the analaysis data from MD table ", ex);
			try 
			{
				if ( con != null ) con.rollback();
			} 
			catch ( Exception ex2 )
			{ }			
		}
		finally 
		{ 
			try 
			{
				if ( con != null ) freeConnection(mobileUserInfo.getUserInfo());
			} 
			catch ( Exception ex3 )
			{ }
		}		
	}	
}

private boolean virtualDownload(String dataGroup, boolean smartWork)  throws MXException, RemoteException{
	
	MobileAppMboData mobileAppMboData = null;
	String[] autoDownDataGroups = new String[0];
	int ifromId = 0;
	int ipageSize = 50;	
	do
	{   
		mobileAppMboData = getIncrementalUpdateOfMobileMbos(dataGroup,autoDownDataGroups, new Integer(ifromId), new Integer(ipageSize), new Boolean(smartWork));
		if ( mobileAppMboData.isMoreAvailable()) ifromId += mobileAppMboData.getSize();
	} 
	while ( mobileAppMboData.isMoreAvailable());	
	return true;
}

public void analyzeCount(MobCountAnalysisSetRemote msr, MobileUserInfo mobileUserInfo) throws MXException, RemoteException{
	int recCnt=0;
	recCnt=msr.count();
	String clause;
	MaximoDD maximoDD = MXServer.getMXServer().getMaximoDD();
	String appMbo=null;
	String appDataStore=null;
	String dgName =null;
	try
	{
		for(int i=0 ;i<recCnt;i++)
		{
			
			MboRemote mbo = msr.getMbo(i);
			dgName = mbo.getString("datagroup");
			MobileAppMasterMboInfo dataGroup = MobileDD.getMobileDD().getMobileAppInfo(this.getApplicationName()).getMobileAppMasterMboInfo(dgName);
			appMbo=dataGroup.getMboName();
			MboSetInfo  msi = maximoDD.getMboSetInfo(appMbo);	
			appDataStore = msi.getEntityName();
			try
			{
				String tempSQL="select count(*) from " + appDataStore  + " where ";   
				clause=" (" + mbo.getString("clause");
				if((!mbo.isNull("whereclause")) && (mbo.getString ("whereclause").length() > 0))
					 clause += " and " + mbo.getString("whereclause") + ") ";
				else
					clause += ") ";
				String tempSql=tempSQL + clause;
				clause =(String) new MobileSqlFormat(mobileUserInfo,clause).format();
				mbo.setValue("executedsql",tempSql,2L);
				
				MboSetRemote mboSet = MXServer.getMXServer().getMboSet(appDataStore, mobileUserInfo.getUserInfo());
				mboSet.setWhere(clause);
				mboSet.reset();
				tempSQL="select count(*) from " + appDataStore  + " where ";
				tempSql=tempSQL + mboSet.getCompleteWhere();
				mbo.setValue("executedsql",tempSql,2L);
				int recCount=Integer.valueOf(""+mboSet.count());
				mbo.setValue("count",recCount,2L);
				msr.save();
				mboSet.cleanup();
			}
			catch ( Exception e)
			{
				mbo.setValue("count",-1,2L);
				mbo.setValue("countdisplay", "Error", 2L);
				mbo.setValue("error", e.getMessage(), 11L);
				MOBILEAPPSERVICELOGGER.error("Failed to execute the user query ", e);
			}
	    }
	}
	catch ( Exception e)
	{
		MOBILEAPPSERVICELOGGER.error("Failed to execute user queries", e);
	}
}

}
