/*
 * Long-pressing the keypad key tagged "delete" empties whichever EditText has focus, rather than
 * deleting one character.
 */
package app.account.listeners;

import android.view.View;
import android.widget.EditText;

import ws.cysano.im.ui.my_account.SetAccountPasswordActivity;

/**
 * Long-click listener for clear button
 * Clears entire text instead of single character delete
 */
public class PasswordClearLongClickListener implements View.OnLongClickListener {
    public final SetAccountPasswordActivity activity;

    public PasswordClearLongClickListener(SetAccountPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        String input = (String) v.getTag();
        View focused = activity.getCurrentFocus();

        // Every view carrying this listener needs a non-null String tag, or the cast or the equals
        // call throws.
        if (input.equals("delete") && focused instanceof EditText) {
            ((EditText) focused).setText("");
        }

        // Returning false leaves the long click unconsumed, so the ordinary click may still
        // follow.
        return false;
    }
}
