package app.upload;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.core.base.ui.chat.sync.GroupMessageSync;
import app.crypto.AesRsaCrypto;
import app.telvivex.db.ChatGroupDao;
import app.telvivex.db.ChatGroupMessageTable;
import app.util.Logger;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;

/**
 * The chat file upload's own steps: the file to send (its path in the task's userId), and a
 * record's or video's data file after it, is encrypted with the chat's AES key into the task's
 * temp file (contentLength its size, 0 when it failed); once uploaded, the chat message goes out
 * with the uploaded object's id.
 */
public class UploaderTaskDeal {

	private static final String TAG = "UploaderTaskDeal";

	/** A document or vault record: its manifest, then its data file (the task's tag). */
	public void encryptDocument(UploadTask task) throws IOException {
		encrypt(task, task.tag);
	}

	/** A location (map) picture. */
	public void encryptMap(UploadTask task) throws IOException {
		encrypt(task);
	}

	public void encryptPhoto(UploadTask task) throws IOException {
		encrypt(task);
	}

	/** A contact card. */
	public void encryptVcard(UploadTask task) throws IOException {
		encrypt(task);
	}

	/** A video: its picture, then its clip (the file its message names in subPath). */
	public void encryptVideo(UploadTask task) throws IOException {
		ChatGroupMessage message = ChatGroupMessageTable.getMessageByMsgId(AppState.getInstance().getContext(),
				task.taskKey, AppState.getInstance().getUserId());
		encrypt(task, message == null ? null : message.subPath);
	}

	/**
	 * The upload of the task is complete: its chat message, now holding the uploaded object's id,
	 * is sent to the chat.
	 */
	public void dispatchTask(UploadTask task) {
		if (task == null) {
			return;
		}
		Context context = AppState.getInstance().getContext();
		// the callers hand the message's jucore id as the task key (messageId holds a row or chat id)
		long msgId = task.taskKey != 0 ? task.taskKey : task.messageId;
		ChatGroupMessage message = ChatGroupMessageTable.getMessageByMsgId(context, msgId,
				AppState.getInstance().getUserId());
		if (message == null) {
			Logger.error(TAG, "no message for upload " + msgId);
			return;
		}
		message.fileObjectId = task.objectId;
		message.thumbnailLength = task.thumbnailLength;
		ChatGroup group = ChatGroupDao.getChatGroupById(context, message.chatGroupId);
		if (group == null) {
			Logger.error(TAG, "no chat for message " + msgId);
			return;
		}
		new GroupMessageSync().sendMessage(message, Long.parseLong(group.groupId), Long.parseLong(group.groupOwnerId),
				group.groupType);
	}

	private static void encrypt(UploadTask task) throws IOException {
		encrypt(task, null);
	}

	/**
	 * With a data file (a record's sound, a video's clip), the object holds the source's part
	 * (thumbnailLength long, as the receiving side's file meta reads it) and then the data's.
	 */
	private static void encrypt(UploadTask task, String dataPath) throws IOException {
		task.contentLength = 0;
		byte[] encrypted = encryptFile(task, task.userId);
		if (encrypted == null) {
			return;
		}
		byte[] data = dataPath == null || dataPath.length() == 0 ? null : encryptFile(task, dataPath);
		File target = new File(task.filePath);
		if (target.getParentFile() != null) {
			target.getParentFile().mkdirs();
		}
		FileOutputStream out = new FileOutputStream(target);
		try {
			out.write(encrypted);
			if (data != null) {
				out.write(data);
			}
		} finally {
			out.close();
		}
		task.thumbnailLength = data != null ? encrypted.length : 0;
		task.contentLength = encrypted.length + (data != null ? data.length : 0);
	}

	/** The file under the chat's key; null when there is no key. */
	private static byte[] encryptFile(UploadTask task, String path) throws IOException {
		File source = new File(path == null ? "" : path);
		// a chat photo is kept under the account's local key (keyType): the friend gets it under the chat key alone
		File open = new File(task.filePath + ".plain");
		byte[] plain = new LocalCrypto().decryptFileWithId(source.getPath(), open.getPath(), task.keyType) ? read(open)
				: read(source);
		open.delete();
		// the chat's key, as the chat screen keeps it: (chat id, 0, chat mode), a group's under (id, id)
		byte[] encrypted = new AesRsaCrypto().aesEncrypt(plain, task.startTime, 0, task.flags);
		if (encrypted == null) {
			Logger.error(TAG, "no key to encrypt " + source.getName());
		}
		return encrypted;
	}

	/** The whole file. */
	static byte[] read(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
			return data;
		} finally {
			in.close();
		}
	}
}
