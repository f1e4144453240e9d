/*
 * Receives location callbacks for a MapSnapshotLoader. Each non-null location is stored on the
 * loader. While the loader's loading dialog is showing, code 18 is posted to the loader's handler.
 * Provider enable and disable callbacks do nothing, and status changes are only printed.
 */
package app.chat.listener;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

import app.util.Logger;

/**
 * LOCATION UPDATE EVENTS
 */
public class LocationUpdateListener implements LocationListener {

    public final MapSnapshotLoader owner;

    public LocationUpdateListener(MapSnapshotLoader owner){
        this.owner = owner;
    }

    public void onLocationChanged(Location location) {
        // A null location is ignored, so lastLocation keeps the last valid reading.
        if (location == null) return;
        MapSnapshotLoader.setLastLocation(owner, location);
        Logger.info("log", "Location changed : Lat: " + location.getLatitude()
                + " Lng: " + location.getLongitude());

        // Only a location that arrives while the dialog is visible triggers code 18; later updates
        // just refresh lastLocation.
        if (owner.loadingDialog.isShowing()) {
            // Any pending code 18 is removed first so only this immediate one stays queued. For
            // example, the 5000 ms delayed message from startLocating is dropped when a location
            // arrives after one second.
            if (MapSnapshotLoader.getHandler(owner).hasMessages(18)) {
                MapSnapshotLoader.getHandler(owner).removeMessages(18);
            }

            MapSnapshotLoader.getHandler(owner).sendEmptyMessage(18);
        }
    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Only the three LocationProvider status constants print a line; any other value matches
        // no case and is ignored.
        switch (status) {
            case LocationProvider.OUT_OF_SERVICE:
                System.out.println("Network location out of service\n");

                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                System.out
                        .println("Network location temporarily unavailable\n");

                break;
            case LocationProvider.AVAILABLE:
                System.out.println("Network location available again\n");

                break;
        }
    }
}
