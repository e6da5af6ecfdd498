package com.branovia.mobile.ui.res.pp.components;

import java.awt.FontMetrics;
import java.util.StringTokenizer;

import org.zaval.lw.LwTextRender;

/**
 * A text render of a text already wrapped into lines.
 */
public class WrapLwTextRender extends LwTextRender
{
	public WrapLwTextRender(String text)
	{
		super(text);
	}

	/**
	 * The text with line ends put between words so that no line is wider than width pixels in the
	 * render's font (a single longer word keeps its own line).
	 */
	public static String wrapText(LwTextRender render, int width, String text)
	{
		FontMetrics fm = render.getFontMetrics();
		StringBuffer out = new StringBuffer();
		// The limit -1 keeps trailing empty paragraphs, so every line end survives: "a\n\n" stays
		// three paragraphs.
		String[] paragraphs = (text == null ? "" : text).split("\n", -1);
		for (int p = 0; p < paragraphs.length; p++)
		{
			if (p > 0)
			{
				out.append('\n');
			}
			StringBuffer line = new StringBuffer();
			// Runs of spaces collapse to one, and no line starts with a space.
			for (StringTokenizer st = new StringTokenizer(paragraphs[p], " "); st.hasMoreTokens();)
			{
				String word = st.nextToken();
				// The room is width less PAD on each side. A word moves to a new line only when
				// the line already has one, so an over-long word stands alone.
				if (line.length() > 0 && fm.stringWidth(line + " " + word) > width - 2 * LwTextRender.PAD)
				{
					out.append(line).append('\n');
					line.setLength(0);
				}
				line.append(line.length() > 0 ? " " : "").append(word);
			}
			out.append(line);
		}
		return out.toString();
	}
}
