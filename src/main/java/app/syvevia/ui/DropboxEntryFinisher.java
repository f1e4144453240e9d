/*
 * Adapts a Dropbox entry callback into closing a screen: when any entry arrives, the response is
 * ignored and the listener's owner activity is finished.
 */
package app.syvevia.ui;

import com.dropbox.client2.DropboxAPI;

import app.dropbox.transfer.DownloadHelper;
import ws.cysano.im.ui.private_document.SyveViaCheckListActivity;

public class DropboxEntryFinisher implements DownloadHelper.DropboxEntryListener {

	public final SyveViaCheckListActivity.DeleteClickListener activity;

	public DropboxEntryFinisher(SyveViaCheckListActivity.DeleteClickListener activity) {
		this.activity = activity;
	}

	@Override
	public void onEntry(DropboxAPI.Entry response) {
		activity.owner.finish();
	}

}
