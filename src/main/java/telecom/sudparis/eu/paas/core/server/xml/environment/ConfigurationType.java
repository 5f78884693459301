/*
 * A mutable list of key-value entries that starts empty; getEntry returns the list itself.
 */
package telecom.sudparis.eu.paas.core.server.xml.environment;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationType {
	private List<EntryType> entry = new ArrayList<EntryType>();

	public List<EntryType> getEntry() { return entry; }
}
