/*
 * Reads a PaaS application manifest in XML, binds it with JAXB into the manifest classes of this
 * package, and walks the resulting tree, printing each value it reaches. main loads the text from
 * a fixed file and hands it to parseManifest, which does all binding and traversal. Each value
 * read is first stored in a static String field, so after a run each field holds the value from
 * the last element visited, or its initial empty string if none was reached.
 */
package telecom.sudparis.eu.paas.core.server.xml.manifest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;

public class Main {
	/**
	 * Nothing resets these fields between calls, so a second parseManifest run keeps values from
	 * the first wherever the new manifest lacks a matching element.
	 */
	private static String manifestName = "";
	private static String manifestDesc = "";
	private static String appName = "";
	private static String appDesc = "";
	private static String appStartCommand = "";
	private static String appVersionName = "";
	private static String appVersionLabel = "";
	private static String appDeplName = "";
	private static String appDeplType = "";
	private static String appDeplLocation = "";
	private static String appDeplTenaLevel = "";
	private static String appComponentName = "";
	private static String appComponentDesc = "";
	private static String targetPass = "";
	private static String nameInstance = "";
	private static String nodeName = "";
	private static String envName = "";
	private static String envTemplateName = "";
	private static String envTemplateMemory = "";
	private static String envDesc = "";
	private static String envLinks = "";
	private static String envVariables = "";
	
	public static void main(String[] args) throws IOException 
	{
		String path="/home/user/Bureau/COAPS/tmp/extension.xml";
		StringBuilder stringBuilder = new StringBuilder();
		// try-with-resources closes the reader even when readLine throws; an IOException here
		// leaves main, since only parseManifest catches exceptions.
		try (BufferedReader reader =  new BufferedReader(new FileReader (path))) {
			String line = null;
			String ls = System.getProperty("line.separator");
			// readLine strips line terminators, so the platform separator is appended after every
			// line, including the last: lines "a" and "b" become "a" + sep + "b" + sep.
			while( ( line = reader.readLine() ) != null )
			{
				stringBuilder.append( line );
				stringBuilder.append( ls );
			}
		}
		parseManifest(stringBuilder.toString());
	}
	
