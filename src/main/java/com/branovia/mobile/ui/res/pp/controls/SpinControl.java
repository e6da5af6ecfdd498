package com.branovia.mobile.ui.res.pp.controls;

/**
 * A number input with up and down buttons.
 */
public class SpinControl extends InputControl
{
}
