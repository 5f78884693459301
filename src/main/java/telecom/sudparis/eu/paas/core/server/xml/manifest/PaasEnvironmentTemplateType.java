/*
 * JAXB binding for an environment template: memory and description attributes, ordered node and
 * relation lists, and one configuration element. memory is kept as a string, so nothing here
 * checks that it is a number. The configuration stays null when its element is missing, while the
 * two lists start empty.
 */
package telecom.sudparis.eu.paas.core.server.xml.manifest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class PaasEnvironmentTemplateType {
	@XmlAttribute private String memory;
	@XmlAttribute private String description;
	private List<PaasEnvironmentNodeType> paasEnvironmentNode = new ArrayList<PaasEnvironmentNodeType>();
	private List<PaasEnvironmentRelationType> paasEnvironmentRelation = new ArrayList<PaasEnvironmentRelationType>();
	private PaasEnvironmentConfigurationType paasEnvironmentConfiguration;

	public String getMemory() { return memory; }
	public String getDescription() { return description; }
	public List<PaasEnvironmentNodeType> getPaasEnvironmentNode() { return paasEnvironmentNode; }
	public List<PaasEnvironmentRelationType> getPaasEnvironmentRelation() { return paasEnvironmentRelation; }
	public PaasEnvironmentConfigurationType getPaasEnvironmentConfiguration() { return paasEnvironmentConfiguration; }
}
