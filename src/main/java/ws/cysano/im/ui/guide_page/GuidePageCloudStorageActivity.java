/*
 * Shows a cloud-storage guide that sends the user either to set a master password or on to the
 * cloud backup screens, depending on the stored master password flag. When a master password
 * exists, the alert button first tries to reuse a stored user id and random key. If a pending
 * product id exists, that path opens the operation-choice screen; if not, it opens the subscribe
 * screen. Without those stored ids it starts a CloudKeyTask with the shared handler while a
 * loading dialog shows. The everyShow extra decides whether tapping a control clears the stored
 * flag that lets the guide appear again. A purchase that returns RESULT_OK with a product id
 * continues to the operation-choice screen.
 */
package ws.cysano.im.ui.guide_page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.aeskey.AccountHelper;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.guide2.CloudStorageHandler;
import app.util.SoftKeyboardUtil;
import app.util.DateTextUtil;
import app.util.AccountDialogs;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.CookieStore;
import app.model.net.CookieKeys;
import app.cloud.transfer.CloudKeyTask;
import app.analytics.GaReporter;
import app.core.account.AccountConstants;
import app.core.AlertHelper;

import ws.cysano.im.ui.cloud.CloudOperationChooseActivity;
import ws.cysano.im.ui.cloud.CloudPlanSubscribeActivity;
import ws.cysano.im.ui.my_account.SetSuperPasswordAlertActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class GuidePageCloudStorageActivity extends BaseActivity implements View.OnClickListener {

    public static String TAG = "GuidePageCloudStorageActivity";
    public TextView closeTextView;
    public Button alertButton;
    public TextView noMasterPasswordTip;
    /**
     * Set from the "everyShow" intent extra; when true, the guide shows regardless of the stored
     * cloudStorageGuideKey flag and leaves that flag untouched.
     */
    public boolean everyShow = false;
    public boolean hasMasterPassword = false;
    public LoadingDialog loadingDialog;
    /**
     * Request code for the subscribe screen, matched in onActivityResult.
     */
    public final int buyRequestCode = 101;
    /**
     * Passed to each CloudKeyTask that onClick creates.
     */
    public Handler handler = new CloudStorageHandler(this);

    /**
     * Static forwarders so code holding an activity reference can close its loading dialog or read
     * its pending product id.
     */
    public static void dismissLoadingDialogOf(GuidePageCloudStorageActivity activity) {
        activity.dismissLoadingDialog();
    }

    public static String productIdOf(GuidePageCloudStorageActivity activity) {
        return activity.getProductId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base activity reports the app is not ready, setup stops here and no layout is
        // set.
        if (!super.isAppReady()) {
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_cloud_storage_introduce_alert);
        initData();
        initViews();
    }

    public final void initData() {
        everyShow = getIntent().getBooleanExtra("everyShow", false);
        hasMasterPassword = SettingDatabase.getBooleanSetting(SettingPrefs.hasSuperPasswordKey, this);
        // Closes the screen when the stored guide flag is off, unless everyShow forces it to
        // display.
        if (!SettingDatabase.getBooleanSetting(AccountConstants.cloudStorageGuideKey, this) && !everyShow) {
            finish();
        }

        loadingDialog = new LoadingDialog(this);
    }

    public final void initViews() {
        closeTextView = (TextView) findViewById(R.id.new_cloud_storage_top_close_textview);
        closeTextView.setOnClickListener(this);
        noMasterPasswordTip = (TextView) findViewById(R.id.new_cloud_storage_tip_no_master_password);
        alertButton = (Button) findViewById(R.id.new_cloud_storage_alert_btn);
        // Both the tip and the button label follow the master password flag read in initData,
        // which is why onCreate runs initData first.
        if (hasMasterPassword) {
            noMasterPasswordTip.setVisibility(View.GONE);
            alertButton.setText(R.string.Key_6503_backup_now);
        } else {
            noMasterPasswordTip.setVisibility(View.VISIBLE);
            alertButton.setText(R.string.Key_5155_set_master_password_1_title);
        }
    }

    public final void showLoadingDialog() {
        // The checks skip showing while the dialog is already visible or the activity is
        // finishing.
        if (this.loadingDialog != null && !this.loadingDialog.isShowing() && !this.isFinishing()) {
            this.loadingDialog.show();
        }
    }

    public final void dismissLoadingDialog() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing() && !this.isFinishing()) {
            this.loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_cloud_storage_alert_btn: // Backup now or Set master
                // password
                if (!everyShow) {
                    // Clearing the stored flag stops the guide from appearing on later launches
                    // that check it.
                    SettingDatabase.saveSetting(AccountConstants.cloudStorageGuideKey, false, this);
                }

                if (hasMasterPassword) { // auto login the cs account.
                    GaReporter.logEventIfNotNull(this, "Guide Page Cloud Storage", "backup now btn", null, 0L);
                    AlertHelper.resetBackupAlert();

                    String email = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, this);
                    String userId = SettingDatabase.getSetting(CookieKeys.cookieUserIdKey, this);
                    // The random key is written to the shared static CookieKeys field before the
                    // check below, so it stays set even when the fast path is not taken.
                    CookieKeys.cookieRandomKey = SettingDatabase.getSetting(CookieKeys.cookieEmailKey, this);

                    // user id and random key both stored: reuse them without logging in again
                    if (!DateTextUtil.isEmpty(userId) && !DateTextUtil.isEmpty(CookieKeys.cookieRandomKey)) {
                        CookieKeys.cookieEmail = email;
                        CookieKeys.cookieUserId = userId;
                        String productId = getProductId();
                        Intent intent = null;
                        // An empty pending product id means no plan is known, so the user is sent
                        // to the subscribe screen instead of the operation-choice screen.
                        if (DateTextUtil.isEmpty(productId)) {
                            GaReporter.logEventIfNotNull(this, "Cloud Storage",
                                    "enter_buy_cloud_storage_view", null, 0L);
                            intent = new Intent(this, CloudPlanSubscribeActivity.class);
                            startActivityForResult(intent, buyRequestCode);
                        } else {
                            intent = new Intent(this, CloudOperationChooseActivity.class);
                            intent.putExtra("productId", productId);
                            startActivity(intent);
                        }
                        finish();
                        return;
                    }

                    // Fallback when the stored user id or random key is missing: with no random
                    // key available from CookieStore, login status dialog 16 is shown instead of a
                    // login attempt.
                    String randomKey = CookieStore.getRandomKey(this);
                    if (randomKey == null) {
                        AccountDialogs.showLoginStatusDialog(16, this, null);
                    } else {
                        showLoadingDialog();
                        CloudKeyTask loginTask = new CloudKeyTask(this, handler, email);
                        // When processCloudKey returns false, the loading dialog shown just before
                        // is dismissed and the same status dialog is shown.
                        if (!loginTask.processCloudKey(randomKey)) {
                            Logger.info(TAG, "random key null . dialog again .Let user set again");
                            dismissLoadingDialog();
                            AccountDialogs.showLoginStatusDialog(16, this, null);
                        }
                    }
                } else { // to set master password
                    GaReporter.logEventIfNotNull(this, "Guide Page Cloud Storage", "set up master password btn",
                            null, 0L);
                    Intent intt = new Intent(this, SetSuperPasswordAlertActivity.class);
                    startActivity(intt);
                    finish();
                }
                break;

            case R.id.new_cloud_storage_top_close_textview:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                if (!everyShow) {
                    SettingDatabase.saveSetting(AccountConstants.cloudStorageGuideKey, false, this);
                }
                GaReporter.logEventIfNotNull(this, "Guide Page Cloud Storage", "close btn", null, 0L);
                finish();
                break;

            default:
                break;
        }
    }

    public final String getProductId() {
        return AccountHelper.getPendingProductId(GuidePageCloudStorageActivity.this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful purchase that has a pending product id continues; with an empty id the
        // screen stays open.
        if (requestCode == buyRequestCode && resultCode == RESULT_OK) {
            String productId = getProductId();
            if (DateTextUtil.isEmpty(productId)) {
                return;
            }
            // The product id is appended to the event name; for example, product id p1 gives
            // buy_ok_cloud_storage_p1.
            GaReporter.logEventIfNotNull(this, "Cloud Storage", "buy_ok_cloud_storage_" + productId,
                    null, 0L);
            Intent intent = new Intent(this, CloudOperationChooseActivity.class);
            intent.putExtra("productId", productId);
            startActivity(intent);
            finish();
        }
    }
}
