/*
 * Click listener for the backup operation screen; it keeps the activity reference but onClick
 * never reads it.
 */
package app.cloud.listeners;

import android.view.View;

import ws.cysano.im.ui.cloud.CloudBackupOperationActivity;

/**
 * on Click here do nothing
 */
public class CloudBackupNoOpClickListener implements View.OnClickListener {

    public final CloudBackupOperationActivity activity;

    public CloudBackupNoOpClickListener(final CloudBackupOperationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

    }

}
