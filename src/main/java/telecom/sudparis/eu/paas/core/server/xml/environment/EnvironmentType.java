/*
 * A mutable description of an environment, filled in through setters. EnvironmentPool keys it by
 * envId, so envId must be set before it is added. The Cloud Foundry deployer reads envMemory and
 * the configuration entries, and the AWS deployer reads only envName. configuration and linksList
 * start null.
 */
package telecom.sudparis.eu.paas.core.server.xml.environment;

import telecom.sudparis.eu.paas.core.server.xml.LinksListType;

public class EnvironmentType {
	private int envId;
	private String envName;
	private String envDesc;
	private int envMemory;
	private ConfigurationType configuration;
	private LinksListType linksList;

	public int getEnvId() { return envId; }
	public void setEnvId(int envId) { this.envId = envId; }
	public String getEnvName() { return envName; }
	public void setEnvName(String envName) { this.envName = envName; }
	public String getEnvDesc() { return envDesc; }
	public void setEnvDesc(String envDesc) { this.envDesc = envDesc; }
	public int getEnvMemory() { return envMemory; }
	public void setEnvMemory(int envMemory) { this.envMemory = envMemory; }
	public ConfigurationType getConfiguration() { return configuration; }
	public void setConfiguration(ConfigurationType configuration) { this.configuration = configuration; }
	public LinksListType getLinksList() { return linksList; }
	public void setLinksList(LinksListType linksList) { this.linksList = linksList; }
}
