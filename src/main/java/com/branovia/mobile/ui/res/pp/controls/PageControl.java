package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.res.pp.components.MLabel;
import com.branovia.mobile.ui.res.pp.components.MPanel;
import com.branovia.mobile.ui.res.pp.components.UIComponent;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;

import org.zaval.lw.LwFlowLayout;
import org.zaval.lw.LwToolkit;

/**
 * A screen: its controls in a column under its title. "initevent" and "saveevent" name the events
 * sent when the page opens and before it is left, "validateevent" the one that checks the page
 * once its entries are taken in. A scan no handler takes goes to the input that
 * has the focus, else to a table that takes scans. An "initpage" event sent to the page runs the
 * event of its shown control whose id is the event's data.
 */
public class PageControl extends AbstractMobileControl
{
	/**
	 * The control that opened this page; when it is a LookupControl, a clicked table row is
	 * returned to it.
	 */
	private AbstractMobileControl launchingControl;
	private boolean toBeRemoved;

	public UIComponent[] composeComponents() throws MobileApplicationException
	{
		MPanel panel = new MPanel();
		panel.setLwLayout(new LwFlowLayout(LwFlowLayout.LEFT, LwFlowLayout.TOP, LwFlowLayout.VERTICAL, 4));
		panel.setInsets(4, 4, 4, 4);
		if (getTitle() != null && !getBooleanValue("titleinappbar"))
		{
			panel.add(new MLabel(getTitle()));
		}
		// The children are composed before refresh, so refresh has components to put values into.
		composeChildren(panel);
		refresh(null);
		return new UIComponent[] {panel};
	}

	public boolean sendInitEvent()
	{
		return sendPageEvent("initevent");
	}

	public boolean sendSaveEvent()
	{
		return sendPageEvent("saveevent");
	}

	/**
	 * Sends the event the attribute names, if any; false when handling it went wrong.
	 */
	private boolean sendPageEvent(String attribute)
	{
		String name = getValue(attribute);
		if (name == null)
		{
			// A page without this attribute has nothing to send, and that counts as success.
			return true;
		}
		UIEvent event = new UIEvent(this, name, null, null);
		handleEvent(event);
		return !event.errorOccured();
	}

	/**
	 * Takes in and checks the entries, then raises the page's validate event; false when one
	 * fails.
	 */
	public boolean validateControl() throws MobileApplicationException
	{
		// The && means the validate event is only sent once the entries have been taken in and
		// passed.
		return super.validateControl() && sendPageEvent("validateevent");
	}

	public void setLaunchingControl(AbstractMobileControl launchingControl)
	{
		this.launchingControl = launchingControl;
	}

	public AbstractMobileControl getLaunchingControl()
	{
		return launchingControl;
	}

	public void setToBeRemoved(boolean toBeRemoved)
	{
		this.toBeRemoved = toBeRemoved;
	}

	/**
	 * Shows the page's menu bar, if it has one.
	 */
	public void showMenuBar()
	{
		AbstractMobileControl menu = findChild(this, MenuBarControl.class);
		if (menu != null)
		{
			menu.setVisibility(true);
		}
	}

	/**
	 * The first shown input of the page that may be changed, where the focus goes; null when it
	 * has none.
	 */
	public InputControl getCurrentInput()
	{
		ArrayList inputs = new ArrayList();
		// In the order collect gives, so the first match decides where the focus goes.
		collect(this, InputControl.class, inputs);
		for (Iterator it = inputs.iterator(); it.hasNext();)
		{
			InputControl input = (InputControl) it.next();
			if (input.editable && input.isShown())
			{
				return input;
			}
		}
		return null;
	}

	public void setPageFocus()
	{
		InputControl input = getCurrentInput();
		if (input != null && input.getComponents() != null)
		{
			input.requestFocus();
		}
	}

	/**
	 * The control with this id on the page, or null.
	 */
	public AbstractMobileControl findChild(String id)
	{
		return findChild(this, id);
	}

	/**
	 * The first control of this type on the page, or null.
	 */
	public AbstractMobileControl findChild(Class type)
	{
		return findChild(this, type);
	}

