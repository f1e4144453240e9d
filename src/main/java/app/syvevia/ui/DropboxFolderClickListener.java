/*
 * Positive-button handler for the confirmation dialog that DropboxItemDialogListener shows for
 * item 1. It starts a DropboxBatchTask on the selected Dropbox entry, which reports through
 * DropboxDownloadCallbackNested.
 */
package app.syvevia.ui;

import android.view.View;

import java.util.ArrayList;

import app.dropbox.transfer.DropboxBatchTask;
import app.util.ClickGuard;
import ws.cysano.im.ui.private_document.DropboxListActivity;

public class DropboxFolderClickListener implements View.OnClickListener {
    public final DropboxItemDialogListener owner;

    public DropboxFolderClickListener(DropboxItemDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Ignoring rapid repeat taps keeps one confirmation from starting the batch task twice.
        if (ClickGuard.isRapidClick()) {
            return;
        }

        ArrayList<String> paths = new ArrayList<String>();
        paths.add(DropboxListActivity.getSelectedDoc(owner.activity).filePath);
        // The task receives an array holding one list, and that list holds only the selected
        // entry's path.
        new DropboxBatchTask(
                new DropboxDownloadCallbackNested(this),
                DropboxListActivity.getDropboxApi(owner.activity),
                DropboxListActivity.getDropboxPath(owner.activity)
                ).execute(new ArrayList[]{paths});
    }
}
