package com.branovia.mobile.service;

import psdi.mbo.Mbo;
import psdi.mbo.MboListener;
import psdi.server.MXServer;

/**
 * When a record is added under an owner record (through a relationship), the devices that hold
 * the owner get it again, with the new dependent.
 */
public class DependentDataChangeManager implements MboListener {

	public void bindListeners() {
		MXServer.getMXServer().addMboListener(this);
	}

	public void saved(Mbo mbo, String change) {
		Mbo owner = mbo.getOwner();
		// Only inserts under an owner count. A change to an existing dependent is left to
		// DataChangeManager.
		if (!change.equals("INSERT") || owner == null) {
			return;
		}
		try {
			// Marks the owner, not the new record, so devices fetch the record as part of its
			// owner.
			new IncrementalUpdateService().markChanged(MXServer.getMXServer().getDBManager()
					.getConnection(mbo.getUserInfo().getConnectionKey()), owner.getName(), owner.getUniqueIDValue());
		} catch (Exception e) {
			// Logged rather than thrown, so the save that fired this goes on.
			com.branovia.mobile.util.logging.MobileLoggers.MOBILEAPPSERVICELOGGER.error("Failed to track the new dependent of " + owner.getName(), e);
		}
	}
}
