/*
 * Positive-button handler for the confirmation from item 0 of DropboxFolderDialogListener. It
 * calls clearRoot on a SyveViaManager for the selected folder's path, then reloads the current
 * directory.
 */
package app.syvevia.ui;

import android.view.View;

import app.util.ClickGuard;
import ws.cysano.im.ui.private_document.DropboxListActivity;

public class DropboxSearchClickListener implements View.OnClickListener {
    public final DropboxFolderDialogListener owner;

    public DropboxSearchClickListener(DropboxFolderDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // A rapid second tap returns early, so clearRoot runs once per confirmation.
        if (ClickGuard.isRapidClick()) {
            return;
        }
        SyveViaManager manager = new SyveViaManager(owner.activity,
                DropboxListActivity.getSelectedDoc(owner.activity).filePath);
        manager.clearRoot();
        DropboxListActivity.loadLocalDirectoryFromOuter(owner.activity,
                DropboxListActivity.getCurrentPath(owner.activity));
    }
}
