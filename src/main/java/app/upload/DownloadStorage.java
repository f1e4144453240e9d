package app.upload;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.crypto.AesRsaCrypto;
import app.model.net.AppPaths;
import app.telvivex.db.ChatGroupMessageTable;
import app.util.Logger;

/**
 * Where a downloaded chat file goes: the data (task.filePath) is decrypted with the chat's AES
 * key and kept under the app's folders, and its chat message (row msgId) is pointed at it
 * (subPath) and marked downloaded.
 */
public class DownloadStorage {

	private static final String TAG = "DownloadStorage";

	/** A document or other file: kept under its name in the file folder. */
	public void storeFile(DocTask task) throws IOException {
		if (task.thumbnailLength > 0) {
			storeWithData(task);
			return;
		}
		if (task.subType == 60 || task.subType == 4) {
			storeNote(task);
			return;
		}
		String name = task.fileName == null || task.fileName.length() == 0 ? String.valueOf(task.msgId) : task.fileName;
		store(task, new File(AppPaths.fileDir, task.msgId + "_" + name));
	}

	/** Where a received chat photo is kept: the message names it from its arrival (by core message id). */
	public static String photoPath(long jucoreMsgId) {
		return new File(AppPaths.photoDir, jucoreMsgId + ".dat").getPath();
	}

	/** Where a received voice message's sound is kept: its message names it from its arrival. */
	public static String voicePath(long jucoreMsgId) {
		return new File(AppPaths.voiceDir, jucoreMsgId + ".dat").getPath();
	}

	/** Where a received note's text is kept: its message names it from its arrival. */
	public static String notePath(long jucoreMsgId) {
		return new File(AppPaths.fileDir, jucoreMsgId + ".note").getPath();
	}

	/** Where a received contact card's vcard is kept: its message names it from its arrival. */
	public static String cardPath(long jucoreMsgId) {
		return new File(AppPaths.fileDir, jucoreMsgId + ".vcf").getPath();
	}

	/** Where a received record's manifest (its sound beside it) or video's picture is kept: its message names it from its arrival. */
	public static String sourcePath(int type, long jucoreMsgId) {
		return new File(type == 5 ? AppPaths.videoCompressDir : AppPaths.fileDir,
				jucoreMsgId + (type == 5 ? ".dat" : ".manifest")).getPath();
	}

	/**
	 * Where its data is kept: a record's sound beside its manifest, named as the manifest's data
	 * without ".dat" (where the vault's save copies it from, EncryptDocsThread, and the chat's info
	 * screen opens it), a video's clip as the sender keeps it.
	 */
	public static String dataPath(int type, long jucoreMsgId) {
		return type == 5 ? new File(AppPaths.videoCompressDataDir, jucoreMsgId + ".dat").getPath()
				: new File(AppPaths.fileDir, String.valueOf(jucoreMsgId)).getPath();
	}

	/**
	 * A record or video: the first part (the manifest, the picture) and the data after it, each
	 * under the chat's key, are kept where the message names them, as the sender keeps them: the
	 * manifest and the clip under the account's key, the picture as a thumbnail, the record's sound
	 * as it came (under its own key, which its manifest holds).
	 */
	public void storeWithData(DocTask task) throws IOException {
		File source = new File(task.filePath);
		byte[] all = UploaderTaskDeal.read(source);
		int split = Math.min(task.thumbnailLength, all.length);
		byte[] first = decrypt(task, Arrays.copyOfRange(all, 0, split));
		byte[] data = decrypt(task, Arrays.copyOfRange(all, split, all.length));
		String firstPath = sourcePath(task.subType, task.taskKey);
		String dataPath = dataPath(task.subType, task.taskKey);
		new File(firstPath).getParentFile().mkdirs();
		new File(dataPath).getParentFile().mkdirs();
		LocalCrypto crypto = new LocalCrypto();
		int userId = AppState.getInstance().getUserId();
		boolean stored = first != null && data != null && (task.subType == 5
				? crypto.encryptThumbWithId(first, firstPath, userId) && crypto.writeEncryptedBytesWithId(data, dataPath, userId)
				: crypto.writeEncryptedBytesWithId(first, firstPath, userId) && write(data, dataPath));
		if (!stored) {
			throw new IOException("record or video not stored: " + task.filePath);
		}
		source.delete();
		task.subPath = dataPath;
	}

