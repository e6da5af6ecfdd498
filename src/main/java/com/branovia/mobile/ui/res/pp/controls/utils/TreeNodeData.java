package com.branovia.mobile.ui.res.pp.controls.utils;

import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;

/**
 * One node of a tree control: the record at index in the bean of type (the bean's name), the
 * text shown, whether it has children, its children's bean and the panel shown for it.
 */
public class TreeNodeData
{
	/**
	 * This is the record's position in its bean. The tree control moves the display panel's bean
	 * here before the panel is first composed.
	 */
	private int index;
	private String type;
	private String displayValue;
	private boolean hasChildren;
	/**
	 * When true, the tree control leaves the node out of any list it inserts.
	 */
	private boolean child;
	private MobileMboDataBean childDataBean;
	private AbstractMobileControl displayPanel;

	/**
	 * A node made this way is never a child, so it is shown wherever it is inserted.
	 */
	public TreeNodeData(int index, String type, String displayValue, boolean hasChildren)
	{
		this(index, type, displayValue, hasChildren, false);
	}

	/**
	 * child marks a record that is shown under its parent, so not among the top nodes.
	 */
	public TreeNodeData(int index, String type, String displayValue, boolean hasChildren, boolean child)
	{
		this.index = index;
		this.type = type;
		this.displayValue = displayValue;
		this.hasChildren = hasChildren;
		this.child = child;
	}

	public int getIndex() { return index; }

	public String getType() { return type; }

	public String getDisplayValue() { return displayValue; }

	public boolean hasChildren() { return hasChildren; }

	public boolean isChild() { return child; }

	/**
	 * This decides whether the tree shows the node's "+" toggle.
	 */
	public void setHasChildren(boolean hasChildren) { this.hasChildren = hasChildren; }

	public MobileMboDataBean getChildDataBean() { return childDataBean; }

	public void setChildDataBean(MobileMboDataBean childDataBean) { this.childDataBean = childDataBean; }

	public AbstractMobileControl getDisplayPanel() { return displayPanel; }

	public void setDisplayPanel(AbstractMobileControl displayPanel) { this.displayPanel = displayPanel; }
}
