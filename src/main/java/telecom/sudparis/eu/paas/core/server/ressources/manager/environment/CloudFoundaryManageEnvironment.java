/*
 * Builds a Cloud Foundry environment description from an XML application manifest and registers it
 * in EnvironmentPool, without calling the platform itself. createEnvironment parses the manifest,
 * takes its first environment, and splits that environment's nodes into containers and database
 * services. It records a command entry and one entry per service as configuration, then assigns
 * the next pool id and REST links. Failures do not throw: the method returns null and stores a
 * message in the error field, so callers check for null and then read getError.
 */
package telecom.sudparis.eu.paas.core.server.ressources.manager.environment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.cloudfoundry.client.lib.domain.Staging;

import telecom.sudparis.eu.paas.core.server.pool.environment.EnvironmentPool;
import telecom.sudparis.eu.paas.core.server.ressources.util.EnvironmentLinkGenerator;
import telecom.sudparis.eu.paas.core.server.xml.LinksListType;
import telecom.sudparis.eu.paas.core.server.xml.OperationResponse;
import telecom.sudparis.eu.paas.core.server.xml.environment.ConfigurationType;
import telecom.sudparis.eu.paas.core.server.xml.environment.EntryType;
import telecom.sudparis.eu.paas.core.server.xml.environment.EnvironmentType;
import telecom.sudparis.eu.paas.core.server.xml.manifest.PaasApplicationManifest;
import telecom.sudparis.eu.paas.core.server.xml.manifest.PaasEnvironmentNodeType;
import telecom.sudparis.eu.paas.core.server.xml.manifest.PaasEnvironmentType;

public class CloudFoundaryManageEnvironment {

	/**
	 * A separate bundle from the Amazon manager, read once at class initialization; a missing
	 * bundle or key fails that initialization.
	 */
	private static ResourceBundle rb = ResourceBundle
			.getBundle("telecom.sudparis.eu.paas.core.server.ressources.credentials_cf");
	private static String apiUrl = rb.getString("api.public.url");
	private OperationResponse or = new OperationResponse();
	private telecom.sudparis.eu.paas.core.server.xml.Error error = new telecom.sudparis.eu.paas.core.server.xml.Error();
	
	
	public static final String JAVA_WEB = "java_web" ;
	public static final String SPRING_WEB = "spring_web/1.0" ;
	public static final String NODE = "node" ;
	
	public static final String JAVA6 = "java" ;
	public static final String JAVA7 = "java7" ;

/**
 * Create a new environment defined in the environmentTemplateDescriptor
 * @param environmentTemplateDescriptor : the descriptor of the enviroment
 * @return EnvironmentType : the Environment created
 */
	public EnvironmentType createEnvironment(String environmentTemplateDescriptor) {
		
		try {
			// A null descriptor returns null with the error message set, rather than throwing.
			if (environmentTemplateDescriptor != null) {
								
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
			
				PaasEnvironmentType envType = manifest.getPaasApplication().getPaasEnvironment().get(0);

				// envType is the first PaasEnvironment entry (index 0); an empty list throws, and
				// the outer catch turns that into a null return.
				String envName = envType.getName();
				// Memory must be a decimal string, e.g. "512" gives 512; a non-numeric or absent
				// value raises an exception and the call returns null.
				long envMemory = Long.parseLong(envType.getPaasEnvironmentTemplate().getMemory());				
				String envDescription = envType.getPaasEnvironmentTemplate().getDescription();
				
				List<String> containerNames = new ArrayList<String>();
				List<String> containerVersions = new ArrayList<String>();

				List<String> serviceNames = new ArrayList<String>();

				List<PaasEnvironmentNodeType> lstNodes = envType.getPaasEnvironmentTemplate().getPaasEnvironmentNode();
				// Content types are compared case-sensitively; nodes of any type other than
				// "container" or "database" are ignored.
				for(PaasEnvironmentNodeType node : lstNodes){
					if(node.getContentType().equals("container")){
						containerNames.add(node.getName());
						containerVersions.add(node.getVersion());
					}else if(node.getContentType().equals("database")){
						serviceNames.add(node.getName());
					}						
				}
			
				// containerIndex keeps containerNames and containerVersions aligned, since both
				// lists were filled in the same loop step.
				int containerIndex  = 0;
				// s ends as the Staging chosen for the last matching container; if no container
				// name matches, it keeps this initial value.
				Staging s = new Staging(null,null);
				for(String cName: containerNames){
					if(cName.equals("tomcat")){
						// A tomcat node with a null version makes startsWith throw, and the call
						// returns null.
						if(containerVersions.get(containerIndex).startsWith("6")) s = new Staging(null, null);
						else if(containerVersions.get(containerIndex).startsWith("7"))s = new Staging(null, null);
					}
					else if(cName.equals("spring"))s = new Staging(null, null);
					else if(cName.equals("node.js"))	s = new Staging(null, null);	
					containerIndex ++;
				}
			
				// creer la configuration de l environnement CF

				ConfigurationType conf= new ConfigurationType();
				EntryType command = new EntryType();
				// The command entry comes first, then one service entry per database node in
				// manifest order, e.g. a tomcat container and a mysql database give "command" then
				// "service"="mysql".
				command.setKey("command"); command.setValue(s.getCommand());
				conf.getEntry().add(command);
				    for (final String service : serviceNames) {
				    	EntryType e = new EntryType();
				    	e.setKey("service"); e.setValue(service);
				    	conf.getEntry().add(e);}
				
				// creer l'instance de l environnement CF
				
				Long id = this.getNextId();
				EnvironmentType env = new EnvironmentType();
				env.setEnvId((int)id.longValue());
				env.setEnvName(envName);
				env.setEnvDesc(envDescription) ;
				env.setConfiguration(conf);
				// Memory parsed as long is narrowed to int here, so values beyond the int range
				// wrap.
				env.setEnvMemory((int)envMemory);
				
				
				// Besides the links the Amazon manager builds, this adds a deployed-applications
				// link for the id.
				LinksListType linksList = new LinksListType();
				linksList = EnvironmentLinkGenerator.addGetEnvLink(linksList,
						Long.toString(id.longValue()), apiUrl);
				linksList = EnvironmentLinkGenerator.addGetDeployedAppLink(linksList,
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
				EnvironmentPool.INSTANCE.add(env);

				return env;
			} else {
				System.out
						.println("Failed to retrieve the cloud Environment Descriptor");
				this.error.setValue("Failed to retrieve the cloud Environment Descriptor.");
				// The error field keeps the message from the last failure; a later success does
				// not clear it.
				return null;
			}

		} catch (Exception e) {
			System.out.println("Failed to create the environment: "
					+ e.getMessage());
			e.printStackTrace();
			// The message embeds the cause's text, e.g. "Failed to create the environment: "
			// followed by a parse or number-format message.
			this.error.setValue("Failed to create the environment: "
					+ e.getMessage());
			return null;
		}

	}

	/**
	 * @return the failure of the last createEnvironment that returned null
	 */
	public telecom.sudparis.eu.paas.core.server.xml.Error getError() {
		// Returns the same instance each time, so a later failed call changes what an earlier
		// caller holds.
		return error;
	}

	/**
	 * Synchronized on this instance; id uniqueness across instances depends on EnvironmentPool.
	 */
	private synchronized Long getNextId() {
		return EnvironmentPool.INSTANCE.getNextID();
	}
}
