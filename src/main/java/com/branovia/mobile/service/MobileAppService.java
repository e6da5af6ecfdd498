/*
 * Manages mobile application definitions and per-user application beans on top of a shared mobile
 * data dictionary. Import parses application XML into an app info object and validates it against
 * the Maximo data dictionary. It then rewrites the app, data group, support data, label, message
 * and presentation records inside one MXTransaction, commits, and reloads the cache for that app.
 * Export reads the stored presentation XML back and overlays current label and message values onto
 * it. Cloning exports the source app, renames its root element, reimports it and copies signature
 * options, application authorizations and mobile queries into the same transaction. The
 * appClonedFrom field carries the source app name from the synchronized public entry points down
 * to processAppNameChange and importMessages.
 */
package com.branovia.mobile.service;

import com.branovia.mobile.util.logging.MobileLoggers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import psdi.app.mobiledata.virtual.MobCountAnalysisSetRemote;
import psdi.mbo.MaximoDD;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.Translate;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * Remote application service for mobile apps; every app-specific lookup goes through the MobileDD
 * instance captured in init().
 */
public class MobileAppService extends AppService implements MobileAppServiceRemote, MobileLoggers {


	/**
	 * Stays null until init() runs; every method that looks up app info dereferences it, so those
	 * calls fail before init().
	 */
	private MobileDD mobileDD = null;
	/**
	 * Source app name for the current import or clone, set by cloneApp and the public
	 * importMetaData and read later by processAppNameChange and importMessages.
	 */
	private String appClonedFrom = null;
	/**
	 * Object and column names of the MOBILEDATAGROUP table, written by importDataGroups.
	 */
	protected final String DATAGROUP_OBJECTNAME = "MOBILEDATAGROUP";
	protected final String DATAGROUP_APPNAME = "APP";
	protected final String DATAGROUP_NAME = "DATAGROUP";
	protected final String DATAGROUP_MBONAME = "OBJECTNAME";
	protected final String DATAGROUP_TYPE = "DATATYPE";
	protected final String DATAGROUP_HASLD = "HASLD";
	protected final String DATAGROUP_WHERECLAUSE = "WHERECLAUSE";
    
	/**
	 * Object and column names of the MOBSUPPORTDATA table; DATAGROUPNAME, PARENT and REFERENCENAME
	 * together form the key built by createSupportDataKey.
	 */
	protected final String SUPPORTDATA_OBJECTNAME ="MOBSUPPORTDATA";
    protected final String SUPPORTDATA_APPNAME = "APP";
    protected final String SUPPORTDATA_NAME = "DATAGROUPNAME";
    protected final String SUPPORTDATA_PARENT = "PARENT";
    protected final String SUPPORTDATA_REFERENCE = "REFERENCENAME";
    protected final String SUPPORTDATA_DESCRIPTION = "DESCRIPTION";
    protected final String SUPPORTDATA_DOWNLOAD = "DOWNLOAD";

	/**
	 * Object and column names of the MAXAPPS table, used by cloneApp to reject an existing name
	 * and by importApp to create or update the app row.
	 */
	protected final String MAXAPPS_OBJECTNAME = "MAXAPPS";
	protected final String MAXAPPS_APPNAME = "APP";
	protected final String MAXAPPS_DESCRIPTION = "DESCRIPTION";
	protected final String MAXAPPS_TYPE = "APPTYPE";
	protected final String MAXAPPS_ORIGINALAPP = "ORIGINALAPP";
	protected final String MAXAPPS_FORMFACTOR = "FORMFACTOR";

	/**
	 * MOBILEQUERY columns used when importDataGroups clears queries for data groups that do not
	 * use queries.
	 */
	protected final String MOBILEQUERY_OBJECTNAME = "MOBILEQUERY";
	protected final String MOBILEQUERY_APP = "APP";
	protected final String MOBILEQUERY_DATAGROUP = "DATAGROUP";

	/**
	 * MAXLABELS columns; import writes rows with PROPERTY "label" and export reads them back by
	 * APP and ID.
	 */
	protected final String MAXLABELS_OBJECTNAME = "MAXLABELS";
	protected final String MAXLABELS_APPNAME = "APP";
	protected final String MAXLABELS_ID = "ID";
	protected final String MAXLABELS_PROPERTY = "PROPERTY";
	protected final String MAXLABELS_VALUE = "VALUE";

	/**
	 * MAXMESSAGES columns; the message group is the app name, or the clone source name when
	 * appClonedFrom is set.
	 */
	protected final String MAXMESSAGES_OBJECTNAME = "MAXMESSAGES";
	protected final String MAXMESSAGES_GROUP = "MSGGROUP";
	protected final String MAXMESSAGES_KEY = "MSGKEY";
	protected final String MAXMESSAGES_VALUE = "VALUE";
	protected final String MAXMESSAGES_DISPLAYMETHOD = "DISPLAYMETHOD";
	protected final String MAXMESSAGES_OPTIONS = "OPTIONS";
	protected final String MAXMESSAGES_ID= "MSGID";
	protected final String MAXMESSAGES_PREFIX= "PREFIX";

	/**
	 * MAXPRESENTATION holds the full application XML per app in its PRESENTATION column.
	 */
	protected final String MAXMETADATA_OBJECTNAME = "MAXPRESENTATION";
	protected final String MAXMETADATA_APPNAME = "APP";
	protected final String MAXMETADATA_XML = "PRESENTATION";

	public MobileAppService(MXServer mxServer)
		throws RemoteException
	{
		super(mxServer);
	}

	/**
	 * Initializes the base service, captures the mobile data dictionary, then registers change
	 * listeners.
	 */
	public void init()
    {
        super.init();
        mobileDD = MobileDD.getMobileDD();
        
        // Bind the DataChangeManager
        try 
        { 
        	(new DataChangeManager(getServiceLogger())).bindListeners(); 
        	(new DependentDataChangeManager()).bindListeners();
        	(new AppMboChangeManager(getServiceLogger())).bindListeners();
        }
        catch (Exception e)
        {
        	getServiceLogger().error("Failed to bindlisteners for tracking dependent changes", e);
        }
    }

	/**
	 * Valid means the mobile data dictionary holds app info for the name; licensing is not checked
	 * here.
	 */
	public boolean isValidMobileApp(String appName)
	throws MXException, RemoteException {
		MobileAppInfo appInfo = mobileDD.getMobileAppInfo(appName);
		if (appInfo == null)
			return false;
		return true;
	}

	/**
	 * Requires both a mobile app definition and a server-side valid app; the cheaper dictionary
	 * check runs first.
	 */
	public boolean isValidLicensedMobileApp(String appName)
	throws MXException, RemoteException {
		if (!isValidMobileApp(appName))
			return false;
		return MXServer.getMXServer().isValidApp(appName);
	}

    /**
     * An unknown app raises the invalidapp error rather than returning null.
     */
    public String getMobileAppVersion(String appName)
    throws MXException, RemoteException {
    	MobileAppInfo appInfo = mobileDD.getMobileAppInfo(appName);
    	if (appInfo == null)
    		throw new MXSystemException("mobile", "invalidapp", new Object[] {appName});
		return appInfo.getVersion();
    }

