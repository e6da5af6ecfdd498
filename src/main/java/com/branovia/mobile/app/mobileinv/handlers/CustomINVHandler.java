package com.branovia.mobile.app.mobileinv.handlers;

/**
 * Customer additions to the inventory screens ("custominvhandler").
 */
public class CustomINVHandler extends MobileInvCommonEventHandler
{
}
