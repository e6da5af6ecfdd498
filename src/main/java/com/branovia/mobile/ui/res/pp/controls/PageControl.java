package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.res.pp.components.MLabel;
import com.branovia.mobile.ui.res.pp.components.MPanel;
import com.branovia.mobile.ui.res.pp.components.UIComponent;

import java.util.ArrayList;
import java.util.Iterator;

import org.zaval.lw.LwFlowLayout;

/**
 * A screen: its controls in a column under its title. "initevent" and "saveevent" name the events
 * sent when the page opens and before it is left.
 */
public class PageControl extends AbstractMobileControl
{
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
		composeChildren(panel);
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
			return true;
		}
		UIEvent event = new UIEvent(this, name, null, null);
		handleEvent(event);
		return !event.errorOccured();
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
	 * A page without a menu bar has none to show.
	 */
	public void showMenuBar()
	{
		if (findChild(this, MenuBarControl.class) != null)
		{
			throw new UnsupportedOperationException("issue 6: menu bars");
		}
	}

	/**
	 * The first input control of the page, where the focus goes; null when it has none.
	 */
	public InputControl getCurrentInput()
	{
		return (InputControl) findChild(this, InputControl.class);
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

	public boolean nextrec(UIEvent event) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 6: moving through the records of a page");
	}

	public boolean prevrec(UIEvent event) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 6: moving through the records of a page");
	}

	public boolean savePage(UIEvent event) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 6: saving a page");
	}

	public boolean checkRequiredFields() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 6: required fields");
	}
}