	/**
	 * Builds a fresh bean per call from the class name recorded in the app info, loaded through
	 * this class's loader and created with its no-argument constructor.
	 */
	public MobileAppServiceBeanRemote getMobileAppServiceBean(MobileUserInfo mobileUserInfo)
	throws MXException, RemoteException {

		String appName = mobileUserInfo.getApplicationName();
		//Get appInfo
		MobileAppInfo appInfo = mobileDD.getMobileAppInfo(appName);
		// Thrown outside the try block, so callers see invalidapp unchanged.
		if (appInfo == null)
			throw new MXSystemException("mobile", "invalidapp", new Object[] {appName});

		//Get bean class name
		String beanClassName = appInfo.getAppServiceBeanClassName();

		try
		{
			//Use reflection to create objects
			Class beanClass = this.getClass().getClassLoader().loadClass(beanClassName);
			Object beanInstance = beanClass.newInstance();
			// This type-check error is thrown inside the try and is caught below, so callers
			// receive failedtocreateappbean instead, with the cause only in the log.
			if (!(beanInstance instanceof MobileAppServiceBean))
				throw new MXSystemException("mobile", "beaninstanceinvalid", new Object[] {appName,beanClassName});
			MobileAppServiceBean bean = (MobileAppServiceBean) beanInstance;
			//Set mobileuserinfo
			bean.setMobileUserInfo(mobileUserInfo);
			//Set mobileDD
			bean.setMobileDD(mobileDD);
			//set mobileappservice
			bean.setMobileAppService(this);
			//Call init for application
			bean.init();
			return bean;
		}catch(Exception e) {
			getServiceLogger().error("Failed to create Mobile Application Service Bean for app "+appName, e);
			throw new MXSystemException("mobile", "failedtocreateappbean", new Object[] {appName});
		}
	}

	/**
	 * Returns the web service interface value recorded for the user's app; an unknown app raises
	 * invalidapp.
	 */
	public String getMobileWebServiceInterface(MobileUserInfo mobileUserInfo)
	throws MXException, RemoteException {

		String appName = mobileUserInfo.getApplicationName();
		//Get appInfo
		MobileAppInfo appInfo = mobileDD.getMobileAppInfo(appName);
		if (appInfo == null)
			throw new MXSystemException("mobile", "invalidapp", new Object[] {appName});

		//Get web service interface class
		return appInfo.getMobileWebServiceInterface();
	}

	/**
	 * Pending means non-error queue rows for this device, app and user, excluding any row whose
	 * correlation id also appears on an error row.
	 */
	public boolean hasPendingTransactions(MobileUserInfo mobileUserInfo)
	throws MXException, RemoteException  {
		UserInfo userInfo = mobileUserInfo.getUserInfo();
		MboSetRemote transactionSet =  getMboSet("MOBILETXNQ", userInfo);
		transactionSet.setQbeExactMatch(true);
		transactionSet.setQbe("MOBILEDEVICEID", mobileUserInfo.getMobileId());
		transactionSet.setQbe("APPNAME", mobileUserInfo.getApplicationName());
		transactionSet.setQbe("USERNAME", userInfo.getUserName());
		transactionSet.setQbe("ISERROR", "false");
		// The subselect is not filtered by device, app or user. For example, a non-error row with
		// correlation id C is not counted when any MOBILETXNQ row with id C has iserror = 1, while
		// rows with no correlation id always count.
		transactionSet.setWhere("((correlationid is not null and correlationid not in  (select correlationid from MOBILETXNQ where iserror = 1)) or " +
    			" correlationid is null)");

		transactionSet.reset();
		// The emptiness result is captured before the second reset, so that reset does not affect
		// the returned value.
		boolean txnFound = (!transactionSet.isEmpty());
		transactionSet.reset();
		//If there is a valid transaction
		if (txnFound)
			return true;
		//if none
		return false;
	}

	/**
	 * Unlike hasPendingTransactions, this matches only ISERROR true and applies no correlation-id
	 * filter.
	 */
	public boolean hasPendingErrorTransactions(MobileUserInfo mobileUserInfo)
	throws MXException, RemoteException {
		UserInfo userInfo = mobileUserInfo.getUserInfo();
		MboSetRemote transactionSet =  getMboSet("MOBILETXNQ", userInfo);
		transactionSet.setQbeExactMatch(true);
		transactionSet.setQbe("MOBILEDEVICEID", mobileUserInfo.getMobileId());
		transactionSet.setQbe("APPNAME", mobileUserInfo.getApplicationName());
		transactionSet.setQbe("USERNAME", userInfo.getUserName());
		transactionSet.setQbe("ISERROR", "true");
		transactionSet.reset();
		boolean txnFound = (!transactionSet.isEmpty());
		transactionSet.reset();
		//If there is a valid transaction
		if (txnFound)
			return true;
		//if none
		return false;
	}

	/**
	 * Synchronized because it writes the shared appClonedFrom field that later import steps read.
	 */
	public synchronized void cloneApp( UserInfo userInfo, String originalAppName, String newAppName )
	throws MXException, RemoteException {

		try {

			// Must be set before processAppNameChange and importMessages run. The first writes it
			// as the originalapp attribute; the second uses it as the message group, so a clone's
			// messages are written under the source app's group.
			this.appClonedFrom = originalAppName;
			MboSetRemote maxAppSet = getMboSet(MAXAPPS_OBJECTNAME, userInfo);
			maxAppSet.setQbeExactMatch( true );
			maxAppSet.setQbe( MAXAPPS_APPNAME, newAppName );
			maxAppSet.reset();

			// Any existing MAXAPPS row with the new name aborts the clone; this exception is
			// caught below and surfaces as cloneappfailed.
			MboRemote appMbo = maxAppSet.getMbo( 0 );
			if ( appMbo != null ) {
				throw new MXSystemException( "mobile", "appalreadyexist" );
			}

			// The exported document already has current labels and messages merged in, so the
			// clone starts from the live text rather than the stored XML.
			Document doc = getExportedDocument( userInfo, originalAppName );
			// Rewrites the first mobileapp-cdc or mobileapp-cldc element so the reimported XML
			// carries the new name and points back to the source app.
			processAppNameChange( userInfo, newAppName, doc.getRootElement() );
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			XMLOutputter outputter = new XMLOutputter();
			outputter.output( doc, baos );
			baos.flush();
			byte[] metaDataXml = baos.toByteArray();

			MXTransaction mxTransaction = MXServer.getMXServer().createMXTransaction(); 

			// The import method does all the checking of appName and originalAppName
			importMetaData( userInfo, metaDataXml, originalAppName, mxTransaction );

			// Each duplicated set is removed from the transaction it reports and added to
			// mxTransaction, so the single save below writes its copied rows.
			MboSetRemote sigOptionSet = duplicateSigOptions( userInfo, originalAppName, newAppName, mxTransaction );
			sigOptionSet.getMXTransaction().remove( sigOptionSet);
			mxTransaction.add( sigOptionSet );
			
			MboSetRemote applicationAuthSet = duplicateApplicationAuth( userInfo, originalAppName, newAppName, mxTransaction );
			sigOptionSet.getMXTransaction().remove( applicationAuthSet);
			mxTransaction.add( applicationAuthSet );
			
			MboSetRemote mobileQuerySet = duplicateMobileQuery( userInfo, originalAppName, newAppName, mxTransaction );
			mobileQuerySet.getMXTransaction().remove( mobileQuerySet);
			mxTransaction.add( mobileQuerySet );

			// Save and commit run only after every set has been added; an exception in any earlier
			// step skips both.
			mxTransaction.save();
			mxTransaction.commit();

			// Reloads only the new app's cache entry so the mobile dictionary can see it.
			MXServer.getMXServer().reloadMaximoCache(MobileDD.getMobileDD().getName(), newAppName, true);

		} catch (Exception e) {
			// Every failure, including the name clash above, is logged with its cause and rethrown
			// as cloneappfailed naming the source app.
			getServiceLogger().error("Failed to clone Mobile Application " + originalAppName, e);
			throw new MXSystemException("mobile", "cloneappfailed", new Object[] {originalAppName});
		}

		return;
	}


