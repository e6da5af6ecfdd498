package com.branovia.mobile.ui.res.pp.controls;

/**
 * A tool bar.
 */
public class ToolBarContainerControl extends AbstractMobileControl
{
}
