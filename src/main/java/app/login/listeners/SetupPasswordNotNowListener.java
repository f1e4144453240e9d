/*
 * On click, logs the register_alert_click_not_for_now event, then shows the registration layout
 * and submits the registration through SetupPasswordActivity, in that order.
 */
package app.login.listeners;

import android.view.View;

import app.analytics.AnalyticsTracker;
import ws.cysano.im.ui.login_registe.SetupPasswordActivity;

public class SetupPasswordNotNowListener implements View.OnClickListener {
    public final SetupPasswordActivity activity;

    public SetupPasswordNotNowListener(SetupPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AnalyticsTracker.logSimpleEvent("register", "register_alert_click_not_for_now");
        SetupPasswordActivity.callShowRegistLayout(activity);
        SetupPasswordActivity.callSubmitRegistration(activity);
    }
}
