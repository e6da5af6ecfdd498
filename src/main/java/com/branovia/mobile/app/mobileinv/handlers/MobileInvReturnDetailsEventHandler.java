package com.branovia.mobile.app.mobileinv.handlers;

/**
 * Handles the return screens ("returnhandler").
 */
public class MobileInvReturnDetailsEventHandler extends MobileInvCommonEventHandler
{
}
