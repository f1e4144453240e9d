package app.cloud.transfer.upload.item;

import java.util.Comparator;

import app.cloud.transfer.item.msg.CloudMsgItem;

/** Orders cloud message items by their time stamp, oldest first. */
public class ItemTimeComparator implements Comparator<CloudMsgItem> {
	@Override
	public int compare(CloudMsgItem a, CloudMsgItem b) {
		return Double.compare(a.timestamp, b.timestamp);
	}
}
