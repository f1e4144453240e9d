/*
 * Passes each check-state change of a CMCheckBox to SecretaryReminder.setSwitch, together with the
 * held SecretaryListViewActivity, and adds no logic of its own.
 */
package app.chat.secretary.ui;

import ws.cysano.im.ui.chat.secretary.SecretaryListViewActivity;
import ws.cysano.im.ui.view.CMCheckBox;

public class CheckedChangeListener implements CMCheckBox.OnCheckedChangeListener {
    public final SecretaryListViewActivity activity;

    public CheckedChangeListener(SecretaryListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CMCheckBox checkBox, boolean isChecked) {
        SecretaryReminder.setSwitch(activity, isChecked);
    }
}
