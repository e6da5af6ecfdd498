package com.branovia.mobile.app.mobileinv.handlers;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.app.AppEventHandler;
import com.branovia.mobile.mbo.MobileMbo;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.MobileMboDataBeanManager;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;
import com.branovia.mobile.ui.res.pp.controls.PageControl;
import com.branovia.mobile.ui.res.pp.controls.TextboxControl;
import com.branovia.mobileapp.InvApp;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * What the inventory handlers share: a scan ("barcoderead") goes to barcodeRead, "save" saves the
 * page the event comes from, and an entered item fills the record from its inventory balance.
 */
public class MobileInvCommonEventHandler extends AppEventHandler
{
	public boolean performEvent(UIEvent event) throws MobileApplicationException
	{
		if (event != null && "barcoderead".equals(event.getEventName()))
		{
			// A scan never reaches super.performEvent, so a subclass decides the outcome by
			// overriding barcodeRead.
			return barcodeRead(event);
		}
		if (event != null && "save".equals(event.getEventName()))
		{
			return savePageOf(event);
		}
		return super.performEvent(event);
	}

	/**
	 * Handles a scan; the event's value is the text read. Here it is left to the page, which
	 * enters it in the input that has the focus.
	 */
	public boolean barcodeRead(UIEvent event) throws MobileApplicationException
	{
		return false;
	}

	/**
	 * Takes in and checks the entries of the event's page and saves its bean; the event is
	 * errored when an entry is refused.
	 */
	private boolean savePageOf(UIEvent event) throws MobileApplicationException
	{
		PageControl page = ((AbstractMobileControl) event.getCreatingObject()).getPage();
		// An event from a control outside any page still counts as handled, with nothing saved.
		if (page != null)
		{
			page.savePage(event);
		}
		return true;
	}

	/**
	 * Fills the current record from the inventory balance of the item just entered (the event's
	 * value): the first of the balances of the item that agree with the values the record already
	 * has, else of all its balances, gives the record its values. The table maps the balance's
	 * attributes to the record's. False when the item has no balance.
	 */
	public boolean autocomplete(UIEvent event, Hashtable attributes) throws MobileApplicationException
	{
		String item = (String) event.getValue();
		MobileMboDataBean record = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
		// With no item, no bean or no current record, nothing is filled.
		if (item == null || item.length() == 0 || record == null || record.getMobileMbo() == null)
		{
			return false;
		}
		MobileMboDataBean balances = new MobileMboDataBeanManager("INVBALANCES").getDataBean();
		// Exact match, so item "A1" does not also find "A10".
		balances.getQBE().setQbeExactMatch(true);
		balances.getQBE().setQBE("ITEMNUM", item);
		for (Enumeration e = attributes.keys(); e.hasMoreElements();)
		{
			String from = (String) e.nextElement();
			String value = record.getValue((String) attributes.get(from));
			// Empty values of the record do not narrow the search.
			if (value.length() > 0)
			{
				balances.getQBE().setQBE(from, value);
			}
		}
		balances.reset();
		// When no balance agrees with the record's values, the search is repeated by item alone.
		// The first of all the item's balances then overwrites the values the record already had.
		if (balances.count() == 0)
		{
			balances.getQBE().reset();
			balances.getQBE().setQBE("ITEMNUM", item);
			balances.reset();
		}
		if (balances.count() == 0)
		{
			return false;
		}
		for (Enumeration e = attributes.keys(); e.hasMoreElements();)
		{
			String from = (String) e.nextElement();
			// Every mapped attribute is set, including those the record already had. In the first
			// search these are the same values.
			record.setValue((String) attributes.get(from), balances.getValue(from));
		}
		return true;
	}

	/**
	 * autocomplete with the same attribute names in the balance and the record.
	 */
	public boolean autocomplete(UIEvent event, String[] attributes) throws MobileApplicationException
	{
		Hashtable table = new Hashtable();
		for (int i = 0; i < attributes.length; i++)
		{
			// Each name maps to itself.
			table.put(attributes[i], attributes[i]);
		}
		return autocomplete(event, table);
	}

	/**
	 * Makes the attributes of the current record required and editable when the item just
	 * entered (the event's value) is lot managed (its LOTTYPE is LOT inside), else neither.
	 */
	public boolean verifyLotNumRequired(UIEvent event, String[] attributes) throws MobileApplicationException
	{
		// The event must come from a textbox.
		MobileMboDataBean record = ((TextboxControl) event.getCreatingObject()).getDataBean();
		MobileMbo mbo = record == null ? null : record.getMobileMbo();
		if (mbo == null)
		{
			return false;
		}
		MobileMboDataBean items = new MobileMboDataBeanManager("ITEM").getDataBean();
		items.getQBE().setQbeExactMatch(true);
		items.getQBE().setQBE("ITEMNUM", (String) event.getValue());
		items.reset();
		// The comparison is made on internal values, so any LOTTYPE value whose internal value is
		// LOT counts.
		boolean lot = ((InvApp) UIUtil.getApplication()).getInternalValue(record, "LOTTYPE", items.getValue("LOTTYPE")).equals("LOT");
		for (int i = 0; i < attributes.length; i++)
		{
			// Read-only is set on the bean's attribute info, while required is set on the current
			// record.
			record.getMobileMboInfo().getAttributeInfo(attributes[i]).setReadOnly(!lot);
			mbo.setRequired(attributes[i], lot);
		}
		return lot;
	}
}
