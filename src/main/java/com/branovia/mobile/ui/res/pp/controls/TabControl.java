package com.branovia.mobile.ui.res.pp.controls;

/**
 * One tab of a tab group.
 */
public class TabControl extends AbstractMobileControl
{
}
