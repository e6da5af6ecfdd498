package com.branovia.mobile.ui.res.pp.controls;

/**
 * A line between sections.
 */
public class SectionSeparatorControl extends AbstractMobileControl
{
}
