/*
 * Keeps the location-verification map between zoom 13 and 16. Outside that range the camera
 * animates back to the activity's stored zoom. Inside it, while MapRectView is enabled, the zoom
 * is saved and the camera centre is passed on as a location to check.
 */
package app.account.listeners;

import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import ws.cysano.im.ui.my_account.ReSetSuperPasswordVeryifyLocationActivity;
import ws.cysano.im.ui.my_account.view.MapRectView;

public class MapCameraChangeListener implements GoogleMap.OnCameraChangeListener {
    public final ReSetSuperPasswordVeryifyLocationActivity activity;

    public MapCameraChangeListener(final ReSetSuperPasswordVeryifyLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Example: a change to zoom 12.5 or 17 animates back to the stored zoom, and that
        // animation raises another camera change at the stored zoom.
        if (cameraPosition.zoom < 13.0F) {
            activity.googleMap.
                    animateCamera(CameraUpdateFactory.
                            zoomTo(ReSetSuperPasswordVeryifyLocationActivity.getCurrentZoom(activity)));
        } else if (cameraPosition.zoom > 16.0F) {
            activity.googleMap.
                    animateCamera(CameraUpdateFactory.
                            zoomTo(ReSetSuperPasswordVeryifyLocationActivity.getCurrentZoom(activity)));
        } else {
            // While MapRectView.enabled is false, in-range changes are ignored and the stored zoom
            // stays as it was.
            if (MapRectView.enabled) {
                ReSetSuperPasswordVeryifyLocationActivity.setCurrentZoom(activity, cameraPosition.zoom);
                ReSetSuperPasswordVeryifyLocationActivity.setDefaultZoom(activity, cameraPosition.zoom);
                LatLng location = cameraPosition.target;
                // The centre is wrapped in a Location tagged with the GPS provider name, carrying
                // only latitude and longitude.
                Location champaignLoc = new Location(LocationManager.GPS_PROVIDER);
                champaignLoc.setLatitude(location.latitude);
                champaignLoc.setLongitude(location.longitude);
                ReSetSuperPasswordVeryifyLocationActivity.showLocationOrErrorOf(activity, champaignLoc);
            }
        }
    }
}
