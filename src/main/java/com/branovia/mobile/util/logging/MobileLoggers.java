package com.branovia.mobile.util.logging;

import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * Loggers of the mobile server half.
 */
public interface MobileLoggers {

	/**
	 * It is made once, when the interface is first used, and every user shares it.
	 */
	MXLogger MOBILEAPPSERVICELOGGER = MXLoggerFactory.getLogger("mobile.service");
}
