/*
 * Shows one map position inside a chat. The position is either one passed in the launching
 * intent's "from" extra, or the user's own position found through network location updates, and it
 * is marked with a pushpin at zoom 13. onCreate reads the intent, builds the views, starts updates
 * when no position was given and asks the map fragment for the map. onMapReady then places the
 * marker, or opens a loading dialog while the location is awaited. The top-right button passes a
 * map snapshot to SnapshotSaver, and sendResultAndFinish returns the position as a
 * "longitude,latitude,zoom" string together with mapPath. When a received message with lockLevel 2
 * came with a position, leaving the screen deletes that message and its files.
 */
package ws.cysano.im.ui.chat.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.profile.ProfileRecord;
import app.model.net.AppPaths;
import app.core.AppState;
import k.a.a.l.e.map.MapHandler;
import k.a.a.l.e.map.MapLocationListener;
import k.a.a.l.e.map.SnapshotSaver;
import app.util.LoadingDialog;
import app.util.Logger;
import app.telvivex.db.ChatGroupMessageTable;
import app.chat.sync.ChatFileSync;

import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.broadcast.MsgDeleteBroadcastReceiver;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.view.BaseGoogleMapActivity;
import ws.cysano.sentry.R;

public class GoogleMapV2Activity extends BaseGoogleMapActivity implements View.OnClickListener, OnMapReadyCallback {

    public LoadingDialog loadingDialog = null;
    /**
     * Set when the user leaves with the top-left button or back, so onStop does not acknowledge
     * the message a second time.
     */
    public boolean finishedByUser = false;
    /**
     * Receives message 1, posted 5000 ms after the loading dialog opens; dismissLoading removes it
     * if it is still pending.
     */
    public Handler handler = new MapHandler(this);

    public RelativeLayout topMenu;
    public Button topLeftButton, topRightButton;
    public TextView titleView;
    public ImageView relocationButton;

    /**
     * Only assigned by requestLocationUpdates, so it stays null when a position came in the
     * intent, and onDestroy then skips removeUpdates.
     */
    public LocationManager locationManager;

    public GoogleMap map;
    /**
     * The position shown and returned, set from the intent by showLocationFromArgs or through
     * setLocation; sendResultAndFinish sets no result while it is null.
     */
    public Location location;

    /**
     * Set only by createMapFilePath; sendResultAndFinish puts it into the result as it is, null if
     * that method never ran.
     */
    public String mapPath;
    public Intent intent;

    /**
     * Position to show, as "longitude,latitude"; null to locate the user
     */
    public String from;
    public String fromActivity;
    public MarkerOptions markerOptions;
    /**
     * Last camera built by showLocation; its zoom, cut to an int, becomes the third part of the
     * result, and 13 is used while it is null.
     */
    public CameraPosition cameraPosition;

    public ProfileRecord messageService;

    public MsgDeleteBroadcastReceiver deleteReceiver;
    /**
     * -1 when the intent has no msgId extra; handed to the delete receiver.
     */
    public long msgId;

    public View mapLayout;

    /**
     * use current location or not
     */
    public boolean useCurrentLocation = true;

    public ChatGroupMessage chatMessage;

    /**
     * Static accessors that let another object holding the activity read or write its fields or
     * call its methods.
     */
    public static Location locationOf(GoogleMapV2Activity activity) {
        return activity.location;
    }

    public static void showLocationFor(GoogleMapV2Activity activity, Location location) {
        activity.showLocation(location);
    }

    public static LocationManager locationManagerOf(GoogleMapV2Activity activity) {
        return activity.locationManager;
    }

    public static LocationListener locationListenerOf(GoogleMapV2Activity activity) {
        return activity.locationListener;
    }

    public static ProfileRecord profileOf(GoogleMapV2Activity activity) {
        return activity.messageService;
    }

    /**
     * Stores the location and hands the same object back, so a caller can assign and use it in one
     * expression.
     */
    public static Location setLocation(GoogleMapV2Activity activity, Location location) {
        activity.location = location;
        return location;
    }

    public static void finishWithResult(GoogleMapV2Activity activity) {
        activity.sendResultAndFinish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.google_map);
        messageService = AppState.getInstance().getCurrentUser();

