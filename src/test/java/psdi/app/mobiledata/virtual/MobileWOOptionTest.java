/*
 * Starts one shared MXServer per JVM, then signs in as MOBILE and adds a MOBILEWOOPTION record to
 * check its MAXDOWNLOADKB default. It sets MULTILABORTIMERS, writes the options back with
 * updateOptions, and then queries the MOBILEAPP service bean for the MOBILEOPTION row of that
 * name. The test passes only if the value written on the server side is the one the mobile query
 * returns.
 */
package psdi.app.mobiledata.virtual;

import static org.junit.Assert.assertEquals;

import com.branovia.mobile.service.MobileAppMboQBE;
import com.branovia.mobile.service.MobileAppService;
import com.branovia.mobile.service.MobileAppServiceBeanRemote;
import com.branovia.mobile.service.MobileUserInfo;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.security.SecurityService;
import psdi.server.MXServer;

/** V7: the MOBILEWO options as one record, written back, and sent to the device. */
public class MobileWOOptionTest {

	@Test
	public void optionsAreReadWrittenAndSentToTheDevice() throws Exception {
		// Locking on the class lets only one caller start the server if tests run in parallel in
		// the same JVM; a later test reuses the running server instead of starting another.
		synchronized (MXServer.class) {
			if (MXServer.getMXServer() == null) {
				MXServer.start(Files.createTempDirectory(Paths.get("target"), "host").toFile(), "secret");
			}
		}
		MXServer server = MXServer.getMXServer();
		MobileUserInfo user = new MobileUserInfo(((SecurityService) server.lookup("SECURITY")).authenticateUser("MOBILE", "secret"), "MOBILEWO", "75");
		MboSetRemote options = server.getMboSet("MOBILEWOOPTION", user.getUserInfo());
		// add gives a new record with its defaults already applied, which is what the next
		// assertion reads before anything is set.
		MobileWOOption option = (MobileWOOption) options.add();
		assertEquals("1024", option.getString("MAXDOWNLOADKB"));
		option.setValue("MULTILABORTIMERS", "1");
		// The bean query below reads what this call writes, so it must come first.
		option.updateOptions();

		MobileAppServiceBeanRemote bean = ((MobileAppService) server.lookup("MOBILEAPP")).getMobileAppServiceBean(user);
		MobileAppMboQBE qbe = new MobileAppMboQBE();
		// The QBE limits MOBILEOPTION to the row named MULTILABORTIMERS, so the first row returned
		// must carry the "1" set above.
		qbe.setQBE("NAME", "MULTILABORTIMERS");
		assertEquals("1", bean.getMobileMbos("MOBILEOPTION", new Integer(0), new Integer(10), qbe, null).getMobileAppMbos()[0].getStringValue("VALUE"));
	}
}
