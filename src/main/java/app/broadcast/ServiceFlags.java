package app.broadcast;

/**
 * Switches of the core service's cloud backup and restore.
 */
public final class ServiceFlags {

	/**
	 * When set, an interrupted backup or restore goes on without asking the user about the cloud
	 * problem (space, warnings) that stopped it.
	 */
	public static volatile boolean ignoreCloudException;

	private ServiceFlags() {
	}
}
