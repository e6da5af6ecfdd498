// Stand-in for the org.zaval.lw GUI toolkit (not served by any registry): draws a text of one or
// more lines ('\n' ends a line) in the default font.
package org.zaval.lw;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;

public class LwTextRender
{
	/** Space left of and right of the text. */
	public static final int PAD = 2;
	private static final Font FONT = new Font("Dialog", Font.PLAIN, 11);
	private String text;

	public LwTextRender(String text)
	{
		this.text = text == null ? "" : text;
	}

	public void setText(String text)
	{
		this.text = text == null ? "" : text;
	}

	@SuppressWarnings("deprecation")
	public FontMetrics getFontMetrics()
	{
		return Toolkit.getDefaultToolkit().getFontMetrics(FONT);
	}

	public Dimension getPreferredSize()
	{
		FontMetrics fm = getFontMetrics();
		String[] lines = text.split("\n", -1);
		int w = 0;
		for (int i = 0; i < lines.length; i++)
		{
			w = Math.max(w, fm.stringWidth(lines[i]));
		}
		return new Dimension(w + 2 * PAD, fm.getHeight() * lines.length + 2);
	}

	public void paint(Graphics g, int x, int y, Color color)
	{
		g.setFont(FONT);
		g.setColor(color);
		FontMetrics fm = g.getFontMetrics();
		String[] lines = text.split("\n", -1);
		for (int i = 0; i < lines.length; i++)
		{
			g.drawString(lines[i], x + PAD, y + 1 + fm.getAscent() + i * fm.getHeight());
		}
	}
}
