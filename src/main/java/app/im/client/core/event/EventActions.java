package app.im.client.core.event;

import app.core.account.AccountConstants;

/**
 * Broadcast actions the chat list listens for.
 */
public class EventActions {
	/** A tap on the guide's info button: the chat list acts as if its write button was pressed. */
	public static final String actionGuideClick = AccountConstants.actionClickInfoButton;
}
