/*
 * Permission callback for the geo-fence choice screen. A normal completion tells the activity to
 * use the device location through useMyLocationFor. A flagged completion, including the
 * open-settings case, does nothing.
 */
package app.account.listeners;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.my_account.SuperPasswordSetupGeoFenceChooseActivity;

/**
 * The callback for the geo fence choose screen.
 */
public class GeoFenceDialogCallbackListener implements PermissionHelper.ResultCallback {

    private final SuperPasswordSetupGeoFenceChooseActivity activity;

    public GeoFenceDialogCallbackListener(SuperPasswordSetupGeoFenceChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        SuperPasswordSetupGeoFenceChooseActivity.useMyLocationFor(activity);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean openSettings) {
        // Do nothing.
    }
}