	/**
	 * Copies every APPLICATIONAUTH row of the source app and points each copy at the new app; the
	 * set is bound to the caller's transaction and returned for saving.
	 */
	protected MboSetRemote duplicateApplicationAuth(UserInfo userInfo, String originalAppName, String newAppName, MXTransaction transaction ) throws MXException, RemoteException {
		// Duplicate the application authorization table
		
		MboSetRemote applicationAuthSet = getMboSet("APPLICATIONAUTH", userInfo);
		applicationAuthSet.setMXTransaction( transaction );
		applicationAuthSet.setQbeExactMatch(true);
		applicationAuthSet.setQbe("APP", originalAppName );
		applicationAuthSet.reset();

		// The source rows are snapshotted first because copies are added to the same set; walking
		// the set by index while copying would also reach the copies.
		ArrayList toBeCopied = getMbosToCopy( applicationAuthSet );

		int size = toBeCopied.size();
		for ( int i = 0; i < size; i++ ) {
			MboRemote appAuthMboToBeCopied = (MboRemote) toBeCopied.get( i );
			MboRemote appAuthCopy = appAuthMboToBeCopied.copy();
			// Only APP is changed; every other field keeps the copied value.
			appAuthCopy.setValue( "APP", newAppName, 11L );
		}
		return applicationAuthSet;
	}
	

	/**
	 * Same copy pattern as duplicateApplicationAuth, applied to the SIGOPTION rows of the source
	 * app.
	 */
	protected MboSetRemote duplicateSigOptions(UserInfo userInfo, String originalAppName, String newAppName, MXTransaction transaction ) throws MXException, RemoteException {
		// Duplicate the signature option table

		MboSetRemote sigOptionSet = getMboSet("SIGOPTION", userInfo);
		sigOptionSet.setMXTransaction( transaction );
		sigOptionSet.setQbeExactMatch(true);
		sigOptionSet.setQbe("APP", originalAppName );
		sigOptionSet.reset();

		ArrayList toBeCopied = getMbosToCopy( sigOptionSet );

		int size = toBeCopied.size();
		for ( int i = 0; i < size; i++ ) {
			MboRemote sigOptionMboToBeCopied = (MboRemote) toBeCopied.get( i );
			MboRemote sigOptionCopy = sigOptionMboToBeCopied.copy();
			sigOptionCopy.setValue( "APP", newAppName, 11L );
		}
		return sigOptionSet;
	}

	/**
	 * Walks indexes from 0 until getMbo returns null, so an empty set yields an empty list and a
	 * set of three rows yields indexes 0 to 2.
	 */
	private ArrayList<MboRemote> getMbosToCopy(MboSetRemote set) throws MXException, RemoteException {
		ArrayList<MboRemote> mbosToCopy = new ArrayList<MboRemote>();
		int i = 0;
		for ( MboRemote selectedMbo = null; (selectedMbo = set.getMbo(i)) != null; i++ ) 
		{
			mbosToCopy.add(  selectedMbo );

		}
		return mbosToCopy;
	}

	/**
	 * Copies the source app's MOBILEQUERY rows; after changing APP, GROUPNAME, DATAGROUP and
	 * QUERYNAME are set again explicitly from the source row.
	 */
	protected MboSetRemote duplicateMobileQuery(UserInfo userInfo, String originalAppName, String newAppName, MXTransaction transaction ) throws MXException, RemoteException {
		// Duplicate the Mobile query table

		MboSetRemote mobileQuerySet = getMboSet("MOBILEQUERY", userInfo);
		mobileQuerySet.setMXTransaction( transaction );
		mobileQuerySet.setQbeExactMatch(true);
		mobileQuerySet.setQbe("APP", originalAppName );
		mobileQuerySet.reset();

		ArrayList toBeCopied = getMbosToCopy( mobileQuerySet );

		int size = toBeCopied.size();
		for ( int i = 0; i < size; i++ ) {
			MboRemote mobileQueryMboToBeCopied = (MboRemote) toBeCopied.get( i );
			MboRemote mobileQueryCopy = mobileQueryMboToBeCopied.copy();
			mobileQueryCopy.setValue( "APP", newAppName, 11L );
			mobileQueryCopy.setValue( "GROUPNAME", mobileQueryMboToBeCopied.getString("GROUPNAME"), 11L );
			mobileQueryCopy.setValue( "DATAGROUP", mobileQueryMboToBeCopied.getString("DATAGROUP"), 11L );
			mobileQueryCopy.setValue( "QUERYNAME", mobileQueryMboToBeCopied.getString("QUERYNAME"), 11L );
		}
		return mobileQuerySet;
	}

	/**
	 * This method will replace the mobileapp-cdc and mobileapp-cldc tag's ORIGINALAPP and NAME attributes.
	 * @param userInfo
	 * @param newAppName
	 * @param rootElem
	 * @throws MXException
	 * @throws RemoteException
	 */
	protected void processAppNameChange(UserInfo userInfo, String newAppName, Element rootElem) throws MXException, RemoteException {

		if( rootElem.getName().equalsIgnoreCase("mobileapp-cdc") || rootElem.getName().equalsIgnoreCase("mobileapp-cldc")) {

			rootElem.setAttribute( "originalapp", this.appClonedFrom ) ;
			rootElem.setAttribute( "name", newAppName );
		} 
		else {
			// Non-element children such as text nodes are skipped.
			Iterator iter = rootElem.getChildren().iterator();
			while (iter.hasNext()) {
				Object o = iter.next();
				if (o instanceof Element == false)
					continue;
				Element e = (Element) o;
				processAppNameChange( userInfo, newAppName, e );
			}
		}
	}

	/**
	 * Synchronized because it resets and sets the shared appClonedFrom field before the import
	 * reads it.
	 */
	public synchronized void importMetaData(UserInfo userInfo, byte [] metaDataXml)
	throws MXException, RemoteException {

		try
		{

			MXTransaction mxTransaction = MXServer.getMXServer().createMXTransaction(); 
			// The bytes are decoded with the platform default charset only for this scan; the
			// stored presentation is decoded as UTF-8 later.
			String metaXml = new String(metaDataXml);
			// Finds the first mobileapp-cdc or mobileapp-cldc tag and captures its originalapp
			// value. For example, a tag with name "B" and originalapp "A" yields "A"; the tag name
			// must be followed by whitespace and at least one character before the attribute.
			Pattern pattern = Pattern.compile("<\\s*?mobileapp-cl?dc\\s.+?originalapp\\s*?=\\s*?\"([^\"]+?)\".*?>", Pattern.DOTALL);
			Matcher matcher = pattern.matcher(metaXml);
			// Cleared first so a value left by an earlier import or clone is not reused when this
			// XML has no originalapp.
			this.appClonedFrom = null;
			if (matcher.find())
				this.appClonedFrom = matcher.group(1);
			// A null original name lets importApp fall back to any ORIGINALAPP already stored on
			// the existing app row.
			String importedAppName = importMetaData(userInfo, metaDataXml, null, mxTransaction);

			mxTransaction.save();
			mxTransaction.commit();

			// The cache reload uses the name parsed from the XML, which is what importMetaData
			// returns.
			MXServer.getMXServer().reloadMaximoCache(MobileDD.getMobileDD().getName(), importedAppName, true);

		}catch(Exception ie) {
			// Any failure, including the import error below, is only printed here and surfaces to
			// the caller as importfailed without its cause.
			ie.printStackTrace();
			throw new MXSystemException("mobile", "importfailed");
		}
	}

