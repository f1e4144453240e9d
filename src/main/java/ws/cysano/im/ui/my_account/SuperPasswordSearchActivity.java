/*
 * Lets the user pick a location on a Google map, either from network location updates or from an
 * address typed into an autocomplete box, and hands the chosen coordinates to the next password
 * screen. onCreate binds views, then parseIntent reads the "from" extra, requests the map and
 * shows a waiting dialog that a handler message closes after 5 seconds. onMapReady starts location
 * updates and the address search. checkLocationAndProceed first checks the fine-location
 * permission and then routes on "from". An OK result from the launched screen is passed back up
 * and this screen finishes. Static helpers give outside code that holds the activity access to its
 * fields and actions.
 */
package ws.cysano.im.ui.my_account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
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

import java.lang.ref.SoftReference;
import java.util.List;

import app.perm.PermissionHelper;
import app.account.listeners.AddressItemClickListener;
import app.account.listeners.LocationResultCallback;
import app.account.listeners.SuperPasswordLocationListener;
import app.search.geocode.AddressSuggestAdapter;
import app.util.ClickGuard;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.PhoneCallUtil;
import app.util.SoftKeyboardUtil;

import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.view.BaseGoogleMapActivity;
import ws.cysano.sentry.R;

public class SuperPasswordSearchActivity extends BaseGoogleMapActivity implements View.OnClickListener, OnMapReadyCallback {
    public TextView titleTextView;
    public RelativeLayout googleMapLayout;
    public RelativeLayout baiduMapLayout;
    public RelativeLayout showLocationLayout;
    public Button backButton;

    /**
     * Filled in onCreate with the English name of the default country reported by PhoneCallUtil.
     */
    public String accountName = "";
    public GoogleMap googleMap;
    public LocationManager locationManager;
    public Location location;
    public boolean locationPending = true;
    public LoadingDialog progressDialog;
    /**
     * The what code that showWaitDialog posts to close the waiting dialog; SearchHandler ignores
     * every other value.
     */
    public static final int MSG_DISMISS_WAITING_DIALOG = 1;
    public final int stateIdle = 0;
    public final int stateLocating = 2;
    public final int stateFound = 3;
    public final int stateTimeout = 4;
    public final int stateError = 5;
    public final int stateCancelled = 6;
    public final int stateDone = 9;
    public MarkerOptions markerOptions;
    public CameraPosition cameraPosition;

    /**
     * Request codes for startActivityForResult: 3 for the reset-verification screen and 2 for the
     * security-location screen. onActivityResult accepts OK results for either.
     */
    public final int modeSearch = 3;
    public final int modeSecurity = 2;

    /**
     * Camera zoom applied by showLocationOnMap. onMapReady disables zoom controls and gestures, so
     * the user cannot change it.
     */
    public float zoomLevel = 15;

    public AutoCompleteTextView searchEditText = null;
    public ArrayAdapter<String> addressAdapter = null;

