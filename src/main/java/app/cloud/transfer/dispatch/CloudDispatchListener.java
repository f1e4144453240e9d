package app.cloud.transfer.dispatch;

import app.cloud.transfer.item.msg.CloudMsgItem;

/** Takes the cloud message items that are ready to be uploaded. */
public interface CloudDispatchListener {
	void upload(CloudMsgItem msgItem, String encryKey);
}