	/**
	 * Parses and validates the XML, stages all writes in mxTransaction and returns the app name;
	 * the caller must save and commit.
	 */
	protected String importMetaData(UserInfo userInfo, byte [] metaDataXml, String originalAppName, MXTransaction mxTransaction)
	throws MXException, RemoteException {

		ByteArrayInputStream metaDataInputStream = new ByteArrayInputStream(metaDataXml);
		XMLMetaDataLoader loader = new XMLMetaDataLoader();
		try
		{
			MobileAppInfo appInfo = loader.load(metaDataInputStream);
			// Validation can also change appInfo by marking unknown attributes local, which later
			// steps then see.
			validateAppInfo(appInfo);

			MboSetRemote maxLabelSet = null;
			MboSetRemote maxPresentationSet = null;
			MboSetRemote maxMessageSet = null;

			// Internal apps skip the MAXAPPS, data group and support data writes; labels, messages
			// and presentation are always rewritten.
			if (!appInfo.isInternalApp()) {
				//maxapp
				importApp( appInfo, userInfo, originalAppName, mxTransaction );
				//datagroups
				importDataGroups(appInfo, userInfo, mxTransaction);
				//supportdata
				importSupportData(appInfo, userInfo, mxTransaction);
			}

			// Checked before any label rows are built, so duplicate or missing component ids abort
			// the import while staged changes are still uncommitted.
			verifyUniqueUIComponentIds(appInfo, userInfo);

			//labels
			maxLabelSet = importLabels(appInfo, userInfo, mxTransaction);
			// Each returned set is removed from the transaction it reports and added to
			// mxTransaction so the caller's save includes it.
			maxLabelSet.getMXTransaction().remove( maxLabelSet );
			mxTransaction.add( maxLabelSet );
			maxMessageSet = importMessages(appInfo, userInfo, mxTransaction);
			maxMessageSet.getMXTransaction().remove(maxMessageSet);
			mxTransaction.add(maxMessageSet);
			maxPresentationSet = importMetaDataXML(appInfo, userInfo, metaDataXml, mxTransaction);
			maxPresentationSet.getMXTransaction().remove(maxPresentationSet);
			mxTransaction.add(maxPresentationSet);

			return appInfo.getAppName();
		}catch(Exception ie) {
			getServiceLogger().error("Failed to import Mobile Application meta data ", ie);
			// Every failure is logged and wrapped as importmetadatafailed with the cause attached.
			throw new MXSystemException("system", "importmetadatafailed", ie);
		}
	}

	/**
	 * Rebuilds the app's MOBSUPPORTDATA rows from the metadata while keeping the DOWNLOAD opt-outs
	 * of rows that still exist.
	 */
	protected void importSupportData(MobileAppInfo appInfo,
									 UserInfo userInfo, MXTransaction mxTransaction) 
									 throws MXException, RemoteException {
		String appName = appInfo.getAppName();

		//Get the existing support data of the app
  		MboSetRemote datagroupSet = getMboSet(SUPPORTDATA_OBJECTNAME, userInfo);
		datagroupSet.setMXTransaction(mxTransaction);
		datagroupSet.setQbeExactMatch(true);
		datagroupSet.setQbe(SUPPORTDATA_APPNAME, appName);
		datagroupSet.reset();

	    // Must run before deleteAll, because it reads DOWNLOAD from the rows about to be removed.
	    Set oldDownloadSet = saveCurrentSupportDataConfiguration(datagroupSet);
		
		datagroupSet.deleteAll();
		
		// Support-data master objects contribute rows through their dependent filters; other
		// master objects contribute only when they use queries, through their nested dependents.
		Iterator iter = appInfo.getAllMobileAppMasterMboInfo();
		while(iter.hasNext()) {
			MobileAppMasterMboInfo masterMboInfo = (MobileAppMasterMboInfo)iter.next();
			if (masterMboInfo.isSupportData())
			{
				processDependsOnRelations(appInfo, appName, datagroupSet, oldDownloadSet, masterMboInfo);
			} else {
				if (masterMboInfo.isUseQueries())
				{
					processNestedRelations(appName, datagroupSet, oldDownloadSet, masterMboInfo);					
				}
			}
		}
	}

	/**
	 * Adds one row for each dependent that is support data but not mandatory, using the master
	 * name as both parent and reference name.
	 */
	private void processNestedRelations(String appName, MboSetRemote dataGroupSet, Set oldDownloadSet,
			MobileAppMasterMboInfo masterMboInfo) throws RemoteException,
			MXException {
		String[] dependentNames = masterMboInfo.getDependentNames();
		
		for (int i = 0; i < dependentNames.length; i++) {
			MobileAppMasterMboInfo dependantMboInfo = masterMboInfo.getDependentInfo(dependentNames[i]);
			if (dependantMboInfo.isSupportData() && !dependantMboInfo.isMandatorySupportingData()) {
				createSupportData(dataGroupSet, appName, masterMboInfo.getName(),
					masterMboInfo.getName(), dependantMboInfo.getDescription(), dependantMboInfo.getName(), oldDownloadSet);
			}			
		}
	}

	/**
	 * For each dependent filter, the master object named by the filter is looked up. A row is
	 * added only when the current master is not mandatory, the filter is support data, and that
	 * looked-up master uses queries.
	 */
	private void processDependsOnRelations(MobileAppInfo appInfo, String appName,
			MboSetRemote dataGroupSet, Set oldDownloadSet,
			MobileAppMasterMboInfo masterMboInfo) throws RemoteException,
			MXException {
		Iterator relations = masterMboInfo.getDependentFilters();
		while(relations.hasNext()) {
			MobileAppMboDependentFilter relation = (MobileAppMboDependentFilter) relations.next();
			MobileAppMasterMboInfo mobileAppMasterMboInfo = appInfo.getMobileAppMasterMboInfo(relation.getName());
			if (!masterMboInfo.isMandatorySupportingData() && relation.isSupportData() && mobileAppMasterMboInfo.isUseQueries()) {
				createSupportData(dataGroupSet, appName, relation.getDependsonMobileMboName(),
						relation.getName(), masterMboInfo.getDescription(), masterMboInfo.getName(), oldDownloadSet);
			}
		}
	}

	/**
	 * The key is computed only after the three key columns are set. For example, DATAGROUPNAME
	 * "A", PARENT "B" and REFERENCENAME "C" give key "ABC"; if "ABC" was among the old opt-outs,
	 * DOWNLOAD is set to false, otherwise true.
	 */
	private void createSupportData(MboSetRemote dataGroupSet,
			String appName, String parentName, String referenceName,
			String description, String masterMboName, Set oldDownloadSet) throws RemoteException,
			MXException {
		MboRemote supportData = dataGroupSet.add();
		supportData.setValue(SUPPORTDATA_APPNAME, appName);
		supportData.setValue(SUPPORTDATA_PARENT, parentName);
		supportData.setValue(SUPPORTDATA_REFERENCE, referenceName);
		supportData.setValue(SUPPORTDATA_DESCRIPTION, description);
		supportData.setValue(SUPPORTDATA_NAME, masterMboName);
		String key = createSupportDataKey(supportData);
		// New combinations default to downloading; only a combination previously switched off
		// stays off.
		boolean downloadIt = !oldDownloadSet.contains(key);
		supportData.setValue(SUPPORTDATA_DOWNLOAD, downloadIt);
	}

