/*
 * Builds a signature pad with OK and Clear links beneath it. OK on a pad that has been drawn on
 * sends the control's event as a user event. When that event reaches eventHandled without error,
 * the pad's image is written to the current record's attribute, the page is refreshed and the pad
 * is wiped. Clear, or any source other than the OK link, only wipes the pad.
 */
package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.res.pp.components.MLinkImage;
import com.branovia.mobile.ui.res.pp.components.MPanel;
import com.branovia.mobile.ui.res.pp.components.MSignature;
import com.branovia.mobile.ui.res.pp.components.UIComponent;

import java.io.IOException;

import org.zaval.lw.LwFlowLayout;
import org.zaval.lw.event.LwActionListener;

/**
 * Captures a signature drawn by the user: "OK" raises "event" (a handler adds the record the
 * signature belongs to), then the drawing goes into the bean's "dataattribute" as the bytes of a
 * PNG image; "Clear" wipes the pad.
 */
public class SignatureCaptureControl extends AbstractMobileControl implements LwActionListener
{
	/**
	 * Set when composed and nulled by cleanup; eventHandled checks it for null before storing
	 * anything.
	 */
	private MSignature pad;
	private MLinkImage ok;

	public UIComponent[] composeComponents()
	{
		MPanel panel = new MPanel();
		panel.setLwLayout(new LwFlowLayout(LwFlowLayout.LEFT, LwFlowLayout.TOP, LwFlowLayout.VERTICAL, 2));
		pad = new MSignature();
		pad.setId(getId());
		panel.add(pad);
		MPanel buttons = new MPanel();
		buttons.setLwLayout(new LwFlowLayout(LwFlowLayout.LEFT, LwFlowLayout.MIDDLE, LwFlowLayout.HORIZONTAL, 4));
		ok = new MLinkImage("OK");
		MLinkImage clear = new MLinkImage("Clear");
		ok.addActionListener(this);
		clear.addActionListener(this);
		buttons.add(ok);
		buttons.add(clear);
		panel.add(buttons);
		return new UIComponent[] {panel};
	}

	public void actionPerformed(Object source, Object data)
	{
		if (source != ok)
		{
			pad.clear();
		}
		else if (!pad.isEmpty() && getValue("event") != null)
		{
			// Nothing is sent for an empty pad or when no event is set, so no image is stored
			// then.
			handleUserEvent(new UIEvent(this, getValue("event"), null, getValue("value")));
		}
	}

	protected void eventHandled(UIEvent event, boolean handled) throws MobileApplicationException
	{
		MobileMboDataBean bean = getDataBean();
		// An errored event, one raised by another control, or a bean without a current record
		// stores nothing and leaves the drawing on the pad.
		if (event.getCreatingObject() == this && event.getEventName().equals(getValue("event")) && !event.errorOccured() && pad != null && bean != null && bean.getMobileMbo() != null)
		{
			try
			{
				bean.getMobileMbo().getRDO().setValue(getValue("dataattribute"), pad.getImage());
			}
			catch (IOException e)
			{
				// A failure while producing the image bytes is rethrown under the message key
				// cannotsavesignature.
				throw new MobileApplicationException("cannotsavesignature", e);
			}
			refreshPage();
			pad.clear();
		}
	}

	public void cleanup()
	{
		super.cleanup();
		pad = null;
	}
}
