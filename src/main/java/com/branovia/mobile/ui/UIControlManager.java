package com.branovia.mobile.ui;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.MobileScreenRegistry;
import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;

import java.util.Hashtable;

/**
 * The control composers by tag name: the control registered for a tag builds the controls of the
 * screen elements with that tag.
 */
public class UIControlManager
{
	/**
	 * One instance is made at class load, so registrations are seen by every caller.
	 */
	private static UIControlManager instance = new UIControlManager();
	private Hashtable composers = new Hashtable();

	public static UIControlManager getInstance()
	{
		return instance;
	}

	public void registerControl(String tag, AbstractMobileControl composer)
	{
		// A later registration for the same tag replaces the earlier composer.
		composers.put(tag, composer);
	}

	/**
	 * The composer registered for tag, or null.
	 */
	public AbstractMobileControl getControlComposer(String tag)
	{
		return (AbstractMobileControl) composers.get(tag);
	}

	/**
	 * The screen with this id built and composed, outside the page stack (for popups); null when
	 * the screen or its composer is unknown.
	 */
	public AbstractMobileControl getScreen(String id) throws MobileApplicationException
	{
		MobileUIControlData data = MobileScreenRegistry.getInstance().getScreenData(id);
		// The composer is looked up by the element's tag name, so an unknown id and an
		// unregistered tag both give null.
		AbstractMobileControl composer = data == null ? null : getControlComposer(data.getName());
		if (composer == null)
		{
			return null;
		}
		AbstractMobileControl screen = composer.buildControl(data);
		// The components are composed here because this screen is built outside the page stack.
		screen.setComponents(screen.composeComponents());
		return screen;
	}
}
