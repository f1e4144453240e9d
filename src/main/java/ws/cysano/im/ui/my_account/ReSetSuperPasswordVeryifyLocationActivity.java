/*
 * Runs a location check for the master password reset screen. It shows a map, reduces the device
 * position to a pair of 0.0018-degree grid indices kept on the application object, and sends those
 * indices to the server. The position comes from network location updates started once the map is
 * ready, from a point passed in search mode, or from a coordinate lookup whose JSON reply reaches
 * the handler. Pressing next either connects first when the session state is 0, sending hashed
 * account, indices and question/answer after a successful connect indication, or checks the
 * location at once on a live session. initIntentViews must run before initComponents.
 */
package ws.cysano.im.ui.my_account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.core.session.SessionState;
import app.core.AppState;
import app.ui.dialog2.CustomDialog;
import app.chat.emoticon.StubHelper;
import app.account.listeners.SuperPasswordLocationReceiver;
import app.account.listeners.MapCameraChangeListener;
import app.account.listeners.LocationLookupTask;
import app.account.listeners.VerifyLocationClickListener;
import app.account.listeners.ResetLocationListener;
import app.util.PhoneCallUtil;
import app.util.SoftKeyboardUtil;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.ClickGuard;
import app.util.FileUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ClientConnectedIndication;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PingRespond;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.graphical_psw.SelectSecurityQuestionActivity;
import ws.cysano.im.ui.my_account.view.MapRectView;
import ws.cysano.im.ui.view.BaseGoogleMapActivity;
import ws.cysano.sentry.R;

/**
 * The activity is its own click listener and its own map-ready callback. Getting the map
 * asynchronously in initComponents makes onMapReady the point where location updates start.
 */
