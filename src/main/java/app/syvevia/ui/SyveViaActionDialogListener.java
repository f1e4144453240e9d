/*
 * Handles the two-item action menu for the private document screen. Item 0 starts a background
 * load when the transfer quota allows it. Item 1 opens a delete confirmation whose OK button runs
 * DeleteConfirmClickListener; other items do nothing.
 */
package app.syvevia.ui;

import android.content.DialogInterface;

import app.premium.analytics.PremiumFeatureTypes;
import app.core.AlertHelper;
import app.dropbox.transfer.TransferManager;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.private_document.PrivateDocumentActivity;
import ws.cysano.sentry.R;

public class SyveViaActionDialogListener implements DialogInterface.OnClickListener{

    public final PrivateDocumentActivity activity;
    public SyveViaActionDialogListener(PrivateDocumentActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        CustomDialog cd = null;
        switch(which) {
            case 0:
                // The operation dialog is closed first in both branches.
                PrivateDocumentActivity.getOperationDialog(activity).dismiss();
                TransferManager manager = TransferManager.getInstance();
                // Passes for non-trial premium users, for unlimited access, or when manifest delta
                // plus downloads plus one is at most 5. A delta of 1 with 3 downloads gives 5 and
                // loads; a delta of 2 gives 6 and shows the "B5" alert.
                if ((PremiumFeatureTypes.isPremiumUser() && !PremiumFeatureTypes.isTrialUser())
                        || (PrivateDocumentActivity.getManifestDelta(activity) +
                        manager.getDownloadCount() + 1 <= 5) || PremiumFeatureTypes.isUnlimitedAccess()) {
                    PrivateDocumentActivity.triggerBackgroundLoad(activity);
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
                cd.setPositiveButton(R.string.ok, new DeleteConfirmClickListener(this));
                cd.show();
                break;
            default:
                break;
        }
    }
}
