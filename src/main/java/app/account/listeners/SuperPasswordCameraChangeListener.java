/*
 * Map camera listener for the super-password location screen that keeps the zoom between 13 and
 * 16. A move outside that range animates back to the zoom the activity has stored. An in-range
 * move, while MapRectView.enabled is set, stores the new zoom and passes the camera target to
 * callShowLocation as a location.
 */
package app.account.listeners;

import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import ws.cysano.im.ui.my_account.SuperPasswordSecurityLocationActivity;
import ws.cysano.im.ui.my_account.view.MapRectView;

/**
 * Camera change listener for a map.
 */
public class SuperPasswordCameraChangeListener implements GoogleMap.OnCameraChangeListener {

    private final SuperPasswordSecurityLocationActivity activity;

    public SuperPasswordCameraChangeListener(SuperPasswordSecurityLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        // Bounds are inclusive: 13 and 16 are accepted, while 12.9 or 16.1 trigger the animation
        // back.
        if (position.zoom < 13 || position.zoom > 16) {
            // Out-of-range zooms are never stored here, so the animation target is the last zoom
            // saved by this listener or by the activity.
            activity.googleMap.animateCamera(CameraUpdateFactory.zoomTo(SuperPasswordSecurityLocationActivity.getMapZoom(activity)));
        } else if (MapRectView.enabled) {
            SuperPasswordSecurityLocationActivity.setMapZoom(activity, position.zoom);
            SuperPasswordSecurityLocationActivity.setZoomlevel(activity, position.zoom);
            LatLng target = position.target;
            // The target is wrapped in a Location tagged with the GPS provider name, with only
            // latitude and longitude set, because callShowLocation takes a Location.
            Location camLoc = new Location(LocationManager.GPS_PROVIDER);
            camLoc.setLatitude(target.latitude);
            camLoc.setLongitude(target.longitude);
            SuperPasswordSecurityLocationActivity.callShowLocation(activity, camLoc);

        }
    }
}
