/*
 * Checkbox listener for the manage-number screen that, for the hide-number box only, passes the
 * new state to the client's BlockSearchMe call and stores it under a settings key of the same
 * name.
 */
package app.friend.listeners;

import app.telvivex.db.SettingPrefs;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.friends.ManageNumberActivity;
import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.sentry.R;

public class ManageNumberCheckedListener implements CMCheckBox.OnCheckedChangeListener {

    public final ManageNumberActivity activity;

    public ManageNumberCheckedListener(ManageNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CMCheckBox checkBox, boolean isChecked) {
        int id = checkBox.getId();
        // A checkbox with any other ID is ignored.
        if (id == R.id.manage_phoneno_hide_number_button) {
            Jucore.getInstance().getClientInstance().BlockSearchMe(0, 0, isChecked);
            SettingPrefs.putBoolean2("BlockSearchMe", isChecked, activity);
        }
    }
}
