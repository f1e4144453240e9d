package app.backup.info;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;

import app.aeskey.MsgCloudDbTableOperation;
import app.cloud.transfer.item.BackupContent;
import app.cloud.transfer.item.CloudBackUpItem;
import app.cloud.transfer.item.CloudBackUpQueue;
import app.cloud.transfer.item.msg.CloudMsgItem;
import app.cloud.transfer.filter.CloudMsgSender;
import app.model.net.CookieKeys;
import app.util.Logger;
import k.a.a.h.crypto.AesCipher;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.note.DisplayNoteContentActivity;

/**
 * Downloads one item of a restore (index in the queue) from the cloud space to its local path; a
 * message item, stored encrypted with the cloud key, is decrypted there. Reports message 201:
 * arg1 the index, arg2 1 when a file came down or -1 when it was there before, obj the Boolean
 * outcome. bclDbPath is the restore's item database.
 */
public class RestoreTask extends Thread {

	private static final String TAG = "RestoreTask";

	public final Context context;
	public final String bclDbPath;
	public final CloudBackUpQueue queue;
	public final int index;
	public final Handler handler;

	public RestoreTask(Context context, String bclDbPath, CloudBackUpQueue queue, int index, Handler handler) {
		this.context = context;
		this.bclDbPath = bclDbPath;
		this.queue = queue;
		this.index = index;
		this.handler = handler;
	}

	@Override
	public void run() {
		CloudBackUpItem item = queue.get(index);
		boolean result = false;
		int dealt = -1;
		if (item != null && item.type == CloudBackUpItem.TYPE_MESSAGE && item.msgItem != null) {
			CloudMsgItem msgItem = item.msgItem;
			if (msgItem.downloaded == 1) {
				result = true;
			} else if (download(msgItem.localPath + ".enc", msgItem.cloudPath)) {
				byte[] plain = new AesCipher().decryptAesPkcs7(DisplayNoteContentActivity.readFileBytes(msgItem.localPath + ".enc"),
						CloudMsgSender.keyBytes(CookieKeys.cloudAesKey));
				result = plain != null && CloudMsgSender.writeBytes(msgItem.localPath, plain);
				new File(msgItem.localPath + ".enc").delete();
				if (result) {
					msgItem.downloaded = 1;
					MsgCloudDbTableOperation.updateStatusById(msgItem.itemId, 1, "BCL_I_DOWNLOADED");
					dealt = 1;
				}
			}
		} else if (item != null) {
			BackupContent content = item.content;
			if (content != null && content.state != 0) {
				result = true;
			} else if (content != null && download(content.value, content.key)) {
				content.state = 1;
				result = true;
				dealt = 1;
			}
		}
		Logger.info(TAG, "restore index " + index + " = " + result);
		handler.obtainMessage(201, index, dealt, Boolean.valueOf(result)).sendToTarget();
	}

	private static boolean download(String localPath, String cloudPath) {
		if (TextUtils.isEmpty(localPath) || TextUtils.isEmpty(cloudPath)) {
			return false;
		}
		File file = new File(localPath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		return Jucore.getInstance().getS3StorageInstance().DownloadFileFromCloud(localPath, cloudPath, "", "", "",
				CookieKeys.bindedEmail, CookieKeys.cloudToken) && file.length() > 0;
	}
}
