package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobile.ui.res.pp.components.UIComponent;

import java.awt.FileDialog;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.zaval.lw.event.LwActionListener;

/**
 * Chooses a file to attach: clicking it ("label") opens the file dialogue; a chosen file raises
 * "event" with the file's path as value (a handler adds the record it belongs to), then the file's
 * content goes into the bean's "dataattribute" and its name into "filenameattribute".
 */
public class FileDialogueControl extends AbstractMobileControl implements LwActionListener
{
	public UIComponent[] composeComponents()
	{
		return new UIComponent[] {composeLink(getTitle(), this)};
	}

	public void actionPerformed(Object source, Object data)
	{
		FileDialog dialog = new FileDialog(UIUtil.getApplication().getFrame(), getTitle(), FileDialog.LOAD);
		dialog.setVisible(true);
		if (dialog.getFile() != null && getValue("event") != null)
		{
			handleUserEvent(new UIEvent(this, getValue("event"), null, new File(dialog.getDirectory(), dialog.getFile()).getPath()));
		}
	}

	protected void eventHandled(UIEvent event, boolean handled) throws MobileApplicationException
	{
		MobileMboDataBean bean = getDataBean();
		if (event.getCreatingObject() == this && event.getEventName().equals(getValue("event")) && !event.errorOccured() && bean != null && bean.getMobileMbo() != null)
		{
			File file = new File((String) event.getValue());
			bean.setValue(getValue("filenameattribute"), file.getName());
			try
			{
				bean.getMobileMbo().getRDO().setValue(getValue("dataattribute"), Files.readAllBytes(file.toPath()));
			}
			catch (IOException e)
			{
				throw new MobileApplicationException("cannotreadfile", e);
			}
		}
	}
}