	public static void parseManifest (String manifestDescription) 
	{
		try {
			// A null argument skips all work without printing anything.
			if(manifestDescription != null)
			{
				// getBytes() encodes with the platform default charset, so non-ASCII text survives
				// only if the parser decodes it the same way.
				InputStream is = new ByteArrayInputStream ( manifestDescription.getBytes() );
				// If unmarshalling throws a JAXBException, the walk below does not run: the catch at
				// the end prints its cause.
				PaasApplicationManifest manifest = new PaasApplicationManifest();        
				try 
				{
					// A context built from a package name needs that package to hold an
					// ObjectFactory or a jaxb.index listing; otherwise newInstance throws
					// JAXBException.
					JAXBContext jaxbContext = JAXBContext.newInstance("telecom.sudparis.eu.paas.core.server.xml.manifest");
					Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
					// Unmarshalling with a declared type binds the root to PaasApplicationManifest
					// whatever the root element is named.
					JAXBElement<PaasApplicationManifest> root = jaxbUnmarshaller.unmarshal(new StreamSource(is),
							PaasApplicationManifest.class);
					manifest = root.getValue();
				} 
				catch (JAXBException e) 
				{
					// Wrapping sends this failure to the outer catch, whose message is then the
					// JAXBException's toString.
					throw new Exception(e);
				}
				
				manifestName = manifest.getName();
				System.out.println("manifestName: " + manifestName);
				
				manifestDesc = manifest.getDescription();
				System.out.println("manifestDesc: " + manifestDesc);
				
				List<PaasApplicationComponentType> lisComponent = manifest.getPaasApplication()	.getPaasApplicationComponent();
				if(lisComponent != null)
				{
					// Components, their versions and deployables are walked depth-first in
					// document order, so each version's lines print under its component's lines.
					for (PaasApplicationComponentType AppComponent : lisComponent) 
					{
						appComponentName = AppComponent.getName();
						System.out.println("appComponentName: " + appComponentName);
						
						appComponentDesc = AppComponent.getDescription();
						System.out.println("appComponentDesc: " + appComponentDesc);
						
						targetPass = AppComponent.getTargetPaas();
						System.out.println("targetPass: " + targetPass);
						
						List<PaasApplicationVersionType> lisVersion = AppComponent.getPaasApplicationVersion();
						if(lisVersion != null)
						{
							for (PaasApplicationVersionType AppVersion : lisVersion) 
							{
								appVersionName = AppVersion.getName();
								System.out.println("appVersionName: " + appVersionName);
								
								// Only label and memory are guarded; the other getters print
								// "null" when their element or attribute is absent.
								if(AppVersion.getLabel() != null)
								{
									appVersionLabel = AppVersion.getLabel();
									System.out.println("appVersionLabel: " + appVersionLabel);
								}
								  
								// Both deployables and instances are visited only inside this
								// check, so a version whose deployable list is null has its
								// instances skipped too.
								if(AppVersion.getPaasApplicationDeployable() != null)
								{
									List<PaasApplicationDeployableType> lisDeployable = AppVersion.getPaasApplicationDeployable();
									if(lisDeployable != null)
									{
										for (PaasApplicationDeployableType AppDeployable : lisDeployable) 
										{
											appDeplName = AppDeployable.getName();
											System.out.println("appDeplName: " + appDeplName);
											
											appDeplType = AppDeployable.getContentType();
											System.out.println("appDeplType: " + appDeplType);
											
											appDeplLocation = AppDeployable.getLocation();
											System.out.println("appDeplLocation: " + appDeplLocation);
											
											appDeplTenaLevel = AppDeployable.getMultitenancyLevel();
											System.out.println("appDeplTenaLevel: " + appDeplTenaLevel);
										}
									}
									List<PaasApplicationVersionInstanceType> listInstances = AppVersion.getPaasApplicationVersionInstance();
									if(listInstances != null)
									{
										for (PaasApplicationVersionInstanceType AppInstance : listInstances) 
										{
											nameInstance = AppInstance.getName();
										}
									}
								}
							}
						}
					}
				}
				// Environments are walked after all components, from the same PaasApplication
				// element.
				List<PaasEnvironmentType> listEnvironnement = manifest.getPaasApplication().getPaasEnvironment();
				if(listEnvironnement != null)
				{
					for (PaasEnvironmentType env : listEnvironnement) 
					{
						envName = env.getName();
						System.out.println("envName: " + envName);
						
						envTemplateName = env.getTemplate();
						System.out.println("envTemplateName: " + envTemplateName);
						
						if(env.getPaasEnvironmentTemplate() != null)
						{
							if(env.getPaasEnvironmentTemplate().getMemory() != null)
							{
								envTemplateMemory = env.getPaasEnvironmentTemplate().getMemory();
								System.out.println("envTemplateMemory: " + envTemplateMemory);
							}
							
							envDesc = env.getPaasEnvironmentTemplate().getDescription();
							System.out.println("envDesc: " + envDesc);
							
							List<PaasEnvironmentNodeType> listEnvNodes = env.getPaasEnvironmentTemplate().getPaasEnvironmentNode();
							// Relations and configuration sit inside this check, so a template
							// whose node list is null prints neither links nor variables.
							if(listEnvNodes != null)
							{
								for (PaasEnvironmentNodeType node : listEnvNodes) 
								{
									nodeName = node.getName();
									System.out.println("nodeName: " +nodeName);
								}
								
								List<PaasEnvironmentRelationType> listRelation = env.getPaasEnvironmentTemplate().getPaasEnvironmentRelation();
								if(listRelation != null)
								{
									// Each relation contributes its links in order, so envLinks
									// ends as the last link name of the last relation.
									for (PaasEnvironmentRelationType relation : listRelation)
									{
										List<PaasEnvironmentLinkType> listLink = relation.getPaasEnvironmentLink();
										if(listLink != null)
										{
											for (PaasEnvironmentLinkType link : listLink)
											{
												envLinks = link.getName();
												System.out.println("envLinks: " + envLinks);
											}
										}
									}
								}
								if(env.getPaasEnvironmentTemplate().getPaasEnvironmentConfiguration() != null)
								{
									List<PaasEnvironmentVariableType> listVariable = env.getPaasEnvironmentTemplate().getPaasEnvironmentConfiguration().getPaasEnvironmentVariable();
									for (PaasEnvironmentVariableType variable : listVariable) 
									{
										envVariables =variable.getName();
										System.out.println("envVariables: " + envVariables );
									}
								}
							}
						}
					}
				}
			}
		} catch(Exception e) {
			// Failures from any step, including wrapped JAXB errors, end here; printStackTrace
			// writes the full trace to standard error.
			System.out.println("Failed to create the environment: " + e.getMessage());
			e.printStackTrace();
        }
	}
}
