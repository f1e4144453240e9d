/*
 * Starts a cloud restore through the activity's core service when clicked. It does nothing while
 * the activity holds no core service.
 */
package app.cloud.listeners;

import android.view.View;

import ws.cysano.im.ui.cloud.CloudFirstRestoreOperationActivity;

public class CloudFirstRestoreClickListener implements View.OnClickListener {
    public final CloudFirstRestoreOperationActivity activity;

    public CloudFirstRestoreClickListener(CloudFirstRestoreOperationActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (CloudFirstRestoreOperationActivity.getCoreService(activity) == null) {
            return;
        }
        CloudFirstRestoreOperationActivity.getCoreService(activity).startRestore(true);
    }
}
