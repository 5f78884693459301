package telecom.sudparis.eu.paas.core.server.ressources.manager.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.AwsStandIn;
import telecom.sudparis.eu.paas.core.server.ressources.manager.TestService;

public class ApplicationManagerRessourceTest {

	@BeforeClass
	public static void start() throws Exception {
		// Returns at once if another test class has already started the service.
		TestService.start();
	}

	@Test
	public void operationsNotImplementedAnswer501WithTheirMessage() throws Exception {
		// Each row holds a method, a path and the body expected after "501 ". The undeploy row
		// expects an empty body.
		String[][] calls = { { "GET", "/app", "The findApplications is not yet implemented." },
				{ "DELETE", "/app", "The deleteApplications is not yet implemented." },
				{ "GET", "/app/1", "The describeApplication is not yet implemented." },
				{ "DELETE", "/app/1", "The deleteApplication is not yet implemented." },
				{ "PUT", "/app/1", "The update Application is not yet implemented." },
				{ "POST", "/app/1/start", "The startApplication is not yet implemented." },
				{ "POST", "/app/1/stop", "The stopApplication is not yet implemented." },
				{ "POST", "/app/1/restart", "The restartApplication is not yet implemented." },
				{ "POST", "/app/1/env/2/undeploy", "" } };
		for (String[] call : calls) {
			// Only PUT carries a body, the manifest. The other calls send none, so no Content-Type
			// goes with them.
			byte[] body = call[0].equals("PUT") ? TestService.manifest().getBytes("UTF-8") : null;
			// The path serves as the failure message, so a failing row names itself.
			assertEquals(call[1], "501 " + call[2], TestService.call(call[0], call[1], "application/xml", body));
		}
	}

	@Test
	public void deployAnswersWhatItsCodeReturns() throws Exception {
		assertEquals("200 Not in correct deploy", TestService.postFiles("/app/1/env/2/deploy", TestService.archive("shop")));
	}

	@Test
	public void createApplicationPoolsBothAndCreatesTheBeanstalkApplication() throws Exception {
		String first = TestService.postXml("/app", TestService.manifest());
		// Both ids must be present inside the value element, as in "AppId CF: 3, AWS: 4".
		assertTrue(first, first.matches("200 .*<value>AppId CF: \\d+, AWS: \\d+</value>.*"));
		assertTrue(AwsStandIn.store.containsKey("Application:shopaws"));
		// A second create with the same manifest must give a different answer, which means its ids
		// differ.
		assertNotEquals(first, TestService.postXml("/app", TestService.manifest()));
	}

	@Test
	public void createApplicationAnswers501WhenAProviderFails() throws Exception {
		// Text that is not XML makes the Cloud Foundry step fail first.
		assertTrue(TestService.postXml("/app", "no manifest").startsWith("501 Exception in CloudFoundaryManageApplication. "));
		// With (?s), . also matches line breaks, and the lazy .*? removes only the shopaws
		// component. The Cloud Foundry step can then pass while the Amazon step fails.
		String oneComponent = TestService.manifest().replaceAll("(?s)<paasApplicationComponent name=\"shopaws\".*?</paasApplicationComponent>", "");
		assertTrue(TestService.postXml("/app", oneComponent).startsWith("501 Exception in AmazonManageApplication. "));
	}
}
