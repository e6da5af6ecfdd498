// Stand-in for the org.zaval.lw GUI toolkit (not served by any registry): an editable text field
// of one or more lines (typing, backspace, an echo character for passwords, read-only).
package org.zaval.lw;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class LwTextField extends LwComponent
{
	private LwTextRender render = new LwTextRender("");
	private StringBuffer text = new StringBuffer();
	private char echo = 0;
	private boolean editable = true;
	private int rows = 1;

	public LwTextField()
	{
		this(1);
	}

	/**
	 * A field of rows lines; with more than one, Enter starts a new line.
	 */
	public LwTextField(int rows)
	{
		this.rows = rows;
		setFocusable(true);
		addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e)
			{
				typed(e.getKeyChar());
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e)
			{
				requestFocus();
			}
		});
		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) { repaint(); }
			public void focusLost(FocusEvent e) { repaint(); }
		});
	}

	void typed(char c)
	{
		if (c == KeyEvent.CHAR_UNDEFINED || !editable)
		{
			return;
		}
		if (c == '\b')
		{
			if (text.length() > 0)
			{
				text.setLength(text.length() - 1);
			}
		}
		else if ((c >= ' ' && c != 127) || (c == '\n' && rows > 1))
		{
			text.append(c);
		}
		repaint();
	}

	public String getText()
	{
		return text.toString();
	}

	public void setText(String s)
	{
		text = new StringBuffer(s == null ? "" : s);
		repaint();
	}

	public void setEditable(boolean b)
	{
		editable = b;
		repaint();
	}

	public boolean isEditable()
	{
		return editable;
	}

	public void setEchoChar(char c)
	{
		echo = c;
	}

	protected Dimension calcPreferredSize()
	{
		Dimension d = new LwTextRender("MMMMMMMMMM").getPreferredSize();
		return new Dimension(d.width + 4, (d.height - 2) * rows + 6);
	}

	public void paint(Graphics g)
	{
		g.setColor(editable ? Color.white : Color.lightGray);
		g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
		g.setColor(isFocusOwner() ? Color.blue : Color.gray);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		String s = text.toString();
		if (echo != 0)
		{
			s = s.replaceAll(".", String.valueOf(echo));
		}
		render.setText(s + (isFocusOwner() ? "|" : ""));
		render.paint(g, 1, 1, Color.black);
	}
}
