/*
 * Upgrade screen: tapping the upgrade button shows a loading dialog and starts an
 * UpgradeCheckThread, while a DownloadCompleteReceiver registered in onCreate listens for
 * DownloadManager completion broadcasts. The receiver, the handler and the dialog listeners are
 * all built with this activity, and they reach its instance methods through the public static
 * forwarders. Those methods open the market, install the downloaded APK, hide the loading dialog,
 * or show error and tip dialogs. The receiver is unregistered in onDestroy, and onPause drops the
 * Jucore instance callback.
 */
package ws.cysano.im.ui.others;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.io.File;
import java.util.List;

import app.analytics.GaReporter;
import app.core.AppState;
import app.ui.dialog2.CustomDialog;
import app.lock.listeners.DownloadCompleteReceiver;
import app.lock.listeners.DownloadHelper;
import app.lock.listeners.UpgradeCheckThread;
import app.lock.listeners.UpgradeClickListener;
import app.lock.listeners.UpgradeDialogClickListener;
import app.lock.listeners.UpgradeFormalVersionHandler;
import app.util.ClickGuard;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.telvivex.BasePrivateActivity;
import ws.cysano.sentry.R;

/**
 * 升级为正式版本
 */
public class UpgradeFormalVersionActivity extends BasePrivateActivity implements View.OnClickListener {

    public Button upgradeButton;
    public Button backButton;
    public LoadingDialog progressDialog;
    public Jucore jucore;

    public String downloadPath = "";
    public String versionName = "";
    public String packageName = "";

    public AppState appState;

    // Accessors used by the listener classes
    public static int queryDownloadStatus(UpgradeFormalVersionActivity activity, long downloadId) {
        return activity.getDownloadStatus(downloadId);
    }

    public static DialogInterface.OnClickListener getDialogClickListener(UpgradeFormalVersionActivity activity) {
        return activity.dialogClickListener;
    }

    public static void openMarket(UpgradeFormalVersionActivity activity) {
        activity.goToMarket();
    }

    public static void promptDownloadManager(UpgradeFormalVersionActivity activity) {
        activity.showDownloadManagerTip();
    }

    public static void launchAppManager(UpgradeFormalVersionActivity activity) {
        activity.openAppManager();
    }

    public static void installDownloadedApk(UpgradeFormalVersionActivity activity, String name) {
        activity.installApk(name);
    }

    public static void hideProgressDialog(UpgradeFormalVersionActivity activity) {
        activity.dismissProgressDialog();
    }

    public static void showDownloadError(UpgradeFormalVersionActivity activity, int status) {
        activity.showDownloadErrorDialog(status);
    }

    private void initAppState() {
        appState = AppState.getInstance(this);
    }

    /**
     * Created when the field is initialised, with this activity; it only receives broadcasts once
     * registerDownloadReceiver has run in onCreate.
     */
    public BroadcastReceiver downloadReceiver = new DownloadCompleteReceiver(this);

