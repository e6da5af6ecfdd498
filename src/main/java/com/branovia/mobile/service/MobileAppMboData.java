/*
 * Carries one page of records to the device; size, the two bounds and the array are each set
 * separately, and nothing here keeps them in step.
 */
package com.branovia.mobile.service;

import java.io.Serializable;

/**
 * One page of records: from startIndex up to endIndex (exclusive), and whether more follow.
 */
public class MobileAppMboData implements Serializable {

	private Integer startIndex;
	private Integer endIndex;
	private int size;
	private boolean moreAvailable;
	/**
	 * Starts as an empty array, so a page that never gets records reads as zero length rather than
	 * null.
	 */
	private MobileAppMbo[] mobileAppMbos = new MobileAppMbo[0];

	public void setStartIndex(Integer startIndex) {
		this.startIndex = startIndex;
	}

	public void setEndIndex(Integer endIndex) {
		this.endIndex = endIndex;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public boolean isMoreAvailable() {
		return moreAvailable;
	}

	public void setMoreAvailable(boolean moreAvailable) {
		this.moreAvailable = moreAvailable;
	}

	public MobileAppMbo[] getMobileAppMbos() {
		return mobileAppMbos;
	}

	public void setMobileAppMbos(MobileAppMbo[] mobileAppMbos) {
		this.mobileAppMbos = mobileAppMbos;
	}
}
