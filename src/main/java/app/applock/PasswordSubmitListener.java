/*
 * Handles the OK button of the code password screen: it trims the typed code, then either unlocks
 * by clearing applock_pwdstatus and finishing the activity, reports a wrong attempt to the
 * activity, or warns about empty input and clears the field.
 */
package app.applock;

import android.view.View;

import app.telvivex.db.SettingPrefs;
import app.util.ClickGuard;
import app.util.DateTextUtil;
import app.util.Logger;
import app.util.SoftKeyboardUtil;

import ws.cysano.im.ui.applockmanager.AppLockPwdActivity;

public class PasswordSubmitListener implements View.OnClickListener {
    public final AppLockPwdActivity activity;

    public PasswordSubmitListener(AppLockPwdActivity activity) {
        this.activity = activity;
    }

    @Override 
    public void onClick(View v) {
        // Returns early when ClickGuard flags the click as too fast for its 1000 ms window, so a
        // burst of taps does not submit repeatedly.
        if (ClickGuard.isFastClick(1000)) {
            return;
        }
        // Trimming means input of only spaces counts as empty and takes the warning branch.
        final String inputPwd = activity.codePasswordView.getText().toString().trim();
        if (!DateTextUtil.isEmpty(inputPwd)) {
            if (AppLockPwdActivity.verifyPassword(activity, inputPwd)) {
                Logger.info("AppLockTask","AppLockPwdActivity: UnLock:"+
                        AppLockPwdActivity.lockedPackageName);
                SoftKeyboardUtil.hideSoftKeyboard(activity);
                SettingPrefs.putBoolean2("applock_pwdstatus", false, activity);
                activity.finish();
            } else {
                AppLockPwdActivity.invokeHandleWrongAttempt(activity);
            }
        } else {
            AppLockPwdActivity.invokeShowWarningDialog(activity);
            activity.codePasswordView.setText("");
        }
    }
}
