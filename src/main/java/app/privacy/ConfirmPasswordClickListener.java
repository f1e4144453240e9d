/*
 * Handles the confirm click of a re-enter-password dialog. The typed text is checked with
 * activity.isPasswordMatched. A match closes the dialog and then either opens
 * DestroyAccountActivity or shows warning 3. A mismatch shows an error dialog and records the
 * attempt on the activity.
 */
package app.privacy;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.my_account.DestroyAccountActivity;
import ws.cysano.im.ui.others.help.GdprPrivacyPolicyActivity;
import ws.cysano.sentry.R;

/**
 * 重输密码对话框，点击确定时
 */
public class ConfirmPasswordClickListener implements View.OnClickListener {

    public final GdprPrivacyPolicyActivity activity;
    public final EditText passwordField;
    public final CustomDialog dialog;

    public ConfirmPasswordClickListener(GdprPrivacyPolicyActivity activity, EditText passwordField, CustomDialog dialog) {
        this.activity = activity;
        this.passwordField = passwordField;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String password = passwordField.getText().toString();
        if (activity.isPasswordMatched(password)) {
            // 密码正确
            dialog.dismiss();
            // Only account level 0 goes straight to DestroyAccountActivity; any other level gets
            // warning dialog 3 instead.
            if (activity.accountLevel == 0) {
                Intent intent = new Intent();
                intent.setClass(activity, DestroyAccountActivity.class);
                activity.startActivity(intent);
            } else {
                activity.showWarningDialog(3);
            }
        } else {
            // This local variable hides the field of the same name, so the password dialog stays
            // open behind the new single-button error dialog.
            CustomDialog  dialog = new CustomDialog(activity);
            dialog.setTitle(R.string.info);
            dialog.showMessage(activity.getString(R.string.Key_5174_login_password_box_warning));
            // The rejected text is stored as the last password, and the current password kind is
            // set to "local".
            GdprPrivacyPolicyActivity.setLastPassword(activity, password);
            GdprPrivacyPolicyActivity.setCurrentPassword(activity, "local");
            dialog.showSingleButton(R.string.more_activity_rate_ok, null);
            dialog.show();
        }
    }
}
