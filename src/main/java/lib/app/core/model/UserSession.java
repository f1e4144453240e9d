package lib.app.core.model;

import app.core.AppContext;
import app.core.AppState;

/**
 * The app's state as the private-number and gift screens name it: the same one object as
 * AppState.getInstance(), seen through this type.
 */
public class UserSession extends AppContext {

	public static UserSession getInstance() {
		return (UserSession) AppState.getInstance();
	}
}
