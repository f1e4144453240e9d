package core.app.base.model;

import app.core.AppState;

/**
 * The signed-in account's state (AppState) as the document check list asks for it.
 */
public class UserManager {

	public static AppState getInstance() {
		return AppState.getInstance();
	}
}
