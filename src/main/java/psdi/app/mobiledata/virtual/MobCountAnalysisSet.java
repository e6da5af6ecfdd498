package psdi.app.mobiledata.virtual;

import psdi.mbo.NonPersistentMboSet;
import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * Unsaved records of a count analysis (MOBCOUNTANALYSIS): a user query (DATAGROUP, CLAUSE,
 * WHERECLAUSE) each, with the COUNT it gives and the SQL run, or an ERROR.
 */
public class MobCountAnalysisSet extends NonPersistentMboSet implements MobCountAnalysisSetRemote {

	/**
	 * The set is non-persistent, so its records are never written to the database.
	 */
	public MobCountAnalysisSet(UserInfo userInfo) throws MXException {
		super("MOBCOUNTANALYSIS", userInfo, null);
	}
}
