// Stand-in for the host server's record set interface (the members the project calls).
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.security.ProfileRemote;
import psdi.security.UserInfo;
import psdi.txn.MXTransaction;
import psdi.util.MXException;

/**
 * Declares the set operations the project uses: narrowing by where, QBE and order, walking records
 * by index, adding and deleting records, saving, and reaching the transaction.
 */
public interface MboSetRemote
{
	void setWhere(String where) throws MXException, RemoteException;

	String getWhere() throws MXException, RemoteException;

	String getCompleteWhere() throws MXException, RemoteException;

	void setQbeExactMatch(boolean exact) throws MXException, RemoteException;

	void setQbe(String attr, String value) throws MXException, RemoteException;

	void setOrderBy(String orderBy) throws MXException, RemoteException;

	void setFlag(long flag, boolean on) throws MXException, RemoteException;

	void setApp(String app) throws MXException, RemoteException;

	void reset() throws MXException, RemoteException;

	void cleanup() throws MXException, RemoteException;

	void close() throws MXException, RemoteException;

	MboRemote getMbo(int index) throws MXException, RemoteException;

	MboRemote getMbo() throws MXException, RemoteException;

	MboRemote getMboForUniqueId(long id) throws MXException, RemoteException;

	int count() throws MXException, RemoteException;

	boolean isEmpty() throws MXException, RemoteException;

	MboRemote add() throws MXException, RemoteException;

	MboRemote addAtEnd() throws MXException, RemoteException;

	MboRemote addFakeAtEnd() throws MXException, RemoteException;

	void deleteAndRemove(int index) throws MXException, RemoteException;

	void deleteAll() throws MXException, RemoteException;

	void save() throws MXException, RemoteException;

	MXTransaction getMXTransaction() throws RemoteException;

	void setMXTransaction(MXTransaction txn) throws RemoteException;

	String getRelationship() throws RemoteException;

	ProfileRemote getProfile() throws MXException, RemoteException;

	UserInfo getUserInfo() throws RemoteException;

	void logESigVerification(String user, String reason, boolean success) throws MXException, RemoteException;

	void setAppWhere(String where) throws MXException, RemoteException;

	void resetQbe() throws MXException, RemoteException;

	void setRelationName(String name) throws MXException, RemoteException;

	boolean hasWarnings() throws RemoteException;

	MXException[] getWarnings() throws RemoteException;
}
