/*
 * On click, clears the PasswordActivity input fields through invokeClearFields. The clicked view
 * is not used, and nothing else changes.
 */
package app.lock.listeners;

import android.view.View;

import ws.cysano.im.ui.others.PasswordActivity;

// Anonymous OnClickListener for PasswordActivity that clears the fields.
public class PasswordSkipListener implements View.OnClickListener {

    public final PasswordActivity activity;

    public PasswordSkipListener(PasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        PasswordActivity.invokeClearFields(activity);
    }
}
