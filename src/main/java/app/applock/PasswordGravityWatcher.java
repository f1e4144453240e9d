/*
 * Watches the code password text and centres it once any character is entered, returning it to
 * left alignment when the field is emptied again.
 */
package app.applock;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;

import ws.cysano.im.ui.applockmanager.AppLockPwdActivity;

public class PasswordGravityWatcher implements TextWatcher {
    public final AppLockPwdActivity activity;

    public PasswordGravityWatcher(AppLockPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads codePasswordView directly rather than s, so the gravity always follows that field
        // whichever field fired the change.
        if (activity.codePasswordView.getText().toString().length() > 0) {
            activity.codePasswordView.setGravity(Gravity.CENTER);
        } else {
            activity.codePasswordView.setGravity(Gravity.LEFT);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
