/*
 * Click listener that hides the keyboard shortly after the field is tapped, using
 * HideKeyboardTask.
 */
package app.passwordui.listeners;

import android.view.View;
import android.widget.EditText;

import ws.cysano.im.ui.passwordmanager.PasswordDetalisActivity;

public class EditClickListener implements View.OnClickListener {
    public final PasswordDetalisActivity activity;
    public final EditText editText;

    public EditClickListener(PasswordDetalisActivity activity, EditText editText) {
        super();
        this.activity = activity;
        this.editText = editText;
    }


    @Override
    public void onClick(View view) {
        // The hide runs 30 ms later on the view's message queue, after this click callback has
        // returned.
        view.postDelayed(new HideKeyboardTask(this), 30);
    }
}
