/*
 * Shows the stored failed-login records in a list and lets the user clear them or open a record's
 * location on a map. onCreate stores the detected country code and binds the buttons and list
 * once. Every onStart reloads the records from FailedLoginTable and builds a fresh adapter.
 * Clearing is confirmed through dialog 1, whose buttons hand off to the listener classes, and the
 * clearing itself is started as a LoginFailedCleanThread.
 */
package ws.cysano.im.ui.login_registe;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.telvivex.db.FailedLoginTable;
import app.net.task.LocationInfo;
import app.perm.PermissionHelper;
import app.core.base.ui.adapter.LoginFailedAdapter;
import app.ui.dialog2.CustomDialog;
import app.login.listeners.LoginFailedCleanThread;
import app.login.listeners.LoginFailedClickListener;
import app.login.listeners.LoginFailedHandler;
import app.login.listeners.LoginFailedItemClickListener;
import app.login.listeners.LoginFailedOperationListener;
import app.login.listeners.LoginFailedRefreshClickListener;
import app.util.FileUtils;
import app.util.PhoneCallUtil;

import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.chat.ChatSinglePhotoActivity;
import ws.cysano.im.ui.chat.map.GoogleMapV2Activity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class LoginFailedListActivity extends BaseActivity implements android.view.View.OnClickListener {
    public Button backButton;
    public Button clearAllButton;
    public ListView listView;
    /**
     * Null until the first onStart and replaced by each loadRecords, which is why the clear-all
     * click checks for null before using it.
     */
    public ArrayList<LocationInfo> failedLogins;
    public LoginFailedAdapter adapter;
    /**
     * Domain name of the detected default country, set in onCreate and passed to each adapter; it
     * is compared with "CN" in the region and map checks.
     */
    public String countryCode = "";
    public TextView noHistoryView;
    public KexinApp app;

    public Handler handler = new LoginFailedHandler(this);

    public AdapterView.OnItemClickListener itemClickListener = new LoginFailedItemClickListener(this);

    // Accessors used by the listener classes.
    public static LoginFailedAdapter getAdapter(LoginFailedListActivity activity) {
        return activity.adapter;
    }

    public static ArrayList getFailedLogins(LoginFailedListActivity activity) {
        return activity.failedLogins;
    }

    public static boolean checkRestrictedRegion(LoginFailedListActivity activity) {
        return activity.isRestrictedRegion();
    }

    public static void startClearAllHistory(LoginFailedListActivity activity) {
        activity.clearAllHistory();
    }

    public static Button getClearAllButton(LoginFailedListActivity activity) {
        return activity.clearAllButton;
    }

    public static TextView getNoHistoryView(LoginFailedListActivity activity) {
        return activity.noHistoryView;
    }

    public static Handler getHandler(LoginFailedListActivity activity) {
        return activity.handler;
    }

    public static void openLocationFor(LoginFailedListActivity activity, LocationInfo location) {
        activity.openLocation(location);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_success_back_button:
                finish();
                break;
            case R.id.login_failed_list_item_head_imageview:
                // The avatar view's tag must hold the image path as a String, or the cast throws
                // ClassCastException; the path and a "loginActivity" origin marker go to
                // ChatSinglePhotoActivity.
                String srcFile = (String) view.getTag();
                Intent intent = new Intent(LoginFailedListActivity.this, ChatSinglePhotoActivity.class);
                intent.putExtra("srcFile", srcFile);
                intent.putExtra("fromActivity", "loginActivity");
                startActivity(intent);
                break;
            case R.id.login_success_clearall_button:
                // Dialog 1 is shown only when at least one record is loaded, so the button does
                // nothing for an empty or not yet loaded list.
                if (failedLogins != null && failedLogins.size() > 0) {
                    showDialog(1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because Android refuses window features once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_success_list);
        countryCode = PhoneCallUtil.detectDefaultCountry(this).domainName;
        app = (KexinApp) getApplication();
        // Views are bound once here; loadRecords in onStart relies on listView, clearAllButton and
        // noHistoryView already being set.
        bindViews();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Only id 1 builds a dialog; it is shown here directly and null is returned to the
        // framework.
        if (id == 1) {
            CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(R.string.info);
            dialog.showMessageResource(R.string.login_success_info_message);
            // The "clean ok" label goes on the negative button with
            // LoginFailedRefreshClickListener, and the "clean cancel" label on the positive button
            // with LoginFailedClickListener.
            dialog.setNegativeButton(R.string.loginfailedlist_activity_dialog_clean_ok, new LoginFailedRefreshClickListener(this));
            dialog.setPositiveButton(R.string.loginfailedlist_activity_dialog_clean_cancel, new LoginFailedClickListener(this));
            dialog.show();
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start makes the list reflect the table each time the activity becomes
        // visible again.
        loadRecords();
    }

    public final void clearAllHistory() {
        LoginFailedCleanThread loginFailedCleanThread = new LoginFailedCleanThread(this);
        loginFailedCleanThread.start();
    }

    public final void bindViews() {
        backButton = (Button) findViewById(R.id.login_success_back_button);
        backButton.setOnClickListener(this);
        clearAllButton = (Button) findViewById(R.id.login_success_clearall_button);
        clearAllButton.setOnClickListener(this);
        TextView topTitleTextView = (TextView) findViewById(R.id.login_success_top_title_textview);
        topTitleTextView.setText(R.string.login_failed_list_title);
        listView = (ListView) findViewById(R.id.login_success_list_listview);
        listView.setOnItemClickListener(itemClickListener);

        noHistoryView = (TextView) findViewById(R.id.tv_login_no_history);
    }

    public final void loadRecords() {
        failedLogins = FailedLoginTable.getFailedLogins(this);
        // A new adapter over the freshly loaded list replaces the previous one, so stale rows from
        // an earlier load are not kept.
        adapter = new LoginFailedAdapter(failedLogins, this, this, countryCode, app);
        listView.setAdapter(adapter);
        // With no records, the clear-all button is hidden and the empty-history text is shown. The
        // else branch shows the button and hides that text.
        if (failedLogins.size() == 0) {
            clearAllButton.setVisibility(View.GONE);
            noHistoryView.setVisibility(View.VISIBLE);
        } else {
            clearAllButton.setVisibility(View.VISIBLE);
            noHistoryView.setVisibility(View.GONE);
        }
    }

    public final boolean isRestrictedRegion() {
        boolean isRestricted = false;
        // The result is true when the country code is "CN" or, for any other country, when
        // app.hasMaps is set; it is false only when neither holds.
        if ("CN".equals(countryCode)) {
            isRestricted = true;
        } else if (app.hasMaps) {
            isRestricted = true;
        }
        return isRestricted;
    }

    public final void openLocation(LocationInfo location) {
        String[] permissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION };

        // The map is opened only when requestIfNeeded returns true; a LoginFailedOperationListener
        // built with the same location is handed to the helper together with this activity.
        if (PermissionHelper
                .getInstance()
                .requestIfNeeded("LoginFailList", "location", true, permissions,
                        new LoginFailedOperationListener(LoginFailedListActivity.this, location), this))
            if (FileUtils.isMapsUsable(this) && !"CN".equals(countryCode)) {
                // Coordinates are joined as "latitude,longitude", so 31.2 and 121.5 give
                // "31.2,121.5", sent as the "from" extra with a "setting" origin marker.
                String fromString = location.point.getLatitude() + "," + location.point.getLongitude();
                Intent intent = new Intent(this, GoogleMapV2Activity.class);
                intent.putExtra("from", fromString);
                intent.putExtra("fromActivity", "setting");
                startActivity(intent);
            }
    }

}
