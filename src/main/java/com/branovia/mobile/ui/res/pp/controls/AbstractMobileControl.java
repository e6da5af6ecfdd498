package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.ui.DataBeanCache;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.UIControlManager;
import com.branovia.mobile.ui.UIHandlerManager;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.event.UIEventHandler;
import com.branovia.mobile.ui.res.ControlData;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobile.ui.res.pp.components.MPanel;
import com.branovia.mobile.ui.res.pp.components.UIComponent;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A control of a screen, built from one element of the screen data. The instance registered for a
 * tag is the composer: buildControl makes a new control of its class for each element. Composing
 * makes the control's components; the first one is the control's own.
 */
public abstract class AbstractMobileControl
{
	protected ControlData controlData;
	protected AbstractMobileControl parent;
	protected ArrayList children = new ArrayList();
	protected UIComponent[] components;

	/**
	 * A new control of this class for data, with the controls of its child elements whose tags have
	 * a composer.
	 */
	public AbstractMobileControl buildControl(ControlData data) throws MobileApplicationException
	{
		AbstractMobileControl control;
		try
		{
			control = (AbstractMobileControl) getClass().getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			throw new MobileApplicationException("cannotbuildcontrol", e);
		}
		control.controlData = data;
		ControlData[] kids = data.getChildren();
		for (int i = 0; kids != null && i < kids.length; i++)
		{
			AbstractMobileControl composer = UIControlManager.getInstance().getControlComposer(kids[i].getName());
			if (composer != null)
			{
				AbstractMobileControl child = composer.buildControl(kids[i]);
				child.parent = control;
				control.children.add(child);
			}
		}
		return control;
	}

	/**
	 * Makes this control's components; the first is the one its parent shows.
	 */
	public UIComponent[] composeComponents() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 6: composing a " + controlData.getName() + " control");
	}

	/**
	 * Composes the children and adds their components to panel, in order.
	 */
	protected void composeChildren(MPanel panel) throws MobileApplicationException
	{
		for (Iterator it = children.iterator(); it.hasNext();)
		{
			AbstractMobileControl child = (AbstractMobileControl) it.next();
			if (!child.isAuthorizedToCompose())
			{
				continue;
			}
			child.setComponents(child.composeComponents());
			for (int i = 0; i < child.getComponents().length; i++)
			{
				panel.add((Component) child.getComponents()[i]);
			}
		}
	}

	public UIComponent[] getComponents()
	{
		return components;
	}

	public void setComponents(UIComponent[] components)
	{
		this.components = components;
		for (int i = 0; components != null && i < components.length; i++)
		{
			components[i].setController(this);
		}
	}

	/**
	 * Shows the current data again in the composed components.
	 */
	public void refresh(UIEvent event) throws MobileApplicationException
	{
		for (Iterator it = children.iterator(); it.hasNext();)
		{
			AbstractMobileControl child = (AbstractMobileControl) it.next();
			if (child.getComponents() != null)
			{
				child.refresh(event);
			}
		}
	}

	/**
	 * Drops the components of this control and of its children.
	 */
	public void cleanup()
	{
		for (Iterator it = children.iterator(); it.hasNext();)
		{
			((AbstractMobileControl) it.next()).cleanup();
		}
		components = null;
	}

	/**
	 * A control naming an application option ("sigoption") may be composed only by users granted
	 * that option.
	 */
	public boolean isAuthorizedToCompose() throws MobileApplicationException
	{
		if (getStringValue("sigoption") == null)
		{
			return true;
		}
		throw new UnsupportedOperationException("issue 5: the signed-in user's application options");
	}

	public String getId()
	{
		return getValue("id");
	}

	public ControlData getControlData()
	{
		return controlData;
	}

	public AbstractMobileControl getParentControl()
	{
		return parent;
	}

	/**
	 * The attribute's value in the screen data, or null.
	 */
	public String getValue(String key)
	{
		return controlData.getValue(key);
	}

	public String getStringValue(String key)
	{
		return getValue(key);
	}

	public boolean getBooleanValue(String key) throws MobileApplicationException
	{
		return "true".equalsIgnoreCase(getValue(key));
	}

	public String getTitle()
	{
		return getValue("label");
	}

	public boolean rfidEnabled()
	{
		return "true".equalsIgnoreCase(getValue("rfid"));
	}

	/**
	 * The page this control is on (the control itself for a page), or null.
	 */
	public PageControl getPage()
	{
		AbstractMobileControl c = this;
		while (c != null && !(c instanceof PageControl))
		{
			c = c.getParentControl();
		}
		return (PageControl) c;
	}

	public PageGroupControl getPageGroup()
	{
		AbstractMobileControl c = getParentControl();
		while (c != null && !(c instanceof PageGroupControl))
		{
			c = c.getParentControl();
		}
		return (PageGroupControl) c;
	}

	/**
	 * The bean named by this control's "datasrcname", else its parent's; null when none names one.
	 */
	public MobileMboDataBean getDataBean() throws MobileApplicationException
	{
		String name = getValue("datasrcname");
		if (name == null)
		{
			return parent == null ? null : parent.getDataBean();
		}
		MobileMboDataBean bean = DataBeanCache.findDataBean(name);
		if (bean == null)
		{
			registerBean(name, true);
			bean = DataBeanCache.findDataBean(name);
		}
		return bean;
	}

	public void registerBean(String name, boolean query) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public void setVisibility(boolean visible)
	{
		for (int i = 0; components != null && i < components.length; i++)
		{
			((Component) components[i]).setVisible(visible);
		}
	}

	public void setRequired(boolean required)
	{
		throw new UnsupportedOperationException("issue 6: required fields");
	}

	public boolean validateControl() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 6: validating controls");
	}

	public void sendEventDown(UIEvent event) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 6: events sent down the controls");
	}

	public AbstractMobileControl createDataPanel(AbstractMobileControl parent, String title, Object data, String panelId, MobileMboDataBean bean) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 6: data panels of the tree control");
	}

	/**
	 * Raises a new event of this control.
	 */
	public boolean handleEvent(String eventName, Object eventData, Object value)
	{
		return handleEvent(new UIEvent(this, eventName, eventData, value));
	}

	/**
	 * Offers the event to the handlers named by this control and its ancestors ("handler"), nearest
	 * first, then to the application's handler. An exception of a handler is shown and marks the
	 * event errored.
	 */
	public boolean handleEvent(UIEvent event)
	{
		try
		{
			for (AbstractMobileControl c = this; c != null; c = c.getParentControl())
			{
				String name = c.getValue("handler");
				UIEventHandler handler = name == null ? null : UIHandlerManager.getInstance().getHandler(name);
				if (handler != null && handler.performEvent(event))
				{
					return true;
				}
			}
			UIEventHandler app = UIUtil.getAppEventHandler();
			return app != null && app.performEvent(event);
		}
		catch (MobileApplicationException e)
		{
			event.setEventErrored();
			UIUtil.showFailureMessageBox(e.getCompleteMessage());
			return false;
		}
	}
}
