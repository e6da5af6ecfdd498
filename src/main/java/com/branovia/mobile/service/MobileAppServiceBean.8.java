package com.branovia.mobile.service;

import com.branovia.mobile.util.logging.MobileLoggers;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import psdi.app.signature.MaxUserRemote;
import psdi.app.signature.MaxUserSetRemote;
import psdi.app.signature.SignatureServiceRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class MobileAppServiceBean extends UnicastRemoteObject implements MobileAppServiceBeanRemote, MobileLoggers {

    private MobileUserInfo mobileUserInfo;

    public void changeExpiredPassword(String old_password, String new_password) throws MXException, RemoteException {

        String userId = getUserInfo().getUserName();
        MXServer mx = MXServer.getMXServer();
        SignatureServiceRemote signatureServ;

        if (mx.getMXServerInfo().useAppServerSecurity() == true)
            return;

        boolean passwordExpired = false;
        signatureServ = (SignatureServiceRemote) mx.lookup("SIGNATURE");
        if (signatureServ.hasPasswordExpired(getUserInfo().getLoginID(), getUserInfo())) {
            passwordExpired = true;
        }

        if (!passwordExpired) {
            return;
        }

        SecurityService securityserv = (SecurityService) mx.lookup("SECURITY");
        UserInfo userInfo = securityserv.getUserInfo(userId);

        if (!securityserv.getProfile(userInfo.getUserName()).getAppOptionAuth("CHANGEPSWD", "SAVE", null)) {
            throw new MXApplicationException("mobile", "pwchangepermissionneeded");
        }

        MaxUserSetRemote muset = (MaxUserSetRemote)mx.getMboSet("MAXUSER", userInfo);

        muset.setApp("CHANGEPSWD");

        MboSetRemote temp = muset;
        temp.setQbeExactMatch(true);
        temp.setQbe("USERID", userId);

        MaxUserRemote musermbo = (MaxUserRemote)muset.getMbo(0);
        musermbo.setValue("PASSWORDOLD", old_password);
        musermbo.setValue("passwordinput", new_password, 2);
        musermbo.setValue("passwordcheck", new_password, 2);
        musermbo.setValue("forceexpiration", false, 2);
        musermbo.setValue("synchpasswords", true, 2);

        muset.save();

    }

    public void createAdHocQuery(String datagroupName, String recordId) throws MXException, RemoteException {
        createAdHocQuery(datagroupName, null, recordId);
    }

    public void createAdHocQuery(String datagroupName, String description, String recordId) throws MXException, RemoteException {
        MobileDD mobileDD = MobileDD.getMobileDD();
        MobileAppInfo appInfo = mobileDD.getMobileAppInfo(getApplicationName());
        MobileAppMasterMboInfo masterMboInfo = appInfo.getMobileAppMasterMboInfo(datagroupName);

        if(masterMboInfo == null) {
            return;
        }

        if(masterMboInfo.isLocalWorkset() || masterMboInfo.isLocalWorksetUpload()) {
            // AdHoc queries are only supported if you have a regular 'download' at the top level. if the top level is
            // a local workset download or upload, then we don't support it.
            return;
        }

        if(masterMboInfo.getParent() != null) {
            // AdHoc queries can only be made on a master MBO.
            return;
        }

        String userId = getUserInfo().getUserName();
        MXServer mx = MXServer.getMXServer();
        MboSetRemote adhocQuerySet = mx.getMboSet("MOBILEADHOCQUERY", getUserInfo());
        adhocQuerySet.setQbeExactMatch(true);
        adhocQuerySet.setQbe("APP", getApplicationName());
        adhocQuerySet.setQbe("USERID", userId);
        adhocQuerySet.setQbe("DATAGROUP", datagroupName);
        adhocQuerySet.setQbe("RECORDID", recordId);
        adhocQuerySet.reset();

        if(adhocQuerySet.getMbo(0) == null) {
            // add a new adhoc record.
            MboRemote newAdhoc = adhocQuerySet.add();
            newAdhoc.setValue("APP", getApplicationName());
            newAdhoc.setValue("USERID", userId);
            newAdhoc.setValue("DATAGROUP", datagroupName);
            newAdhoc.setValue("RECORDID", recordId);

            if(description != null) {
                newAdhoc.setValue("DESCRIPTION", description);
            }

            adhocQuerySet.save();
        }
    }

    public void removeAdHocQueryList() throws MXException, RemoteException {
        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = getConnection(getUserInfo());
            ps = conn.prepareStatement("delete from mobileadhocquery where app=? and userid=?");
            ps.setString(1, getApplicationName());
            ps.setString(2, getUserInfo().getUserName());
            ps.executeUpdate();
            conn.commit();
        } catch(Exception le) {
            try {
                if(conn != null) {
                    conn.rollback();
                }
            } catch(Exception e) {}
        } finally {
            try {
                if(ps != null) {
                    ps.close();
                }
            } catch(Exception e) {}

            try {
                if(conn != null) {
                    freeConnection(getUserInfo());
                }
            } catch(Exception e) {}
        }
    }

    public String getAdHocQueryWhere(String datagroupName) throws MXException, RemoteException {
        MboSetRemote adhocQuerySet = null;
        MobileDD mobileDD = MobileDD.getMobileDD();
        MobileAppInfo appInfo = mobileDD.getMobileAppInfo(getApplicationName());
        MobileAppMasterMboInfo masterMboInfo = appInfo.getMobileAppMasterMboInfo(datagroupName);

        if(masterMboInfo == null) {
            return "";
        }

        MXServer mx = MXServer.getMXServer();
        String mboName = masterMboInfo.getMboName();
        MboSetInfo mboSetInfo = mx.getMaximoDD().getMboSetInfo(mboName);
        if(mboSetInfo == null) {
            return "";
        }

        UserInfo userInfo = getUserInfo();
        String userId = getUserInfo().getUserName();
        adhocQuerySet = mx.getMboSet("MOBILEADHOCQUERY", userInfo);
        adhocQuerySet.setQbeExactMatch(true);
        adhocQuerySet.setQbe("APP", getApplicationName());
        adhocQuerySet.setQbe("USERID", userId);
        adhocQuerySet.setQbe("DATAGROUP", datagroupName);

        String uniqueId = mboSetInfo.getUniqueIDName();
        if(uniqueId == null) {
            return "";
        }

        ArrayList recordIdList = new ArrayList();
        int count = 0;
        MboRemote adhocQueryMbo = null;
        while((adhocQueryMbo = adhocQuerySet.getMbo(count)) != null) {
            long recordId = adhocQueryMbo.getLong("RECORDID");
            recordIdList.add(new Long(recordId));
            count++;
        }

        int sizeOfRecordIdList = recordIdList.size();
        if(sizeOfRecordIdList == 0) {
            return "";
        }

        StringBuffer valuelistStr = new StringBuffer("(");
        for(int i=0; i<sizeOfRecordIdList; i++) {
            if(i > 0) {
                valuelistStr.append(",");
            }
            valuelistStr.append(":" + (i+1));
        }
        valuelistStr.append(")");

        SqlFormat sqlf = new SqlFormat(getUserInfo(), valuelistStr.toString());
        for(int i=0; i<sizeOfRecordIdList; i++) {
            Long recordId = (Long) recordIdList.get(i);
            sqlf.setObject(i+1, "MOBILEADHOCQUERY", "RECORDID", "" + recordId);
        }

        String valuelist = sqlf.format();

        StringBuffer newFilter = new StringBuffer();
        newFilter.append("(");
        newFilter.append(uniqueId.toLowerCase());
        newFilter.append(" in ");
        newFilter.append(valuelist);
        newFilter.append(")");
        return newFilter.toString();
    }

    public void applyAdHocFilter(MobileAppMasterMboInfo masterMboInfo, MboSetRemote masterMboSet) throws MXException, RemoteException {
        String datagroupName = masterMboInfo.getName();

        String newFilter = getAdHocQueryWhere(datagroupName);
        if(newFilter.length() == 0) {
            return;
        }

        // apply adhoc filter

        String whereClause = masterMboSet.getWhere();
        if(whereClause == null) {
            masterMboSet.setWhere(newFilter);
        } else if(whereClause.length() > 0) {
            StringBuffer newWhereClause = new StringBuffer();
            newWhereClause.append("(");
            newWhereClause.append(newFilter);
            newWhereClause.append(")");
            newWhereClause.append(" or ");
            newWhereClause.append("(");
            newWhereClause.append(whereClause);
            newWhereClause.append(")");
            masterMboSet.setWhere(newWhereClause.toString());
        } else {
            masterMboSet.setWhere(newFilter);
        }
    }

    public void applyAdHocFilter(MobileAppMasterMboInfo masterMboInfo, MboSetRemote masterMboSet, String recordId) throws MXException, RemoteException {
        String datagroupName = masterMboInfo.getName();
        MobileDD mobileDD = MobileDD.getMobileDD();
        MobileAppInfo appInfo = mobileDD.getMobileAppInfo(getApplicationName());

        String appliedFilter = getIncrementalUpdateService().getAdHocFilterWhere(appInfo, getMobileUserInfo(), masterMboInfo);
        String newFilter = getAdHocQueryWhere(datagroupName, recordId);

        // apply adhoc filter
        if(newFilter.length() == 0) {
            // the newFilter couldn't be found, so append 1=2, which will guarantee a blank set
            StringBuffer newWhereClause = new StringBuffer();
            newWhereClause.append("(1=2)");
            newWhereClause.append(" or ");

            newWhereClause.append(appliedFilter);
            masterMboSet.setWhere(newWhereClause.toString());
            return;
        }
        String whereClause = masterMboSet.getWhere();
        if(whereClause == null) {
            StringBuffer newWhereClause = new StringBuffer();
            newWhereClause.append(newFilter);
            newWhereClause.append(" or ");
            newWhereClause.append(appliedFilter);
            masterMboSet.setWhere(newWhereClause.toString());
        } else if(whereClause.length() > 0) {
            StringBuffer newWhereClause = new StringBuffer();
            newWhereClause.append("(");
            newWhereClause.append(newFilter);
            newWhereClause.append(")");
            newWhereClause.append(" and ");
            newWhereClause.append("(");
            newWhereClause.append(whereClause);
            newWhereClause.append(")");

            // apply the non-clearable applied filter.
            StringBuffer completeWhereClause = new StringBuffer();
            completeWhereClause.append(newWhereClause);
            completeWhereClause.append(" or ");
            completeWhereClause.append(appliedFilter);

            masterMboSet.setWhere(completeWhereClause.toString());
        } else {
            StringBuffer newWhereClause = new StringBuffer();
            newWhereClause.append(newFilter);
            newWhereClause.append(" or ");
            newWhereClause.append(appliedFilter);
            masterMboSet.setWhere(newWhereClause.toString());
        }
    }

    public String getAdHocQueryWhere(String datagroupName, String recordId) throws MXException, RemoteException {
        MboSetRemote adhocQuerySet = null;

        MobileDD mobileDD = MobileDD.getMobileDD();
        MobileAppInfo appInfo = mobileDD.getMobileAppInfo(getApplicationName());
        MobileAppMasterMboInfo masterMboInfo = appInfo.getMobileAppMasterMboInfo(datagroupName);

        if(masterMboInfo == null) {
            return "(1=2)"; // return empty set
        }

        MXServer mx = MXServer.getMXServer();
        String mboName = masterMboInfo.getMboName();
        MboSetInfo mboSetInfo = mx.getMaximoDD().getMboSetInfo(mboName);
        if(mboSetInfo == null) {
            return "(1=2)"; // return empty set
        }

        UserInfo userInfo = getUserInfo();
        String userId = getUserInfo().getUserName();

        adhocQuerySet = mx.getMboSet("MOBILEADHOCQUERY", userInfo);
        adhocQuerySet.setQbeExactMatch(true);
        adhocQuerySet.setQbe("APP", getApplicationName());
        adhocQuerySet.setQbe("USERID", userId);
        adhocQuerySet.setQbe("DATAGROUP", datagroupName);
        adhocQuerySet.setQbe("RECORDID", recordId);

        String uniqueId = mboSetInfo.getUniqueIDName();
        if(uniqueId == null) {
            return "(1=2)"; // return empty set
        }

        StringBuffer valuelistStr = new StringBuffer(uniqueId.toLowerCase());
        valuelistStr.append("=:1");

        SqlFormat sqlf = new SqlFormat(getUserInfo(), valuelistStr.toString());
        sqlf.setObject(1, "MOBILEADHOCQUERY", "RECORDID", recordId);
        String valuelist = sqlf.format();

        StringBuffer newFilter = new StringBuffer();
        newFilter.append("(");
        newFilter.append(valuelist);
        newFilter.append(")");
        return newFilter.toString();
    }

    public String[] getAdHocRefreshOrder(String datagroupName) throws MXException, RemoteException {
        Vector sortedDatagroups = new Vector();
        Vector masterDatagroups = new Vector();

        sortedDatagroups.add(datagroupName);
        masterDatagroups.add(datagroupName);

        MobileAppInfo appInfo = getMobileAppInfo();
        Hashtable processed = new Hashtable();
        Vector unprocessed = new Vector();
        unprocessed.add(datagroupName);

        while(unprocessed.size() != 0) {
            String dependsonDatagroup = (String)unprocessed.get(0);

            Iterator itr = appInfo.getAllMobileAppMasterMboInfo();
            while(itr.hasNext()) {
                MobileAppMasterMboInfo masterInfo = (MobileAppMasterMboInfo) itr.next();
                if(masterInfo.getParent() != null || masterInfo.isLocalWorkset() || masterInfo.isLocalWorksetUpload()) {
                    continue;
                }

                // build a list of each top level adhoc query that we care about.
                Iterator itr2 = masterInfo.getDependentFilters();
                while(itr2.hasNext()) {
                    MobileAppMboDependentFilter dependentFilter = (MobileAppMboDependentFilter)itr2.next();
                    String dependsonDatagroup2 = dependentFilter.getDependsonMobileMboName();
                    if(dependsonDatagroup2.equalsIgnoreCase(dependsonDatagroup)) {
                        if(processed.get(masterInfo.getName()) == null) {
                            sortedDatagroups.add(masterInfo.getName());
                            masterDatagroups.add(masterInfo.getName());
                            unprocessed.add(masterInfo.getName());
                        }
                    }
                }
            }

            processed.put(dependsonDatagroup, dependsonDatagroup);
            unprocessed.remove(0);
        }

        // place the dependson datagroup immediately before the downstream datagroup
        for(int i=0; i<masterDatagroups.size(); i++) {
            for(int j=0; j<masterDatagroups.size(); j++) {
                String dependentDatagroup = (String) masterDatagroups.elementAt(j);
                MobileAppMasterMboInfo masterInfo = appInfo.getMobileAppMasterMboInfo(dependentDatagroup);
                Iterator itr2 = masterInfo.getDependentFilters();
                while(itr2.hasNext()) {
                    MobileAppMboDependentFilter dependentFilter = (MobileAppMboDependentFilter)itr2.next();
                    String parentDatagroup = dependentFilter.getDependsonMobileMboName();

                    int parentIndex = sortedDatagroups.indexOf(parentDatagroup);
                    if (parentIndex == -1) {
                        // fall back to the top level datagroup of the dependson datagroup
                        String alternateParentDatagroup = parentDatagroup;
                        String lastValidParentDatagroup = null;
                        while(true) {
                            MobileAppMasterMboInfo alternateParentInfo = appInfo.getMobileAppMasterMboInfo(alternateParentDatagroup);
                            if(alternateParentInfo == null) {
                                // invalid dependson defined, but attempt to continue.
                                MOBILEAPPSERVICELOGGER.error(getApplicationName() + " - invalid dependson " + alternateParentDatagroup + " defined.");
                            } else {
                                lastValidParentDatagroup = alternateParentDatagroup;
                                if(alternateParentInfo.getParent() != null) {
                                    alternateParentDatagroup = alternateParentInfo.getParent();
                                    continue;
                                }
                            }

                            if(lastValidParentDatagroup != null) {
                                parentIndex = sortedDatagroups.indexOf(lastValidParentDatagroup);
                                parentDatagroup = lastValidParentDatagroup;
                            }
                            break;
                        }
                    }

                    int childIndex = sortedDatagroups.indexOf(dependentDatagroup);
                    if(parentIndex > childIndex) {
                        // swap position.
                        // place the dependson datagroup immediately before the downstream datagroup
                        sortedDatagroups.setElementAt(dependentDatagroup, parentIndex);
                        sortedDatagroups.setElementAt(parentDatagroup, childIndex);
                    }
                }
            }
        }

        String[] retVal = new String[sortedDatagroups.size()];
        for(int i=0; i<sortedDatagroups.size(); i++) {
            retVal[i] = (String) sortedDatagroups.elementAt(i);
        }
        return retVal;
    }

    public MobileAppMboData getAdHocMobileMbo(String datagroupName, String mboNameFromMobile) throws MXException,RemoteException {
        MboSetRemote mboSet = null;

        MobileAppInfo appInfo = getMobileAppInfo();
        MobileAppMasterMboInfo masterMboInfo = appInfo.getMobileAppMasterMboInfo(datagroupName);
        if(masterMboInfo == null) {
            return zeroMobileMbos(new Integer(0));
        }

        MobileUserInfo userInfo = getMobileUserInfo();
        UserInfo systemUserInfo = userInfo.getUserInfo();

        masterMboInfo.getMboName();
        IncrementalUpdateService incrementalUpdateService = getIncrementalUpdateService();

        mboSet = getMboSetForDownload(datagroupName, mboNameFromMobile);
        if(mboSet == null) {
            return zeroMobileMbos(new Integer(0));
        }


        Connection conn = null;
        try{
            conn = getConnection(systemUserInfo);
            // Download all of the adhoc changes that the Mobile device doesn't already have.
            incrementalUpdateService.processIncrementalUpdate(mobileUserInfo, getMobileAppInfo(), mboSet, masterMboInfo);

            conn.commit();

            if(incrementalUpdateService.hasPendingRecords(userInfo, datagroupName)) {
                // if this adhoc query has pending records, then get the records.
                identifyRecordsToSend(masterMboInfo, mboSet, new Integer(0), new Integer(1));

                MobileAppMboData adhocData = buildMobileAppMboData(mboSet, new Integer(0), new Integer(1), datagroupName, true);
                conn.commit();
                return adhocData;
            }
        } catch(Exception le) {
            MOBILEAPPSERVICELOGGER.error("Failed to get Mobile Mbo objects for " + datagroupName, le);
            try {
                if(conn != null) {
                    conn.rollback();
                }
            } catch(Exception e) {}

            throw new MXApplicationException("mobile", "getMobileAppMbosError");
        } finally {
            try {
                if(conn != null) {
                    freeConnection(systemUserInfo);
                }
            } catch(Exception e) {}

            try {
                if(mboSet != null) mboSet.reset();
            } catch(Exception e) {}
        }

        return zeroMobileMbos(new Integer(0));
    }

    public void acknowledgeAdHocRecordData(String datagroupName, String acknowledgedIds) throws MXException,RemoteException {
        MobileAppInfo appInfo = getMobileAppInfo();
        MobileAppMasterMboInfo masterMboInfo = appInfo.getMobileAppMasterMboInfo(datagroupName);
        if(masterMboInfo == null) {
            return;
        }

        IncrementalUpdateService incrementalUpdateService = getIncrementalUpdateService();
        if(incrementalUpdateService.hasPendingRecords(getMobileUserInfo(), datagroupName)) {
            incrementalUpdateService.updateAcknowledgedAdHocRecords(getMobileUserInfo(), masterMboInfo,acknowledgedIds);
        }
    }

    public boolean hasAdHocData() throws MXException, RemoteException {
        MXServer mx = MXServer.getMXServer();
        UserInfo userInfo = getUserInfo();
        String userId = getUserInfo().getUserName();
        MboSetRemote adhocQuerySet = mx.getMboSet("MOBILEADHOCQUERY", userInfo);
        adhocQuerySet.setQbeExactMatch(true);
        adhocQuerySet.setQbe("APP", getApplicationName());
        adhocQuerySet.setQbe("USERID", userId);
        adhocQuerySet.reset();

        if(adhocQuerySet.getMbo(0) == null) {
            return false;
        } {
            adhocQuerySet.reset();
            return true;
        }
    }
      public MobileAppMbo getLatestTransactionData(MobileAppMbo mam) throws MXException, RemoteException {
        ObjectInputStream ois = null;

        String datagroupName = mam.getStringValue("OWNERDATAGROUPNAME");
        String recordId = mam.getStringValue("OWNERRECORDID");
        String txnId = "" + mam.getId();

        MobileAppMasterMboInfo masterMboInfo = getMobileAppInfo().getMobileAppMasterMboInfo(datagroupName);

        if(masterMboInfo == null) {
            return null;
        }

        String mboName = masterMboInfo.getMboName();
        if(mboName == null) {
            return null;
        }

        MboSetRemote transactionSet = getMboSet("MOBILEDATATXNQ");
        transactionSet.setQbeExactMatch(true);
        transactionSet.setQbe("APP", getApplicationName());
        transactionSet.setQbe("USERID", getUserInfo().getUserName());
        transactionSet.setQbe("OWNERDATAGROUPNAME", datagroupName);
        transactionSet.setQbe("OWNERRECORDID", recordId);
        transactionSet.setQbe("MOBILEDATATXNQID", txnId);
        transactionSet.reset();
        MboRemote transactionMbo = transactionSet.getMbo(0);

        if(transactionMbo == null) {
            return null;
        }

        String uniqueIDName = getMaximoDD().getMboSetInfo(mboName).getUniqueIDName();

        byte[] transactionData = null;
        try {
            transactionData = transactionMbo.getBytes("TXNDATA");
            String errmsg = transactionMbo.getString("ERRORMESSAGE");

            ByteArrayInputStream bais = new ByteArrayInputStream(transactionData);

            ois = new ObjectInputStream(bais);

            Object[] changeObjects = (Object[])ois.readObject();

            MobileAppMboChange change = (MobileAppMboChange)changeObjects[0];
            MobileAppMbo newMbo = change.getMobileAppMbo();

            if(newMbo.isNew()) {

                if(masterMboInfo.getAttributeInfo("_DONE") != null) {
                    newMbo.setBooleanValue("_DONE", false);
                }
                if(masterMboInfo.getAttributeInfo("_ADHOCERR") != null) {
                    newMbo.setLongValue("_ADHOCERR", Long.valueOf(txnId));
                }
                if(masterMboInfo.getAttributeInfo("_ERRMSG") != null) {
                    newMbo.setStringValue("_ERRMSG", errmsg);
                }

                return newMbo;
            } else {
                MboSetRemote maximoDataSet = getMboSet(mboName);
                maximoDataSet.setQbeExactMatch(true);
                maximoDataSet.setQbe(uniqueIDName, recordId);
                maximoDataSet.reset();
                MboRemote maximoDataMbo = maximoDataSet.getMbo(0);

                if(maximoDataMbo == null) {
                    return null;
                }

                MobileAppMbo oldMbo = buildMobileAppMbo(maximoDataMbo, masterMboInfo, false);
                createAdHocQuery(datagroupName, recordId);
                applyUserChanges(oldMbo, newMbo, txnId, errmsg);
                return oldMbo;
            }
        } catch(Exception le) {
            MOBILEAPPSERVICELOGGER.error("Failed to get Transaction Data", le);
            throw new MXApplicationException("mobile", "getFailedTransactionData");
        }
    }

      public void cleanupErrTransactionData(MobileAppMbo txnData) throws MXException, RemoteException{
          cleanupErrTransactionData(txnData, false);
      }

}
