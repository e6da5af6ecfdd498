package com.branovia.mobile.sensor.barcode;

/**
 * One barcode read: the data read, or the error that stopped the read.
 */
public class MobileBarcodeEvent
{
	private Object data;
	private Exception error;

	/**
	 * Either part may be null; nothing here checks that exactly one is set.
	 */
	public MobileBarcodeEvent(Object data, Exception error)
	{
		this.data = data;
		this.error = error;
	}

	public Object getData()
	{
		return data;
	}

	public Exception getError()
	{
		return error;
	}
}
