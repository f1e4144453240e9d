/*
 * Finds the device location and turns it into a locally stored, encrypted static map image.
 * startLocating registers LocationUpdateListener, shows the loading dialog and schedules code 18
 * on the handler after 5000 ms; each update stores lastLocation. updateLocation copies a known
 * location, or fixed fallback coordinates, into latitude and longitude. saveMapImage builds the
 * map URL from those values, downloads the image and writes it encrypted to a timestamped file.
 * stopLocating unregisters the listener.
 */
package app.chat.listener;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.core.callback.LocalCrypto;
import app.model.net.AppPaths;
import app.util.LoadingDialog;
import app.util.Logger;

public class MapSnapshotLoader {

    public Activity activity;
    /**
     * Receives code 18 both from startLocating's delayed send and from LocationUpdateListener.
     */
    public Handler handler;
    public LoadingDialog loadingDialog = null;
    public double latitude;
    public double longitude;
    public LocationManager locationManager;
    public int zoomLevel = 13;
    /**
     * Reset by prepareImagePath on each download, so it names the most recent file.
     */
    public String imagePath;
    public String mapUrl;
    public Location lastLocation;

    public MapSnapshotLoader(Activity out, Handler handler, LoadingDialog loadingDialog){
        this.activity = out;
        this.handler = handler;
        this.loadingDialog = loadingDialog;
    }

    /**
     * One listener is created per loader, so stopLocating removes the same instance that
     * requestLocationUpdates registered.
     */
    public final LocationListener locationListener = new LocationUpdateListener(this);

    /**
     * A static setter used by LocationUpdateListener; it returns the location it stored.
     */
    public static Location setLastLocation(MapSnapshotLoader loader, Location location) {
        loader.lastLocation = location;
        return location;
    }

    /**
     * Names the file with a 14-digit yyyyMMddHHmmss stamp plus ".dat", so two downloads in the
     * same second get the same name. imagePath joins imageDir and the name with no separator
     * added, so imageDir must end with one.
     */
    public final void prepareImagePath() {
        File paretn = new File(AppPaths.imageDir);
        String name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date()) + ".dat";
        if (!paretn.exists()) {
            paretn.mkdirs();
        }
        File file = new File(AppPaths.imageDir, name);
        imagePath = AppPaths.imageDir + name;
    }

    public final Criteria createCriteria() {
        // getBestProvider matches against these settings: fine accuracy, low power, no cost, and
        // no altitude or bearing.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        return criteria;
    }

    /**
     * requestLocationUpdates must have run first, because getLastKnownLocation reads
     * locationManager when no location has arrived yet.
     */
    public void updateLocation() {
        if (this.lastLocation == null) {
            getLastKnownLocation(activity);
        }

        if (this.lastLocation != null) {
            applyLocation(this.lastLocation);
        } else {
            // Fixed fallback coordinates used when neither a live nor a last known location
            // exists, so the map URL still has a center.
            latitude = 31.9781161;
            longitude = 118.7567787;
        }
    }

    public void startLocating() {
        requestLocationUpdates();

        this.loadingDialog.show();
        // The delayed code 18 makes sure the handler gets a message after 5 seconds even when no
        // location arrives.
        handler.sendEmptyMessageDelayed(18, 5000);
    }

    public final void requestLocationUpdates() {
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // These provider checks only log; updates are requested either way.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Logger.info("LocationManager.GPS_PROVIDER", "LocationManager.GPS_PROVIDER is not useful");
        }
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Logger.info("LocationManager.NETWORK_PROVIDER",
                    "LocationManager.NETWORK_PROVIDER is not useful");
        }
        // With enabledOnly true, only enabled providers are chosen, and null means none matched,
        // in which case NETWORK_PROVIDER is used. Updates come at most every 500 ms, with a 0 m
        // minimum distance.
        String provider = locationManager.getBestProvider(createCriteria(), true);
        Logger.info("requestLocationUpdates provider", "provider = " + provider);
        locationManager.requestLocationUpdates(
                provider != null ? provider : LocationManager.NETWORK_PROVIDER, 500, 0,
                locationListener);
    }

    public void stopLocating() {
        // locationManager is only set once requestLocationUpdates has run, so without this check
        // stopping earlier would dereference null.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    public static Handler getHandler(MapSnapshotLoader mapHelper){
        return mapHelper.handler;
    }

    public final Location getLastKnownLocation(Context context) {
        // Tries GPS first and falls back to the network provider; the result may still be null and
        // is stored either way.
        this.lastLocation = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (this.lastLocation == null) {
            this.lastLocation = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        return this.lastLocation;
    }

    public final void applyLocation(Location location) {
        // A null location leaves the current latitude and longitude unchanged.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    /**
     * prepareImagePath runs first so each download gets a fresh path. mapUrl must already be
     * built. The input stream is closed and the connection disconnected in finally blocks, so both
     * happen even when reading fails. The bytes are written through LocalCrypto with type passed
     * as the id.
     */
    public final void downloadMapImage(int type) throws IOException {
        prepareImagePath();
        URL url = new URL(mapUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5 * 1000);
            InputStream is = connection.getInputStream();

            byte[] buffer;
            try {
                buffer = readStream(is);
            } finally {
                is.close();
            }
            LocalCrypto crypto = new LocalCrypto();
            crypto.writeEncryptedBytesWithId(buffer, imagePath, type);
        } finally {
            connection.disconnect();
        }
    }

    public final void buildMapUrl() {
        // The center is "lat,lng"; for example, latitude 31.5 and longitude 118.25 give
        // "31.5,118.25". It is used both as the map center and as the red marker position, and %7C
        // is the URL-encoded '|' separator.
        StringBuffer center = new StringBuffer(String
                .valueOf(latitude) + "," + String.valueOf(longitude));
        StringBuffer url = new StringBuffer(
                "http://maps.googleapis.com/maps/api/staticmap?center=");
        url.append(center)
                .append("&zoom=13&size=180x100")
                .append("&markers=color:red%7C").append(center)
                .append("&sensor=false");
        mapUrl = url.toString();
    }

    /**
     * Reads in 1024-byte chunks until read returns -1, holding the whole body in memory before
     * returning it.
     */
    public final byte[] readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        inStream.close();
        return outSteam.toByteArray();
    }

    /**
     * Rebuilds the URL from the current latitude and longitude, so updateLocation should run
     * before it. Any exception is printed and reported as false.
     */
    public boolean saveMapImage(int type) {
        buildMapUrl();
        try {
            downloadMapImage(type);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
