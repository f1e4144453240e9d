/*
 * Ends the cloud recovery pickup screen whenever a dialog using this listener is cancelled, so
 * cancelling that dialog also closes the screen it belongs to.
 */
package app.login.listeners;

import android.content.DialogInterface;

import ws.cysano.im.ui.login_registe.CloudRecoverPickupActivity;

/**
 * Cancellation listener for recovery
 */

public class CloudRecoverCancelListener implements DialogInterface.OnCancelListener {
    public final CloudRecoverPickupActivity activity;

    public CloudRecoverCancelListener(CloudRecoverPickupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
