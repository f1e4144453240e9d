/*
 * Forwards each entry returned by the upload batch to the private document screen's handler as
 * what 1, arg1 1; the activity is reached through the upload listener's dialog listener.
 */
package app.syvevia.ui;

import android.os.Message;

import com.dropbox.client2.DropboxAPI;

import app.dropbox.transfer.DownloadHelper;
import ws.cysano.im.ui.private_document.PrivateDocumentActivity;

public class SyveViaUploadCallback implements DownloadHelper.DropboxEntryListener {

    public final UploadClickListener listener;
    public SyveViaUploadCallback(UploadClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onEntry(DropboxAPI.Entry entry) {
        // Skips posting once the activity is destroyed.
        if(!PrivateDocumentActivity.isActivityDestroyed()) {
            Message msg = PrivateDocumentActivity.getHandler(listener.listener.activity).
                    obtainMessage(1);
            msg.obj = entry;
            msg.arg1 = 1;
            PrivateDocumentActivity.getHandler(listener.listener.activity).sendMessage(msg);
        }
    }

}
