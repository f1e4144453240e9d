/*
 * Closes the given dialog and then finishes the new password screen, dismissing first so the
 * dialog is not left on a finishing activity's window.
 */
package app.lock.listeners;

import android.view.View;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.others.NewPasswordActivity;

public class NewPasswordDismissClickListener implements View.OnClickListener {
    private final NewPasswordActivity activity;
    private final CustomDialog dialog;

    public NewPasswordDismissClickListener(NewPasswordActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog =  dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.finish();
    }
}
