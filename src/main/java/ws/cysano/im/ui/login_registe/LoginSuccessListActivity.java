/*
 * Lists the current user's successful-login records and lets the user clear them or open a
 * record's location on a map. onCreate reads the user id and the detected country code and binds
 * the views once. Each onStart queries SuccessLoginTable for that user and rebuilds the adapter,
 * then switches between the clear-all button and the empty-history text. Clearing is confirmed
 * through dialog 1 and started as a LoginSuccessCleanThread; the handler and listener classes read
 * this activity's state and can swap in a new record list through the static accessors.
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

import app.telvivex.db.SuccessLoginTable;
import app.core.AppState;
import app.net.task.UsageStats;
import app.perm.PermissionHelper;
import app.core.base.ui.adapter.LoginSuccessAdapter;
import app.ui.dialog2.CustomDialog;
import app.login.listeners.LoginSuccessCleanThread;
import app.login.listeners.LoginSuccessClickListener;
import app.login.listeners.LoginSuccessHandler;
import app.login.listeners.LoginSuccessItemClickListener;
import app.login.listeners.LoginSuccessOperationListener;
import app.login.listeners.LoginSuccessRefreshListener;
import app.util.FileUtils;
import app.util.PhoneCallUtil;

import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.chat.ChatSinglePhotoActivity;
import ws.cysano.im.ui.chat.map.GoogleMapV2Activity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class LoginSuccessListActivity extends BaseActivity implements android.view.View.OnClickListener {
    public Button backButton;
    public Button clearAllButton;
    public ListView listView;
    /**
     * Null until the first onStart; replaced by each loadRecords and by setRecords.
     */
    public ArrayList<UsageStats> records;
    public LoginSuccessAdapter adapter;
    public String countryCode = "";
    public TextView noHistoryView;
    public KexinApp app;
    /**
     * Read once in onCreate, so every reload while this activity lives queries the records of the
     * user active at creation.
     */
    public int userId;

    public Handler handler = new LoginSuccessHandler(this);

    public AdapterView.OnItemClickListener itemClickListener = new LoginSuccessItemClickListener(this);

    // Accessors used by the listener classes.
    public static LoginSuccessAdapter getAdapter(LoginSuccessListActivity activity) {
        return activity.adapter;
    }

    public static ArrayList getRecords(LoginSuccessListActivity activity) {
        return activity.records;
    }

    public static boolean checkRestrictedRegion(LoginSuccessListActivity activity) {
        return activity.isRestrictedRegion();
    }

    public static void startClearAllHistory(LoginSuccessListActivity activity) {
        activity.clearAllHistory();
    }

    public static Button getClearAllButton(LoginSuccessListActivity activity) {
        return activity.clearAllButton;
    }

    public static TextView getNoHistoryView(LoginSuccessListActivity activity) {
        return activity.noHistoryView;
    }

    /**
     * Stores the given list and returns the same reference, so a caller can assign and use it in
     * one expression; the adapter is not rebuilt here.
     */
    public static ArrayList setRecords(LoginSuccessListActivity activity, ArrayList records) {
        activity.records = records;
        return records;
    }

    public static void openLocationFor(LoginSuccessListActivity activity, UsageStats usageStats) {
        activity.openLocation(usageStats);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_success_back_button:
                finish();
                break;
            case R.id.login_success_list_item_head_imageview:
                // The avatar's tag must be a String holding the image path, otherwise the cast
                // throws ClassCastException.
                String srcFile = (String) view.getTag();
                Intent intent = new Intent(this, ChatSinglePhotoActivity.class);
                intent.putExtra("srcFile", srcFile);
                intent.putExtra("fromActivity", "loginActivity");
                startActivity(intent);
                break;
            case R.id.login_success_clearall_button:
                // Dialog 1 opens only when records have been loaded and there is at least one.
                if (null != records && records.size() > 0) {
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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_success_list);
        // The user id must be set here, before onStart runs loadRecords with it.
        userId = AppState.getInstance(this).getUserId();
        countryCode = PhoneCallUtil.detectDefaultCountry(this).domainName;
        app = (KexinApp) getApplication();
        bindViews();

    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Only id 1 builds a dialog, which is shown directly while null is returned to the
        // framework.
        if (id == 1) {
            CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(R.string.info);
            dialog.showMessageResource(R.string.login_success_info_message);
            // The "clean ok" label sits on the negative button with LoginSuccessRefreshListener,
            // and "clean cancel" on the positive button with LoginSuccessClickListener.
            dialog.setNegativeButton(R.string.loginfailedlist_activity_dialog_clean_ok, new LoginSuccessRefreshListener(this));
            dialog.setPositiveButton(R.string.loginfailedlist_activity_dialog_clean_cancel, new LoginSuccessClickListener(this));
            dialog.show();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        loadRecords();
    }

    public final void clearAllHistory() {
        LoginSuccessCleanThread loginSuccessCleanThread = new LoginSuccessCleanThread(this);
        loginSuccessCleanThread.start();

    }

    public final void bindViews() {
        clearAllButton = (Button) findViewById(R.id.login_success_clearall_button);
        clearAllButton.setOnClickListener(this);
        backButton = (Button) findViewById(R.id.login_success_back_button);
        backButton.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.login_success_list_listview);
        listView.setOnItemClickListener(itemClickListener);

        noHistoryView = (TextView) findViewById(R.id.tv_login_no_history);
    }

    public void loadRecords() {
        // Queried with the user id from onCreate and a null third argument.
        records = SuccessLoginTable.getSuccessLogins(this, userId, null);
        adapter = new LoginSuccessAdapter(records, this, this, countryCode, app);
        listView.setAdapter(adapter);
        // An empty result hides clear-all and shows the no-history text; any record reverses both.
        if (records.size() == 0) {
            clearAllButton.setVisibility(View.GONE);
            noHistoryView.setVisibility(View.VISIBLE);
        } else {
            noHistoryView.setVisibility(View.GONE);
            clearAllButton.setVisibility(View.VISIBLE);
        }
    }

    public final boolean isRestrictedRegion() {
        boolean isRestricted = false;
        // True for the "CN" country code or, for any other code, when app.hasMaps is set; false
        // only when neither holds.
        if ("CN".equals(countryCode)) {
            isRestricted = true;
        } else if (app.hasMaps) {
            isRestricted = true;
        }
        return isRestricted;
    }

    public final void openLocation(UsageStats usageStats) {
        String[] permissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION };

        // Continues only when requestIfNeeded returns true; a LoginSuccessOperationListener
        // carrying the same record is handed to the helper.
        if (PermissionHelper
                .getInstance()
                .requestIfNeeded("LoginSuccessList", "location", true, permissions,
                        new LoginSuccessOperationListener(LoginSuccessListActivity.this, usageStats),
                        LoginSuccessListActivity.this)) {

            // Unlike the failed-login list, the country is detected again here instead of reading
            // the countryCode field.
            String country = PhoneCallUtil.detectDefaultCountry(this).domainName;
            if (FileUtils.isMapsUsable(this) && !"CN".equals(country)) {
                // The record's location is joined as "latitude,longitude", so 48.1 and 11.6 become
                // "48.1,11.6" in the "from" extra.
                String fromString = usageStats.location.getLatitude() + "," + usageStats.location.getLongitude();
                Intent intent = new Intent(this, GoogleMapV2Activity.class);
                intent.putExtra("from", fromString);
                intent.putExtra("fromActivity", "setting");
                startActivity(intent);
            }
        }
    }

}
