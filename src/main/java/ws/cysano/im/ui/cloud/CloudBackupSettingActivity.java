/*
 * Shows the user's cloud backup plan and two backup toggles, and sends the plan buttons on to
 * other screens. onCreate binds the views and reads the product id from the launching intent,
 * finishing if it is empty. It then fills in the plan name, icon and the space and expiry text,
 * syncs the checkboxes from SettingDatabase and registers a broadcast receiver. onStart binds
 * CMCoreService once. A plan screen's result can carry back a new productId, which redraws the
 * plan display. The listeners in app.cloud.listeners reach the service, binder, loading dialog and
 * 3G/4G checkbox through the static accessors. onDestroy detaches the service's UI handler,
 * unbinds and unregisters.
 */
package ws.cysano.im.ui.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.aeskey.db.DbUtils;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.backup.info.CloudSpaceInfo;
import app.model.net.AppPaths;
import app.cloud.listeners.CloudBackupSettingClickListener;
import app.cloud.listeners.CloudBackupSettingEnableClickListener;
import app.cloud.listeners.CloudBackupSettingExpiredHandler;
import app.cloud.listeners.CloudBackupSettingReceiver;
import app.cloud.listeners.CloudBackupSettingServiceConnection;
import app.ui.dialog2.CustomDialog;
import app.util.DateTextUtil;
import app.util.LoadingDialog;

import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.sentry.R;

