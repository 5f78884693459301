/*
 * Appends hypermedia links to a caller's LinksListType. Each link is apiUrl plus a fixed
 * environment path, with a relation name and an HTTP method. Every method changes the given list
 * and returns it, so calls can be chained.
 */
package telecom.sudparis.eu.paas.core.server.ressources.util;

import telecom.sudparis.eu.paas.core.server.xml.LinksListType;

/**
 * Adds to a list of links the calls that can be made on environments, built on the API's URL.
 */
public class EnvironmentLinkGenerator {

	public static LinksListType addGetEnvLink(LinksListType linksList, String envId, String apiUrl) {
		return add(linksList, "environment", apiUrl + "/environment/" + envId, "GET");
	}

	public static LinksListType addGetDeployedAppLink(LinksListType linksList, String envId, String apiUrl) {
		return add(linksList, "deployed applications", apiUrl + "/environment/" + envId + "/app", "GET");
	}

	public static LinksListType addGetEnvsLink(LinksListType linksList, String apiUrl) {
		return add(linksList, "environments", apiUrl + "/environment", "GET");
	}

	public static LinksListType addGetInfoLink(LinksListType linksList, String apiUrl) {
		return add(linksList, "information", apiUrl + "/environment/info", "GET");
	}

	public static LinksListType addnewEnvLink(LinksListType linksList, String apiUrl) {
		return add(linksList, "create environment", apiUrl + "/environment", "POST");
	}

	public static LinksListType addDestroyEnvLink(LinksListType linksList, String envId, String apiUrl) {
		return add(linksList, "destroy environment", apiUrl + "/environment/" + envId, "DELETE");
	}

	public static LinksListType addUpdateEnvLink(LinksListType linksList, String envId, String apiUrl) {
		return add(linksList, "update environment", apiUrl + "/environment/" + envId, "PUT");
	}

	/**
	 * getLink returns the live list, so this changes the caller's object.
	 */
	private static LinksListType add(LinksListType linksList, String rel, String href, String method) {
		linksList.getLink().add(new LinksListType.LinkType(rel, href, method));
		return linksList;
	}
}
