package com.branovia.mobile.ui.res.pp.controls;

/**
 * A yes/no input.
 */
public class CheckboxControl extends InputControl
{
}