public class ReSetSuperPasswordVeryifyLocationActivity extends
        BaseGoogleMapActivity implements View.OnClickListener, OnMapReadyCallback {
    private static final String TAG = "ReSetSuperPasswordVeryifyLocationActivity";
    public TextView nextStepButton;
    public KexinApp app;
    public LoadingDialog loadingDialog = null;
    public AppState session = null;
    /**
     * Not read or written by any method here.
     */
    public boolean flagN = false;
    public Jucore jucore;
    public IClientInstance clientInstance;
    /**
     * Filled in initComponents from the client instance's device ID.
     */
    public String deviceInfo = "";
    /**
     * Index of the chosen security question, kept as a string. It holds "-1" when the picker
     * returns no index, and it is copied into session.countryCode before the server is contacted.
     */
    public String securityQuestionIndex;
    /**
     * Loaded from the string array resource in initComponents.
     */
    public String[] securityQuestions;

    /**
     * Read from the "from" extra; the value "modifypwd" switches the title to the change-password
     * text.
     */
    public String fromSource; // come from

    public TextView titleTextView;

    /**
     * These state constants are not referenced by the methods below. The session state is set with
     * literal numbers instead (0, 1, 3, 4).
     */
    public final int stateNone = 0;
    public final int stateLocating = 1;
    public final int stateVerifying = 2;
    public final int stateFailed = 3;
    public final int stateTimeout = 4;
    public final int stateRetry = 3;
    /**
     * Set just before the background connect starts. The handler clears it on a successful connect
     * indication, so the secure info is sent once per press of next.
     */
    public boolean connectPending = false;
    /**
     * Counts connection failures for the life of the activity and is never reset. retryOrFail
     * switches to the final error dialog once it exceeds 2.
     */
    public int failureCount = 0;
    /**
     * Used as both a dialog code and a switch label in showAlertDialog. That works because it is a
     * final int initialised with a constant.
     */
    public final int gpsErrorCode = 9;
    /**
     * Both pending flags are only ever cleared here, in onRestart.
     */
    public boolean checkPending = false;
    public boolean restartPending = false;

    public StubHelper stubHelper;
    public boolean firstRun = true;
    /**
     * Set from the "search" extra. When true, onMapReady centres the map on
     * searchLatitude/searchLongitude instead of waiting for a fix.
     */
    public boolean isSearchMode; // geo-fence search mode
    /**
     * Read from the "gpshint" extra but not used by the methods below.
     */
    public String gpsHint; // gps location hint
    /**
     * Only read when isSearchMode is true; both default to 0.0 when the extras are missing.
     */
    public double searchLatitude;
    public double searchLongitude;
    public GoogleMap googleMap;
    public boolean resetFlag = true;
    public CameraPosition cameraPosition;
    /**
     * Only read and written through the static getCanShowMap/setCanShowMap accessors.
     */
    public boolean canShowMap = true;
    public RelativeLayout googleMapLayout;
    //baidu map
    public RelativeLayout baiduMapLayout;
    /**
     * Two square overlays exist, one per map layout. Only googleSquareView is resized by
     * adjustSquareView.
     */
    public MapRectView squareView;
    public MapRectView googleSquareView;
    /**
     * Both zooms start at 15 but are dropped to 14 by resetZoom when the map becomes ready.
     * defaultZoom is the zoom used when the camera is animated to a location.
     */
    public float defaultZoom = 15.0F;
    public float currentZoom = 15.0F;
    /**
     * Handles results that arrive off the UI thread: connect indications, the coordinate lookup
     * reply, the loading timeout and location failure. Holding the activity through a
     * SoftReference keeps the handler from pinning it in memory, and messages are dropped once the
     * activity is gone or finishing.
     */
    private static class ActivityHandler extends Handler {
        public SoftReference<ReSetSuperPasswordVeryifyLocationActivity> activityRef;

        public ActivityHandler(ReSetSuperPasswordVeryifyLocationActivity activity) {
            activityRef = new SoftReference<ReSetSuperPasswordVeryifyLocationActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ReSetSuperPasswordVeryifyLocationActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    // Connect indication. Secure info is sent only if the result is 0 and a
                    // connect started from the next button is still pending. The do/while(false)
                    // gives the inner break a block to leave.
                    case 100000:
                        do {
                            ClientConnectedIndication ind = (ClientConnectedIndication) msg
                                    .getData().getSerializable("connect");

                            if (ind.result == 0) {
                                if (isConnectPending(activity)) {
                                    setConnectPending(activity, false);
                                    activity.sendSecureInfo();
                                    break;
                                }
                            }
                        } while (false);
                        break;

                    // Reply from the coordinate lookup. Element 1 is the latitude and element 0
                    // the longitude, each turned into a grid index the same way as
                    // storeGpsLocation does. The location check is then sent with those indices. A
                    // missing key, a bad number or a string without a comma leaves the stored
                    // indices unchanged.
                    case 6:
                        // Coordinates converted by the remote service, "longitude,latitude"
                        String jsonResult = (String) msg.obj;
                        try {
                            org.json.JSONObject jsonObject = new org.json.JSONObject(jsonResult);
                            String x = (String)jsonObject.get("locations");

                            if(!DateTextUtil.isEmpty(x)){
                                if(x.contains(",")){
                                    String[] locations = x.split(",");
                                    // Example: a reply of "120.0,30.0" gives offsetX =
                                    // ceil(120.0/0.0018) = 66667 and offsetY = ceil(300.0/0.0018)
                                    // = 166667.
                                    getApp(activity).offsetX = Math.ceil((Double.parseDouble(locations[1]) + 90.0) / 0.0018);
                                    getApp(activity).offsetY = Math.ceil((Double.parseDouble(locations[0]) + 180.0) / 0.0018);
                                    checkLocationOf(activity,getApp(activity).offsetX,getApp(activity).offsetY);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // The delayed message 5 posted by showLoadingDialog, five seconds after it
                    // runs. It ends the wait and shows the GPS error dialog if no location has
                    // been stored yet.
                    case 5:
                        stopLocationWait(activity);
                        break;
                    // Location failure: cancels the wait and shows the wrong-fence dialog with
                    // code 3.
                    case 8:
                        activity.onLocationFailed();
                        StubHelper stubHelper = activity.stubHelper;
                        if (stubHelper != null) {
                            stubHelper.unsupported();
                            throw null;
                        }
                        break;
                    default:
                }
            }
        }
    }

    /**
     * Created during construction, so the handler is bound to the thread that builds the activity.
     */
    public Handler mHandler = new ActivityHandler(this);
    public BroadcastReceiver connectReceiver = new SuperPasswordLocationReceiver(this);
    public LocationManager locationManager;

    public ReSetSuperPasswordVeryifyLocationActivity() {

    }

    /**
     * Receives the network location updates requested in startLocationUpdates. It is removed in
     * onDestroy.
     */
    public final LocationListener locationListener = new ResetLocationListener(this);

    @Override
    public void onClick(View v) {
        // Drops taps that come too soon after the previous one, so a double tap cannot start two
        // connects or two pickers.
        if (ClickGuard.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.reset_super_password_first_step_back_btn:
                finish();
                break;
            // Opens the question picker with the current index, or -1 when none is chosen yet. The
            // choice comes back through onActivityResult with request code 3.
            case R.id.choose_layout:
                Intent idx_intent = new Intent(
                        ReSetSuperPasswordVeryifyLocationActivity.this,
                        SelectSecurityQuestionActivity.class);
                idx_intent.putExtra("index", DateTextUtil
                        .isEmpty(securityQuestionIndex) ? -1 : Integer.valueOf(
                        securityQuestionIndex).intValue());
                startActivityForResult(idx_intent, 3);
                break;
            case R.id.reset_super_password_seconde_step_next_step:
                Logger.info("ReSetSuperPasswordVeryifyLocationActivity", "On click reset super password verify location next step");
                String channelId = FileUtils.getChannel(ReSetSuperPasswordVeryifyLocationActivity.this);
                if (channelId.equals("GooglePlay") || channelId.equals("sanxing")) {
                    ("CN").equalsIgnoreCase(getResources().getConfiguration().locale.getCountry());
                }

                app = (KexinApp) this.getApplication();

                // A zero offsetX is taken to mean no location has been captured, so the GPS error
                // dialog is shown instead of contacting the server.
                if(app.offsetX == 0.0){
                    showAlertDialog(gpsErrorCode);
                }else{
                    Logger.info("ReSetSuperPasswordVeryifyLocationActivity", "ResetSuperPasswordVerifyLocationActivity location latitude X:" + app.offsetX + "ResetSuperPasswordVerifyLocationActivity location longitude Y:" + app.offsetY);
                    // With session state 0 (no connection), connectPending makes the handler send
                    // the secure info once the connect indication arrives. Otherwise the existing
                    // session is used for a plain location check. In both branches the question
                    // index travels in session.countryCode.
                    if (isSessionIdle()) {
                        session.countryCode = securityQuestionIndex;
                        connectPending = true;
                        // The ping waits up to 12 s for the server, so it runs off the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                connectToServer();
                            }
                        }).start();
                    } else {
                        session.countryCode = securityQuestionIndex;
                        loadingDialog.show();
                        checkLocation(app.offsetX, app.offsetY);
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be set before initIntentViews looks up its views.
        setContentView(R.layout.reset_super_password_verify_geo_fence);
        // initIntentViews creates the session, title view and map layouts that initComponents then
        // reads, so the order of these two calls matters.
        initIntentViews();
        initComponents();
    }

    @Override
    public void onDestroy() {
        // Dismisses a visible loading dialog so it is not left attached to a destroyed window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // Stops the network updates so the listener no longer reaches this activity. Nulling the
        // manager marks the updates as gone.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }

        // onPause normally unregisters the receiver already. A second unregister throws
        // IllegalArgumentException, which is swallowed here.
        try {
            unregisterReceiver(connectReceiver);
        } catch (IllegalArgumentException e) {
        }
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // A null map sends the screen to the fallback layout instead. Otherwise the zoom is
        // lowered to 14 before any location is shown.
        googleMap = map;
        if (googleMap != null) {
            resetZoom();
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Updates start only after the map exists, because showLocationOnMap draws on
            // googleMap.
            startLocationUpdates();
            googleMap.setOnCameraChangeListener(new MapCameraChangeListener(this));
            if (isSearchMode) {
                locateSearchPoint();
            }
        } else {
            showMapFallback();
        }
    }

    @Override
    public void onPause() {
        try {
            // Paired with registerConnectReceiver in onResume, so broadcasts are only handled
            // while the activity is in the foreground.
            unregisterReceiver(connectReceiver);
        } catch (IllegalArgumentException e) {
        }
        SoftKeyboardUtil.hideSoftKeyboard(ReSetSuperPasswordVeryifyLocationActivity.this);
        // Leaving the screen also cancels the loading timeout. That call can show the GPS error
        // dialog if no location has been stored.
        cancelLocationWait();
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (checkPending == true) {
            checkPending = false;
        }

        if (restartPending == true) {
            restartPending = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerConnectReceiver();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request codes 1 and 2 both pass a successful result up to the caller and close this
            // screen. Other result codes leave it open.
            case 1:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;

            case 3:
                // The index is stored only when the returned question text is non-empty. If the
                // "index" extra is missing, the stored value becomes "-1".
                if (data != null && resultCode == RESULT_OK) {
                    String idx = data.getStringExtra("question");
                    if (!DateTextUtil.isEmpty(idx)) {
                        this.securityQuestionIndex = data.getIntExtra("index",
                                -1) + "";
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Logs which provider a fine, low-power criteria would pick, but only ever requests the
     * network provider: every 500 ms, with no minimum distance. If that provider is absent or
     * disabled, no updates are requested and only the five-second timeout ends the wait.
     */
    public final void startLocationUpdates() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Logger.info("requestLocationUpdates provider", "provider = " + locationManager.getBestProvider(buildCriteria(), true));
        if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)
                && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500L, 0.0F, locationListener);
        }
    }

    public final void resetZoom() {
        defaultZoom = 14.0F;
        currentZoom = 14.0F;
    }

    /**
     * Needs session, titleTextView and both map layouts from initIntentViews. Resolves the client
     * instance that every server call below uses.
     */
    public final void initComponents() {
        app = (KexinApp) getApplication();
        jucore = Jucore.getInstance();
        clientInstance = this.jucore.getClientInstance();
        securityQuestions = getResources().getStringArray(R.array.security_question_array);
        deviceInfo = clientInstance.GetDeviceID("", 0);

        // The warning title is applied only when the session is authed. On the modify path this
        // overrides the title set in initIntentViews.
        if(session.isAuthed){
            if(SessionState.isRewriteVersion()){
                titleTextView.setText(getResources().getString(R.string.rewrite_Key_5104_master_password_login_box_warning_2_link));
            }else{
                titleTextView.setText(getResources().getString(R.string.Key_5104_master_password_login_box_warning_2_link));
            }
        }

        // The Google map is used only when Play services are available, the channel is one of the
        // two named values and the locale country is not CN. Other channels or CN get the fallback
        // layout. When Play services are unavailable, neither layout is switched.
        if(FileUtils.checkPlayServices(ReSetSuperPasswordVeryifyLocationActivity.this)){
            String channelId = FileUtils.getChannel(ReSetSuperPasswordVeryifyLocationActivity.this);
            if (channelId.equals("GooglePlay") || channelId.equals("sanxing")) {
                if(("CN").equalsIgnoreCase(getResources().getConfiguration().locale.getCountry())){
                    showMapFallback();
                }else{
                    googleMapLayout.setVisibility(View.VISIBLE);
                    baiduMapLayout.setVisibility(View.GONE);
                    SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.mapView);
                    mapFragment.getMapAsync(this);
                    showLoadingDialog();
                }
            }else{
                //百度地图
                showMapFallback();
            }
            FileUtils.checkPlayServices(this);
        }
    }

    /**
     * Shows the fallback map layout and starts the same five-second loading timeout as the Google
     * map path.
     */
    public final void showMapFallback() {
        baiduMapLayout.setVisibility(View.VISIBLE);
        googleMapLayout.setVisibility(View.GONE);
        showLoadingDialog();
    }

    public final void initIntentViews() {
        Intent intent = getIntent();
        session = AppState.getInstance(this);
        titleTextView = (TextView) this.findViewById(R.id.reset_super_password_first_step_title_textview);
        // A missing "from" extra leaves fromSource null, which the equals call below handles.
        fromSource = intent.getStringExtra("from");

        nextStepButton = (TextView) this.findViewById(R.id.reset_super_password_seconde_step_next_step);
        nextStepButton.setOnClickListener(this);

        if ("modifypwd".equals(fromSource)) {
            if(SessionState.isRewriteVersion()){
                titleTextView.setText(getString(R.string.rewrite_Key_5238_change_master_password));
            }else{
                titleTextView.setText(getString(R.string.Key_5238_change_master_password));
            }
        }

        gpsHint = intent.getStringExtra("gpshint");
        isSearchMode = intent.getBooleanExtra("search", false);
        if (isSearchMode) {
            searchLatitude = intent.getDoubleExtra("latitude", 0.0d);
            searchLongitude = intent.getDoubleExtra("longitude", 0.0d);
        }

        // This dialog is replaced by a fresh one each time showLoadingDialog runs.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.loading));
        googleMapLayout = ((RelativeLayout) this.findViewById(R.id.google_map_rl));
        baiduMapLayout = ((RelativeLayout) this.findViewById(R.id.baidu_map_rl));
        squareView = ((MapRectView) this.findViewById(R.id.square_view));
        googleSquareView = ((MapRectView) this.findViewById(R.id.google_square_view));

    }

    /**
     * The action string must match the one broadcast to this screen, or connectReceiver never
     * fires.
     */
    public final void registerConnectReceiver() {
        IntentFilter filter = new IntentFilter(
                "ws.cysano.im.model.constant.CHECK.SUPER_PASSOWOD_LOCATION");
        registerReceiver(connectReceiver, filter);
    }

    /**
     * Pings with a 10 s limit and connects to the best server on success. Error codes -1 and -2
     * reset the state to 0 and go through retryOrFail on the calling thread. Any other error code
     * leaves the state at 3.
     */
    public final void pingServer() {
        loadingDialog.show();
        AppState.getInstance().state = 3;
        PingRespond respond = clientInstance.Ping(10000);
        if (respond.errorCode == 0) {
            clientInstance.Connect(respond.bestServerPing, respond.nPort);
            AppState.getInstance().state = 1;
        } else if (respond.errorCode == -1 || respond.errorCode == -2) {
            AppState.getInstance().state = 0;
            retryOrFail();
        }
    }

    /**
     * Puts offsetY first and offsetX second in the locations parameter, matching the
     * "longitude,latitude" order the handler expects in the reply. The request runs on its own
     * thread, and its result comes back to the handler as message 6.
     */
    public final void convertBaiduLocation() {
        String url = new StringBuffer("https://restapi.amap.com/v3/assistant/coordinate/convert?locations=")
                .append(app.offsetY).append(",").append(app.offsetX)
                .append("&coordsys=baidu&output=json&key=YOUR_AMAP_KEY").toString();
        new Thread(new LocationLookupTask(this, url)).start();
    }

    /**
     * Runs on the worker thread started from onClick. State 3 marks the ping in progress and 1 a
     * started connect. Failures are passed to the UI thread because retryOrFail shows dialogs.
     */
    public final void connectToServer() {
        AppState.getInstance().state = 3;
        PingRespond respond = clientInstance.Ping(12000);
        if (respond.errorCode == 0) {
            AppState.getInstance().state = 1;
            clientInstance.Connect(respond.bestServerPing, respond.nPort);
        } else if (respond.errorCode == -1 || respond.errorCode == -2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    retryOrFail();
                }
            });
        }
    }

    public final boolean isSessionIdle() {
        return session.state == 0;
    }

    /**
     * Sent after a successful connect. The latitude and longitude strings are the stored grid
     * indices, not degrees. The user ID falls back to session.lastUpdate when the client reports
     * 0.
     */
    public final void sendSecureInfo() {
        KexinApp app = (KexinApp) getApplication();
        AppState session = AppState.getInstance();
        String emailMd5 = clientInstance.MD5Digest(session.accountName);
        String latitude = String.valueOf(app.offsetX);
        String longitude = String.valueOf(app.offsetY);
        String secureQAs = buildSecureQaJson();
        long lastUpdateInterval;
        lastUpdateInterval = clientInstance.GetUserID();
        if (lastUpdateInterval == 0) {
            lastUpdateInterval = session.lastUpdate;
        }
        Logger.info("GetSecureteCookieInfo", "emailMd5:" + emailMd5
                + " latitude:" + latitude + " longitude:" + longitude
                + " userId:" + lastUpdateInterval);

        // Arguments 0 and 8 distinguish this request from the plain location check, which uses 0
        // and 18.
        clientInstance.GetSuperPasswordSecureInfo(0, 8, emailMd5, latitude,
                longitude, secureQAs, lastUpdateInterval);

    }

    /**
     * Used when a session already exists and after the coordinate lookup. Like sendSecureInfo, it
     * sends an MD5 of the account name and the user ID, falling back to lastUpdate when GetUserID
     * returns 0.
     */
    public final void checkLocation(double latitude, double longitude) {
        AppState session = AppState.getInstance();
        String emailMd5 = clientInstance.MD5Digest(session.accountName);
        String latitudeString = String.valueOf(latitude);
        String longitudeString = String.valueOf(longitude);
        long lastUpdateInterval;
        lastUpdateInterval = clientInstance.GetUserID();
        if (lastUpdateInterval == 0) {
            lastUpdateInterval = session.lastUpdate;
        }
        Logger.info("verifyLocation", "emailMd5:" + emailMd5 + " latitude:" + latitudeString + " longitude:" + longitudeString + " userId:" + lastUpdateInterval);

        clientInstance.checkLocation(0, 18, emailMd5, latitudeString, longitudeString, lastUpdateInterval);
    }

    /**
     * Codes 0 to 6 and gpsErrorCode each build a dialog; unknown codes show nothing. Only code 5
     * attaches a click listener, which gives the network error a retry action. Code 6 offers ok
     * and report buttons with no listeners.
     */
    public void showAlertDialog(int dialog) {
        CustomDialog dlg = null;

        switch (dialog) {
            case 0:
                dlg = new CustomDialog(this);
                dlg.setTitle(R.string.warning);
                dlg.showMessage("Email not found");
                dlg.showSingleButton(R.string.ok, null);
                dlg.show();
                break;
            case 1:
                dlg = new CustomDialog(this);
                dlg.setTitle(R.string.warning);
                dlg.showMessage("supper password qas not set");
                dlg.showSingleButton(R.string.ok, null);
                dlg.show();
                break;
            case 2:

                dlg = new CustomDialog(this);
                dlg.setTitle(R.string.Key_5253_verification_failed);
                dlg.showMessage(getString(R.string.Key_5252_wrong_fence));
                dlg.showSingleButton(R.string.ok, null);
                dlg.show();

                break;
            case 3:

                dlg = new CustomDialog(this);
                dlg.setTitle(R.string.Key_5253_verification_failed);
                dlg.showMessage(getString(R.string.Key_5293_wrong_fence));
                dlg.showSingleButton(R.string.ok, null);
                dlg.show();

                break;
            case 4:

                dlg = new CustomDialog(this);
                dlg.setTitle(R.string.Key_5105_master_password_login_box_warning_3_title);
                dlg.showMessage(getString(
                        R.string.Key_5106_master_password_login_box_warning_3_content,
                        "24"));
                dlg.showSingleButton(R.string.cancel, null);
                dlg.show();

                break;
            case 5:
                dlg = new CustomDialog(this);
                dlg.setTitle(R.string.net_error_title2);
                dlg.showMessageResource(R.string.net_error2);
                dlg.showSingleButton(R.string.ok,
                        new VerifyLocationClickListener(this));
                dlg.show();
                break;
            case 6:

                dlg = new CustomDialog(this);
                dlg.setTitle(R.string.net_error_title2);
                dlg.showMessageResource(R.string.net_error3);
                dlg.setNegativeButton(R.string.ok, null);
                dlg.setPositiveButton(R.string.report, null);
                dlg.show();

                break;
            case gpsErrorCode:
                dlg = new CustomDialog(this);
                dlg.setTitle(R.string.warning);
                dlg.showMessageResource(R.string.Key_5291_get_location);
                dlg.showSingleButton(R.string.ok, null);
                dlg.show();

                break;
            default:
                break;
        }
    }

    /**
     * Cancelling the wait first also dismisses the loading dialog. It can stack the GPS error
     * dialog under the wrong-fence one when no location was stored.
     */
    public final void onLocationFailed() {
        cancelLocationWait();
        showAlertDialog(3);
    }

    /**
     * Only used to pick the provider name that startLocationUpdates logs.
     */
    public final Criteria buildCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // 设置是否允许运营商收费
        criteria.setCostAllowed(false);
        // 设置是否需要方位信息
        criteria.setBearingRequired(false);
        // 设置是否需要海拔信息
        criteria.setAltitudeRequired(false);
        // 设置对电源的需求
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    /**
     * Builds a one-element JSON array holding an object with "q" and "a". These are double MD5
     * digests of session.countryCode (the question index set in onClick) and session.zone. Any
     * exception yields null.
     */
    public final String buildSecureQaJson() {
        AppState session = AppState.getInstance();
        try {
            // json-simple's JSONObject extends HashMap, which is why it can be held in a HashMap
            // variable.
            HashMap qaMap = new JSONObject();
            qaMap.put("q", clientInstance.MD5Digest(clientInstance
                    .MD5Digest(session.countryCode)));
            qaMap.put("a", clientInstance.MD5Digest(clientInstance
                    .MD5Digest(session.zone)));
            List list = new ArrayList();
            list.add(qaMap);
            JSONArray jsonArray = new JSONArray();
            jsonArray.addAll(list);
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null location shows a short toast instead of touching the map.
     */
    public final void showLocationOrError(Location loc) {
        if (loc == null) {
            Toast.makeText(this, "Location Failed", Toast.LENGTH_SHORT).show();
            return;
        }
        showLocationOnMap(loc);
    }

    /**
     * Snaps the location to the north-east corner of its grid cell and centres the camera half a
     * cell south-west of it, at the cell's centre. It stores the cell indices and draws a square
     * three cells wide, the cell plus one cell on each side. Example: a latitude of 30.0 snaps to
     * ceil(120.0/0.0018)*0.0018 - 90, about 30.0001.
     */
    public final void showLocationOnMap(Location targetObject) {
        if (targetObject != null) {
            // Clears any previous markers and shapes before the map is redrawn for the new cell.
            googleMap.clear();
            double latitude = 0;
            double longitude = 0;

            if (targetObject != null) {
                longitude = Math.ceil((targetObject.getLongitude() + 180) / 0.0018) * 0.0018 - 180;
                latitude = Math.ceil((targetObject.getLatitude() + 90) / 0.0018) * 0.0018 - 90;
            }
            storeGpsLocation(targetObject);
            MapRectView.enabled = false;

            cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(latitude - 0.0018 / 2, longitude - 0.0018 / 2))
                    .zoom(defaultZoom).bearing(0).tilt(30).build();
            googleMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));

            // Points a to d run from one cell north-east of the snapped corner to two cells
            // south-west of it. The snapped cell itself spans from the corner back by one cell.
            LatLng a = new LatLng(latitude + 0.0018 * 1, longitude + 0.0018 * 1);
            LatLng b = new LatLng(latitude - 0.0018 * 2, longitude + 0.0018 * 1);
            LatLng c = new LatLng(latitude - 0.0018 * 2, longitude - 0.0018 * 2);
            LatLng d = new LatLng(latitude + 0.0018 * 1, longitude - 0.0018 * 2);

            adjustSquareView(a, b, c, d);
        } else {
            Toast.makeText(this, "Location Failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lengths of 25 pixels or less are ignored, so a far-out zoom keeps the previous square size.
     */
    public final void updateSquareView(int length, MapRectView squareView) {
        if (squareView == null)
            return;
        if (length > 25) {
            squareView.setDistance(length);
            squareView.invalidate();
        }
    }

    // Stores the indices of the 0.0018-degree grid cell containing the location
    public final void storeGpsLocation(Location location) {
        KexinApp app = (KexinApp) getApplication();
        app.offsetX = Math.ceil((location.getLatitude() + 90.0) / 0.0018);
        app.offsetY = Math.ceil((location.getLongitude() + 180.0) / 0.0018);
    }

    /**
     * Only a and b are compared. b lies three cells south of a and screen y grows downward, so
     * half their y difference is half the square's height in pixels. Before the map has a
     * projection, nothing is resized.
     */
    public final void adjustSquareView(LatLng a, LatLng b, LatLng c, LatLng d) {
        Projection projection = null;
        if ((projection = googleMap.getProjection()) != null) {
            Point pPoint = projection.toScreenLocation(a);
            Point pPoint2 = projection.toScreenLocation(b);
            Point pPoint3 = projection.toScreenLocation(c);
            Point pPoint4 = projection.toScreenLocation(d);

            updateSquareView((pPoint2.y - pPoint.y) / 2, googleSquareView);
        } else {
            Logger.info(TAG, "google projection null");
        }
    }
    /**
     * The provider name only labels the Location. The coordinates come from the search extras and
     * are shown like a real fix, which also stores their grid indices.
     */
    public final void locateSearchPoint() {
        Location target = new Location("gps");
        target.setLatitude(this.searchLatitude);
        target.setLongitude(this.searchLongitude);
        showLocationOnMap(target);
    }
    /**
     * Replaces loadingDialog with a fresh, cancelable one but does not show it. It posts message 5
     * so the wait ends after five seconds even without a fix.
     */
    public final void showLoadingDialog() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(true);
        loadingDialog.setMessage("Loading...");
        mHandler.sendEmptyMessageDelayed(5, 5000L);
    }

    /**
     * Skipped while finishing, because a dialog could not be shown. Example: the first and second
     * failures raise failureCount to 1 and 2 and offer the retry dialog. The third makes it 3,
     * sets session state 4 and shows the final error dialog.
     */
    public final void retryOrFail() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        failureCount += 1;
        if (failureCount > 2) {
            AppState session = AppState.getInstance();
            session.state = 4;
            showAlertDialog(6);
        } else {
            showAlertDialog(5);
        }
    }

    /**
     * Removes a pending timeout so it cannot fire again later and hides the loading dialog. It
     * then warns if no location has been stored, judged by offsetX still being 0.
     */
    public final void cancelLocationWait() {
        if (mHandler != null && mHandler.hasMessages(5)) {
            mHandler.removeMessages(5);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        KexinApp app = (KexinApp) getApplication();
        if(app.offsetX == 0.0){
            showAlertDialog(gpsErrorCode);
        }
    }
    public final void showNextButton() {
        nextStepButton.setVisibility(View.VISIBLE);
    }
    /**
     * The handler above reaches the activity through these static accessors. The setters return
     * the value they were given.
     */
    public static void stopLocationWait(ReSetSuperPasswordVeryifyLocationActivity context) {
        context.cancelLocationWait();
    }

    public static boolean isCheckPending(ReSetSuperPasswordVeryifyLocationActivity activity) {
        return activity.checkPending;
    }

    public static boolean getCanShowMap(ReSetSuperPasswordVeryifyLocationActivity activity) {
        return activity.canShowMap;
    }

    public static void showNextButtonOf(ReSetSuperPasswordVeryifyLocationActivity activity) {
        activity.showNextButton();
    }

    public static LocationManager getLocationManager(ReSetSuperPasswordVeryifyLocationActivity activity) {
        return activity.locationManager;
    }

    public static LocationListener getLocationListener(ReSetSuperPasswordVeryifyLocationActivity activity) {
        return activity.locationListener;
    }

    public static LoadingDialog getLoadingDialog(ReSetSuperPasswordVeryifyLocationActivity activity) {
        return activity.loadingDialog;
    }

    public static boolean isConnectPending(ReSetSuperPasswordVeryifyLocationActivity activity) {
        return activity.connectPending;
    }

    public static void sendSecureInfoOf(ReSetSuperPasswordVeryifyLocationActivity activity) {
        activity.sendSecureInfo();
    }

    public static KexinApp getApp(ReSetSuperPasswordVeryifyLocationActivity activity) {
        return activity.app;
    }

    public static void convertBaiduLocationOf(ReSetSuperPasswordVeryifyLocationActivity activity) {
        activity.convertBaiduLocation();
    }

    public static void onLocationFailedOf(ReSetSuperPasswordVeryifyLocationActivity activity) {
        activity.onLocationFailed();
    }

    public static float getCurrentZoom(ReSetSuperPasswordVeryifyLocationActivity activity) {
        return activity.currentZoom;
    }

    public static Handler getHandler(ReSetSuperPasswordVeryifyLocationActivity activity) {
        return activity.mHandler;
    }

    public static void pingServerOf(ReSetSuperPasswordVeryifyLocationActivity activity) {
        activity.pingServer();
    }

    public static boolean isSearchModeOf(ReSetSuperPasswordVeryifyLocationActivity activity) {
        return activity.isSearchMode;
    }

    public static boolean setCanShowMap(ReSetSuperPasswordVeryifyLocationActivity activity, boolean canShowMap) {
        activity.canShowMap = canShowMap;
        return canShowMap;
    }

    public static boolean setCheckPending(ReSetSuperPasswordVeryifyLocationActivity activity, boolean checkPending) {
        activity.checkPending = checkPending;
        return checkPending;
    }

    public static boolean setConnectPending(ReSetSuperPasswordVeryifyLocationActivity activity, boolean connectPending) {
        activity.connectPending = connectPending;
        return connectPending;
    }

    public static void storeGpsLocationOf(ReSetSuperPasswordVeryifyLocationActivity activity, Location location) {
        activity.storeGpsLocation(location);
    }

    public static float setDefaultZoom(ReSetSuperPasswordVeryifyLocationActivity activity, float zoom) {
        activity.defaultZoom = zoom;
        return zoom;
    }

    public static void checkLocationOf(ReSetSuperPasswordVeryifyLocationActivity activity, double x, double y) {
        activity.checkLocation(x, y);
    }

    public static void showLocationOrErrorOf(ReSetSuperPasswordVeryifyLocationActivity activity, Location location) {
        activity.showLocationOrError(location);
    }

    public static float setCurrentZoom(ReSetSuperPasswordVeryifyLocationActivity activity, float zoom) {
        activity.currentZoom = zoom;
        return zoom;
    }
}
