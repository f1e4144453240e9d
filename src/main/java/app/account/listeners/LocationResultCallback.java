/*
 * Permission-result callback that carries a coordinate pair captured at construction and forwards
 * it to SuperPasswordSearchActivity.proceedWithLocation once the permission request completes.
 */
package app.account.listeners;

import app.perm.PermissionHelper;

import ws.cysano.im.ui.my_account.SuperPasswordSearchActivity;

public class LocationResultCallback implements PermissionHelper.ResultCallback {
    public final SuperPasswordSearchActivity activity;
    public final double latitude;
    public final double longitude;

    public LocationResultCallback(SuperPasswordSearchActivity activity, double latitude, double longitude) {
        this.activity = activity;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult res) {
        // The result object is not inspected, so the coordinates go forward whatever the outcome.
        SuperPasswordSearchActivity.proceedWithLocation(this.activity, this.latitude, this.longitude);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult res, boolean flag) {

    }
}
