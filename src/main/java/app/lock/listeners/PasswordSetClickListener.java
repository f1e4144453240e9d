package app.lock.listeners;

import android.view.View;

import app.core.password.ChangePasswordTask;
import app.core.session.SessionState;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.others.PasswordActivity;

// Anonymous View.OnClickListener for the confirm dialog in PasswordActivity.
// Starts a ChangePasswordTask when the user status is 0 and the session
// state allows it; otherwise changes the password directly.
public class PasswordSetClickListener implements View.OnClickListener {

    public final PasswordActivity activity;
    public final String firstValue;
    public final String secondValue;

    public PasswordSetClickListener(PasswordActivity activity, String firstValue, String secondValue) {
        this.activity = activity;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public void onClick(View v) {
        // ChangePasswordTask is used only when user status is 0 and the session is active; every
        // other case calls changePassword directly.
        if (PasswordActivity.getUserStatus(activity) == 0) {
            if (SessionState.isActive()) {
                // Each click creates a new task and replaces any earlier one in securityParams.
                activity.securityParams = new ChangePasswordTask();
                activity.securityParams.changePassword(firstValue, secondValue, activity, Jucore.getInstance().getClientInstance());
            } else {
                PasswordActivity.invokeChangePassword(activity);
            }
        } else {
            PasswordActivity.invokeChangePassword(activity);
        }
    }
}
