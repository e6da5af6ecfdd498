package com.branovia.mobile.ui.res.pp.controls;

/**
 * The left part of a tool bar.
 */
public class ToolBarLeftControl extends AbstractMobileControl
{
}
