/*
 * Offers two ways to give the geo-fence location for the password flow: use the current location,
 * or enter an address. Both handlers ask for fine-location permission, then check the network.
 * They then pick a target screen and request code from the "from" extra read in parseIntent;
 * "resetpwd" also forwards the hint and question index. An OK result from the launched screen is
 * passed back to the caller and this screen finishes.
 */
package ws.cysano.im.ui.my_account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.perm.PermissionHelper;
import app.account.listeners.GeoFenceDialogCallbackListener;
import app.account.listeners.GeoFenceDialogDismissListener;
import app.ui.dialog2.CustomDialog;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.SoftKeyboardUtil;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class SuperPasswordSetupGeoFenceChooseActivity extends BaseActivity implements View.OnClickListener {
    public TextView titleView;
    public TextView tipView;
    public TextView rememberNameView;

    public String from;
    public String gpsHint;
    public int questionIndex;
    /**
     * Request codes: 2 for the "modifypwd" and empty flows, 3 for the "resetpwd" flows.
     */
    public final int requestSecurityLocation = 2;
    public final int requestSearch = 3;

    /**
     * Static forwarders let outside code that holds the activity trigger either choice.
     */
    public static void useMyLocationFor(SuperPasswordSetupGeoFenceChooseActivity activity) {
        activity.onUseMyLocation();
    }

    public static void enterAddressFor(SuperPasswordSetupGeoFenceChooseActivity activity) {
        activity.onEnterAddress();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isAppReady returns false, onCreate stops after the superclass call, so no layout is
        // set and the view fields stay null.
        boolean isReady = super.isAppReady();
        if (!isReady) {
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_super_password_geo_fence_choose_layout);
        bindViews();
        parseIntent();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onActivityResult(int requestCode, int resultcode, Intent intent) {
        super.onActivityResult(requestCode, resultcode, intent);
        switch (requestCode) {
            // Code 2 forwards the returned intent to the caller, while code 3 reports OK without
            // data; either way this screen finishes. A cancel keeps it open.
            case requestSecurityLocation:
                if (resultcode == RESULT_OK) {
                    setResult(RESULT_OK, intent);// return result
                    finish();
                }
                break;
            case requestSearch:
                if (resultcode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                finish();
                break;
            case R.id.geo_fence_use_my_location:
                onUseMyLocation();
                break;
            case R.id.geo_fence_enter_an_address:
                onEnterAddress();
                break;
        }
    }

    /**
     * The permission comes first: when requestIfNeeded returns false, the method stops and a
     * GeoFenceDialogCallbackListener is handed to the helper. Next the network must be available,
     * otherwise a single-button error dialog is shown. A "from" value other than "modifypwd",
     * "resetpwd" or empty launches nothing.
     */
    public final void onUseMyLocation() {
        String[] permissions = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
        boolean result = PermissionHelper.getInstance().requestIfNeeded("SuperPasswordSetupGeoFenceClick", "location", true, permissions, new GeoFenceDialogCallbackListener(this), this);
        if(!result) {
            return;
        }
        if (FileUtils.isNetworkAvailable(this)) {
            if ("modifypwd".equals(from) || DateTextUtil.isEmpty(from)) {
                Intent intent = new Intent(this, SuperPasswordSecurityLocationActivity.class);
                if ("modifypwd".equals(from)) {
                    intent.putExtra("from", "modifypwd");
                }
                startActivityForResult(intent, requestSecurityLocation);
            } else if ("resetpwd".equals(from)) {
                Intent intent = new Intent(this, ReSetSuperPasswordVeryifyLocationActivity.class);
                intent.putExtra("from", "resetpwd");
                // parseIntent fills gpsHint and questionIndex only for "resetpwd", and that is
                // also the only branch that sends them.
                intent.putExtra("gpshint", gpsHint);
                intent.putExtra("questionIndex", questionIndex);
                startActivityForResult(intent, requestSearch);
            }
        } else {
            CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(R.string.net_error_title);
            dialog.showMessageResource(R.string.net_error2);
            dialog.showSingleButton(R.string.ok, null);
            dialog.show();
        }
    }

    /**
     * Gated the same way as onUseMyLocation, with a GeoFenceDialogDismissListener as the
     * permission callback, but it always opens the map search screen. The "from" value and request
     * code are chosen as there, so the search screen routes onward by the same rules.
     */
    public final void onEnterAddress() {
        String[] permissions = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
        boolean result = PermissionHelper.getInstance().requestIfNeeded("SuperPasswordSetupGeoFenceSearch", "location", true, permissions, new GeoFenceDialogDismissListener(this), this);
        if(!result) {
            return;
        }
        if (FileUtils.isNetworkAvailable(this)) {
            Intent intent = new Intent(this, SuperPasswordSearchActivity.class);
            if ("modifypwd".equals(from) || DateTextUtil.isEmpty(from)) {
                if ("modifypwd".equals(from)) {
                    intent.putExtra("from", "modifypwd");
                }
                startActivityForResult(intent, requestSecurityLocation);
            } else if ("resetpwd".equals(from)) {
                intent.putExtra("from", "resetpwd");
                intent.putExtra("gpshint", gpsHint);
                intent.putExtra("questionIndex", questionIndex);
                startActivityForResult(intent, requestSearch);
            }
        } else {
            CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(R.string.net_error_title);
            dialog.showMessageResource(R.string.net_error2);
            dialog.showSingleButton(R.string.ok, null);
            dialog.show();
        }
    }

    /**
     * Only "resetpwd" changes the screen. The title becomes the geo verification text, and the
     * hint and question index (default 0) are read. The remember-name line is then shown with the
     * hint as its text.
     */
    public final void parseIntent() {
        Intent intent = this.getIntent();
        from = intent.getStringExtra("from");
        if ("resetpwd".equals(from)) {
            titleView.setText(R.string.Key_6422_verify_geo);
            gpsHint = intent.getStringExtra("gpshint");
            questionIndex = intent.getIntExtra("questionIndex", 0);
            tipView.setText(R.string.Key_6427_remember_name_colon);
            rememberNameView.setVisibility(View.VISIBLE);
            rememberNameView.setText(gpsHint);
        }
    }

    /**
     * Must run before parseIntent, which writes to all three views.
     */
    public final void bindViews() {
        titleView = (TextView) findViewById(R.id.title_textview);
        tipView = (TextView) findViewById(R.id.geo_fence_choose_tip);
        rememberNameView = (TextView) findViewById(R.id.geo_fence_remember_name);
    }
}