	/**
	 * Returns the keys of rows whose DOWNLOAD is false; an empty set returns an empty result, so
	 * every rebuilt row then downloads.
	 */
	private Set saveCurrentSupportDataConfiguration(MboSetRemote dataGroupSet)
			throws RemoteException, MXException {
		//return a HashSet with all keys from MBOs which DOWNLOAD is 0 (false).
		Set oldDownloadUnSetSet = new HashSet();
		for (int i =0 ; i< dataGroupSet.count(); i++) {
			String key = createSupportDataKey(dataGroupSet.getMbo(i));
			if (!dataGroupSet.getMbo(i).getBoolean(SUPPORTDATA_DOWNLOAD)) 
				oldDownloadUnSetSet.add(key);
		}
		return oldDownloadUnSetSet;
	}
	
	/**
	 * Method creates the Unique Key for a SupportDataMBO.
	 * This key is build with DATAGROUPNAME, PARENT and REFERENCENAME. 
	 * @param supportData
	 * @return
	 * @throws RemoteException
	 * @throws MXException
	 */
	private String createSupportDataKey(MboRemote supportData)
			throws RemoteException, MXException {
		StringBuffer buf = new StringBuffer();
		buf.append(supportData.getString(SUPPORTDATA_NAME));
		buf.append(supportData.getString(SUPPORTDATA_PARENT));
		buf.append(supportData.getString(SUPPORTDATA_REFERENCE));
		return buf.toString();
	}

	/**
	 * Serializes the label-merged document with a default XMLOutputter; any failure is logged and
	 * rethrown as exportmetadatafailed naming the app.
	 */
	public byte[] exportMetaData(UserInfo userInfo, String appName)
	throws MXException, RemoteException
	{

		try {
			Document doc = getExportedDocument( userInfo, appName );

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			XMLOutputter outputter = new XMLOutputter();
			outputter.output(doc, baos);
			baos.flush();

			return baos.toByteArray();

		}catch(Exception e) {
			getServiceLogger().error("Failed to export Mobile Application meta data for " + appName,e);
			throw new MXSystemException("mobile", "exportmetadatafailed", new Object[] {appName});
		}
	}

	/**
	 * Uses the first MAXPRESENTATION row for the app, parses it with SAX, then merges current
	 * labels and messages into the tree.
	 */
	protected Document getExportedDocument(UserInfo userInfo, String appName)
	throws MXException, RemoteException
	{

		MboSetRemote presentationSet = getMboSet("MAXPRESENTATION", userInfo);
		presentationSet.setQbeExactMatch(true);
		presentationSet.setQbe("APP", appName);
		presentationSet.reset();
		MboRemote presentation = presentationSet.getMbo(0);
		// Thrown outside the try, so a missing presentation reaches callers as noappmetadata
		// rather than being wrapped.
		if(presentation == null) throw new MXSystemException("mobile", "noappmetadata", new Object[] {appName});
		String metaDataXml = presentation.getString("PRESENTATION");

		try
		{
			//Replace labels
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(new StringReader(metaDataXml));
			processExport(userInfo, appName, doc.getRootElement());

			return doc;
		}catch(Exception e) {
			getServiceLogger().error("Failed to export Mobile Application meta data for " + appName,e);
			// Parse or merge failures are reported under the system group, unlike the mobile-group
			// error in exportMetaData.
			throw new MXSystemException("system", "exportmetadatafailed", new Object[] {appName});
		}
	}

	/**
	 * Overwrites text attributes with current database values, chosen by element kind, then
	 * recurses into every child element, including those of the root; elements with no matching
	 * row keep their XML value.
	 */
	protected void processExport(UserInfo userInfo, String appName, Element rootElem) throws MXException, RemoteException {

		// The root element's description comes from the label whose ID is the app name, without a
		// PROPERTY filter.
		if (rootElem.getName().equalsIgnoreCase("mobileapp-cdc") ||
				rootElem.getName().equalsIgnoreCase("mobileapp-cldc"))
		{
			String appDescription = rootElem.getAttributeValue("description");
			MboSetRemote labelSet = getMboSet(MAXLABELS_OBJECTNAME, userInfo);
			labelSet.setQbeExactMatch(true);
			labelSet.setQbe(MAXLABELS_APPNAME, appName);
			labelSet.setQbe(MAXLABELS_ID, appName);
			labelSet.reset();
			MboRemote labelMbo = labelSet.getMbo(0);
			if (labelMbo != null)
			{
				rootElem.setAttribute("description", labelMbo.getString(MAXLABELS_VALUE));
			}

		}else if (rootElem.getName().equalsIgnoreCase("mobilembo")){
			// Mobile object descriptions are replaced only when the XML already has a non-empty
			// description; the label is looked up by the element's name attribute.
			if (rootElem.getAttribute("description") != null && !"".equals(rootElem.getAttributeValue("description")))
			{
				String uiObjectId = rootElem.getAttributeValue("name");
				MboSetRemote labelSet = getMboSet(MAXLABELS_OBJECTNAME, userInfo);
				labelSet.setQbeExactMatch(true);
				labelSet.setQbe(MAXLABELS_APPNAME, appName);
				labelSet.setQbe(MAXLABELS_ID, uiObjectId);
				labelSet.reset();
				MboRemote labelMbo = labelSet.getMbo(0);
				if (labelMbo != null)
				{
					rootElem.setAttribute("description", labelMbo.getString(MAXLABELS_VALUE));
				}
			}
		}else if (rootElem.getName().equalsIgnoreCase("mobilemessage")){
			MboSetRemote messageSet = getMboSet(MAXMESSAGES_OBJECTNAME, userInfo);
			messageSet.setQbeExactMatch(true);
			messageSet.setQbe(MAXMESSAGES_GROUP, appName);
			messageSet.reset();
			// The key is added after the first reset and the set is reset again, so getMbo(0)
			// reads a row matching both the app's group and the element's key.
			messageSet.setQbe(MAXMESSAGES_KEY, rootElem.getAttributeValue("key"));
			messageSet.reset();
			MboRemote messageMbo = messageSet.getMbo(0);
			if (messageMbo != null)
			{
				rootElem.setAttribute("value", messageMbo.getString(MAXMESSAGES_VALUE));
			}
		}else{
			// Any other element is updated only when it has both id and label, matching the label
			// row with PROPERTY "label".
			String uiObjectId = rootElem.getAttributeValue("id");
			String uiObjectLabel = rootElem.getAttributeValue("label");
			if (uiObjectId != null && uiObjectLabel != null)
			{
				MboSetRemote labelSet = getMboSet(MAXLABELS_OBJECTNAME, userInfo);
				labelSet.setQbeExactMatch(true);
				labelSet.setQbe(MAXLABELS_APPNAME, appName);
				labelSet.setQbe(MAXLABELS_PROPERTY, "label");
				labelSet.setQbe(MAXLABELS_ID, uiObjectId);
				labelSet.reset();
				MboRemote labelMbo = labelSet.getMbo(0);
				if (labelMbo != null)
				{
					rootElem.setAttribute("label", labelMbo.getString(MAXLABELS_VALUE));
				}
			}
		}

		Iterator iter = rootElem.getChildren().iterator();
		while (iter.hasNext()) {
			Object o = iter.next();
			if (o instanceof Element == false)
				continue;
			Element e = (Element) o;
			processExport(userInfo, appName, e);
		}
	}

