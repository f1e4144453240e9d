/*
 * Handles the confirm tap on the password setup screen. It ignores repeated taps, logs two
 * analytics events, and then uses two stored boolean settings to choose between going to the next
 * step and submitting the registration.
 */
package app.login.listeners;

import android.view.View;

import app.analytics.AnalyticsTracker;
import app.analytics.GaReporter;
import app.telvivex.db.SettingDatabase;
import ws.cysano.im.ui.login_registe.SetupPasswordActivity;
import ws.cysano.sentry.R;

public class SetupPasswordClickListener implements View.OnClickListener {
    public final SetupPasswordActivity activity;

    public SetupPasswordClickListener(SetupPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // Guard the dialog button against repeated taps for two seconds.
        if (app.util.ClickGuard.blockClicks(2000L, R.id.kexin_dialog_positive_button)) {
            return;
        }

        app.util.Logger.info("SetupPasswordActivity", "onClick()");

        // Both analytics events are logged before branching, so they are recorded on every
        // accepted tap, whichever path follows.
        GaReporter.logEventIfNotNull(
                activity, "Register", "Register_SetupPassword_Confirm",
                null, 0
        );

        AnalyticsTracker.logSimpleEvent("register", "register_click_pwd_done");

        boolean jumpAlertShownInRegister = SettingDatabase.getBooleanSetting("myProfileJumpAlertShowInRegister", activity);
        boolean myProfileWriteAllInfoInRegister = SettingDatabase.getBooleanSetting("myProfileWriteAllInfoInRegister", activity);
        // Registration is submitted only when the jump alert was shown and not all profile info
        // was written; true and false submits, while every other combination goes to the next
        // step.
        if (jumpAlertShownInRegister) {
            if (myProfileWriteAllInfoInRegister) {
                SetupPasswordActivity.callGoToNextStep(activity);
            } else {
                SetupPasswordActivity.callSubmitRegistration(activity);
            }
        } else {
            SetupPasswordActivity.callGoToNextStep(activity);
        }

    }
}
