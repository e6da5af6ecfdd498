package com.branovia.mobile.sensor.rfid;

import com.branovia.mobile.MobileApplicationException;

/**
 * An RFID reader device: while scanning it tells its listeners of every tag read.
 */
public interface MobileRFIDReader
{
	void addRFIDReadListener(MobileRFIDReadListener listener);

	void removeRFIDReadListener(MobileRFIDReadListener listener);

	/**
	 * Listeners hear of tag reads only between startScan and stopScan.
	 */
	void startScan() throws MobileApplicationException;

	void stopScan() throws MobileApplicationException;
}
