package com.branovia.mobile.app.mobileinv.handlers;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.app.AppEventHandler;
import com.branovia.mobile.ui.event.UIEvent;

import java.util.Hashtable;

/**
 * What the inventory handlers share: a scan ("barcoderead") goes to barcodeRead, and an entered
 * item fills the record from its inventory balance.
 */
public class MobileInvCommonEventHandler extends AppEventHandler
{
	public boolean performEvent(UIEvent event) throws MobileApplicationException
	{
		if (event != null && "barcoderead".equals(event.getEventName()))
		{
			return barcodeRead(event);
		}
		return super.performEvent(event);
	}

	/**
	 * Handles a scan; the event's value is the text read.
	 */
	public boolean barcodeRead(UIEvent event) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 7: scans on the inventory screens");
	}

	/**
	 * Fills the current record from the inventory balance of the entered item; the table maps
	 * the balance's attributes to the record's.
	 */
	public boolean autocomplete(UIEvent event, Hashtable attributes) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 7: filling a record from the item's balance");
	}

	public boolean autocomplete(UIEvent event, String[] attributes) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 7: filling a record from the item's balance");
	}

	/**
	 * Makes the attributes required and editable when the item is lot managed.
	 */
	public boolean verifyLotNumRequired(UIEvent event, String[] attributes) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 7: lot managed items");
	}
}
