package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobile.ui.res.pp.components.MLabel;
import com.branovia.mobile.ui.res.pp.components.MLinkImage;
import com.branovia.mobile.ui.res.pp.components.MPanel;
import com.branovia.mobile.ui.res.pp.components.UIComponent;
import com.branovia.mobile.ui.res.pp.controls.utils.TreeNodeData;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import org.zaval.lw.LwFlowLayout;
import org.zaval.lw.event.LwActionListener;

/**
 * Records as a tree. When first shown, "rootevent" is raised and the handler hands back the top
 * nodes (a Vector of TreeNodeData) as the event's value; opening a node ("+") raises
 * "branchevent" with the node as value and gets its children the same way. A node shows its data
 * panel (see createDataPanel: the panels are elements of the tree's screen data), else its text;
 * clicking it raises "event" with the node as value.
 */
public class TreeControl extends AbstractMobileControl implements LwActionListener
{
	private MPanel rows;
	/** The nodes shown, in order, each with its depth and whether it is open. */
	private Vector nodes, depths, open;

	/**
	 * Composing again drops the nodes, so the next refresh asks for the top nodes anew.
	 */
	public UIComponent[] composeComponents()
	{
		rows = new MPanel();
		rows.setLwLayout(new LwFlowLayout(LwFlowLayout.LEFT, LwFlowLayout.TOP, LwFlowLayout.VERTICAL, 1));
		rows.setId(getId());
		nodes = null;
		return new UIComponent[] {rows};
	}

	public void refresh(UIEvent event) throws MobileApplicationException
	{
		// The top nodes are fetched once per composition; later refreshes only display.
		if (nodes == null)
		{
			nodes = new Vector();
			depths = new Vector();
			open = new Vector();
			insert(0, 0, raise(getValue("rootevent"), null));
		}
		display();
	}

	/**
	 * With no event name set there is nothing to ask for, and no nodes come back. A handler that
	 * leaves anything but a Vector as the value also gives no nodes.
	 */
	private Vector raise(String name, TreeNodeData node)
	{
		if (name == null)
		{
			return new Vector();
		}
		UIEvent e = new UIEvent(this, name, null, node);
		handleEvent(e);
		return e.getValue() instanceof Vector ? (Vector) e.getValue() : new Vector();
	}

	/**
	 * The three vectors stay the same length and in step. Nodes marked as children are skipped,
	 * and the rest go in at 'at' in their given order because 'at' moves on after each one. For
	 * example, adding A and B at 3 puts A at 3 and B at 4.
	 */
	private void insert(int at, int depth, Vector added) throws MobileApplicationException
	{
		for (int i = 0; i < added.size(); i++)
		{
			// a child record is shown when its parent is opened
			if (!((TreeNodeData) added.elementAt(i)).isChild())
			{
				nodes.insertElementAt(added.elementAt(i), at);
				depths.insertElementAt(Integer.valueOf(depth), at);
				open.insertElementAt(Boolean.FALSE, at++);
			}
		}
		layoutRows();
	}

	/**
	 * Every row is rebuilt after each change, so each toggle's id always matches its node's
	 * current index.
	 */
	private void layoutRows() throws MobileApplicationException
	{
		rows.removeAll();
		for (int i = 0; i < nodes.size(); i++)
		{
			final TreeNodeData node = (TreeNodeData) nodes.elementAt(i);
			MPanel row = new MPanel();
			row.setLwLayout(new LwFlowLayout(LwFlowLayout.LEFT, LwFlowLayout.MIDDLE, LwFlowLayout.HORIZONTAL, 2));
			MLabel indent = new MLabel("");
			// Each level indents by 10, so a node at depth 2 is indented by 20.
			indent.setPSSize(10 * ((Integer) depths.elementAt(i)).intValue(), -1);
			row.add(indent);
			MLinkImage toggle = new MLinkImage(((Boolean) open.elementAt(i)).booleanValue() ? "-" : "+");
			// actionPerformed parses this id back into the node's index.
			toggle.setId(String.valueOf(i));
			toggle.addActionListener(this);
			// The toggle is hidden, not left out, so every row keeps the same parts.
			toggle.setVisible(node.hasChildren());
			row.add(toggle);
			AbstractMobileControl panel = node.getDisplayPanel();
			// A panel is composed and filled only the first time. Later layouts reuse its
			// components.
			if (panel != null && panel.getComponents() == null)
			{
				// the panel shows its node's record, not the one the scan ended on
				panel.getDataBean().setCurrentPosition(node.getIndex());
				panel.setComponents(panel.composeComponents());
				panel.refresh(null);
			}
			row.add(panel == null ? new MLabel(node.getDisplayValue()) : (Component) panel.getComponents()[0]);
			row.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e)
				{
					if (getValue("event") != null)
					{
						// node is final per row, so each row raises the event with its own node.
						handleUserEvent(new UIEvent(TreeControl.this, getValue("event"), null, node));
					}
				}
			});
			rows.add(row);
		}
		rows.revalidate();
		rows.repaint();
	}

	/**
	 * Opens or closes the node whose "+" or "-" was clicked.
	 */
	public void actionPerformed(Object source, Object data)
	{
		int i = Integer.parseInt(((UIComponent) source).getId());
		int depth = ((Integer) depths.elementAt(i)).intValue();
		try
		{
			if (((Boolean) open.elementAt(i)).booleanValue())
			{
				// Closing removes the following rows that are deeper than the clicked one, which
				// is its whole subtree. It stops at the first row of the same or a smaller depth.
				while (i + 1 < nodes.size() && ((Integer) depths.elementAt(i + 1)).intValue() > depth)
				{
					nodes.removeElementAt(i + 1);
					depths.removeElementAt(i + 1);
					open.removeElementAt(i + 1);
				}
				open.setElementAt(Boolean.FALSE, i);
				layoutRows();
			}
			else
			{
				// The node is marked open before its children go in, so the redraw in insert
				// already shows "-".
				open.setElementAt(Boolean.TRUE, i);
				// The children go directly after the node, one level deeper.
				insert(i + 1, depth + 1, raise(getValue("branchevent"), (TreeNodeData) nodes.elementAt(i)));
			}
		}
		catch (MobileApplicationException e)
		{
			// A failure is shown in a box and is not rethrown; whatever changed before the failure
			// is kept.
			UIUtil.showFailureMessageBox(e.getCompleteMessage());
		}
	}

	public void cleanup()
	{
		super.cleanup();
		rows = null;
	}
}
