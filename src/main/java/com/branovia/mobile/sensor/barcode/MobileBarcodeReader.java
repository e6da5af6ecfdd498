package com.branovia.mobile.sensor.barcode;

import com.branovia.mobile.MobileApplicationException;

/**
 * A barcode reader device: while scanning it tells its listeners of every read.
 */
public interface MobileBarcodeReader
{
	void addBarcodeReadListener(MobileBarcodeReadListener listener);

	void removeBarcodeReadListener(MobileBarcodeReadListener listener);

	/**
	 * Listeners hear of reads only between startScan and stopScan.
	 */
	void startScan() throws MobileApplicationException;

	void stopScan() throws MobileApplicationException;
}
