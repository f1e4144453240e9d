/*
 * Finish button on the restore screen; it closes the activity without setting a result or changing
 * restore state.
 */
package app.cloud.listeners;

import android.view.View;

import ws.cysano.im.ui.cloud.CloudRestoreOperationActivity;

public class RestoreFinishClick implements View.OnClickListener {
    public final CloudRestoreOperationActivity activity;

    public RestoreFinishClick(CloudRestoreOperationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
