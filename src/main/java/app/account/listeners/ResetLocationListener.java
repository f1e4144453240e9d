/*
 * Reacts to location updates on the reset-super-password location check. In search mode it reveals
 * the next button once, guarded by the canShowMap flag. Otherwise the first non-null fix reveals
 * the button, stops updates, re-sends handler message 5, stores the fix and shows it on the map
 * when one exists. Any provider status change registers network updates again.
 */
package app.account.listeners;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import ws.cysano.im.ui.my_account.ReSetSuperPasswordVeryifyLocationActivity;

/**
 * LocationListener for reset super password flow
 * Monitors location updates and handles network provider status
 */
public class ResetLocationListener implements LocationListener {
    public final ReSetSuperPasswordVeryifyLocationActivity activity;

    public ResetLocationListener(ReSetSuperPasswordVeryifyLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (ReSetSuperPasswordVeryifyLocationActivity.isSearchModeOf(activity)) {
            if (ReSetSuperPasswordVeryifyLocationActivity.getCanShowMap(activity)) {
                // Clearing canShowMap first means later fixes in search mode do nothing.
                ReSetSuperPasswordVeryifyLocationActivity.setCanShowMap(activity, false);
                ReSetSuperPasswordVeryifyLocationActivity.showNextButtonOf(activity);
            }
        } else {
            // firstRun is cleared right after, so only the first usable fix outside search mode is
            // processed; null fixes leave it set.
            if (location != null && activity.firstRun) {
                ReSetSuperPasswordVeryifyLocationActivity.showNextButtonOf(activity);
                activity.firstRun = false;
                if (location != null && ReSetSuperPasswordVeryifyLocationActivity.getLocationManager(activity) != null) {
                    // Removing the activity's listener registration stops further fixes once one
                    // has been taken.
                    ReSetSuperPasswordVeryifyLocationActivity.getLocationManager(activity)
                            .removeUpdates(ReSetSuperPasswordVeryifyLocationActivity.getLocationListener(activity));
                }

                if (ReSetSuperPasswordVeryifyLocationActivity.getLoadingDialog(activity) != null
                        && ReSetSuperPasswordVeryifyLocationActivity.getLoadingDialog(activity).isShowing()) {
                    // Any pending message 5 is dropped before a new one is sent, so the handler
                    // sees it once for this fix. Nothing is sent when no loading dialog is
                    // showing.
                    if (ReSetSuperPasswordVeryifyLocationActivity.getHandler(activity).hasMessages(5)) {
                        ReSetSuperPasswordVeryifyLocationActivity.getHandler(activity).removeMessages(5);
                    }
                    ReSetSuperPasswordVeryifyLocationActivity.getHandler(activity).sendEmptyMessage(5);
                }
                ReSetSuperPasswordVeryifyLocationActivity.storeGpsLocationOf(activity, location);
                // The fix is stored even when no map is ready; it is only drawn when googleMap is
                // set.
                if (activity.googleMap != null) {
                    ReSetSuperPasswordVeryifyLocationActivity.showLocationOrErrorOf(activity, location);
                }
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Each status change requests network updates again at a 500 ms minimum interval with no
        // minimum distance; the status itself is only printed.
        ReSetSuperPasswordVeryifyLocationActivity.getLocationManager(activity).requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 0, ReSetSuperPasswordVeryifyLocationActivity.getLocationListener(activity));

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
