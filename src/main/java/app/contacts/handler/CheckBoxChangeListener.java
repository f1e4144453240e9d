/*
 * Receives checkbox state changes for the private contact detail screen and performs no action on
 * them; the stored activity is held but not read.
 */
package app.contacts.handler;

import ws.cysano.im.ui.contacts.PrivateContactDetailActivity;
import ws.cysano.im.ui.view.CMCheckBox;

/**
 * Listener for checkbox change.
 */
public class CheckBoxChangeListener implements CMCheckBox.OnCheckedChangeListener {
    public final PrivateContactDetailActivity activity;

    public CheckBoxChangeListener(PrivateContactDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CMCheckBox checkBox, boolean isChecked) {
    }
}