	/**
	 * A note or a contact card: its text is kept under the account's key where its message names
	 * it, as the note viewer and the card's reader (VcardCodec) read it and as the vault keeps a
	 * note (a note's message keeps the title in subPath).
	 */
	public void storeNote(DocTask task) throws IOException {
		File source = new File(task.filePath);
		byte[] plain = decrypt(task, UploaderTaskDeal.read(source));
		String path = task.subType == 4 ? cardPath(task.taskKey) : notePath(task.taskKey);
		new File(path).getParentFile().mkdirs();
		if (plain == null || !write(new LocalCrypto().encryptBytesWithId(plain, AppState.getInstance().getUserId()), path)) {
			throw new IOException("note not stored: " + task.filePath);
		}
		source.delete();
	}

	private static boolean write(byte[] data, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		return true;
	}

	/** A voice message's sound is kept, as it came, where its message names it. */
	public void storeVoice(DocTask task) throws IOException {
		File target = new File(voicePath(task.taskKey));
		target.getParentFile().mkdirs();
		if (!new File(task.filePath).renameTo(target)) {
			throw new IOException("voice not stored: " + task.filePath);
		}
		task.subPath = target.getPath();
	}

	/** A chat photo is kept under the account's local key, as the chat list reads it (a thumbnail). */
	public void storePhoto(DocTask task) throws IOException {
		File source = new File(task.filePath);
		byte[] plain = decrypt(task, UploaderTaskDeal.read(source));
		File target = new File(photoPath(task.taskKey));
		target.getParentFile().mkdirs();
		if (plain == null || !new LocalCrypto().encryptThumbWithId(plain, target.getPath(),
				AppState.getInstance().getUserId())) {
			throw new IOException("photo not stored: " + task.filePath);
		}
		source.delete();
		setPath(task, target);
	}

	/** A private (burn-after-reading) photo stays encrypted: the data is only moved. */
	public void storePrivatePhoto(DocTask task) {
		File target = new File(AppPaths.photoDataDir, task.msgId + ".dat");
		target.getParentFile().mkdirs();
		if (new File(task.filePath).renameTo(target)) {
			setPath(task, target);
		} else {
			Logger.error(TAG, "private photo not moved: " + task.filePath);
		}
	}

	/** The message has its file: progress 100 and the file's object id. */
	public void saveMessageRecord(DocTask task) {
		Context context = AppState.getInstance().getContext();
		ChatGroupMessageTable.setLongFieldByMsgId(context, task.msgId, 100, "fileProgress");
		if (task.objectId > 0) {
			ChatGroupMessageTable.setLongFieldByMsgId(context, task.msgId, task.objectId, "fileObjectId");
		}
	}

	/** How much of the file has arrived, as the message's progress (percent). */
	public void savePartialFile(DocTask task) throws IOException {
		File part = new File(task.filePath);
		if (!part.exists()) {
			throw new IOException("no data yet: " + task.filePath);
		}
		long percent = task.totalSize > 0 ? Math.min(99, part.length() * 100 / task.totalSize) : 0;
		ChatGroupMessageTable.setLongFieldByMsgId(AppState.getInstance().getContext(), task.msgId, percent,
				"fileProgress");
	}

	private void store(DocTask task, File target) throws IOException {
		File source = new File(task.filePath);
		byte[] plain = decrypt(task, UploaderTaskDeal.read(source));
		if (plain == null) {
			throw new IOException("no key to decrypt " + task.filePath);
		}
		target.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(target);
		try {
			out.write(plain);
		} finally {
			out.close();
		}
		source.delete();
		setPath(task, target);
	}

	/** With the key the sender used: the circle's (0, peer) for keyType 0, else sender to receiver. */
	private static byte[] decrypt(DocTask task, byte[] data) {
		AesRsaCrypto crypto = new AesRsaCrypto();
		if (task.keyType == 0) {
			return crypto.aesDecrypt(data, 0, task.peerId, task.keyType);
		}
		byte[] plain = crypto.aesDecrypt(data, task.senderId, task.receiverId, task.keyType);
		return plain != null ? plain : crypto.aesDecrypt(data, task.senderId, task.senderId, task.keyType);
	}

	private static void setPath(DocTask task, File file) {
		// filePath stays the download's data file, which the download manager deletes after storing
		task.subPath = file.getPath();
		ChatGroupMessageTable.setEncryptedFieldByMsgId(AppState.getInstance().getContext(), task.taskKey,
				file.getPath(), "subMessage", AppState.getInstance().getUserId());
	}
}
