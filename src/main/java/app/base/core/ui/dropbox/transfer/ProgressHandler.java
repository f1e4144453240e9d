package app.base.core.ui.dropbox.transfer;

import android.os.Handler;
import android.os.Message;

import app.secure.client.core.doc.DocRecord;
import ws.cysano.im.ui.vault.doc.DownloadUploadInfoActivity;

/**
 * The transfer screen's handler. Message 3 comes 800 ms after a row of presentItems (at arg1)
 * finished: the row leaves the running list for the top of the finished (log) list.
 */
public class ProgressHandler extends Handler {
	public final DownloadUploadInfoActivity activity;

	public ProgressHandler(DownloadUploadInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 3 || activity.presentItems == null || msg.arg1 >= activity.presentItems.size()) {
			return;
		}
		DocRecord finished = activity.presentItems.remove(msg.arg1);
		if (activity.logItems != null) {
			activity.logItems.add(0, finished);
		}
		activity.refreshViews();
	}
}
