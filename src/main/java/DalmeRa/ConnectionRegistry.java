/*
 * Process-wide registry of SharePointConnection objects keyed by string. It is reached through the
 * single INSTANCE and refuses new entries once the configured limit is reached. Add, remove and
 * the limit change share one lock, so the size check and the insert happen together.
 */
package DalmeRa;

import java.util.Hashtable;

public class ConnectionRegistry {

	// a synched map of the open connections, by key.
	private static final Hashtable<String, SharePointConnection> connections = new Hashtable<String, SharePointConnection>();
	private static final Object lock = new Object();

	// how many connections are the allowed at once?
	private static int maxConnections = 255;

	// the singleton class instance.
	private static final ConnectionRegistry INSTANCE = new ConnectionRegistry();

	private ConnectionRegistry() {
	}

	public SharePointConnection getConnection(String key) {
		return connections.get(key);
	}

	public void removeConnection(String key) {
		synchronized (lock) {
			connections.remove(key);
		}
	}

	/**
	 * The size check counts the existing entries, so at the limit even a put that would replace an
	 * existing key throws, and with the limit set to zero every add fails.
	 */
	public void addConnection(String key, SharePointConnection value) throws Exception {
		synchronized (lock) {
			if (connections.size() >= maxConnections) {
				throw ErrorFactory.create("ConnectionException",
		        		 "Too many open connections. You have configured the provider to have no more than {0} connections open at a time. Ensure that connections are closed after use.",
		        		 new Object[]{maxConnections}
		        		 );
			}

			connections.put(key, value);
		}
	}

	public static ConnectionRegistry getInstance() {
		return INSTANCE;
	}

	public static void setMaxConnections(int maxConnections) {
		synchronized (lock) {
			ConnectionRegistry.maxConnections = maxConnections;
		}
	}
}
