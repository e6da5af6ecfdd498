package com.branovia.mobile.ui.res.pp.controls;

/**
 * The long description of a record: the bean attribute "dataattribute" names, in several lines.
 */
public class LongDescription extends MultiLineTextboxControl
{
}
