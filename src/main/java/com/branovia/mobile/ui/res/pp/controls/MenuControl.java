package com.branovia.mobile.ui.res.pp.controls;

/**
 * A menu of a menu bar.
 */
public class MenuControl extends AbstractMobileControl
{
}
