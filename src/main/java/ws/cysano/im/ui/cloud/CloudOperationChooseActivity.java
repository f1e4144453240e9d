/*
 * Shows the cloud backup and restore choice screen and keeps its entries, status labels and
 * settings button in step with stored state and with the bound CMCoreService. On create it finds
 * the views. Unless the upload, restore or message-backup settings report activity, it shows a
 * blocking dialog and starts BtlDownloadThread. That thread fetches a zip from cloud storage,
 * unzips it and copies the database into the app's databases folder, then posts message 11 or 12
 * to the handler. The service is bound in onStart through CoreServiceConnection and unbound in
 * onStop, and onResume copies the service's backup mode and states into the UI. Static helpers
 * expose fields and UI updates to code holding an activity reference.
 */
package ws.cysano.im.ui.cloud;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import app.analytics.GaReporter;
import app.core.AppState;
import app.backup.info.BackupUtils;
import app.backup.info.CloudSpaceInfo;
import app.cloud.transfer.BackupTask;
import app.model.net.AppPaths;
import app.model.net.CookieKeys;
import app.aeskey.AccountHelper;
import app.aeskey.BackupTaskDao;
import app.aeskey.db.DbUtils;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.ui.dialog2.CustomDialog;
import app.cloud.listeners.CloudOperationChooseHandler;
import app.cloud.listeners.CoreServiceConnection;
import app.cloud.listeners.PlanSubscribeClick;
import app.photo.FileUtil;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.TelviVexUtils;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class CloudOperationChooseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag for every Logger call here; the download thread reads it through getLogTag().
     */
    public static String logTag = "CloudOperationChooseActivity";

    public TextView backupTextView;
    public TextView restoreTextView;
    public TextView restoreExplainTextView;
    public TextView backupStateTextView;
    public TextView restoreStateTextView;
    public ImageView backupImageView;
    public ImageView restoreImageView;
    public ProgressBar restoreProgressBar;
    public RelativeLayout restoreOperateClickLayout;
    public TextView lastBackupTimeTextView;
    public RelativeLayout lastBackupLayout;
    public RelativeLayout restoreOperateLayout;
    public RelativeLayout backupOperateLayout;
    public String emptyText = "";

    /**
     * Built in initViews as a non-cancelable dialog, shown just before the download thread starts
     * and closed only through dismissProgressDialog.
     */
    public LoadingDialog progressDialog;

    /**
     * Created with this activity at construction time; the download thread posts message 11 or 12
     * to it, and getHandler hands the same object out.
     */
    public Handler handler = new CloudOperationChooseHandler(this);

    // cloud storage plan related
    public TextView cloudStorageLeftTextView;
    // right button of top layout
    public Button backupRestoreRightButton;

    public TextView restoreLabelTextView;

    // cloud service
    public CMCoreService cloudService;
    /**
     * Rebuilt on every onStart by initServiceConnection; bindCloudService does nothing until both
     * this and serviceConnection are set.
     */
    public Intent serviceIntent;
    public ServiceConnection serviceConnection;
    /**
     * Written only through setServiceCallback and read only through getServiceCallback in this
     * class.
     */
    public CMCoreService.ServiceBinder serviceCallback;

    /**
     * Static forwarder that takes the activity explicitly, like the other static helpers that
     * follow.
     */
    public static void dismissProgressDialogOf(CloudOperationChooseActivity activity) {
        activity.dismissProgressDialog();
    }

    public static void refreshLastBackupInfoOf(CloudOperationChooseActivity activity) {
        activity.refreshLastBackupInfo();
    }

    public static CMCoreService getCloudService(CloudOperationChooseActivity activity) {
        return activity.cloudService;
    }

    public static CMCoreService.ServiceBinder getServiceCallback(CloudOperationChooseActivity activity) {
        return activity.serviceCallback;
    }

    public static Handler getHandler(CloudOperationChooseActivity activity) {
        return activity.handler;
    }

    /**
     * Stores the service and returns the same reference so a caller can assign and use it in one
     * expression; a null here makes onResume, onStop and updateBackupState skip their service
     * work.
     */
    public static CMCoreService setCloudService(CloudOperationChooseActivity activity, CMCoreService service) {
        activity.cloudService = service;
        return service;
    }

    public static void updateRestoreStateOf(CloudOperationChooseActivity activity, int restoreState) {
        activity.updateRestoreState(restoreState);
    }

    public static void updateBackupStateOf(CloudOperationChooseActivity activity, int backupState) {
        activity.updateBackupState(backupState);
    }

    public static void onRestoreCancelingOf(CloudOperationChooseActivity activity, boolean canceling) {
        activity.onRestoreCanceling(canceling);
    }

    public static CMCoreService.ServiceBinder setServiceCallback(CloudOperationChooseActivity activity,
            CMCoreService.ServiceBinder callback) {
        activity.serviceCallback = callback;
        return callback;
    }

    /**
     * Forwards unchanged to downloadFromCloud and returns its result.
     */
    public static boolean downloadFromCloudOf(CloudOperationChooseActivity activity, String dbPath, String localPath,
            String dbFileName, String zipFileName) {
        return activity.downloadFromCloud(dbPath, localPath, dbFileName, zipFileName);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or Android rejects it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // show layout
        setContentView(R.layout.view_backup_restore_operate);

        // Must run before checkAndDownloadBackup, which uses progressDialog and
        // cloudStorageLeftTextView through showProgressDialog and updateStorageInfo.
        initViews();

        // download the backup zip if no backup, restore or sync is in progress
        checkAndDownloadBackup();
    }

    /**
     * Reads three stored states and starts the download only when all three checks are false; for
     * example upload state 0, restore state 0 and message-backup state 0 start it, while upload
     * state 2 makes canRestore true and skips it. Storage info is refreshed in either case.
     */
    public final void checkAndDownloadBackup() {
        boolean bRestore = canRestore();
        boolean bSetting = checkRestoreState();
        boolean bSync = isSyncEnabled();

        // The three booleans are joined with no separator, for example "download falsefalsefalse".
        Logger.info(logTag, "download " + bRestore + bSetting + bSync);

        if (!bRestore && !bSetting && !bSync) {
            showProgressDialog();
            // downloadFromCloud dismisses the dialog itself only on its early state check; every
            // other outcome ends with a handler message instead.
            new BtlDownloadThread().start(); // download zip
        }

        updateStorageInfo();
    }

    public final void initViews() {
        // data backup
        backupImageView = (ImageView) findViewById(R.id.backup_imageview);
        backupTextView = (TextView) findViewById(R.id.backup_textview);
        backupOperateLayout = (RelativeLayout) findViewById(R.id.backup_operate_rl);
        backupStateTextView = (TextView) findViewById(R.id.backup_state_textview);

        // data restore
        restoreOperateLayout = (RelativeLayout) findViewById(R.id.restore_operate_rl);
        // Both fields look up restore_operate_rl, so they hold the same layout:
        // refreshLastBackupInfo hides it through one field and updateButtonStates sets its
        // clickability through the other.
        restoreOperateClickLayout = (RelativeLayout) findViewById(R.id.restore_operate_rl);
        restoreStateTextView = (TextView) findViewById(R.id.restore_state_textview);
        restoreTextView = (TextView) findViewById(R.id.restore_textview);
        // Same id as restoreTextView, so the label colour set in updateButtonStates and the text
        // set by the restore display helpers land on one view.
        restoreLabelTextView = (TextView) findViewById(R.id.restore_textview);
        restoreImageView = (ImageView) findViewById(R.id.restore_imageview);
        restoreProgressBar = (ProgressBar) findViewById(R.id.restore_data_pb);
        lastBackupTimeTextView = (TextView) findViewById(R.id.last_backup_time_textview);
        lastBackupLayout = (RelativeLayout) findViewById(R.id.last_backup_rl);
        restoreExplainTextView = (TextView) findViewById(R.id.restore_explain_tv);

        progressDialog = new LoadingDialog(this);
        // Back presses and outside touches cannot close the dialog; it stays up until
        // dismissProgressDialog runs.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // get views about cloud storage plan
        cloudStorageLeftTextView = (TextView) findViewById(R.id.cloud_package_left_storage_textview);
        backupRestoreRightButton = (Button) findViewById(R.id.backup_restore_operate_right_btn);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onStart follows onRestart, so returning to this screen refreshes storage text here and
        // button states and binding there.
        updateStorageInfo();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Must come before bindCloudService, which skips binding while the intent or connection is
        // null; each start binds a new CoreServiceConnection after onStop released the last one.
        initServiceConnection();
        bindCloudService();

        updateButtonStates();
    }

    /**
     * Enable/Disable the operate button according to the restore/backup state.
     */
    public final void updateButtonStates() {
        // if restoring or doing upgrading
        int restoreState = DbUtils.getIntSetting(SettingPrefs.restoreStateKey, AppPaths.cloudDbPath + "kexin.db");
        boolean restoring = restoreState != 0 && restoreState != 6 && restoreState != 9;
        if (restoring) {
            backupImageView.setBackgroundResource(R.drawable.backup_icon_no);
            backupTextView.setTextColor(this.getResources().getColor(R.color.contact_text_color_gray));
            backupOperateLayout.setClickable(false);
        } else {
            backupImageView.setBackgroundResource(R.drawable.backup_icon);
            backupTextView.setTextColor(this.getResources().getColor(R.color.color_333333));
            backupOperateLayout.setClickable(true);
        }

        // if backing up or pausing
        int backupState = SettingDatabase.getIntSetting(SettingPrefs.uploadStateKey, this);
        // Upload states 0, 5 and 7 leave the restore entry active; any other value, such as 6,
        // greys it out. onClick repeats both checks before opening a screen.
        boolean backingup = (backupState != 0 && backupState != 5 && backupState != 7);
        if (backingup) {
            restoreImageView.setBackgroundResource(R.drawable.restore_icon_no);
            restoreLabelTextView.setTextColor(this.getResources().getColor(R.color.contact_text_color_gray));
            restoreOperateClickLayout.setClickable(false);
        } else {
            restoreImageView.setBackgroundResource(R.drawable.restore_icon);
            restoreLabelTextView.setTextColor(this.getResources().getColor(R.color.color_333333));
            restoreOperateClickLayout.setClickable(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (cloudService != null) {
            // The setter ignores a null handler: the backup or restore screen that covers this one
            // keeps the handler it has just given the service.
            cloudService.setHandler((Handler) null);
        }
        // Runs after the handler line above, so the service stops being used through this screen
        // before the connection is released.
        unbindCloudService();
    }

    public final void bindCloudService() {
        if (serviceIntent != null && serviceConnection != null) {
            // Binds with the application context, the same context unbindCloudService uses;
            // BIND_AUTO_CREATE starts the service if it is not already running.
            getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public final void unbindCloudService() {
        if (serviceConnection != null) {
            getApplicationContext().unbindService(serviceConnection);
        }
    }

    public final void initServiceConnection() {
        serviceIntent = new Intent(this, CMCoreService.class);
        // Set as the intent's data so the service can tell from the bind intent which screen asked
        // for it.
        Uri invokeMark = Uri.parse("CloudOperationClass");// mark who invoke us
        serviceIntent.setData(invokeMark);

        // Holds a reference to this activity; the same object is later passed to unbindService.
        serviceConnection = new CoreServiceConnection(this);
    }

    @Override
    public void onDestroy() {
        // No extra cleanup here; unbinding already happens in onStop.
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();

        refreshLastBackupInfo();

        // onStop does not clear cloudService, so after a restart this can read the service object
        // from the previous binding before the new connection reports in.
        if (cloudService != null) {
            int mode = cloudService.backupMode;
            // Mode 1 applies the service's backup state and mode 0 hides the label; any other mode
            // leaves the label as it was.
            if (mode == 1) {
                updateBackupState(cloudService.backupState);
            } else if (mode == 0) {
                hideBackupState();
            }

            // Applied after the backup state, so when both touch the shared settings button the
            // restore state wins; for example backup state 2 disables it, then restore state 0
            // enables it again.
            updateRestoreState(cloudService.restoreState);
        }
    }

    /**
     * Refresh last backup info
     */
    public final void refreshLastBackupInfo() {
        // A non-null task shows the last-backup row and the restore entry; null hides all three
        // views.
        BackupTask lastBackupTask = BackupTaskDao.findPendingTask(this);
        if (lastBackupTask != null) {
            lastBackupLayout.setVisibility(View.VISIBLE);
            String timeText = BackupUtils.getTaskStatusText(this, lastBackupTask);
            lastBackupTimeTextView.setText(timeText);

            // Restore is only offered when a backup task exists
            restoreOperateLayout.setVisibility(View.VISIBLE);
            restoreExplainTextView.setVisibility(View.VISIBLE);
        } else {
            Logger.info(logTag, "lastBackupTask non-exist");
            lastBackupLayout.setVisibility(View.GONE);
            restoreOperateLayout.setVisibility(View.GONE);
            restoreExplainTextView.setVisibility(View.GONE);
        }
    }

    /**
     * True for upload states 1, 2, 3, 4, 6 and 7; false for 0, 5 and any other value, such as 8 or
     * -1. In checkAndDownloadBackup a true result blocks the download.
     */
    public final boolean canRestore() {
        int state = SettingDatabase.getIntSetting(SettingPrefs.uploadStateKey, this);
        boolean canRestore = false;
        switch (state) {
        case 0:
        case 5:
            canRestore = false;
            break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 6:
        case 7:
            canRestore = true;
            break;
        default:
            canRestore = false;
        }
        return canRestore;
    }

    public final boolean isSyncEnabled() {
        int state = SettingDatabase.getIntSetting(SettingPrefs.msgBackupStateKey, this);
        // True for every message-backup state except 0, 6 and 7.
        return state != 0 && state != 7 && state != 6;
    }

    /**
     * Reads the restore state from the cloud database and returns true only for states 1 through
     * 5; a true result also blocks the download.
     */
    public final boolean checkRestoreState() {
        int restoreState = DbUtils.getIntSetting(SettingPrefs.restoreStateKey, AppPaths.cloudDbPath
                + "kexin.db");
        onRestoreCanceling(restoreState == 5);
        boolean canRestore;

        switch (restoreState) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            canRestore = true;
            break;
        default:
            canRestore = false;
        }
        return canRestore;
    }

    public final void onRestoreCanceling(boolean canceling) {
    }

    /**
     * Dismiss progress dialog
     */
    public final void dismissProgressDialog() {
        Dialog dialog = this.progressDialog;
        // Skips the call when the dialog is absent or hidden, or when the activity is finishing;
        // this can be reached from the download thread through downloadFromCloud.
        if (dialog != null && dialog.isShowing() && !isFinishing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Download zip file from cloud, unzip it and copy the database to the local path
     *
     * @param dbPath
     * @param localPath
     * @param dbFileName
     * @param zipFileName
     * @return
     */
    public final boolean downloadFromCloud(String dbPath, String localPath, String dbFileName, String zipFileName) {
        // Judge connection status again before download
        int connectStatus = AppState.getInstance().state;
        // The download goes ahead only when the AppState singleton's state is exactly 2; otherwise
        // the dialog closes and false makes the thread send message 11.
        if (connectStatus != 2) {
            Logger.info(logTag, "connect status = " + connectStatus);
            dismissProgressDialog();
            return false;
        }

        // With dbPath D, zip Z and database B, the zip lands at D+Z, fetched from
        // CookieKeys.cloudDbFolder+Z; extraction should yield D+B, which is then copied to
        // localPath+B.
        String zipPath = dbPath + zipFileName;
        String remotePath = CookieKeys.cloudDbFolder + zipFileName;
        if (Jucore.getInstance().getS3StorageInstance().DownloadFileFromCloud(zipPath, remotePath, "", "", "",
                CookieKeys.storageKey, CookieKeys.storageToken)) {
            // File.length() gives 0 both for an empty file and for a file that does not exist, so
            // either case returns false.
            if (1 > new File(zipPath).length()) { // Empty zip, file-not-exist
                return false;
            }
            // A zip that does not extract to the database is a failure. True means the download
            // succeeded, and the copy result is only logged.
            if (!new File(extractDownloadedFile(dbPath, dbFileName, zipFileName)).exists()) {
                return false;
            }

            // The copy result is only logged; a failed copy still leads to a true return.
            boolean moveSuccessful = TelviVexUtils.copyFile(dbPath + dbFileName, localPath + dbFileName);
            Logger.info(logTag, "copy=" + moveSuccessful);

            // remove the extracted database
            File btlDB = new File(dbPath + dbFileName);
            // Only the extracted copy under dbPath is removed; the copy under localPath stays.
            btlDB.delete();

            return true;
        }
        return false;
    }

    /**
     * Unzips path+behind into path, deletes the zip and returns path+file whether or not that file
     * was produced. Exceptions are logged and swallowed, and an unzip failure skips the zip
     * deletion, so callers must check that the returned file exists.
     */
    public final String extractDownloadedFile(String path, String file, String behind) {
        String destination = path + behind;
        String result = path + file;
        try {
            // downloaded from cloud and zipped, need to unzip
            File btlDB = new File(destination);
            FileUtil.unzipFile(btlDB, path);
            // delete zip file
            btlDB.delete();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(logTag, "e:" + e.getLocalizedMessage());
        }

        return result;
    }

    /**
     * Downloads the BTL database zip file in the background
     */
    class BtlDownloadThread extends Thread {
        @Override
        public void run() {
            // Thread.run with no Runnable target does nothing, so this call has no effect.
            super.run();

            String cloudDBPath = AppPaths.cloudDbPath;
            // Target folder for the copied database, built from this app's package name.
            String localDBPath = "/data/data/" + getApplicationContext().getPackageName() + "/databases/";
            // The cloud folder is created first so the downloaded zip has a place to be written.
            TelviVexUtils.createFolder(cloudDBPath);

            // If the activity began finishing before this point, the thread quits without sending
            // any message.
            if (isFinishing()) {
                return;
            }

            // do btl zip
            Logger.info(getLogTag(), "btl zip download");
            boolean zipSuccess = downloadFromCloud(cloudDBPath, localDBPath, "BTL_2015.db", CookieKeys.btlZipName);
            if (!zipSuccess) {
                Logger.info(getLogTag(), "btl zip download error");
                // Failure posts message 11 and success posts message 12; the handler decides what
                // each one does on screen.
                handler.sendEmptyMessage(11);
                return;
            }
            handler.sendEmptyMessage(12);

        } // end of run
    }

    /**
     * Turns the free-space text red and offers an upgrade when it contains "KB", or "MB" with a
     * number below 100. For example "85.5MB" parses to 85.5 and triggers both, "250MB" does not,
     * and a text with neither unit is only displayed. This runs on create and on each restart, so
     * the dialog can reappear every time the user comes back.
     */
    public final void updateStorageInfo() {
        String productId = AccountHelper.getProductId(this);

        CloudSpaceInfo spaceInfo = new CloudSpaceInfo();
        String freeSpace = spaceInfo.getFreeSpaceTextForPlan(this, productId);
        if (freeSpace.contains("KB")) {
            cloudStorageLeftTextView.setTextColor(getResources().getColor(R.color.text_red));
            showInsufficientSpaceDialog(productId);
        }
        if (freeSpace.contains("MB")) {
            String numberString = freeSpace.substring(0, freeSpace.indexOf("MB"));
            if (Double.parseDouble(numberString) < 100) {
                cloudStorageLeftTextView.setTextColor(getResources().getColor(R.color.text_red));
                showInsufficientSpaceDialog(productId);
            }
        }

        cloudStorageLeftTextView.setText(freeSpace);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.backup_restore_operate_left_tv:
        case R.id.backup_restore_operate_top_layout_left:
            GaReporter.logEventIfNotNull(this, "Cloud Storage", "Cloud_Choose_Operation_Back", null, 0L);
            finish();
            break;

        case R.id.backup_restore_operate_right_btn:
            // jump to CloudBackupSettingActivity
            GaReporter.logEventIfNotNull(this, "Cloud Storage", "Cloud_Choose_Operation_Click_Setting", null, 0L);
            intent = new Intent();
            intent.setClass(this, CloudBackupSettingActivity.class);
            // Copies this activity's launch extras into the settings intent.
            intent.putExtras(getIntent());
            startActivity(intent);
            break;

        case R.id.backup_operate_rl:
            // do backup
            // if not judged restore not done when select 'backup'
            {
                // When the super password alert has been shown but the restore alert has not, a
                // restore-not-finished dialog replaces the backup screen and no analytics event is
                // logged.
                if (BackupUtils.isSuperPasswordAlertShown(this) && !BackupUtils.isRestoreAlertShown(this)) {
                    BackupUtils.showRestoreNotFinishedDialog(this);
                    return;
                }
            }

            // if restoring or doing upgrading
            int restoreState = DbUtils.getIntSetting(SettingPrefs.restoreStateKey, AppPaths.cloudDbPath
                    + "kexin.db");
            // Backup opens only for restore states 0, 6 and 9, the same set that
            // updateButtonStates treats as leaving the backup entry active.
            boolean backingRestoring = restoreState == 0 || restoreState == 6 || restoreState == 9;

            if (!backingRestoring) {
                return;
            }

            GaReporter.logEventIfNotNull(this, "Cloud Storage", "Cloud_Choose_Operation_Click_Backup", null, 0L);
            intent = new Intent();
            intent.setClass(this, CloudBackupOperationActivity.class);
            startActivity(intent);
            break;
        case R.id.restore_operate_rl:
            // do restore
            // if backing up or pausing
            int backupState = SettingDatabase.getIntSetting(SettingPrefs.uploadStateKey, this);
            // Restore opens only for upload states 0, 5 and 7, matching the check in
            // updateButtonStates.
            boolean restoring = backupState == 0 || backupState == 5 || backupState == 7;
            if (!restoring) {
                return;
            }

            // if restoring, return
            int assume = DbUtils.getIntSetting(SettingPrefs.restoreStateKey, AppPaths.cloudDbPath + "kexin.db");
            // Restore state 5 also blocks opening the restore screen, even when the upload state
            // allows it.
            if (assume == 5) {
                return;
            }

            GaReporter.logEventIfNotNull(this, "Cloud Storage", "Cloud_Choose_Operation_Click_Restore", null, 0L);
            intent = new Intent();
            intent.setClass(this, CloudRestoreOperationActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    /**
     * Update backup state info in UI
     *
     * @param backupState
     */
    public final void updateBackupState(int backupState) {
        if (cloudService == null) {
            return;
        }

        // In mode 0 only state 5 gets through; for example mode 0 with state 2 returns, while
        // state 5 hides the label and enables the settings button.
        if (cloudService.backupMode == 0 && 5 != backupState) {
            return;
        }

        // States 0, 5 and 7 hide the label and enable settings. State 1 only disables settings and
        // leaves the label unchanged. State 6 shows paused, and 2, 3 and 4 show uploading. Any
        // other value changes nothing.
        switch (backupState) {
        case 0:
        case 5:
        case 7:
            hideBackupState();
            setSettingButtonEnabled(true);

            break;
        case 1:
            setSettingButtonEnabled(false);

            break;
        case 6:
            showBackupPaused();
            setSettingButtonEnabled(true);
            break;
        case 2:
        case 3:
        case 4:
            showBackupUploading();
            setSettingButtonEnabled(false);
            break;
        default:
            break;
        } // end of switch

    }

    /**
     * Set the settings button enabled or disabled
     *
     * @param enabled
     */
    public final void setSettingButtonEnabled(boolean enabled) {
        // Both clickability and background change together, so the button's look always matches
        // whether it reacts.
        if (enabled) {
            backupRestoreRightButton.setClickable(true);
            backupRestoreRightButton.setBackgroundResource(R.drawable.safebox_set_btn);
        } else {
            backupRestoreRightButton.setClickable(false);
            backupRestoreRightButton.setBackgroundResource(R.drawable.safebox_setting_gray);
        }
    }

    public final void hideBackupState() {
        backupStateTextView.setVisibility(View.GONE);
    }

    public final void showBackupUploading() {
        backupStateTextView.setVisibility(View.VISIBLE);
        backupStateTextView.setText(R.string.syvevia_upload_list);
    }

    public final void showBackupPaused() {
        backupStateTextView.setVisibility(View.VISIBLE);
        backupStateTextView.setText(R.string.Key_6238_paused);
    }

    public final void updateRestoreState(int restoreState) {
        // Unlike updateBackupState, this applies even without a bound service. States 0, 6 and 9
        // show idle and 1 to 4 show downloading. State 8 shows paused and 5 shows the restoring
        // progress bar; any other value changes nothing.
        switch (restoreState) {
        case 0:
        case 6:
        case 9:
            showRestoreIdle();
            setSettingButtonEnabled(true);
            break;

        case 1:
        case 2:
        case 3:
        case 4:
            showRestoreDownloading();
            setSettingButtonEnabled(false);
            break;

        case 8:
            showRestorePaused();
            setSettingButtonEnabled(true);
            break;
        case 5:
            showRestoring();
            setSettingButtonEnabled(false);
            break;
        default:
            break;
        }
    }

    public final void showRestoreDownloading() {
        restoreImageView.setVisibility(View.VISIBLE);
        restoreStateTextView.setVisibility(View.VISIBLE);
        restoreProgressBar.setVisibility(View.GONE);
        restoreTextView.setText(R.string.Key_6236_restore);
        restoreStateTextView.setText(R.string.Key_6297_downloading_3_point);
    }

    /**
     * The progress bar replaces the icon here, and the state text is hidden since the label itself
     * reads restoring.
     */
    public final void showRestoring() {
        // show progress bar
        restoreImageView.setVisibility(View.GONE);
        restoreProgressBar.setVisibility(View.VISIBLE);
        restoreStateTextView.setVisibility(View.GONE);
        restoreTextView.setText(R.string.Key_6292_restoring);
    }

    public final void showRestorePaused() {
        // no progress bar
        restoreImageView.setVisibility(View.VISIBLE);
        restoreStateTextView.setVisibility(View.VISIBLE);
        restoreProgressBar.setVisibility(View.GONE);
        restoreTextView.setText(R.string.Key_6236_restore);
        restoreStateTextView.setText(R.string.Key_6238_paused);
    }

    /**
     * Brings back the icon and plain label that showRestoring hides.
     */
    public final void showRestoreIdle() {
        restoreStateTextView.setVisibility(View.GONE);
        restoreImageView.setVisibility(View.VISIBLE);
        restoreProgressBar.setVisibility(View.GONE);
        restoreTextView.setText(R.string.Key_6236_restore);
    }

    /**
     * Show insufficient cloud storage dialog
     *
     * @param oldPackage
     */
    public final void showInsufficientSpaceDialog(String oldPackage) {
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.setTitle(R.string.Key_6660_insufficient_space);
        customDialog.showMessage(this.getResources().getString(R.string.Key_6661_upgrade_to_get_more_space));
        // The current product id goes to PlanSubscribeClick; cancel passes no listener and only
        // closes the dialog.
        customDialog.setPositiveButton(R.string.Key_6667_upgrade_now, new PlanSubscribeClick(this, oldPackage));
        customDialog.setNegativeButton(R.string.cancel, null);
        customDialog.show();
    }

    public final void showProgressDialog() {
        Dialog dialog = this.progressDialog;
        // Shows the dialog only if it exists, is not already showing and the activity is not
        // finishing, so a second call does not stack it.
        if (dialog != null && !dialog.isShowing() && !isFinishing()) {
            this.progressDialog.show();
        }
    }

    /**
     * @return the logTag
     */
    public static String getLogTag() {
        // Lets the inner download thread log with the same tag as the activity.
        return logTag;
    }
}
