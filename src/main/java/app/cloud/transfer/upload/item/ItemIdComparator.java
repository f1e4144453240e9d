package app.cloud.transfer.upload.item;

import java.util.Comparator;

import app.cloud.transfer.item.msg.CloudMsgItem;

/** Orders cloud message items by their row id, oldest first. */
public class ItemIdComparator implements Comparator<CloudMsgItem> {
	@Override
	public int compare(CloudMsgItem a, CloudMsgItem b) {
		return Long.compare(a.itemId, b.itemId);
	}
}
