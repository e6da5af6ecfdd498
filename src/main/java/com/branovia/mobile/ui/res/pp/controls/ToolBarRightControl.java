package com.branovia.mobile.ui.res.pp.controls;

/**
 * The right part of a tool bar.
 */
public class ToolBarRightControl extends AbstractMobileControl
{
}
