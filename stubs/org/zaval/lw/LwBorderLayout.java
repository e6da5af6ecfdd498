// Stand-in for the org.zaval.lw GUI toolkit (not served by any registry): the border layout, with
// its areas named by Integer constants, over java.awt.BorderLayout.
package org.zaval.lw;

import java.awt.BorderLayout;
import java.awt.Component;

public class LwBorderLayout extends BorderLayout
{
	public static final Integer CENTER = Integer.valueOf(0);
	public static final Integer NORTH = Integer.valueOf(1);
	public static final Integer SOUTH = Integer.valueOf(2);
	public static final Integer WEST = Integer.valueOf(3);
	public static final Integer EAST = Integer.valueOf(4);
	private static final String[] AREAS = {BorderLayout.CENTER, BorderLayout.NORTH, BorderLayout.SOUTH, BorderLayout.WEST, BorderLayout.EAST};

	public LwBorderLayout(int hgap, int vgap)
	{
		super(hgap, vgap);
	}

	public void addLayoutComponent(Component c, Object constraints)
	{
		super.addLayoutComponent(c, constraints instanceof Integer ? AREAS[((Integer) constraints).intValue()] : constraints);
	}
}
