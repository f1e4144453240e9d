package app.core.base.broadcast;

import app.broadcast.BroadcastActions;

/**
 * The app's broadcast actions as some screens name them: the same constants as BroadcastActions.
 */
public class BoardcastConstant extends BroadcastActions {
}
