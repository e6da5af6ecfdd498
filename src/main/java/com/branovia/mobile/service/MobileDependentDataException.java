package com.branovia.mobile.service;

import psdi.util.MXApplicationException;

/**
 * A dependent record of a transaction failed; names the dependent data group (its label is the
 * function shown before the message) and the device's id of the record.
 */
public class MobileDependentDataException extends MXApplicationException {

	private String dependentMobileMboName;
	private String dependentDataFunction;
	private long dependentRecordId;
	private Exception originalException;

	public MobileDependentDataException(String dependentMobileMboName, String dependentDataFunction,
			Exception originalException, long dependentRecordId) {
		// originalException must not be null, since its message is read before any field is set.
		super("mobile", "dependentdataerror", new Object[] { dependentDataFunction, originalException.getMessage() },
				originalException);
		this.dependentMobileMboName = dependentMobileMboName;
		// Only the stored copy turns a null function into an empty string; the message arguments
		// above get the value as passed.
		this.dependentDataFunction = dependentDataFunction == null ? "" : dependentDataFunction;
		this.originalException = originalException;
		this.dependentRecordId = dependentRecordId;
	}

	public String getDependentMobileMboName() {
		return dependentMobileMboName;
	}

	public String getDependentDataFunction() {
		return dependentDataFunction;
	}

	public long getDependentRecordId() {
		return dependentRecordId;
	}

	public Exception getOriginalException() {
		return originalException;
	}
}
