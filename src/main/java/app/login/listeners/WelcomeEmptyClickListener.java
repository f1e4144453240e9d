/*
 * A click listener whose onClick does nothing, holding the welcome screen it was given at
 * construction.
 */
package app.login.listeners;

import android.view.View;

import ws.cysano.im.ui.login_registe.WelcomeActivity;

public class WelcomeEmptyClickListener implements View.OnClickListener {
    public final WelcomeActivity activity;

    public WelcomeEmptyClickListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {}
}
