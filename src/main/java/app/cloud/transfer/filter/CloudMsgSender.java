package app.cloud.transfer.filter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.aeskey.MsgCloudDbTableOperation;
import app.cloud.transfer.item.msg.CloudMsgItem;
import app.model.net.AppPaths;
import app.model.net.CookieKeys;
import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.DatabaseUtil;
import app.util.Logger;
import k.a.a.h.crypto.AesCipher;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.S3CloudUploadResult;
import ws.cysano.im.ui.note.DisplayNoteContentActivity;

/**
 * Uploads one cloud message item: its file, encrypted with the cloud key (AES, the key's Base64
 * decoded), goes to the item's cloud path (CookieKeys.msgRemoteDir and its file name when it has
 * none); the item is then marked sent (status 1) and keeps its paths. A block
 * item's file is made here, each time it is sent: a database holding the block's rows of
 * chatgroupmessage (what MsgRestoreManager reads back), staged as the item's fileName in
 * AppPaths.cloudMsgDir and sent to CookieKeys.msgRemoteDir.
 */
public final class CloudMsgSender {

	private static final String TAG = "CloudMsgSender";

	private CloudMsgSender() {
	}

	public static boolean send(CloudMsgItem item, String encryKey, Context context) {
		if (item != null && CloudMsgItem.MODULE_BLOCK.equals(item.module)) {
			writeBlock(item, context);
		}
		if (item == null || TextUtils.isEmpty(item.localPath) || !new File(item.localPath).isFile()) {
			Logger.info(TAG, "nothing to send");
			return false;
		}
		if (TextUtils.isEmpty(item.cloudPath)) {
			item.cloudPath = CookieKeys.msgRemoteDir + new File(item.localPath).getName();
		}
		String remote = item.cloudPath;
		new File(AppPaths.UPLOAD_DIR).mkdirs();
		String staged = AppPaths.UPLOAD_DIR + new File(remote).getName() + ".enc";
		boolean sent = false;
		byte[] sealed = new AesCipher().encryptAesPkcs7(DisplayNoteContentActivity.readFileBytes(item.localPath), keyBytes(encryKey));
		if (sealed != null && writeBytes(staged, sealed)) {
			S3CloudUploadResult result = Jucore.getInstance().getS3StorageInstance().UploadSmallFileToCloud(staged,
					remote, "", "", "", "application/octet-stream", CookieKeys.bindedEmail, CookieKeys.cloudToken);
			sent = result != null && result.completed;
		}
		new File(staged).delete();
		if (CloudMsgItem.MODULE_BLOCK.equals(item.module)) {
			new File(item.localPath).delete();
		}
		if (sent) {
			item.status = 1;
			MsgCloudDbTableOperation.updateStatusById(item.itemId, 1, "BCL_I_STATUS");
			MsgCloudDbTableOperation.updateLocalPathAndCloudPathById(item.itemId, item.localPath, item.cloudPath, item.size,
					item.metadata);
		}
		Logger.info(TAG, "send " + remote + " = " + sent);
		return sent;
	}

	/** Writes the block's messages into the item's staged file: its local path, cloud path and size (its row keeps them once sent). */
	private static void writeBlock(CloudMsgItem item, Context context) {
		File file = new File(AppPaths.cloudMsgDir + item.fileName);
		file.getParentFile().mkdirs();
		file.delete();
		String source = DatabaseUtil.getHelper(context).getWritableDatabase().getPath();
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openOrCreateDatabase(file, null);
			db.execSQL("ATTACH DATABASE ? AS src", new Object[] {source});
			db.execSQL("CREATE TABLE " + ChatGroupMessageTable.TABLE + " AS SELECT * FROM src." + ChatGroupMessageTable.TABLE
					+ " WHERE block = ?", new Object[] {item.blockId});
			db.execSQL("DETACH DATABASE src");
		} catch (Exception e) {
			Logger.error(TAG, "writeBlock: " + e.getMessage());
			file.delete();
			return;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		item.localPath = file.getPath();
		item.cloudPath = CookieKeys.msgRemoteDir + item.fileName;
		item.size = file.length();
	}

	/**
	 * The cloud key's bytes (null when there is none): the app keeps it as Base64, URL-safe from the
	 * space url's receivers, plain from CloudKeyDownloadThread.
	 */
	public static byte[] keyBytes(String key) {
		return TextUtils.isEmpty(key) ? null : Base64.decode(key.replace('+', '-').replace('/', '_'), Base64.URL_SAFE);
	}

	/** Writes the bytes as the file; false when it can't be written. */
	public static boolean writeBytes(String path, byte[] data) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				out.write(data);
				return true;
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Logger.error(TAG, "write " + path + ": " + e.getMessage());
			return false;
		}
	}
}
