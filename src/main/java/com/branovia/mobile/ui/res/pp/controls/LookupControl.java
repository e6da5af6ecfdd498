package com.branovia.mobile.ui.res.pp.controls;

/**
 * Opens a lookup of values for an input.
 */
public class LookupControl extends AbstractMobileControl
{
}
