/*
 * Relays a Dropbox folder-creation result to the list screen by posting what 1, arg1 5 and the
 * entry to the activity's update handler.
 */
package app.syvevia.ui;

import android.os.Message;

import com.dropbox.client2.DropboxAPI;

import app.dropbox.transfer.DownloadHelper;
import ws.cysano.im.ui.private_document.DropboxListActivity;

public class CreateFolderCallback implements DownloadHelper.DropboxEntryListener {

    public final CreateFolderClickListener2 parent;

    public CreateFolderCallback(CreateFolderClickListener2 parent) {
        this.parent = parent;
    }

    @Override
    public void onEntry(DropboxAPI.Entry entry) {
        // Skipped once the activity is destroyed; otherwise a null entry reaches DropboxHandler,
        // which shows it as a duplicate folder name.
        if(!DropboxListActivity.isActivityDestroyed()) {
            // what 1: entry loaded, arg1 5: result of a folder creation
            Message msg = DropboxListActivity.getUpdateHandler(parent.activity).
                    obtainMessage(1);
            msg.obj = entry;
            msg.arg1 = 5;
            DropboxListActivity.getUpdateHandler(parent.activity).sendMessage(msg);
        }
    }

}
