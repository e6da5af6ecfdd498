package com.branovia.mobile.ui.res.pp.controls;

/**
 * Asks for the reason of a change.
 */
public class ReasonForChangeControl extends AbstractMobileControl
{
}