    /**
     * Holds the activity only through a SoftReference, so a pending delayed message does not keep
     * a strong reference to it. A message that arrives after the activity was reclaimed, or while
     * it is finishing, is dropped.
     */
    private static class SearchHandler
            extends Handler {

        public SoftReference<SuperPasswordSearchActivity> activityRef;

        public SearchHandler(SuperPasswordSearchActivity act) {
            activityRef = new SoftReference<SuperPasswordSearchActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            SuperPasswordSearchActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    case MSG_DISMISS_WAITING_DIALOG:
                        activity.cancelWaiting();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Created during field initialization, before onCreate, so showWaitDialog and cancelWaiting
     * always find a handler to post to or clear.
     */
    public Handler mHandler = new SearchHandler(this);

    public Intent intent;
    public String from;

    /**
     * These static accessors and forwarders expose fields and actions to code outside the class
     * that holds only a reference to the activity.
     */
    public static Location getLocation(SuperPasswordSearchActivity activity) {
        return activity.location;
    }

    public static LocationManager getLocationManager(SuperPasswordSearchActivity activity) {
        return activity.locationManager;
    }

    public static LocationListener getLocationListener(SuperPasswordSearchActivity activity) {
        return activity.locationListener;
    }

    public static LoadingDialog getProgressDialog(SuperPasswordSearchActivity activity) {
        return activity.progressDialog;
    }

    public static Handler getHandler(SuperPasswordSearchActivity activity) {
        return activity.mHandler;
    }

    public static void dismissWaiting(SuperPasswordSearchActivity activity) {
        activity.cancelWaiting();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_super_password_search_layout);

        accountName = PhoneCallUtil.detectDefaultCountry(this).englishName;

        bindViews();
        parseIntent();
    }

    /**
     * Closing the waiting dialog here also removes its pending timeout message, so the handler
     * does not act on a paused screen.
     */
    public void onPause() {
        super.onPause();
        SoftKeyboardUtil.hideSoftKeyboard(this);
        KexinApp kexinApp = (KexinApp) getApplication();
        cancelWaiting();
    }

    public void onResume() {
        super.onResume();
    }

    public void onDestroy() {
        super.onDestroy();
        KexinApp kexinApp = (KexinApp) getApplication();
        // stop locating service
        if (locationManager != null) {
            // Unregisters the same listener instance that was passed to requestLocationUpdates.
            // The field is then cleared, so a second teardown finds nothing to remove.
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }
    }

    /**
     * The best fine-accuracy, low-power provider from createCriteria is looked up and logged.
     * Updates, however, are requested from the network provider alone, every 500 ms with no
     * minimum distance. If that provider is absent or disabled, nothing is registered and no
     * location arrives.
     */
    public final void startLocationUpdates() {
        long time = 500;
        float distance = 0f;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = createCriteria();
        String provider = locationManager.getBestProvider(criteria, true);
        Logger.info("requestLocationUpdates provider", "provider = " + provider);

        List<String> providerList = locationManager.getAllProviders();
        if (providerList.contains(LocationManager.NETWORK_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, time, distance, locationListener);
        }
    }

    /**
     * Built at construction with this activity and kept final, so onDestroy removes exactly the
     * instance that startLocationUpdates registered.
     */
    public final LocationListener locationListener = new SuperPasswordLocationListener(this);

    /**
     * Stores the location and returns it, since an assignment expression yields the assigned
     * value.
     */
    public static Location setLocation(SuperPasswordSearchActivity activity, Location location) {
        return activity.location = location;
    }

    public static void showLocation(SuperPasswordSearchActivity activity, Location location) {
        activity.showLocationOnMap(location);
    }

    public static void proceedWithLocation(SuperPasswordSearchActivity activity, double latitude, double longitude) {
        activity.checkLocationAndProceed(latitude, longitude);
    }

    /**
     * Needs searchEditText, which bindViews binds. Picking a suggestion is handled by an
     * AddressItemClickListener that is given both this activity and the same adapter.
     */
    public final void setupAddressSearch() {
        AddressSuggestAdapter adapter = new AddressSuggestAdapter(this, R.layout.super_password_search_address_item);
        searchEditText.setAdapter(adapter);
        AddressItemClickListener addressItemClickListener = new AddressItemClickListener(SuperPasswordSearchActivity.this, adapter);
        searchEditText.setOnItemClickListener(addressItemClickListener);
    }

    /**
     * Request codes 2 and 3 come from checkLocationAndProceed. On OK the result intent is
     * forwarded unchanged to this screen's caller and the screen finishes, so the whole chain
     * unwinds. Any other result keeps this screen open for another pick.
     */
    public void onActivityResult(int requestCode, int resultcode, Intent intent) {
        super.onActivityResult(requestCode, resultcode, intent);
        if (requestCode == modeSearch || requestCode == modeSecurity) {
            if (resultcode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Must run before parseIntent, which writes to titleTextView and both map layouts.
     */
    public final void bindViews() {
        titleTextView = (TextView) findViewById(R.id.title_textview);
        googleMapLayout = (RelativeLayout) findViewById(R.id.google_map_rl);
        baiduMapLayout = (RelativeLayout) findViewById(R.id.baidu_map_rl);
        backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        showLocationLayout = (RelativeLayout) findViewById(R.id.set_super_password_show_location_rl);
        searchEditText = (AutoCompleteTextView) findViewById(R.id.set_super_password_search_edittext);
    }

    public final void clearSearchText() {
        searchEditText.setText("");
    }

    /**
     * The dialog is cancelable, so Back can close it early. Otherwise the delayed
     * MSG_DISMISS_WAITING_DIALOG closes it after 5000 ms through cancelWaiting.
     */
    public final void showWaitDialog() {
        progressDialog = new LoadingDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.show();
        mHandler.sendEmptyMessageDelayed(MSG_DISMISS_WAITING_DIALOG, 5000);
    }

    /**
     * Tolerates a null handler, a null dialog and a dialog that is already dismissed. Removing the
     * pending message keeps a later timeout from acting on the dialog a second time.
     */
    public final void cancelWaiting() {
        if (mHandler != null && mHandler.hasMessages(MSG_DISMISS_WAITING_DIALOG)) {
            mHandler.removeMessages(MSG_DISMISS_WAITING_DIALOG);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public final Criteria createCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false); // boolean: permit altitude?
        criteria.setBearingRequired(false); // boolean: permit bearing?
        criteria.setCostAllowed(false); // boolean: allow fee?
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    /**
     * Reads "from". The value "resetpwd" switches the title to the geo verification text, and
     * checkLocationAndProceed later routes on the same value.
     */
    public final void parseIntent() {
        intent = this.getIntent();
        from = intent.getStringExtra("from");
        if ("resetpwd".equals(from)) {
            titleTextView.setText(R.string.Key_6422_verify_geo);
        }
        KexinApp kexinApp = (KexinApp) getApplication();
        googleMapLayout.setVisibility(View.VISIBLE);
        baiduMapLayout.setVisibility(View.GONE);
        // Try to obtain the map from the SupportMapFragment.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
        // getMapAsync returns at once; onMapReady runs later with the map, and location updates
        // start only from there.
        mapFragment.getMapAsync(this);
        showWaitDialog();
        FileUtils.checkNetworkState(this);
    }

    /**
     * Rapid repeat clicks, as ClickGuard judges them, are ignored so Back cannot fire twice.
     */
    public void onClick(View v) {
        if (ClickGuard.isFastClick()) return;
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * A touch that reaches the activity itself, rather than being consumed by a view, hides the
     * soft keyboard on ACTION_DOWN. The event still goes to the superclass.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (this.googleMap != null) {
            /* Change google map ui settings*/
            this.googleMap.getUiSettings().setZoomControlsEnabled(false);
            this.googleMap.getUiSettings().setZoomGesturesEnabled(false);
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Starting here rather than in onCreate ensures googleMap is assigned before
            // showLocationOnMap draws on it.
            startLocationUpdates();
            setupAddressSearch();
        }
    }

    /**
     * A null location only shows a "Location Failed" toast. Otherwise the map is cleared so a
     * single marker remains, and a pushpin centred on the point is added. The camera then animates
     * to it at zoom 15, bearing 0 and tilt 30. For latitude 48.85 and longitude 2.35, both the
     * marker and the camera target are LatLng(48.85, 2.35), since LatLng takes latitude first.
     */
    public final void showLocationOnMap(Location location) {
        if (location == null) {
            Toast.makeText(SuperPasswordSearchActivity.this, "Location Failed", Toast.LENGTH_SHORT).show();
        } else {
            googleMap.clear();
            markerOptions = new MarkerOptions();
            double locationLongitude = 0;
            double locationLatitude = 0;
            if (location != null) {
                locationLongitude = location.getLongitude();
                locationLatitude = location.getLatitude();
            }
            markerOptions.position(new LatLng(locationLatitude, locationLongitude));
            markerOptions.draggable(false);
            markerOptions.visible(true);
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pushpin));
            googleMap.addMarker(markerOptions);
            cameraPosition = new CameraPosition.Builder().target(new LatLng(locationLatitude, locationLongitude)).zoom(zoomLevel).bearing(0).tilt(30).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * If requestIfNeeded returns false, the method stops, and a LocationResultCallback built with
     * the same coordinates is handed to the permission helper. With permission, "modifypwd" or an
     * empty "from" opens the security-location screen with request code 2. "resetpwd" opens the
     * reset-verification screen with code 3, and any other value launches nothing. Both launches
     * pass "search" as true plus the coordinates, then clear the search box.
     */
    public final void checkLocationAndProceed(double latitude, double longitude) {
        String[] permissions = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
        boolean result = PermissionHelper.getInstance().requestIfNeeded("SuperPasswordSearchItem", "location", true, permissions, new LocationResultCallback(this, latitude, longitude), this);
        if(!result) {
            return;
        }
        if ("modifypwd".equals(from) || DateTextUtil.isEmpty(from)) {
            Intent intent = new Intent(this, SuperPasswordSecurityLocationActivity.class);
            if ("modifypwd".equals(from)) {
                intent.putExtra("from", "modifypwd");
            }
            intent.putExtra("search", true);
            intent.putExtra("latitude", latitude);
            intent.putExtra("longitude", longitude);
            startActivityForResult(intent, modeSecurity);
            clearSearchText();
        } else if ("resetpwd".equals(from)) {
            Intent intent = new Intent(this, ReSetSuperPasswordVeryifyLocationActivity.class);
            intent.putExtra("from", "resetpwd");
            // this.intent is the launching intent saved by parseIntent; gpshint and questionIndex
            // (default 0) are copied from it into the new local intent.
            intent.putExtra("gpshint", this.intent.getStringExtra("gpshint"));
            intent.putExtra("questionIndex", this.intent.getIntExtra("questionIndex", 0));
            intent.putExtra("search", true);
            intent.putExtra("latitude", latitude);
            intent.putExtra("longitude", longitude);
            startActivityForResult(intent, modeSearch);
            clearSearchText();
        }
    }
}
