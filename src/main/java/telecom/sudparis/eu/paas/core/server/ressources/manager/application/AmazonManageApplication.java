/*
 * createApplication builds the clients, creates the application remotely, then pools it. run uses
 * the ids and stream given to the three-argument constructor, so it needs that constructor, while
 * createApplication needs none of them. Both createApplication and run call init first, which
 * builds new S3 and Elastic Beanstalk clients from the default credentials profile and the
 * endpoints in the credentials_aws bundle. The pooled version name later becomes both the S3 key
 * suffix and the Elastic Beanstalk version label.
 */
package telecom.sudparis.eu.paas.core.server.ressources.manager.application;

import java.io.InputStream;
import java.util.ResourceBundle;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.profile.ProfileCredentialsProvider;
import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalk;
import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalkClient;
import com.amazonaws.services.elasticbeanstalk.model.CreateApplicationRequest;
import com.amazonaws.services.elasticbeanstalk.model.CreateApplicationVersionRequest;
import com.amazonaws.services.elasticbeanstalk.model.S3Location;
import com.amazonaws.services.elasticbeanstalk.model.UpdateEnvironmentRequest;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.ObjectMetadata;

import telecom.sudparis.eu.paas.core.server.pool.application.ApplicationPool;
import telecom.sudparis.eu.paas.core.server.pool.environment.EnvironmentPool2;
import telecom.sudparis.eu.paas.core.server.xml.application.ApplicationType;
import telecom.sudparis.eu.paas.core.server.xml.manifest.PaasApplicationComponentType;
import telecom.sudparis.eu.paas.core.server.xml.manifest.PaasApplicationManifest;

/**
 * Creates the Elastic Beanstalk application of a manifest (its second component), and, run as a
 * thread, deploys an archive of it to an environment of EnvironmentPool2 through S3.
 */
public class AmazonManageApplication extends Thread {

	/**
	 * Loaded once, when the class loads; a missing bundle fails then, and a missing key fails in
	 * init.
	 */
	private static ResourceBundle rb = ResourceBundle
			.getBundle("telecom.sudparis.eu.paas.core.server.ressources.credentials_aws");
	/**
	 * Static, and replaced on every init call, so each createApplication or run works with clients
	 * it has just built.
	 */
	static AmazonS3 s3;
	static AWSElasticBeanstalk eb;
	private String appId;
	private String envId;
	private InputStream archive;

	public AmazonManageApplication() {
	}

	public AmazonManageApplication(String appId, String envId, InputStream archive) {
		this.appId = appId;
		this.envId = envId;
		this.archive = archive;
	}

	/**
	 * Index 1 means the manifest needs at least two components, or get throws
	 * IndexOutOfBoundsException. The pooled version is the name of the component's first version.
	 * The remote create comes before pooling, so a failed remote call pools nothing.
	 */
	public ApplicationType createApplication(String cloudApplicationDescriptor) throws Exception {
		init();
		PaasApplicationComponentType component = PaasApplicationManifest.parse(cloudApplicationDescriptor)
				.getPaasApplication().getPaasApplicationComponent().get(1);
		eb.createApplication(new CreateApplicationRequest(component.getName()));
		return ApplicationPool.INSTANCE.add(component.getName(), component.getPaasApplicationVersion().get(0).getName());
	}

	/**
	 * Puts the archive in S3, makes it a version labelled with the application's version, and
	 * runs that version in the environment.
	 */
	@Override
	public void run() {
		try {
			// A non-numeric id throws NumberFormatException, and an unknown id gives null and then
			// a NullPointerException; the catch below takes both.
			ApplicationType app = ApplicationPool.INSTANCE.get(Integer.parseInt(appId));
			String envName = EnvironmentPool2.INSTANCE2.get(Integer.parseInt(envId)).getEnvName();
			init();
			// Asks Elastic Beanstalk for its storage bucket, so the archive lands where Elastic
			// Beanstalk can read it.
			String bucket = eb.createStorageLocation().getS3Bucket();
			// For example, application shopaws at version v1 gives the key shopaws/v1, which the
			// test finds under bucket elasticbeanstalk-local.
			String key = app.getAppName() + "/" + app.getVersion();
			// The archive stream is consumed here, so it must still be readable when the thread
			// runs.
			s3.putObject(bucket, key, archive, new ObjectMetadata());
			// The version must exist before updateEnvironment names its label, so these three
			// calls must keep this order.
			eb.createApplicationVersion(new CreateApplicationVersionRequest(app.getAppName(), app.getVersion())
					.withSourceBundle(new S3Location(bucket, key)));
			eb.updateEnvironment(new UpdateEnvironmentRequest().withEnvironmentName(envName).withVersionLabel(app.getVersion()));
		} catch (Exception e) {
			System.out.println("Failed to deploy the application on AWS: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Credentials come from the default profile. Path-style access puts the bucket name in the URL
	 * path rather than in the host name of the configured endpoint.
	 */
	private static void init() {
		AWSCredentials credentials = new ProfileCredentialsProvider("default").getCredentials();
		s3 = new AmazonS3Client(credentials);
		s3.setEndpoint(rb.getString("aws.s3.endpoint"));
		s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
		eb = new AWSElasticBeanstalkClient(credentials);
		eb.setEndpoint(rb.getString("aws.elasticbeanstalk.endpoint"));
	}
}
