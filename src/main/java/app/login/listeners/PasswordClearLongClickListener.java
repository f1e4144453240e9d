/*
 * Long press on the keypad key tagged "delete" empties the password field. The view's tag must be
 * a String.
 */
package app.login.listeners;

import android.view.View;

import ws.cysano.im.ui.login_registe.SignInActivity;

public class PasswordClearLongClickListener implements View.OnLongClickListener {
    public final SignInActivity activity;

    public PasswordClearLongClickListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        String temp = (String) v.getTag();
        if (temp.equals("delete")) {
            SignInActivity.getPasswordEdit(activity).setText("");
        }
        // Returning false leaves the long press unconsumed, so the view's ordinary click handling
        // can still run on release.
        return false;
    }
}
