package com.branovia.mobile.sensor.rfid;

/**
 * Told of each RFID tag read and of each failed read.
 */
public interface MobileRFIDReadListener
{
	/**
	 * Gets each successful tag read, with its data in the event.
	 */
	void RFIDReadSuccess(MobileRFIDEvent event);

	/**
	 * Gets each failed read, with the cause in the event.
	 */
	void RFIDReadFailure(MobileRFIDEvent event);
}
