package com.branovia.mobile.ui.res.pp.controls;

/**
 * A column of a section.
 */
public class SectionColControl extends AbstractMobileControl
{
}
