// Stand-in for the barcode and RFID reader devices of a handheld (device drivers, outside this
// project): while scanning, it tells its listeners of each read it is fed. A test feeds it with
// read and fail; run from a terminal, each line typed on the console is a read ("rfid:<tag>" an
// RFID read, any other line a barcode).
package com.branovia.mobile.sensor;

import com.branovia.mobile.sensor.barcode.MobileBarcodeEvent;
import com.branovia.mobile.sensor.barcode.MobileBarcodeReadListener;
import com.branovia.mobile.sensor.barcode.MobileBarcodeReader;
import com.branovia.mobile.sensor.rfid.MobileRFIDEvent;
import com.branovia.mobile.sensor.rfid.MobileRFIDReadListener;
import com.branovia.mobile.sensor.rfid.MobileRFIDReader;

import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public class StandInReader implements MobileBarcodeReader, MobileRFIDReader
{
	private static final Vector scanning = new Vector();
	private static Thread console;
	private Vector barcodeListeners = new Vector();
	private Vector rfidListeners = new Vector();

	public void addBarcodeReadListener(MobileBarcodeReadListener listener)
	{
		barcodeListeners.addElement(listener);
	}

	public void removeBarcodeReadListener(MobileBarcodeReadListener listener)
	{
		barcodeListeners.removeElement(listener);
	}

	public void addRFIDReadListener(MobileRFIDReadListener listener)
	{
		rfidListeners.addElement(listener);
	}

	public void removeRFIDReadListener(MobileRFIDReadListener listener)
	{
		rfidListeners.removeElement(listener);
	}

	public void startScan()
	{
		synchronized (scanning)
		{
			if (!scanning.contains(this))
			{
				scanning.addElement(this);
			}
			if (console == null && System.console() != null)
			{
				console = new Thread() {
					public void run()
					{
						readConsole();
					}
				};
				console.setDaemon(true);
				console.start();
			}
		}
	}

	public void stopScan()
	{
		scanning.removeElement(this);
	}

	/**
	 * A read of data: the listeners are told while the reader scans.
	 */
	public void read(Object data)
	{
		tell(data, null);
	}

	/**
	 * A failed read.
	 */
	public void fail(Exception error)
	{
		tell(null, error);
	}

	private void tell(Object data, Exception error)
	{
		if (!scanning.contains(this))
		{
			return;
		}
		Vector b = (Vector) barcodeListeners.clone(), r = (Vector) rfidListeners.clone();
		for (int i = 0; i < b.size(); i++)
		{
			if (error == null)
				((MobileBarcodeReadListener) b.elementAt(i)).barcodeReadSuccess(new MobileBarcodeEvent(data, null));
			else
				((MobileBarcodeReadListener) b.elementAt(i)).barcodeReadError(new MobileBarcodeEvent(null, error));
		}
		for (int i = 0; i < r.size(); i++)
		{
			if (error == null)
				((MobileRFIDReadListener) r.elementAt(i)).RFIDReadSuccess(new MobileRFIDEvent(data, null));
			else
				((MobileRFIDReadListener) r.elementAt(i)).RFIDReadFailure(new MobileRFIDEvent(null, error));
		}
	}

	private static void readConsole()
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try
		{
			for (String line = in.readLine(); line != null; line = in.readLine())
			{
				final boolean rfid = line.startsWith("rfid:");
				final String data = rfid ? line.substring(5) : line;
				EventQueue.invokeLater(new Runnable() {
					public void run()
					{
						Vector readers = (Vector) scanning.clone();
						for (int i = 0; i < readers.size(); i++)
						{
							StandInReader reader = (StandInReader) readers.elementAt(i);
							if (rfid ? !reader.rfidListeners.isEmpty() : !reader.barcodeListeners.isEmpty())
							{
								reader.read(data);
							}
						}
					}
				});
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
