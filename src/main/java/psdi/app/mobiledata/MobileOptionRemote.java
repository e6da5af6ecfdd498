package psdi.app.mobiledata;

import psdi.mbo.MboRemote;

/**
 * A MOBILEOPTION record: one option (NAME, VALUE) of a mobile app.
 */
public interface MobileOptionRemote extends MboRemote {
}
