/*
 * REST resource that handles application requests by passing them to a CloudFoundry manager and an
 * Amazon manager. createApplication builds the application on CloudFoundry first and then on
 * Amazon, and reports both ids through the shared OperationResponse field. MultideployApplication
 * splits dash-joined ids, runs the two provider deployments in parallel and waits for both. Most
 * other operations throw NotSupportedException. Private helpers pretty-print XML and append text
 * to a local file.
 */
package telecom.sudparis.eu.paas.core.server.ressources.manager.application;

import com.sun.jersey.multipart.FormDataBodyPart;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import javax.ws.rs.Path;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import telecom.sudparis.eu.paas.api.ressources.manager.application.RestApplicationManager;
import telecom.sudparis.eu.paas.core.server.ressources.exception.NotSupportedException;
import telecom.sudparis.eu.paas.core.server.xml.OperationResponse;
import telecom.sudparis.eu.paas.core.server.xml.application.ApplicationType;

/**
 * Jersey binds this resource to the "app" path segment.
 */
@Path("app")
public class ApplicationManagerRessource implements RestApplicationManager {

	/**
	 * Variable that send an informational message to a REST request
	 */
	private OperationResponse or = new OperationResponse(); 

	/**
	 * Variable instantiating the class allowing to manage application cloudFoundary
	 */
	private CloudFoundaryManageApplication cf;


	@Override
	public Response createApplication(String cloudApplicationDescriptor) {
		
		ApplicationType appCf = null;
		ApplicationType appAws = null;
		
		try{
			// The cf field is replaced on every call, and CloudFoundry goes first, so a failure
			// here means Amazon is never tried.
			cf = new CloudFoundaryManageApplication();
			appCf = cf.createApplication(cloudApplicationDescriptor);
		} catch(Exception e) {
			// Any exception becomes a NotSupportedException, and the prefix names the provider
			// that failed.
			throw new NotSupportedException("Exception in CloudFoundaryManageApplication. " + e.getMessage());
		}
		try{
			AmazonManageApplication aws = new AmazonManageApplication();
			appAws = aws.createApplication(cloudApplicationDescriptor);
		} catch(Exception e)
		{
			throw new NotSupportedException("Exception in AmazonManageApplication. " + e.getMessage());
		}

		// For CF id 12 and AWS id 34, the value is "AppId CF: 12, AWS: 34". The same
		// OperationResponse instance is reused by every call on this resource.
		or.setValue("AppId CF: " + appCf.getAppId() + ", AWS: " + appAws.getAppId());
		return Response.status(Response.Status.OK).entity(or).build();
	}

	/**
	 * This and the other unsupported operations below throw instead of returning a Response.
	 */
	@Override
	public Response findApplications() {		
		throw new NotSupportedException("The findApplications is not yet implemented.");
	}

	@Override
	public Response startApplication(String appid) {
		throw new NotSupportedException("The startApplication is not yet implemented.");
	}

	@Override
	public Response describeApplication(String appid) {
		throw new NotSupportedException("The describeApplication is not yet implemented.");
	}

	@Override
	public Response deleteApplication(String appid) {
		throw new NotSupportedException("The deleteApplication is not yet implemented.");
	}

	@Override
	public Response deleteApplications() {
		throw new NotSupportedException("The deleteApplications is not yet implemented.");
	}

	@Override
	public Response stopApplication(String appid) {
		throw new NotSupportedException("The stopApplication is not yet implemented.");
	}

	@Override
	public Response updateApplication(String appid,
			String cloudApplicationDescriptor) {
		throw new NotSupportedException("The update Application is not yet implemented.");
	}

	@Override
	public Response restartApplication(String appid) {
		throw new NotSupportedException("The restartApplication is not yet implemented.");
	}
	

	/**
	 * All arguments are ignored, and the reply is always status 200 with fixed text marked as XML.
	 */
	@Override
	public Response deployApplication(String appid, String envid, InputStream uploadedInputStream) {
		//Rest sent message
		return Response.status(Response.Status.OK).entity("Not in correct deploy").type(MediaType.APPLICATION_XML_TYPE).build();
	}
	
	/**
	 * Parameters of MultideployApplication
	 * -appid: cfAppId-awsAppId 
	 * -envId: cfEnvId-awsEnvId
	 * -list: application
	 * 
	 * List: List of applications to be deployed 
	 * 
	 * Method : Allow to deploy the corresponding application (list) on the selected cloud providers
	 */
	public Response MultideployApplication(String appid, String envid, List<FormDataBodyPart> uploadedInputStream) {
		//Split the ids into the CloudFoundry part and the Amazon part
		String[] idApp;
		String[] idEnv;
		
		// For "a1-b2", this gives ["a1", "b2"]. An id with no dash gives one element, so index 1
		// below throws ArrayIndexOutOfBoundsException. An id with extra dashes shifts the parts.
		idApp = appid.split("-");
		idEnv = envid.split("-");
		
		// The first form part goes to CloudFoundry and the second to Amazon, so the list needs at
		// least two parts.
		InputStream app1 = uploadedInputStream.get(0).getEntityAs(InputStream.class);
		InputStream app2 = uploadedInputStream.get(1).getEntityAs(InputStream.class);

		CloudFoundaryManageApplication cf = new CloudFoundaryManageApplication(idApp[0], idEnv[0], app1);
		// Both deployments are started before either join, so they run at the same time, and the
		// joins wait for both.
		cf.start();
		AmazonManageApplication aws = new AmazonManageApplication(idApp[1], idEnv[1], app2);
		aws.start();
		
		try {
			cf.join();
			aws.join();
		} catch (InterruptedException e) {
			// An interrupt is only printed, and the method still goes on to return the message
			// below.
			e.printStackTrace();
		}
		// The status and text stay the same whatever either deployment did.
		or.setValue("Successfully deployment");
		return Response.status(Response.Status.OK).entity(or).type(MediaType.APPLICATION_XML_TYPE).build();
	}

	
	@Override
	public Response undeployApplication(String envid, String appid) {
		throw new NotSupportedException();
	}
	
	//To display in a pretty form 
	private static String prettyFormat(String input, int indent) {
	    try {
	        Source xmlInput = new StreamSource(new StringReader(input));
	        StringWriter stringWriter = new StringWriter();
	        StreamResult xmlOutput = new StreamResult(stringWriter);
	        TransformerFactory transformerFactory = TransformerFactory.newInstance();
	        // "indent-number" sets the indent width. A factory that rejects the attribute throws,
	        // which the catch below rewraps.
	        transformerFactory.setAttribute("indent-number", indent);
	        Transformer transformer = transformerFactory.newTransformer(); 
	        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	        // This asks for standalone="yes" in the XML declaration of the output.
	        transformer.setOutputProperty("standalone", "yes");
	        transformer.transform(xmlInput, xmlOutput);
	        // The text comes from the StringWriter buffer filled by the transform.
	        return xmlOutput.getWriter().toString();
	    } catch (Exception e) {
	        // Checked transformer errors come back out unchecked.
	        throw new RuntimeException(e);
	    }
	}
	
	private static void keepTrace(String text) {
	    try {
	        // Opening the FileWriter with append set to true adds one line to myfile.txt, relative
	        // to the working directory, on each call. IOException is caught and ignored.
	        PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter("myfile.txt", true)));
	        out.println(text);
	        out.close();
	    } catch (IOException e) {
	    }
	}
}
