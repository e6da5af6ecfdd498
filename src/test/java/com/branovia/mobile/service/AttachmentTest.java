package com.branovia.mobile.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import psdi.app.doclink.DoclinkServiceRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/** V8: a document the device attaches to a record is written inside the default folder, with its link. */
public class AttachmentTest {

	private static MobileAppMbo attach(long woId, String fileName) {
		MobileAppMbo wo = new MobileAppMbo();
		wo.setAppName("MOBILEWO");
		wo.setName("WORKORDER");
		wo.setLongValue("_ID", woId);
		wo.setStringValue("_CHANGETYPE", "UPDATE");
		MobileAppMbo doc = new MobileAppMbo();
		doc.setAppName("MOBILEWO");
		doc.setName("DOCLINKS");
		doc.setStringValue("_CHANGETYPE", "INSERT");
		doc.setStringValue("DESCRIPTION", "Photo");
		doc.setStringValue("FILENAME", fileName);
		doc.setStringValue("CONTENTTYPE", "image/jpeg");
		doc.setBinaryValue("CONTENT", new byte[] { 1, 2, 3 });
		wo.addDependent("DOCLINKS", doc);
		return wo;
	}

	@Test
	public void documentIsWrittenInTheDefaultFolderWithItsLink() throws Exception {
		long id = HostFixture.add("WORKORDER", "WONUM", "7001", "SITEID", "CENTRAL").getUniqueIDValue();
		MobileAppServiceBean bean = HostFixture.bean("MOBILEWO", "91");
		bean.performDataTransaction(new MobileAppMboChange(attach(id, "pump")));
		MboSetRemote docs = HostFixture.server().getMboSet("DOCLINKS", null);
		docs.setQbeExactMatch(true);
		docs.setQbe("DESCRIPTION", "Photo");
		MboRemote doc = docs.getMbo(0);
		File folder = new File(((DoclinkServiceRemote) HostFixture.server().lookup("DOCLINK")).getDefaultFilePath("Attachments", null));
		File file = new File(doc.getString("URLNAME"));
		assertEquals(folder.getCanonicalFile(), file.getCanonicalFile().getParentFile());
		assertTrue(file.getName().startsWith("pump") && file.getName().endsWith(".jpg"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(file.toPath()));
		assertEquals("FILE", doc.getString("URLTYPE"));
		assertEquals("Attachments", doc.getString("DOCTYPE"));
		assertEquals("WORKORDER", doc.getString("OWNERTABLE"));
		assertEquals(id, doc.getLong("OWNERID"));

		try {
			bean.performDataTransaction(new MobileAppMboChange(attach(id, "../../outside")));
			fail();
		} catch (MXException e) {
			assertEquals(0, folder.getParentFile().getParentFile().listFiles((d, n) -> n.startsWith("outside")).length);
		}
	}
}
