package psdi.app.mobiledata.virtual;

import psdi.mbo.NonPersistentMboSet;
import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * Unsaved records of a data analysis (MOBILEDATAANALYSIS): DATAGROUP and the COUNT of its records
 * in one user's download, with the time the download took and the total count.
 */
public class MobileDataAnalysisSet extends NonPersistentMboSet implements MobileDataAnalysisSetRemote {

	/**
	 * These are kept on the set, not on a record, and are stored as given. Nothing here works them
	 * out from the records.
	 */
	private String processTime;
	private int totalCount;

	public MobileDataAnalysisSet(UserInfo userInfo) throws MXException {
		super("MOBILEDATAANALYSIS", userInfo, null);
	}

	public void setProcessTime(String processTime) {
		this.processTime = processTime;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
