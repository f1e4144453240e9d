/*
 * Handles the item dialog for a single Dropbox file. Item 0 records and queues a download into a
 * per-user temp path and then opens DownloadUploadInfoActivity, subject to a five-transfer limit
 * unless the user is premium or unlocked. Item 1 asks for confirmation and hands the action to
 * DropboxFolderClickListener.
 */
package app.syvevia.ui;

import android.content.DialogInterface;
import android.content.Intent;

import app.model.net.AppPaths;
import app.core.AlertHelper;
import app.dropbox.transfer.DropboxDownloadTask;
import app.dropbox.transfer.TransferManager;
import app.premium.analytics.PremiumFeatureTypes;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.private_document.DropboxListActivity;
import ws.cysano.im.ui.vault.doc.DownloadUploadInfoActivity;
import ws.cysano.sentry.R;

public class DropboxItemDialogListener implements DialogInterface.OnClickListener {
    public final DropboxListActivity activity;

    public DropboxItemDialogListener(DropboxListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only case 0 uses this intent.
        Intent intent = new Intent(activity, DownloadUploadInfoActivity.class);
        CustomDialog messageDialog;
        switch (which) {
        case 0:
            DropboxListActivity.getAlertDialog(activity).dismiss();
            TransferManager transferManager = TransferManager.getInstance();

            // Allowed in three cases: premium with an unexpired trial, unlocked, or pending items
            // plus queued downloads plus this one come to at most 5. For example, 2 pending and 2
            // downloads give 5 and pass, while 3 and 2 give 6 and show the alert instead.
            if ((PremiumFeatureTypes.isPremium() && !PremiumFeatureTypes.isTrialExpired())
                    || DropboxListActivity.getPendingCount(activity) + transferManager.getDownloadCount() + 1 <= 5
                    || PremiumFeatureTypes.isUnlocked()) {
                String tag = String.valueOf(System.currentTimeMillis());
                // The current time in milliseconds names the download's file under basePath, the
                // user id and /temp/.
                String temp = AppPaths.basePath + DropboxListActivity.getUserId(activity) + "/temp/" + tag;

                // The record is saved before the task is built because the task needs the id it
                // returns.
                int docId = SyveViaUtils.saveRecord(DropboxListActivity.getSelectedDoc(activity).filePath, temp, true,
                        DropboxListActivity.getSelectedDoc(activity).size, DropboxListActivity.getSelectedDoc(activity).rev,
                        "" + DropboxListActivity.getDropboxType(activity));

                transferManager.enqueueDownload(
                        new DropboxDownloadTask(DropboxListActivity.getDropboxApi(activity),
                                DropboxListActivity.getSelectedDoc(activity).filePath,
                                DropboxListActivity.getSelectedDoc(activity).rev, docId, DropboxListActivity.getSelectedDoc(activity).size,
                                temp, null)
                        );

                // Tells the opened screen the Dropbox type and that the transfer is a download.
                intent.putExtra("dropboxtype", DropboxListActivity.getDropboxType(activity));
                intent.putExtra("isDownload", true);
                activity.startActivity(intent);

            } else {
                AlertHelper.showAlert("B5", activity);
            }

            break;
        case 1:
            DropboxListActivity.getAlertDialog(activity).dismiss();
            messageDialog = new CustomDialog(activity);
            messageDialog.setTitle(R.string.syvevia_single_deletefile_title);
            messageDialog.showMessageResource(R.string.syvevia_delete_file);
            messageDialog.setPositiveButton(R.string.ok, new DropboxFolderClickListener(this));
            messageDialog.show();
        }
    }
}
