package app.cloud.transfer.filter;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import app.aeskey.MsgCloudDbTableOperation;
import app.cloud.transfer.item.msg.CloudMsgItem;
import app.core.callback.LocalCrypto;
import app.model.net.AppPaths;
import app.model.net.CookieKeys;
import app.util.Logger;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.S3CloudUploadResult;

/**
 * Uploads one cloud message item: its file, encrypted with the cloud key, goes to the item's
 * cloud path (its file name when it has none); the item is then marked sent (status 1).
 */
public final class CloudMsgSender {

	private static final String TAG = "CloudMsgSender";

	private CloudMsgSender() {
	}

	public static boolean send(CloudMsgItem item, String encryKey, Context context) {
		if (item == null || TextUtils.isEmpty(item.localPath) || !new File(item.localPath).isFile()) {
			Logger.info(TAG, "nothing to send");
			return false;
		}
		String remote = TextUtils.isEmpty(item.cloudPath) ? new File(item.localPath).getName() : item.cloudPath;
		new File(AppPaths.UPLOAD_DIR).mkdirs();
		String staged = AppPaths.UPLOAD_DIR + new File(remote).getName() + ".enc";
		boolean sent = false;
		if (new LocalCrypto().encryptFile(item.localPath, staged, encryKey)) {
			S3CloudUploadResult result = Jucore.getInstance().getS3StorageInstance().UploadSmallFileToCloud(staged,
					remote, "", "", "", "application/octet-stream", CookieKeys.bindedEmail, CookieKeys.cloudToken);
			sent = result != null && result.completed;
		}
		new File(staged).delete();
		if (sent) {
			item.status = 1;
			MsgCloudDbTableOperation.updateStatusById(item.itemId, 1, "BCL_I_STATUS");
		}
		Logger.info(TAG, "send " + remote + " = " + sent);
		return sent;
	}
}
