package com.branovia.mobile.ui.res.pp.controls;

/**
 * An item of a menu: it raises its "event" when chosen.
 */
public class MenuItemControl extends ButtonControl
{
}
