package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobile.ui.res.pp.components.MLabel;
import com.branovia.mobile.ui.res.pp.components.MLinkImage;
import com.branovia.mobile.ui.res.pp.components.MPanel;
import com.branovia.mobile.ui.res.pp.components.UIComponent;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import org.zaval.lw.LwFlowLayout;
import org.zaval.lw.event.LwActionListener;

/**
 * The rows of a data bean in columns (its "tablecolumn" elements), "rows" of them at a time (10
 * by default) with links to the rows before and after. Clicking a row makes it the bean's current
 * record and raises "event" with "value" (on a lookup page, without an event, it returns the
 * row to the lookup). For each row shown, "styleevent" is raised with the
 * bean on that row; the style the handler hands back as the event's value colours the row.
 * In a "multiselect" table a click ticks or unticks the row (MobileMbo.isSelected) instead.
 */
public class TableControl extends AbstractMobileControl implements LwActionListener
{
	private boolean barcodeEnabled;
	private MPanel grid;
	private MLinkImage previous, next;
	private int first;

	/**
	 * A table that takes scans gets the scans its page's handlers leave.
	 */
	public void setBarcodeEnabled(boolean enabled)
	{
		barcodeEnabled = enabled;
	}

	public boolean isBarcodeEnabled()
	{
		return barcodeEnabled;
	}

	public UIComponent[] composeComponents()
	{
		MPanel panel = new MPanel();
		panel.setLwLayout(new LwFlowLayout(LwFlowLayout.LEFT, LwFlowLayout.TOP, LwFlowLayout.VERTICAL, 2));
		panel.setId(getId());
		grid = new MPanel();
		panel.add(grid);
		MPanel pages = new MPanel();
		pages.setLwLayout(new LwFlowLayout(LwFlowLayout.LEFT, LwFlowLayout.MIDDLE, LwFlowLayout.HORIZONTAL, 4));
		previous = new MLinkImage("<");
		next = new MLinkImage(">");
		previous.addActionListener(this);
		next.addActionListener(this);
		pages.add(previous);
		pages.add(next);
		panel.add(pages);
		return new UIComponent[] {panel};
	}

	private int getRows()
	{
		return getValue("rows") == null ? 10 : Integer.parseInt(getValue("rows"));
	}

	/**
	 * The display event is raised first, so that the rows show what its handler computes.
	 */
	public void refresh(UIEvent event) throws MobileApplicationException
	{
		super.refresh(event);
		grid.removeAll();
		// Zero rows lets GridLayout add rows as needed. The max(1, …) keeps at least one column,
		// because GridLayout refuses zero rows together with zero columns.
		grid.setLwLayout(new GridLayout(0, Math.max(1, children.size()), 2, 1));
		for (Iterator it = children.iterator(); it.hasNext();)
		{
			MLabel header = new MLabel(((AbstractMobileControl) it.next()).getTitle());
			header.setBackground(Color.lightGray);
			grid.add(header);
		}
		MobileMboDataBean bean = getDataBean();
		int count = bean == null ? 0 : bean.count();
		// Pulls first back into range after paging. With 25 rows and first 30, first becomes 24
		// and only row 24 is shown. With no rows it is 0.
		first = Math.max(0, Math.min(first, count - 1));
		// With "rows" 10 and first 20 of 25, rows 20 to 24 are shown.
		int end = Math.min(count, first + getRows());
		int current = bean == null ? -1 : bean.getCurrentPosition();
		for (int row = first; row < end; row++)
		{
			Object style = null;
			if (getValue("styleevent") != null)
			{
				// The style handler sees each row as the bean's current record.
				bean.setCurrentPosition(row);
				UIEvent styleEvent = new UIEvent(this, getValue("styleevent"), null, null);
				handleEvent(styleEvent);
				style = styleEvent.getValue();
			}
			for (Iterator it = children.iterator(); it.hasNext();)
			{
				String attribute = ((AbstractMobileControl) it.next()).getValue("dataattribute");
				MLabel cell = new MLabel(attribute == null ? "" : bean.getValue(row, attribute));
				// Ticked rows are cyan, but a style colour overrides that.
				if (bean.getMobileMbo(row).isSelected())
				{
					cell.setBackground(Color.cyan);
				}
				if (style instanceof Color)
				{
					cell.setBackground((Color) style);
				}
				// A copy of row for the listener, so each cell reports its own row.
				final int clicked = row;
				cell.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent e)
					{
						clickRow(clicked);
					}
				});
				grid.add(cell);
			}
		}
		if (current >= 0 && getValue("styleevent") != null)
		{
			// Puts the bean back on the record it was on before the style events.
			bean.setCurrentPosition(current);
		}
		previous.setVisible(first > 0);
		next.setVisible(end < count);
		grid.revalidate();
		grid.repaint();
	}

	private void clickRow(int row)
	{
		try
		{
			// what was typed goes to the row it was typed for
			if (!commitFocusedInput())
			{
				return;
			}
			// The bean's position moves before any event, so the handler works on the clicked row;
			// in a multiselect table it moves as well.
			getDataBean().setCurrentPosition(row);
			if (getBooleanValue("multiselect"))
			{
				getDataBean().getMobileMbo(row).setSelected(!getDataBean().getMobileMbo(row).isSelected());
				refresh(null);
			}
			else if (getValue("event") != null)
			{
				handleUserEvent(new UIEvent(this, getValue("event"), null, getValue("value")));
			}
			else if (getPage() != null && getPage().getLaunchingControl() instanceof LookupControl)
			{
				((LookupControl) getPage().getLaunchingControl()).returnValue(getDataBean());
			}
			else
			{
				// the page shows the clicked row
				refreshPage();
			}
		}
		catch (MobileApplicationException e)
		{
			UIUtil.showFailureMessageBox(e.getCompleteMessage());
		}
	}

	/**
	 * Shows the rows before or after the ones shown.
	 */
	public void actionPerformed(Object source, Object data)
	{
		// first may run below 0 or past the last row; refresh brings it back into range. With
		// "rows" 10, going back from 5 gives -5, shown as 0.
		first += source == next ? getRows() : -getRows();
		try
		{
			refresh(null);
		}
		catch (MobileApplicationException e)
		{
			UIUtil.showFailureMessageBox(e.getCompleteMessage());
		}
	}

	public void cleanup()
	{
		super.cleanup();
		grid = null;
	}
}
