/*
 * Dropbox loader callback that forwards a loaded entry to the activity's handler as message 1,
 * with arg1 set to 1, so the listing is shown on the handler's thread.
 */
package app.syvevia.ui;

import android.os.Message;

import com.dropbox.client2.DropboxAPI;

import app.dropbox.transfer.DownloadHelper;

import ws.cysano.im.ui.private_document.SyveViaFolderActivity;

public class FolderEntryListener implements DownloadHelper.DropboxEntryListener {
    public final SyveViaFolderActivity activity;

    public FolderEntryListener(SyveViaFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEntryLoaded(DropboxAPI.Entry entry) {
        // Posts only when the activity's static isActive flag is false; otherwise the entry is
        // dropped.
        if (!SyveViaFolderActivity.isActive()) {
            Message handlerMsg = SyveViaFolderActivity.getHandler(activity).obtainMessage(1);
            handlerMsg.obj = entry;
            handlerMsg.arg1 = 1;
            SyveViaFolderActivity.getHandler(activity).sendMessage(handlerMsg);
        }
    }
}
