/*
 * Keeps the lockout password field's text centred while it holds text and left-aligned when it is
 * empty, and only onTextChanged acts.
 */
package app.lock.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;

import ws.cysano.im.ui.others.LockoutActivity;

// Anonymous TextWatcher for LockoutActivity that left/centers the password EditText.
public class LockoutPasswordWatcher implements TextWatcher {

    public final LockoutActivity activity;

    public LockoutPasswordWatcher(LockoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The length is read from the EditText itself, not from s. One character already gives
        // CENTER, and deleting the last one gives LEFT.
        if (LockoutActivity.getPasswordEditText(activity).getText().toString().length() > 0) {
            LockoutActivity.getPasswordEditText(activity).setGravity(Gravity.CENTER);
        } else {
            LockoutActivity.getPasswordEditText(activity).setGravity(Gravity.LEFT);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
}
