package com.branovia.mobile.sensor.rfid;

/**
 * One RFID tag read: the data read, or the error that stopped the read.
 */
public class MobileRFIDEvent
{
	private Object data;
	private Exception error;

	/**
	 * Either part may be null; nothing here checks that exactly one is set.
	 */
	public MobileRFIDEvent(Object data, Exception error)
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
