/*
 * Click listener bound to the failed-login list activity; its onClick body is empty, so clicks
 * have no effect.
 */
package app.login.listeners;

import android.view.View;

import ws.cysano.im.ui.login_registe.LoginFailedListActivity;

public class LoginFailedClickListener implements View.OnClickListener {
    public final LoginFailedListActivity activity;

    public LoginFailedClickListener(LoginFailedListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
