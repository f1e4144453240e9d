/*
 * Click listener bound to the successful-login list activity; its onClick body is empty, so clicks
 * have no effect.
 */
package app.login.listeners;

import android.view.View;

import ws.cysano.im.ui.login_registe.LoginSuccessListActivity;

public class LoginSuccessClickListener implements View.OnClickListener {
    public final LoginSuccessListActivity activity;

    public LoginSuccessClickListener(LoginSuccessListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
