// Stand-in for the org.zaval.lw GUI toolkit (not served by any registry): draws an image read
// from a classpath resource, stretched to the area given.
package org.zaval.lw;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

public class LwImgRender
{
	private Image image;

	public LwImgRender(String name)
	{
		URL url = name == null ? null : LwImgRender.class.getResource(name.startsWith("/") ? name : "/" + name);
		if (url != null)
		{
			image = Toolkit.getDefaultToolkit().getImage(url);
		}
	}

	public Image getImage()
	{
		return image;
	}

	public void paint(Graphics g, int x, int y, int w, int h, Component observer)
	{
		if (image != null)
		{
			g.drawImage(image, x, y, w, h, observer);
		}
	}
}
