package com.branovia.mobile.service;

import com.branovia.mobile.util.logging.MobileLoggers;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboRemote;
import psdi.mbo.NonPersistentMboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.server.VersionXML;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class MobileAppServiceBean extends UnicastRemoteObject implements MobileAppServiceBeanRemote,MobileLoggers {

	private MobileUserInfo mobileUserInfo=null;
	
	protected void applyGroupFilter(MobileAppMasterMboInfo info,MboSetRemote underlyingmboset,String queryids[]) throws MXException,
			RemoteException {
		// A cached where from an earlier call is reused as is. It is cleared when a download
		// starts at thread 0.
		String groupfiltercache=getGroupFilterCache(info.getName());
		if(groupfiltercache != null){
			underlyingmboset.setWhere(groupfiltercache);
			return;
		}
		
		UserInfo userinfo=getMobileUserInfo().getUserInfo();
		SecurityService ss=(SecurityService)MXServer.getMXServer().lookup("SECURITY");
		String groups=ss.getProfile(userinfo).getGroupsString();
		MboSetRemote empty=MXServer.getMXServer().getMboSet("MOBILEQUERY", userinfo);
		SqlFormat sqlf=new SqlFormat(underlyingmboset.getUserInfo(),"app = :1 and datagroup = :2");
		sqlf.setObject(1,"MOBILEQUERY","APP", getMobileUserInfo().getApplicationName());
		sqlf.setObject(2,"MOBILEQUERY","DATAGROUP", info.getName());
		String where=sqlf.format();
		where=where+" and groupname in "+groups;
			
		// Each query id is bound as its own parameter (":1 , :2 , ..."), so ids are formatted as
		// MOBILEQUERYID values, not pasted raw. With no ids, only rows flagged download = 1 apply.
		if(queryids != null && queryids.length > 0){
			StringBuffer buf=new StringBuffer();
			for(int i=0;i<queryids.length;i++){
				if(i > 0){
					buf.append(" , ");
				}
				buf.append(":");
				buf.append(i+1);
				buf.append(" ");
			}
			sqlf=new SqlFormat(underlyingmboset.getUserInfo(),buf.toString());
			for(int i=0;i<queryids.length;i++){
				sqlf.setObject(i+1,"MOBILEQUERY","MOBILEQUERYID",queryids[i]);
			}
			String qids=sqlf.format();
			if(qids.length() > 0){
				where = where + " and mobilequeryid in ("+qids+")";
			}
			
		}else{
			where = where + " and download = 1";	
		}
		
		empty.setWhere(where);
		empty.reset();
		
		//now run through the filters and build up the where
		int i=0;
		ArrayList queryfilters=new ArrayList();
		// Walks every matching MOBILEQUERY row by index until getMbo returns null; only non-blank
		// CLAUSE values are kept.
		for(MboRemote group=empty.getMbo(i++);group != null;group=empty.getMbo(i++)){
			String clause=group.getString("CLAUSE");
			if(clause.trim().length() > 0){
				queryfilters.add(clause);	
			}			
		}
		// Kept clauses are OR'ed, each in parentheses, so "a=1" and "b=2" become "(a=1) or (b=2)".
		// This is ANDed onto the filter below as "filter and ((a=1) or (b=2))".
		StringBuffer buf=new StringBuffer();
		int size=queryfilters.size();
		for(i=0;i<size;i++){
			if(i > 0 ){
				buf.append(" or ");
			}
			buf.append("(");
			buf.append(queryfilters.get(i));
			buf.append(")");
		}
		String filterwhere=null;
		
		String appfilter=getApplicationFilter(info.getName());
		String groupfilter=info.getFilterWhereClause();
		filterwhere=groupfilter.trim();		
		
		// A data group that requires a query but has no matching clause gets "1=2", so it
		// downloads no rows rather than everything.
		if(info.isQueryRequired() && size == 0 ){
			filterwhere="1=2";
		}
		
		String datagroupquery=info.getFilterWhereClause();
		// Without queries, an empty data group filter plus dependent filters also yields "1=2".
		if(info.isUseQueries() == false){
			if(datagroupquery != null && datagroupquery.length()==0){
				if(info.getDependentFilterSize() > 0){
					filterwhere="1=2";
				}
				
			}
		}
		
		
		if(appfilter != null){
			appfilter=appfilter.trim();
			if(appfilter.length() > 0){
				if(filterwhere.length() > 0){
					filterwhere=filterwhere+" and "+appfilter;
				}else{
					filterwhere=appfilter;
				}
			}
		}
		if(size > 0 && buf.length() > 0){
			if(filterwhere.length() > 0){
				filterwhere=filterwhere+" and ("+buf.toString()+")";
			}else{
				filterwhere="("+buf.toString()+ ")";
			}
		}
		// An empty filter leaves the set's where untouched and is not cached, so the next call
		// rebuilds it.
		if(filterwhere.length() > 0){
			MobileSqlFormat sql=new MobileSqlFormat(getMobileUserInfo(),filterwhere);
			String formattedwhere=sql.format();
			underlyingmboset.setWhere(formattedwhere);
			setGroupFilterCache(info.getName(),formattedwhere);
		}
		
		
	}
	
	
	
	/**
	 * Applies the lookup mbo filter.
	 * If no filter is defined, the application MboSet where remains untouched.
	 * If a filter is defined and there is a pre-existing where clause, the lookup mbo filter is
	 * appended to the where clause. Lookup parameter references in the filter are
	 * replaced with the actual values before executing.
	 */
	protected void applyLookupFilter(MobileAppMboQBE qbe,MobileAppMasterMboInfo info,MboSetRemote set) throws RemoteException, MXException {
		String filter=info.getLookupFilterWhereClause();
		// A null or empty lookup filter leaves the set unchanged.
		if(filter == null || filter.equals("")){
			return;
		}

		String where=set.getWhere();
		
		if(where == null || where.equals("")){
			where = filter;
		}else{
			where=where+" and "+filter;
		}
		
		//bind the lookup mobile parameters
		where=applyLookupParameters(qbe,where);
		set.setWhere(where);
	}
	//replaces application level mbo member variable references with their values
	private String applyLookupParameters(MobileAppMboQBE qbe,String where) throws MXException, RemoteException {
	
		HashMap remotes=new HashMap();
		Enumeration e=qbe.getLookupParameters();
		while(e.hasMoreElements()){
			Map map=(Map)e.nextElement();
			String mboname=(String)map.get("OBJECT");
			String attributename=(String)map.get("FIELD");
			String value=qbe.getLookupParameter(mboname,attributename);
			MboRemote fake=null;
			// One fake record per object name, so several parameters of the same object share it.
			// A later ":MOBILE_" token then sees values already set here.
			if(remotes.containsKey(mboname)){
				fake=(MboRemote)remotes.get(mboname);
			}else{
				fake=getMboSet(mboname).addFakeAtEnd();
				remotes.put(mboname,fake);
			}
			// A ":MOBILE_" prefix carries epoch milliseconds, e.g. ":MOBILE_1000" becomes a Date
			// 1000 ms after the epoch.
			if(value.startsWith(":MOBILE_")){
				String mobiletimestampstr=value.substring(":MOBILE_".length());
				long mobiletimestamp=Long.parseLong(mobiletimestampstr);
				Date date=new Date(mobiletimestamp);
				fake.setValue(attributename,date,11L);
			}else{
				fake.setValue(attributename,value,11L);
			}
			// Formatting ":attr" against the fake record renders the value as a SQL literal typed
			// by that attribute.
			SqlFormat sqlformat=new SqlFormat(fake,":"+attributename);
			value=sqlformat.format();
			where=where.replaceAll(qbe.getRawLookupParameterKey(mboname,attributename),Matcher.quoteReplacement(value));
		}
		// Second pass for tokens like ":MOBILE_OBJ.ATTR" still left in the where. A record created
		// here has no values set by this method.
		String mobilesqlvarregex=":MOBILE_([\\w]+)\\.(\\w+)";
		
		Matcher m=Pattern.compile(mobilesqlvarregex).matcher(where);
		while(m.find()){			
			String source=m.group(0);
			String mboname=m.group(1);
			String attributename=m.group(2);
			MboRemote fake=null;
			if(remotes.containsKey(mboname)){
				fake=(MboRemote)remotes.get(mboname);
			}else{
				fake=getMboSet(mboname).addFakeAtEnd();
				remotes.put(mboname,fake);
			}
			SqlFormat sqlformat=new SqlFormat(fake,":"+attributename);
			String value=sqlformat.format();
			where=where.replaceAll(source,Matcher.quoteReplacement(value));
		}
		
		return where;
	}
	
	
	
	protected void applyQbeFilter(MobileAppMboQBE qbe,MobileAppMasterMboInfo info,MboSetRemote set) throws MXException, RemoteException{
		if(qbe == null){
			return;
		}
		set.setQbeExactMatch(qbe.isQbeExactMatch());
		for(Enumeration e=qbe.getQBEAttributes();e.hasMoreElements();){
			String attributename=(String)e.nextElement();
			
			String qbeval=qbe.getQBE(attributename);
			
			MobileAppMasterMboAttributeInfo attinfo=info.getAttributeInfo(attributename);
			// Local attributes have no server column, so they never become QBE criteria.
			if(!attinfo.isLocal()){
				set.setQbe(attinfo.getMboAttributeName(),qbeval);
			}			
		}
		
		
	}
	/**
	 * Applies the ordering
	 */
	protected void applyOrder(MobileAppMboOrder ordermobile,MobileAppMasterMboInfo info,MboSetRemote set) throws MXException, RemoteException {
		 // With no explicit order, the mobile object's default order is used. With neither, the
		 // existing order is kept.
		 if(ordermobile == null){
			 ordermobile=info.getMobileAppMboOrder();
		 }
		 
		if(ordermobile == null){
			return;	
		}
		String order="";
		int i=0;
		
		for(Enumeration e=ordermobile.getOrderedAttributes();e.hasMoreElements();){

			String attributename=(String)e.nextElement();
			boolean ascending=ordermobile.getOrder(attributename);
			MobileAppMasterMboAttributeInfo attinfo=info.getAttributeInfo(attributename);
			// Unknown and local attributes are skipped without consuming a position, so commas
			// fall only between kept entries. For example: "DESCRIPTION ASC, STATUS DESC".
			if(attinfo == null){
				continue;
			}
			if(attinfo.isLocal()){
				continue;
			}
			String mbo_attributename=attinfo.getMboAttributeName();
			if(i++ > 0){
				order=order+", ";
			}
			order=order+mbo_attributename+(ascending ? " ASC" : " DESC");
			
		}
		// If every attribute was skipped, the order by is set to "".
		set.setOrderBy(order);
	}
	public void performAction(String relationshipname,Long _id,MobileAppMbo mobilembo,String actionname) throws MXException,RemoteException{
		MobileAppMasterMboInfo info=getMobileAppMasterMboInfo(relationshipname);
		if(info == null){
			throw new MXSystemException("mobile","mobilembonotdefined",new Object[]{relationshipname});
		}
		MobileAppMasterMboInfo mobileinfo=getMobileAppMasterMboInfo(mobilembo.getName());
		if(mobileinfo == null){
			throw new MXSystemException("mobile","mobilembonotdefined",new Object[]{mobilembo.getName()});
		}
		try{
			String mbo_name=info.getMboName();
			MboSetRemote set=getMboSet(mbo_name);
			MboSetInfo setinfo=getMboSetInfo(mbo_name);
			String uniqueid=setinfo.getUniqueIDName();
			// The record is located by a QBE on its unique id. A missing record returns silently,
			// with no action run.
			set.setQbe(uniqueid,""+_id.longValue());
			MboRemote record=set.getMbo(0);
			if(record == null){
				return;
			}
			NonPersistentMboRemote dependent=null;
			NonPersistentMboSetRemote actions=null;
			// A new row is added to the named non-persistent action set and filled from the mobile
			// record.
			actions=(NonPersistentMboSetRemote)record.getMboSet(actionname);
			dependent=(NonPersistentMboRemote)actions.add();
			int count=mobileinfo.getAttributeCount();
			for(int i=0;i<count;i++){
				MobileAppMasterMboAttributeInfo attinfo=mobileinfo.getAttributeInfo(i);	
				// Local attributes and attributes without a server name exist only on the client,
				// so they are not copied.
				if(attinfo.isLocal()){
					continue;
				}
				String mbo_attributename=attinfo.getMboAttributeName();
				if(mbo_attributename.equals("")){
					continue;//no server attribute to copy to
				}
				dependent.setValue(mbo_attributename,mobilembo.getStringValue(attinfo.getName()));
				
	
			}
			actions.execute();
		}catch(MXException e){
			throw new MXApplicationException("mobile","performactionerror",e);
		}
	}
	
	
	private void addAllDependents(MobileAppMasterMboInfo mobilembo_info,MobileAppMbo mobilembo,MboRemote mbo,String dependent_name,boolean is_toclient_incrementalupdate) throws Exception{
		
		if(dependent_name == null || dependent_name.trim().length() == 0){
			return;
		}
		
		// Entries with a mobile mbo name are skipped entirely.
		if(mobilembo_info.getMobileMboName() != null){
			return;
		}
		

		MboSetRemote dependents=(MboSetRemote)mbo.getMboSet(dependent_name);
		String filter=mobilembo_info.getFilterWhereClause();
		// A filter of one character or less is treated as none and clears the where.
		if(filter == null || filter.trim().length() <= 1){
			dependents.setWhere("");
		}else{
			dependents.setWhere(filter);
		}
		if(is_toclient_incrementalupdate && mobilembo_info.getMobileMboName() == null){
			IncrementalUpdateService incrementalupdateservice=getIncrementalUpdateService();
			String mobuniqueid_value=mobilembo.getStringValue("_ID");
			incrementalupdateservice.processIncrementalUpdate(mobileUserInfo,getMobileAppInfo(),dependents,mobilembo_info,mobuniqueid_value);	

		}
		
		
		
		MboRemote dependent=null;
		String types[]={"INSERT","UPDATE"};
		int typeindex=0;
		String relationshipname=dependents.getRelationship();
		String mobuniqueid_value=mobilembo.getStringValue("_ID");		
		for(int i=0;;){		

			// Incremental mode makes two passes over the dependents, first INSERT then UPDATE.
			// Each pass refilters and resets the set when the index is back at 0.
			if(is_toclient_incrementalupdate){
				if(typeindex >= types.length){
					break;
				}
				if(i == 0){
					filterMboSetForChangeType(mobilembo_info,dependents,relationshipname,types[typeindex],mobuniqueid_value);
					dependents.reset();
				}
			}
			dependent=dependents.getMbo(i);
			// Running off the end starts the next change type at index 0. Outside incremental mode
			// the single pass ends here.
			if(dependent == null){
				i=0;
				typeindex++;
				if(is_toclient_incrementalupdate && (typeindex < types.length)){
					continue;
				}else{
					break;
				}
			}
			i++;
			MobileAppMbo childmobilembo=null;
			childmobilembo=buildMobileAppMbo(dependent,mobilembo_info,mbo,mobilembo,is_toclient_incrementalupdate);
			if(is_toclient_incrementalupdate){
				String changetype=types[typeindex];
				childmobilembo.setStringValue("_CHANGETYPE",changetype);
			}
			// Hierarchical children always go under "CHILDREN"; other dependents go under their
			// own info name.
			if(mobilembo_info.isHierarchical()){
				mobilembo.addDependent("CHILDREN",childmobilembo);
			}else{
				mobilembo.addDependent(mobilembo_info.getName(),childmobilembo);
			}
			
			buildDependentMobileAppMbos(mobilembo_info,childmobilembo,dependent,is_toclient_incrementalupdate);
		}
		// Deleted children are appended after inserts and updates, marked DELETE.
		if(is_toclient_incrementalupdate){
			MobileAppMbo mobChildmobilembos[]=buildDeletedMobileAppMbos(mobilembo_info,mobilembo,null);
			for(int j=0;j<mobChildmobilembos.length;j++){
				if(mobilembo_info.isHierarchical()){
					mobilembo.addDependent("CHILDREN",mobChildmobilembos[j]);
				}else{
					mobilembo.addDependent(mobilembo_info.getName(),mobChildmobilembos[j]);
				}
			}
		}
	
	}
	protected MobileAppMbo[] buildDeletedMobileAppMbos(MobileAppMasterMboInfo mbo_info,Integer maxrecords) throws MXException {
		return buildDeletedMobileAppMbos(mbo_info,null,maxrecords);
	}
	//get the deleted records that are under the provided parent mbo. null for top level mbo.
	protected MobileAppMbo[] buildDeletedMobileAppMbos(MobileAppMasterMboInfo mbo_info,MobileAppMbo parent_mobilembo,Integer maxrecords) throws MXException {
		
		MobileUserInfo mobileuserinfo=getMobileUserInfo();
		IncrementalUpdateService svc=getIncrementalUpdateService();
		// The record limit applies only at the top level; under a parent all deleted records are
		// returned.
		Vector deletes=svc.getAllDeletedRecords(mobileuserinfo,mbo_info.getName(),parent_mobilembo != null ? parent_mobilembo.getStringValue("_ID") : null,parent_mobilembo != null ? null : maxrecords);
	
		MobileAppMbo mobilembos[]=new MobileAppMbo[deletes.size()];
		for(int i=0;i<deletes.size();i++){
			MobileAppMbo mobilembo=new MobileAppMbo();
			mobilembo.setAppName(getApplicationName());
			mobilembo.setName(mbo_info.getName());
			String mobuniqueid=(String)deletes.elementAt(i);
			mobilembo.setStringValue("_ID",mobuniqueid);
			// Dependent entries require a parent, since its _ID becomes the owner id.
			if(mbo_info.isDependent()){
				mobilembo.setStringValue("_OWNERID",parent_mobilembo.getStringValue("_ID"));					
			}
			if(mbo_info.isHierarchical() && parent_mobilembo != null){
				mobilembo.setStringValue("_PARENTID",parent_mobilembo.getStringValue("_ID"));
			}
			mobilembo.setStringValue("_CHANGETYPE","DELETE");
			mobilembos[i]=mobilembo;
		}
		return mobilembos;
	
	}
	//convenience method
	protected void setMobileAppMboAttributeValue(String mobileattribute_name,MobileAppMbo mobilembo,MboRemote mbo,String attributename,int filterType) throws Exception{
		
		// A null mbo leaves the mobile value unset; a null attribute is sent as an explicit null.
		if(mbo == null){
			return;
		}
		if(mbo.isNull(attributename)){
			mobilembo.setNullValue(mobileattribute_name);
			return;
		}
		// Each case group reads the value with the getter matching its type code. Cases 9 to 11
		// are sent as epoch milliseconds, and any unlisted code falls back to a string.
		switch(filterType){
		case 9:
		case 10:
		case 11:
			Date date=mbo.getDate(attributename);
			mobilembo.setLongValue(mobileattribute_name,date.getTime());
			break;
		case 1:
		case 2:
		case 3:
			mobilembo.setStringValue(mobileattribute_name,mbo.getString(attributename));
			break;
		case 4:
			mobilembo.setIntValue(mobileattribute_name,mbo.getInt(attributename));
			break;
		case 5:
			mobilembo.setLongValue(mobileattribute_name,mbo.getLong(attributename));
			break;
		case 6:
			mobilembo.setFloatValue(mobileattribute_name,mbo.getFloat(attributename));
			break;
		case 7:
		case 13:
			mobilembo.setDoubleValue(mobileattribute_name,mbo.getDouble(attributename));
			break;
		case 8:
			mobilembo.setBooleanValue(mobileattribute_name,mbo.getBoolean(attributename));
			break;
		case 12:
			mobilembo.setBinaryValue(mobileattribute_name,mbo.getBytes(attributename));
			break;
		default:
			mobilembo.setStringValue(mobileattribute_name,mbo.getString(attributename));
			break;
		
		}
	}
	
	
	
	public void hello() throws MXException,RemoteException{
		if(MOBILEAPPSERVICELOGGER.isDebugEnabled()){
			MOBILEAPPSERVICELOGGER.debug("HELLO "+getMobileUserInfo().getUserInfo().getLoginUserName());
		}
	}
	public String getVersion() throws MXException,RemoteException {
		// Every failure, including a missing resource or unusable version data, returns the empty
		// string instead of throwing.
		final String ERROR_STRING="";
		Class clazz=getClass();
		InputStream stream=clazz.getResourceAsStream("/product/mobile.xml");
		if(stream == null){
			return ERROR_STRING;
		}
		try{
			HashMap versionProperties=VersionXML.isOKToGo(stream);
			if(versionProperties == null){
				return ERROR_STRING;
			}
			String name=(String)versionProperties.get("name");
			String major=(String)versionProperties.get("major");
			String minor=(String)versionProperties.get("minor");
			String patch=(String)versionProperties.get("patch");
			String buildNumber=(String)versionProperties.get("build");
			// E.g. major "7", minor "1", patch "0", build "12" give "7.1.0 Build 12".
			return major+"."+minor+"."+patch+" Build "+buildNumber;

		}catch(Throwable t){
			if(MOBILEAPPSERVICELOGGER.isErrorEnabled()){
				MOBILEAPPSERVICELOGGER.error("Failed to get Mobile version",t);
			}
			return ERROR_STRING;
		}
		
	}
	public boolean hasPendingTransactions() throws MXException,RemoteException{
		return getMobileAppService().hasPendingTransactions(getMobileUserInfo());
		

	
	}
	public boolean hasPendingErrorTransactions() throws MXException,RemoteException{
		return getMobileAppService().hasPendingErrorTransactions(getMobileUserInfo());
	}
	
	public MobileAppMboData getIncrementalUpdateOfMobileMbos(String mbo_attribute_name,String queryids[],Integer currentThreadNum,Integer maxrecords) throws MXException, RemoteException {
		// Defaults forceall to false.
		return getIncrementalUpdateOfMobileMbos(mbo_attribute_name,queryids,currentThreadNum,maxrecords,Boolean.FALSE);
	}
	
	public MobileAppMboData getIncrementalUpdateOfMobileMbos(String mbo_attribute_name,String queryids[],Integer currentThreadNum,Integer maxrecords,Boolean forceall) throws MXException, RemoteException {

		MobileAppInfo appinfo=getMobileAppInfo();
		MobileAppMasterMboInfo info=appinfo.getMobileAppMasterMboInfo(mbo_attribute_name);
		
		
		if(info == null){
			return zeroMobileMbos(currentThreadNum);
		}
		// Thread 0 starts a new download, so the group filter is rebuilt rather than reused from a
		// previous run.
		if(currentThreadNum.intValue() == 0){
			clearGroupFilterCache(info.getName());
		}
		MobileUserInfo mobileuserinfo=getMobileUserInfo();
		UserInfo userinfo=mobileuserinfo.getUserInfo();
		
		
		info.getMboName();
		
		
		IncrementalUpdateService incrementalupdateservice=getIncrementalUpdateService();
		MboSetRemote mboset=null;
		
		mboset=getMboSetForDownload(mbo_attribute_name,queryids,forceall);
		if(mboset == null){
			return zeroMobileMbos(currentThreadNum);
		}
		
		Connection connection=null;
		
		try{
			connection=getConnection(userinfo);
			
			// Records still pending from an earlier call are sent before any new change detection.
			// From thread 1 on, the previous batch is acknowledged first.
			if(incrementalupdateservice.hasPendingRecords(mobileuserinfo,mbo_attribute_name)){
				if(currentThreadNum.intValue() > 0){
					acknowledgePartialIncrementalUpdate(info,mboset,currentThreadNum);							
				}
				identifyRecordsToSend(info,mboset,currentThreadNum,maxrecords);
				MobileAppMboData mobilembodata=buildMobileAppMboData(mboset,currentThreadNum,maxrecords,mbo_attribute_name,true);
				connection.commit();
				return  mobilembodata;
			}
			
			
			// Change detection is committed before checking what is pending, so the pending
			// records exist when they are read back.
			incrementalupdateservice.processIncrementalUpdate(mobileUserInfo,getMobileAppInfo(),mboset,info,forceall.booleanValue());
			connection.commit();
			if(incrementalupdateservice.hasPendingRecords(mobileuserinfo,mbo_attribute_name)){
				identifyRecordsToSend(info,mboset,currentThreadNum,maxrecords);
				MobileAppMboData mobilembodata=buildMobileAppMboData(mboset,currentThreadNum,maxrecords,mbo_attribute_name,true);
				connection.commit();
				return  mobilembodata;
			}
		}catch(Exception e){
			MOBILEAPPSERVICELOGGER.error("Failed to get Mobile Mbo objects for "+mbo_attribute_name,e);
			try{
				if(connection != null){
					connection.rollback();
				}
			}catch(Exception e1){
				
			}
			throw new MXApplicationException("mobile","getMobileAppMbosError");
			
		}finally{
			// Always frees the connection and resets the set, even after an error; failures here
			// are ignored.
			try{
				if(connection != null){
					freeConnection(userinfo);				
				}
			}catch(Exception e){
			}
			try{
				
				if(mboset != null){
					mboset.reset();
				}
			}catch(Exception e){
			}
		}
		// Nothing pending after processing means an empty result for this thread.
		return zeroMobileMbos(currentThreadNum);
			
	}
	
}