        intent = this.getIntent();
        // A null from decides both that the user is located and that the snapshot button stays
        // visible.
        from = intent.getStringExtra("from");
        fromActivity = intent.getStringExtra("fromActivity");
        msgId = intent.getLongExtra("msgId", -1);
        // Null when no message was passed; acknowledgeLockedMessage then does nothing.
        chatMessage = (ChatGroupMessage) intent.getSerializableExtra("cgm");

        initViews();
        if (from == null) {
            requestLocationUpdates();
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);

        // onMapReady receives the map later; until then map is null and showLocation must not run.
        mapFragment.getMapAsync(GoogleMapV2Activity.this);
        // The receiver is tied to msgId and is unregistered in onDestroy.
        deleteReceiver = new MsgDeleteBroadcastReceiver(this, msgId);
        deleteReceiver.register();
    }

    public final void initViews() {
        topMenu = (RelativeLayout) findViewById(R.id.top_menu);
        topLeftButton = (Button) findViewById(R.id.map_top_left_btn);
        topRightButton = (Button) findViewById(R.id.map_top_right_btn);
        titleView = (TextView) findViewById(R.id.map_top_title_textview);
        mapLayout = findViewById(R.id.mapview_relativelayout);
        relocationButton = (ImageView) findViewById(R.id.relocation_imageview);

        topLeftButton.setOnClickListener(this);
        topRightButton.setOnClickListener(this);
        relocationButton.setOnClickListener(this);

        if (from != null) {// showing a given position, so the button is
            // hidden
            topRightButton.setVisibility(View.GONE);
        }

        updateTitleVisibility();
    }

    public final void requestLocationUpdates() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // These provider checks only log; they never stop the request below.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Logger.info("LocationManager.GPS_PROVIDER", "LocationManager.GPS_PROVIDER is not useful");
        }
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Logger.info("LocationManager.NETWORK_PROVIDER", "LocationManager.NETWORK_PROVIDER is not useful");
        }

        // The best provider for createCriteria is only logged; the request itself always uses the
        // network provider.
        Logger.info("requestLocationUpdates provider", "provider = " + locationManager.getBestProvider(createCriteria(), true));

        // At most one update every 500 ms with no minimum distance, continuing until onDestroy
        // removes the listener.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 0f, locationListener);
    }

    public final LocationListener locationListener = new MapLocationListener(this);

    public final Criteria createCriteria() {
        Criteria criteria = new Criteria();

        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        return criteria;
    }

    public final void sendResultAndFinish() {
        // Example: longitude 10.5, latitude 20.25 and camera zoom 13.0 give "10.5,20.25,13".
        // Without a location, or with useCurrentLocation false, only a toast is shown, no result
        // is set here, and the activity still finishes.
        if (location != null && useCurrentLocation) {

            intent = new Intent(GoogleMapV2Activity.this, ChatListViewActivity.class);
            intent.putExtra("mapPath", mapPath);
            intent.putExtra("position",
                    location.getLongitude() + "," + location.getLatitude() + "," + (cameraPosition == null ? 13 : (int) cameraPosition.zoom));

            Logger.info("GoogleMapV2", location.getLongitude() + "," + location.getLatitude() + "," + (cameraPosition == null ? 13 : (int) cameraPosition.zoom));

            setResult(RESULT_OK, intent);
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.chat_map_invalidate), Toast.LENGTH_LONG).show();
        }

        finish();
    }

    public final void showLoadingAndWait() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(true);
        loadingDialog.show();

        // Message 1 arrives after 5000 ms unless dismissLoading, called from onPause, removes it
        // first.
        handler.sendEmptyMessageDelayed(1, 5000);
    }

    /**
     * Relocate current user
     */
    public final void relocate() {
        // With no given position, updates are requested again before the loading dialog opens.
        if (from == null) {
            requestLocationUpdates();
        }

        showLocationFromArgs();

    }

    public final void showLocationFromArgs() {
        // Longitude comes first and latitude second: "10.5,20.25" gives latitude 20.25 and
        // longitude 10.5. Fewer than two parts, or a part that is not a number, throws.
        if (from != null) {
            String position[] = from.split(",");
            location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(Double.parseDouble(position[1]));
            location.setLongitude(Double.parseDouble(position[0]));

            showLocation(location);
        } else {
            // No position is known yet, so the dialog opens and the timeout message is scheduled.
            showLoadingAndWait();
        }
    }

    /**
     * Needs map to be set by onMapReady; clearing first leaves a single pushpin after each
     * relocation.
     */
    public final void showLocation(Location location) {
        if (location == null) {
            Toast.makeText(GoogleMapV2Activity.this, "Location Failed", Toast.LENGTH_SHORT).show();
        } else {
            map.clear();
            markerOptions = new MarkerOptions();

            double latitude = 0.0;
            double longitude = 0.0;
            if (location != null) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
            }

            markerOptions.position(new LatLng(latitude, longitude));

            markerOptions.draggable(false);
            markerOptions.visible(true);
            // Anchor 0.5,0.5 places the centre of the pushpin image, not its bottom edge, on the
            // position.
            markerOptions.anchor(0.5F, 0.5F);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pushpin));

            map.addMarker(markerOptions);

            // Only this line sets cameraPosition, so once a location has been shown the returned
            // zoom is 13.
            cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(13F).bearing(0).tilt(30).build();

            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        }
    }

    public final void updateTitleVisibility() {
        // An empty fromActivity hides the title, the same as a missing one.
        if (fromActivity != null && !"".equals(fromActivity)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(R.string.chat_clip_location);
        } else {
            titleView.setVisibility(View.GONE);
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
            case R.id.map_top_right_btn:
                // GoogleMap.snapshot delivers the bitmap later, to the SnapshotSaver callback.
                takeSnapshot();
                break;
            case R.id.relocation_imageview:
                relocate();
                break;
            default:
                break;
        }
    }

    public void takeSnapshot() {
        SnapshotSaver callback = new SnapshotSaver(this);
        map.snapshot(callback);
    }

    /**
     * Cuts a 200 by 200 square around the centre; a 1080 by 1920 bitmap gives x = 440 and y = 760.
     * The bitmap must be at least 200 pixels in each dimension, or createBitmap throws.
     */
    public static Bitmap cropCenterSquare(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int d = 100;
        int x = w / 2 - d;
        int y = h / 2 - d;
        return Bitmap.createBitmap(bitmap, x, y, d * 2, d * 2);
    }

    /**
     * Builds mapDir plus a 14-digit yyyyMMddHHmmss timestamp and ".dat", creating the directory
     * first. Two calls within the same second give the same path. The strings are joined directly,
     * so mapDir must end with a separator.
     */
    public String createMapFilePath() {
        String path = AppPaths.mapDir;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        String name = simpleDateFormat.format(new Date()) + ".dat";

        File fullPath = new File(path);
        if (!fullPath.exists()) {
            fullPath.mkdirs();
        }

        File file = new File(path, name);
        mapPath = path + name;

        return mapPath;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the foreground drops the loading dialog and its pending timeout message.
        dismissLoading();
    }

    public final void dismissLoading() {
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        acknowledgeLockedMessage();
        finishedByUser = true;
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        // Leaving by any route other than the back button still acknowledges the message. onClick
        // or onBackPressed has already done so when finishedByUser is set.
        if (!finishedByUser) {
            acknowledgeLockedMessage();
        }

        super.onStop();
    }

    public final void acknowledgeLockedMessage() {
        // Applies only to a position shown from a message (from set) that was received (isSelf 0)
        // with lockLevel 2. Its row and files are deleted and result code 12 is set;
        // Long.parseLong throws if kexinId is not numeric.
        if(from != null && chatMessage != null && chatMessage.isSelf == 0 && chatMessage.lockLevel == 2) {
            ChatGroupMessageTable.deleteMessageByMsgId(chatMessage.jucoreMsgId, chatMessage.kexinId, 0, this, chatMessage);

            ChatFileSync.deleteMessageFiles(Long.parseLong(chatMessage.kexinId), chatMessage.jucoreMsgId);
            setResult(12);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }

        if (deleteReceiver != null) {
            // Pairs with register() in onCreate.
            GoogleMapV2Activity.this.unregisterReceiver(deleteReceiver);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // A null map ends the activity, since showLocation needs it.
        if (map == null) {
            Logger.info("GoogleMapV2Activity", "map null");
            finish();
        } else {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            showLocationFromArgs();
        }

    }
}
