/*
 * Routes clicks on the new password screen by view id. The strong checkbox switches strong mode
 * with a warning, an info message or an error; the back button closes the screen. The continue
 * button reads both fields, validates them, and then either shows an invalid-password dialog or
 * attempts a decoy password save. All state is read and written through static accessors on
 * NewPasswordActivity.
 */
package app.lock.listeners;

import android.view.View;

import app.telvivex.db.SettingPrefs;
import app.util.ClickGuard;
import ws.cysano.im.ui.others.NewPasswordActivity;
import ws.cysano.sentry.R;

public class NewPasswordClickListener2 implements View.OnClickListener {
    private final NewPasswordActivity activity;

    public NewPasswordClickListener2(NewPasswordActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_password_strong_checkbox:
                // The stored login password type decides whether strong mode may be turned off.
                String passwordType = SettingPrefs.readString(
                        SettingPrefs.loginPasswordTypeKey,
                        activity);


                // If strong mode is off, it is enabled and a warning is shown. If it is on and the
                // stored type is "mix", an error is shown and strong mode stays on. If it is on
                // with any other type, info is shown and strong mode is disabled.
                if (!NewPasswordActivity.isStrongPassword(activity)) {
                    NewPasswordActivity.invokeEnableStrongMode(activity);
                    NewPasswordActivity.invokeShowStrongWarning(activity);
                } else {
                    if ("mix".equals(passwordType)) {
                        NewPasswordActivity.invokeShowStrongError(activity);
                    } else {
                        NewPasswordActivity.invokeShowStrongInfo(activity);
                        NewPasswordActivity.invokeDisableStrongMode(activity);
                    }
                }

                break;
            case R.id.password_back_btn:
                activity.finish();
                break;
            case R.id.password_continue_btn:
                // Rapid repeat taps return early, so validation and saving run once for a burst of
                // taps.
                if (ClickGuard.isFastClick()) return;

                // Both fields are trimmed before they are stored, so " abc " and "abc" are treated
                // as the same password.
                NewPasswordActivity.setPassword(
                        activity,
                        NewPasswordActivity.getPasswordEdit(activity)
                                           .getText()
                                           .toString()
                                           .trim());


                NewPasswordActivity.setConfirmPassword(
                        activity,
                        NewPasswordActivity.getConfirmPasswordEdit(activity)
                                           .getText()
                                           .toString()
                                           .trim());

                // Validation reads the trimmed values that were just stored, so the two setters
                // must run before it.
                boolean isValid = NewPasswordActivity.invokeValidateNewPassword(
                        activity,
                        NewPasswordActivity.getPassword(activity),
                        NewPasswordActivity.getConfirmPassword(activity));

                if (isValid) {
                    // A true result here shows the invalid-password dialog; only a false result
                    // goes on to the save attempt.
                    if (NewPasswordActivity.invokeIsPasswordUsable(
                            activity,
                            NewPasswordActivity.getPassword(activity))) {
                        NewPasswordActivity.invokeShowInvalidPasswordDialog(activity);
                    } else {
                        // The decoy warning appears only when the save reports success.
                        if (NewPasswordActivity.invokeSaveDecoyPassword(
                                activity,
                                NewPasswordActivity.getPassword(activity),
                                NewPasswordActivity.getConfirmPassword(activity))) {
                            NewPasswordActivity.invokeShowDecoyWarning(activity);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
