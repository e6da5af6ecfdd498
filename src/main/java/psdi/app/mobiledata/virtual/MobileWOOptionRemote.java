package psdi.app.mobiledata.virtual;

import psdi.mbo.NonPersistentMboRemote;

/**
 * The MOBILEWO options as one unsaved record.
 */
public interface MobileWOOptionRemote extends NonPersistentMboRemote {
}
