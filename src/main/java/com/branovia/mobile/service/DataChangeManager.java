package com.branovia.mobile.service;

import psdi.mbo.Mbo;
import psdi.mbo.MboListener;
import psdi.server.MXServer;
import psdi.util.logging.MXLogger;

/**
 * When a record that devices hold is changed or deleted on the server, the devices get it again
 * together with the records that own it, so a changed dependent reaches the device under its
 * owner.
 */
public class DataChangeManager implements MboListener {

	private MXLogger logger;

	public DataChangeManager(MXLogger logger) {
		this.logger = logger;
	}

	public void bindListeners() {
		MXServer.getMXServer().addMboListener(this);
	}

	public void saved(Mbo mbo, String change) {
		// A new record is tracked only through its owner, by DependentDataChangeManager.
		if (change.equals("INSERT")) {
			return;
		}
		try {
			// Marks the record by its object name and unique id, on the saving user's connection.
			new IncrementalUpdateService().markChanged(MXServer.getMXServer().getDBManager()
					.getConnection(mbo.getUserInfo().getConnectionKey()), mbo.getName(), mbo.getUniqueIDValue());
		} catch (Exception e) {
			logger.error("Failed to track the change of " + mbo.getName(), e);
		}
	}
}