	/**
	 * Checks each master object not tied to another mobile object: its mbo name must exist in the
	 * Maximo data dictionary, and its multi-site settings are validated.
	 */
	protected void validateAppInfo(MobileAppInfo appInfo) throws Exception {

		//Check that the mbo exists
		MaximoDD maximoDD = MXServer.getMXServer().getMaximoDD();
		Iterator iter = appInfo.getAllMobileAppMasterMboInfo();
		while(iter.hasNext())
		{
			MobileAppMasterMboInfo masterMboInfo = (MobileAppMasterMboInfo)iter.next();
			if (masterMboInfo.getMobileMboName() != null)
				continue;
			if (masterMboInfo.getMboName()== null)
				continue;
			MboSetInfo msi = maximoDD.getMboSetInfo(masterMboInfo.getMboName());
			if (msi == null)
			{
				String appName = appInfo.getAppName();
				String message = "Mobile Application [" + appName + "] mboname specified [" + 
				masterMboInfo.getMboName() +"] for Mobile Mbo [" +
				masterMboInfo.getName() + "] does not exist.";
				MOBILEAPPSERVICELOGGER.error(message);
				// A missing mbo fails the whole import; the plain Exception is wrapped by
				// importMetaData as importmetadatafailed.
				throw new Exception(message);
			}

			mobileDD.validateMultiSiteSettings(appInfo, masterMboInfo);
			
			int count = masterMboInfo.getAttributeCount();
			for(int i=0;i<count;i++)
			{
				MobileAppMasterMboAttributeInfo attrInfo = masterMboInfo.getAttributeInfo(i);
				// Local attributes have no database column to check.
				if (attrInfo.isLocal())
					continue;
				String mboAttributeName = attrInfo.getMboAttributeName();
				if (mobileDD.getMboValueInfo(maximoDD, mboAttributeName, msi) == null)
				{
					//XXX: Will this get picked up if attribute is not mobilembo ??
					//XXX: What if attribute does exist in the mboset info of mboname assigned to mobilembo, 
					//but it is not part of the metadata ??
					String appName = appInfo.getAppName();
					String message = appName + ": Attribute " + attrInfo.getMboAttributeName() +
					" does not exist for mbo " + msi.getName() + ". Ignoring association with MBO Attribute.";
					MOBILEAPPSERVICELOGGER.warn(message);
					// A missing attribute only logs a warning and is turned into a local attribute
					// in appInfo, so the import continues without that column mapping.
					attrInfo.setLocal(true);
				}
			}
		}
	}

	/**
	 * Creates or updates the MAXAPPS row in mxTransaction after checking that the relevant app
	 * name is valid on the server.
	 */
	protected MboSetRemote importApp(MobileAppInfo appInfo, UserInfo userInfo,
									 String originalAppName, MXTransaction mxTransaction) 
									 throws MXException, RemoteException {

		String appName = appInfo.getAppName();
		//Get the existing application record
		MboSetRemote appsSet = getMboSet(MAXAPPS_OBJECTNAME, userInfo);
		appsSet.setMXTransaction(mxTransaction);
		appsSet.setQbeExactMatch(true);
		appsSet.setQbe(MAXAPPS_APPNAME, appName);
		appsSet.reset();

		MboRemote appMbo = appsSet.getMbo(0);
		// An ORIGINALAPP already stored on the row overrides the caller's value, so a reimported
		// clone is still checked against its source.
		if (appMbo != null && !appMbo.isNull(MAXAPPS_ORIGINALAPP))
		{
			originalAppName = appMbo.getString(MAXAPPS_ORIGINALAPP);
		}
		
		boolean isCurrentValidApp = MXServer.getMXServer().isValidApp(appName);
		boolean isOriginalValidApp = true;
		if(originalAppName != null) isOriginalValidApp = MXServer.getMXServer().isValidApp(originalAppName); 
		// With no original name, the new app name itself must be valid; with one, only the
		// original must be. For example, cloning valid "A" to unlicensed "B" passes, while
		// importing new "C" with no original fails unless "C" is valid.
		boolean isOriginalAppNameValid = false;
		if(originalAppName == null) {
			if(isCurrentValidApp) isOriginalAppNameValid = true;
		} else {
			if(isOriginalValidApp) isOriginalAppNameValid = true;
		}
		
		if(!isOriginalAppNameValid) {
			if(!isOriginalValidApp) {
				// Reached only when an original name exists and is not valid.
				throw new MXApplicationException("system", "invalidAppName", new Object[] {originalAppName});
			}
			if(!isCurrentValidApp) {
				// Reached only when there is no original name, so isOriginalValidApp is still true
				// and the app's own name is at fault.
				throw new MXApplicationException("system", "invalidAppName", new Object[] {appName});				
			}
		}

		//XXX: Need to fix this properly, db needs to have the mobile apps type who's formfactor is pda/phone
		//How does this map to the formfactor field in maxapps
		appMbo = appsSet.getMbo(0);
		if (appMbo == null)
		{
			// New rows get type MOB, a form factor translated from the platform tag, and
			// ORIGINALAPP when known.
			appMbo = appsSet.add();
			appMbo.setValue(MAXAPPS_APPNAME, appName);
			appMbo.setValue(MAXAPPS_DESCRIPTION, appInfo.getAppDescription());
			appMbo.setValue(MAXAPPS_TYPE, "MOB");
			//Determine formfactor
			Translate tr = ((Mbo) appMbo).getMboServer().getMaximoDD().getTranslator();
			// Other platforms leave the form factor unset.
			if (appInfo.getPlatform().equalsIgnoreCase("mobileapp-cdc"))
			{
				appMbo.setValue(MAXAPPS_FORMFACTOR,tr.toExternalDefaultValue("TARGETAPP", "PDA", appMbo));
			} else if (appInfo.getPlatform().equalsIgnoreCase("mobileapp-cldc"))
			{
				appMbo.setValue(MAXAPPS_FORMFACTOR,tr.toExternalDefaultValue("TARGETAPP", "PHONE", appMbo));
			}
			if (originalAppName != null){
				appMbo.setValue(MAXAPPS_ORIGINALAPP, originalAppName);
			}
		}
		else
		{
			//Set the description
			appMbo.setValue(MAXAPPS_DESCRIPTION, appInfo.getAppDescription());
		}

		return appsSet;
	}

