package psdi.app.mobiledata.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * Records of a data analysis: the count of records per data group of one user's download.
 */
public interface MobileDataAnalysisSetRemote extends MboSetRemote {

	/**
	 * These are called on the remote set, so like any remote call they may throw RemoteException.
	 */
	public void setProcessTime(String processTime) throws MXException, RemoteException;

	public void setTotalCount(int totalCount) throws MXException, RemoteException;
}
