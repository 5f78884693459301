/*
 * JAXB binding for one version of a component: name and label attributes, plus child lists of
 * deployables and instances in document order. The application managers pool the name of a
 * component's first version, not its label.
 */
package telecom.sudparis.eu.paas.core.server.xml.manifest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class PaasApplicationVersionType {
	@XmlAttribute private String name;
	@XmlAttribute private String label;
	private List<PaasApplicationDeployableType> paasApplicationDeployable = new ArrayList<PaasApplicationDeployableType>();
	private List<PaasApplicationVersionInstanceType> paasApplicationVersionInstance = new ArrayList<PaasApplicationVersionInstanceType>();

	public String getName() { return name; }
	public String getLabel() { return label; }
	public List<PaasApplicationDeployableType> getPaasApplicationDeployable() { return paasApplicationDeployable; }
	public List<PaasApplicationVersionInstanceType> getPaasApplicationVersionInstance() { return paasApplicationVersionInstance; }
}
