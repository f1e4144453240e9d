/*
 * Performs the confirmed delete from the Dropbox list screen: it deletes the selected document's
 * local file and reloads the sdcard directory at the current file so the listing reflects the
 * removal.
 */
package app.syvevia.ui;

import android.view.View;

import java.io.File;

import app.util.ClickGuard;
import app.util.FileUtils;
import ws.cysano.im.ui.private_document.DropboxListActivity;

public class DropboxDeleteClickListener implements android.view.View.OnClickListener {

    public final DropboxActionDialogListener listener;

    public DropboxDeleteClickListener (DropboxActionDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View arg0) {
        // Ignores taps that arrive too quickly after the previous one.
        if(ClickGuard.isFastClick()) {
            return;
        }

        File deleteFile = new File(DropboxListActivity.getSelectedDoc(listener.activity).filePath);
        FileUtils.deleteFile(deleteFile);
        DropboxListActivity.loadSdcardDirectoryFromOuter(listener.activity,
                DropboxListActivity.getCurrentFile(listener.activity));
    }

}
