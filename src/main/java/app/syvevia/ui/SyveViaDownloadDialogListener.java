/*
 * Handles the two-item menu for a remote private document. Item 0 checks the transfer quota,
 * records the download, queues a DropboxDownloadTask into a temporary file and opens the transfer
 * progress screen. Item 1 opens a confirmation dialog whose OK button runs UploadClickListener.
 * Other items do nothing.
 */
package app.syvevia.ui;

import android.content.DialogInterface;
import android.content.Intent;

import app.core.AlertHelper;
import app.model.net.AppPaths;
import app.dropbox.transfer.DropboxDownloadTask;
import app.dropbox.transfer.TransferManager;
import app.premium.analytics.PremiumFeatureTypes;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.private_document.PrivateDocumentActivity;
import ws.cysano.im.ui.vault.doc.DownloadUploadInfoActivity;
import ws.cysano.sentry.R;

public class SyveViaDownloadDialogListener implements DialogInterface.OnClickListener {

    public final PrivateDocumentActivity activity;

    public SyveViaDownloadDialogListener(PrivateDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CustomDialog cd = null;
        switch(which) {
            //download
            case 0:
                PrivateDocumentActivity.getOperationDialog(activity).dismiss();
                TransferManager manager = TransferManager.getInstance();
                // Uses the same quota rule as the action menu: non-trial premium, unlimited
                // access, or delta plus downloads plus one at most 5; otherwise the "B5" alert is
                // shown.
                if ((PremiumFeatureTypes.isPremiumUser() && !PremiumFeatureTypes.isTrialUser())
                        || (PrivateDocumentActivity.getManifestDelta(activity) + manager.getDownloadCount() + 1 <= 5)
                        || PremiumFeatureTypes.isUnlimitedAccess()) {
                    // The current time in milliseconds names the temp file; for user 42 at time
                    // 123456, the path is rootDir followed by "42/temp/123456".
                    String ext = String.valueOf(System.currentTimeMillis());
                    String tempPath = AppPaths.rootDir + String.valueOf(PrivateDocumentActivity.getUserId(activity)) +
                            "/temp/" + ext;

                    // The record is saved before the task is built because its returned id is
                    // passed to the task.
                    int taskId = SyveViaUtils.saveRecord(PrivateDocumentActivity.getSelectedData(activity).filePath, tempPath, true,
                            PrivateDocumentActivity.getSelectedData(activity).size,
                            PrivateDocumentActivity.getSelectedData(activity).rev, "0");

                    // Path, rev and size come from the same selected item as the record, so the
                    // record and the task describe one file.
                    DropboxDownloadTask ddt = new DropboxDownloadTask(PrivateDocumentActivity.getDropboxApi(activity),
                            PrivateDocumentActivity.getSelectedData(activity).filePath,
                            PrivateDocumentActivity.getSelectedData(activity).rev, taskId,
                            PrivateDocumentActivity.getSelectedData(activity).size, tempPath, null);

                    // Queued through the shared TransferManager, which also supplies the download
                    // count used in the quota check.
                    manager.enqueueDownload(ddt);
                    // Opens the transfer list in download mode.
                    Intent intent = new Intent(activity, DownloadUploadInfoActivity.class);
                    intent.putExtra("isDownload", true);
                    intent.putExtra("dropboxtype", 0);
                    activity.startActivity(intent);
                } else {
                    AlertHelper.showAlert("B5", activity);
                }
                break;
            //delete
            case 1:
                PrivateDocumentActivity.getOperationDialog(activity).dismiss();
                cd = new CustomDialog(activity);
                cd.setTitle(R.string.syvevia_single_deletefile_title);
                cd.showMessageResource(R.string.syvevia_delete_file);
                cd.setPositiveButton(R.string.ok, new UploadClickListener(this));
                cd.show();
                break;
            default:
                break;
        }
    }
}
