/*
 * Click handler that checks the password typed in the dialog with the activity's matchesPassword.
 * On a match it closes the dialog and moves on to account destruction. On a mismatch it shows an
 * info message and starts a "local" verification of the same password.
 */
package app.account.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.my_account.DestroyAccountActivity;
import ws.cysano.im.ui.my_account.MyAccountActivity;
import ws.cysano.sentry.R;

/**
 * Local password listener for an account.
 */
public class AccountLocalPasswordListener implements View.OnClickListener {

    private final MyAccountActivity activity;
    private final EditText passwordField;
    private final CustomDialog dialog;

    public AccountLocalPasswordListener(MyAccountActivity activity, EditText passwordField, CustomDialog dialog) {
        this.activity = activity;
        this.passwordField = passwordField;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        String password = passwordField.getText().toString();
        boolean result  = activity.matchesPassword(password);

        if (result) {
            dialog.dismiss();
            // Account type 0 opens DestroyAccountActivity directly; any other type shows warning
            // dialog 3 instead.
            if (MyAccountActivity.getAccountType(activity) == 0) {
                Intent intent = new Intent();
                intent.setClass(activity, DestroyAccountActivity.class);
                activity.startActivity(intent);
            } else {
                activity.showWarningDialog(3);
            }
        } else {
            // On a mismatch a new info dialog is built; the password dialog is left open behind
            // it.
            CustomDialog localPasswordDialog = new CustomDialog(activity);
            localPasswordDialog.setTitle(R.string.info);
            localPasswordDialog.showMessage(activity.getString(R.string.Key_5174_login_password_box_warning));

            // The password and the "local" type are stored on the activity first, and the type is
            // then read back for the verifyPassword call, so the setters must come before it.
            MyAccountActivity.setSavedPassword(activity, password);
            MyAccountActivity.setVerifyType(activity, "local");
            activity.verifyPassword(password, MyAccountActivity.getVerifyType(activity));
            localPasswordDialog.showSingleButton(R.string.more_activity_rate_ok, null);
            localPasswordDialog.show();
        }
    }
}
