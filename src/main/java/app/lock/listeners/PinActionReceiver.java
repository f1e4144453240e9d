/*
 * Closes the security settings screen when a PIN broadcast reports a wrong entry. A missing
 * input_correct extra counts as false, so that broadcast also finishes the activity; correct
 * entries and other actions are ignored.
 */
package app.lock.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ws.cysano.im.ui.others.SecuritySettingsActivity;

public class PinActionReceiver extends BroadcastReceiver {

    public final SecuritySettingsActivity activity;

    public PinActionReceiver(SecuritySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("ws.cysano.im.model.constant.ACTION_PIN".equals(intent.getAction()) && !intent.getBooleanExtra("input_correct", false)) {
            activity.finish();
        }
    }
}
