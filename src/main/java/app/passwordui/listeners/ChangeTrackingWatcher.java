/*
 * Text watcher that stores the field's text before each edit and compares it with the text after
 * that edit.
 */
package app.passwordui.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import ws.cysano.im.ui.passwordmanager.PasswordDetalisActivity;

public class ChangeTrackingWatcher implements TextWatcher {
    public final PasswordDetalisActivity activity;
    /**
     * Holds the text as it was just before the latest edit, so afterTextChanged can tell whether
     * anything changed.
     */
    public String previousText;

    public ChangeTrackingWatcher(PasswordDetalisActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (editable.toString().equals(previousText)) {
            return;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // Runs before every edit, so previousText is replaced on each change.
        previousText = s.toString();
    }
}
