package psdi.app.mobiledata.virtual;

import psdi.mbo.MboSetRemote;

/**
 * Records of a count analysis: one user query per record, with the count it gives.
 */
public interface MobCountAnalysisSetRemote extends MboSetRemote {
}
