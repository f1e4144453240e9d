/*
 * Receives broadcasts for the backup operation screen and forwards the extras of the
 * cloud-exception action to the activity's handleExceptionAction; every other action is ignored.
 */
package app.cloud.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ws.cysano.im.ui.cloud.CloudBackupOperationActivity;

public class CloudBackupExceptionReceiver extends BroadcastReceiver {

    public final CloudBackupOperationActivity activity;

    public CloudBackupExceptionReceiver(final CloudBackupOperationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant keeps an intent with no action from throwing; such an
        // intent is simply ignored.
        if ("ws.cysano.im.model.constant.ACTION_CLOUD_EXCEPTION_DEAL_ACTION".equals(intent
                .getAction())) {
            Bundle resultBundle = intent.getExtras();
            CloudBackupOperationActivity.handleExceptionAction(activity, resultBundle);
        }
    }

}
