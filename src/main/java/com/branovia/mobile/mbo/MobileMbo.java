package com.branovia.mobile.mbo;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.persist.RDO;

import java.util.Date;

/**
 * One record of the local store: its values and its state (new, modified, to be sent).
 */
public class MobileMbo
{
	public String getValue(String attribute) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public void setValue(String attribute, String value) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public void setValue(String attribute, String value, boolean markModified) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public boolean getBooleanValue(String attribute) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public void setBooleanValue(String attribute, boolean value) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public boolean isNull(String attribute) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public boolean isNew() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public boolean isModified() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public boolean isModified(String attribute) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public boolean isReadOnly() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public boolean isToBeDeleted() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public boolean isToBeInserted() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public void copyAttributeValue(MobileMbo target, String attribute) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public MobileMbo getOwner() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public RDO getRDO() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public MobileMboInfo getMobileMboInfo()
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public void setDateValue(String attribute, Date value) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public long getId() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public void setReadOnly(String attribute, boolean readOnly) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public void setRequired(String attribute, boolean required) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public String getName() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public void delete() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public Date getDateValue(String attribute) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public void setDateValue(String attribute, Date value, boolean markModified) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public long getLongValue(String attribute) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public boolean isSelected() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public boolean isToBeSaved() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public boolean isToBeUpdated() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public void setToBeInserted(boolean toBeInserted) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public void setToBeUpdated(boolean toBeUpdated) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public void setToBeDeleted(boolean toBeDeleted) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}
}
