package com.branovia.mobile.ui.res.pp.controls;

/**
 * A button shown in one of its named states.
 */
public class ButtonStateControl extends StateControl
{
}
