package com.branovia.mobile.ui;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.mbo.MobileMbo;
import com.branovia.mobile.mbo.MobileMboCopyHandler;
import com.branovia.mobile.mbo.MobileMboInfo;
import com.branovia.mobile.mbo.MobileMboQBE;
import java.util.Date;

/**
 * The records of one kind that a query (its QBE and filters) selects from the local store, with a current record.
 */
public class MobileMboDataBean
{
	public String getName()
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public MobileMboQBE getQBE() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public void reset() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public int count() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public MobileMbo getMobileMbo() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public MobileMbo getMobileMbo(int row) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public int getCurrentPosition() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public boolean setCurrentPosition(int row) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public boolean dataExists(int row) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public String getValue(String attribute) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public String getValue(int row, String attribute) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public void setValue(String attribute, String value) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public void setValue(String attribute, String value, boolean markModified) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public void setValue(int row, String attribute, String value) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public void setValue(int row, String attribute, String value, boolean markModified) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public void insert() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public void remove() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public void deleteLocal() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public void done() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public void done(int row) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public void doneAll() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public void close() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public void copy(int row, MobileMboCopyHandler handler) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public MobileMboDataBeanManager getDataBeanManager() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public MobileMboDataBean getDataBean(String child) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public MobileMboDataBean getDataBean(int row, String child) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public MobileMboDataBean getParentBean() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public void setParentBean(MobileMboDataBean parent) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public MobileMboInfo getMobileMboInfo()
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public Date getCurrentTime() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public boolean isFiltered() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public void setFiltered(boolean filtered) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public boolean isToBeSaved() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public void setModifiedFilter() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public void setErrorFilter() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public void setInternalQBE(String attribute, String value) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public void setIgnoreDefaultWorkSetFilter(boolean ignore) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public void insert(int row) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public void remove(int row) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public void delete() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public void deleteLocal(int row) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public int getCurrentSize() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public int getModifiedCount() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public int getErrorCount() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public MobileMbo getOwner() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public void giveup() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public void undoChanges() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public boolean isOnline() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public void setOnline(boolean online) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public void setSecondaryFilter(boolean secondary) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}
}
