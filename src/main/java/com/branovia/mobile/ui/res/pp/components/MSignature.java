/*
 * A signature pad: a mouse press starts a stroke and each drag adds a point. paint joins the
 * neighbouring points of each stroke with lines on a white field with a gray frame, and getImage
 * repeats that painting into a grayscale image encoded as PNG. isEmpty stays true until the first
 * press; clear drops all strokes.
 */
package com.branovia.mobile.ui.res.pp.components;

import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.zaval.lw.LwComponent;

/**
 * A pad the user draws on with the mouse (or pen); the drawing can be had as a PNG image.
 */
public class MSignature extends LwComponent implements UIComponent
{
	private AbstractMobileControl controller;
	private String id;
	/** Strokes: each a Vector of Points. */
	private Vector strokes = new Vector();

	public MSignature()
	{
		// 200 by 80 is the preferred size, and getImage also makes its image this size.
		setPSSize(200, 80);
		MouseAdapter pen = new MouseAdapter() {
			public void mousePressed(MouseEvent e)
			{
				strokes.addElement(new Vector());
				// The press records its own point as the stroke's first point. A click without a
				// drag leaves a one-point stroke, which draws nothing because a line needs two
				// points.
				mouseDragged(e);
			}

			// Adds the point to the stroke started by the latest press, then repaints.
			public void mouseDragged(MouseEvent e)
			{
				((Vector) strokes.lastElement()).addElement(e.getPoint());
				repaint();
			}
		};
		addMouseListener(pen);
		addMouseMotionListener(pen);
	}

	public boolean isEmpty()
	{
		return strokes.isEmpty();
	}

	public void clear()
	{
		strokes.removeAllElements();
		repaint();
	}

	public void paint(Graphics g)
	{
		g.setColor(Color.white);
		g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
		g.setColor(Color.gray);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		g.setColor(Color.black);
		for (int i = 0; i < strokes.size(); i++)
		{
			Vector s = (Vector) strokes.elementAt(i);
			for (int j = 1; j < s.size(); j++)
			{
				Point a = (Point) s.elementAt(j - 1), b = (Point) s.elementAt(j);
				g.drawLine(a.x, a.y, b.x, b.y);
			}
		}
	}

	/**
	 * The drawing as a PNG image.
	 */
	public byte[] getImage() throws IOException
	{
		// Uses the preferred size, not the current size, so on a pad shown larger than 200x80,
		// strokes beyond that area are cut from the image.
		BufferedImage image = new BufferedImage(getPreferredSize().width, getPreferredSize().height, BufferedImage.TYPE_BYTE_GRAY);
		// Paints into the gray byte image, so the colors become gray levels.
		paint(image.getGraphics());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	public AbstractMobileControl getController() { return controller; }

	public void setController(AbstractMobileControl controller) { this.controller = controller; }

	public String getId() { return id; }

	public void setId(String id) { this.id = id; }

	public Enumeration getChildren() { return null; }
}
