package com.branovia.mobile.ui.res.pp.controls;

/**
 * An image that opens a popup menu.
 */
public class PopUpImageControl extends AbstractMobileControl
{
}
