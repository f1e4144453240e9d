/*
 * Keeps AddContactsActivity's save button in step with whether the form has input, checking
 * hasInputOf after each text change. When there is input, the button is enabled with the normal
 * done background; when there is none, it is disabled with the disabled background.
 */
package app.contacts.handler;

import static ws.cysano.im.ui.contacts.AddContactsActivity.getSaveButtonOf;
import static ws.cysano.im.ui.contacts.AddContactsActivity.hasInputOf;

import android.text.Editable;
import android.text.TextWatcher;

import ws.cysano.im.ui.contacts.AddContactsActivity;
import ws.cysano.sentry.R;

public class AddContactsTextWatcher implements TextWatcher {
    public final AddContactsActivity activity;

    public AddContactsTextWatcher(AddContactsActivity addContactsActivity) {
        this.activity = addContactsActivity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (hasInputOf(activity)) {
            // Checking the current state first means the button and its background change only
            // when the state flips, not on every keystroke.
            if (!getSaveButtonOf(activity).isEnabled()) {
                getSaveButtonOf(activity).setEnabled(true);
                getSaveButtonOf(activity).setBackgroundResource(R.drawable.new_bt_done_normal);
            }
        } else {
            if (getSaveButtonOf(activity).isEnabled()) {
                getSaveButtonOf(activity).setEnabled(false);
                getSaveButtonOf(activity).setBackgroundResource(R.drawable.new_bt_done_disable);
            }
        }
    }
}
