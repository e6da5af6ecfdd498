/*
 * Keeps one instance, held in a static field and reached through getReceiptsCache, whose six
 * string fields callers fill with the setters and read back with the getters. Nothing here checks
 * or links the values, so the callers decide when to store, read and clear them.
 */
package com.branovia.mobile.app.mobileinv.handlers;

/**
 * The state of a receipt from before an inspection edit, so that cancelling can restore it.
 */
public class MobileReceiptsDataCache
{
	/**
	 * Created once when the class loads and shared by every caller, so a value set by one caller
	 * stays until it is overwritten or resetAll runs.
	 */
	private static MobileReceiptsDataCache receiptsCache = new MobileReceiptsDataCache();
	private String ponum;
	private String polinenum;
	private String inspectedQtyDisplay;
	private String acceptedQty;
	private String continueReceipt;
	private String status;

	public static MobileReceiptsDataCache getReceiptsCache()
	{
		return receiptsCache;
	}

	/**
	 * Sets all six fields to null, so every getter returns null until its setter runs again.
	 */
	public void resetAll()
	{
		ponum = null;
		polinenum = null;
		inspectedQtyDisplay = null;
		acceptedQty = null;
		continueReceipt = null;
		status = null;
	}

	public String getPonum() { return ponum; }

	public void setPonum(String ponum) { this.ponum = ponum; }

	public String getPolinenum() { return polinenum; }

	public void setPolinenum(String polinenum) { this.polinenum = polinenum; }

	public String getInspectedQtyDisplay() { return inspectedQtyDisplay; }

	public void setInspectedQtyDisplay(String inspectedQtyDisplay) { this.inspectedQtyDisplay = inspectedQtyDisplay; }

	public String getAcceptedQty() { return acceptedQty; }

	public void setAcceptedQty(String acceptedQty) { this.acceptedQty = acceptedQty; }

	public String getContinueReceipt() { return continueReceipt; }

	public void setContinueReceipt(String continueReceipt) { this.continueReceipt = continueReceipt; }

	public String getStatus() { return status; }

	public void setStatus(String status) { this.status = status; }
}
