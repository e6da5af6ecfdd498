package com.branovia.mobile.ui;

/**
 * Turns the values of records into the text shown and back.
 */
public abstract class MobileMboDataFormatter
{
}
