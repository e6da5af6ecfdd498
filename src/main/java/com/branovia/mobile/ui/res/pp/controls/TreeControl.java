package com.branovia.mobile.ui.res.pp.controls;

/**
 * Records as a tree.
 */
public class TreeControl extends AbstractMobileControl
{
}
