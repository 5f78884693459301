/*
 * JAXB binding for the paasApplication element: ordered lists of components and environments. Both
 * are empty when the XML has none, so indexing them by position then throws.
 */
package telecom.sudparis.eu.paas.core.server.xml.manifest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class PaasApplicationType {
	private List<PaasApplicationComponentType> paasApplicationComponent = new ArrayList<PaasApplicationComponentType>();
	private List<PaasEnvironmentType> paasEnvironment = new ArrayList<PaasEnvironmentType>();

	public List<PaasApplicationComponentType> getPaasApplicationComponent() { return paasApplicationComponent; }
	public List<PaasEnvironmentType> getPaasEnvironment() { return paasEnvironment; }
}
