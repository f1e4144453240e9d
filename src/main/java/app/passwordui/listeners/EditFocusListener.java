/*
 * When the field gains focus, schedules HideKeyboardRunnable, which reads this listener's activity
 * and edit text to hide the keyboard.
 */
package app.passwordui.listeners;

import android.view.View;
import android.widget.EditText;

import ws.cysano.im.ui.passwordmanager.PasswordDetalisActivity;

public class EditFocusListener implements View.OnFocusChangeListener {
    public final PasswordDetalisActivity activity;
    public final EditText editText;

    public EditFocusListener(PasswordDetalisActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // The 30 ms delay makes the hide run after this focus callback returns; losing focus
            // does nothing.
            v.postDelayed(new HideKeyboardRunnable(this), 30);
        }
    }
}
