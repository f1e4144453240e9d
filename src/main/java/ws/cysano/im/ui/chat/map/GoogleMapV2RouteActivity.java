/*
 * Draws a driving route from the user's position to a position shared in a chat message. onCreate
 * parses the "senderPosition" extra, a "longitude,latitude,zoom" string, into endPoint and only
 * then requests the map. onMapReady enables the my-location layer and calls locateCurrent, which
 * opens a loading dialog, starts updates on the best provider for createCriteria and takes
 * startPoint from the newest known fix. drawRoute centres the camera on startPoint, adds red and
 * green markers, fetches directions on a background thread and adds a red polyline back on the UI
 * thread. Without a matching provider the activity finishes. A received message with lockLevel 2
 * is deleted when the screen is left.
 */
package ws.cysano.im.ui.chat.map;

import android.content.Context;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

import k.a.a.l.e.map.RouteFetcher;
import k.a.a.l.e.map.RouteHandler;
import k.a.a.l.e.map.RouteLocationListener;
import app.util.LoadingDialog;
import app.util.Logger;
import app.telvivex.db.ChatGroupMessageTable;
import app.chat.sync.ChatFileSync;

import org.w3c.dom.Document;

import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.sentry.R;

public class GoogleMapV2RouteActivity extends FragmentActivity implements View.OnClickListener, OnMapReadyCallback {
    public LoadingDialog loadingDialog = null;
    /**
     * Set by the top-left button before finishing, so onStop does not acknowledge the message
     * again.
     */
    public boolean finishedByUser = false;
    /**
     * Receives message 1 five seconds after the dialog opens, unless dismissLoading removes it.
     */
    public Handler handler = new RouteHandler(this);
    /**
     * startPoint comes from getCurrentLatLng and endPoint from the intent; drawRoute needs both.
     */
    public LatLng startPoint, endPoint;
    public String senderPosition;

    public Double endLatitude, endLongitude;
    /**
     * Third part of senderPosition.
     */
    public float zoom;

    public GoogleMap map;

    public Button topLeftButton;
    public LocationManager locationManager;

    public Location currentLocation;

    /**
     * Null until startLocationUpdates runs, and still null afterwards when no enabled provider
     * matches; several methods stop early on null.
     */
    public String provider;

    public CameraPosition cameraPosition;

