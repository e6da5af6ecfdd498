/*
 * Serves as the SAX error handler for app definitions: each warning becomes a log line with its
 * position, and each error is thrown back out to the parser's caller.
 */
package com.branovia.mobile.service;

import com.branovia.mobile.util.logging.MobileLoggers;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Warnings while reading an app definition are logged; errors stop the load.
 */
public class PresentationErrorHandler implements ErrorHandler, MobileLoggers {

	public PresentationErrorHandler(XMLMetaDataLoader loader) {
	}

	public void warning(SAXParseException e) {
		MOBILEAPPSERVICELOGGER.warn("Mobile app definition, line " + e.getLineNumber() + ": " + e.getMessage());
	}

	public void error(SAXParseException e) throws SAXException {
		// Throwing ends the parse even for a recoverable error, which SAX would otherwise let
		// continue.
		throw e;
	}

	public void fatalError(SAXParseException e) throws SAXException {
		throw e;
	}
}
