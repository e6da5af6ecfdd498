package com.branovia.mobile.ui.res.pp.controls;

/**
 * A date input with a calendar.
 */
public class CalendarControl extends InputControl
{
}
