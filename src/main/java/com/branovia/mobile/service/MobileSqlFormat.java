package com.branovia.mobile.service;

import psdi.mbo.SqlFormat;

/**
 * Binds the variables of a mobile query clause (:user, :personid, :date, :yes, :no) to the
 * values of the mobile user.
 */
public class MobileSqlFormat {

	private SqlFormat sqlFormat;

	public MobileSqlFormat(MobileUserInfo mobileUserInfo, String clause) {
		// The user's UserInfo supplies the values that the clause's variables are bound to when
		// format is called.
		sqlFormat = new SqlFormat(mobileUserInfo.getUserInfo(), clause);
	}

	public String format() {
		return sqlFormat.format();
	}
}
