package app.cloud.transfer.item;

import app.cloud.transfer.item.msg.CloudMsgItem;

/**
 * An entry of the backup or restore queue: a block of messages (type 10, msgItem) or a file
 * (content).
 */
public class CloudBackUpItem {
	public static final int TYPE_MESSAGE = 10;

	public int type;
	public CloudMsgItem msgItem;
	/** The file. */
	public BackupContent content;

	public CloudBackUpItem() {
	}

	public CloudBackUpItem(CloudMsgItem msgItem) {
		this.type = TYPE_MESSAGE;
		this.msgItem = msgItem;
	}

	public CloudBackUpItem(BackupContent content) {
		this.type = content.type;
		this.content = content;
	}
}
