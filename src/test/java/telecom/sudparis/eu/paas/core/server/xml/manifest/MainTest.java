/*
 * Checks Main.parseManifest through what it prints to System.out: one "field: value" line for each
 * part of manifest.xml, and a failure text for input that is not XML.
 */
package telecom.sudparis.eu.paas.core.server.xml.manifest;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import telecom.sudparis.eu.paas.core.server.ressources.manager.TestService;

public class MainTest {

	/**
	 * Redirects System.out into a buffer for one parse. The finally block restores it even if
	 * parseManifest throws, so later output goes back to the console.
	 */
	private static String printed(String manifest) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Main.parseManifest(manifest);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void printsTheFieldsOfTheManifest() throws Exception {
		String printed = printed(TestService.manifest());
		for (String line : new String[] { "manifestName: shop", "manifestDesc: A web shop, on Cloud Foundry and on AWS",
				"appComponentName: shopcf", "targetPass: aws", "appVersionName: v1", "appVersionLabel: 1.0",
				"appDeplName: shop.war", "appDeplType: artifact", "appDeplTenaLevel: SharedInstance", "envName: shopawsenv",
				"envTemplateName: cftemplate", "envTemplateMemory: 512", "envDesc: Java web on Tomcat 7 with MySQL",
				"nodeName: mysql", "envLinks: tomcat-mysql", "envVariables: JAVA_OPTS" }) {
			// The line separator makes each value end where expected, so "envTemplateMemory: 512"
			// would not match a printed 5120.
			assertTrue(line, printed.contains(line + System.lineSeparator()));
		}
	}

	@Test
	public void printsWhyWhatIsNoManifestFails() {
		// This passes only if parseManifest prints the failure instead of throwing.
		assertTrue(printed("no manifest").contains("Failed to create the environment: "));
	}
}
