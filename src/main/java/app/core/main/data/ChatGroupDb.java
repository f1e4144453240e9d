package app.core.main.data;

import android.content.Context;

import app.telvivex.db.ChatGroupDao;

import ws.cysano.im.model.messages.ChatGroup;

/** The chat sessions (ChatGroupDao) as the older chat screen reads them. */
public class ChatGroupDb {

	public static ChatGroup getChatGroup(Context context, int id) {
		return ChatGroupDao.getChatGroupById(context, id);
	}

	public static int deleteChatGroup(int id, Context context) {
		return ChatGroupDao.deleteChatGroup(id, context);
	}
}
