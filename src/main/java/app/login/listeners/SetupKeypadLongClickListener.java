/*
 * Long-pressing the delete key empties SetupActivity's phone number field.
 */
package app.login.listeners;

import android.view.View;

import ws.cysano.im.ui.login_registe.SetupActivity;

public class SetupKeypadLongClickListener implements View.OnLongClickListener {

    public final SetupActivity activity;

    public SetupKeypadLongClickListener(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        String keyValue = (String) v.getTag();
        if (keyValue.equals("delete")) {
            SetupActivity.getPhoneNumberEdit(activity).setText("");
        }
        // The long press is not consumed, so the normal click handling can still follow it.
        return false;
    }
}
