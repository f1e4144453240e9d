/*
 * Broadcast receiver bound to one AddTelviVexGuideActivity. On the action
 * ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_PACKAGE_DETAILS, it sets RESULT_OK and then
 * leaves through onBackPressed, so the caller gets a success result; any other action is ignored.
 */
package app.call.listeners;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ws.cysano.im.ui.call.AddTelviVexGuideActivity;

public class TelviVexPackageReceiver extends BroadcastReceiver {
    public final AddTelviVexGuideActivity activity;

    public TelviVexPackageReceiver(AddTelviVexGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_PACKAGE_DETAILS")) {
            // The result is set before leaving, so it is in place when the activity finishes and
            // returns to its caller.
            activity.setResult(Activity.RESULT_OK);
            activity.onBackPressed();
        }
    }
}
