package com.branovia.mobile.ui.res.pp.controls;

/**
 * Chooses a file to attach.
 */
public class FileDialogueControl extends AbstractMobileControl
{
}
