/*
 * Background job that queues a Dropbox upload for each selected document, then posts message 2 so
 * the handler opens the transfer screen and finishes the activity. Each upload goes to the
 * activity's Dropbox path, under a name made unique against the current file names. A transfer
 * record is saved first so that its id can be handed to the upload task.
 */
package app.syvevia.ui;

import app.core.callback.LocalCrypto;
import app.dropbox.transfer.DropboxUploadTask;
import app.dropbox.transfer.TransferManager;

import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.im.ui.private_document.SyveViaFolderActivity;

public class ImportDocsThread extends Thread {
    public final SyveViaFolderActivity activity;

    public ImportDocsThread(SyveViaFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Runs only once per activity: importAllowed is cleared before queuing, so a second start
        // returns at once.
        if (!SyveViaFolderActivity.isImportAllowed(activity)) {
            return;
        }
        SyveViaFolderActivity.setImportAllowed(activity, false);

        LocalCrypto localCrypto = new LocalCrypto();
        for (SyveViaData docData : SyveViaFolderActivity.getSelectedDocs(activity)) {
            String filePath = docData.filePath;

            String uniqueName = SyveViaUtils.uniqueName(docData.name, SyveViaFolderActivity.getFileNames(activity));
            String uploadPath = SyveViaFolderActivity.getDropboxPath(activity) + "/" + uniqueName;

            final String mimetype = null;
            final int accountType = 0;

            // The returned record id ties the queued task to the saved record; the Dropbox type is
            // passed as a string.
            int record = SyveViaUtils.saveRecord(filePath, uploadPath, false, docData.size, mimetype, "" + SyveViaFolderActivity.getDropboxType(activity));
            DropboxUploadTask task = new DropboxUploadTask(SyveViaFolderActivity.getDropboxApi(activity), uploadPath, docData, mimetype, accountType, record, null);
            TransferManager.getInstance().enqueueUpload(task);
        }

        // Posted once after the loop, without waiting for any upload to finish.
        SyveViaFolderActivity.getHandler(activity).obtainMessage(2).sendToTarget();
    }
}
