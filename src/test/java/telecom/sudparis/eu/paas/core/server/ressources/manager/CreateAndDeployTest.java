/*
 * Drives the REST service end to end with AwsStandIn and CloudFoundryStandIn. The class setup
 * starts TestService, posts one manifest to /app and /environment, and keeps the returned ids for
 * the tests. The tests check the pooled Cloud Foundry environment and the AWS records, the 501
 * answers when one provider fails, and the routing of two archives by position in multideploy.
 * State is shared through static fields and the static maps of those two classes, so every test
 * relies on what setup created.
 */
package telecom.sudparis.eu.paas.core.server.ressources.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.AwsStandIn;
import stubs.CloudFoundryStandIn;
import telecom.sudparis.eu.paas.core.server.pool.environment.EnvironmentPool;
import telecom.sudparis.eu.paas.core.server.xml.environment.EntryType;
import telecom.sudparis.eu.paas.core.server.xml.environment.EnvironmentType;

/** Creates the environments once, and an AWS one the stand-in rejects: AmazonManageEnvironment polls for four minutes. */
public class CreateAndDeployTest {
	/**
	 * The two application ids joined as CF-AWS, for example "1-2", which is the id pair the
	 * multideploy path expects.
	 */
	private static String appIds;
	/**
	 * A Matcher that has already matched, so the tests read the Cloud Foundry environment id from
	 * group(1) and the AWS one from group(2).
	 */
	private static Matcher envIds;
	/**
	 * The rejected creation runs in the background so setup need not wait for it; only the 501
	 * test waits for its answer.
	 */
	private static Future<String> rejected;

	@BeforeClass
	public static void create() throws Exception {
		TestService.start();
		// The dotall regex matches the whole answer and keeps only the two ids, so "AppId CF: 1,
		// AWS: 2" becomes "1-2".
		appIds = TestService.postXml("/app", TestService.manifest()).replaceAll("(?s).*AppId CF: (\\d+), AWS: (\\d+).*", "$1-$2");
		// An environment name containing spaces, which the AWS side rejects as not valid.
		String badName = TestService.manifest().replace("\"shopawsenv\"", "\"shop aws env\"");
		rejected = Executors.newSingleThreadExecutor().submit(() -> TestService.postXml("/environment", badName));
		// The answer must start with status 200 and carry both ids inside the value element.
		envIds = Pattern.compile("200 .*<value>EnvId CF: (\\d+), AWS: (\\d+)</value>.*")
				.matcher(TestService.postXml("/environment", TestService.manifest()));
		// This call to matches must succeed before the tests can read any group.
		assertTrue(envIds.matches());
	}

	@Test
	public void createEnvironmentOnBothProviders() throws Exception {
		EnvironmentType cf = EnvironmentPool.INSTANCE.get(Integer.parseInt(envIds.group(1)));
		assertEquals("shopcfenv", cf.getEnvName());
		assertEquals(512, cf.getEnvMemory());
		assertEquals("Java web on Tomcat 7 with MySQL", cf.getEnvDesc());
		StringBuilder entries = new StringBuilder();
		for (EntryType entry : cf.getConfiguration().getEntry()) entries.append(entry.getKey() + "=" + entry.getValue() + " ");
		// The configuration holds a command entry with a null value, then one service entry, in
		// that order.
		assertEquals("command=null service=mysql ", entries.toString());
		// Seven links are expected, and the first is the environment's own URL.
		assertEquals(7, cf.getLinksList().getLink().size());
		assertEquals("http://localhost:8080/environment/" + envIds.group(1), cf.getLinksList().getLink().get(0).getHref());

		// AwsStandIn.store keys records by kind and name, such as Environment:shopawsenv and
		// Template:shopaws/awstemplate.
		Map<String, String> aws = AwsStandIn.store.get("Environment:shopawsenv");
		assertEquals("shopaws", aws.get("ApplicationName"));
		assertEquals("64bit Amazon Linux running Tomcat 7", aws.get("SolutionStackName"));
		assertEquals("shopawsCOAPSshopawsenv", aws.get("CNAMEPrefix"));
		assertEquals("64bit Amazon Linux running Tomcat 7", AwsStandIn.store.get("Template:shopaws/awstemplate").get("SolutionStackName"));
	}

	@Test
	public void createEnvironmentAnswers501WhenAProviderFails() throws Exception {
		// A non-numeric memory fails on the Cloud Foundry side, so the AWS side is never tried and
		// the 501 names CloudFoundaryManageEnvironment.
		String noMemory = TestService.manifest().replace("memory=\"512\"", "memory=\"lots\"");
		assertEquals("501 Exception in CloudFoundaryManageEnvironment. Failed to create the environment: For input string: \"lots\"",
				TestService.postXml("/environment", noMemory));
		// Renaming the AWS application leaves the Cloud Foundry side working, so the 501 names
		// AmazonManageEnvironment.
		String noApplication = TestService.manifest().replace("\"shopaws\"", "\"shopnone\"");
		assertTrue(TestService.postXml("/environment", noApplication)
				.startsWith("501 Exception in AmazonManageEnvironment. Failed to create the environment: No Application named 'shopnone' found."));
		// get blocks until the background creation started in setup has finished.
		assertTrue(rejected.get().startsWith("501 Exception in AmazonManageEnvironment. Failed to create the environment: Error creation: Environment name shop aws env is not valid."));
	}

	@Test
	public void multideployDeploysTheFirstArchiveToCloudFoundryAndTheSecondToAws() throws Exception {
		String answer = "<value>Successfully deployment</value>";
		String path = "/app/" + appIds + "/env/";
		// Ids 98 and 99 are in neither pool, so nothing is deployed, yet the answer is the same
		// success text.
		assertTrue(TestService.postFiles(path + "98-99/multideploy", TestService.archive("none"), TestService.archive("none")).contains(answer));
		assertTrue(CloudFoundryStandIn.apps.isEmpty());
		assertTrue(AwsStandIn.objects.isEmpty());

		byte[] awsArchive = TestService.archive("on AWS");
		// Archives are routed by position: the first to the Cloud Foundry environment and the
		// second to the AWS one, matching the CF-AWS id order.
		assertTrue(TestService.postFiles(path + envIds.group(1) + "-" + envIds.group(2) + "/multideploy",
				TestService.archive("on Cloud Foundry"), awsArchive).contains(answer));
		// Exactly one application is expected, so the first value is the one just deployed.
		Map<String, Object> cf = CloudFoundryStandIn.apps.values().iterator().next();
		assertEquals("shopcf", cf.get("name"));
		assertEquals(512, cf.get("memory"));
		assertEquals("STARTED", cf.get("state"));
		assertEquals(Arrays.asList("mysql"), cf.get("services"));
		ZipInputStream bits = new ZipInputStream(new ByteArrayInputStream((byte[]) cf.get("bits")));
		assertEquals("index.html", bits.getNextEntry().getName());
		assertEquals("on Cloud Foundry", new Scanner(bits, "UTF-8").useDelimiter("\\A").next());
		// The object at elasticbeanstalk-local/shopaws/v1 must match the AWS archive byte for
		// byte, and the environment must now run version v1.
		assertArrayEquals(awsArchive, AwsStandIn.objects.get("elasticbeanstalk-local/shopaws/v1"));
		assertEquals("v1", AwsStandIn.store.get("Environment:shopawsenv").get("VersionLabel"));
	}
}
