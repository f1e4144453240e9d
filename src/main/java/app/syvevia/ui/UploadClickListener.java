/*
 * Runs on the confirmation dialog's OK button and is guarded against quick repeat taps; the batch
 * task receives a one-item path list, the Dropbox client and the destination folder.
 */
package app.syvevia.ui;

import android.view.View;

import java.util.ArrayList;

import app.dropbox.transfer.DropboxBatchTask;
import app.util.ClickGuard;
import ws.cysano.im.ui.private_document.PrivateDocumentActivity;

/**
 * Uploads the selected document to the current Dropbox path. Each result comes back through
 * SyveViaUploadCallback.
 */
public class UploadClickListener implements android.view.View.OnClickListener {

    public final SyveViaDownloadDialogListener listener;

    public UploadClickListener (SyveViaDownloadDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View arg0) {
        // A second tap within the guard window returns before another batch starts.
        if(ClickGuard.isFastClick()) {
            return;
        }

        // The batch task takes a list, so the single selected path is wrapped in one.
        ArrayList<String> selected = new ArrayList<String>();
        selected.add(PrivateDocumentActivity.getSelectedData(listener.activity).filePath);
        DropboxBatchTask task = new DropboxBatchTask(new SyveViaUploadCallback(this),
                PrivateDocumentActivity.getDropboxApi(listener.activity),
                PrivateDocumentActivity.getDropboxPath(listener.activity));
        task.execute(selected);

    }

}
