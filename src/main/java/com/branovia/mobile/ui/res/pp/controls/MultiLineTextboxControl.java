package com.branovia.mobile.ui.res.pp.controls;

/**
 * A text input of several lines.
 */
public class MultiLineTextboxControl extends InputControl
{
}
