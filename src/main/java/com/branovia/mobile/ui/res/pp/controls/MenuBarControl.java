package com.branovia.mobile.ui.res.pp.controls;

/**
 * The menus of a page, side by side at its top.
 */
public class MenuBarControl extends SectionRowControl
{
}
