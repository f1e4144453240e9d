package app.login.listeners;

import android.view.View;
import android.widget.EditText;

import ws.cysano.im.ui.login_registe.SetupPasswordActivity;

/**
 * Long-click listener for password entry keypad keys (clear on delete long press).
 */
public class PasswordKeyLongClickListener implements View.OnLongClickListener {

    public final SetupPasswordActivity activity;

    public PasswordKeyLongClickListener(SetupPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        String input = (String) v.getTag();
        View view = activity.getCurrentFocus();
        // A long press on delete clears the focused field, if that is an EditText.
        if (input.equals("delete") && view instanceof EditText) {
            ((EditText) view).setText("");
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
