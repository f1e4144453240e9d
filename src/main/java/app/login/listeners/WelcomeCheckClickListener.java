/*
 * On click, continues the welcome flow through WelcomeActivity.invokeContinue for the activity
 * given at construction.
 */
package app.login.listeners;

import android.view.View;

import ws.cysano.im.ui.login_registe.WelcomeActivity;

public class WelcomeCheckClickListener implements View.OnClickListener {

    public final WelcomeActivity activity;

    public WelcomeCheckClickListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        WelcomeActivity.invokeContinue(activity);
    }
}
