/*
 * A mutable holder for one message string, null until setValue is called.
 */
package telecom.sudparis.eu.paas.core.server.xml;

/**
 * The message of a failed operation.
 */
public class Error {
	private String value;

	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
}
