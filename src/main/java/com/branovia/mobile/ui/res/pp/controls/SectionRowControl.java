package com.branovia.mobile.ui.res.pp.controls;

/**
 * A row of a section.
 */
public class SectionRowControl extends AbstractMobileControl
{
}
