/*
 * Closes the CustomDialog it was built with whenever the view it is attached to is clicked.
 */
package app.account.listeners;

import android.view.View;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.my_account.SetSuperPasswordActivity;

/**
 * View.OnClickListener for dismissing custom dialogs
 */
public class DialogDismissListener implements View.OnClickListener {
    public final SetSuperPasswordActivity activity;
    /**
     * The dialog this listener dismisses; each instance stays bound to one dialog.
     */
    public final CustomDialog dialog;

    public DialogDismissListener(SetSuperPasswordActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
