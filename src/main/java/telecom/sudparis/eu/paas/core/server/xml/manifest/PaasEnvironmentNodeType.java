/*
 * JAXB binding for a node of an environment template. name, version and contentType come from XML
 * attributes and stay null when absent.
 */
package telecom.sudparis.eu.paas.core.server.xml.manifest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class PaasEnvironmentNodeType {
	@XmlAttribute private String name;
	@XmlAttribute private String version;
	@XmlAttribute private String contentType;

	public String getName() { return name; }
	public String getVersion() { return version; }
	public String getContentType() { return contentType; }
}
