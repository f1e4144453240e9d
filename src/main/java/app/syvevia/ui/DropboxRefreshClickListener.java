/*
 * Positive-button handler for the confirmation from option 3 of DropboxOptionsDialogListener. It
 * calls deleteFiles on a SyveViaManifestWriter built for the selected entry's path, then reloads
 * the current directory.
 */
package app.syvevia.ui;

import android.view.View;

import app.util.ClickGuard;
import ws.cysano.im.ui.private_document.DropboxListActivity;

public class DropboxRefreshClickListener implements View.OnClickListener
{
    public final DropboxOptionsDialogListener owner;

    public DropboxRefreshClickListener(DropboxOptionsDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view)
    {
        if (ClickGuard.isRapidClick()) {
            return;
        }
        SyveViaManifestWriter manager = new SyveViaManifestWriter(owner.activity, DropboxListActivity.getSelectedDoc(owner.activity).filePath);

        manager.deleteFiles();
        // Reloading after deleteFiles lets the listing reflect its outcome.
        DropboxListActivity.loadLocalDirectoryFromOuter(owner.activity, DropboxListActivity.getCurrentPath(owner.activity));
    }
}
