package com.branovia.mobile.app.mobileinv;

import com.branovia.mobile.app.AppEventHandler;

/**
 * The inventory app's main handler: the events no named handler took.
 */
public class MobileInvAppEventHandler extends AppEventHandler
{
}
