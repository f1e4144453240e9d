/*
 * Click listener that holds a dialog and passes it to DialogUtil.forceShow on tap; the activity
 * field is stored but never read in onClick.
 */
package app.cloud.listeners;

import android.view.View;

import app.ui.dialog2.CustomDialog;
import app.im.base.ui.widget.dialog.DialogUtil;

import ws.cysano.im.ui.cloud.CloudRestoreOperationActivity;

public class CloudRestoreDismissClickListener implements View.OnClickListener {

    public final CloudRestoreOperationActivity activity;
    public final CustomDialog dialog;

    public CloudRestoreDismissClickListener(
            final CloudRestoreOperationActivity activity,
            final CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Calls only forceShow and does not dismiss the dialog itself.
        DialogUtil.forceShow(dialog);
    }

}
