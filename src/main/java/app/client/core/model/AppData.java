package app.client.core.model;

import app.core.AppState;

import lib.app.core.model.UserSession;

/**
 * The app's state as the sign-in and gift screens name it: the same one object as
 * AppState.getInstance(), seen through this type.
 */
public class AppData extends UserSession {

	public static AppData getInstance() {
		return (AppData) AppState.getInstance();
	}
}
