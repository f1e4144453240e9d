/*
 * Runs on the looper of the thread that constructs it and acts only on message what 0, which
 * NewPasswordInitThread sends after its background work. It dismisses the loading dialog, then
 * reads the activity's password-checked flag. If the flag is set, it resets the crypto key store,
 * finishes every activity and starts the main screen. Otherwise it returns RESULT_OK to the caller
 * and finishes.
 */
package app.login.listeners;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.lock.listeners.RemindCommentUtil;
import ws.cysano.im.ui.login_registe.ForgotMainPasswordStep2Activity;

/**
 * Handler that will apply the result of background initialization
 */
public class ForgotPasswordHandler extends Handler {
    public final ForgotMainPasswordStep2Activity activity;

    public ForgotPasswordHandler(ForgotMainPasswordStep2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            // The dialog may be absent or already hidden, so dismiss is called only when it exists
            // and is showing.
            if (ForgotMainPasswordStep2Activity.getLoadingDialog(activity) != null &&
                ForgotMainPasswordStep2Activity.getLoadingDialog(activity).isShowing()) {
                ForgotMainPasswordStep2Activity.getLoadingDialog(activity).dismiss();
            }
            app.util.Logger.info("appStatus", "login from lockout success");

            if (ForgotMainPasswordStep2Activity.isPasswordChecked(activity)) {
                // This comparison ignores case, unlike the equals checks in
                // ForgotPasswordClickListener.
                if ("SignInActivity".equalsIgnoreCase(ForgotMainPasswordStep2Activity.getFromSource(activity))) {
                    // The flag is cleared right after recording, so one loaded-settings state
                    // yields one recorded success.
                    if (app.core.AppState.isSettingsLoaded) {
                        RemindCommentUtil.recordLoginSuccess();
                        app.core.AppState.isSettingsLoaded = false;
                    }
                }

                app.crypto.AesRsaCrypto crypto = new app.crypto.AesRsaCrypto();
                // Stored keys are cleared before the key store is initialized, so the new account
                // starts from empty keys.
                crypto.clearStoredKeys(activity);
                crypto.initKeyStore(activity);
                // Earlier screens are finished before MainActivity starts, so it is not stacked
                // above the login flow.
                app.core.ActivityStack.getInstance().finishAll();
                Intent intent = new Intent(activity,
                        ws.cysano.im.ui.MainActivity.class);
                activity.startActivity(intent);
            } else {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }
}
