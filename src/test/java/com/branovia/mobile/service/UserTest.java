/*
 * Tests the mobile service bean's account features against rows seeded through HostFixture. The
 * features covered are changing a password with the old one, the expiry check that lets
 * changeExpiredPassword through only once the user is in a group, the labor code found for a user,
 * and the paging of app option authorisations. Each test seeds MAXUSER or application rows first
 * and then signs in through the SECURITY service to build its bean, so seeding must come before
 * the call to bean.
 */
package com.branovia.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashSet;

import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.security.SecurityService;
import psdi.util.MXException;

/** V8: password change and expiry on the user's record, labor code, app option authorisation. */
public class UserTest {

	private static SecurityService security() throws Exception {
		return (SecurityService) HostFixture.server().lookup("SECURITY");
	}

	/**
	 * Signs in afresh with these credentials, so a wrong password throws here before any bean
	 * exists; the app name MOBILEWO and the fixed value 61 go with the user info.
	 */
	private static MobileAppServiceBean bean(String user, String password) throws Exception {
		return (MobileAppServiceBean) HostFixture.service().getMobileAppServiceBean(
				new MobileUserInfo(security().authenticateUser(user, password), "MOBILEWO", "61"));
	}

	/**
	 * Any exception from authenticateUser counts as a failed sign-in, so a wrong password and any
	 * other failure both give false.
	 */
	private static boolean signsIn(String password) {
		try {
			security().authenticateUser("PWUSER", password);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void passwordChangesWhenTheOldOneIsGivenAndAnExpiredOneNeedsThePermission() throws Exception {
		HostFixture.add("MAXUSER", "USERID", "PWUSER", "LOGINID", "PWUSER", "STATUS", "ACTIVE",
				"PASSWORD", SecurityService.digest("PWUSER", "old"));
		MobileAppServiceBean bean = bean("PWUSER", "old");
		try {
			// A wrong old password must be refused with the key invalidoldpassword; if no
			// MXException comes, fail() ends the test.
			bean.changePassword("wrong", "new");
			fail();
		} catch (MXException e) {
			assertEquals("invalidoldpassword", e.getErrorKey());
		}
		bean.changePassword("old", "new");
		assertTrue(signsIn("new"));
		assertFalse(signsIn("old"));
		assertFalse(bean.isPasswordExpired());
		// The password is not expired yet, so this call leaves it unchanged, and "new" still signs
		// in afterwards.
		bean.changeExpiredPassword("new", "newer");
		assertTrue(signsIn("new"));

		MboSetRemote users = HostFixture.server().getMboSet("MAXUSER", null);
		users.setQbeExactMatch(true);
		users.setQbe("USERID", "PWUSER");
		// The expiry is set one second in the past straight on the stored MAXUSER row; the bean,
		// made before this, still reports it expired, so it reads the row rather than keeping the
		// state from sign-in.
		users.getMbo(0).setValue("PWEXPIRATION", new java.util.Date(System.currentTimeMillis() - 1000));
		users.save();
		assertTrue(bean.isPasswordExpired());
		try {
			// The password is expired but the user is in no group yet, so the change is refused
			// with pwchangepermissionneeded.
			bean.changeExpiredPassword("new", "newer");
			fail();
		} catch (MXException e) {
			assertEquals("pwchangepermissionneeded", e.getErrorKey());
		}
		// Membership of MOBILEUSERS is what lets the same call through; afterwards the password is
		// no longer expired.
		HostFixture.add("GROUPUSER", "GROUPNAME", "MOBILEUSERS", "USERID", "PWUSER");
		bean.changeExpiredPassword("new", "newer");
		assertTrue(signsIn("newer"));
		assertFalse(bean.isPasswordExpired());
	}

	@Test
	public void laborCodeIsThePersonsOrNone() throws Exception {
		// The user behind HostFixture.bean has labor code MOBILE, while a user whose person has
		// none gets null rather than an empty string.
		assertEquals("MOBILE", HostFixture.bean("MOBILEWO", "62").getLaborCode());
		HostFixture.add("MAXUSER", "USERID", "NOLABOR", "LOGINID", "NOLABOR", "PERSONID", "NOLABOR", "STATUS", "ACTIVE",
				"PASSWORD", SecurityService.digest("NOLABOR", "pw"));
		assertNull(bean("NOLABOR", "pw").getLaborCode());
	}

	/**
	 * Flattens each returned record to "ORGID/SITEID/OPTIONNAME"; string concatenation turns a
	 * missing value into "null", so "null/null/READ" is an option with neither organization nor
	 * site.
	 */
	private static HashSet options(MobileAppMboData data) {
		HashSet options = new HashSet();
		for (int i = 0; i < data.getMobileAppMbos().length; i++) {
			MobileAppMbo mbo = data.getMobileAppMbos()[i];
			options.add(mbo.getStringValue("ORGID") + "/" + mbo.getStringValue("SITEID") + "/" + mbo.getStringValue("OPTIONNAME"));
		}
		return options;
	}

	@Test
	public void appOptionsComeInPagesOfOrganizationsOrSites() throws Exception {
		// ORGAPP is a mobile app restricted by organization, READ is granted to MOBILEUSERS, and
		// NORTH ensures there are at least two organizations to split across pages.
		HostFixture.add("MAXPRESENTATION", "APP", "ORGAPP", "PRESENTATION", "<mobileapp-cdc name='ORGAPP' version='1'"
				+ " appservicebeanclass='com.branovia.mobile.service.MobileAppServiceBean'><mobilembos/><mobilescreens/></mobileapp-cdc>");
		HostFixture.add("MAXAPPS", "APP", "ORGAPP", "APPTYPE", "MOB", "RESTRICTIONS", "ORG");
		HostFixture.add("APPLICATIONAUTH", "GROUPNAME", "MOBILEUSERS", "APP", "ORGAPP", "OPTIONNAME", "READ");
		HostFixture.add("ORGANIZATION", "ORGID", "NORTH");
		MobileAppServiceBean bean = HostFixture.bean("ORGAPP", "63");
		// The page bounds come from the live organization count, so the split holds whatever other
		// rows exist; the first call leaves more available and already holds the option not tied
		// to any organization, CHANGEPASSWORD.
		int orgs = HostFixture.server().getMboSet("ORGANIZATION", null).count();
		MobileAppMboData page = bean.getAppOptionsAuth(new Integer(0), new Integer(orgs - 1));
		assertTrue(page.isMoreAvailable());
		assertTrue(options(page).contains("MAIN/null/READ"));
		assertTrue(options(page).contains("null/null/CHANGEPASSWORD"));
		// Starting from orgs - 1 reaches the end, so nothing more is available.
		page = bean.getAppOptionsAuth(new Integer(orgs - 1), new Integer(orgs - 1));
		assertFalse(page.isMoreAvailable());
		assertTrue(options(page).contains("null/null/READ"));

		// MOBILEWO's options come per site, with ORGID empty, and all of them fit between 0 and
		// 10.
		page = HostFixture.bean("MOBILEWO", "63").getAppOptionsAuth(new Integer(0), new Integer(10));
		assertTrue(options(page).contains("null/CENTRAL/SAVE"));
		assertFalse(page.isMoreAvailable());
	}
}
