/*
 * Holds the sign-in activity and handles focus changes with an empty callback, so a focus change
 * on the attached view triggers nothing here.
 */
package app.login.listeners;

import android.view.View;

import ws.cysano.im.ui.login_registe.SignInActivity;

public class PasswordFocusChangeListener implements View.OnFocusChangeListener {
    public final SignInActivity activity;

    public PasswordFocusChangeListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }
}
