/*
 * JAXB writes it as a root element with the message in a value element, which the test matches as
 * <value>...</value>.
 */
package telecom.sudparis.eu.paas.core.server.xml;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The informational message a REST call answers with.
 */
@XmlRootElement
public class OperationResponse {
	private String value;

	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
}
