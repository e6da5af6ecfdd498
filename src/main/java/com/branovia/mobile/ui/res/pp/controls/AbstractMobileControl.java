package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.MobileMessageGenerator;
import com.branovia.mobile.app.CDCMobileDeviceUIApplication;
import com.branovia.mobile.persist.RDOInfo;
import com.branovia.mobile.persist.db2e.DBRDOManager;
import com.branovia.mobile.ui.DataBeanCache;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.MobileMboDataBeanManager;
import com.branovia.mobile.ui.UIControlManager;
import com.branovia.mobile.ui.UIHandlerManager;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.event.UIEventHandler;
import com.branovia.mobile.ui.res.ControlData;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobile.ui.res.pp.components.MLinkImage;
import com.branovia.mobile.ui.res.pp.components.MPanel;
import com.branovia.mobile.ui.res.pp.components.PopUpWindow;
import com.branovia.mobile.ui.res.pp.components.UIComponent;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.zaval.lw.LwFlowLayout;
import org.zaval.lw.LwToolkit;
import org.zaval.lw.event.LwActionListener;

/**
 * A control of a screen, built from one element of the screen data. The instance registered for a
 * tag is the composer: buildControl makes a new control of its class for each element. Composing
 * makes the control's components; the first one is the control's own.
 * <p>
 * Attributes every control reads: "id", "label", "handler" (the registered handler that gets the
 * events of the control and of the controls inside it), "datasrcname" (the data bean, else the
 * parent's; see registerBean), "dataattribute" (the bean attribute shown), "event" and "value" (the event a click
 * raises and the value it carries), "displayevent" (raised with "value" each time the control is
 * refreshed, e.g. for a handler to hide it), "sigoption", "rfid".
 */
public abstract class AbstractMobileControl
{
	protected ControlData controlData;
	protected AbstractMobileControl parent;
	protected ArrayList children = new ArrayList();
	protected UIComponent[] components;
	/** Set on a data panel: its bean and title, in place of those of its screen data. */
	private MobileMboDataBean dataBean;
	private String title;
	/** Set by setRequired, in place of the "required" attribute. */
	protected Boolean required;
	/** The event a popup of choices answers with the id of the choice. */
	private UIEvent choiceEvent;

