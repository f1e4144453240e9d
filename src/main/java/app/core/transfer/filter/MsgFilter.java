package app.core.transfer.filter;

import java.io.File;

import app.aeskey.MsgCloudDbTableOperation;
import app.cloud.transfer.item.msg.CloudMsgItem;

/**
 * Restores a media item of the message backup. Its file was downloaded and decrypted back to its
 * own path (localPath) by the restore task; an item whose file is not there is marked as not
 * downloaded, so that the next restore fetches it again.
 */
public class MsgFilter {

	/** Whether the item's file is back in place. */
	public static boolean restore(CloudMsgItem item, String cherryPath) {
		if (item == null) {
			return false;
		}
		if (item.localPath != null && new File(item.localPath).isFile()) {
			return true;
		}
		if (item.downloaded != 0) {
			item.downloaded = 0;
			MsgCloudDbTableOperation.updateStatusById(item.itemId, 0, "BCL_I_DOWNLOADED");
		}
		return false;
	}
}
