package com.branovia.mobile.ui.res.pp.controls;

/**
 * The menu shown as a list.
 */
public class MenuViewControl extends AbstractMobileControl
{
}
