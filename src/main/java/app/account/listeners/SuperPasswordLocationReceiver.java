/*
 * Handles the location-check result for the reset flow. Success stops the location wait and opens
 * the second reset screen with request code 2. On failure, qualifying channels get one retry using
 * a converted location; otherwise the activity's failure handler runs.
 */
package app.account.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.device.ChannelUtils;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordSecondActivity;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordVeryifyLocationActivity;

public class SuperPasswordLocationReceiver extends BroadcastReceiver {
    public final ReSetSuperPasswordVeryifyLocationActivity activity;

    public SuperPasswordLocationReceiver(final ReSetSuperPasswordVeryifyLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("ws.cysano.im.model.constant.CHECK.SUPER_PASSOWOD_LOCATION".equals(action)) {
            int errCode = intent.getIntExtra("errCode", -1);
            if (errCode != 0) {
                // The pending flag limits the conversion retry to one: a second failure, or any
                // failure outside those channels, goes to the failure handler.
                if (ChannelUtils.isCnOrNonStoreChannel(activity) && !ReSetSuperPasswordVeryifyLocationActivity.isCheckPending(activity)) {
                    ReSetSuperPasswordVeryifyLocationActivity.setCheckPending(activity, true);
                    ReSetSuperPasswordVeryifyLocationActivity.convertBaiduLocationOf(activity);
                } else {
                    ReSetSuperPasswordVeryifyLocationActivity.onLocationFailedOf(activity);
                }
            } else {
                ReSetSuperPasswordVeryifyLocationActivity.stopLocationWait(activity);
                Intent i = new Intent(activity, ReSetSuperPasswordSecondActivity.class);
                // Request code 2 lets the activity recognise the reset screen's result when it
                // returns.
                activity.startActivityForResult(i, 2);
            }
        }
    }
}
