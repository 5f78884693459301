/*
 * Exposes environment creation over REST and chains the two providers' managers. Cloud Foundry is
 * tried first and AWS second. A failure on either side becomes a 501 naming that side. Success
 * returns an OperationResponse carrying both new ids.
 */
package telecom.sudparis.eu.paas.core.server.ressources.manager.environment;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import telecom.sudparis.eu.paas.core.server.ressources.exception.NotSupportedException;
import telecom.sudparis.eu.paas.core.server.xml.OperationResponse;
import telecom.sudparis.eu.paas.core.server.xml.environment.EnvironmentType;

@Path("environment")
public class EnvironmentManagerRessource {

	/**
	 * Creates the environments of a manifest on Cloud Foundry, then on AWS; for example, this
	 * answers "EnvId CF: 3, AWS: 4".
	 */
	@POST
	@Consumes(MediaType.APPLICATION_XML)
	@Produces(MediaType.APPLICATION_XML)
	public Response createEnvironment(String environmentTemplateDescriptor) {
		CloudFoundaryManageEnvironment cf = new CloudFoundaryManageEnvironment();
		EnvironmentType envCf = cf.createEnvironment(environmentTemplateDescriptor);
		// The Cloud Foundry manager reports failure by returning null and keeping the reason in
		// getError, not by throwing.
		if (envCf == null) {
			throw new NotSupportedException("Exception in CloudFoundaryManageEnvironment. " + cf.getError().getValue());
		}
		EnvironmentType envAws;
		// Runs only after the Cloud Foundry call has returned an environment, so an AWS failure is
		// reported after that step has already gone through.
		try {
			envAws = new AmazonManageEnvironment().createEnvironment(environmentTemplateDescriptor);
		} catch (Exception e) {
			throw new NotSupportedException("Exception in AmazonManageEnvironment. " + e.getMessage());
		}
		OperationResponse or = new OperationResponse();
		or.setValue("EnvId CF: " + envCf.getEnvId() + ", AWS: " + envAws.getEnvId());
		return Response.status(Response.Status.OK).entity(or).build();
	}
}
