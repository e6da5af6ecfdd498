package com.branovia.mobile.ui.res.pp.controls;

/**
 * The menu shown as a list: its items in a column on the page.
 */
public class MenuViewControl extends AbstractMobileControl
{
}
