/*
 * A click exits the welcome screen through WelcomeActivity.invokeExit, the same call the
 * migrate-refusal listener makes, without logging.
 */
package app.login.listeners;

import android.view.View;

import ws.cysano.im.ui.login_registe.WelcomeActivity;

public class WelcomeStartListener implements View.OnClickListener {
    public final WelcomeActivity activity;

    public WelcomeStartListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        WelcomeActivity.invokeExit(activity);
    }
}
