package com.branovia.mobile.app;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.comm.pp.PPHTTPCommunicationChannel;
import com.branovia.mobile.service.MobileAppMbo;
import com.branovia.mobile.service.MobileAppMboChange;
import com.branovia.mobile.service.MobileAppMboData;
import com.branovia.mobile.service.MobileAppMboOrder;
import com.branovia.mobile.service.MobileAppMboQBE;
import com.branovia.mobile.service.MobileAppMetaData;

/**
 * The app's calls to the server's web service, made over its communication channel: the sign-in
 * gives a session, and the other calls go to the signed-in user's bean of the app.
 */
public class DefaultMobileWebServiceProxy
{
	/**
	 * The shared type list for the calls that take no arguments.
	 */
	private static final Class[] NONE = new Class[0];

	private String appName;
	private PPHTTPCommunicationChannel channel;
	private String sessionId;

	public DefaultMobileWebServiceProxy(String appName)
	{
		this.appName = appName;
	}

	/**
	 * Must be set before signin, because every call goes through this channel.
	 */
	public void setCommunicationChannel(PPHTTPCommunicationChannel channel)
	{
		this.channel = channel;
	}

	public PPHTTPCommunicationChannel getCommunicationChannel()
	{
		return channel;
	}

	/**
	 * Signs the user of the device (mobileId, digits) in to the app; a refused password throws.
	 */
	public void signin(String user, String password, String mobileId) throws MobileApplicationException
	{
		// Sign-in is the one call that sends neither a session nor a method. The string it returns
		// becomes the session that every later call sends.
		sessionId = (String) channel.invoke("signin", null, null, null, new Object[] {user, password, appName, mobileId});
	}

	/**
	 * Calls the method of the user's bean.
	 */
	protected Object call(String method, Class[] types, Object[] args) throws MobileApplicationException
	{
		// Until signin has returned a session, every bean call is refused here without reaching
		// the channel.
		if (sessionId == null)
		{
			throw new MobileApplicationException("notsignedin");
		}
		return channel.invoke("bean", sessionId, method, types, args);
	}

	public MobileAppMetaData getMobileMetaData() throws MobileApplicationException
	{
		return (MobileAppMetaData) call("getMobileMetaData", NONE, new Object[0]);
	}

	/**
	 * A page (start, at most count) of the application options the user holds.
	 */
	public MobileAppMboData getAppOptionsAuth(int start, int count) throws MobileApplicationException
	{
		// The types are the wrapper classes, so the ints go boxed to match the bean method's
		// parameters.
		return (MobileAppMboData) call("getAppOptionsAuth", new Class[] {Integer.class, Integer.class}, new Object[] {new Integer(start), new Integer(count)});
	}

	public String[] getRefreshOrder() throws MobileApplicationException
	{
		return (String[]) call("getRefreshOrder", NONE, new Object[0]);
	}

	/**
	 * The next chunk (thread 0 starts a download) of at most max changed records of the data group.
	 */
	public MobileAppMboData getIncrementalUpdateOfMobileMbos(String dataGroup, int thread, int max) throws MobileApplicationException
	{
		// The empty array fills the method's String[] parameter with no values.
		return (MobileAppMboData) call("getIncrementalUpdateOfMobileMbos", new Class[] {String.class, String[].class, Integer.class, Integer.class},
			new Object[] {dataGroup, new String[0], new Integer(thread), new Integer(max)});
	}

	public void acknowledgeIncrementalUpdate(String dataGroup) throws MobileApplicationException
	{
		call("acknowledgeIncrementalUpdate", new Class[] {String.class}, new Object[] {dataGroup});
	}

	/**
	 * Records of the data group that match the QBE, read on the server (start, at most size).
	 */
	public MobileAppMboData getMobileMbos(String dataGroup, int start, int size, MobileAppMboQBE qbe) throws MobileApplicationException
	{
		// The order parameter is sent as null, so no order is asked for.
		return (MobileAppMboData) call("getMobileMbos", new Class[] {String.class, Integer.class, Integer.class, MobileAppMboQBE.class, MobileAppMboOrder.class},
			new Object[] {dataGroup, new Integer(start), new Integer(size), qbe, null});
	}

	/**
	 * Sends the record's change; the server's answer comes with the transaction results.
	 */
	public void performDataTransaction(MobileAppMbo change) throws MobileApplicationException
	{
		// The record goes wrapped in MobileAppMboChange, the type the bean method takes.
		call("performDataTransaction", new Class[] {MobileAppMboChange.class}, new Object[] {new MobileAppMboChange(change)});
	}

	/**
	 * Sends the record's change; a refusal throws at once.
	 */
	public void performDataTransactionGivenUpOnError(MobileAppMbo change) throws MobileApplicationException
	{
		call("performDataTransactionGivenUpOnError", new Class[] {MobileAppMboChange.class}, new Object[] {new MobileAppMboChange(change)});
	}

	public MobileAppMboData getDataTransactionResult(int begin, int end) throws MobileApplicationException
	{
		return (MobileAppMboData) call("getDataTransactionResult", new Class[] {Integer.class, Integer.class}, new Object[] {new Integer(begin), new Integer(end)});
	}

	public void acknowledgeDataTransactionResult() throws MobileApplicationException
	{
		call("acknowledgeDataTransactionResult", NONE, new Object[0]);
	}

	public void createAdHocQuery(String dataGroup, String recordId) throws MobileApplicationException
	{
		call("createAdHocQuery", new Class[] {String.class, String.class}, new Object[] {dataGroup, recordId});
	}

	public MobileAppMboData getAdHocMobileMbo(String dataGroup, String recordId) throws MobileApplicationException
	{
		return (MobileAppMboData) call("getAdHocMobileMbo", new Class[] {String.class, String.class}, new Object[] {dataGroup, recordId});
	}

	public void acknowledgeAdHocRecordData(String dataGroup, String recordIds) throws MobileApplicationException
	{
		call("acknowledgeAdHocRecordData", new Class[] {String.class, String.class}, new Object[] {dataGroup, recordIds});
	}
}
