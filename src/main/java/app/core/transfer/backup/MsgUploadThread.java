package app.core.transfer.backup;

import android.os.Handler;

import app.cloud.transfer.filter.CloudMsgSender;
import app.cloud.transfer.item.CloudBackUpItem;
import app.cloud.transfer.item.CloudBackUpQueue;
import app.cloud.transfer.item.msg.CloudMsgItem;
import app.model.net.CookieKeys;
import ws.cysano.im.service.CMCoreService;

/**
 * Sends the message item at one index of the cloud queue (CloudMsgSender) and reports message
 * 203 to the service's handler: arg1 the index, arg2 the index as the key of its attempt counter,
 * obj the Boolean outcome. An item sent before counts as done; an entry that is no message item
 * has nothing to send and counts as failed.
 */
public class MsgUploadThread extends Thread {
	public final CMCoreService service;
	/** The database the queue was read from; "" for the app's own. */
	public final String dbPath;
	public final CloudBackUpQueue list;
	public final int index;
	public final Handler handler;

	public MsgUploadThread(CMCoreService service, String dbPath, CloudBackUpQueue list, int index, Handler handler) {
		this.service = service;
		this.dbPath = dbPath;
		this.list = list;
		this.index = index;
		this.handler = handler;
	}

	@Override
	public void run() {
		CloudBackUpItem item = list == null ? null : list.getItem(index);
		CloudMsgItem msgItem = item != null && item.type == CloudBackUpItem.TYPE_MESSAGE ? item.msgItem : null;
		boolean result = false;
		if (msgItem != null) {
			result = msgItem.sentFlag == 1 || CloudMsgSender.send(msgItem, CookieKeys.cloudAesKey, service);
			if (result) {
				msgItem.sentFlag = 1;
			}
		}
		if (handler != null) {
			handler.obtainMessage(203, index, index, Boolean.valueOf(result)).sendToTarget();
		}
	}
}
