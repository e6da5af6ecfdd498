package com.branovia.mobile.ui.res.pp.controls;

/**
 * The progress shown during long work.
 */
public class ProgressControl extends AbstractMobileControl
{
}