    /**
     * 注册Download receiver
     */
    private void registerDownloadReceiver() {
        // Limits the receiver to DownloadManager's download-complete broadcast.
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, intentFilter);
    }

    public final void startDownload() {
        // 检查更新
        new UpgradeCheckThread(this).start();
    }

    public final void openAppManager() {
        // Targets the Settings application-manager component by explicit class name; startActivity
        // throws ActivityNotFoundException if the device has no such component.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.setClassName("com.android.settings", "com.android.settings.ManageApplications");
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the app is not ready, nothing below runs: views, jucore and appState stay
        // null, and the receiver is never registered.
        if (!super.isAppReady()) {
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.upgrade_formal_version);

        // Jucore is a singleton; onPause uses this reference to drop its instance callback.
        jucore = Jucore.getInstance();

        initViews();
        this.initAppState();
        // Registered only after the views and AppState exist, and paired with the unregister in
        // onDestroy.
        registerDownloadReceiver();
    }

    public final void initViews() {
        upgradeButton = (Button) findViewById(R.id.btn_upgrade_version);
        upgradeButton.setOnClickListener(this);
        backButton = (Button) findViewById(R.id.upgrade_back_button);
        backButton.setOnClickListener(this);

        // Touches outside the dialog do not close it, so it stays up until dismissProgressDialog
        // runs.
        progressDialog = new LoadingDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Wrapped because unregisterReceiver throws IllegalArgumentException when the receiver was
        // never registered, which is the case when onCreate returned early; the exception is only
        // logged.
        try {
            unregisterReceiver(downloadReceiver);
        } catch (Exception ex) {
            Logger.info("UpgradeFormalVersionActivity", "unregist " + ex.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.jucore.unRegistInstCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void showProgressDialog() {
        // The null check covers the early return in onCreate, the isShowing check avoids a second
        // show, and the finishing check keeps a dialog from being attached to a window that is
        // being torn down.
        if (progressDialog != null && !progressDialog.isShowing() && !UpgradeFormalVersionActivity.this.isFinishing()) {
            progressDialog.show();
        }
    }

    public final void dismissProgressDialog() {
        // Uses the same guards as showProgressDialog, so a call from a listener after the screen
        // has closed does nothing.
        if (progressDialog != null && progressDialog.isShowing() && !UpgradeFormalVersionActivity.this.isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 下载提示
     */
    public final void showDownloadManagerTip() {
        CustomDialog alertDialog = new CustomDialog(UpgradeFormalVersionActivity.this);
        alertDialog.setTitle(R.string.main_system_tip);
        alertDialog.showMessageResource(R.string.upgrade_turn_on_download_manager);
        // The OK button's listener is built with this activity, so its action can call back in
        // through the forwarders.
        alertDialog.showSingleButton(R.string.ok, new UpgradeClickListener(this));
        alertDialog.show();
    }

    public final void showDownloadErrorDialog(int status) {
        CustomDialog customDialog = new CustomDialog(UpgradeFormalVersionActivity.this);
        customDialog.setTitle(R.string.info);

        // Only the codes 103, 101 and 105 set a message; any other status still shows a dialog
        // with just the title and the OK button.
        switch (status) {
            case 103:
                customDialog.showMessageResource(R.string.upgrade_download_ing);
                break;
            case 101:
                customDialog.showMessageResource(R.string.upgrade_time_out);
                break;

            case 105:
                customDialog.showMessageResource(R.string.upgrade_download_error);
                break;
        }
        customDialog.showSingleButton(R.string.ok, null);
        customDialog.show();
    }

    public DialogInterface.OnClickListener dialogClickListener = new UpgradeDialogClickListener(this);

    public final void goToMarket() {
        Intent marketIntent = buildMarketIntent(this);
        // Returns without starting anything when no activity resolves the market intent, which
        // avoids an ActivityNotFoundException.
        if (isMarketUnavailable(this, marketIntent)) {
            return;
        }
        startActivity(marketIntent);
    }

    public Handler handler = new UpgradeFormalVersionHandler(this);

    /**
     * 安装下载的应用
     *
     * @param name apk名称
     */
    public final void installApk(String name) {
        // The APK path is the download directory joined directly with name and ".apk". For
        // example, name "app" gives getDownloadDir() + "app.apk", so any separator has to come
        // from the directory string.
        String downloadPath = DownloadHelper.getDownloadDir();
        File temp = new File(downloadPath);
        // The directory is created if it is absent; a freshly created directory holds no APK, so
        // the existence check below then returns early.
        if (!temp.exists()) {
            temp.mkdirs();
        }
        downloadPath = downloadPath + name + ".apk";
        File file = new File(downloadPath);
        if (!file.exists()) {
            return;
        }
        // cleanInstallFiles runs only when the APK was found and handed to the installer.
        DownloadHelper.installApk(this, downloadPath);
        FileUtils.cleanInstallFiles(this);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped, so a burst of taps starts only one check thread.
        if (ClickGuard.isRapidClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_upgrade_version:
                // The analytics call comes first; the dialog is then shown before the thread
                // starts, so it is visible while the check runs.
                GaReporter.logInstallOnce(this, "download_upgrade_ga",
                        "Vault Upgrade", "download_upgrade", null);
                showProgressDialog();
                startDownload();
                break;

            case R.id.upgrade_back_button:
                finish();
                break;
        }
    }

    // 转到google play的intent
    public Intent buildMarketIntent(Context ctx) {
        final String marketUri = "market://details?id=" + "ws.cysano.im";
        final Uri uriObj = Uri.parse(marketUri);

        return new Intent(Intent.ACTION_VIEW, uriObj);
    }

    // 检查是否有相应的应用能够处理转到GP的intent
    public boolean isMarketUnavailable(Context ctx, Intent intent) {
        boolean isMarketUnavailable;

        final PackageManager packageManager = ctx.getPackageManager();
        // queryIntentActivities lists the activities able to handle the intent; a null or empty
        // list makes the result true.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        isMarketUnavailable = !(list != null && list.size() > 0);

        return isMarketUnavailable;
    }

    // Returns the DownloadManager status of the download, or STATUS_FAILED if it is not found
    public final int getDownloadStatus(long downloadId) {
        int status;
        DownloadManager downloadManager = null;
        Cursor cur = null;
        DownloadManager.Query query = null;
        // The query is filtered to exactly one download id.
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        cur = downloadManager.query(query);
        // An empty cursor means DownloadManager does not know the id, and that is reported as
        // STATUS_FAILED; the cursor is closed before the status is mapped.
        if (cur.moveToFirst()) {
            status = cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_STATUS));
        } else {
            status = DownloadManager.STATUS_FAILED;
        }
        cur.close();
        // Known statuses pass through unchanged and any other value becomes STATUS_FAILED, so
        // callers only ever see these five constants.
        switch (status) {
            case DownloadManager.STATUS_PAUSED:
                return DownloadManager.STATUS_PAUSED;
            case DownloadManager.STATUS_PENDING:
                return DownloadManager.STATUS_PENDING;
            case DownloadManager.STATUS_RUNNING:
                return DownloadManager.STATUS_RUNNING;
            case DownloadManager.STATUS_SUCCESSFUL:
                return DownloadManager.STATUS_SUCCESSFUL;
            case DownloadManager.STATUS_FAILED:
                return DownloadManager.STATUS_FAILED;
            default:
                return DownloadManager.STATUS_FAILED;
        }
    }
}
