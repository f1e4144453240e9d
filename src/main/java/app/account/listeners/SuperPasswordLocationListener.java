/*
 * Receives location fixes for SuperPasswordSearchActivity. A non-null fix is stored on the
 * activity, further location updates are stopped, the waiting dialog is dismissed through the
 * activity's handler, and the fix is shown on the map when a map exists. Any status change from a
 * provider registers the activity's listener again for network-provider updates.
 */
package app.account.listeners;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import app.util.Logger;

import ws.cysano.im.ui.my_account.SuperPasswordSearchActivity;

public class SuperPasswordLocationListener implements LocationListener {
    public final SuperPasswordSearchActivity activity;

    public SuperPasswordLocationListener(SuperPasswordSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null fix is ignored, leaving the stored location, the updates and the dialog
        // unchanged.
        if (location != null) {
            SuperPasswordSearchActivity.setLocation(this.activity, location);

            Logger.info("log", "Location changed : Lat: "
                    + location.getLatitude() + " Lng: " + location.getLongitude());

            if (SuperPasswordSearchActivity.getLocation(this.activity) != null &&
                    SuperPasswordSearchActivity.getLocationManager(this.activity) != null) {
                // Updates stop after the first usable fix, so later movement does not reach this
                // listener unless updates are requested again.
                SuperPasswordSearchActivity.getLocationManager(this.activity).removeUpdates(SuperPasswordSearchActivity.getLocationListener(this.activity));
            }

            if (SuperPasswordSearchActivity.getProgressDialog(this.activity) != null &&
                    SuperPasswordSearchActivity.getProgressDialog(this.activity).isShowing()) {
                // Removing any pending MSG_DISMISS_WAITING_DIALOG before sending leaves at most one
                // queued from here.
                if (SuperPasswordSearchActivity.getHandler(this.activity).hasMessages(SuperPasswordSearchActivity.MSG_DISMISS_WAITING_DIALOG)) {
                    SuperPasswordSearchActivity.getHandler(this.activity).removeMessages(SuperPasswordSearchActivity.MSG_DISMISS_WAITING_DIALOG);
                }
                // The dismissal is posted as a message rather than done inline, so it runs when
                // the handler processes the message.
                SuperPasswordSearchActivity.getHandler(this.activity).sendEmptyMessage(SuperPasswordSearchActivity.MSG_DISMISS_WAITING_DIALOG);
            }

            // With no map yet, the fix is still stored, so it can be read later through
            // getLocation.
            if (this.activity.googleMap != null)
                SuperPasswordSearchActivity.showLocation(this.activity, SuperPasswordSearchActivity.getLocation(this.activity));
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Each status change requests network-provider updates again, with a 500 ms minimum
        // interval and no minimum distance, which resumes updates even after removeUpdates has
        // stopped them.
        SuperPasswordSearchActivity.getLocationManager(this.activity).requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 0, SuperPasswordSearchActivity.getLocationListener(this.activity));
        // The status is only printed to standard output, and no branch changes behaviour.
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
}
