/*
 * Clears the whole activation-code field when the delete key is long-pressed; long presses on any
 * other key leave the text alone.
 */
package app.login.listeners;

import android.view.View;

import ws.cysano.im.ui.login_registe.ActivateActivity;

public class ActivateClearLongClickListener implements View.OnLongClickListener {
    public final ActivateActivity activity;

    public ActivateClearLongClickListener(ActivateActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        // The view's tag must be a String naming the key, the same convention the keypad click
        // listener reads.
        String type = (String) view.getTag();
        if (type.equals("delete")) {
            ActivateActivity.getCodeEditText(activity).setText("");
        }
        // Returning false leaves the long press unconsumed, so it is not marked as handled.
        return false;
    }
}
