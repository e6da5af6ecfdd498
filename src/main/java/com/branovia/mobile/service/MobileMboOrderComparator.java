package com.branovia.mobile.service;

import java.util.Comparator;
import java.util.Enumeration;

/**
 * Orders records of one data group by the attributes of an order, each compared by its type
 * (numbers, dates and booleans by value, text as text); a null value sorts first.
 */
public class MobileMboOrderComparator implements Comparator {

	private MobileAppMasterMboInfo info;
	private MobileAppMboOrder order;

	public MobileMboOrderComparator(MobileAppServiceBean bean, MobileAppMasterMboInfo info, MobileAppMboOrder order) {
		this.info = info;
		this.order = order;
	}

	public int compare(Object o1, Object o2) {
		MobileAppMbo m1 = (MobileAppMbo) o1;
		MobileAppMbo m2 = (MobileAppMbo) o2;
		for (Enumeration e = order.getOrderedAttributes(); e.hasMoreElements();) {
			String attr = (String) e.nextElement();
			int result;
			// Null sorts before a value: a null first record gives 0 - 1 = -1. Descending flips
			// this so nulls go last. Two nulls tie and the next attribute decides.
			if (m1.isNull(attr) || m2.isNull(attr)) {
				result = (m1.isNull(attr) ? 0 : 1) - (m2.isNull(attr) ? 0 : 1);
			} else {
				MobileAppMasterMboAttributeInfo attrInfo = info.getAttributeInfo(attr);
				// An attribute the data group does not define compares as text.
				int type = attrInfo == null ? 1 : attrInfo.getDataType();
				// These type codes compare as doubles; code 8 compares false before true, and
				// every other code compares as text.
				if (type >= 4 && type <= 7 || type >= 9 && type <= 11 || type == 13) {
					result = Double.compare(m1.getDoubleValue(attr), m2.getDoubleValue(attr));
				} else if (type == 8) {
					result = (m1.getBooleanValue(attr) ? 1 : 0) - (m2.getBooleanValue(attr) ? 1 : 0);
				} else {
					result = m1.getStringValue(attr).compareTo(m2.getStringValue(attr));
				}
			}
			if (result != 0) {
				return order.getOrder(attr) ? result : -result;
			}
		}
		return 0;
	}
}
