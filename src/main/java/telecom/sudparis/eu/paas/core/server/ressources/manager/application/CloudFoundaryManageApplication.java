/*
 * Pools an application from an XML manifest without contacting Cloud Foundry. The Cloud Foundry
 * side is reached only when the object runs as a thread. The thread first turns the environment's
 * configuration entries into a start command and a service list. It then logs in with settings
 * from the credentials_cf bundle, and creates, uploads and starts the application in that order.
 * The ids and stream come only from the three-argument constructor.
 */
package telecom.sudparis.eu.paas.core.server.ressources.manager.application;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.cloudfoundry.client.lib.CloudCredentials;
import org.cloudfoundry.client.lib.CloudFoundryClient;
import org.cloudfoundry.client.lib.domain.Staging;

import telecom.sudparis.eu.paas.core.server.pool.application.ApplicationPool;
import telecom.sudparis.eu.paas.core.server.pool.environment.EnvironmentPool;
import telecom.sudparis.eu.paas.core.server.xml.application.ApplicationType;
import telecom.sudparis.eu.paas.core.server.xml.environment.EntryType;
import telecom.sudparis.eu.paas.core.server.xml.environment.EnvironmentType;
import telecom.sudparis.eu.paas.core.server.xml.manifest.PaasApplicationComponentType;
import telecom.sudparis.eu.paas.core.server.xml.manifest.PaasApplicationManifest;

/**
 * Pools the Cloud Foundry application of a manifest (its first component), and, run as a thread,
 * deploys an archive of it to a Cloud Foundry environment of EnvironmentPool.
 */
public class CloudFoundaryManageApplication extends Thread {

	private static ResourceBundle rb = ResourceBundle
			.getBundle("telecom.sudparis.eu.paas.core.server.ressources.credentials_cf");
	private String appId;
	private String envId;
	private InputStream archive;

	public CloudFoundaryManageApplication() {
	}

	public CloudFoundaryManageApplication(String appId, String envId, InputStream archive) {
		this.appId = appId;
		this.envId = envId;
		this.archive = archive;
	}

	/** Pools the first component; Cloud Foundry is told at deploy time. */
	public ApplicationType createApplication(String cloudApplicationDescriptor) throws Exception {
		// Index 0 takes the first component, so an empty list throws IndexOutOfBoundsException.
		// The pooled version is the name of that component's first version.
		PaasApplicationComponentType component = PaasApplicationManifest.parse(cloudApplicationDescriptor)
				.getPaasApplication().getPaasApplicationComponent().get(0);
		return ApplicationPool.INSTANCE.add(component.getName(), component.getPaasApplicationVersion().get(0).getName());
	}

	/**
	 * Creates the application in the environment's settings, uploads the archive and starts it.
	 */
	@Override
	public void run() {
		try {
			// A non-numeric id throws NumberFormatException, and an unknown id gives null and a
			// NullPointerException; the catch below reports both.
			ApplicationType app = ApplicationPool.INSTANCE.get(Integer.parseInt(appId));
			EnvironmentType env = EnvironmentPool.INSTANCE.get(Integer.parseInt(envId));
			// Stays null when there is no command entry. With several command entries the last one
			// wins, while every service entry is kept in order.
			String command = null;
			List<String> services = new ArrayList<String>();
			for (EntryType entry : env.getConfiguration().getEntry()) {
				if (entry.getKey().equals("command")) command = entry.getValue();
				else if (entry.getKey().equals("service")) services.add(entry.getValue());
			}
			// Each deployment builds a new client and logs in. The organisation and space come
			// from the bundle, not from the environment.
			CloudFoundryClient client = new CloudFoundryClient(
					new CloudCredentials(rb.getString("cf.user"), rb.getString("cf.password")),
					new URL(rb.getString("cf.url")), rb.getString("cf.org"), rb.getString("cf.space"));
			client.login();
			// Uses the pooled name, the environment's memory (512 in the test) and its services;
			// the upload and start that follow both name this application, so it must exist first.
			client.createApplication(app.getAppName(), new Staging(command, null), env.getEnvMemory(), null, services);
			// The upload is named after the application plus .war, for example shopcf.war.
			client.uploadApplication(app.getAppName(), app.getAppName() + ".war", archive);
			client.startApplication(app.getAppName());
		} catch (Exception e) {
			// Failures are only printed; the request that started the thread is not told.
			System.out.println("Failed to deploy the application on Cloud Foundry: " + e.getMessage());
			e.printStackTrace();
		}
	}
}
