/*
 * Routes clicks on the forgot-main-password screen by view id. Back closes the screen, the email
 * and super-password links open a dialog or the reset screen, and next validates input and starts
 * verification. When the app counts as idle, verification goes through a server connection whose
 * result reaches ForgotPasswordHandler; otherwise the verify email is sent at once.
 */
package app.account.listeners;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import app.util.ClickGuard;
import app.util.Logger;
import ws.cysano.im.ui.my_account.ForgotMainPasswordActivity;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;
import ws.cysano.sentry.R;

/**
 * Click listener for forgot password flow
 * Handles navigation, verification and input validation
 */
public class ForgotPasswordClickListener implements View.OnClickListener {
    public final ForgotMainPasswordActivity activity;

    public ForgotPasswordClickListener(ForgotMainPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_main_password_back_btn:
                activity.finish();
                break;


            case R.id.forget_main_password_next_tv:
                // A click within 1500 ms of the previous one is dropped, so a double tap cannot
                // start two verifications.
                if (ClickGuard.isFastClick(1500L)) {
                    return;
                }
                // The trimmed email field text is stored through setPassword and the super
                // password field through setSuperPassword. Both stored values are then passed to
                // validation.
                ForgotMainPasswordActivity.setPassword(activity, ForgotMainPasswordActivity.getEmailInput(activity).getText().toString().trim());
                ForgotMainPasswordActivity.setSuperPassword(activity, ForgotMainPasswordActivity.getSuperPasswordInput(activity).getText().toString().trim());

                if (ForgotMainPasswordActivity.accessValidateInputs(activity,
                        ForgotMainPasswordActivity.getPassword(activity),
                        ForgotMainPasswordActivity.getSuperPassword(activity))) {
                    if (ForgotMainPasswordActivity.accessIsAppIdle(activity)) {
                        Logger.info("ForgotMainPasswordActivity", "connectToServer");
                        Log.e("hohe", "1");
                        // Setting the verifying flag first lets handler message 5, or a successful
                        // connect result, send the email later while the flag is still set.
                        ForgotMainPasswordActivity.setVerifying(activity, true);
                        ForgotMainPasswordActivity.accessPingAndConnect(activity);
                    } else {
                        Log.e("hohe", "2");
                        activity.sendVerifyEmail();
                    }
                }
                break;

            case R.id.forgot_email_textview:
                activity.showDialogByMode(10);
                break;

            case R.id.forgot_super_password_textview:
                Intent intent = new Intent(activity, ReSetSuperPasswordFirstActivity.class);
                // Request code 1 is the same one ResetSuperPasswordClickListener uses, but no
                // "from" extra is set here.
                activity.startActivityForResult(intent, 1);
                break;
        }
    }
}