public class CloudBackupSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both request codes are handled the same way in onActivityResult. The upgrade and refill
     * buttons share requestCodeRefill; only the question screen uses requestCodeQuestion.
     */
    public final int requestCodeRefill = 101;
    public final int requestCodeQuestion = 102;
    public RelativeLayout questionLayout;
    /**
     * Null until setCoreService stores a service; onDestroy checks it before calling
     * setUiHandler(null).
     */
    public CMCoreService coreService;
    public CMCoreService.ServiceBinder serviceCallback;
    public ServiceConnection serviceConnection;
    public Intent serviceIntent;
    public ImageView packageIconView;
    public TextView packageNameView, spaceExpirationView, hideOnlineInfoView;
    public Button upgradeButton, refillButton, clearVaultButton;
    public LoadingDialog loadingDialog;
    public String productId;
    public CMCheckBox autoBackupCheckBox;
    public CMCheckBox cellular3g4gCheckBox;
    /**
     * Guards registerProductReceiver, which runs in onCreate and again in every onResume. Without
     * it the same receiver would be registered repeatedly. It is not set back to false afterwards,
     * so only the first call registers.
     */
    private boolean receiverRegistered;

    /**
     * Only builds the intent and the connection; bindCoreService does the binding. onStart calls
     * both, and only while serviceConnection is still null.
     */
    public final void initServiceConnection() {
        serviceIntent = new Intent(this, CMCoreService.class);
        Uri uri = Uri.parse("CloudOperationClass");
        serviceIntent.setData(uri);

        serviceConnection = new CloudBackupSettingServiceConnection(this);
    }

    /**
     * Binds through the application context, so unbindCoreService must use that same context. Both
     * null checks make this a no-op until initServiceConnection has run.
     */
    public final void bindCoreService() {
        if (null != serviceIntent && null != serviceConnection) {
            getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Uses getApplicationContext to match the context that bindCoreService bound with.
     */
    public final void unbindCoreService() {
        if (null != serviceConnection) {
            getApplicationContext().unbindService(serviceConnection);
        }
    }

    /**
     * Either plan screen may hand back a productId. When the result is RESULT_OK and the extra is
     * present, it replaces the current id and loadProductInfo redraws the name, icon and text. Any
     * other result leaves the display as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case requestCodeQuestion:
            if (RESULT_OK == resultCode && null != data.getStringExtra("productId")) {
                productId = data.getStringExtra("productId");
                loadProductInfo(productId);
            }
            break;

        case requestCodeRefill:
            if (RESULT_OK == resultCode && null != data.getStringExtra("productId")) {
                productId = data.getStringExtra("productId");
                loadProductInfo(productId);
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backup_history_left_tv:
        case R.id.backup_setting_top_layout_left:
            onBackPressed();
            break;
        case R.id.btn_clear_vault:
            // The clear-vault warning appears only when two checks pass. The local database's
            // restore-state status must be 0, 6, 8 or 9, and isBackupAllowed must reject the
            // stored upload state. For example, dbStatus 6 with uploadState 5 shows the warning,
            // while uploadState 3 makes the click do nothing.
            int dbStatus = DbUtils.getDbStatus(SettingPrefs.restoreStateKey, AppPaths.dbDir + "kexin.db");
            if (dbStatus == 0 || dbStatus == 6 || dbStatus == 9 || 8 == dbStatus) {
                int uploadState = SettingDatabase.getIntSetting(SettingPrefs.uploadStateKey, this);
                if (!isBackupAllowed(uploadState)) {
                    showEraseBackupWarning();
                }
            }
            break;

        case R.id.cloud_settings_auto_backup_checkbox_checkbox:
            // The stored flag is the source of truth: the checkbox is set to its inverse and the
            // inverse is saved. Turning it on (stored false) still saves true, but it also shows
            // the not-supported dialog.
            boolean isOn = SettingDatabase.getBooleanSetting(SettingPrefs.autoBackupCheckboxStateKey, this);

            autoBackupCheckBox.setChecked(!isOn);
            if (isOn) {
                SettingDatabase.saveSetting(SettingPrefs.autoBackupCheckboxStateKey, !isOn, this);
            } else {
                SettingDatabase.saveSetting(SettingPrefs.autoBackupCheckboxStateKey, !isOn, this);
                showAutoBackupUnsupported();
            }
            break;

        case R.id.cloud_settings_3g_4g_checkbox_checkbox:
            // Turning cellular backup off happens at once, updating both the checkbox and the
            // stored flag. Turning it on only opens show4gWarning and changes nothing here. The
            // warning's OK listener receives this activity, which exposes the checkbox through
            // get3g4gCheckBox.
            boolean cellularBackupOn = SettingDatabase.getBooleanSetting(SettingPrefs.backupOn3g4gCheckboxStateKey, this);

            if (cellularBackupOn) {
                cellular3g4gCheckBox.setChecked(!cellularBackupOn);
                SettingDatabase.saveSetting(SettingPrefs.backupOn3g4gCheckboxStateKey, !cellularBackupOn, this);
            } else {
                show4gWarning();
            }
            break;

        case R.id.package_question:
            Intent intentQ = new Intent(this, CloudPackageRefillUpgradeActivity.class);
            intentQ.putExtra("productId", productId);
            startActivityForResult(intentQ, requestCodeQuestion);
            break;

        case R.id.package_upgrade:
            Intent intentUp = new Intent(this, CloudPlanSubscribeActivity.class);
            intentUp.putExtra("productId", productId);
            startActivityForResult(intentUp, requestCodeRefill);
            break;

        // The refill screen gets the same id under two extra keys.
        case R.id.package_refill:
            Intent refillIntent = new Intent(this, CloudPackageRefillUpgradeNewActivity.class);
            refillIntent.putExtra("productId", productId);
            refillIntent.putExtra("cloud_upgrade_productId", productId);
            startActivityForResult(refillIntent, requestCodeRefill);
            break;

        default:
            break;
        }
    }

    /**
     * requestWindowFeature must come before setContentView. bindViews must run before
     * initProductFromIntent, because loadProductInfo and syncCheckBoxes write into the bound
     * views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_backup_setting);

        bindViews();
        initProductFromIntent();
        registerProductReceiver();
    }

    /**
     * Detaches the UI handler from the service, then unbinds and unregisters the receiver. Any
     * exception in these steps is printed and swallowed, so the activity still finishes being
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (coreService != null) {
                coreService.setUiHandler(null);
            }
            unbindCoreService();
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * After onCreate has registered the receiver, receiverRegistered makes this call a no-op.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerProductReceiver();
    }

    /**
     * The null check means the service is bound only on the first start; later starts keep the
     * existing connection.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (null == serviceConnection) {
            initServiceConnection();
            bindCoreService();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stored settings are the source of truth. The checkboxes are set to match them.
     */
    // Reached by the listeners of app.cloud.listeners.

    public static CMCoreService getCoreService(CloudBackupSettingActivity activity) {
        return activity.coreService;
    }

    /**
     * Returns the stored service so a caller can assign and use it in one expression;
     * setServiceCallback does the same for the binder.
     */
    public static CMCoreService setCoreService(CloudBackupSettingActivity activity, CMCoreService service) {
        activity.coreService = service;
        return service;
    }

    public static CMCoreService.ServiceBinder getServiceCallback(CloudBackupSettingActivity activity) {
        return activity.serviceCallback;
    }

    public static CMCoreService.ServiceBinder setServiceCallback(CloudBackupSettingActivity activity,
            CMCoreService.ServiceBinder binder) {
        activity.serviceCallback = binder;
        return binder;
    }

    public static LoadingDialog getLoadingDialog(CloudBackupSettingActivity activity) {
        return activity.loadingDialog;
    }

    public static CMCheckBox get3g4gCheckBox(CloudBackupSettingActivity activity) {
        return activity.cellular3g4gCheckBox;
    }

    /**
     * Called from initProductFromIntent after the plan display is filled. An unset flag reads as
     * whatever SettingDatabase.getBooleanSetting returns by default.
     */
    public final void syncCheckBoxes() {
        boolean currentAutoBackupState = SettingDatabase.getBooleanSetting(SettingPrefs.autoBackupCheckboxStateKey, this);

        autoBackupCheckBox.setChecked(currentAutoBackupState);

        boolean currentBackupOn3g4gState = SettingDatabase.getBooleanSetting(SettingPrefs.backupOn3g4gCheckboxStateKey, this);

        cellular3g4gCheckBox.setChecked(currentBackupOn3g4gState);
    }

    /**
     * The null, isShowing and isFinishing checks let this be called at any time without touching a
     * dialog that is absent, hidden or on a finishing activity; showLoadingDialog mirrors them.
     */
    public final void dismissLoadingDialog() {
        if ((loadingDialog != null) && loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * finish() does not stop this method, so the return is what keeps loadProductInfo and
     * syncCheckBoxes from running when DateTextUtil.isEmpty rejects the id.
     */
    public final void initProductFromIntent() {
        Intent intent = getIntent();
        productId = intent.getStringExtra("productId");

        if (DateTextUtil.isEmpty(productId)) {
            finish();
            return;
        }

        loadProductInfo(productId);
        syncCheckBoxes();
    }

    /**
     * The space and expiry text is built for every id. The tier is chosen by suffix, so an id
     * ending in ST_AND_IAP_STANDARD_VAULT gets the standard name and icon. An id that matches no
     * suffix gets an empty name and keeps the current icon. Only the premium and super tiers make
     * hideOnlineInfoView visible. Only super also swaps the upgrade button's background and makes
     * it unclickable.
     */
    public final void loadProductInfo(String productId) {
        CloudSpaceInfo cloudSpaceInfo = new CloudSpaceInfo();
        String packageName = "", spaceExpiration = getString(R.string.Key_6343_vault_space_left, cloudSpaceInfo.getFreeSpaceTextForPlan(this, productId)) + 
                "\n" + getString(R.string.Key_6334_expiration_365, Long.valueOf(cloudSpaceInfo.getAccountExpiry().days));

        if (productId.endsWith("ST_AND_IAP_BASIC_VAULT")) {
            packageName = getString(R.string.Key_6609_product_1g_online_vault);
            packageIconView.setImageResource(R.drawable.cloud_icon_basic);
        } else if (productId.endsWith("ST_AND_IAP_STANDARD_VAULT")) {
            packageName = getString(R.string.Key_6219_standard_plan);
            packageIconView.setImageResource(R.drawable.cloud_icon_standard);
        } else if (productId.endsWith("ST_AND_IAP_PREMIUM_VAULT")) {
            hideOnlineInfoView.setVisibility(View.VISIBLE);
            packageName = getString(R.string.Key_6610_product_4g_online_vault);
            packageIconView.setImageResource(R.drawable.cloud_icon_premium);
        } else if (productId.endsWith("ST_AND_IAP_SUPER_VAULT")) {
            hideOnlineInfoView.setVisibility(View.VISIBLE);
            packageName = getString(R.string.Key_6611_product_16g_online_vault);
            packageIconView.setImageResource(R.drawable.cloud_icon_super);
            upgradeButton.setBackgroundResource(R.drawable.icon_large_white_on);
            upgradeButton.setClickable(false);
        }

        packageNameView.setText(packageName);
        spaceExpirationView.setText(spaceExpiration);
    }

    /**
     * One receiver listens for both actions; the flag keeps a second registration from happening.
     */
    public final void registerProductReceiver() {
        IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.SET_SPACEURL");
        filter.addAction("ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_PACKAGE_DETAILS");

        if (!receiverRegistered) {
            registerReceiver(receiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * The LoadingDialog is created here, so showLoadingDialog and dismissLoadingDialog do nothing
     * until bindViews has run.
     */
    public final void bindViews() {
        packageIconView = (ImageView) findViewById(R.id.package_icon_iv);
        packageNameView = (TextView) findViewById(R.id.package_name);
        spaceExpirationView = (TextView) findViewById(R.id.package_space_expiration);
        questionLayout = (RelativeLayout) findViewById(R.id.package_question);
        hideOnlineInfoView = (TextView) findViewById(R.id.security_settings_hide_online_info_textview);
        loadingDialog = new LoadingDialog(this);

        refillButton = (Button) findViewById(R.id.package_refill);
        upgradeButton = (Button) findViewById(R.id.package_upgrade);
        clearVaultButton = (Button) findViewById(R.id.btn_clear_vault);

        autoBackupCheckBox = (CMCheckBox) findViewById(R.id.cloud_settings_auto_backup_checkbox_checkbox);
        cellular3g4gCheckBox = (CMCheckBox) findViewById(R.id.cloud_settings_3g_4g_checkbox_checkbox);
    }

    public final void showLoadingDialog() {
        if ((loadingDialog != null) && !loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    /**
     * OK hands control to CloudBackupSettingEnableClickListener; Cancel has no listener, so the
     * stored flag and checkbox stay off.
     */
    public final void show4gWarning() {
        CustomDialog custom = new CustomDialog(this);
        custom.setTitle(R.string.warning);
        custom.showMessageResource(R.string.Key_6244_backup_on_4g_intro);
        custom.setPositiveButton(R.string.ok, new CloudBackupSettingEnableClickListener(this));
        custom.setNegativeButton(R.string.cancel, null);
        custom.show();
    }

    /**
     * The buttons are swapped compared with show4gWarning. The OK label sits on the negative
     * button and carries CloudBackupSettingClickListener, while Cancel sits on the positive button
     * with no listener.
     */
    public final void showEraseBackupWarning() {
        CustomDialog custom = new CustomDialog(this);
        custom.setTitle(R.string.warning);
        custom.showMessageResource(R.string.Key_6520_erase_backup_1);
        custom.setNegativeButton(R.string.ok, new CloudBackupSettingClickListener(this));
        custom.setPositiveButton(R.string.cancel, null);
        custom.show();
    }

    public final void showAutoBackupUnsupported() {
        CustomDialog custom = new CustomDialog(this);
        custom.setTitle(R.string.warning);
        custom.showMessageResource(R.string.Key_6256_not_supported_auto_backup_content);
        custom.showSingleButton(R.string.ok, null);
        custom.show();
    }

    /**
     * Returns before building a dialog if the activity is finishing. State 1 shows the
     * connection-check dialog and state 2 shows an info dialog. Any other code shows nothing.
     */
    public void showConnectionError(int stateCode) {
        if (isFinishing()) {
            return;
        }
        CustomDialog custom = new CustomDialog(this);

        switch (stateCode) {
        case 1:
            custom.setTitle(R.string.my_account_login_connection_out);
            custom.showMessageResource(R.string.my_account_login_connection_check);
            custom.showSingleButton(R.string.ok, null);
            custom.show();
            break;

        case 2:
            custom.setTitle(R.string.info);
            custom.showMessageResource(R.string.pn_add_blacklist_success);
            custom.showSingleButton(R.string.ok, null);
            custom.show();
            break;

        default:
            break;
        }
    }

    /**
     * Returns false only for 0, 5, 6 and 7. Every other value, including negatives, returns true,
     * so uploadState 3 yields true.
     */
    public boolean isBackupAllowed(int uploadState) {
        if (uploadState == 0 ||
                uploadState == 5 ||
                uploadState == 7 ||
                6 == uploadState) {
            return false;
        }
        return true;
    }


    /**
     * Both are created during construction with this activity, before onCreate, so they exist
     * before any view is bound.
     */
    public BroadcastReceiver receiver = new CloudBackupSettingReceiver(this);
    public Handler handler = new CloudBackupSettingExpiredHandler(this);
}
