package com.branovia.mobile.app.mobileinv;

import com.branovia.mobile.app.AppEventHandler;

/**
 * Handles the screens that download one record from the server ("directdownloadeventhandler").
 */
public class InvDirectDownloadEventHandler extends AppEventHandler
{
}
