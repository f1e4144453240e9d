/*
 * Click listener for the restore screen whose onClick makes no calls, so tapping a view that uses
 * it changes nothing.
 */
package app.cloud.listeners;

import android.view.View;

import ws.cysano.im.ui.cloud.CloudRestoreOperationActivity;

public class RestoreNoopClick implements View.OnClickListener {
    public final CloudRestoreOperationActivity activity;

    public RestoreNoopClick(CloudRestoreOperationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
