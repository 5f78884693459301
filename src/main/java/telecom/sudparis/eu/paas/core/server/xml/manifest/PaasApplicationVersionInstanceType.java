/*
 * JAXB binding holding only a version instance's name attribute, null when absent.
 */
package telecom.sudparis.eu.paas.core.server.xml.manifest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class PaasApplicationVersionInstanceType {
	@XmlAttribute private String name;

	public String getName() { return name; }
}
