package com.branovia.mobile.ui.res.pp.controls;

/**
 * The right part of a tool bar: its controls side by side.
 */
public class ToolBarRightControl extends SectionRowControl
{
}
