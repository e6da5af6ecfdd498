package com.branovia.mobile.ui.res.pp.controls;

/**
 * An item of a menu.
 */
public class MenuItemControl extends AbstractMobileControl
{
}
