package com.branovia.mobile.service;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * App definitions are read without their DTD (p.dtd) or any other outside entity, so nothing is
 * fetched while loading.
 */
public class PresentationEntityResolver implements EntityResolver {

	public PresentationEntityResolver(XMLMetaDataLoader loader) {
	}

	public InputSource resolveEntity(String publicId, String systemId) {
		// Every outside entity reads as empty input, whatever its public or system id.
		return new InputSource(new StringReader(""));
	}
}
