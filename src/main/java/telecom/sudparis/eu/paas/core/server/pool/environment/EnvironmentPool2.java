/*
 * A second pool instance whose map and id counter are not shared with EnvironmentPool.INSTANCE.
 */
package telecom.sudparis.eu.paas.core.server.pool.environment;

/**
 * The AWS environments, by id.
 */
public class EnvironmentPool2 extends EnvironmentPool {
	public static final EnvironmentPool2 INSTANCE2 = new EnvironmentPool2();
}
