/*
 * An immutable record of a pooled application: its pool id, name and version. The deployers use
 * these for remote names, S3 keys and version labels.
 */
package telecom.sudparis.eu.paas.core.server.xml.application;

public class ApplicationType {
	private final int appId;
	private final String appName;
	private final String version;

	public ApplicationType(int appId, String appName, String version) { this.appId = appId; this.appName = appName; this.version = version; }
	public int getAppId() { return appId; }
	public String getAppName() { return appName; }
	public String getVersion() { return version; }
}
