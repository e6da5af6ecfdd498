package com.branovia.mobile.app.mobileinv.handlers;

/**
 * Handles the transfer screens ("transferhandler").
 */
public class MobileInvTransferDetailsEventHandler extends MobileInvCommonEventHandler
{
}