	/**
	 * Deletes the app's MOBILEDATAGROUP rows, then adds one row for each master object that uses
	 * queries and is not dependent, a local workset or a local workset upload.
	 */
	protected void importDataGroups(MobileAppInfo appInfo,
			UserInfo userInfo, MXTransaction mxTransaction) 
				throws MXException, RemoteException {
		String appName = appInfo.getAppName();
        //Get the existing data groups of the app
        MboSetRemote datagroupSet = getMboSet(DATAGROUP_OBJECTNAME, userInfo);
        datagroupSet.setMXTransaction(mxTransaction);
        datagroupSet.setQbeExactMatch(true);
        datagroupSet.setQbe(DATAGROUP_APPNAME, appName);
        datagroupSet.reset();

        //Delete
        datagroupSet.deleteAll();

        //Add
        Iterator iter = appInfo.getAllMobileAppMasterMboInfo();
        while(iter.hasNext())
        {
                MobileAppMasterMboInfo mobileAppMasterMboInfo = (MobileAppMasterMboInfo)iter.next();                
                
                //Skip dependent and local worksets
                if(mobileAppMasterMboInfo.isDependent()||
                   mobileAppMasterMboInfo.isLocalWorkset()||
                   mobileAppMasterMboInfo.isLocalWorksetUpload())
                {
                        continue;
                }
 
                //Get the name
                String name = mobileAppMasterMboInfo.getName();
                
                //check use queries
                if( !mobileAppMasterMboInfo.isUseQueries() )
                {
                        //make sure query is not present
                        //if queryrequired is false, then clear up any querydefined in mobilequery
                        if(!mobileAppMasterMboInfo.isQueryRequired())
                        {
                                MboSetRemote queryDataSet = getMboSet(MOBILEQUERY_OBJECTNAME, userInfo);
                                queryDataSet.setMXTransaction(mxTransaction);
                                queryDataSet.setQbeExactMatch(true);
                                queryDataSet.setQbe(MOBILEQUERY_APP, appName);
                                queryDataSet.setQbe(MOBILEQUERY_DATAGROUP, name);
                                queryDataSet.reset();
                                // The warning and delete happen only when such rows exist.
                                if( queryDataSet.count() > 0 )
                                {
                                        MOBILEAPPSERVICELOGGER.warn("Cleaning " + name + "'s Mobile Queries");
                                        queryDataSet.deleteAll();
                                }
                        }
                        continue;
                }
                
                
                
                String mboName = mobileAppMasterMboInfo.getMboName();
                boolean isWorkset = mobileAppMasterMboInfo.isWorkset();
                String filterWhereClause = mobileAppMasterMboInfo.getFilterWhereClause();
                
                MboRemote dataGroupMboRemote = datagroupSet.add();
                dataGroupMboRemote.setValue(DATAGROUP_APPNAME, appName);
                dataGroupMboRemote.setValue(DATAGROUP_NAME, name);
                dataGroupMboRemote.setValue(DATAGROUP_MBONAME, mboName);
                
                //Determine the actual values
                Translate tr = ((Mbo) dataGroupMboRemote).getMboServer().getMaximoDD().getTranslator();
                //Worksets and additional data groups 

                String WORK_SET = tr.toExternalDefaultValue("MOBDATAGRPTYPE","WORKSET",dataGroupMboRemote);
                String ADDITIONAL_DATA = tr.toExternalDefaultValue("MOBDATAGRPTYPE","ADDITIONAL",dataGroupMboRemote);

                String type = isWorkset?WORK_SET:ADDITIONAL_DATA;
                dataGroupMboRemote.setValue(DATAGROUP_TYPE, type);
                // HASLD is always 0, and the where clause is copied from the master object's
                // filter.
                dataGroupMboRemote.setValue(DATAGROUP_HASLD, 0);
                dataGroupMboRemote.setValue(DATAGROUP_WHERECLAUSE,filterWhereClause);   

        }

	}

