package com.branovia.mobile.ui.res.pp.controls;

/**
 * Captures a signature drawn by the user.
 */
public class SignatureCaptureControl extends AbstractMobileControl
{
}
