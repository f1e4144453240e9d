package app.backup.info.msg;

import android.content.Context;
import android.os.Handler;

import app.cloud.transfer.filter.CloudMsgSender;
import app.cloud.transfer.item.CloudBackUpItem;
import app.cloud.transfer.item.CloudBackUpQueue;
import app.cloud.transfer.item.msg.CloudMsgItem;
import app.model.net.CookieKeys;

/**
 * Uploads one cloud message item of the queue (CloudMsgSender) and reports message 103: arg1 the
 * index, arg2 1 when it was sent or -1 when it had been sent before, obj the Boolean outcome.
 */
public class CloudMsgTask extends Thread {

	public final Context context;
	public final CloudBackUpQueue list;
	public final int index;
	public final Handler handler;

	public CloudMsgTask(Context context, CloudBackUpQueue list, int index, Handler handler) {
		this.context = context;
		this.list = list;
		this.index = index;
		this.handler = handler;
	}

	@Override
	public void run() {
		CloudBackUpItem item = list.getItem(index);
		CloudMsgItem msgItem = item == null ? null : item.msgItem;
		boolean result;
		int dealt = -1;
		if (msgItem != null && msgItem.sentFlag == 1) {
			result = true;
		} else {
			result = CloudMsgSender.send(msgItem, CookieKeys.cloudAesKey, context);
			if (result) {
				msgItem.sentFlag = 1;
				dealt = 1;
			}
		}
		handler.obtainMessage(103, index, dealt, Boolean.valueOf(result)).sendToTarget();
	}
}
