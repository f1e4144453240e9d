/*
 * Handles the confirm button of a password dialog on the restore screen. A non-empty entry shows
 * the progress dialog, starts verification through verifyEmailAccount and calls forceShow on the
 * dialog. An empty entry calls forceHide instead.
 */
package app.cloud.listeners;

import android.view.View;
import android.widget.EditText;

import app.ui.dialog2.CustomDialog;
import app.im.base.ui.widget.dialog.DialogUtil;
import app.util.StringUtil;

import ws.cysano.im.ui.cloud.CloudRestoreOperationActivity;

public class CloudRestorePasswordConfirmClickListener implements View.OnClickListener {

    public final CloudRestoreOperationActivity activity;
    public final EditText editText;
    public final CustomDialog dialog;

    public CloudRestorePasswordConfirmClickListener(
            final CloudRestoreOperationActivity activity,
            final EditText editText,
            final CustomDialog dialog) {
        this.activity = activity;
        this.editText = editText;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String password = editText.getText().toString();
        if (!StringUtil.isEmpty(password)) {
            // Progress is shown before verification starts, so it is already visible while the
            // check runs.
            CloudRestoreOperationActivity.progressDialogOf(activity).show();
            activity.verifyEmailAccount(password);
            DialogUtil.forceShow(dialog);
        } else {
            DialogUtil.forceHide(dialog);
        }
    }

}