	/**
	 * Collects ids across all UI component trees into one shared map, so an id reused in two
	 * different trees counts as a duplicate too.
	 */
	protected void verifyUniqueUIComponentIds(MobileAppInfo appInfo,
			UserInfo userInfo) throws MXException, RemoteException {
		
		HashMap ids = new HashMap();
		ArrayList duplicateIds = new ArrayList();
		ArrayList nullIds = new ArrayList();
		
		MobileAppUIComponentInfo[] mobileAppUIComponentInfos = appInfo.getAllMobileAppUIComponentInfo();
		for (int i = 0; i < mobileAppUIComponentInfos.length; i++) {
			verifyUniqueUIComponentIds(appInfo, userInfo, mobileAppUIComponentInfos[i].getComponentData(), ids, duplicateIds, nullIds);
		}
		
		int duplicateSize = duplicateIds.size();
		// Duplicates are reported before missing ids, so an app with both problems fails with
		// duplicateuicomponentid only.
		if (duplicateSize > 0) {
            getServiceLogger().error("Failed to import application " + appInfo.getAppName() + " because of duplicate UI component ids ");
            getServiceLogger().error("List of duplicate component ids: ");
			StringBuffer sb = new StringBuffer();
			// Each extra occurrence is listed once: an id used three times appears twice in the
			// log.
			for (int i = 0; i < duplicateSize; i++) {
				sb.append(duplicateIds.get(i));
				sb.append("\n");
			}
            getServiceLogger().error(sb.toString());
            throw new MXSystemException("mobile", "duplicateuicomponentid");
		}
		
		int nullSize = nullIds.size();
		if (nullSize > 0) {
			getServiceLogger().error("Failed to import application " + appInfo.getAppName() + " because of some UI components without id ");
			getServiceLogger().error("List of UI components without id: ");
			// Components without an id are logged as a tag-like line listing their name and all
			// attribute values, to help locate them in the XML.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < nullSize; i++) {
				MobileAppUIComponentData componentData = (MobileAppUIComponentData) nullIds.get(i);
				Enumeration componentKeys = componentData.getValues().keys();
				sb.append("<" + componentData.getName());
				while (componentKeys.hasMoreElements()) {
					String key = (String) componentKeys.nextElement();
					String value = componentData.getValue(key);
					sb.append(" " + key + "=\"" + value + "\"");
				}
				sb.append(">");
				sb.append("\n");				
			}
			getServiceLogger().error(sb.toString());
            throw new MXSystemException("mobile", "nouicomponentid");
		}
	}
	
	/**
	 * Pre-order walk: the component is checked before its children, with all results accumulated
	 * in the shared map and lists.
	 */
	protected void verifyUniqueUIComponentIds(MobileAppInfo appInfo, UserInfo userInfo,
			MobileAppUIComponentData componentData, HashMap ids, ArrayList duplicateIds, ArrayList nullIds)
			throws MXException, RemoteException {
		String id = componentData.getValue("id");
		if (id != null) {
			// The first occurrence is recorded in the map; every later one is added to
			// duplicateIds.
			if (ids.get(id) != null) {
				duplicateIds.add(id);
			} else {
				ids.put(id, id);
			}
		} else {
			nullIds.add(componentData);
		}
		MobileAppUIComponentData[] childComponentDatas = componentData
				.getChildComponentData();
		for (int i = 0; i < childComponentDatas.length; i++) {
			verifyUniqueUIComponentIds(appInfo, userInfo, childComponentDatas[i], ids, duplicateIds, nullIds);
		}
	}
	
	/**
	 * Replaces the app's label rows with PROPERTY "label", then adds the app description label, UI
	 * component labels and master object descriptions, all staged in mxTransaction.
	 */
	protected MboSetRemote importLabels(MobileAppInfo appInfo,
			UserInfo userInfo, MXTransaction mxTransaction) 
			throws MXException, RemoteException {

		//Get the existing labels of the app
		MboSetRemote labelSet = getMboSet(MAXLABELS_OBJECTNAME, userInfo);
        labelSet.setMXTransaction(mxTransaction);
		labelSet.setQbeExactMatch(true);
		labelSet.setQbe(MAXLABELS_APPNAME, appInfo.getAppName());
		labelSet.setQbe(MAXLABELS_PROPERTY, "label");
		labelSet.reset();

		//Delete
		labelSet.deleteAll();
		
		//App description
		String appName = appInfo.getAppName();
		String appDescription	= appInfo.getAppDescription();

		//Add new one
		if (appDescription != null)
		{
			MboRemote labelMboRemote = labelSet.add();
			labelMboRemote.setValue(MAXLABELS_APPNAME, appName, 1L);
			labelMboRemote.setValue(MAXLABELS_ID, appName);
			labelMboRemote.setValue(MAXLABELS_PROPERTY, "label", 1L);
			labelMboRemote.setValue(MAXLABELS_VALUE, appDescription);
		}
		
		MobileAppUIComponentInfo[] mobileAppUIComponentInfos = appInfo.getAllMobileAppUIComponentInfo();
		for (int i = 0; i < mobileAppUIComponentInfos.length; i++) {
			importUIComponentLabels(mobileAppUIComponentInfos[i].getComponentData(), labelSet, appInfo, userInfo);
		}
		
		Iterator iter = appInfo.getAllMobileAppMasterMboInfo();
		while(iter.hasNext())
		{
			MobileAppMasterMboInfo mobileAppMasterMboInfo = (MobileAppMasterMboInfo)iter.next();

			//ignore local worksets
			if (mobileAppMasterMboInfo.isLocalWorkset())
				continue;

			//Get the description
			String description = mobileAppMasterMboInfo.getDescription();
			// Without an explicit description, the data dictionary's description for the mbo name
			// is used; with neither, no label row is added.
			if (description == null)
			{
				String mboName = mobileAppMasterMboInfo.getMboName();
				if(mboName != null)
				{
					MboSetInfo msi = MXServer.getMXServer().getMaximoDD().getMboSetInfo(mboName);
					if (mobileAppMasterMboInfo.getDescription() == null)
						description = msi.getDescription();
				}
			}

			//If description , add to lingua
			if (description != null)
			{
				MboRemote labelMboRemote = labelSet.add();
				labelMboRemote.setValue(MAXLABELS_APPNAME, appName, 1L);
				labelMboRemote.setValue(MAXLABELS_ID, mobileAppMasterMboInfo.getName());
				labelMboRemote.setValue(MAXLABELS_PROPERTY, "label", 1L);
				labelMboRemote.setValue(MAXLABELS_VALUE, description);
			}
		}
		
		return labelSet;
	}
	
	/**
	 * Adds a label row for each component that has an id and a non-blank label, then recurses into
	 * the children.
	 */
	protected void importUIComponentLabels(MobileAppUIComponentData componentData, MboSetRemote labelSet, MobileAppInfo appInfo, UserInfo userInfo)
			throws MXException, RemoteException {
		String id = componentData.getValue("id");
		String label = componentData.getValue("label");
		if (id != null && label != null) {
			// Whitespace-only labels are skipped, but a label that is kept is stored untrimmed.
			if (label.trim().length() > 0){
				MboRemote labelMboRemote = labelSet.add();
				labelMboRemote.setValue(MAXLABELS_APPNAME, appInfo.getAppName(), 1L);
				labelMboRemote.setValue(MAXLABELS_ID, id);
				labelMboRemote.setValue(MAXLABELS_PROPERTY, "label");
				labelMboRemote.setValue(MAXLABELS_VALUE, label);
			}
		}
		
		MobileAppUIComponentData[] childComponentDatas = componentData.getChildComponentData();
		for (int i = 0; i < childComponentDatas.length; i++) {
			importUIComponentLabels(childComponentDatas[i], labelSet, appInfo, userInfo);
		}
	}

	/**
	 * Replaces all messages in the app's message group with those from the metadata. When
	 * appClonedFrom is set, the source app's group is used instead, so cloning "A" to "B" rewrites
	 * group "A".
	 */
	protected MboSetRemote importMessages(MobileAppInfo appInfo, UserInfo userInfo,MXTransaction mxTransaction) throws MXException, RemoteException {
		String appName = appInfo.getAppName();

		if (appClonedFrom != null)
			appName = appClonedFrom;
		MboSetRemote messageSet = getMboSet(MAXMESSAGES_OBJECTNAME, userInfo);
        messageSet.setMXTransaction(mxTransaction);
		messageSet.setQbeExactMatch(true);
		messageSet.setQbe("MSGGROUP", appName);
		messageSet.reset();

		// Deletion happens even when the metadata has no messages, leaving the group empty.
		messageSet.deleteAll();
		MobileAppMessageInfo[] messageInfos = appInfo.getAllMobileAppMessageInfo();
	    if (messageInfos != null) {
			for (int i = 0; i < messageInfos.length; i++) {
				String key = messageInfos[i].getMessageKey();
				String value = messageInfos[i].getMessage();
				String messageId = messageInfos[i].getMessageId();
				Boolean messagePrefix = messageInfos[i].getMessagePrefix();
				MboRemote messageMboRemote = messageSet.add();
				messageMboRemote.setValue(MAXMESSAGES_GROUP, appName);
				messageMboRemote.setValue(MAXMESSAGES_KEY, key);
				messageMboRemote.setValue(MAXMESSAGES_VALUE, value);
				messageMboRemote.setValue(MAXMESSAGES_DISPLAYMETHOD, "TEXT");
				messageMboRemote.setValue(MAXMESSAGES_OPTIONS, 0);
				messageMboRemote.setValue(MAXMESSAGES_ID, messageId);
				// The prefix flag is stored as a boolean column value.
				messageMboRemote.setValue(MAXMESSAGES_PREFIX, messagePrefix.booleanValue());
			}
		}
	    return messageSet;
	}

	/**
	 * Replaces the app's presentation row with the raw imported XML, so on the clone path the
	 * stored XML carries the new name.
	 */
	protected MboSetRemote importMetaDataXML(MobileAppInfo appInfo, UserInfo userInfo,byte [] metaDataXml,MXTransaction mxTransaction) throws MXException, RemoteException {

		//Get the existing presentation of the app
		MboSetRemote xmlSet = getMboSet(MAXMETADATA_OBJECTNAME, userInfo);
        xmlSet.setMXTransaction(mxTransaction);
		xmlSet.setQbeExactMatch(true);
		xmlSet.setQbe(MAXMETADATA_APPNAME, appInfo.getAppName());
		xmlSet.reset();

		//Delete
		xmlSet.deleteAll();

		//Set up the data
		MboRemote xmlMboRemote = xmlSet.add();
		xmlMboRemote.setValue(MAXMETADATA_APPNAME, appInfo.getAppName(), 1L);
		try
		{
			// Decoded as UTF-8; only if that charset is unsupported does it fall back to the
			// platform default.
			xmlMboRemote.setValue(MAXMETADATA_XML,  new String(metaDataXml, "UTF-8"), 1L);
		}catch(UnsupportedEncodingException ue)
		{
			xmlMboRemote.setValue(MAXMETADATA_XML,  new String(metaDataXml), 1L);
		}
		
		return xmlSet;
	}
	
	/**
	 * Authenticates the named user and creates a bean for the app, then delegates the analysis.
	 * The mobile id is the current time in milliseconds, so each call uses a new one.
	 */
	public void analyzeData(MboSetRemote mboSet, String userName, String applicationName, boolean performExpensiveAnalysis) throws MXException, RemoteException {
        String mobileId = "" + System.currentTimeMillis();
		SecurityService service=(SecurityService) MXServer.getMXServer().lookup("SECURITY");
		UserInfo userInfo = service.authenticateUser(userName, true);
        MobileUserInfo mobileUserInfo = new MobileUserInfo(userInfo, applicationName, mobileId);
        MobileAppServiceBean mobileAppServiceBean = (MobileAppServiceBean)this.getMobileAppServiceBean(mobileUserInfo);
        mobileAppServiceBean.analyzeData(mboSet, mobileUserInfo, applicationName, performExpensiveAnalysis);
	}
	
	/**
	 * Same flow as analyzeData, but the user name doubles as the mobile id and the bean performs a
	 * record count.
	 */
	public void countMobileRecords(MobCountAnalysisSetRemote mobCountAnalysisSetRemote, String userName, String applicationName) throws MXException, RemoteException
	{
        String mobileId = userName;
		SecurityService service=(SecurityService) MXServer.getMXServer().lookup("SECURITY");
		UserInfo userInfo = service.authenticateUser(userName, true);
        MobileUserInfo mobileUserInfo = new MobileUserInfo(userInfo, applicationName, mobileId);
        MobileAppServiceBean mobileAppServiceBean = (MobileAppServiceBean)this.getMobileAppServiceBean(mobileUserInfo);
        mobileAppServiceBean.analyzeCount(mobCountAnalysisSetRemote, mobileUserInfo);
	}

}
