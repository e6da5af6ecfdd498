package com.branovia.mobile.ui.res.pp.controls;

/**
 * The menus of a page.
 */
public class MenuBarControl extends AbstractMobileControl
{
}
