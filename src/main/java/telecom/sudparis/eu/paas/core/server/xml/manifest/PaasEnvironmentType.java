/*
 * JAXB binding for an environment of a manifest: name and template attributes, plus one nested
 * template element that stays null when absent.
 */
package telecom.sudparis.eu.paas.core.server.xml.manifest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class PaasEnvironmentType {
	@XmlAttribute private String name;
	@XmlAttribute private String template;
	private PaasEnvironmentTemplateType paasEnvironmentTemplate;

	public String getName() { return name; }
	public String getTemplate() { return template; }
	public PaasEnvironmentTemplateType getPaasEnvironmentTemplate() { return paasEnvironmentTemplate; }
}
