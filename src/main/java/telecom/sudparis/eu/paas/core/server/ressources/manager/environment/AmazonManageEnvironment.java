/*
 * Creates an Elastic Beanstalk environment from an XML application manifest and registers a
 * matching EnvironmentType in EnvironmentPool2. createEnvironment first calls init, which rebuilds
 * the shared static AWS clients from the "default" credential profile and the bundle's endpoints.
 * It then unmarshals the manifest, creates a configuration template, and starts an asynchronous
 * environment creation that it waits on. Only after that creation completes without error does it
 * take the next pool id, attach REST links and add the environment to the pool. Any exception
 * along the way is rethrown as an AmazonClientException carrying the cause's message.
 */
package telecom.sudparis.eu.paas.core.server.ressources.manager.environment;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.profile.ProfileCredentialsProvider;
import com.amazonaws.services.ec2.AmazonEC2;
import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalk;
import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalkAsync;
import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalkAsyncClient;
import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalkClient;
import com.amazonaws.services.elasticbeanstalk.model.CreateConfigurationTemplateRequest;
import com.amazonaws.services.elasticbeanstalk.model.CreateEnvironmentRequest;
import com.amazonaws.services.elasticbeanstalk.model.CreateEnvironmentResult;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import telecom.sudparis.eu.paas.core.server.pool.environment.EnvironmentPool2;
import telecom.sudparis.eu.paas.core.server.ressources.util.EnvironmentLinkGenerator;
import telecom.sudparis.eu.paas.core.server.xml.LinksListType;
import telecom.sudparis.eu.paas.core.server.xml.OperationResponse;
import telecom.sudparis.eu.paas.core.server.xml.environment.EnvironmentType;
import telecom.sudparis.eu.paas.core.server.xml.manifest.PaasApplicationComponentType;
import telecom.sudparis.eu.paas.core.server.xml.manifest.PaasApplicationManifest;
import telecom.sudparis.eu.paas.core.server.xml.manifest.PaasEnvironmentType;

public class AmazonManageEnvironment {

	/**
	 * Loaded once, when the class initializes; a missing bundle or missing key makes class
	 * initialization fail.
	 */
	private static ResourceBundle rb = ResourceBundle
			.getBundle("telecom.sudparis.eu.paas.core.server.ressources.credentials_aws");
	/**
	 * Base URL from which every generated link of a new environment is built.
	 */
	private static String apiUrl = rb.getString("api.public.url");
	private OperationResponse or = new OperationResponse();
	private telecom.sudparis.eu.paas.core.server.xml.Error error = new telecom.sudparis.eu.paas.core.server.xml.Error();
	
	
	public static final String JAVA6 = "java" ;
	public static final String JAVA7 = "java7" ;

	/**
	 * Static, so shared by every instance and replaced on each init call.
	 */
	static AmazonEC2 ec2;
	static AmazonS3 s3;

