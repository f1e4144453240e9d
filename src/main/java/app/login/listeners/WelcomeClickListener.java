/*
 * Click listener that calls the welcome activity's invokeKillProcess each time its view is
 * clicked.
 */
package app.login.listeners;

import android.view.View;

import ws.cysano.im.ui.login_registe.WelcomeActivity;

public class WelcomeClickListener implements View.OnClickListener {

    public final WelcomeActivity activity;

    public WelcomeClickListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        WelcomeActivity.invokeKillProcess(activity);
    }
}