    public ChatGroupMessage chatMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.google_map_path);
        initTopButton();

        // With an unusable position the map is never requested and the activity finishes.
        if (parseSenderPosition()) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview);
            mapFragment.getMapAsync(GoogleMapV2RouteActivity.this);

        } else {
            Logger.info("GoogleMapV2RouteActivity", "args error senderPos = " + senderPosition);
            finish();
        }
    }

    public final boolean parseSenderPosition() {

        // The intent must carry extras with a senderPosition string, or the split below cannot
        // run.
        senderPosition = getIntent().getExtras().getString("senderPosition");
        chatMessage = (ChatGroupMessage) getIntent().getSerializableExtra("cgm");
        String position[] = senderPosition.split(",");
        // Needs exactly three parts, longitude first: "10.5,20.25,13" gives endPoint (20.25, 10.5)
        // and zoom 13. The zoom part must be an integer string, so "13.5" throws
        // NumberFormatException; two or four parts return false.
        if (position != null && position.length == 3) {
            endLatitude = Double.parseDouble(position[1]);
            endLongitude = Double.parseDouble(position[0]);
            zoom = Integer.parseInt(position[2]);
            endPoint = new LatLng(endLatitude, endLongitude);

            return true;
        }
        return false;
    }

    public final void initTopButton() {
        topLeftButton = (Button) findViewById(R.id.map_top_left_btn);

        topLeftButton.setOnClickListener(this);
    }

    /**
     * 延时定位
     */
    public final void showLoadingAndWait() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("Loading...");
        loadingDialog.setCancelable(true);
        loadingDialog.show();

        // startLocationUpdates may finish the activity and leave provider null; then no timeout
        // message is posted.
        startLocationUpdates();

        if (provider == null) {
            return;
        }

        handler.sendEmptyMessageDelayed(1, 5000);

    }

    public final void resetCameraTo(LatLng point) {
        // Clears every marker and line, so markers must be added after this call.
        map.clear();

        cameraPosition = new CameraPosition.Builder().target(point).zoom(13f).bearing(0).tilt(30).build();

        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    public final void addEndMarker(LatLng point, boolean highlight) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(point);
        // drawRoute passes true for endPoint, so the destination is green and the start red.
        if (highlight) {
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        } else {
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        }
        map.addMarker(markerOptions);
    }

    /**
     * 重新定位
     */
    public final void locateCurrent() {
        // startPoint is set only when a provider exists; otherwise the activity is already
        // finishing.
        showLoadingAndWait();
        if (provider == null) {
            return;
        }
        startPoint = getCurrentLatLng();
    }

    /**
     * 开始请求定位
     */
    public final void startLocationUpdates() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Logger.info("LocationManager.GPS_PROVIDER", "LocationManager.GPS_PROVIDER is not useful");
        }
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Logger.info("LocationManager.NETWORK_PROVIDER", "LocationManager.NETWORK_PROVIDER is not useful");
        }

        // Only enabled providers are considered; the one found supplies the updates, unlike a
        // fixed provider.
        provider = locationManager.getBestProvider(createCriteria(), true);
        Logger.info("requestLocationUpdates provider", "provider = " + provider);

        if (provider == null) {
            finish();
            return;
        }

        // minTime and minDistance of 0 ask for every update the provider produces, until onDestroy
        // removes the listener.
        locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
    }

    public final LocationListener locationListener = new RouteLocationListener(this);

    /**
     * Stores the value and returns it, for use in one expression.
     */
    public static Location setCurrentLocation(GoogleMapV2RouteActivity activity, Location value) {
        activity.currentLocation = value;
        return value;
    }

    /**
     * Static entry to drawRoute for an object holding the activity.
     */
    public static void startRouteDrawing(GoogleMapV2RouteActivity activity) {
        activity.drawRoute();
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissLoading();
    }

    /**
     * 断掉progress弹出框
     */
    public final void dismissLoading() {
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared after dismissal, so a second call passes the null check above without touching
        // the old dialog.
        loadingDialog = null;
    }

    public final LatLng getCurrentLatLng() {
        // Prefers the stored fix, then the last known GPS fix, then network. With none of them a
        // fixed coordinate is stored and returned, so later calls give the same point.
        if (currentLocation == null) {
            // getLastKnownLocation needs locationManager, which startLocationUpdates sets.
            currentLocation = getLastKnownLocation(this);
        }
        if (currentLocation != null) {
            Location lastKnownLocation = currentLocation;
            return new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
        } else {
            currentLocation = new Location(LocationManager.NETWORK_PROVIDER);
            currentLocation.setLatitude(31.978116100000000000);
            currentLocation.setLongitude(118.756778700000000000);
            return new LatLng(31.978116100000000000, 118.756778700000000000);
        }
    }

    public final Criteria createCriteria() {
        Criteria criteria = new Criteria();

        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        return criteria;
    }

    /**
     * 画路径
     */
    public final void drawRoute() {

        // startPoint must already be set; both markers come after resetCameraTo because it clears
        // the map.
        resetCameraTo(startPoint);
        addEndMarker(startPoint, false);
        addEndMarker(endPoint, true);

        final RouteFetcher routeFetcher = new RouteFetcher();

        // The request runs off the main thread; the route is added back on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Document doc = routeFetcher.fetchDirections(startPoint, endPoint, "driving");
                // With no directions document the thread ends and only the two markers remain.
                if (doc == null) {
                    return;
                }

                ArrayList<LatLng> directionPoint = routeFetcher.parseRoutePoints(doc);
                // 5 pixels wide and red; points are added in the order parseRoutePoints returns
                // them.
                final PolylineOptions rectLine = new PolylineOptions().width(5).color(Color.RED);

                for (int i = 0; i < directionPoint.size(); i++) {
                    rectLine.add(directionPoint.get(i));
                }

                // GoogleMap must be changed on the UI thread, so the finished polyline is posted
                // back.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        map.addPolyline(rectLine);
                    }
                });
            }
        }).start();

    }

    public final Location getLastKnownLocation(Context context) {
        // Overwrites currentLocation with the last GPS fix, or the network one if GPS has none;
        // the result may still be null.
        currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (currentLocation == null) {
            currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return currentLocation;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        // Same test and deletion as acknowledgeLockedMessage, run on every destroy whatever
        // finishedByUser holds.
        if (chatMessage != null && chatMessage.isSelf == 0 && chatMessage.lockLevel == 2) {
            ChatGroupMessageTable.deleteMessageByMsgId(chatMessage.jucoreMsgId, chatMessage.kexinId, 0, this, chatMessage);

            ChatFileSync.deleteMessageFiles(Long.parseLong(chatMessage.kexinId), chatMessage.jucoreMsgId);
            setResult(12);

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs after super.onStop; the top-left button has already acknowledged when
        // finishedByUser is set.
        if (!finishedByUser) {
            acknowledgeLockedMessage();
        }
    }

    public final void acknowledgeLockedMessage() {
        // Only received messages (isSelf 0) with lockLevel 2: the row and files are deleted and
        // result code 12 is set. Long.parseLong throws if kexinId is not numeric.
        if (chatMessage != null && chatMessage.isSelf == 0 && chatMessage.lockLevel == 2) {
            ChatGroupMessageTable.deleteMessageByMsgId(chatMessage.jucoreMsgId, chatMessage.kexinId, 0, this, chatMessage);

            ChatFileSync.deleteMessageFiles(Long.parseLong(chatMessage.kexinId), chatMessage.jucoreMsgId);
            setResult(12);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        if (map == null) {
            Logger.info("GoogleMapV2RouteActivity", "map null");
            finish();
            return;
        }

        // Turns on the map's own location layer, which requires location permission.
        map.setMyLocationEnabled(true);
        locateCurrent();

        // locateCurrent has already called finish when no provider exists; this only logs and
        // returns.
        if (provider == null) {
            Logger.info("GoogleMapV2RouteActivity", "provider null");
            finish();
            return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map_top_left_btn:
                acknowledgeLockedMessage();
                finishedByUser = true;
                finish();
                break;
            default:
                break;
        }

    }

}
