package com.branovia.mobile.service;

import java.io.Serializable;

/**
 * One transaction from the device: a record with its dependents, marked new, modified or deleted.
 */
public class MobileAppMboChange implements Serializable {

	private MobileAppMbo mobileAppMbo;

	public MobileAppMboChange(MobileAppMbo mobileAppMbo) {
		// Change type and dependents travel inside the record itself.
		this.mobileAppMbo = mobileAppMbo;
	}

	public MobileAppMbo getMobileAppMbo() {
		return mobileAppMbo;
	}
}
