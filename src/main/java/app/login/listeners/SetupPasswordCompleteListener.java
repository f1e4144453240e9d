/*
 * On click, saves the setting myProfileWriteAllInfoInRegister as true for this activity and logs
 * the register_alert_click_complete analytics event; it neither closes nor leaves the screen.
 */
package app.login.listeners;

import android.view.View;

import app.analytics.AnalyticsTracker;
import app.telvivex.db.SettingDatabase;
import ws.cysano.im.ui.login_registe.SetupPasswordActivity;

public class SetupPasswordCompleteListener implements View.OnClickListener {
    public final SetupPasswordActivity activity;

    public SetupPasswordCompleteListener(SetupPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SettingDatabase.saveSetting("myProfileWriteAllInfoInRegister", true, activity);
        AnalyticsTracker.logSimpleEvent("register", "register_alert_click_complete");
    }
}
