/*
 * Declares the JAX-RS calls for applications: create one from an XML descriptor, list or delete
 * them all, act on one by id, and deploy uploaded archives to an environment. Jersey binds each
 * {appid} and {envid} path segment to a String argument. The multipart calls read the form field
 * named file.
 */
package telecom.sudparis.eu.paas.api.ressources.manager.application;

import java.io.InputStream;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import com.sun.jersey.multipart.FormDataBodyPart;
import com.sun.jersey.multipart.FormDataParam;

/**
 * The REST calls on applications, under the path of the resource that implements them.
 */
public interface RestApplicationManager {

	/**
	 * The whole request body arrives as one string, and only XML bodies are accepted.
	 */
	@POST
	@Consumes(MediaType.APPLICATION_XML)
	@Produces(MediaType.APPLICATION_XML)
	Response createApplication(String cloudApplicationDescriptor);

	@GET
	Response findApplications();

	@DELETE
	Response deleteApplications();

	@GET
	@Path("{appid}")
	Response describeApplication(@PathParam("appid") String appid);

	@DELETE
	@Path("{appid}")
	Response deleteApplication(@PathParam("appid") String appid);

	@PUT
	@Path("{appid}")
	@Consumes(MediaType.APPLICATION_XML)
	Response updateApplication(@PathParam("appid") String appid, String cloudApplicationDescriptor);

	@POST
	@Path("{appid}/start")
	Response startApplication(@PathParam("appid") String appid);

	@POST
	@Path("{appid}/stop")
	Response stopApplication(@PathParam("appid") String appid);

	@POST
	@Path("{appid}/restart")
	Response restartApplication(@PathParam("appid") String appid);

	@POST
	@Path("{appid}/env/{envid}/deploy")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	Response deployApplication(@PathParam("appid") String appid, @PathParam("envid") String envid,
			@FormDataParam("file") InputStream uploadedInputStream);

	/**
	 * Each part of the file field becomes one list element, so several archives can travel in one
	 * request; the test sends two.
	 */
	@POST
	@Path("{appid}/env/{envid}/multideploy")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	Response MultideployApplication(@PathParam("appid") String appid, @PathParam("envid") String envid,
			@FormDataParam("file") List<FormDataBodyPart> uploadedInputStream);

	/**
	 * Takes no body; both ids come only from the path.
	 */
	@POST
	@Path("{appid}/env/{envid}/undeploy")
	Response undeployApplication(@PathParam("envid") String envid, @PathParam("appid") String appid);
}
