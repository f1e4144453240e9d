/*
 * After a fast-click guard, builds a manifest writer over the selected document's path, has it
 * delete its files, and reopens the current local folder so the listing is refreshed.
 */
package app.syvevia.ui;

import android.view.View;

import app.util.ClickGuard;
import ws.cysano.im.ui.private_document.PrivateDocumentActivity;

public class ExportClickListener implements android.view.View.OnClickListener {

    public final SyveViaOptionsListener parent;
    public ExportClickListener(SyveViaOptionsListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View arg0) {
        // Quick repeat taps are dropped here.
        if(ClickGuard.isFastClick()) {
            return;
        }

        SyveViaManifestWriter manifest = new SyveViaManifestWriter(parent.activity,
                PrivateDocumentActivity.getSelectedData(parent.activity).filePath);
        manifest.deleteFiles();
        PrivateDocumentActivity.openLocalFolder(parent.activity, PrivateDocumentActivity.getCurrentPath(parent.activity));
    }

}
