/*
 * Forwards the extras of the cloud exception broadcast to the restore screen, which decides how to
 * handle them; other actions are ignored.
 */
package app.cloud.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ws.cysano.im.ui.cloud.CloudRestoreOperationActivity;

public class RestoreExceptionReceiver extends BroadcastReceiver {
    public final CloudRestoreOperationActivity activity;

    public RestoreExceptionReceiver(CloudRestoreOperationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("ws.cysano.im.model.constant.ACTION_CLOUD_EXCEPTION_DEAL_ACTION".equals(intent.getAction())) {
            // getExtras() returns null when the intent has no extras, and that null is passed on
            // as is.
            Bundle extras = intent.getExtras();
            CloudRestoreOperationActivity.handleCloudActionFor(activity, extras);
        }
    }
}
