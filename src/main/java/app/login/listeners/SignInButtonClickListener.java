/*
 * Forwards a click on the sign-in button to the activity's sign-in handler.
 */
package app.login.listeners;

import android.view.View;

import ws.cysano.im.ui.login_registe.SignInActivity;

public class SignInButtonClickListener implements View.OnClickListener {
    public final SignInActivity activity;

    public SignInButtonClickListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SignInActivity.onSignInButtonClicked(activity);
    }
}
