/*
 * Permission callback for the geo-fence choice screen that, on normal completion, switches the
 * activity to address entry through enterAddressFor. It reacts to a permission result, not to a
 * dialog dismissal, and it ignores the flagged outcome.
 */
package app.account.listeners;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.my_account.SuperPasswordSetupGeoFenceChooseActivity;

/**
 * The callback for entering an address on the geo fence choose screen.
 */
public class GeoFenceDialogDismissListener implements PermissionHelper.ResultCallback {

    private final SuperPasswordSetupGeoFenceChooseActivity activity;

    public GeoFenceDialogDismissListener(SuperPasswordSetupGeoFenceChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        SuperPasswordSetupGeoFenceChooseActivity.enterAddressFor(activity);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean openSettings) {
        // Do nothing.
    }
}
