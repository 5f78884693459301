/*
 * Binds the manifest root: name and description from attributes, and the paasApplication child as
 * a nested object. parse is the entry point both application managers use. On every call it builds
 * a new StAX factory and JAXB context, reads the string through a stream reader, and binds the
 * root to this class by type.
 */
package telecom.sudparis.eu.paas.core.server.xml.manifest;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

/**
 * The root of a manifest; the root element may have any name, it is read against this type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class PaasApplicationManifest {
	@XmlAttribute private String name;
	@XmlAttribute private String description;
	private PaasApplicationType paasApplication;

	public String getName() { return name; }
	public String getDescription() { return description; }
	public PaasApplicationType getPaasApplication() { return paasApplication; }

	/**
	 * Reads a manifest as the environment managers do (no DTDs, no external entities), but throws
	 * when it is not one, with the parser's cause in the message.
	 */
	public static PaasApplicationManifest parse(String manifestDescription) throws Exception {
		XMLInputFactory xif = XMLInputFactory.newInstance();
		// Set on the factory before createXMLStreamReader, because the reader takes the properties
		// the factory has when the reader is built.
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		try {
			return JAXBContext.newInstance("telecom.sudparis.eu.paas.core.server.xml.manifest").createUnmarshaller()
					.unmarshal(xif.createXMLStreamReader(new StringReader(manifestDescription)), PaasApplicationManifest.class).getValue();
		} catch (JAXBException | XMLStreamException e) {
			// Both kinds of parser failure are wrapped in a plain Exception whose message is the
			// cause's toString.
			throw new Exception(e);
		}
	}
}
