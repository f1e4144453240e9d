/*
 * Focus listener for the picker-driven field: gaining focus hides the cursor and keyboard, and
 * losing focus clears the field's tag.
 */
package app.passwordui.listeners;

import android.view.View;
import android.widget.EditText;

import app.util.TelviVexUtils;

import ws.cysano.im.ui.passwordmanager.PasswordDetalisActivity;

public class EditFocusHandler implements View.OnFocusChangeListener {
    public final PasswordDetalisActivity activity;
    public final EditText editText;

    public EditFocusHandler(PasswordDetalisActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            editText.setCursorVisible(false);
            TelviVexUtils.hideKeyboard(activity, v);
        } else {
            // Clears the "1" tag set by DatePickerTouchListener, so the next tap on the field sets
            // it again.
            editText.setTag(null);
        }
    }
}
