/*
 * Drives the screen for restoring a cloud backup: it binds to CMCoreService, reads that service's
 * numeric restoreState to choose which layout is shown (start, download progress, restoring
 * checklist or completion), and passes user clicks back to the service and to Jucore's storage
 * instance. The handler field is handed to the service through setUiHandler and to
 * ClientInstCallback through registHandler, and the handler, receiver and listener classes reach
 * back into the activity through the static helpers. onCreate's order matters: views must exist
 * before initData sets the progress bar maximum, and initService must build the intent and
 * connection before bindCloudService uses them. Download progress is shown in KB, and when the
 * activity is destroyed mid-download the bar value and size text are kept in BackupUtils statics
 * so a later instance can show them again.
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
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.GaReporter;
import app.aeskey.BackupTaskDao;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.core.AppState;
import app.cloud.transfer.BackupTask;
import app.backup.info.BackupUtils;
import app.model.net.CookieKeys;
import app.core.session.SessionState;
import app.ui.dialog2.CustomDialog;
import app.cloud.listeners.CloudRestoreCancelClickListener;
import app.cloud.listeners.CloudRestoreCancelDownloadClickListener;
import app.cloud.listeners.CloudRestoreConfirmClickListener;
import app.cloud.listeners.CloudRestoreDismissClickListener;
import app.cloud.listeners.CloudRestoreHandler;
import app.cloud.listeners.CloudRestorePasswordConfirmClickListener;
import app.cloud.listeners.CloudRestoreResetPasswordClickListener;
import app.cloud.listeners.CloudRestoreServiceConnection;
import app.cloud.listeners.RestoreCancelDownloadClick;
import app.cloud.listeners.RestoreCancelListener;
import app.cloud.listeners.RestoreExceptionReceiver;
import app.cloud.listeners.RestoreFinishClick;
import app.cloud.listeners.RestoreNoopCancelListener;
import app.cloud.listeners.RestoreNoopClick;
import app.cloud.listeners.RestoreStartClick;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.CbImplement.ClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.chat.view.ChatTalkSeekBar;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class CloudRestoreOperationActivity extends BaseActivity implements View.OnClickListener {
    public static String TAG = "CloudRestoreOperationActivity";
    public RelativeLayout topLeftLayout;
    public TextView leftText;
    public TextView noteStateText;
    public TextView attachmentStateText;
    public TextView vaultStateText;
    public TextView durationText;
    public ProgressBar basicInfoProgress;
    public ProgressBar noteProgress;
    public ProgressBar attachmentProgress;
    public ProgressBar vaultProgress;

    public RelativeLayout startLayout;
    public RelativeLayout downloadLayout;
    public TextView restoreImage;
    public TextView restoreButton;
    public TextView restoreTitle;
    public ProgressBar prepareProgress;
    public TextView processText;
    public TextView cancelButton;
    public TextView sizeText;
    public TextView speedText;
    public ImageView pauseButton;
    public ChatTalkSeekBar progressBar;
    public View itemList;
    
    public LinearLayout backupHistoryLayout;
    
    public LinearLayout basicInfoLayout;
    public LinearLayout textVaultLayout;
    public LinearLayout attachmentLayout;
    public LinearLayout mediaVaultLayout;
    
    public TextView basicBackupTime;
    public TextView textVaultBackupTime;
    public TextView attachmentBackupTime;
    public TextView mediaVaultBackupTime;

    public String accountName;

    public Intent serviceIntent;
    public ServiceConnection serviceConnection;
    public CMCoreService.ServiceBinder serviceBinder;
    public CMCoreService cloudService;
    public AppState cloudManager;
    public Jucore jucore;
    public IClientInstance clientInstance;
    public ClientInstCallback clientInstCallback;
    /**
     * Previous KB count used by updateSpeed to compute the change since the last speed update; it
     * starts at zero, so the first reading counts the whole downloaded amount.
     */
    public long lastDealtSize = 0L;
    /**
     * Wall-clock millis of the previous speed update; starting at zero means the first interval
     * passed to formatSpeed is the full currentTimeMillis value.
     */
    public long lastSpeedTime = 0L;
    /**
     * Set by handleState when the completed state arrives; from then on the restore button only
     * closes the screen instead of consulting the service.
     */
    public boolean restoreCompleted = false;
    /**
     * Created in initData; showProgressDialog and dismissDialog both check for null and for
     * whether it is showing, so repeated calls neither stack it nor fail.
     */
    public LoadingDialog progressDialog = null;
    public TextView basicInfoStateText;
    public final int codeSeven = 7;
    public final int codeEight = 8;
    public final int codeNine = 9;

    
    /**
     * Last known downloaded amount in KB, overwritten by both onServiceUpdate and
     * updateProgressFromBundle.
     */
    public long dealtKb = 0L;
    /**
     * Registered in setListeners for the cloud exception action and unregistered in onDestroy; it
     * is built at field initialisation, so it exists before onCreate runs.
     */
    public BroadcastReceiver cancelReceiver = new RestoreExceptionReceiver(this);
    /**
     * Built at field initialisation so onResume can register it with the service and callback
     * before any update arrives.
     */
    public Handler handler = new CloudRestoreHandler(this);

    // Static accessors for the handler, receiver and listener classes
    public static void handleCloudActionFor(CloudRestoreOperationActivity activity, Bundle bundle) {
        activity.handleCloudAction(bundle);
    }

    public static LoadingDialog progressDialogOf(CloudRestoreOperationActivity activity) {
        return activity.progressDialog;
    }

    public static AppState cloudManagerOf(CloudRestoreOperationActivity activity) {
        return activity.cloudManager;
    }

    public static void showPausedStateFor(CloudRestoreOperationActivity activity) {
        activity.showPausedState();
    }

    public static void resetSpeedFor(CloudRestoreOperationActivity activity) {
        activity.resetSpeed();
    }

    public static void dismissDialogFor(CloudRestoreOperationActivity activity) {
        activity.dismissDialog();
    }

    public static CMCoreService cloudServiceOf(CloudRestoreOperationActivity activity) {
        return activity.cloudService;
    }

    public static CMCoreService.ServiceBinder serviceBinderOf(CloudRestoreOperationActivity activity) {
        return activity.serviceBinder;
    }

    public static Handler handlerOf(CloudRestoreOperationActivity activity) {
        return activity.handler;
    }

    public static Jucore jucoreOf(CloudRestoreOperationActivity activity) {
        return activity.jucore;
    }

    public static String getTag() {
        return TAG;
    }

    public static void showDialogFor(CloudRestoreOperationActivity activity, int id, long itemId) {
        activity.showDialog(id, itemId);
    }

    public static void handleStateFor(CloudRestoreOperationActivity activity, Bundle bundle) {
        activity.handleState(bundle);
    }

    public static void showStartStateFor(CloudRestoreOperationActivity activity) {
        activity.showStartState();
    }

    public static void handleServiceStateFor(CloudRestoreOperationActivity activity, CMCoreService service) {
        activity.handleServiceState(service);
    }

    public static CMCoreService setCloudService(CloudRestoreOperationActivity activity, CMCoreService service) {
        activity.cloudService = service;
        return service;
    }

    public static CMCoreService.ServiceBinder setServiceBinder(CloudRestoreOperationActivity activity, CMCoreService.ServiceBinder binder) {
        activity.serviceBinder = binder;
        return binder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below is required: findViews fills the view fields that initData, setListeners
        // and later state methods use, and initService must run before bindCloudService or the
        // binding is skipped.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_restore_operate);
        findViews();
        initData();
        setListeners();
        initService();
        bindCloudService();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the asynchronous bind may not have completed, so cloudService can
        // still be null and the service handler is not set here.
        if (null != cloudService) {
            cloudService.setUiHandler(handler);
        }
        // Registration is repeated on every resume; onDestroy is where the Jucore callback is
        // removed again.
        clientInstCallback.registHandler(handler);
        jucore.registInstCallback(clientInstCallback);
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Progress is saved while the view fields are still set, before the handler and service
        // are detached.
        saveProgressState();
        dismissDialog();
        if (cloudService != null) {
            // Detaching the handler stops the service from posting updates to a destroyed
            // activity.
            cloudService.setUiHandler(null);
        }
        if(cancelReceiver!=null){
            unregisterReceiver(cancelReceiver);
        }
        // Each registration made in setListeners, bindCloudService and onResume is released here.
        unbindCloudService();
        jucore.unRegistInstCallback();
    }

    public final void findViews() {
        // Each cast must match the widget type in view_restore_operate, or the lookup throws
        // ClassCastException at startup.
        topLeftLayout = (RelativeLayout) findViewById(R.id.restore_operate_top_layout_left);
        leftText = (TextView) findViewById(R.id.restore_operate_left_tv);
        startLayout = (RelativeLayout) findViewById(R.id.restore_start_rl);
        downloadLayout = (RelativeLayout) findViewById(R.id.download_rl);
        restoreImage = (TextView) findViewById(R.id.restore_imageview);
        restoreButton = (TextView) findViewById(R.id.restore_tv);

        restoreTitle = (TextView) findViewById(R.id.restore_textview);
        prepareProgress = (ProgressBar) findViewById(R.id.restore_prepare_data_pb);
        processText = (TextView) findViewById(R.id.process_textview);
        cancelButton = (TextView) findViewById(R.id.process_cancel);
        sizeText = (TextView) findViewById(R.id.process_size_tv);
        speedText = (TextView) findViewById(R.id.process_speed_tv);
        pauseButton = (ImageView) findViewById(R.id.process_pause);
        progressBar = (ChatTalkSeekBar) findViewById(R.id.process_progressbar);
        itemList = findViewById(R.id.restore_item_list);
        durationText = (TextView) findViewById(R.id.duration_size_tv);

        basicInfoStateText = (TextView) findViewById(R.id.basic_info_state_ok);
        noteStateText = (TextView) findViewById(R.id.note_pm_diary_state_ok);
        attachmentStateText = (TextView) findViewById(R.id.attachment_state_ok);
        vaultStateText = (TextView) findViewById(R.id.vault_state_ok);

        basicInfoProgress = (ProgressBar) findViewById(R.id.basic_info_state_pb);
        noteProgress = (ProgressBar) findViewById(R.id.note_pm_diary_state_pb);
        attachmentProgress = (ProgressBar) findViewById(R.id.attachment_state_pb);
        vaultProgress = (ProgressBar) findViewById(R.id.vault_state_pb);
        
        backupHistoryLayout = (LinearLayout) findViewById(R.id.backup_history_ll);
        basicInfoLayout = (LinearLayout) findViewById(R.id.basic_infor_ll);
        textVaultLayout = (LinearLayout) findViewById(R.id.text_in_vault_ll);
        attachmentLayout = (LinearLayout) findViewById(R.id.attachment_ll);
        mediaVaultLayout = (LinearLayout) findViewById(R.id.media_in_vault_ll);
        
        basicBackupTime = (TextView) findViewById(R.id.basic_infor_backup_time);
        textVaultBackupTime = (TextView) findViewById(R.id.text_in_vault_backup_time);
        attachmentBackupTime = (TextView) findViewById(R.id.attachment_backup_time);
        mediaVaultBackupTime = (TextView) findViewById(R.id.media_in_vault_backup_time);
    }

    public final void initData() {
        cloudManager = AppState.getInstance();
        jucore = Jucore.getInstance();
        clientInstance = jucore.getClientInstance();
        clientInstCallback = new ClientInstCallback(this);
        // The maximum of 100 matches updateProgressValue and updateProgressWithCache, which both
        // set a percentage.
        progressBar.setMax(100);

        // The bound email read here is the account name that verifyEmailAccount later hashes.
        accountName = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, this);
        progressDialog = new LoadingDialog(this);
        
        // Runs once at creation so the backup history rows are filled before any service state
        // arrives.
        updateBackupTime();
    }

    public final void setListeners() {
        // Only these three views are registered here; their clicks are dispatched by restoreState
        // in onClick.
        restoreButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The receiver only hears broadcasts carrying this exact action string.
        IntentFilter intentFilter = new IntentFilter("ws.cysano.im.model.constant.ACTION_CLOUD_EXCEPTION_DEAL_ACTION");
        this.registerReceiver(cancelReceiver, intentFilter);
    }

    public final void initService() {
        serviceIntent = new Intent(this, CMCoreService.class);

        // The parsed URI is attached as the intent's data; the intent and connection built here
        // are reused by both bind and unbind.
        Uri data = Uri.parse("CloudOperationClass");
        serviceIntent.setData(data);

        // The connection object is what later stores the binder and service through
        // setServiceBinder and setCloudService.
        serviceConnection = new CloudRestoreServiceConnection(this);
    }

    public final void bindCloudService() {
        if (null != serviceIntent && serviceConnection != null) {
            // Binding goes through the application context, so unbindCloudService must unbind
            // through the same context, which it does.
            getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public final void unbindCloudService() {
        if (null != serviceConnection) {
            getApplicationContext().unbindService(serviceConnection);
        }
    }

    @Override
    public void onBackPressed() {
        // Without a bound service there is no state to check, so the screen simply closes.
        if (cloudService == null) {
            finish();
            return;
        }

        switch (cloudService.restoreState) {
            case 0:
                finish();
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                finish();
                break;
            // In state 5 the back button does not close the screen; dialog 10 is shown instead and
            // the user stays.
            case 5:
                showDialog(10, 0L);
                break;
            case 6:
                // State 6 resets the service session before leaving, the same call handleState
                // makes when it receives state 6.
                cloudService.resetSession(true);
                finish();
                break;
            case 8:
                finish();
                break;
            case 9:
                finish();
                break;
            // State 7 and any unlisted value fall here, so back presses are ignored in those
            // states.
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.restore_operate_top_layout_left:
            case R.id.restore_operate_left_tv:
                onBackPressed();
                break;
            case R.id.restore_tv:
                // After completion the button only closes the screen, whatever the service
                // reports.
                if (restoreCompleted){
                    finish();
                    return;
                }
                if (cloudService == null)
                    return;
                switch (cloudService.restoreState) {
                    case 0:
                        // A restore may start only while cloudManager.state equals 2; otherwise
                        // dialog 15 is shown and nothing is started.
                        if (cloudManager.state != 2) {
                            showDialog(15, 0L);
                            return;
                        }
                        // The progress dialog shown first is dismissed later when handleState
                        // receives state 4 or 9.
                        showProgressDialog();
                        cloudService.startRestore(false);
                        GaReporter.logEventIfNotNull(this, "Cloud Storage", "manual_restore_start", null, 0L);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.process_pause:
                if (cloudService == null) {
                    return;
                }
                switch (cloudService.restoreState) {
                    // In state 4 the pause button stops the transfer: isHandled is set before the
                    // storage-level cancel, then the service cancel runs, and the icon switches to
                    // the processing drawable.
                    case 4:
                        showProgressDialog();
                        cloudManager.isHandled = true;
                        jucore.getS3StorageInstance().CloudCancelDownload();
                        pauseButton.setBackgroundResource(R.drawable.icon_process_ing_selector);

                        backupHistoryLayout.setVisibility(View.GONE);
                        Logger.info(TAG, "pause***********");

                        cloudService.cancelDownload();
                        break;
                    case 8:
                        // Resuming from state 8 has the same guard as starting: if
                        // cloudManager.state is not 2, dialog 15 is shown and the download is not
                        // restarted.
                        if (cloudManager.state != 2) {
                            showDialog(15, 0L);
                            return;
                        }
                        showProgressDialog();
                        // Resuming clears isHandled, reversing the pause branch, before the
                        // service fetches its next file.
                        cloudManager.isHandled = false;
                        pauseButton.setBackgroundResource(R.drawable.icon_process_pause_selector);

                        backupHistoryLayout.setVisibility(View.GONE);
                        Logger.info(TAG, "resume+++++++++++");
                        cloudService.downloadNextFile();
                        // The speed text shows 0KB/S until the next progress update.
                        resetSpeed();
                        break;
                    default:
                        break;
                }
                break;
            case R.id.process_cancel:
                if (cloudService == null) {
                    return;
                }
                switch (cloudService.restoreState) {
                    // In states 1 to 4 the transfer is stopped the same way as a pause before
                    // dialog 12 asks for confirmation, so the transfer is already stopped
                    // whichever answer the user gives.
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        cloudManager.isHandled = true;
                        jucore.getS3StorageInstance().CloudCancelDownload();
                        pauseButton.setBackgroundResource(R.drawable.icon_process_ing_selector);

                        backupHistoryLayout.setVisibility(View.GONE);

                        cloudService.cancelDownload();

                        showDialog(12, 0L);

                        break;
                    case 8:
                        // In state 8 the transfer is already stopped, so only the confirmation
                        // dialog is shown.
                        showDialog(13, 0L);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
    
    public final void showDialog(final int id, long itemId) {
        // A new CustomDialog is built on every call; the id picks title, message and listeners,
        // and an id with no case shows nothing.
        CustomDialog dialog = new CustomDialog(this);

        switch (id) {
            case 9:
                dialog.setTitle(R.string.password_confirm);
                dialog.showMessageResource(R.string.Key_6287_restore_make_sure);
                dialog.setPositiveButton(R.string.yes, new CloudRestoreConfirmClickListener(this));
                dialog.setNegativeButton(R.string.no, new CloudRestoreCancelClickListener(this));
                dialog.setOnCancelListener(null);
                dialog.show();
                break;
            // Dialog 17 cannot be dismissed by back or outside touch; its single button is the
            // only way out.
            case 17:
                dialog.setTitle(R.string.net_error_title2);
                dialog.showMessageResource(R.string.Key_6280_poor_network_when_backup);
                dialog.showSingleButton(R.string.retry, new RestoreFinishClick(this));
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            case 10:
                dialog.setTitle(R.string.warning);
                dialog.showMessageResource(R.string.Key_6293_restore_can_not_cancel);
                dialog.showSingleButton(R.string.ok, null);
                dialog.setOnCancelListener(null);
                dialog.show();
                break;
            // Dialogs 12 and 13 show the same text but wire different listeners: 12 follows a
            // transfer stopped from states 1 to 4, and 13 follows state 8.
            case 12:
                dialog.setTitle(R.string.Key_6291_restore_cancel_ask);
                dialog.showMessageResource(R.string.Key_6290_restore_cancel);
                dialog.setPositiveButton(R.string.yes, new CloudRestoreCancelDownloadClickListener(this));
                dialog.setNegativeButton(R.string.no, new RestoreStartClick(this));
                dialog.setOnCancelListener(new RestoreCancelListener(this));
                dialog.show();
                break;
            case 13:
                dialog.setTitle(R.string.Key_6291_restore_cancel_ask);
                dialog.showMessageResource(R.string.Key_6290_restore_cancel);
                dialog.setPositiveButton(R.string.yes, new RestoreCancelDownloadClick(this));
                dialog.setNegativeButton(R.string.no, new RestoreNoopClick(this));
                dialog.setOnCancelListener(new RestoreNoopCancelListener(this));
                dialog.show();
                break;
            case 15:
                dialog.setTitle(R.string.net_error_title2);
                dialog.showMessageResource(R.string.Key_6280_poor_network_when_backup);
                dialog.showSingleButton(R.string.ok, null);
                dialog.setOnCancelListener(null);
                dialog.show();
                break;
            case 16:
                // The password dialog is a second instance; the title and link text variant
                // depends on whether SessionState reports an active session.
                CustomDialog passwordDialog = new CustomDialog(this);
                if (SessionState.isSessionActive()) {
                    passwordDialog.setSpannedTitle(Html
                            .fromHtml(getString(R.string.rewrite_Key_5107_master_password_login_box_title)));
                    passwordDialog.showLinkMessage(getString(R.string.rewrite_Key_5216_forget_master_password));
                } else {
                    passwordDialog.setSpannedTitle(Html
                            .fromHtml(getString(R.string.Key_5107_master_password_login_box_title)));
                    passwordDialog.showLinkMessage(getString(R.string.Key_5216_forget_master_password));
                }
                // The returned field is passed to the confirm listener so it can read the typed
                // password when Yes is pressed.
                EditText etPasswordInput = passwordDialog.showPasswordEdit();
                passwordDialog.messageLayout.setOnClickListener(new CloudRestoreResetPasswordClickListener(this, passwordDialog));
                // Not cancelable, so the dialog can only be closed through its Yes or No
                // listeners.
                passwordDialog.setCancelable(false);
                passwordDialog.setPositiveButton(R.string.yes, new CloudRestorePasswordConfirmClickListener(this, etPasswordInput,
                        passwordDialog));
                passwordDialog.setNegativeButton(R.string.no, new CloudRestoreDismissClickListener(this, passwordDialog));
                passwordDialog.show();
                break;
            default:
                break;
        }
    }

    public final void showDownloadingState() {
        // the button can click
        enableBackButton();

        // The download panel replaces both the start panel and the item checklist.
        startLayout.setVisibility(View.GONE);
        itemList.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.VISIBLE);
        processText.setText(R.string.Key_6288_restore_downloading);
        
        backupHistoryLayout.setVisibility(View.GONE);
    }

    public final void showProcessingState() {
        // Sets the drawable that onClick's pause branch also sets in state 4, and that its resume
        // branch swaps out.
        pauseButton.setBackgroundResource(R.drawable.icon_process_ing_selector);
        backupHistoryLayout.setVisibility(View.GONE);
    }

    public final void showPausedState() {
        pauseButton.setBackgroundResource(R.drawable.icon_process_pause_selector);
        backupHistoryLayout.setVisibility(View.GONE);
    }

    public final void showRestoringState() {
        // Back views are made unclickable while restoring; the hardware back key is handled
        // separately by onBackPressed, which shows dialog 10 in state 5.
        disableBackButton();

        startLayout.setVisibility(View.VISIBLE);
        downloadLayout.setVisibility(View.GONE);
        itemList.setVisibility(View.VISIBLE);
        restoreImage.setVisibility(View.GONE);
        prepareProgress.setVisibility(View.VISIBLE);
        restoreTitle.setText(R.string.Key_6292_restoring);

        restoreButton.setVisibility(View.GONE);
        backupHistoryLayout.setVisibility(View.GONE);
    }

    public final void showStartState() {
        enableBackButton();

        // Resets the layout to its idle form and restyles the restore button with padding
        // converted from dip, so repeated calls give the same look.
        downloadLayout.setVisibility(View.GONE);
        startLayout.setVisibility(View.VISIBLE);
        itemList.setVisibility(View.GONE);
        restoreImage.setVisibility(View.VISIBLE);
        prepareProgress.setVisibility(View.GONE);
        restoreTitle.setText(R.string.Key_6236_restore);
        // add restore button style
        restoreButton.setVisibility(View.VISIBLE);
        restoreButton.setText(R.string.Key_6267_start);
        restoreButton.setBackgroundResource(R.drawable.btn_invite_friend_add_bg);
        restoreButton.setGravity(Gravity.CENTER);
        restoreButton.setPadding(dipToPx(10), dipToPx(5), dipToPx(10), dipToPx(5));

        // Refreshing the backup time can show the history layout again, which other states hide.
        updateBackupTime();
    }

    public final void showCompleteState(long time, long size) {
        // The completion view reuses the start panel and checklist, marks all four rows done and
        // shows total duration and size formatted by BackupUtils.
        enableBackButton();

        startLayout.setVisibility(View.VISIBLE);
        itemList.setVisibility(View.VISIBLE);
        downloadLayout.setVisibility(View.GONE);

        restoreTitle.setText(R.string.Key_6296_restore_complete);
        restoreTitle.setTextColor(this.getResources().getColor(R.color.color_5dc68f));
        restoreButton.setVisibility(View.GONE);

        showAllStates();

        restoreImage.setVisibility(View.VISIBLE);
        prepareProgress.setVisibility(View.GONE);

        durationText.setVisibility(View.VISIBLE);
        durationText.setText(BackupUtils.formatDurationAndSize(this, time, size));

        backupHistoryLayout.setVisibility(View.GONE);
    }

    public final void disableBackButton() {
        // The click flags and back drawable set here are restored by enableBackButton.
        topLeftLayout.setClickable(false);
        leftText.setClickable(false);
        leftText.setBackgroundResource(R.drawable.bt_back_on);
    }

    public final void enableBackButton() {
        topLeftLayout.setClickable(true);
        leftText.setClickable(true);
        leftText.setBackgroundResource(R.drawable.bt_back);
    }

    public void onServiceUpdate(CMCoreService cloudService, Bundle bundle) {
        // Missing data is treated as no progress: the speed text is reset and nothing else
        // changes.
        if ((cloudService == null) || (bundle == null)) {
            resetSpeed();
            return;
        }

        switch (cloudService.restoreState) {
            case 4:
                // The value under "ulnow" is added to the service's stored dealtSize and then
                // converted to KB. For example, a dealtSize of 1,048,576 bytes plus ulnow 524,288
                // gives 1,572,864 bytes, which is 1536 KB; with totalSize 3,145,728 bytes (3072
                // KB) the bar shows 50.
                double dealt = bundle.getDouble("ulnow");
                // The double is truncated toward zero before the addition, so fractional bytes are
                // dropped.
                long dealtKB = (long) dealt + cloudService.dealtSize;
                long realtTotalSize = cloudService.totalSize;

                dealtKb = dealtKB / 1024;
                long totalKB = realtTotalSize / 1024;

                updateProgressValue(dealtKb, totalKB);
                updateSpeed(dealtKb, totalKB);

                break;
            default:
                resetSpeed();
                break;
        }
    }

    public final void updateSpeed(long dealtKb, long totalKb) {
        // Reaching or passing the total shows 0KB/S rather than a final rate, and the last values
        // are not updated.
        if (dealtKb >= totalKb) {
            resetSpeed();
        } else {
            speedText.setVisibility(View.VISIBLE);
            long currTime = System.currentTimeMillis();
            // The rate is the KB gained over the millis elapsed since the previous call; for
            // example, 1000 KB then 1500 KB two seconds later passes 500 and 2000 to formatSpeed.
            speedText.setText(BackupUtils.formatSpeed(this, (dealtKb - lastDealtSize), ((currTime - lastSpeedTime))));
            lastDealtSize = dealtKb;
            lastSpeedTime = currTime;
        }
    }

    public final void resetSpeed() {
        // Only the text is reset; lastDealtSize and lastSpeedTime keep their values, so the next
        // rate is still measured from the last recorded update.
        speedText.setText("0KB/S");
    }

    public final int dipToPx(int dip) {
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        // Scales by the screen density and truncates; at density 2.0, 10 dip gives 20 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, displaymetrics);
    }

    public final void dismissDialog() {
        // Only progressDialog is closed here; CustomDialog instances from showDialog are not
        // tracked by the activity.
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void verifyEmailAccount(String masterPwd) {
        // The account name is hashed once, while the password goes through three chained MD5Digest
        // calls, each taking the previous output; both hashes go to VeryfyEmailAccount with the
        // fixed numeric arguments as written, and this method returns nothing.
        String loginEmail = clientInstance.MD5Digest(accountName);

        String key = clientInstance.MD5Digest(masterPwd);
        key = clientInstance.MD5Digest(key);
        key = clientInstance.MD5Digest(key);
        clientInstance.VeryfyEmailAccount(0L, 10, loginEmail, key, 0L);
    }

    public final void showProgressDialog() {
        // The isFinishing check keeps the dialog from being shown on an activity that is closing.
        if ((progressDialog != null) && !progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    public final void toggleViews(View pb, View tv, boolean enableTv) {
        // After each call exactly one of the pair is visible: the text when enableTv is true, the
        // progress bar otherwise.
        if (enableTv) {
            tv.setVisibility(View.VISIBLE);
            pb.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);
        }
    }

    public final void showBasicInfoState() {
        // Only the basic-info row changes, to its spinner; the other rows keep whatever they
        // showed.
        toggleViews(basicInfoProgress, basicInfoStateText, false);
    }
    
    public final void showAllStates() {
        toggleViews(basicInfoProgress, basicInfoStateText, true);
        toggleViews(noteProgress, noteStateText, true);
        toggleViews(attachmentProgress, attachmentStateText, true);
        toggleViews(vaultProgress, vaultStateText, true);
    }
    
    public final void showFourStates() {
        // The first three rows show their done text while the vault row still shows its spinner.
        toggleViews(basicInfoProgress, basicInfoStateText, true);
        toggleViews(noteProgress, noteStateText, true);
        toggleViews(attachmentProgress, attachmentStateText, true);
        toggleViews(vaultProgress, vaultStateText, false);
    }
    
    public final void showFirstThreeStates() {
        toggleViews(basicInfoProgress, basicInfoStateText, true);
        toggleViews(noteProgress, noteStateText, true);
        toggleViews(attachmentProgress, attachmentStateText, false);
    }
    
    public final void showBasicAndNoteStates() {
        toggleViews(basicInfoProgress, basicInfoStateText, true);
        toggleViews(noteProgress, noteStateText, false);
    }

    public final void showModuleState(int module) {
        // Each module code advances the checklist: 8 puts basic info on a spinner, 7 marks basic
        // done with notes on a spinner, 10 marks two rows done with attachments on a spinner, and
        // 1 to 6 or 9 marks three done with the vault on a spinner. Other codes leave the rows as
        // they are.
        switch (module) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 9:
                showFourStates();
                break;
            case 7:
                showBasicAndNoteStates();
                break;
            case 8:
                showBasicInfoState();
                break;
            case 10:
                showFirstThreeStates();
                break;
            default:
                break;
        }
    }

    public final void handleCloudAction(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        // Bundle.getInt returns 0 for a missing key, so a bundle without these keys matches none
        // of the branches below.
        int cloudAction = bundle.getInt("cloud_action");
        int cloudActionState = bundle.getInt("cloud_action_state");
        // Only restore actions whose state is 4 or 8 react, by showing the progress dialog; quota
        // and other actions are ignored.
        if (cloudAction != CookieKeys.CLOUD_ACTION_QUOTA) {
            if (cloudAction == CookieKeys.ACTION_RESTORE) {
                switch (cloudActionState) {
                    case 4:
                    case 8:
                        showProgressDialog();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public final void saveProgressState() {
        // Progress is saved only while the download panel is visible; the values go into
        // BackupUtils statics, which outlive this activity and are read back by
        // updateProgressWithCache.
        if ((downloadLayout != null) && (downloadLayout.getVisibility() == View.VISIBLE)) {
            if (progressBar != null) {
                BackupUtils.lastStatus = progressBar.getProgress();
            }

            if (sizeText != null) {
                BackupUtils.cachedText = sizeText.getText().toString();
            }
        }
    }

    public final void updateProgressValue(long dealtKb, long totalKb) {
        // A zero or negative total returns before the division, so the bar and size text keep
        // their previous values.
        if (totalKb <= 0) {
            return;
        }

        // The product is taken in long before dividing and only then cast, so large KB counts do
        // not overflow int; 750 of 3000 KB gives 25.
        progressBar.setProgress((int) (100 * dealtKb / totalKb));
        sizeText.setText(BackupUtils.formatTransferProgress(this, dealtKb, totalKb));
    }

    public final void updateBackupTime() {
        // The latest stored task gives one timestamp that is written to all four rows; with no
        // task the history block is hidden.
        BackupTask task = BackupTaskDao.getLatestTask(this);
        if (task != null) {
            backupHistoryLayout.setVisibility(View.VISIBLE);
            
            String backupTime = BackupUtils.formatLastBackupTime(this, task);
            basicBackupTime.setText(backupTime);
            textVaultBackupTime.setText(backupTime);
            attachmentBackupTime.setText(backupTime);
            mediaVaultBackupTime.setText(backupTime);
        } else {
            backupHistoryLayout.setVisibility(View.GONE); 
        }
    }

    public final void updateProgressWithCache(long dealtKB, long sumSizeKB) {
        if (sumSizeKB <= 0) {
            return;
        }

        // prefer the progress saved when the page was last closed
        if (!DateTextUtil.isEmpty(BackupUtils.cachedText) && (BackupUtils.lastStatus != 0)) {
            progressBar.setProgress(BackupUtils.lastStatus);
            sizeText.setText(BackupUtils.cachedText);
        } else {
            // Without saved values the bar falls back to the same percentage as
            // updateProgressValue.
            progressBar.setProgress((int) (100 * dealtKB / sumSizeKB));
            sizeText.setText(BackupUtils.formatTransferProgress(this, dealtKB, sumSizeKB));
        }
    }

    public final void handleState(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        // Service state messages carry their code under "state"; a missing key reads as 0 and
        // shows the start layout.
        int state = bundle.getInt("state");
        switch (state) {
            case 0:
                showStartState();
                break;
            case 4:
                // The progress dialog shown by a pause or start click is closed here as soon as
                // state 4 is reported.
                dismissDialog();
                showDownloadingState();
                showPausedState();
                updateProgressFromBundle(bundle);
                break;
            case 5:
                showRestoringState();
                showModuleState(bundle.getInt("module"));
                break;
            case 6:
                // The flag is set before the completion view appears, so a restore-button click
                // from then on closes the screen.
                restoreCompleted = true;
                showCompleteState(bundle.getLong("sumTime"), bundle.getLong("sumSize"));
                // cloudService is used without a null check here, so this state code depends on
                // the service already being bound.
                cloudService.resetSession(true);
                break;
            case 8:
                showDownloadingState();
                showProcessingState();
                break;
            case 9:
                dismissDialog();
                break;
            default:
                break;
        }
    }

    public final void updateProgressFromBundle(Bundle bundle) {
        // Sizes arrive in bytes and are shown in KB; the dealtKb field is updated as a side
        // effect.
        long dealt = bundle.getLong("dealtSize");
        long sumSize = bundle.getLong("sumSize");
        dealtKb = dealt / 1024;
        long sumKb = sumSize / 1024;
        updateProgressValue(dealtKb, sumKb);
    }

    public final void handleServiceState(CMCoreService service) {
        long dealtBytes;
        long totalBytes;
        // The state is read from the cloudService field while the sizes come from the service
        // argument.
        switch (cloudService.restoreState) {
            case 0:
            case 6:
            case 9:
                showStartState();
                break;
            // States 1 to 3 show the idle layout with the progress dialog over it.
            case 1:
            case 2:
            case 3:
                showStartState();
                showProgressDialog();
                break;
            case 4:
                showDownloadingState();
                showPausedState();

                dealtBytes = service.dealtSize;
                totalBytes = service.totalSize;
                // When the screen is rebuilt during a download, the progress bar is refilled
                // through updateProgressWithCache, so values saved by saveProgressState take
                // priority.
                updateProgressWithCache(dealtBytes / 1024, totalBytes / 1024);

                break;
            case 5:
                showRestoringState();
                // Re-entering the restoring state shows only the basic-info spinner until module
                // updates arrive through handleState.
                showBasicInfoState();
                break;
            case 8:
                showDownloadingState();
                showProcessingState();

                dealtBytes = service.dealtSize;
                totalBytes = service.totalSize;
                updateProgressWithCache(dealtBytes / 1024, totalBytes / 1024);
                break;
            default:
                break;
        }
    }
}
