package com.branovia.mobile.app;

/**
 * Background work that refreshes the app's data from the server now and then.
 */
public abstract class AutoRefreshWorkThread extends Thread
{
}
