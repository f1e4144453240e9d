/*
 * Handles the two-item action menu on the Dropbox list screen. Item 0 starts a sync when the
 * transfer quota allows it. Item 1 asks for delete confirmation and hands the actual delete to
 * DropboxDeleteClickListener; other items are ignored.
 */
package app.syvevia.ui;

import android.content.DialogInterface;

import app.dropbox.transfer.TransferManager;
import app.core.AlertHelper;
import app.premium.analytics.PremiumFeatureTypes;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.private_document.DropboxListActivity;
import ws.cysano.sentry.R;

public class DropboxActionDialogListener implements DialogInterface.OnClickListener{

    public final DropboxListActivity activity;
    public DropboxActionDialogListener(DropboxListActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        CustomDialog cd = null;
        switch(which) {
            case 0:
                // The menu is dismissed before either action, so it is gone before the next dialog
                // or alert appears.
                DropboxListActivity.getAlertDialog(activity).dismiss();
                TransferManager manager = TransferManager.getInstance();
                // Allowed for non-trial premium users, for unlimited access, or when pending plus
                // active downloads plus this one is at most 5. Pending 2 with downloads 2 gives 5
                // and passes; pending 3 gives 6 and shows the "B5" alert.
                if ((PremiumFeatureTypes.isPremiumUser() && !PremiumFeatureTypes.isTrialUser())
                        || (DropboxListActivity.getPendingCount(activity) +
                        manager.getDownloadCount() + 1 <= 5) || PremiumFeatureTypes.isUnlimitedAccess()) {
                    DropboxListActivity.startSync(activity);
                } else {
                    AlertHelper.showAlert("B5", activity);
                }
                break;
            //delete
            case 1:
                DropboxListActivity.getAlertDialog(activity).dismiss();
                cd = new CustomDialog(activity);
                cd.setTitle(R.string.syvevia_single_deletefile_title);
                cd.showMessageResource(R.string.syvevia_delete_file);
                cd.setPositiveButton(R.string.ok, new DropboxDeleteClickListener(this));
                cd.show();
                break;
            default:
                break;
        }
    }
}
