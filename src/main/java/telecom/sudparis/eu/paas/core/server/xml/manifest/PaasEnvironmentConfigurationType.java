/*
 * JAXB binding for an environment's configuration: an ordered list of variables that starts empty,
 * so a configuration without variables reads as an empty list.
 */
package telecom.sudparis.eu.paas.core.server.xml.manifest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class PaasEnvironmentConfigurationType {
	private List<PaasEnvironmentVariableType> paasEnvironmentVariable = new ArrayList<PaasEnvironmentVariableType>();

	public List<PaasEnvironmentVariableType> getPaasEnvironmentVariable() { return paasEnvironmentVariable; }
}
