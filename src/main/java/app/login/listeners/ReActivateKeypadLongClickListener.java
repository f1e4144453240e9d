/*
 * Long-pressing the delete key clears the whole password field of ReActivateActivity.
 */
package app.login.listeners;

import android.view.View;

import ws.cysano.im.ui.login_registe.ReActivateActivity;

public class ReActivateKeypadLongClickListener implements View.OnLongClickListener {

    public final ReActivateActivity activity;

    public ReActivateKeypadLongClickListener(ReActivateActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        String keyValue = (String) v.getTag();
        if (keyValue.equals("delete")) {
            ReActivateActivity.getPasswordEdit(activity).setText("");
        }
        // Returning false leaves the event unconsumed, so the click listener may also run, which
        // does nothing on an empty field.
        return false;
    }
}
