// Stand-in for the org.zaval.lw GUI toolkit (not served by any registry): listener of a
// component's action (a click), told the source and the action's data.
package org.zaval.lw.event;

public interface LwActionListener
{
	void actionPerformed(Object src, Object data);
}
