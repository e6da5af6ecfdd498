package com.branovia.mobile.app;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.ui.MobileMboDataFormatter;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;

/**
 * Numbers and dates of the device apps as text in the device's locale.
 */
public class CDCMobileMboDataFormatter extends MobileMboDataFormatter
{
	public static double stringToDouble(String value)
	{
		return stringToDouble(value, Locale.getDefault());
	}

	/**
	 * The number the whole text gives; NumberFormatException when it gives none.
	 */
	public static double stringToDouble(String value, Locale locale)
	{
		if (value == null)
		{
			throw new NumberFormatException("null");
		}
		// Surrounding spaces are trimmed so they do not fail the whole-text check.
		String s = value.trim();
		ParsePosition pos = new ParsePosition(0);
		Number n = NumberFormat.getInstance(locale).parse(s, pos);
		// The parse stops at the first character it cannot read, so "12abc" would give 12 without
		// this index check. Empty text gives no number and throws.
		if (n == null || pos.getIndex() != s.length())
		{
			throw new NumberFormatException(value);
		}
		return n.doubleValue();
	}

	/**
	 * The number with scale decimals, without grouping.
	 */
	public static String doubleToString(double value, int scale, Locale locale)
	{
		NumberFormat f = NumberFormat.getInstance(locale);
		// No grouping, so 1234.5 with scale 2 in an English locale gives "1234.50", not
		// "1,234.50".
		f.setGroupingUsed(false);
		f.setMinimumFractionDigits(scale);
		f.setMaximumFractionDigits(scale);
		return f.format(value);
	}

	public static Date stringToDate(String value) throws MobileApplicationException
	{
		try
		{
			// The text must hold both date and time in the default locale's short form, so a date
			// alone is refused.
			return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).parse(value);
		}
		catch (ParseException e)
		{
			throw new MobileApplicationException("invaliddate", new Object[] {value});
		}
	}

	public static String dateToString(Date value)
	{
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(value);
	}

	/**
	 * A time of day (the value of a TIME attribute) as text.
	 */
	public static String timeToString(Date value)
	{
		return DateFormat.getTimeInstance(DateFormat.SHORT).format(value);
	}
}
