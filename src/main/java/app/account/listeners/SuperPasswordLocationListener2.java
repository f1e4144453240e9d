/*
 * Location listener for the super-password location screen. In search mode it only shows the Done
 * button on the first fix. Otherwise it takes one non-null fix while mapEnabled is set. It records
 * and stores that fix, stops the activity's listener, signals the handler when the loading dialog
 * is up, and shows the fix on the map if there is one.
 */
package app.account.listeners;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import app.util.Logger;
import ws.cysano.im.ui.my_account.SuperPasswordSecurityLocationActivity;

/**
 * Location listener for a super password location.
 */
public class SuperPasswordLocationListener2 implements LocationListener {

    private final SuperPasswordSecurityLocationActivity activity;

    public SuperPasswordLocationListener2(SuperPasswordSecurityLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (SuperPasswordSecurityLocationActivity.isSearchMode(activity)) {
            // The first-fix flag is cleared before the button is shown, so later fixes in search
            // mode do nothing.
            if (SuperPasswordSecurityLocationActivity.isFirstFix(activity)) {
                SuperPasswordSecurityLocationActivity.setFirstFix(activity, false);
                SuperPasswordSecurityLocationActivity.callShowDoneButton(activity);
            }
        } else {
            if (location != null && activity.mapEnabled) {
                SuperPasswordSecurityLocationActivity.callShowDoneButton(activity);
                // Clearing mapEnabled limits this branch to one fix until something sets the flag
                // again.
                activity.mapEnabled = false;
                SuperPasswordSecurityLocationActivity.setLastLocation(activity, location);
                Logger.info("log", "Location changed : Lat: " + location.getLatitude() + " Lng: " + location.getLongitude());
                if (SuperPasswordSecurityLocationActivity.getLastLocation(activity) != null && SuperPasswordSecurityLocationActivity.getLocationManager(activity) != null) {
                    // Stops updates for the listener returned by getLocationListener once a fix
                    // has been recorded.
                    SuperPasswordSecurityLocationActivity.getLocationManager(activity).removeUpdates(SuperPasswordSecurityLocationActivity.getLocationListener(activity));
                }
                if (SuperPasswordSecurityLocationActivity.getLoadingDialog(activity) != null && SuperPasswordSecurityLocationActivity.getLoadingDialog(activity).isShowing()) {
                    // Any queued message 1 is removed before one is sent at once, so only a single
                    // message 1 is pending.
                    if (SuperPasswordSecurityLocationActivity.getHandler(activity).hasMessages(1)) {
                        SuperPasswordSecurityLocationActivity.getHandler(activity).removeMessages(1);
                    }
                    SuperPasswordSecurityLocationActivity.getHandler(activity).sendEmptyMessage(1);
                }
                // The fix is stored even when there is no map; only the display step depends on
                // googleMap.
                SuperPasswordSecurityLocationActivity.callStoreLocation(activity, location);
                if (activity.googleMap != null) {
                    SuperPasswordSecurityLocationActivity.callShowLocation(activity, SuperPasswordSecurityLocationActivity.getLastLocation(activity));
                }
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Every status change, whatever its value, requests network-provider updates with a 500 ms
        // minimum interval and a 0 m minimum distance for the activity's listener, before the
        // status is printed.
        SuperPasswordSecurityLocationActivity.getLocationManager(activity).requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 0, SuperPasswordSecurityLocationActivity.getLocationListener(activity));
        switch (status) {
            case LocationProvider.OUT_OF_SERVICE:
                System.out.println("Network location out of service\n");
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                System.out.println("Network location temporarily unavailable\n");
                break;
            case LocationProvider.AVAILABLE:
                System.out.println("Network location available again\n");
                break;
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
