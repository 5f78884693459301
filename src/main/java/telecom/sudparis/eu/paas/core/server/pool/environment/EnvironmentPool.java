/*
 * Holds environments in memory by id. add keys an environment by its own getEnvId value, so that
 * id must be set first. getNextID hands out 1, 2, 3 and so on under a lock.
 */
package telecom.sudparis.eu.paas.core.server.pool.environment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import telecom.sudparis.eu.paas.core.server.xml.environment.EnvironmentType;

/**
 * The Cloud Foundry environments, by id. EnvironmentPool2 holds the AWS ones, with ids of its own.
 */
public class EnvironmentPool {
	public static final EnvironmentPool INSTANCE = new EnvironmentPool();
	private final Map<Integer, EnvironmentType> environments = new ConcurrentHashMap<Integer, EnvironmentType>();
	/**
	 * An instance field, so EnvironmentPool2.INSTANCE2 counts its own ids apart from INSTANCE.
	 */
	private long lastId;

	public synchronized long getNextID() { return ++lastId; }
	public void add(EnvironmentType env) { environments.put(env.getEnvId(), env); }
	/** @return the environment, or null when no environment has this id */
	public EnvironmentType get(int envId) { return environments.get(envId); }
}
