package app.core.base.model;

import app.core.AppState;
import ws.cysano.im.JucoreAdp.Jucore;

/**
 * The account's connection to the server.
 */
public class ConnectionManager {
	private static final ConnectionManager INSTANCE = new ConnectionManager();

	public static ConnectionManager getInstance() {
		return INSTANCE;
	}

	/** Ends the connection of a deactivated account; the stored data stays. */
	public void logout() {
		Jucore.getInstance().getClientInstance().Disconnect();
		AppState appState = AppState.getInstance();
		AppState.state = 0;
		AppState.isBusy = false;
		appState.isReady = false;
		appState.isConnected = false;
	}
}
