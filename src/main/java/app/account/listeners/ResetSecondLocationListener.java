/*
 * Location listener for the second reset screen. On a non-null fix it unregisters the listener
 * held by the activity from its location manager, then turns latitude and longitude into grid cell
 * numbers stored on the application object. If the loading dialog is still showing, it queues a
 * fresh message 5 on the activity's handler. Provider status changes are only printed.
 */
package app.account.listeners;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

import app.util.Logger;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordSecondActivity;

public class ResetSecondLocationListener implements LocationListener {
    public final ReSetSuperPasswordSecondActivity activity;
    public ResetSecondLocationListener(ReSetSuperPasswordSecondActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates are removed only when a location has arrived; a null callback leaves the
        // listener registered.
        if (location != null) {
            if (ReSetSuperPasswordSecondActivity.getLocationManager(activity) != null)
                ReSetSuperPasswordSecondActivity.getLocationManager(activity)
                        .removeUpdates(ReSetSuperPasswordSecondActivity.getLocationListener(activity));
        }
        if (location != null) {
            Logger.info("googleLocation", "Location changed : Lat: "
                    + location.getLatitude() + " Lng: "
                    + location.getLongitude());

            KexinApp app = (KexinApp) activity.getApplication();
            // cell index on a grid of 0.0018 degrees
            app.offsetX = Math.ceil((location.getLatitude() + 90.0) / 0.0018);
            // Adding 90 and 180 keeps both values non-negative; for example, latitude 1.0 gives 91
            // / 0.0018 ≈ 50555.6, rounded up to 50556, and longitude 1.0 gives 100556.
            app.offsetY = Math.ceil((location.getLongitude() + 180.0) / 0.0018);
            if (ReSetSuperPasswordSecondActivity.getLoadingDialog(activity) != null
                    && ReSetSuperPasswordSecondActivity.getLoadingDialog(activity).isShowing()) {
                // Any pending message 5 is removed before a new one is sent, so at most one stays
                // queued however many fixes arrive.
                if (ReSetSuperPasswordSecondActivity.getHandler(activity).hasMessages(5)) {
                    ReSetSuperPasswordSecondActivity.getHandler(activity).removeMessages(5);
                }
                ReSetSuperPasswordSecondActivity.getHandler(activity).sendEmptyMessage(5);
            }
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

        // Status changes only print to standard output and do not affect the reset flow.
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