	/**
	 * A new control of this class for data, with the controls of its child elements whose tags have
	 * a composer.
	 */
	public AbstractMobileControl buildControl(ControlData data) throws MobileApplicationException
	{
		AbstractMobileControl control;
		try
		{
			// Each control class needs an accessible no-argument constructor; any failure surfaces
			// as "cannotbuildcontrol".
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
			// A child element whose tag has no composer is dropped, together with everything under
			// it.
			AbstractMobileControl composer = UIControlManager.getInstance().getControlComposer(kids[i].getName());
			if (composer != null)
			{
				AbstractMobileControl child = composer.buildControl(kids[i]);
				// The parent link is what handler, bean and page lookups walk up.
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
		return new UIComponent[] {composePanel(LwFlowLayout.VERTICAL)};
	}

	/**
	 * A panel with the children's components in a column or a row.
	 */
	protected MPanel composePanel(int direction) throws MobileApplicationException
	{
		MPanel panel = new MPanel();
		panel.setLwLayout(new LwFlowLayout(LwFlowLayout.LEFT, direction == LwFlowLayout.VERTICAL ? LwFlowLayout.TOP : LwFlowLayout.MIDDLE, direction, 3));
		panel.setId(getId());
		composeChildren(panel);
		return panel;
	}

	/**
	 * Composes the children and adds their components to panel, in order.
	 */
	protected void composeChildren(MPanel panel) throws MobileApplicationException
	{
		for (Iterator it = children.iterator(); it.hasNext();)
		{
			AbstractMobileControl child = (AbstractMobileControl) it.next();
			// Children the user is not granted are not composed, so refresh skips them and isShown
			// is false for them.
			if (!child.isAuthorizedToCompose())
			{
				continue;
			}
			// Each compose replaces the child's components and drops the old ones.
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
	 * Shows the current data again in the composed components, raising the display events.
	 */
	public void refresh(UIEvent event) throws MobileApplicationException
	{
		display();
		for (Iterator it = children.iterator(); it.hasNext();)
		{
			AbstractMobileControl child = (AbstractMobileControl) it.next();
			// Only composed children are refreshed, so uncomposed ones raise no display event.
			if (child.getComponents() != null)
			{
				child.refresh(event);
			}
		}
	}

	/**
	 * Raises the display event, if the control has one.
	 */
	protected void display()
	{
		String display = getValue("displayevent");
		if (display != null)
		{
			handleEvent(display, null, getValue("value"));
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
		return UIUtil.getApplication().isAppOptionAuthorized(getStringValue("sigoption"));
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
		return title != null ? title : getValue("label");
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
			// The walk stops at the first page above the control, and gives null when there is
			// none.
			c = c.getParentControl();
		}
		return (PageControl) c;
	}

	public PageGroupControl getPageGroup()
	{
		// The walk starts at the parent, so a page group is never its own group.
		AbstractMobileControl c = getParentControl();
		while (c != null && !(c instanceof PageGroupControl))
		{
			c = c.getParentControl();
		}
		return (PageGroupControl) c;
	}

	/**
	 * The bean named by this control's "datasrcname", else its parent's; null when none names one.
	 * A bean of records that hang under records of another kind is the one under the current
	 * record of the nearest bean of that kind above the control (for a page, of the control that
	 * opened it). The bean is kept in the cache under its name.
	 */
	public MobileMboDataBean getDataBean() throws MobileApplicationException
	{
		if (dataBean != null)
		{
			// A data panel's own bean wins over any "datasrcname".
			return dataBean;
		}
		String name = getValue("datasrcname");
		if (name == null)
		{
			return parent == null ? null : parent.getDataBean();
		}
		MobileMboDataBean bean = DataBeanCache.findDataBean(name);
		// a cached bean of records under another record follows that record
		MobileMboDataBean owner = bean == null || bean.getParentBean() != null ? getOwnerBean(name) : null;
		if (owner != null && owner.getDataBean(name) != null)
		{
			bean = owner.getDataBean(name);
			DataBeanCache.cacheDataBean(name, bean);
		}
		// With neither a cached bean nor an owner, a new bean is made and its records are read.
		if (bean == null)
		{
			registerBean(name, true);
			bean = DataBeanCache.findDataBean(name);
		}
		return bean;
	}

	/**
	 * The nearest bean above this control whose kind has name as a dependent, or null.
	 */
	private MobileMboDataBean getOwnerBean(String name) throws MobileApplicationException
	{
		// The walk goes up through parents. At a page with no parent it goes on from the control
		// that opened the page; at any other control with no parent it stops.
		for (AbstractMobileControl c = this; c != null; c = c.parent != null || !(c instanceof PageControl) ? c.parent : ((PageControl) c).getLaunchingControl())
		{
			// The control itself is skipped, because its own getDataBean would call back into this
			// method.
			MobileMboDataBean bean = c == this ? null : c.getDataBean();
			RDOInfo info = bean == null ? null : DBRDOManager.getInstance().getInfoManager().getInfo(bean.getName());
			// The dependent names come from the bean's kind and must match exactly, case included.
			if (info != null && java.util.Arrays.asList(info.getDependentNames()).contains(name))
			{
				return bean;
			}
		}
		return null;
	}

	/**
	 * Makes the bean of the data source name and keeps it in the cache under that name; with query
	 * its records are read. Its records are those of the data group "mobilembo" names, else of the
	 * one of that name; with "parentdatasrcname" they hang under the current record of that cached
	 * bean.
	 */
	public void registerBean(String name, boolean query) throws MobileApplicationException
	{
		MobileMboDataBean bean = new MobileMboDataBeanManager(getValue("mobilembo") == null ? name : getValue("mobilembo")).getDataBean();
		// A parent source that is not yet cached is passed over, and the bean is left without a
		// parent.
		if (getValue("parentdatasrcname") != null && DataBeanCache.findDataBean(getValue("parentdatasrcname")) != null)
		{
			bean.setParentBean(DataBeanCache.findDataBean(getValue("parentdatasrcname")));
		}
		DataBeanCache.cacheDataBean(name, bean);
		if (query)
		{
			bean.reset();
		}
	}

	public void setVisibility(boolean visible)
	{
		for (int i = 0; components != null && i < components.length; i++)
		{
			((Component) components[i]).setVisible(visible);
			((Component) components[i]).revalidate();
		}
	}

	/**
	 * Composed and not hidden, nor inside a hidden control.
	 */
	public boolean isShown()
	{
		for (AbstractMobileControl c = this; c != null; c = c.getParentControl())
		{
			// At each level only the first component tells whether the control is hidden.
			if (c.components != null && c.components.length > 0 && !((Component) c.components[0]).isVisible())
			{
				return false;
			}
		}
		// A control that is not composed is never shown.
		return components != null;
	}

	public void setRequired(boolean required)
	{
		// Once set, this takes the place of the "required" attribute.
		this.required = Boolean.valueOf(required);
	}

	/**
	 * Takes the values entered in the shown inputs of this control into their beans, then checks
	 * that the required ones have a value; false (the user told why) when one fails.
	 */
	public boolean validateControl() throws MobileApplicationException
	{
		ArrayList inputs = new ArrayList();
		collect(this, InputControl.class, inputs);
		for (Iterator it = inputs.iterator(); it.hasNext();)
		{
			InputControl input = (InputControl) it.next();
			// Hidden inputs are neither committed nor checked, and the first refused commit stops
			// the rest.
			if (input.isShown() && !input.commit())
			{
				return false;
			}
		}
		// The required check runs only after every shown input has committed.
		return checkRequired(inputs);
	}

	/**
	 * False, with a message naming it, when a shown required input has no value.
	 */
	protected static boolean checkRequired(ArrayList inputs) throws MobileApplicationException
	{
		for (Iterator it = inputs.iterator(); it.hasNext();)
		{
			InputControl input = (InputControl) it.next();
			if (input.isShown() && input.isRequired() && UIUtil.isNull(input.getControlValue()))
			{
				// The input is named by its title, else by its id.
				UIUtil.showFailureMessageBox(MobileMessageGenerator.generate("requiredfield", new Object[] {input.getTitle() == null ? input.getId() : input.getTitle()}));
				return false;
			}
		}
		return true;
	}

	/**
	 * The title of the input in this control's tree bound to the attribute, else the attribute.
	 */
	public String getInputTitle(String attribute)
	{
		ArrayList inputs = new ArrayList();
		collect(this, InputControl.class, inputs);
		for (Iterator it = inputs.iterator(); it.hasNext();)
		{
			InputControl input = (InputControl) it.next();
			// The first titled input in tree order wins; untitled ones are passed over.
			if (attribute.equals(input.getValue("dataattribute")) && input.getTitle() != null)
			{
				return input.getTitle();
			}
		}
		return attribute;
	}

	/**
	 * The controls of this type in the tree of c, c included, in order.
	 */
	protected static void collect(AbstractMobileControl c, Class type, ArrayList found)
	{
		if (type.isInstance(c))
		{
			found.add(c);
		}
		for (Iterator it = c.children.iterator(); it.hasNext();)
		{
			collect((AbstractMobileControl) it.next(), type, found);
		}
	}

	/**
	 * Offers the event to this control and then to the ones inside it, until one takes it.
	 */
	public void sendEventDown(UIEvent event) throws MobileApplicationException
	{
		sendDown(event);
	}

	private boolean sendDown(UIEvent event) throws MobileApplicationException
	{
		// The walk is depth-first, with this control before its children, and the first control
		// that takes the event ends it.
		if (takeEvent(event))
		{
			return true;
		}
		for (Iterator it = children.iterator(); it.hasNext();)
		{
			if (((AbstractMobileControl) it.next()).sendDown(event))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes an event sent down; a control that acts on one says so.
	 */
	protected boolean takeEvent(UIEvent event) throws MobileApplicationException
	{
		return false;
	}

	/**
	 * A panel showing a record of bean under title, built from the element of parent's screen data
	 * whose id is panelId (a plain section when it has none), not yet composed.
	 */
	public AbstractMobileControl createDataPanel(AbstractMobileControl parent, String title, Object data, String panelId, MobileMboDataBean bean) throws MobileApplicationException
	{
		// The default template is an empty section with no attributes or children.
		ControlData template = new ControlData("section", new Hashtable(), new ControlData[0]);
		ControlData[] kids = parent.getControlData().getChildren();
		for (int i = 0; kids != null && i < kids.length; i++)
		{
			// Only direct children are searched, and with a repeated id the last match wins.
			if (panelId != null && panelId.equals(kids[i].getValue("id")))
			{
				template = kids[i];
			}
		}
		AbstractMobileControl composer = UIControlManager.getInstance().getControlComposer(template.getName());
		// A tag with no composer falls back to a section.
		AbstractMobileControl panel = (composer == null ? new SectionControl() : composer).buildControl(template);
		panel.parent = parent;
		panel.dataBean = bean;
		panel.title = title;
		return panel;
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
	 * event errored. An answer to a message box comes back as the user event again; an answer of
	 * the e-signature dialog lets the event go on only when the signature is given.
	 */
	public boolean handleEvent(UIEvent event)
	{
		if (event == choiceEvent)
		{
			// The answer to showChoices goes to choose, not to the handlers. The field is cleared
			// first, so no later event is mistaken for that answer.
			choiceEvent = null;
			try
			{
				choose(event.getMsgResponse());
			}
			catch (MobileApplicationException e)
			{
				UIUtil.showFailureMessageBox(e.getCompleteMessage());
			}
			return true;
		}
		CDCMobileDeviceUIApplication app = UIUtil.getApplication();
		// While no user event is in progress, an event whose response is not "-1" goes through
		// handleUserEvent. That method comes back here once it has set the user event, and the
		// handlers then get the event.
		if (!"-1".equals(event.getMsgResponse()) && app != null && app.getUserEvent() == null)
		{
			return handleUserEvent(event);
		}
		try
		{
			// A signature that is refused or cancelled ends the event here, and it counts as
			// handled.
			if (!UIUtil.resumeAfterESignature(event))
			{
				return true;
			}
			boolean handled = performEvent(event);
			// This runs whether or not a handler took the event.
			eventHandled(event, handled);
			return handled;
		}
		catch (MobileApplicationException e)
		{
			event.setEventErrored();
			UIUtil.showFailureMessageBox(e.getCompleteMessage());
			return false;
		}
	}

	/**
	 * A link with this control's id showing text, or "..." for none; its clicks go to listener.
	 */
	protected MLinkImage composeLink(String text, LwActionListener listener)
	{
		MLinkImage link = new MLinkImage(text == null ? "..." : text);
		link.setId(getId());
		link.addActionListener(listener);
		return link;
	}

	/**
	 * Shows the panel in a popup; the id of the component clicked there comes to choose.
	 */
	protected void showChoices(MPanel panel)
	{
		choiceEvent = new UIEvent(this, "choose", null, null);
		new PopUpWindow(panel, choiceEvent).show();
	}

	protected void choose(String id) throws MobileApplicationException
	{
	}

	/**
	 * Sets the value in the attribute ("dataattribute") of the bean's current record, if any, then
	 * refreshes the page.
	 */
	protected void setBeanValue(String value) throws MobileApplicationException
	{
		MobileMboDataBean bean = getDataBean();
		String attribute = getValue("dataattribute");
		if (bean != null && attribute != null && bean.getMobileMbo() != null)
		{
			bean.setValue(attribute, value);
		}
		refreshPage();
	}

	/**
	 * Shows the current records again on this control's page, if it is composed.
	 */
	protected void refreshPage() throws MobileApplicationException
	{
		PageControl page = getPage();
		if (page != null && page.getComponents() != null)
		{
			page.refresh(null);
		}
	}

	/**
	 * Called after the handlers had the event; handled tells whether one took it.
	 */
	protected void eventHandled(UIEvent event, boolean handled) throws MobileApplicationException
	{
	}

	/**
	 * Handles an event the user raised (a click, an entry): it is the application's user event
	 * while handled, under the wait cursor. A new one first takes in the value of the input that
	 * has the focus, and is not raised when that value is refused.
	 */
	protected boolean handleUserEvent(UIEvent event)
	{
		CDCMobileDeviceUIApplication app = UIUtil.getApplication();
		try
		{
			// Only a new event ("-1") commits the focused input first.
			if ("-1".equals(event.getMsgResponse()) && !commitFocusedInput())
			{
				return false;
			}
		}
		catch (MobileApplicationException e)
		{
			UIUtil.showFailureMessageBox(e.getCompleteMessage());
			return false;
		}
		app.setUserEvent(event);
		app.showWait();
		try
		{
			return handleEvent(event);
		}
		finally
		{
			app.removeUserEvent(event);
		}
	}

	/**
	 * Takes in the value of the input that has the focus, unless it is this control; false when
	 * that value is refused.
	 */
	protected boolean commitFocusedInput() throws MobileApplicationException
	{
		Component focus = LwToolkit.getFocusManager().getFocusOwner();
		AbstractMobileControl input = focus instanceof UIComponent ? ((UIComponent) focus).getController() : null;
		// Focus outside any input, or on this control, needs no commit.
		return !(input instanceof InputControl) || input == this || ((InputControl) input).commit();
	}

	private boolean performEvent(UIEvent event) throws MobileApplicationException
	{
		for (AbstractMobileControl c = this; c != null; c = c.getParentControl())
		{
			// A handler name that is not registered is passed over, and the walk goes on up.
			String name = c.getValue("handler");
			UIEventHandler handler = name == null ? null : UIHandlerManager.getInstance().getHandler(name);
			if (handler != null && handler.performEvent(event))
			{
				return true;
			}
		}
		// The application's handler is asked only when no control's handler took the event.
		UIEventHandler app = UIUtil.getAppEventHandler();
		return app != null && app.performEvent(event);
	}
}
