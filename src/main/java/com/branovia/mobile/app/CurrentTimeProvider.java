/*
 * Hands out one shared instance whose getCurrentTime builds a new Date from the system clock at
 * each call.
 */
package com.branovia.mobile.app;

import java.util.Date;

/**
 * The time the app goes by.
 */
public class CurrentTimeProvider
{
	private static CurrentTimeProvider instance = new CurrentTimeProvider();

	public static CurrentTimeProvider getInstance()
	{
		return instance;
	}

	public Date getCurrentTime()
	{
		return new Date();
	}
}
