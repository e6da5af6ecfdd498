package com.branovia.mobile.ui.event;

import com.branovia.mobile.ProgressObserver;

/**
 * An event raised by a control (its creating object) with a name, the data it carries and a
 * value. It also carries the answer of a message box ("-1" until the user answers) and whether
 * handling it went wrong.
 */
public class UIEvent
{
	private Object creatingObject;
	private String eventName;
	private Object eventData;
	private Object value;
	/**
	 * Stays -1 until setMsgResponse is called with the user's answer.
	 */
	private String msgResponse = "-1";
	private boolean errored;
	private boolean passedESig;
	/**
	 * Stays -1 until a thread status is set; getThreadStatus lists the codes.
	 */
	private int threadStatus = -1;
	private ProgressObserver progressObserver;
	private Exception exception;

	public UIEvent(Object creatingObject, String eventName, Object eventData, Object value)
	{
		this.creatingObject = creatingObject;
		this.eventName = eventName;
		this.eventData = eventData;
		// value can change later through setValue, while eventData stays as given.
		this.value = value;
	}

	public Object getCreatingObject()
	{
		return creatingObject;
	}

	public String getEventName()
	{
		return eventName;
	}

	public Object getEventData()
	{
		return eventData;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public String getMsgResponse()
	{
		return msgResponse;
	}

	/**
	 * An answer starts the event's next pass, so the error mark of the pass that asked is dropped.
	 */
	public void setMsgResponse(String msgResponse)
	{
		this.msgResponse = msgResponse;
		// Only setMsgResponse clears the mark, so an error stays flagged until the user answers a
		// message.
		errored = false;
	}

	public void setEventErrored()
	{
		// Stays set until the next setMsgResponse, because nothing else clears it.
		errored = true;
	}

	public boolean errorOccured()
	{
		return errored;
	}

	public boolean hasPassedESig()
	{
		return passedESig;
	}

	public void setPassedESig(boolean passedESig)
	{
		this.passedESig = passedESig;
	}

	/**
	 * -1 not started, 0 done, 1 running in the worker thread, 2 finished, 3 failed.
	 */
	public int getThreadStatus()
	{
		return threadStatus;
	}

	public void setThreadStatus(int threadStatus)
	{
		this.threadStatus = threadStatus;
	}

	public ProgressObserver getProgressObserver()
	{
		return progressObserver;
	}

	public void setProgressObserver(ProgressObserver progressObserver)
	{
		this.progressObserver = progressObserver;
	}

	public Exception getException()
	{
		return exception;
	}

	public void setException(Exception exception)
	{
		this.exception = exception;
	}
}
