/*
 * Forwards each entry delivered by a Dropbox download helper to the list screen's update handler
 * as what 1 with arg1 1, which loads the entry into the list.
 */
package app.syvevia.ui;

import android.os.Message;

import com.dropbox.client2.DropboxAPI;

import app.dropbox.transfer.DownloadHelper;
import ws.cysano.im.ui.private_document.DropboxListActivity;

public class DropboxDownloadCallback implements DownloadHelper.DropboxEntryListener{

    public final DropboxListActivity activity;
	public DropboxDownloadCallback(DropboxListActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onEntry(DropboxAPI.Entry entry) {
        // A null entry still posts, and DropboxHandler then only closes the progress dialog and
        // ends any pending authentication.
        if(!DropboxListActivity.isActivityDestroyed()) {
            Message msg = DropboxListActivity.getUpdateHandler(activity).
                    obtainMessage(1);
            msg.obj = entry;
            msg.arg1 = 1;
            DropboxListActivity.getUpdateHandler(activity).sendMessage(msg);
        }
	}
	
}
