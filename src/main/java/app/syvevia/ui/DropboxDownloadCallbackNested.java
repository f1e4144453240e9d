/*
 * Does the same forwarding as the plain download callback, but for folder taps: the activity is
 * reached through the parent listener's owner, and the entry goes to its update handler as what 1,
 * arg1 1.
 */
package app.syvevia.ui;

import android.os.Message;

import com.dropbox.client2.DropboxAPI;

import app.dropbox.transfer.DownloadHelper;
import ws.cysano.im.ui.private_document.DropboxListActivity;

public class DropboxDownloadCallbackNested implements DownloadHelper.DropboxEntryListener {

    public final DropboxFolderClickListener parent;
    public DropboxDownloadCallbackNested(DropboxFolderClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onEntry(DropboxAPI.Entry entry) {
        // Dropped once the activity is destroyed, so no message is posted for a dead screen.
        if(!DropboxListActivity.isActivityDestroyed()) {
            Message msg = DropboxListActivity.getUpdateHandler(parent.owner.activity).
                    obtainMessage(1);
            msg.obj = entry;
            msg.arg1 = 1;
            DropboxListActivity.getUpdateHandler(parent.owner.activity).sendMessage(msg);
        }

    }

}
