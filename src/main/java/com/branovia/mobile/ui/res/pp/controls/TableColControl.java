package com.branovia.mobile.ui.res.pp.controls;

/**
 * A column of a table.
 */
public class TableColControl extends AbstractMobileControl
{
}
