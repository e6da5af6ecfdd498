package com.branovia.mobile.service;

import psdi.mbo.Mbo;
import psdi.mbo.MboListener;
import psdi.server.MXServer;
import psdi.util.logging.MXLogger;

/**
 * When an app's stored definition (MAXPRESENTATION) changes, the app's definition is read again
 * on its next use.
 */
public class AppMboChangeManager implements MboListener {

	private MXLogger logger;

	public AppMboChangeManager(MXLogger logger) {
		this.logger = logger;
	}

	public void bindListeners() {
		// Hears every saved record; saved filters by object name.
		MXServer.getMXServer().addMboListener(this);
	}

	public void saved(Mbo mbo, String change) {
		// Any change to the definition, a delete included, resets the app.
		if (mbo.getName().equals("MAXPRESENTATION")) {
			logger.debug("Mobile app definition of " + mbo.getString("APP") + " changed");
			// Drops the app's cached definition, so its next use reads it again.
			MobileDD.getMobileDD().resetApp(mbo.getString("APP"));
		}
	}
}
