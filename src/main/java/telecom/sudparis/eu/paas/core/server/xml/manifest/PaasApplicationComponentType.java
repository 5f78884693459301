/*
 * JAXB binding for one component of a manifest: name, description and targetPaas come from XML
 * attributes, and versions from child elements in document order. The application managers pick a
 * component by its position, 0 or 1, not by targetPaas.
 */
package telecom.sudparis.eu.paas.core.server.xml.manifest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class PaasApplicationComponentType {
	@XmlAttribute private String name;
	@XmlAttribute private String description;
	@XmlAttribute private String targetPaas;
	private List<PaasApplicationVersionType> paasApplicationVersion = new ArrayList<PaasApplicationVersionType>();

	public String getName() { return name; }
	public String getDescription() { return description; }
	public String getTargetPaas() { return targetPaas; }
	public List<PaasApplicationVersionType> getPaasApplicationVersion() { return paasApplicationVersion; }
}
