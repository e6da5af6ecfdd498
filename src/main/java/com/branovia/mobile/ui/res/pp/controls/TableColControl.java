package com.branovia.mobile.ui.res.pp.controls;

/**
 * A column of a table: its header ("label") and the bean attribute ("dataattribute") its cells
 * show.
 */
public class TableColControl extends AbstractMobileControl
{
}
