package com.branovia.mobile.service;

import java.io.Serializable;

/**
 * One message of an app: key, text, id and whether the id is shown before the text.
 */
public class MobileAppMessageInfo implements Serializable {

	private String messageKey;
	private String message;
	private String messageId;
	/**
	 * Boxed, so it can be null as well as true or false; unboxing a null here throws
	 * NullPointerException.
	 */
	private Boolean messagePrefix;

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public Boolean getMessagePrefix() {
		return messagePrefix;
	}

	public void setMessagePrefix(Boolean messagePrefix) {
		this.messagePrefix = messagePrefix;
	}
}
