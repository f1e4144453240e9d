/*
 * Background job that moves the selected items into the activity's current folder: files together
 * with their manifests, folders as whole directories. A folder whose name already exists there
 * stops the loop, and message 5 is posted instead of the success message 4.
 */
package app.syvevia.ui;

import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.im.ui.private_document.SyveViaFolderActivity;

public class MoveFoldersThread extends Thread {
    public final SyveViaFolderActivity activity;

    public MoveFoldersThread(SyveViaFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean moveSuccess = true;
        for (final SyveViaData pDoc : SyveViaFolderActivity.getSelectedDocs(activity)) {
            if (!pDoc.type.equals("folder")) {
                // Only the in-memory name is made unique; the moved files keep their on-disk
                // names.
                pDoc.name = SyveViaUtils.uniqueName(pDoc.name, SyveViaFolderActivity.getFileNames(activity));
                new SyveViaManifestWriter(activity, pDoc.filePath).moveTo(SyveViaFolderActivity.getCurrentPath(activity));
            } else {
                if (SyveViaFolderActivity.getFolderNames(activity).contains(pDoc.name)) {
                    moveSuccess = false;
                    SyveViaFolderActivity.getHandler(activity).obtainMessage(5).sendToTarget();
                    // Items moved before the clash stay moved; nothing is rolled back.
                    break;
                } else {
                    SyveViaUtils.moveDirectory(pDoc.filePath, SyveViaFolderActivity.getCurrentPath(activity));
                }
            }
        }
        if (moveSuccess) {
            SyveViaFolderActivity.getHandler(activity).obtainMessage(4).sendToTarget();
        }
    }
}
