/*
 * The list starts empty, and getLink returns that same list, so callers add links by changing it.
 * Each LinkType is fixed once built.
 */
package telecom.sudparis.eu.paas.core.server.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * The links of a resource: what can be done with it next, and where.
 */
public class LinksListType {
	private List<LinkType> link = new ArrayList<LinkType>();

	public List<LinkType> getLink() { return link; }

	public static class LinkType {
		private final String rel, href, method;

		public LinkType(String rel, String href, String method) { this.rel = rel; this.href = href; this.method = method; }
		public String getRel() { return rel; }
		public String getHref() { return href; }
		public String getMethod() { return method; }
	}
}
