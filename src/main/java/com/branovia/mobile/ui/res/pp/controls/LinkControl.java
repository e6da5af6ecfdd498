package com.branovia.mobile.ui.res.pp.controls;

/**
 * A link that raises its event when clicked.
 */
public class LinkControl extends ButtonControl
{
}
