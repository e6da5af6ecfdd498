package com.branovia.mobile.ui.res.pp.controls.utils;

import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;

/**
 * One node of a tree control: the record at index in the bean of type (the bean's name), the
 * text shown, whether it has children, its children's bean and the panel shown for it.
 */
public class TreeNodeData
{
	private int index;
	private String type;
	private String displayValue;
	private boolean hasChildren;
	private boolean current;
	private MobileMboDataBean childDataBean;
	private AbstractMobileControl displayPanel;

	public TreeNodeData(int index, String type, String displayValue, boolean hasChildren)
	{
		this(index, type, displayValue, hasChildren, false);
	}

	/**
	 * current marks the node of the record the tree was built for.
	 */
	public TreeNodeData(int index, String type, String displayValue, boolean hasChildren, boolean current)
	{
		this.index = index;
		this.type = type;
		this.displayValue = displayValue;
		this.hasChildren = hasChildren;
		this.current = current;
	}

	public int getIndex() { return index; }

	public String getType() { return type; }

	public String getDisplayValue() { return displayValue; }

	public boolean hasChildren() { return hasChildren; }

	public void setHasChildren(boolean hasChildren) { this.hasChildren = hasChildren; }

	public MobileMboDataBean getChildDataBean() { return childDataBean; }

	public void setChildDataBean(MobileMboDataBean childDataBean) { this.childDataBean = childDataBean; }

	public AbstractMobileControl getDisplayPanel() { return displayPanel; }

	public void setDisplayPanel(AbstractMobileControl displayPanel) { this.displayPanel = displayPanel; }
}
