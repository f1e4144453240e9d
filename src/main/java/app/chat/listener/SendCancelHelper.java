package app.chat.listener;

import app.upload.MessageDispatcher;
import app.upload.UploadTask;

/**
 * Stops the sending of a chat message that has not gone out: its upload task (keyed by the
 * message's core id) is cancelled in the upload queue, which drops the task and its file.
 */
public class SendCancelHelper {

	public void cancel(String text, int sessionId, long circleId, int lockLevel, int chatMode, int messageType,
			long messageId, long subChatId, long jucoreMsgId, int accountType, long fileObjectId) {
		UploadTask task = new UploadTask();
		task.taskKey = jucoreMsgId;
		task.messageId = messageId;
		task.sessionId = sessionId;
		task.objectId = fileObjectId;
		task.mediaType = messageType;
		task.errorCode = lockLevel;
		task.keyType = accountType;
		task.userId = text;
		MessageDispatcher.postPhotoRemove(task);
	}
}
