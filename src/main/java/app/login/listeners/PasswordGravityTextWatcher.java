/*
 * Switches the alignment of the password field as text is entered: centered while it has any text,
 * left-aligned when it is empty.
 */
package app.login.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;

import ws.cysano.im.ui.login_registe.SignInActivity;

public class PasswordGravityTextWatcher implements TextWatcher {
    public final SignInActivity activity;

    public PasswordGravityTextWatcher(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The length is read from the field itself rather than from s; onTextChanged runs after
        // the change, so it reflects the new text, and deleting the last char restores left
        // alignment.
        if (SignInActivity.getPasswordEdit(activity).getText().toString()
                .length() > 0) {
            SignInActivity.getPasswordEdit(activity).setGravity(Gravity.CENTER);
        } else {
            SignInActivity.getPasswordEdit(activity).setGravity(Gravity.LEFT);
        }
    }
}
