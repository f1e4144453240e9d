/*
 * Dispatches clicks from three PasswordActivity controls by view id and hands the real work to the
 * activity's static helpers. The continue button reads the three password fields, then either
 * opens the confirm dialog or hides the keyboard and clears focus. The strong-password checkbox
 * toggles strong mode based on the current mode and the stored login password type. Other ids are
 * ignored.
 */
package app.lock.listeners;

import android.view.View;

import app.telvivex.db.SettingPrefs;
import app.util.ClickGuard;
import app.util.SoftKeyboardUtil;
import ws.cysano.im.ui.others.PasswordActivity;
import ws.cysano.sentry.R;

// Anonymous View.OnClickListener for PasswordActivity.
// Handles password_back_btn (finish), password_continue_btn (validate & show
// confirm dialog), and password_strong_checkbox (toggle strong password mode).
public class PasswordClickListener implements View.OnClickListener {

    public final PasswordActivity activity;

    public PasswordClickListener(PasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_back_btn:
                activity.finish();
                break;
            case R.id.password_continue_btn:
                // Repeated fast taps are dropped before any field is read, so one burst of taps
                // yields one validation.
                if (ClickGuard.isFastClick()) {
                    return;
                }
                // Each value is trimmed, so leading and trailing spaces never reach the validator.
                String oldPasswordStr = PasswordActivity.getOldPasswordEdit(activity).getText().toString().trim();
                String newPasswordStr = PasswordActivity.getNewPasswordEdit(activity).getText().toString().trim();
                String confirmStr = PasswordActivity.getConfirmPasswordEdit(activity).getText().toString().trim();

                if (PasswordActivity.invokeValidatePasswordChange(activity, oldPasswordStr, newPasswordStr, confirmStr)) {
                    PasswordActivity.invokeShowConfirmDialog(activity);
                } else {
                    SoftKeyboardUtil.hideSoftKeyboard(activity);
                    PasswordActivity.invokeClearFieldFocus(activity);
                }
                break;
            case R.id.password_strong_checkbox:
                // This is read before the branch but only consulted when strong mode is already
                // on.
                String passwordType = SettingPrefs.getString2(SettingPrefs.loginPasswordTypeKey, activity);
                if (!PasswordActivity.isStrongPassword(activity)) {
                    PasswordActivity.invokeEnableStrongMode(activity);
                    PasswordActivity.invokeShowStrongWarning(activity);
                } else {
                    // A stored type of "mix" keeps strong mode on and shows an error. Any other
                    // value, null included, turns strong mode off and shows an info message.
                    if ("mix".equals(passwordType)) {
                        PasswordActivity.invokeShowStrongError(activity);
                    } else {
                        PasswordActivity.invokeShowStrongInfo(activity);
                        PasswordActivity.invokeDisableStrongMode(activity);
                    }
                }
                break;
        }
    }
}
