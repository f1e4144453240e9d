/*
 * Calls WelcomeActivity.invokeKillProcess on click; it does the same as the second and third
 * welcome listeners.
 */
package app.login.listeners;

import android.view.View;

import ws.cysano.im.ui.login_registe.WelcomeActivity;

public class WelcomeFirstClickListener implements View.OnClickListener {

    public final WelcomeActivity activity;

    public WelcomeFirstClickListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        WelcomeActivity.invokeKillProcess(activity);
    }
}
