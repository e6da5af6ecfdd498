// Stand-in for the host server's record interface (the members the project calls).
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.util.MXException;

/**
 * Declares the record operations the project uses: typed reads of an attribute, setValue overloads
 * with an optional access modifier, and ways to reach related sets and the record's transaction.
 */
public interface MboRemote
{
	String getName() throws RemoteException;

	String getString(String attr) throws MXException, RemoteException;

	int getInt(String attr) throws MXException, RemoteException;

	long getLong(String attr) throws MXException, RemoteException;

	float getFloat(String attr) throws MXException, RemoteException;

	double getDouble(String attr) throws MXException, RemoteException;

	boolean getBoolean(String attr) throws MXException, RemoteException;

	Date getDate(String attr) throws MXException, RemoteException;

	byte[] getBytes(String attr) throws MXException, RemoteException;

	boolean isNull(String attr) throws MXException, RemoteException;

	void setValue(String attr, String value) throws MXException, RemoteException;

	void setValue(String attr, String value, long accessModifier) throws MXException, RemoteException;

	void setValue(String attr, int value) throws MXException, RemoteException;

	void setValue(String attr, int value, long accessModifier) throws MXException, RemoteException;

	void setValue(String attr, long value) throws MXException, RemoteException;

	void setValue(String attr, long value, long accessModifier) throws MXException, RemoteException;

	/**
	 * This stub declares the float and double forms only with an access modifier, while the host
	 * interface also offers setValue(attr, float) and setValue(attr, double) without one.
	 */
	void setValue(String attr, float value, long accessModifier) throws MXException, RemoteException;

	void setValue(String attr, double value, long accessModifier) throws MXException, RemoteException;

	void setValue(String attr, boolean value) throws MXException, RemoteException;

	void setValue(String attr, boolean value, long accessModifier) throws MXException, RemoteException;

	void setValue(String attr, Date value) throws MXException, RemoteException;

	void setValue(String attr, Date value, long accessModifier) throws MXException, RemoteException;

	void setValue(String attr, byte[] value) throws MXException, RemoteException;

	void setValue(String attr, byte[] value, long accessModifier) throws MXException, RemoteException;

	void setValueNull(String attr) throws MXException, RemoteException;

	boolean isFlagSet(long flag) throws RemoteException;

	MboValueData getMboValueData(String attr) throws MXException, RemoteException;

	MboSetRemote getMboSet(String relationship) throws MXException, RemoteException;

	MboSetRemote getThisMboSet() throws RemoteException;

	void delete() throws MXException, RemoteException;

	void validate() throws MXException, RemoteException;

	long getUniqueIDValue() throws MXException, RemoteException;

	MboRemote copy() throws MXException, RemoteException;

	psdi.security.UserInfo getUserInfo() throws RemoteException;

	boolean toBeAdded() throws RemoteException;

	boolean toBeDeleted() throws RemoteException;

	MboSetRemote getMboSet(String name, String objectName, String where) throws MXException, RemoteException;

	void delete(long accessModifier) throws MXException, RemoteException;

	void select() throws MXException, RemoteException;

	boolean isSelected() throws RemoteException;

	void copyValue(MboRemote source, String[] sourceAttrs, String[] attrs, long accessModifier) throws MXException, RemoteException;

	void setPropagateKeyFlag(boolean propagate) throws MXException, RemoteException;

	psdi.txn.MXTransaction getMXTransaction() throws RemoteException;
}
