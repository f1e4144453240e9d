/*
 * Hides the keyboard and the cursor on every touch of the field.
 */
package app.passwordui.listeners;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import app.util.TelviVexUtils;

import ws.cysano.im.ui.passwordmanager.PasswordDetalisActivity;

public class EditTouchListener implements View.OnTouchListener {
    public final PasswordDetalisActivity activity;
    public final EditText editText;

    public EditTouchListener(PasswordDetalisActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        TelviVexUtils.hideKeyboard(activity, v);
        editText.setCursorVisible(false);
        // Returning false lets the edit text still handle the touch itself, so its normal focus
        // and selection handling still runs.
        return false;
    }
}
