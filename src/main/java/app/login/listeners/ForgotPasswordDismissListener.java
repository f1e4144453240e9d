/*
 * Closes the dialog it was given when the view is clicked. The activity reference is stored, but
 * onClick does not use it.
 */
package app.login.listeners;

import android.view.View;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.login_registe.ForgotMainPasswordStep2Activity;

public class ForgotPasswordDismissListener implements View.OnClickListener {
    public final CustomDialog dialog;
    public final ForgotMainPasswordStep2Activity activity;

    public ForgotPasswordDismissListener(ForgotMainPasswordStep2Activity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
