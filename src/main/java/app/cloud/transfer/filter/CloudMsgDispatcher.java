package app.cloud.transfer.filter;

import java.io.File;

import app.cloud.transfer.CloudBackUpManager;
import app.cloud.transfer.item.msg.CloudMsgItem;
import app.model.net.AppPaths;
import app.model.net.CookieKeys;

/**
 * Hands the new cloud message items on: a file item still to be sent goes to the upload (the
 * backup manager), one already sent only frees its staged copy. A block item waits for the
 * backup's message queue, which sends it (CloudMsgSender makes its file) and then the message
 * database that lists it.
 */
public final class CloudMsgDispatcher {

	private CloudMsgDispatcher() {
	}

	public static void dispatchPending(CloudMsgItem item) {
		if (CloudMsgItem.MODULE_BLOCK.equals(item.module)) {
			return;
		}
		CloudBackUpManager.getInstance().upload(item, CookieKeys.cloudAesKey);
	}

	public static void dispatchDone(CloudMsgItem item) {
		if (item.fileName != null) {
			File staged = new File(AppPaths.cloudMsgDir + item.fileName);
			if (staged.isFile()) {
				staged.delete();
			}
		}
	}
}
