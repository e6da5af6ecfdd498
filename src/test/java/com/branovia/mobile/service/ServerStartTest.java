/*
 * Tests the HTTP listener and the service's app checks. post sends one serialized Object array
 * holding kind, session, method name, parameter types and arguments, then reads one object back.
 * On a non-200 status the object comes from the error stream, so failures arrive as exception
 * objects rather than being thrown. The second test checks known and unknown apps on the service
 * directly.
 */
package com.branovia.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import psdi.server.MobileListener;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/** S1, V1: the host starts the service and a device reaches its user's bean over HTTP. */
public class ServerStartTest {

	private static Object post(int port, Object... request) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/").openConnection();
		c.setDoOutput(true);
		try (ObjectOutputStream out = new ObjectOutputStream(c.getOutputStream())) {
			out.writeObject(request);
		}
		// Choosing the stream by status lets an error reply still be deserialized.
		return new ObjectInputStream(c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream()).readObject();
	}

	@Test
	public void deviceSignsInAndCallsItsBean() throws Exception {
		// Port 0 lets the system choose a free port, which is then read back from the server's
		// address.
		HttpServer http = MobileListener.start(HostFixture.service(), 0);
		try {
			int port = http.getAddress().getPort();
			// A wrong password comes back as an MXApplicationException object instead of a
			// session.
			Object refused = post(port, "signin", null, null, null, new Object[] { "MOBILE", "wrong", "MOBILEINV", "42" });
			assertTrue(refused instanceof MXApplicationException);
			// The user name is accepted in lower case; the returned session string keys the later
			// bean calls.
			String session = (String) post(port, "signin", null, null, null, new Object[] { "mobile", "secret", "MOBILEINV", "42" });
			assertEquals("7.1.1 Build 9", post(port, "bean", session, "getVersion", new Class[0], new Object[0]));
			assertTrue(post(port, "bean", session, "getCurrentServerTime", new Class[0], new Object[0]) instanceof Date);
			assertEquals("7.1.1", post(port, "service", null, "getMobileAppVersion", new Class[] { String.class },
					new Object[] { "MOBILEINV" }));
			post(port, "signout", session, null, null, null);
			// After signout the same session no longer reaches the bean, and the call returns an
			// MXException.
			assertTrue(post(port, "bean", session, "hello", new Class[0], new Object[0]) instanceof MXException);
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			http.stop(0);
		}
	}

	@Test
	public void appsAreKnownButNeverLicensed() throws Exception {
		MobileAppService service = HostFixture.service();
		assertTrue(service.isValidMobileApp("MOBILEWO"));
		// An app can be known yet not licensed.
		assertFalse(service.isValidLicensedMobileApp("MOBILEWO"));
		assertFalse(service.isValidMobileApp("NOSUCHAPP"));
		try {
			HostFixture.bean("NOSUCHAPP", "1");
			fail();
		} catch (MXException e) {
			assertEquals("invalidapp", e.getErrorKey());
		}
	}
}
