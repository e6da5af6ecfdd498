package com.branovia.mobile.sensor.barcode;

/**
 * Told of each barcode read and of each failed read.
 */
public interface MobileBarcodeReadListener
{
	/**
	 * Gets each successful read, with its data in the event.
	 */
	void barcodeReadSuccess(MobileBarcodeEvent event);

	/**
	 * Gets each failed read, with the cause in the event.
	 */
	void barcodeReadError(MobileBarcodeEvent event);
}
