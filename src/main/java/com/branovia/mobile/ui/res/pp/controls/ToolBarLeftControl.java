package com.branovia.mobile.ui.res.pp.controls;

/**
 * The left part of a tool bar: its controls side by side.
 */
public class ToolBarLeftControl extends SectionRowControl
{
}
