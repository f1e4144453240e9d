package app.backup.info;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;

import app.cloud.transfer.item.BackupContent;
import app.cloud.transfer.item.CloudBackUpItem;
import app.cloud.transfer.item.CloudBackUpQueue;
import app.model.net.CookieKeys;
import app.util.Logger;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.S3CloudUploadResult;

/**
 * Uploads the file of one backup item (index in the queue) to the cloud space, under its cloud
 * path (its file name when it has none), and reports message 101: arg1 the index, arg2 1 when a
 * file was sent or -1 when there was nothing to send, obj the Boolean outcome.
 */
public class CloudFileTask extends Thread {

	private static final String TAG = "CloudFileTask";

	public final Context context;
	public final CloudBackUpQueue list;
	public final int index;
	public final Handler handler;

	public CloudFileTask(Context context, CloudBackUpQueue list, int index, Handler handler) {
		this.context = context;
		this.list = list;
		this.index = index;
		this.handler = handler;
	}

	@Override
	public void run() {
		CloudBackUpItem item = list.getItem(index);
		BackupContent content = item == null ? null : item.content;
		boolean result = false;
		int dealt = -1;
		if (content != null && content.state != 0) {
			result = true;
		} else if (content != null && !TextUtils.isEmpty(content.value) && new File(content.value).isFile()) {
			String remote = TextUtils.isEmpty(content.key) ? new File(content.value).getName() : content.key;
			S3CloudUploadResult upload = Jucore.getInstance().getS3StorageInstance().UploadSmallFileToCloud(
					content.value, remote, "", "", "", "application/octet-stream", CookieKeys.bindedEmail,
					CookieKeys.cloudToken);
			result = upload != null && upload.completed;
			if (result) {
				content.state = 1;
				dealt = 1;
			}
		}
		Logger.info(TAG, "upload index " + index + " = " + result);
		handler.obtainMessage(101, index, dealt, Boolean.valueOf(result)).sendToTarget();
	}
}
