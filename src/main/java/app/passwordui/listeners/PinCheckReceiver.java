/*
 * Broadcast receiver that closes the password manager screen when a PIN check reports wrong input.
 */
package app.passwordui.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ws.cysano.im.ui.passwordmanager.PasswordManagerActivity;

public class PinCheckReceiver extends BroadcastReceiver {
    public final PasswordManagerActivity activity;

    public PinCheckReceiver(PasswordManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("ws.cysano.im.model.constant.ACTION_PIN".equals(intent.getAction())) {
            // A missing input_correct extra counts as false, so it also finishes the activity;
            // broadcasts with any other action are ignored.
            boolean result = intent.getBooleanExtra("input_correct", false);
            if (!result) {
                activity.finish();
            }
        }
    }
}
