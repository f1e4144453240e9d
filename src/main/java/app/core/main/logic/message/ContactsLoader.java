package app.core.main.logic.message;

import android.content.Context;

import app.chat.ChatGroupMessageList;

/**
 * The messages the chat list adapter gets beside the sessions, loaded for the account as
 * ChatFragment loads its ChatGroupMessageList.
 */
public class ContactsLoader extends ChatGroupMessageList {
	public static final long serialVersionUID = 1L;

	public void load(Context context, long userId) {
		loadMessagesOfType(context, (int) userId);
	}
}