	static AWSElasticBeanstalkAsync ebas;
	static AWSElasticBeanstalk eb;





/**
 * Create a new environment defined in the environmentTemplateDescriptor
 * @param environmentTemplateDescriptor : the descriptor of the enviroment
 * @return EnvironmentType : the Environment created
 */
	public EnvironmentType createEnvironment(String environmentTemplateDescriptor) {
		String SolutionStackName=null;
		try {
			
			// Runs before parsing, so a credential problem ends the call before any manifest or
			// remote work.
			init();

			if (environmentTemplateDescriptor != null) {
				
				// getBytes uses the platform default charset.
				InputStream is = new ByteArrayInputStream(
						environmentTemplateDescriptor.getBytes());
											
				PaasApplicationManifest manifest = new PaasApplicationManifest();
				try {
					JAXBContext jaxbContext = JAXBContext
							.newInstance("telecom.sudparis.eu.paas.core.server.xml.manifest");

					Unmarshaller jaxbUnmarshaller = jaxbContext
							.createUnmarshaller();

					// parse without DTDs or external entities
					XMLInputFactory xif = XMLInputFactory.newInstance();
					xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
					xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
					XMLStreamReader xsr = xif.createXMLStreamReader(is);

					JAXBElement<PaasApplicationManifest> root = jaxbUnmarshaller
							.unmarshal(xsr,
									PaasApplicationManifest.class);
				    manifest = root.getValue();
									
				} catch (JAXBException | XMLStreamException e) {
					// A parse error ends the call, and the catch below reports its cause.
					throw new Exception(e);
				}
			
				///specifique paas deployer ///////////
			
				PaasEnvironmentType envType = manifest.getPaasApplication().getPaasEnvironment().get(1);
			    // envType is the second PaasEnvironment entry (index 1), so a manifest with fewer
			    // than two environments throws here, and the outer catch wraps the error.
			    String envName = envType.getName();
				// Index 1 takes the second application component; fewer than two components raises
				// IndexOutOfBoundsException, which ends the call the same way.
				String appName   = manifest.getPaasApplication().getPaasApplicationComponent().get(1).getName();
			    String tempName = envType.getTemplate();
				 // The template description serves as the solution stack name for both the
				 // template and the environment, and later as the environment's description.
				 SolutionStackName = envType.getPaasEnvironmentTemplate().getDescription();
				
				CreateConfigurationTemplateRequest request = new CreateConfigurationTemplateRequest(appName,tempName );
				request.setSolutionStackName(SolutionStackName);
				
				// Synchronous call, so the template exists before the environment request is sent.
				eb.createConfigurationTemplate(request);
				
			
				CreateEnvironmentRequest envir = new CreateEnvironmentRequest (appName,envName);
				envir.setSolutionStackName(SolutionStackName);
				envir.setApplicationName(appName);
				envir.setEnvironmentName(envName);
				// The prefix joins the names around a fixed marker, e.g. appName "shop" and
				// envName "prod" give "shopCOAPSprod".
				envir.setCNAMEPrefix(appName+"COAPS"+envName);
				
			    Future<CreateEnvironmentResult> future = ebas.createEnvironmentAsync(envir);
				
			    // Polls every 240000 ms (four minutes), so the call blocks until creation
			    // finishes, in four-minute steps; an interrupt ends the call through the outer
			    // catch.
			    while (! future.isDone()) {
			        Thread.sleep(240000);
			    }
			
			    try {
			    	// get rethrows a failed remote creation as an ExecutionException wrapping the
			    	// platform's error.
			    	future.get();

			    } catch (ExecutionException ee) {
			    	
			        // A failed creation ends the call; no environment is built or added to the pool.
			        Throwable exception = ee.getCause();
			        System.out.println("Error creation: " + exception.getMessage());
			        throw new AmazonClientException("Error creation: " + exception.getMessage(), exception);
			    }

				// The id is requested only after the remote creation succeeded, so a failed
				// creation never asks the pool for one.
				Long id = this.getNextId();
				EnvironmentType env = new EnvironmentType();
				// The pool's long id is narrowed to int for the XML type.
				env.setEnvId((int)id.longValue());
				env.setEnvName(envName);
				env.setEnvDesc(SolutionStackName) ;
				
				// Adds get, list, info, new, destroy and update links; the get, destroy and update
				// links carry this environment's id.
				LinksListType linksList = new LinksListType();
				linksList = EnvironmentLinkGenerator.addGetEnvLink(linksList,
						Long.toString(id.longValue()), apiUrl);
				linksList = EnvironmentLinkGenerator.addGetEnvsLink(linksList,
						apiUrl);
				linksList = EnvironmentLinkGenerator.addGetInfoLink(linksList,
						apiUrl);
				linksList = EnvironmentLinkGenerator.addnewEnvLink(linksList,
						apiUrl);
				linksList = EnvironmentLinkGenerator.addDestroyEnvLink(
						linksList, Long.toString(id.longValue()), apiUrl);
				linksList = EnvironmentLinkGenerator.addUpdateEnvLink(linksList,
						Long.toString(id.longValue()), apiUrl);
				
				
				env.setLinksList(linksList);
				// add the environement to the enviroment pool
				EnvironmentPool2.INSTANCE2.add(env);

				return env;
			} else {
				System.out
						.println("Failed to retrieve the cloud Environment Descriptor");
				// The outer catch rewraps this, so the caller sees "Failed to create the
				// environment: Failed to retrieve the cloud Environment Descriptor.".
				throw new AmazonClientException("Failed to retrieve the cloud Environment Descriptor.");
			}

		} catch (Exception e) {
			System.out.println("Failed to create the environment: "
					+ e.getMessage());
			e.printStackTrace();
			// Only the message is passed on, not the cause; an ExecutionException failure
			// therefore arrives with both prefixes, "Failed to create the environment: Error
			// creation: ...".
			throw new AmazonClientException("Failed to create the environment: " + e.getMessage());
		}

	}
	
	/**
	 * Builds fresh EC2, S3 and synchronous and asynchronous Elastic Beanstalk clients from one
	 * credential set; S3 and both Beanstalk clients get endpoints from the bundle, while EC2 keeps
	 * its default.
	 */
	private static void init() throws Exception {
		
		
		AWSCredentials credentials = null;
		
        try {
            credentials = new ProfileCredentialsProvider("default").getCredentials();
        } catch (Exception e) {
            // Any failure to read the profile becomes an AmazonClientException with the original
            // exception as cause.
            throw new AmazonClientException(
                    "Cannot load the credentials from the credential profiles file. " +
                    "Please make sure that your credentials file is at the correct " +
                    "location (C:\\Users\\paasuser\\Desktop\\coaps2), and is in valid format.",
                    e);
        }

		ec2 = new AmazonEC2Client(credentials);
		s3 = new AmazonS3Client(credentials);
		eb = new AWSElasticBeanstalkClient(credentials);
		ebas = new AWSElasticBeanstalkAsyncClient(credentials);
		s3.setEndpoint(rb.getString("aws.s3.endpoint"));
		eb.setEndpoint(rb.getString("aws.elasticbeanstalk.endpoint"));
		ebas.setEndpoint(rb.getString("aws.elasticbeanstalk.endpoint"));
	
	}
	/**
	 * Synchronized on this instance only; id uniqueness across instances rests on
	 * EnvironmentPool2.
	 */
	private synchronized Long getNextId() {
		return EnvironmentPool2.INSTANCE2.getNextID();
	}
}
