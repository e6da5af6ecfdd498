package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobile.ui.res.pp.components.MLinkImage;
import com.branovia.mobile.ui.res.pp.components.MPanel;
import com.branovia.mobile.ui.res.pp.components.UIComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Iterator;

import org.zaval.lw.LwFlowLayout;
import org.zaval.lw.event.LwActionListener;

/**
 * Tabs of which one, the current tab, is shown below the row of their headers; clicking a header
 * makes its tab current. The event "gototab" sent down with a tab's id as value does the same. A
 * hidden tab is not shown: the first tab whose header shows takes its place, else no tab is shown.
 */
public class TabGroupControl extends AbstractMobileControl implements LwActionListener
{
	private TabControl currentTab;
	private MPanel body;

	public Iterator getChildren()
	{
		return children.iterator();
	}

	public TabControl getCurrentTab()
	{
		return currentTab;
	}

	/**
	 * Makes the tab current; once composed, it is shown and refreshed.
	 */
	public void setCurrentTab(TabControl tab) throws MobileApplicationException
	{
		currentTab = tab;
		// Before composition only the tab is recorded; composeComponents shows it later.
		if (body == null || tab == null)
		{
			return;
		}
		// A tab whose header is hidden is replaced by the first tab, from the start, whose header
		// shows. If every header is hidden, the loop ends on the last tab and the body stays
		// empty.
		for (Iterator it = children.iterator(); it.hasNext() && !currentTab.header.isVisible();)
		{
			currentTab = (TabControl) it.next();
		}
		body.removeAll();
		if (currentTab.header.isVisible())
		{
			body.add((Component) currentTab.getComponents()[0], BorderLayout.CENTER);
		}
		for (Iterator it = children.iterator(); it.hasNext();)
		{
			TabControl t = (TabControl) it.next();
			// The current header is white, the others light blue-grey.
			t.header.setBackground(t == currentTab ? Color.white : new Color(225, 230, 240));
		}
		currentTab.refresh(null);
		body.revalidate();
		body.repaint();
	}

	public UIComponent[] composeComponents() throws MobileApplicationException
	{
		MPanel panel = new MPanel();
		panel.setLwLayout(new LwFlowLayout(LwFlowLayout.LEFT, LwFlowLayout.TOP, LwFlowLayout.VERTICAL, 2));
		MPanel headers = new MPanel();
		headers.setLwLayout(new LwFlowLayout(LwFlowLayout.LEFT, LwFlowLayout.MIDDLE, LwFlowLayout.HORIZONTAL, 2));
		body = new MPanel();
		body.setLwLayout(new BorderLayout());
		for (Iterator it = children.iterator(); it.hasNext();)
		{
			TabControl tab = (TabControl) it.next();
			// Every tab is composed up front, since setCurrentTab puts getComponents()[0] into the
			// body.
			tab.setComponents(tab.composeComponents());
			tab.header = new MLinkImage(tab.getTitle());
			tab.header.setId(tab.getId());
			// The header's controller is its tab, so actionPerformed can tell which tab was
			// clicked.
			tab.header.setController(tab);
			tab.header.addActionListener(this);
			headers.add(tab.header);
			// The first tab is current unless one was set before composing.
			if (currentTab == null)
			{
				currentTab = tab;
			}
		}
		panel.add(headers);
		panel.add(body);
		setCurrentTab(currentTab);
		return new UIComponent[] {panel};
	}

	/**
	 * Refreshes the current tab and raises the display events of the others.
	 */
	public void refresh(UIEvent event) throws MobileApplicationException
	{
		display();
		for (Iterator it = children.iterator(); it.hasNext();)
		{
			TabControl tab = (TabControl) it.next();
			if (tab != currentTab)
			{
				tab.display();
			}
		}
		if (currentTab != null && currentTab.getComponents() != null)
		{
			currentTab.refresh(event);
			// The tab's refresh may have hidden its own header; setCurrentTab then moves to a tab
			// that shows.
			if (!currentTab.header.isVisible())
			{
				setCurrentTab(currentTab);
			}
		}
	}

	public void actionPerformed(Object source, Object data)
	{
		try
		{
			setCurrentTab((TabControl) ((UIComponent) source).getController());
		}
		catch (MobileApplicationException e)
		{
			UIUtil.showFailureMessageBox(e.getCompleteMessage());
		}
	}

	protected boolean takeEvent(UIEvent event) throws MobileApplicationException
	{
		if (!"gototab".equals(event.getEventName()))
		{
			return false;
		}
		for (Iterator it = children.iterator(); it.hasNext();)
		{
			TabControl tab = (TabControl) it.next();
			// The match is against the event's value. False when no tab matches, so the event goes
			// on.
			if (tab.getId() != null && tab.getId().equals(event.getValue()))
			{
				setCurrentTab(tab);
				return true;
			}
		}
		return false;
	}

	public void cleanup()
	{
		super.cleanup();
		body = null;
	}
}
