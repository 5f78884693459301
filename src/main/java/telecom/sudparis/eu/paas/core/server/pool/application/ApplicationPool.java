/*
 * Keeps pooled applications in memory under ids that add hands out, so the deployment threads can
 * find them again by id. The single INSTANCE is shared by both providers' managers.
 */
package telecom.sudparis.eu.paas.core.server.pool.application;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import telecom.sudparis.eu.paas.core.server.xml.application.ApplicationType;

/**
 * The applications of both providers, by id.
 */
public class ApplicationPool {
	public static final ApplicationPool INSTANCE = new ApplicationPool();
	private final Map<Integer, ApplicationType> applications = new ConcurrentHashMap<Integer, ApplicationType>();
	/**
	 * Starts at zero, so the first id is 1; it changes only inside the synchronized add, so two
	 * calls never get the same id.
	 */
	private int lastId;

	/** Pools a new application under the next id. */
	public synchronized ApplicationType add(String appName, String version) {
		ApplicationType app = new ApplicationType(++lastId, appName, version);
		applications.put(app.getAppId(), app);
		return app;
	}
	/** @return the application, or null when no application has this id */
	public ApplicationType get(int appId) { return applications.get(appId); }
}
