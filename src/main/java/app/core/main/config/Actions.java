package app.core.main.config;

import app.broadcast.BroadcastActions;

/**
 * The broadcasts the older chat list listens to, under its names for them: the app's broadcast
 * actions (BroadcastActions) that its receiver tells apart.
 */
public class Actions {
	public static final String ACTION_NEW_MESSAGE = BroadcastActions.actionUpdateMsg;
	public static final String ACTION_FRIEND_CHANGED = BroadcastActions.actionUpdateFriendsData;
	public static final String ACTION_GROUP_CHANGED = BroadcastActions.actionDeleteCircle;
	public static final String ACTION_MESSAGE_STATUS = BroadcastActions.actionChatNormalSmsReceived;
	public static final String ACTION_SECRETARY_MESSAGE = BroadcastActions.actionBeDeactivated;
	public static final String ACTION_CONNECTION_CHANGED = BroadcastActions.actionConnectState;
}