	private static AbstractMobileControl findChild(AbstractMobileControl c, Object idOrClass)
	{
		for (Iterator it = c.children.iterator(); it.hasNext();)
		{
			AbstractMobileControl child = (AbstractMobileControl) it.next();
			// Depth first, parent before children: the first match in that order wins. A Class
			// argument matches by type, a String by id.
			if (idOrClass.equals(child.getId()) || (idOrClass instanceof Class && ((Class) idOrClass).isInstance(child)))
			{
				return child;
			}
			AbstractMobileControl found = findChild(child, idOrClass);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/**
	 * The names of the data beans the page and its controls use.
	 */
	public ArrayList getPageBeans()
	{
		ArrayList beans = new ArrayList();
		addBeans(this, beans);
		return beans;
	}

	private static void addBeans(AbstractMobileControl c, ArrayList beans)
	{
		String name = c.getValue("datasrcname");
		// Each name is kept once, in the order the controls are first met.
		if (name != null && !beans.contains(name))
		{
			beans.add(name);
		}
		for (Iterator it = c.children.iterator(); it.hasNext();)
		{
			addBeans((AbstractMobileControl) it.next(), beans);
		}
	}

	public boolean usesBean(String name)
	{
		return getPageBeans().contains(name);
	}

	/**
	 * Takes in what was entered and shows the next record of the page's bean; false when there is
	 * none or an entry is refused.
	 */
	public boolean nextrec(UIEvent event) throws MobileApplicationException
	{
		return moveRecord(1);
	}

	public boolean prevrec(UIEvent event) throws MobileApplicationException
	{
		return moveRecord(-1);
	}

	private boolean moveRecord(int step) throws MobileApplicationException
	{
		MobileMboDataBean bean = getDataBean();
		// The entries are taken in before the position moves, so they go to the record they were
		// typed for.
		if (bean == null || !validateControl())
		{
			return false;
		}
		int row = bean.getCurrentPosition() + step;
		// row < 0 is tested first, so going back from the first record asks nothing of the bean.
		if (row < 0 || !bean.dataExists(row) || !bean.setCurrentPosition(row))
		{
			return false;
		}
		refresh(null);
		return true;
	}

	/**
	 * Takes in and checks what was entered, then saves the page's bean; false, with the event
	 * errored, when an entry is refused or a required value is missing.
	 */
	public boolean savePage(UIEvent event) throws MobileApplicationException
	{
		// Nothing is saved when an entry is refused.
		if (!validateControl())
		{
			event.setEventErrored();
			return false;
		}
		MobileMboDataBean bean = getDataBean();
		if (bean != null)
		{
			bean.getDataBeanManager().save();
		}
		return true;
	}

	/**
	 * False, with a message naming it, when a shown required input of the page has no value.
	 */
	public boolean checkRequiredFields() throws MobileApplicationException
	{
		ArrayList inputs = new ArrayList();
		collect(this, InputControl.class, inputs);
		return checkRequired(inputs);
	}

	protected void eventHandled(UIEvent event, boolean handled) throws MobileApplicationException
	{
		// Only for an "initpage" this page sent and no handler took. The control with the event
		// data as id raises its own "event" and "value"; a hidden one does nothing.
		if (!handled && event.getCreatingObject() == this && "initpage".equals(event.getEventName()))
		{
			AbstractMobileControl action = findChild(String.valueOf(event.getEventData()));
			if (action != null && action.isShown())
			{
				action.handleEvent(action.getValue("event"), null, action.getValue("value"));
			}
			return;
		}
		// A scan is only routed when this page raised it and no handler took it.
		if (handled || event.getCreatingObject() != this || !"barcoderead".equals(event.getEventName()))
		{
			return;
		}
		Component focus = LwToolkit.getFocusManager().getFocusOwner();
		AbstractMobileControl input = focus instanceof UIComponent ? ((UIComponent) focus).getController() : null;
		// The input that has the focus takes the scan only when it is on this page.
		if (input instanceof InputControl && input.getPage() == this)
		{
			((InputControl) input).enterValue(String.valueOf(event.getValue()));
			return;
		}
		ArrayList tables = new ArrayList();
		collect(this, TableControl.class, tables);
		// Otherwise the first shown table that takes scans gets it. If there is none, the scan is
		// dropped.
		for (Iterator it = tables.iterator(); it.hasNext();)
		{
			TableControl table = (TableControl) it.next();
			if (table.isBarcodeEnabled() && table.isShown())
			{
				table.handleEvent("barcoderead", null, event.getValue());
				return;
			}
		}
	}
}
