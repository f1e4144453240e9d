/*
 * Confirms deletion of the selected private document: after a fast-click guard, it deletes the
 * selected file from disk and reloads the folder listing at the current file so the item
 * disappears.
 */
package app.syvevia.ui;

import android.view.View;

import java.io.File;

import app.util.ClickGuard;
import app.util.FileUtils;
import ws.cysano.im.ui.private_document.PrivateDocumentActivity;

public class DeleteConfirmClickListener implements View.OnClickListener {

    public final SyveViaActionDialogListener parent;

    public DeleteConfirmClickListener(SyveViaActionDialogListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        // Repeated quick taps return here, so the delete runs once.
        if(ClickGuard.isFastClick()) {
            return;
        }

        File file = new File(PrivateDocumentActivity.getSelectedData(parent.activity).filePath);
        FileUtils.deleteFile(file);
        PrivateDocumentActivity.loadSdFolder(parent.activity, PrivateDocumentActivity.getCurrentFile(parent.activity));
    }
}
