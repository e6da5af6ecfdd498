package com.branovia.mobile.ui.res.pp.controls;

/**
 * An input choosing one of a list of values.
 */
public class DropDownControl extends InputControl
{
}
