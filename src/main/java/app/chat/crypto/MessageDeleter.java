/*
 * Marks chat messages as deleted in the database and removes them through GroupMessageDeleter.
 * Input is either a flat id/file-key list or an id list sharing one path.
 */
package app.chat.crypto;

import android.content.Context;

import app.chat.emoticon.GroupMessageDeleter;
import app.telvivex.db.ChatGroupMessageTable;
import app.util.Logger;

import org.json.JSONArray;

public class MessageDeleter {

	public void deleteMessages(JSONArray messageList, Context mContext) {
		// Pairs are read as id, key, id, key, so an odd trailing element is ignored: a length of 5
		// gives 2 pairs.
		int count = messageList.length() / 2;

		for (int i = 0; i < count; i++) {
			int index = i * 2;
			long messageId = messageList.optLong(index);
			String filekey = messageList.optString(index + 1);

			ChatGroupMessageTable.updateLockAndDeleteCount(mContext, messageId, filekey, 1);
			Logger.info("Deleted at DT", "msgId = " + messageId);
			GroupMessageDeleter.deleteGroupMessage(messageId, false);
		}
	}

	public void deleteMessagesByPath(JSONArray msgIds, String thumbnailPath, Context mContext) {

		if (msgIds != null && msgIds.length() > 0) {
			ChatGroupMessageTable.batchUpdateLockAndDelete(mContext, msgIds, thumbnailPath, 1);
			for (int i = 0; i < msgIds.length(); i++) {
				long msgId = msgIds.optLong(i);
				GroupMessageDeleter.deleteGroupMessage(msgId, false);
			}
		}
	}

}
