package app.kit.core.engine.backup.info.sql;

import java.util.ArrayList;

import app.aeskey.MsgCloudDbTableOperation;
import app.cloud.transfer.item.msg.CloudMsgItem;
import ws.cysano.im.model.messages.ChatGroupMessage;

/**
 * The file rows that the cloud backup list (msg_bcl) keeps for chat messages.
 */
public class MessageSqlHelper {

	/** Message types whose files the backup list holds (photo, voice, file, video...). */
	public static boolean isFileType(int messageType) {
		return CloudMsgItem.isMediaType(messageType);
	}

	/** Deleted messages: their file rows leave the backup list. */
	public static void deleteFileMessages(ArrayList<ChatGroupMessage> messages) {
		MsgCloudDbTableOperation.deleteBCL(messages);
	}
}
