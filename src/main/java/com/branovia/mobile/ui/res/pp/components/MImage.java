/*
 * Loads an image resource through LwImgRender and waits in the constructor until it has loaded.
 * The preferred size can then read the real width and height.
 */
package com.branovia.mobile.ui.res.pp.components;

import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.util.Enumeration;

import org.zaval.lw.LwImgRender;

/**
 * An image read from a classpath resource, drawn at its own size.
 */
public class MImage extends org.zaval.lw.LwComponent implements UIComponent
{
	private AbstractMobileControl controller;
	private String id;
	private LwImgRender render;

	public MImage(String name)
	{
		render = new LwImgRender(name);
		if (render.getImage() != null)
		{
			// Without this wait, Image.getWidth and getHeight can return -1 while loading is still
			// under way.
			MediaTracker t = new MediaTracker(this);
			t.addImage(render.getImage(), 0);
			try
			{
				t.waitForID(0);
			}
			catch (InterruptedException e)
			{
				// Sets the interrupt flag again so the caller still sees the interrupt; the image
				// may then be only partly loaded.
				Thread.currentThread().interrupt();
			}
		}
	}

	protected Dimension calcPreferredSize()
	{
		Image image = render.getImage();
		// If the resource could not be read, the size is 0 by 0.
		return image == null ? new Dimension(0, 0) : new Dimension(image.getWidth(this), image.getHeight(this));
	}

	public void paint(Graphics g)
	{
		// Passes the component's whole bounds to the render.
		render.paint(g, 0, 0, getWidth(), getHeight(), this);
	}

	public AbstractMobileControl getController() { return controller; }

	public void setController(AbstractMobileControl controller) { this.controller = controller; }

	public String getId() { return id; }

	public void setId(String id) { this.id = id; }

	public Enumeration getChildren() { return null; }
}
