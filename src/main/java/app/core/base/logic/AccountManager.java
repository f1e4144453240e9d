package app.core.base.logic;

import java.util.List;

import app.core.AppState;
import app.telvivex.db.ChatGroupMessageTable;
import ws.cysano.im.model.messages.ChatGroupMessage;

/**
 * The signed-in account as the help screens read it, from AppState and the message table.
 */
public class AccountManager {
	private static AccountManager instance;

	/** The signed-in user's registration details. */
	public static class CurrentUser {
		/** The phone number the account was registered with (the profile's phone), null if none. */
		public String registeredPhoneNumber;
	}

	public static synchronized AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	public CurrentUser getCurrentUser() {
		CurrentUser user = new CurrentUser();
		user.registeredPhoneNumber = AppState.getInstance().getAccount().phone;
		return user;
	}

	/** The account's received messages not read yet. */
	public List<ChatGroupMessage> getUnreadMessages() {
		return ChatGroupMessageTable.getMessages();
	}

	public int getUserId() {
		return AppState.getInstance().getUserId();
	}
}
