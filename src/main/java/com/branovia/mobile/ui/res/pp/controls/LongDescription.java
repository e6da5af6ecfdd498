package com.branovia.mobile.ui.res.pp.controls;

/**
 * The long description of a record.
 */
public class LongDescription extends AbstractMobileControl
{
}
