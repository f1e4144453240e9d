/*
 * Starts account recovery on click by passing the stored WelcomeActivity to
 * WelcomeActivity.invokeAccountRecover; the clicked view is not used.
 */
package app.login.listeners;

import android.view.View;

import ws.cysano.im.ui.login_registe.WelcomeActivity;

public class WelcomeAccountRecoverClickListener implements View.OnClickListener {

    public final WelcomeActivity activity;

    public WelcomeAccountRecoverClickListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        WelcomeActivity.invokeAccountRecover(activity);
    }
}
