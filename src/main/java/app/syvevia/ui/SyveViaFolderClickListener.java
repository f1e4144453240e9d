/*
 * Positive-button handler for the confirmation from item 0 of SyveViaFolderDialogListener. It
 * calls clearRoot on a SyveViaManager for the selected entry's path, then reopens the current
 * local folder so the listing reflects the result.
 */
package app.syvevia.ui;

import android.view.View;

import ws.cysano.im.ui.private_document.PrivateDocumentActivity;
import app.util.ClickGuard;

public class SyveViaFolderClickListener implements View.OnClickListener
{
    public final SyveViaFolderDialogListener owner;

    public SyveViaFolderClickListener(SyveViaFolderDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view)
    {
        if (ClickGuard.isRapidClick()) {
            return;
        }

        SyveViaManager manager = new SyveViaManager(owner.activity, PrivateDocumentActivity.getSelectedData(owner.activity).filePath);
        manager.clearRoot();
        PrivateDocumentActivity.openLocalFolder(owner.activity, PrivateDocumentActivity.getCurrentPath(owner.activity));
    }
}
