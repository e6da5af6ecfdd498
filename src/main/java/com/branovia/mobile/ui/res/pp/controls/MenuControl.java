package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.ui.res.pp.components.MLinkImage;
import com.branovia.mobile.ui.res.pp.components.MPanel;
import com.branovia.mobile.ui.res.pp.components.UIComponent;

import java.util.Iterator;

import org.zaval.lw.LwFlowLayout;
import org.zaval.lw.event.LwActionListener;

/**
 * A menu of a menu bar: clicking it ("label") lists its items in a popup; choosing one raises the
 * item's event. Items hidden by their display events are left out.
 */
public class MenuControl extends AbstractMobileControl implements LwActionListener
{
	/**
	 * One link with the title, with this control as its listener, so a click opens the list.
	 */
	public UIComponent[] composeComponents()
	{
		return new UIComponent[] {composeLink(getTitle(), this)};
	}

	public void actionPerformed(Object source, Object data)
	{
		// The list is built again on every click, so each item's display event is raised afresh
		// and decides whether the item is shown.
		MPanel list = new MPanel();
		list.setLwLayout(new LwFlowLayout(LwFlowLayout.LEFT, LwFlowLayout.TOP, LwFlowLayout.VERTICAL, 2));
		int i = 0;
		for (Iterator it = children.iterator(); it.hasNext(); i++)
		{
			AbstractMobileControl item = (AbstractMobileControl) it.next();
			MLinkImage link = new MLinkImage(item.getTitle());
			// The id is the item's index among all children, not among the links shown, so choose
			// finds the right item even when hidden items are left out.
			link.setId(String.valueOf(i));
			item.setComponents(new UIComponent[] {link});
			item.display();
			if (link.isVisible())
			{
				list.add(link);
			}
		}
		MLinkImage cancel = new MLinkImage("Cancel");
		// Choosing "-1" does nothing in choose.
		cancel.setId("-1");
		list.add(cancel);
		showChoices(list);
	}

	/**
	 * The item at index id raises its event; "-1" chooses none.
	 */
	protected void choose(String id)
	{
		int i = Integer.parseInt(id);
		// Only ButtonControl items raise an event; other children are listed but choosing them
		// does nothing.
		if (i >= 0 && children.get(i) instanceof ButtonControl)
		{
			((ButtonControl) children.get(i)).actionPerformed(null, null);
		}
	}
}
