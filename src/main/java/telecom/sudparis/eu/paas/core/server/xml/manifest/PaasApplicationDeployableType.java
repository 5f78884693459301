/*
 * JAXB binding whose four fields all come from XML attributes of a deployable; an absent attribute
 * leaves its field null.
 */
package telecom.sudparis.eu.paas.core.server.xml.manifest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class PaasApplicationDeployableType {
	@XmlAttribute private String name;
	@XmlAttribute private String contentType;
	@XmlAttribute private String location;
	@XmlAttribute private String multitenancyLevel;

	public String getName() { return name; }
	public String getContentType() { return contentType; }
	public String getLocation() { return location; }
	public String getMultitenancyLevel() { return multitenancyLevel; }
}
