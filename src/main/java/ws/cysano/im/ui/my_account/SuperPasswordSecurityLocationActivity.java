/*
 * Lets the user pin the super password's security fence to a map location. It takes a network
 * location fix, snaps it to a grid of GPS_RESOLUTION-degree cells, draws the cell on a Google map,
 * and stores the cell indices on the application object. After the user confirms,
 * submitChangePassword builds a change-password command from hashed device and account values, key
 * material rewrapped from the stored cookie, and the cell indices, then sends it through the
 * Jucore client instance. Listener classes share this activity's state through the static
 * accessors. onResume registers the client callback and the broadcast receiver, and onPause
 * removes both.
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
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.telvivex.db.AccountApi;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.core.AppState;
import app.model.net.ActivityContextHolder;
import app.model.net.AppPaths;
import app.model.net.CookieKeys;
import k.a.a.h.crypto.AesCipher;
import k.a.a.h.crypto.AesKeyCipher;
import app.core.session.SessionState;
import app.crypto.AESKeyManager;
import app.core.callback.CryptoHelper;
import app.account.listeners.SuperPasswordBroadcastReceiver;
import app.account.listeners.SuperPasswordCameraChangeListener;
import app.account.listeners.SuperPasswordCloudUploadTask;
import app.account.listeners.SuperPasswordLocationListener2;
import app.account.listeners.SuperPasswordModifyClickListener;
import app.account.listeners.SuperPasswordSaveClickListener;
import app.util.device.KeyFileWriter;
import app.ui.dialog2.CustomDialog;
import app.util.AppInstalledUtil;
import app.util.ClickGuard;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.PhoneCallUtil;
import app.util.SoftKeyboardUtil;
import app.util.ToastUtil;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.CbImplement.vault.MyVaultClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ChangeSuperPasswordCmd;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ClientConnectedIndication;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PingRespond;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.my_account.view.MapRectView;
import ws.cysano.im.ui.view.BaseGoogleMapActivity;
import ws.cysano.sentry.R;

public class SuperPasswordSecurityLocationActivity extends BaseGoogleMapActivity implements View.OnClickListener, OnMapReadyCallback {
    /**
     * What code of the delayed message that showLoadingDialog posts 5000 ms ahead;
     * cancelPendingTimers removes it, so the failure check runs at most once per pending message.
     */
    private static final int MSG_LOCATION_FAILED = 1;
    /**
     * Codes for showDialogForState. The values 7, 8 and stateLocationFailed+1 (10) are also used
     * as bare literals there and in onClick and handleConnectFailure.
     */
    public final int stateDefault = 0;
    public final int statePasswordVerifyFail = 2;
    public final int stateWrongPassword = 3;
    public final int stateLoginWarning = 4;
    public final int stateWarning = 5;
    public final int stateWarningAlt = 6;
    public final int stateLocationFailed = 9;
    /**
     * Google/Baidu 地图上绘制的矩形，显示用户选择的地理围栏
     */
    public MapRectView squareView;
    /**
     * The overlay resized by drawMapRect through updateSquareView, so the square on screen tracks
     * the projected height of the fence cell at the current zoom.
     */
    public MapRectView googleSquareView;

    /**
     * initFromIntent makes the Google layout visible and hides the Baidu one, so only the Google
     * map path is active.
     */
    public RelativeLayout googleMapLayout;
    public RelativeLayout baiduMapLayout;
    public Button backButton;
    public RelativeLayout showLocationLayout;
    public TextView doneButton;
    /**
     * The "from" intent extra, read back by listener classes through getFrom.
     */
    public String from;
    public int mode;
    /**
     * Shown as a number inside the stateWrongPassword dialog text; listener classes set it through
     * setWrongPasswordCount.
     */
    public int wrongPasswordCount;
    /**
     * Read from the intent only when searchMode is true; otherwise both stay 0 and
     * useSearchLocation is never called.
     */
    public double searchLatitude;
    public double searchLongitude;
    public GoogleMap googleMap;
    public AppState config;
    public Jucore jucore;
    public IClientInstance clientInstance;
    public String accountEmail;
    public LoadingDialog loadingDialog;
    /**
     * When true, a connect indication with result 0 reaching the handler triggers
     * submitChangePassword.
     */
    public boolean changePending;
    public CameraPosition cameraPosition;
    public String defaultCountry = "";
    public boolean searchMode;
    public Location lastLocation;
    public boolean mapEnabled = true;
    public int retryCount = 0;
    public LocationManager locationManager;
    /**
     * Filled by buildCookieFields or buildCookieV1Keys and appended as the last two dot fields of
     * the new secure cookie in submitChangePassword.
     */
    public String encryptedKey;
    public String encryptedSecret;
    /**
     * Becomes true only after buildCookieV1Keys writes keys.txt without an IOException.
     */
    public boolean keysSaved = false;
    public boolean useSavedSettings = true;
    /**
     * Read and cleared by the location listener through isFirstFix and setFirstFix.
     */
    public boolean firstFix = true;
    public Handler mHandler = new ActivityHandler(this);

    /**
     * Holds the activity through a SoftReference, so queued delayed messages do not keep it
     * strongly reachable. It drops any message once the activity is gone or finishing.
     */
    private static class ActivityHandler extends Handler {
        public SoftReference<SuperPasswordSecurityLocationActivity> activityRef;

        public ActivityHandler(SuperPasswordSecurityLocationActivity activity) {
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SuperPasswordSecurityLocationActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_LOCATION_FAILED:
                    activity.cancelPendingTimers();
                    break;
                // The bundle carries a ClientConnectedIndication under "connect". Only result 0
                // with a change pending submits the command; any other result is ignored.
                case 100000:
                    Bundle bundle = msg.getData();
                    ClientConnectedIndication connected = (ClientConnectedIndication) bundle
                            .getSerializable("connect");
                    if (connected.result == 0) {
                        if (activity.changePending) {
                            activity.submitChangePassword();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Dot-separated cookie set by listener classes through setSecureCookie. submitChangePassword
     * splits it on '.' and picks fields by the ActivityContextHolder indices.
     */
    public String secureCookie;
    /**
     * zoomlevel is the camera zoom used in focusMapOn. setDefaultZoom resets both fields to 14
     * when the map becomes ready.
     */
    public float zoomlevel = 15;
    public float mapZoom = 15;

    /**
     * These static accessors let the listener classes read and write this activity's fields and
     * call its methods. Each one forwards directly without checks.
     */
    public static LoadingDialog getLoadingDialog(SuperPasswordSecurityLocationActivity activity) {
        return activity.loadingDialog;
    }

    public static boolean isKeysSaved(SuperPasswordSecurityLocationActivity activity) {
        return activity.keysSaved;
    }

    public static void callCheckConnection(SuperPasswordSecurityLocationActivity activity) {
        activity.checkConnection();
    }

    public static String getFrom(SuperPasswordSecurityLocationActivity activity) {
        return activity.from;
    }

    public static boolean isSearchMode(SuperPasswordSecurityLocationActivity activity) {
        return activity.searchMode;
    }

    public static boolean isFirstFix(SuperPasswordSecurityLocationActivity activity) {
        return activity.firstFix;
    }

    public static void callShowDoneButton(SuperPasswordSecurityLocationActivity activity) {
        activity.showDoneButtonView();
    }

    public static Location getLastLocation(SuperPasswordSecurityLocationActivity activity) {
        return activity.lastLocation;
    }

    public static LocationManager getLocationManager(SuperPasswordSecurityLocationActivity activity) {
        return activity.locationManager;
    }

    public static LocationListener getLocationListener(SuperPasswordSecurityLocationActivity activity) {
        return activity.locationListener;
    }

    public static Handler getHandler(SuperPasswordSecurityLocationActivity activity) {
        return activity.mHandler;
    }

    public static void callCancelPendingTimers(SuperPasswordSecurityLocationActivity activity) {
        activity.cancelPendingTimers();
    }

    public static boolean isChangePending(SuperPasswordSecurityLocationActivity activity) {
        return activity.changePending;
    }

    public static void callPasswordChanged(SuperPasswordSecurityLocationActivity activity) {
        activity.onPasswordChanged();
    }

    public static String getAccountEmail(SuperPasswordSecurityLocationActivity activity) {
        return activity.accountEmail;
    }

    public static int getMode(SuperPasswordSecurityLocationActivity activity) {
        return activity.mode;
    }

    public static String getSecureCookie(SuperPasswordSecurityLocationActivity activity) {
        return activity.secureCookie;
    }

    public static void callSubmitChangePassword(SuperPasswordSecurityLocationActivity activity) {
        activity.submitChangePassword();
    }

    public static float getMapZoom(SuperPasswordSecurityLocationActivity activity) {
        return activity.mapZoom;
    }

    /**
     * Setters return the value just assigned, so callers can use the assignment inline.
     */
    public static float setZoomlevel(SuperPasswordSecurityLocationActivity activity, float zoom) {
        activity.zoomlevel = zoom;
        return zoom;
    }

    public static Location setLastLocation(SuperPasswordSecurityLocationActivity activity, Location location) {
        activity.lastLocation = location;
        return location;
    }

    public static void callStoreLocation(SuperPasswordSecurityLocationActivity activity, Location location) {
        activity.storeLocation(location);
    }

    public static void callShowLocation(SuperPasswordSecurityLocationActivity activity, Location location) {
        activity.showLocation(location);
    }

    public static int setWrongPasswordCount(SuperPasswordSecurityLocationActivity activity, int count) {
        activity.wrongPasswordCount = count;
        return count;
    }

    public static boolean setFirstFix(SuperPasswordSecurityLocationActivity activity, boolean value) {
        activity.firstFix = value;
        return value;
    }

    public static String setSecureCookie(SuperPasswordSecurityLocationActivity activity, String cookie) {
        activity.secureCookie = cookie;
        return cookie;
    }

    public static void callSetupSpaceUrl(SuperPasswordSecurityLocationActivity activity, Context context) {
        activity.setupSpaceUrl(context);
    }

    public static float setMapZoom(SuperPasswordSecurityLocationActivity activity, float zoom) {
        activity.mapZoom = zoom;
        return zoom;
    }

    public static String setAccountEmail(SuperPasswordSecurityLocationActivity activity, String email) {
        activity.accountEmail = email;
        return email;
    }

    public static int setMode(SuperPasswordSecurityLocationActivity activity, int mode) {
        activity.mode = mode;
        return mode;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // ClickGuard drops rapid repeated taps, so the confirm dialog is not opened twice.
        if (ClickGuard.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.set_super_pwd_location_done_step_tv:
                // Nothing happens unless FileUtils.isAvailable passes.
                if (FileUtils.isAvailable(SuperPasswordSecurityLocationActivity.this)) {
                    double offsetX=((KexinApp) getApplication()).offsetX;
                    // storeLocation gives offsetX = ceil((lat+90)/0.0018), which is at least 1 for
                    // any latitude above -90. So 0 means no fix was stored, and the plain failure
                    // dialog appears instead of the confirmation (state 10).
                    if(offsetX== 0){
                        showDialogForState(stateLocationFailed);
                    }else{
                        showDialogForState(stateLocationFailed+1);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Built with this activity at construction. startLocationUpdates registers it for network
     * fixes, and onDestroy unregisters it.
     */
    public final LocationListener locationListener = new SuperPasswordLocationListener2(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_super_password_security_location_layout);
        // Phone code of the detected default country.
        defaultCountry = PhoneCallUtil.detectDefaultCountry(this).phoneCode;
        // findViews must run first because initFromIntent sets visibility on the map layouts it
        // looks up.
        findViews();
        initFromIntent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        // Cleared so that getLocationManager returns null to listeners after destruction.
        locationManager = null;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Location updates start only once the map exists, so fixes delivered to the listener can
        // be drawn on googleMap. In search mode the camera is also centred at once on the
        // coordinates passed in.
        this.googleMap = map;
        if (googleMap != null) {
            setDefaultZoom();
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            startLocationUpdates();
            googleMap.setOnCameraChangeListener(new SuperPasswordCameraChangeListener(this));
            if (searchMode) {
                useSearchLocation();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the callback and receiver registered in onResume; the pair must stay balanced or
        // unregisterReceiver throws. cancelPendingTimers may show the location-failure dialog if
        // no cell is stored yet.
        jucore.unRegistInstCallback();
        unregisterReceiver(actionReceiver);
        SoftKeyboardUtil.hideSoftKeyboard(this);
        KexinApp kexinApp = (KexinApp) getApplication();
        cancelPendingTimers();
    }

    /**
     * Handles the three actions registered in registerReceivers; it is registered in onResume and
     * removed in onPause.
     */
    public BroadcastReceiver actionReceiver = new SuperPasswordBroadcastReceiver(this);

    @Override
    public void onResume() {
        super.onResume();
        registerReceivers();
        // Vault builds get the vault callback and other builds the normal one. Both post to
        // mHandler, which is how the connect message reaches ActivityHandler.
        if (AppInstalledUtil.isVaultPackage(this)) {
            MyVaultClientInstCallback cb = new MyVaultClientInstCallback(SuperPasswordSecurityLocationActivity.this);
            cb.registHandler(mHandler);
            jucore.registInstCallback(cb);
        } else {
            MyClientInstCallback cb = new MyClientInstCallback(SuperPasswordSecurityLocationActivity.this);
            cb.registHandler(mHandler);
            jucore.registInstCallback(cb);
        }
        // Refetched on each resume, so later calls use the instance Jucore currently holds.
        clientInstance = jucore.getClientInstance();
    }

    public final void setDefaultZoom() {
        zoomlevel = 14f;
        mapZoom = 14f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch on any free area hides the soft keyboard if a focused view has a window.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Used only to pick the "best" provider in startLocationUpdates, and that provider is only
     * logged.
     */
    public final Criteria createCriteria() {
        Criteria criteria = new Criteria();
        // 设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // 是否需要海拔信息
        criteria.setAltitudeRequired(false);
        // 是否需要方位信息
        criteria.setBearingRequired(false);
        // 设置是否允许运营商收费
        criteria.setCostAllowed(false);

        criteria.setPowerRequirement(Criteria.POWER_LOW);

        return criteria;

    }

    /**
     * Builds a JSON array holding one object, {"q": MD5(MD5(countryCode)), "a": MD5(MD5(zone))},
     * and returns its text. Any exception returns null, and that null is what goes into
     * cspcmd.secureQAs.
     */
    public final String buildSecureQAs() {
        AppState config = AppState.getInstance();
        JSONObject jobj = new JSONObject();
        try {
            String q = clientInstance.MD5Digest(clientInstance.MD5Digest(config.countryCode));
            String a = clientInstance.MD5Digest(clientInstance.MD5Digest(config.zone));
            jobj.put("q", q);
            jobj.put("a", a);
            List list = new ArrayList();
            list.add(jobj);
            JSONArray jarray = new JSONArray();
            jarray.addAll(list);
            return jarray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void registerReceivers() {
        // The receiver listens for setting the space URL, getting it, and the super password
        // modification.
        IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.SET_SPACEURL");
        filter.addAction("ws.cysano.im.model.constant.MODIFY_SUPERPASSWORD");
        filter.addAction("ws.cysano.im.model.constant.GET_SPACEURL");
        registerReceiver(actionReceiver, filter);
    }

    /**
     * Reads the intent extras, fetches the singletons, and starts the map. latitude and longitude
     * default to 0 when absent.
     */
    public final void initFromIntent() {
        Intent intent = this.getIntent();
        from = intent.getStringExtra("from");
        searchMode = intent.getBooleanExtra("search", false);
        if (searchMode) {
            searchLatitude = intent.getDoubleExtra("latitude", 0);
            searchLongitude = intent.getDoubleExtra("longitude", 0);
        }
        config = AppState.getInstance();
        jucore = Jucore.getInstance();
        clientInstance = jucore.getClientInstance();
        accountEmail = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, this);
        googleMapLayout.setVisibility(View.VISIBLE);
        baiduMapLayout.setVisibility(View.GONE);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapView);
        // The map loads asynchronously; onMapReady continues setup.
        mapFragment.getMapAsync(this);
        // Shows the loading dialog and starts the 5-second location timeout.
        showLoadingDialog();
        // The result is ignored here; onClick checks it again before acting.
        FileUtils.isAvailable(SuperPasswordSecurityLocationActivity.this);
    }

    public final void showLoadingDialog() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
        // If no fix has cancelled it within 5000 ms, the handler runs cancelPendingTimers, which
        // reports failure when offsetX is still 0.
        mHandler.sendEmptyMessageDelayed(MSG_LOCATION_FAILED, 5000);
    }

    public final void findViews() {
        googleMapLayout = (RelativeLayout) findViewById(R.id.google_map_rl);
        baiduMapLayout = (RelativeLayout) findViewById(R.id.baidu_map_rl);
        backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        showLocationLayout = (RelativeLayout) findViewById(R.id.set_super_password_show_location_rl);
        doneButton = (TextView) findViewById(R.id.set_super_pwd_location_done_step_tv);
        doneButton.setOnClickListener(this);
        squareView = (MapRectView) findViewById(R.id.square_view);
        googleSquareView = (MapRectView) findViewById(R.id.google_square_view);
    }

    /**
     * Hash chain on deviceName: password = MD5(deviceName), loginPasswordToken = MD5 twice,
     * newPasswordToken = MD5 three times. The same double hash keys onPasswordChanged and
     * buildCookieV1Keys, and the triple hash is sent by setupSpaceUrl.
     */
    public final void submitChangePassword() {
        KexinApp app = (KexinApp) getApplication();
        AppState appState = AppState.getInstance();
        ChangeSuperPasswordCmd cspcmd = new ChangeSuperPasswordCmd();
        String password = clientInstance.MD5Digest(AppState.deviceName);
        String newPasswordToken = clientInstance.MD5Digest(clientInstance.MD5Digest(password));
        String loginPasswordToken = clientInstance.MD5Digest(password);
        cspcmd.deviceId = clientInstance.GetDeviceID(null, 0);
        cspcmd.userId = clientInstance.GetUserID();
        cspcmd.token = clientInstance.GetLoginToken();
        cspcmd.emailMd5 = clientInstance.MD5Digest(accountEmail);
        cspcmd.oldPasswordToken = clientInstance.MD5Digest(appState.userTitle);
        // These are grid indices, not degrees. A fix at latitude 31.2305 stores
        // ceil(121.2305/0.0018) = 67351, sent as "67351". They must be set before the cookie
        // builders, which hash them into key B.
        cspcmd.latitude = String.valueOf((long) app.offsetX);
        cspcmd.longitude = String.valueOf((long) app.offsetY);
        cspcmd.radius = 1;
        AesCipher aesCipher = new AesCipher();
        byte[] encryptData = aesCipher.encryptAesPkcs7(appState.brand.getBytes(),
                KexinApp.dataBlob);
        // Brand bytes encrypted with KexinApp.dataBlob and encoded as URL-safe Base64 without line
        // breaks.
        cspcmd.gpsHint = Base64.encodeToString(encryptData, Base64.NO_WRAP | Base64.URL_SAFE);

        // The session token takes the new password token before the command is sent.
        AppState.getInstance().sessionToken = newPasswordToken;

        // Chooses by the version field. "version2", or "version1" with 6 fields, decrypts the
        // existing key and rewraps it. "version1" with 3 fields generates fresh keys. Any other
        // shape leaves encryptedKey and encryptedSecret as they were.
        if (secureCookie != null) {
            String cookie = secureCookie;
            String[] cookieArray = cookie.split("\\.");
            String versionCookie = cookieArray[ActivityContextHolder.versionIndex];// version2 or version1
            String algCookie = cookieArray[ActivityContextHolder.extraIndex];

            CryptoHelper deriveKey = new CryptoHelper();
            if ("version2".equals(versionCookie)) {
                parseCookieV2(appState, cookieArray, deriveKey);
                buildCookieFields(appState, cspcmd, deriveKey);

            } else if ("version1".equals(versionCookie)) {
                if (cookieArray.length == 3) {
                    buildCookieV1Keys(appState, cspcmd, deriveKey);
                } else if (cookieArray.length == 6) {
                    parseCookieV2(appState, cookieArray, deriveKey);
                    buildCookieFields(appState, cspcmd, deriveKey);
                }

            }
        }
        try {
            byte[] encryptData1 = new AesCipher().encryptAesPkcs7(
                    loginPasswordToken.getBytes(), KexinApp.dataBlob);
            // Resulting cookie: version2.200.<encrypted login
            // token>.algver1.<userName>.<encryptedKey>.<encryptedSecret>. URL-safe Base64 contains
            // no '.', so the string splits back into 7 fields. The same text is stored in
            // appState.nickname.
            cspcmd.secureCookie = "version2.200."
                    + Base64.encodeToString(encryptData1, Base64.NO_WRAP | Base64.URL_SAFE)
                    + ".algver1." + appState.userName + "." + encryptedKey + "." + encryptedSecret;
            Logger.info("SuperPasswordSecurityLocationActivity",
                    "change superpassword new secureCookie set");
            appState.nickname = cspcmd.secureCookie;
        } catch (Exception e) {
            e.printStackTrace();
        }
        cspcmd.passwordToken = newPasswordToken;
        cspcmd.secureQAs = buildSecureQAs();
        clientInstance.ChangeSuperPassword(0, 7, cspcmd, 0);
    }

    /**
     * Closes the loading dialog, then rewraps the secret kept by AccountApi. It is decrypted under
     * the old userTitle and re-encrypted under MD5(MD5(deviceName)), the loginPasswordToken used
     * in submitChangePassword. Then it opens the success screen (authed sessions only), returns
     * RESULT_OK, clears temp files and finishes.
     */
    public final void onPasswordChanged() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        AesKeyCipher keyCipher = new AesKeyCipher();
        String commitment = AccountApi.loadSecret(this);
        byte[] secretKey = keyCipher.decryptFromBase64(
                AppState.getInstance().userTitle,
                commitment);
        AppState.getInstance();
        String targetKey = clientInstance.MD5Digest(clientInstance.MD5Digest(AppState.deviceName));
        AccountApi.storeSecret(this, keyCipher.encryptToBase64(targetKey,
                secretKey));

        AppState config = AppState.getInstance();
        if (config.isAuthed) {
            Intent intent = new Intent(SuperPasswordSecurityLocationActivity.this,
                    SetSuperPasswordSuccessActivity.class);
            startActivity(intent);
        }

        setResult(RESULT_OK);
        FileUtils.clearTemp(this);
        finish();
    }

    /**
     * Sets AppState.state to 3 while pinging and to 1 after connecting. Error -1 or -2 sets 0 and
     * goes to handleConnectFailure. Other error codes leave state 3 and the loading dialog
     * showing.
     */
    public final void checkConnection() {
        loadingDialog.show();
        AppState.getInstance().state = 3;
        PingRespond resp = clientInstance.Ping(10000);
        if (resp.errorCode == 0) {
            clientInstance.Connect(resp.bestServerPing, resp.nPort);
            AppState.getInstance().state = 1;
        } else if (resp.errorCode == -2 || resp.errorCode == -1) {
            AppState.getInstance().state = 0;
            handleConnectFailure();
        }
    }

    /**
     * Only the network provider is registered, with updates at most every 500 ms and no minimum
     * distance. Without it no fixes arrive, and the 5-second timeout reports the failure.
     */
    public final void startLocationUpdates() {
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // 返回最合适的符合条件的provider，第2个参数为true表示只返回已启用的provider
        String provider = locationManager.getBestProvider(createCriteria(), true);
        Logger.info("requestLocationUpdates provider", "provider = " + provider);

        List<String> providers = locationManager.getAllProviders();
        if (providers.contains(LocationManager.NETWORK_PROVIDER)
                && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 0,
                    locationListener);
        } else {
            Logger.info("SuperPasswordSecurityLocationActivity", "no register");
        }
    }

    // handle search location adjust
    public final void useSearchLocation() {
        // A synthetic Location lets search coordinates use the same snapping and storing path as a
        // real fix.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(searchLatitude);
        location.setLongitude(searchLongitude);
        focusMapOn(location);
    }

    /**
     * Cell size in degrees shared by focusMapOn (snapping) and storeLocation (indices), so both
     * yield the same cell.
     */
    private final static double GPS_RESOLUTION = 0.0018;

    /**
     * Each failure bumps retryCount. Failures 1 and 2 show dialog 7, whose OK listener can retry.
     * From the third on, state becomes 4 and dialog 8 appears. The count is never reset here.
     */
    public final void handleConnectFailure() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        retryCount++;
        if (retryCount > 2) {
            AppState.getInstance().state = 4;
            showDialogForState(8);
        } else {
            showDialogForState(7);
        }
    }

    public final void showDoneButtonView() {
        doneButton.setVisibility(View.VISIBLE);
    }

    /**
     * Reached from the timeout message, onPause and listener classes. It removes the pending
     * timeout, closes the loading dialog, and warns when no cell has been stored.
     */
    public final void cancelPendingTimers() {
        if (mHandler != null && mHandler.hasMessages(MSG_LOCATION_FAILED)) {
            mHandler.removeMessages(MSG_LOCATION_FAILED);
        }
        if (loadingDialog != null && loadingDialog.isShowing()
                && !SuperPasswordSecurityLocationActivity.this.isFinishing()) {
            loadingDialog.dismiss();
        }
        KexinApp app = (KexinApp) getApplication();
        if (app.offsetX == 0 && !isFinishing()) {
            showDialogForState(stateLocationFailed);
        }
    }

    /**
     * Snaps the fix to the cell's upper edge. Longitude 121.4737 gives ceil(301.4737/0.0018) =
     * 167486, and 0.0018*167486 - 180 = 121.4748. The drawn rectangle runs from one cell beyond
     * the snapped corner to two cells below it, three cells per side. The camera aims half a cell
     * south-west of the snapped corner.
     */
    public final void focusMapOn(Location location) {
        if (location == null) {
            Toast.makeText(this, "Location Failed", Toast.LENGTH_SHORT).show();
        } else {
            googleMap.clear();
            double latitude = 0;
            double longitude = 0;
            if (location != null) {

                longitude = GPS_RESOLUTION * Math.ceil((location.getLongitude() + 180) / GPS_RESOLUTION) - 180;
                latitude = GPS_RESOLUTION * Math.ceil((location.getLatitude() + 90) / GPS_RESOLUTION) - 90;
            }
            {
                double lng = longitude;
                double lat = latitude;
                // Stores indices from the raw fix with the same ceil formula, so offsetX*0.0018-90
                // recovers the snapped latitude used for the map.
                storeLocation(location);
                double northEast_lat = lat + GPS_RESOLUTION;
                double northEast_lng = lng + GPS_RESOLUTION;
                double southWest_lat = lat - GPS_RESOLUTION * 2;
                double southWest_lng = lng - GPS_RESOLUTION * 2;

                MapRectView.enabled=false;
                cameraPosition = new CameraPosition.Builder().target(new LatLng(lat - GPS_RESOLUTION / 2, lng - GPS_RESOLUTION / 2))
                        .zoom(zoomlevel).bearing(0).tilt(30).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                drawMapRect(new LatLng(northEast_lat, northEast_lng), new LatLng(southWest_lat,
                        northEast_lng), new LatLng(southWest_lat, southWest_lng), new LatLng(northEast_lat,
                        southWest_lng));
            }
        }
    }

    /**
     * Projected heights of 25 px or less are ignored, so the overlay keeps its last size when
     * zoomed far out.
     */
    public final void updateSquareView(int pixels, MapRectView view) {
        if (view != null && pixels > 25) {
            view.setDistance(pixels);
            view.invalidate();
        }
    }

    /**
     * States with no case, and 1 in particular, show nothing.
     */
    public void showDialogForState(int state) {
        CustomDialog dialog;
        switch (state) {
            case stateLocationFailed:
                dialog = new CustomDialog(this);
                dialog.setTitle(R.string.warning);
                dialog.showMessageResource(R.string.Key_5291_get_location);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;
            // Confirmation of the fence; its OK listener continues the change flow.
            case stateLocationFailed+1:
                dialog = new CustomDialog(this);
                dialog.setTitle(R.string.warning);
                dialog.showMessageResource(R.string.Key_6421_2nd_make_sure_fence);
                dialog.setPositiveButton(R.string.ok, new SuperPasswordModifyClickListener(this));
                dialog.setNegativeButton(R.string.cancel, null);
                dialog.show();
                break;
            case statePasswordVerifyFail:
                ToastUtil.showToast(this, "password verify fail");
                break;
            case stateWrongPassword:
                dialog = new CustomDialog(this);
                dialog.setTitle(R.string.Key_5105_master_password_login_box_warning_3_title);
                dialog.showMessage(getString(
                        R.string.Key_5106_master_password_login_box_warning_3_content,
                        "" + wrongPasswordCount));

                dialog.showSingleButton(R.string.cancel, null);
                dialog.show();
                break;
            case stateLoginWarning:
                dialog = new CustomDialog(this);
                if (SessionState.isRewriteEnabled()) {
                    dialog.setTitle(R.string.rewrite_Key_5101_master_password_login_box_warning_1_title);
                } else {
                    dialog.setTitle(R.string.Key_5101_master_password_login_box_warning_1_title);
                }

                dialog.showMessageResource(R.string.Key_5174_login_password_box_warning);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;
            case stateWarning:
                dialog = new CustomDialog(this);
                dialog.setTitle(R.string.warning);
                dialog.showMessageResource(R.string.Key_5174_login_password_box_warning);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;
            case stateWarningAlt:
                dialog = new CustomDialog(this);
                dialog.setTitle(R.string.warning);
                dialog.showMessageResource(R.string.Key_5174_login_password_box_warning);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;
            // Network error dialog; its OK listener continues through
            // SuperPasswordSaveClickListener. Dialog 8 below is final and has no handlers.
            case 7:
                dialog = new CustomDialog(this);
                dialog.setTitle(R.string.net_error_title2);
                dialog.showMessageResource(R.string.net_error2);
                dialog.showSingleButton(R.string.ok, new SuperPasswordSaveClickListener(this));
                dialog.show();
                break;
            case 8:
                dialog = new CustomDialog(this);
                dialog.setTitle(R.string.net_error_title2);
                dialog.showMessageResource(R.string.net_error3);
                dialog.setNegativeButton(R.string.ok, null);
                dialog.setPositiveButton(R.string.report, null);
                dialog.show();
                break;
            case stateDefault:
                dialog = new CustomDialog(this);
                dialog.setTitle(R.string.warning);
                dialog.showMessageResource(R.string.Key_5168_security_fences_warning_1);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Entry point for location fixes coming from the listener.
     */
    public final void showLocation(Location location) {
        if (location == null) {
            Toast.makeText(this, "Location Failed", Toast.LENGTH_SHORT).show();
        } else {
            focusMapOn(location);
        }
    }

    /**
     * Wraps avatarBytes, the key recovered by parseCookieV2, twice. Key A is derived from
     * MD5(MD5(deviceName)) with salt userName+clientKeyA. Key B is derived from clientKeyD, the
     * MD5 of "<email>_<latIdx>_<lngIdx>_<countryCode>_<zone>", such as email + "_67351_167486_" +
     * … . So key B depends on the chosen fence cell.
     */
    public final void buildCookieFields(AppState config, ChangeSuperPasswordCmd cspcmd, CryptoHelper deriveKey) {
        byte[] randomKeyA = deriveKey.deriveKey(
                clientInstance.MD5Digest(clientInstance.MD5Digest(AppState.deviceName)),
                (config.userName + config.clientKeyA).getBytes(),
                config.portA, 256);
        byte[] encryptKeyA = new AesCipher().encryptAesPkcs7(config.avatarBytes, randomKeyA);
        encryptedKey = Base64.encodeToString(encryptKeyA, Base64.NO_WRAP | Base64.URL_SAFE);
        String courdinateText = accountEmail + "_" + cspcmd.latitude + "_" + cspcmd.longitude + "_"
                + config.countryCode + "_" + config.zone;

        config.clientKeyD = clientInstance.MD5Digest(courdinateText);
        byte[] randomKeryB = deriveKey.deriveKey(config.clientKeyD,
                (config.userName + config.clientKeyB).getBytes(),
                config.portB, 256);
        byte[] encryptKeyB = new AesCipher().encryptAesPkcs7(config.avatarBytes, randomKeryB);
        encryptedSecret = Base64.encodeToString(encryptKeyB, Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /**
     * Uses the screen y of the north-east corner and of the point three cells south. Half their
     * pixel difference becomes the overlay size. When no projection is available it only logs.
     */
    public final void drawMapRect(LatLng northeast, LatLng north, LatLng southwest, LatLng southeast) {
        Projection projection = googleMap.getProjection();
        if (projection != null) {
            Point point = projection.toScreenLocation(northeast);
            int y1 = point.y;
            point = projection.toScreenLocation(north);
            int y2 = point.y;
            projection.toScreenLocation(southwest);
            projection.toScreenLocation(southeast);
            int previousHeight = (y2 - y1) / 2;
            updateSquareView(previousHeight, googleSquareView);
            Logger.info("SuperPasswordSecurityLocationActivity", "show google map rect y1 = " + y2 + " y2 = " + y1);
        } else {
            Logger.info("SuperPasswordSecurityLocationActivity", "projection null");
        }
    }

    /**
     * Latitude 31.2305 gives offsetX = ceil(121.2305/0.0018) = 67351. Longitude 121.4737 gives
     * offsetY = 167486. Both are doubles that submitChangePassword casts to long.
     */
    public final void storeLocation(Location location) {
        KexinApp app = (KexinApp) getApplication();
        app.offsetX = Math.ceil((location.getLatitude() + 90.0) / GPS_RESOLUTION);
        app.offsetY = Math.ceil((location.getLongitude() + 180.0) / GPS_RESOLUTION);
    }

    /**
     * Uses the saved space URL or creates one from the account email, and saves it. It sends
     * MD5(MD5(MD5(deviceName))), URL-encoded, with the email hash, then starts the cloud upload
     * task on a new thread. An empty URL only shows a toast.
     */
    public final void setupSpaceUrl(Context context) {

        String spaceUrlKeySetting = SettingDatabase.getSetting(CookieKeys.spaceUrlKey, context);
        String spaceUrl;
        if (DateTextUtil.isEmpty(spaceUrlKeySetting)) {
            spaceUrl = Jucore.getInstance().getS3StorageInstance()
                    .CreateStorageSpaceRootUrl(accountEmail);
        } else {
            spaceUrl = spaceUrlKeySetting;
        }

        if (!DateTextUtil.isEmpty(spaceUrl)) {
            SettingDatabase.saveSetting(CookieKeys.spaceUrlKey, spaceUrl, context);

            String pwdToken = clientInstance.MD5Digest(clientInstance
                    .MD5Digest(clientInstance.MD5Digest(AppState.deviceName)));
            String emailHash =
                    clientInstance.MD5Digest(accountEmail);
            String encodedPwdToken;
            try {
                encodedPwdToken = URLEncoder.encode(pwdToken, "utf-8");
                Jucore.getInstance().getClientInstance()
                        .setSpaceUrl(0, 14,
                                emailHash,
                                encodedPwdToken, spaceUrl, 0);
                new Thread(new SuperPasswordCloudUploadTask(this)).start();
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

        } else {
            ToastUtil.showToast(this, "获取 spaceUrl失败");
        }

    }

    /**
     * Sets config.userName from the cookie. The key is derived from MD5(MD5(config.host)) with
     * salt userName+clientKeyA and portA, and it decrypts the cipher field into avatarBytes. If
     * decryption yields null, a fresh AES-128 key is used instead.
     */
    public final void parseCookieV2(AppState config, String[] cookieArray, CryptoHelper deriveKey) {
        String username = config.userName = cookieArray[ActivityContextHolder.userNameIndex];
        String host = config.host;
        String pwdToken = clientInstance.MD5Digest(host);
        pwdToken = clientInstance.MD5Digest(pwdToken);
        String clientKeyAPin = config.clientKeyA;
        byte[] salt = (username + clientKeyAPin).getBytes();
        int portA = config.portA;
        byte[] randomKeyA = deriveKey.deriveKey(pwdToken, salt,
                portA, 256);
        byte[] encryptKey = Base64.decode(cookieArray[ActivityContextHolder.cipherIndex],
                Base64.NO_WRAP | Base64.URL_SAFE);

        AesCipher aesCipher = new AesCipher();
        byte[] avatarBytes = aesCipher.decryptAesPkcs7(encryptKey, randomKeyA);
        config.avatarBytes = avatarBytes;
        // String.valueOf on a byte array logs the array reference, not its contents.
        Logger.error("randomkey", String.valueOf(config.avatarBytes));
        if (avatarBytes == null) {
            AESKeyManager aesKeyManager = new AESKeyManager();
            config.avatarBytes = aesKeyManager.generateAes128Key();
        }
    }

    /**
     * Fresh setup: a random 16-character userName and a new AES-128 key, wrapped as encryptedKey
     * and encryptedSecret by the same A and B derivations as buildCookieFields. A separate AES-256
     * key is wrapped under a key derived from the Base64 of that AES-128 key. The result is
     * written to keys.txt, and keysSaved is set only if the write succeeds.
     */
    public final void buildCookieV1Keys(AppState config, ChangeSuperPasswordCmd cspcmd, CryptoHelper deriveKey) {
        AESKeyManager aesKeyManager = new AESKeyManager();
        String pwdToken;

        byte[] randomKCoreSetting = aesKeyManager.generateAes128Key();
        String userName = config.userName = DateTextUtil.randomAlphanumeric(16);

        CryptoHelper cryptoHelper = deriveKey;
        pwdToken = clientInstance.MD5Digest(clientInstance.MD5Digest(AppState.deviceName));
        String clientKeyAPin = config.clientKeyA;
        byte[] rawCookieBytesA = cryptoHelper.deriveKey(pwdToken,
                (userName + clientKeyAPin).getBytes(), config.portA, 256);
        byte[] encryptDataA = new AesCipher().encryptAesPkcs7(
                randomKCoreSetting, rawCookieBytesA);
        encryptedKey = Base64
                .encodeToString(encryptDataA, Base64.NO_WRAP | Base64.URL_SAFE);

        String password = accountEmail + "_" + cspcmd.latitude + "_" + cspcmd.longitude + "_"
                + config.countryCode + "_" + config.zone;

        config.clientKeyD = clientInstance.MD5Digest(password);
        byte[] rawCookieBytesB = cryptoHelper.deriveKey(config.clientKeyD,
                (userName + config.clientKeyB).getBytes(), config.portB, 256);
        byte[] encryptDataB = new AesCipher().encryptAesPkcs7(
                randomKCoreSetting, rawCookieBytesB);
        encryptedSecret = Base64
                .encodeToString(encryptDataB, Base64.NO_WRAP | Base64.URL_SAFE);
        byte[] generateKeyC = aesKeyManager.generateAes256Key();
        byte[] randomKeyC = cryptoHelper.deriveKey(
                Base64.encodeToString(randomKCoreSetting,
                        Base64.NO_WRAP), (userName + config.clientKeyC).getBytes(),
                config.portC, 256);
        byte[] encryptKeyC = new AesCipher()
                .encryptAesDefault(generateKeyC, randomKeyC);
        String encodedKeyC = Base64.encodeToString(encryptKeyC, Base64.NO_WRAP);
        KeyFileWriter keyFileWriter = new KeyFileWriter();
        try {
            String fileName = "keys.txt";
            keyFileWriter.write(AppPaths.keyDir, fileName, encodedKeyC);
            keysSaved = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
