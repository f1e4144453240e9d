/*
 * Saves the "StrongPassword" setting as false for the timer task's activity, then makes that
 * sign-in screen's strong-password hint view visible.
 */
package app.login.listeners;

import android.view.View;

import app.telvivex.db.SettingDatabase;
import ws.cysano.im.ui.login_registe.SignInActivity;

public class StrongPasswordHintRunnable implements Runnable {
    public final SignInTimerTask holder;

    public StrongPasswordHintRunnable(SignInTimerTask holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        SettingDatabase.saveSetting("StrongPassword", false,
                holder.activity);
        SignInActivity.getStrongPasswordHintView(holder.activity).setVisibility(View.VISIBLE);
    }
}
