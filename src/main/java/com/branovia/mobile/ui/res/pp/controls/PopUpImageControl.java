package com.branovia.mobile.ui.res.pp.controls;

/**
 * A mark ("label", else "...") that opens a popup menu of its items.
 */
public class PopUpImageControl extends MenuControl
{
}
