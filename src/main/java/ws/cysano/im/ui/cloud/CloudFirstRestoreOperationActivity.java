/*
 * Runs the first automatic cloud restore screen and ends it by signing out and opening sign-in.
 * The activity binds to CMCoreService and receives restore updates through uiHandler and the
 * static bridge methods. Those updates drive the download progress bar, the speed text and the
 * per-module pending and done views. While the activity is resumed, a 3-second timer pings the
 * core and reconnects whenever the shared AppState state is 0. When state 6 arrives, the main key
 * is re-wrapped with the password, the session is cleared and SignInActivity starts; the signedOut
 * flag, guarded by this, stops any reconnect from then on.
 */
package ws.cysano.im.ui.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.util.Timer;
import java.util.TimerTask;

import app.analytics.GaReporter;
import app.core.ActivityStack;
import app.core.AppState;
import app.core.callback.AccountLookup;
import app.backup.info.BackupUtils;
import app.countrycode.Country;
import app.countrycode.Placeholder;
import k.a.a.h.crypto.AesKeyCipher;
import app.profile.ProfileRecord;
import app.profile.UserProfile;
import app.core.session.SessionState;
import app.telvivex.db.AccountApi;
import app.telvivex.db.LockScreenTable;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.broadcast.AccountReset;
import app.chat.emoticon.LocationHelper;
import app.cloud.listeners.CloudFirstRestoreClickListener;
import app.cloud.listeners.CloudFirstRestoreHandler;
import app.cloud.listeners.CloudFirstRestoreServiceConnection;
import app.cloud.listeners.CloudRestoreExitClickListener;
import app.util.device.ChannelUtils;
import app.ui.dialog2.CustomDialog;
import app.syvevia.ui.SyveViaUtils;
import app.util.DateFormats;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.StringUtil;

import ws.cysano.im.JucoreAdp.CbImplement.ClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PingRespond;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.service.GenericService;
import ws.cysano.im.ui.chat.view.ChatTalkSeekBar;
import ws.cysano.im.ui.login_registe.SignInActivity;
import ws.cysano.im.ui.my_account.SetAccountPasswordActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.StretchListView;
import ws.cysano.sentry.R;

public class CloudFirstRestoreOperationActivity extends BaseActivity {

    /**
     * Filled from the "userID" extra, or -1 when it is absent; -1 skips account setup in
     * getReceivedIntent.
     */
    public long userId;
    public long kexinId;
    public boolean hasRegist;
    public String password;
    public Country country;
    /**
     * Replaced by timerTaskSet on each resume and cancelled and nulled in onStop, because a
     * cancelled Timer cannot schedule again.
     */
    public Timer timer = new Timer();
    public TimerTask pingTask;

    public AppState session;
    public IClientInstance clientInstance;
    public Jucore jucore;
    public ClientInstCallback clientCallback;

    public LoadingDialog progressDialog = null;

    public LocationHelper locationTracker;
    public Intent serviceIntent;
    public ServiceConnection serviceConnection;
    public CMCoreService coreService;
    public String accountName;

    /**
     * Receives restore and core callbacks; the handler class reaches this activity through the
     * static bridge methods below.
     */
    public Handler uiHandler = new CloudFirstRestoreHandler(this);
    public RelativeLayout restoreStartRl;
    public View restoreItemList;
    public RelativeLayout downloadRl;
    public TextView restoreImageView;
    public TextView restoreTv;
    public TextView restoreTextView;
    public ProgressBar restorePrepareDataPb;
    public LinearLayout backupHistoryLl;
    public StretchListView restoreHistoryLv;

    public TextView processTextView;
    public TextView processSizeTv;
    public TextView processSpeedTv;
    public ProgressBar basicInfoStatePb;
    public ProgressBar notePmDiaryStatePb;
    public ProgressBar attachmentStatePb;
    public ProgressBar vaultStatePb;

    public TextView basicInfoStateOk;
    public TextView notePmDiaryStateOk;
    public TextView attachmentStateOk;
    public TextView vaultStateOk;

    public TextView durationSizeTv;

    public CMCoreService.ServiceBinder coreBinder;
    public ChatTalkSeekBar processProgressBar;

    /**
     * lastDealtSize and lastSpeedTime hold the previous speed sample in KB and ms; updateSpeed
     * measures each new sample against them.
     */
    public long lastDealtSize = 0;
    public long lastSpeedTime = 0;
    /**
     * Set by logout under the lock on this; reconnectCore checks it so the core is not reconnected
     * after sign-out.
     */
    private boolean signedOut = false;

    /**
     * The static methods from here on forward to the activity's members or return them, so that
     * outside classes can reach them.
     */
    public static void dispatchStateMessage(CloudFirstRestoreOperationActivity activity, Bundle bundle) {
        activity.handleStateMessage(bundle);
    }

    public static void reconnect(CloudFirstRestoreOperationActivity activity) {
        activity.reconnectCore();
    }

    public static void dismissLoadingDialog(CloudFirstRestoreOperationActivity activity) {
        activity.dismissDialog();
    }

    public static void showDownloading(CloudFirstRestoreOperationActivity activity) {
        activity.showDownloadingState();
    }

    public static String getEmailContent(CloudFirstRestoreOperationActivity activity) {
        return activity.buildEmailContent();
    }

    public static void showNetworkErrorDialog(CloudFirstRestoreOperationActivity activity) {
        activity.showPoorNetworkDialog();
    }

    public static CMCoreService.ServiceBinder getCoreBinder(CloudFirstRestoreOperationActivity activity) {
        return activity.coreBinder;
    }

    public static Handler getUiHandler(CloudFirstRestoreOperationActivity activity) {
        return activity.uiHandler;
    }

    public static LoadingDialog getProgressDialog(CloudFirstRestoreOperationActivity activity) {
        return activity.progressDialog;
    }

    public static CMCoreService getCoreService(CloudFirstRestoreOperationActivity activity) {
        return activity.coreService;
    }

    public static CMCoreService setCoreService(CloudFirstRestoreOperationActivity activity, CMCoreService service) {
        activity.coreService = service;
        return service;
    }

    public static void startSetPassword(CloudFirstRestoreOperationActivity activity, String content, String emailAddr, String photoStr) {
        activity.openSetPassword(content, emailAddr, photoStr);
    }

    /** The cloud key arrived (601): the automatic restore starts, as when the service connects. */
    public static void onCloudEncryptAesKeyReady(CloudFirstRestoreOperationActivity activity) {
        // Before the service connection has delivered the service this does nothing.
        if (activity.coreService != null) {
            activity.coreService.startRestore(true);
        }
    }

    public static CMCoreService.ServiceBinder setCoreBinder(CloudFirstRestoreOperationActivity activity, CMCoreService.ServiceBinder binder) {
        activity.coreBinder = binder;
        return binder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_cloud_first_restore_operate);
        // Views are bound before getReceivedIntent, which creates jucore and clientCallback;
        // onResume and onDestroy need both.
        initView();
        getReceivedIntent();
        GaReporter.logEventIfNotNull(this, "Cloud Storage", "auto_restore_start", null, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds from the service first, then removes the core callback that onResume registered.
        unbindCoreService();
        jucore.unRegistInstCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is attached to the callback before the callback is registered, so core
        // events have somewhere to go.
        clientCallback.registHandler(uiHandler);
        jucore.registInstCallback(clientCallback);
        // Restarts the ping timer that onStop cancelled.
        timerTaskSet();
        // Marks the recovery as in progress; state 6 in handleStateMessage stores false again.
        SettingDatabase.saveSetting(SettingPrefs.isInRecoverCloudSuperAccountKey, true, CloudFirstRestoreOperationActivity.this);
    }

    public final void initView() {
        restoreStartRl = (RelativeLayout) findViewById(R.id.restore_start_rl);
        downloadRl = (RelativeLayout) findViewById(R.id.download_rl);
        restoreImageView = (TextView) findViewById(R.id.restore_imageview);
        restoreTv = (TextView) findViewById(R.id.restore_tv);
        restoreTextView = (TextView) findViewById(R.id.restore_textview);
        restorePrepareDataPb = (ProgressBar) findViewById(R.id.restore_prepare_data_pb);
        backupHistoryLl = (LinearLayout) findViewById(R.id.backup_history_ll);
        restoreHistoryLv = (StretchListView) findViewById(R.id.restore_history_lv);
        ImageView laucherIv = (ImageView) findViewById(R.id.laucher_iv);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Screen width and height are stored in shared AppState fields for use elsewhere.
        AppState.pendingCount = displayMetrics.widthPixels;
        AppState.maxRetries = displayMetrics.heightPixels;
        ViewGroup.LayoutParams layoutParams = laucherIv.getLayoutParams();
        // The launcher image becomes a square one third of the screen width, e.g. 360×360 on a
        // 1080-pixel-wide display.
        layoutParams.width = AppState.pendingCount / 3;
        layoutParams.height = AppState.pendingCount / 3;
        laucherIv.setLayoutParams(layoutParams);
        processTextView = (TextView) findViewById(R.id.process_textview);
        processSizeTv = (TextView) findViewById(R.id.process_size_tv);
        processSpeedTv = (TextView) findViewById(R.id.process_speed_tv);
        processProgressBar = (ChatTalkSeekBar) findViewById(R.id.process_progressbar);
        processSpeedTv = (TextView) findViewById(R.id.process_speed_tv);

        restoreItemList = findViewById(R.id.restore_item_list);
        basicInfoStateOk = (TextView) findViewById(R.id.basic_info_state_ok);
        notePmDiaryStateOk = (TextView) findViewById(R.id.note_pm_diary_state_ok);
        attachmentStateOk = (TextView) findViewById(R.id.attachment_state_ok);
        vaultStateOk = (TextView) findViewById(R.id.vault_state_ok);
        durationSizeTv = (TextView) findViewById(R.id.duration_size_tv);


        basicInfoStatePb = (ProgressBar) findViewById(R.id.basic_info_state_pb);
        notePmDiaryStatePb = (ProgressBar) findViewById(R.id.note_pm_diary_state_pb);
        attachmentStatePb = (ProgressBar) findViewById(R.id.attachment_state_pb);
        vaultStatePb = (ProgressBar) findViewById(R.id.vault_state_pb);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keeps the connection from the previous start; it is unbound only after the new
        // connection is bound.
        ServiceConnection previousConnection = serviceConnection;
        initServiceIntent();
        bindCoreService();
        if (previousConnection != null) {
            getApplicationContext().unbindService(previousConnection);
        }
    }

    public final void initServiceIntent() {
        serviceIntent = new Intent(this, CMCoreService.class);
        // The data URI is part of Intent equality, so this binding intent differs from intents
        // bound with other data.
        Uri data = Uri.parse("CloudOperationClass");
        serviceIntent.setData(data);
        serviceConnection = new CloudFirstRestoreServiceConnection(this);
    }

    /**
     * bind
     */
    public final void bindCoreService() {
        // Both fields come from initServiceIntent; without them there is nothing to bind.
        if (serviceIntent != null && serviceConnection != null) {
            getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public final void unbindCoreService() {
        // Nothing was bound if initServiceIntent never ran.
        if (serviceConnection != null) {
            getApplicationContext().unbindService(serviceConnection);
        }
    }

    public final void getReceivedIntent() {
        // Takes the shared session and core singletons; the activity's own callback object is
        // created here.
        session = AppState.getInstance();
        clientInstance = Jucore.getInstance().getClientInstance();
        jucore = Jucore.getInstance();
        clientCallback = new ClientInstCallback(this);
        Intent receivedIntent = getIntent();
        accountName = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, this);
        progressDialog = new LoadingDialog(this);
        country = (Country) receivedIntent.getSerializableExtra("country");
        // The IDs default to -1 and hasRegist to false when the launching intent lacks them.
        userId = receivedIntent.getLongExtra("userID", -1);
        kexinId = receivedIntent.getLongExtra("kexinId", -1);
        hasRegist = receivedIntent.getBooleanExtra("hasRegist", false);
        password = receivedIntent.getStringExtra("pwd");
        // The password is kept in session.prefix during the restore; state 6 resets it to an empty
        // string.
        session.prefix = password;

        // With a user ID, the account gets the country and both IDs, is inserted if new, and
        // refreshUser sends delete messages for that user.
        if (userId != -1) {
            AppState.getInstance(this).getAccount().addressLocale = country;
            UserProfile account = AppState.getInstance().getAccount();
            account.publicUserId = kexinId;
            account.userId = userId;
            account.insertIfNew(this);
            refreshUser(userId);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The service's UI handler is cleared while the activity is stopped; onServiceMessage and
        // the bridges are reached again only once one is set.
        if (coreService != null) {
            coreService.setUiHandler((Handler) null);
        }
        // The timer is cancelled and dropped; onResume builds a new one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        jucore.unRegistInstCallback();
    }

    private void timerTaskSet() {
        // Both the old task and the old timer are cancelled first, so only one ping loop runs at a
        // time.
        if (pingTask != null) {
            pingTask.cancel();
        }
        pingTask = new PingTask();
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // Runs at once, then every 3000 ms on the timer's own thread.
        timer.schedule(pingTask, 0, 3 * 1000);
    }

    /**
     * Reconnects only when the shared state is 0, so a ping already in progress (state 3) or a
     * live connection (state 1) is left alone.
     */
    class PingTask extends TimerTask {
        public PingTask() {
        }

        @Override
        public void run() {
            // state 0: not connected
            if (AppState.getInstance().state == 0) {
                reconnectCore();
            }
        }
    }

    /**
     * Disconnects if needed, marks state 3 and pings under a 12000 timeout with the lock released
     * so logout is not held up. Error 0 sets state 1 and connects to the best server and port.
     * Errors -1 and -2 set state 0 so the next timer tick retries. Any other error leaves state 3,
     * which the ping task does not retry.
     */
    public final void reconnectCore() {
        if (session == null) {
            session = AppState.getInstance();
        }

        Crashlytics.log("CloudFirstRestoreOperationActivity  Disconnect");
        synchronized (this) {
            // signedOut is checked both before and after the ping, because logout may run while
            // the ping is blocking.
            if (signedOut) {
                return;
            }
            if (session.state != 0) {
                clientInstance.Disconnect();
            }
            session.state = 3;
        }
        PingRespond pingRespond = clientInstance.Ping(12000);
        synchronized (this) {
            if (signedOut) {
                return;
            }
            if (pingRespond.errorCode == 0) {
                session.state = 1;
                clientInstance.Connect(pingRespond.bestServerPing, pingRespond.nPort);
            } else if (pingRespond.errorCode == -1 || pingRespond.errorCode == -2) {
                AppState.getInstance().state = 0;
            }
        }
    }

    public void onServiceMessage(CMCoreService coreService, Bundle bundle) {
        if (coreService == null || bundle == null) {
            return;
        }

        // Only restoreState 4 is handled; every other state is ignored.
        switch (coreService.restoreState) {
            case 4:

                // ulnow arrives as a double and is truncated to whole bytes before it is added.
                long ulnow = (long) bundle.getDouble("ulnow");
                // Sizes become KB: with dealtSize 2048000 and ulnow 1024000, (2048000 + 1024000) /
                // 1024 = 3000 KB.
                long dealtSize = (coreService.dealtSize + ulnow) / 1024;
                long currentTotalSize = coreService.totalSize / 1024;
                updateProgressValue(dealtSize, currentTotalSize);
                updateSpeed(dealtSize, currentTotalSize);

                break;

            default:

                break;
        }
    }

    public final void updateProgressValue(long dealtSize, long currentTotalSize) {
        // A total of zero or less would divide by zero, so nothing is updated.
        if (currentTotalSize <= 0) {
            return;
        }
        int totalSize = 100;
        // The multiplication happens in long before the division, e.g. 100 × 3000 / 12000 = 25
        // percent.
        int p = (int) (totalSize * dealtSize / currentTotalSize);
        processProgressBar.setProgress(p);

        processSizeTv.setText(BackupUtils.formatTransferProgress(this, dealtSize, currentTotalSize));
    }

    public final void updateSpeed(long dealtSize, long currentTotalSize) {
        // Speed is shown only while the transfer is incomplete. It is the KB change divided over
        // the ms since the last sample, and both values are then saved as the new baseline.
        if (dealtSize < currentTotalSize) {
            processSpeedTv.setVisibility(View.VISIBLE);
            long nowTime = System.currentTimeMillis();
            long timeDelta = nowTime - lastSpeedTime;
            long sizeDelta = dealtSize - lastDealtSize;
            processSpeedTv.setText(BackupUtils.formatSpeed(this, sizeDelta, timeDelta));
            lastDealtSize = dealtSize;
            lastSpeedTime = nowTime;
        }
    }

    public final void handleStateMessage(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // State 5 updates a module's view, 4 shows download progress, and 6 ends the restore;
        // other states are ignored.
        switch (bundle.getInt("state")) {
            case 5:
                int module = bundle.getInt("module");

                showModuleState(module);
                break;

            case 4:
                dismissDialog();
                showDownloadingState();
                updateProgress(bundle);
                break;

            case 6:
                // The main key is re-wrapped only if one is saved, and this happens before logout
                // clears the session data.
                if (SessionState.isMainKeySaved()) {
                    restoreMainKey();
                }

                logout();
                SettingDatabase.saveSetting(SettingPrefs.isInRecoverCloudSuperAccountKey, false, CloudFirstRestoreOperationActivity.this);
                SettingDatabase.saveSetting(SettingPrefs.cloudRecoverKey, true, CloudFirstRestoreOperationActivity.this);
                LockScreenTable.deleteAllLockScreenData(this);
                LockScreenTable.insertDefaultImages(this);
                // The password kept in the session is cleared once the restore finishes.
                session.prefix = "";
                Intent intent = new Intent(CloudFirstRestoreOperationActivity.this, SignInActivity.class);
                startActivity(intent);
                GaReporter.logEventIfNotNull(this, "Cloud Storage", "auto_restore_end", null, 0);
                break;

            default:

                break;
        }
    }

    /**
     * Decrypts the restored main key with the password and stores it encrypted again.
     */
    public final void restoreMainKey() {
        // Finds the profile matching the password; type 0 with a profile found means the super
        // password, and the key is left as it is.
        AccountLookup accountLookup = new AccountLookup();
        ProfileRecord profile = accountLookup.lookupByPassword(password);
        int operationType = session.resolveUserType(profile, this);

        if (operationType == 0) {
            if (profile != null) {
                Logger.info("CloudFirstRestoreOperationActivity", "mainpwd ==== super password");
                return;
            }
        }

        AesKeyCipher aesKeyCipher = new AesKeyCipher();
        String encryptedMainKey = AccountApi.getEncryptedMainKey(this);

        if (StringUtil.isEmpty(encryptedMainKey)) {
            Logger.info("CloudFirstRestoreOperationActivity", "maybe restore encryptMainKey null");
            return;
        }

        // The AES key is the MD5 digest applied twice to the password; the stored Base64 main key
        // is decrypted with it.
        byte[] keyBytes = aesKeyCipher.decryptFromBase64(clientInstance.MD5Digest(clientInstance.MD5Digest(password)), encryptedMainKey);
        AppState.getInstance().keyBytes = keyBytes;

        // If decryption gives null, the method stops and the main key is not marked ready.
        if (AppState.getInstance().keyBytes == null) {
            Logger.info("CloudFirstRestoreOperationActivity", "mainKey null");
            return;
        }

        SessionState.saveMainKey(this, password, AppState.getInstance().keyBytes);
        // The key is encrypted again with the same double digest and stored only if the result is
        // not empty.
        String encryptedMainKeyAfterReset = aesKeyCipher.encryptToBase64(clientInstance.MD5Digest(clientInstance.MD5Digest(password)), AppState.getInstance().keyBytes);

        if (!StringUtil.isEmpty(encryptedMainKeyAfterReset)) {
            AccountApi.saveEncryptedMainKey(this, encryptedMainKeyAfterReset);
        }

        SessionState.setMainKeyReady(true);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored, so the user cannot leave the screen during the restore.
        return;
    }

    public final void updateProgress(Bundle bundle) {
        // Byte counts from the bundle become KB; unlike updateProgressValue, this sets the maximum
        // to 100 and shows 0 when the total is 0.
        long dealtSize = bundle.getLong("dealtSize") / 1024;
        long currentTotalSize = bundle.getLong("sumSize") / 1024;
        int totalSize = 100;
        processProgressBar.setMax(100);
        int p = currentTotalSize > 0 ? (int) (totalSize * dealtSize / currentTotalSize) : 0;
        processProgressBar.setProgress(p);


        processSizeTv.setText(BackupUtils.formatTransferProgress(this, dealtSize, currentTotalSize));
    }


    public final void refreshUser(long userId) {
        AccountReset.sendDeleteMessages(userId, this);
    }


    private void logout() {
        Logger.info("appStatus", "logout");
        // Pending notifications are cancelled before the session is torn down.
        if (GenericService.notificationManager != null) {
            GenericService.notificationManager.cancelAll();
        }
        SyveViaUtils.decodeName(session.getUserId());
        new Placeholder().noOp();

        jucore = Jucore.getInstance();
        // Signed out, the core stays disconnected until the sign-in connects it: no reconnect.
        synchronized (this) {
            signedOut = true;
            if (timer != null) {
                timer.cancel();
            }
            Crashlytics.log("CloudFirstRestoreOperationActivity exit() Disconnect");
            jucore.getClientInstance().Disconnect();
            session.state = 0;
        }
        // The session flags are cleared and the current user ID is set to 0 before every activity
        // on the stack is finished.
        session.isBusy = false;
        session.isReady = false;
        session.isInitialized = false;
        session.isVerified = false;
        session.cleanAllData(false);
        SettingPrefs.putInt2("currentUserId", 0, CloudFirstRestoreOperationActivity.this);
        ActivityStack.getInstance().finishAll();
    }

    public final void showDownloadingState() {
        // The start and item-list panels are hidden and the download panel is shown.
        restoreStartRl.setVisibility(View.GONE);
        restoreItemList.setVisibility(View.GONE);
        downloadRl.setVisibility(View.VISIBLE);
        processTextView.setText(R.string.Key_6288_restore_downloading);
    }

    public final void showModuleState(int module) {
        // Modules 1–6 and 9 mark every part done except the vault, 7 marks basic info done, 8
        // shows basic info pending, and 10 shows the partial state; unknown modules change
        // nothing.
        switch (module) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 9:

                showAllDone();

                break;

            case 7:

                showNoteDone();

                break;

            case 8:

                showBasicPending();

                break;

            case 10:

                showPartialState();

                break;

            default:
                break;
        }
    }

    /**
     * Basic info and notes end up done and the attachments pending; the local booleans only carry
     * those values.
     */
    public final void showPartialState() {
        boolean isDownloading = true;
        toggleViews(basicInfoStatePb, basicInfoStateOk, isDownloading);
        isDownloading = false;
        toggleViews(notePmDiaryStatePb, notePmDiaryStateOk, !isDownloading);
        boolean downloading = true;
        toggleViews(attachmentStatePb, attachmentStateOk, !downloading);
    }

    public final void showBasicPending() {
        toggleViews(basicInfoStatePb, basicInfoStateOk, false);
    }

    /**
     * Basic info, notes and attachments are shown done, while the vault is shown pending.
     */
    public final void showAllDone() {
        boolean done = true;
        toggleViews(basicInfoStatePb, basicInfoStateOk, done);
        toggleViews(notePmDiaryStatePb, notePmDiaryStateOk, done);
        toggleViews(attachmentStatePb, attachmentStateOk, done);
        toggleViews(vaultStatePb, vaultStateOk, !done);
    }

    public final void showNoteDone() {
        toggleViews(basicInfoStatePb, basicInfoStateOk, true);
        toggleViews(notePmDiaryStatePb, notePmDiaryStateOk, false);
    }

    /**
     * true shows the done view and hides the pending one, and false does the reverse.
     */
    public final void toggleViews(View pendingView, View doneView, boolean isDownloading) {
        if (isDownloading) {
            doneView.setVisibility(View.VISIBLE);
            pendingView.setVisibility(View.GONE);
        } else {
            doneView.setVisibility(View.GONE);
            pendingView.setVisibility(View.VISIBLE);
        }
    }

    public final void dismissDialog() {
        // The dialog is dismissed only if it is showing and the activity is not finishing.
        if (progressDialog != null && progressDialog.isShowing()) {
            if (!isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }


    public final void showPoorNetworkDialog() {
        CustomDialog dialog = new CustomDialog(CloudFirstRestoreOperationActivity.this);
        dialog.setTitle(R.string.net_error_title2);
        dialog.showMessageResource(R.string.Key_6280_poor_network_when_backup);
        // Retry and cancel go to the two listener classes; the dialog cannot be cancelled, so one
        // of them must be chosen.
        dialog.setPositiveButton(R.string.retry, new CloudFirstRestoreClickListener(this));
        dialog.setNegativeButton(R.string.cancel, new CloudRestoreExitClickListener(this));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public final String buildEmailContent() {
        String deviceName = Build.MODEL;
        String mapUrl = "";
        // A map link built from latitude and longitude is added only outside the channels
        // ChannelUtils flags and only when a location is available; otherwise it stays empty.
        if (!ChannelUtils.isCnOrNonStoreChannel(this)) {
            locationTracker = new LocationHelper(0, true);
            locationTracker.requestLocation(this);
            if (locationTracker.location != null) {
                double latitude = locationTracker.location.getLatitude();
                double longitude = locationTracker.location.getLongitude();
                mapUrl = "http://maps.google.com/maps?q=login@" + String.valueOf(latitude) + "," + String.valueOf(longitude) + "&z=19";
            }
        }
        String loginTime = DateFormats.nowDateTime();
        String emailContent;
        // The enabled rewrite setting chooses which email template is filled with the device
        // model, time and link.
        if (SessionState.isRewriteEmailEnabled()) {
            emailContent = getString(R.string.rewrite_my_account_first_login_email_content, deviceName, loginTime, mapUrl);
        } else {
            emailContent = getString(R.string.my_account_first_login_email_content, deviceName, loginTime, mapUrl);
        }

        return emailContent;
    }


    public final void openSetPassword(String content, String emailAddr, String photoStr) {
        // Passes on the extras this screen received, with the password, plus the content, email
        // address and photo given by the caller.
        Intent intent = new Intent(CloudFirstRestoreOperationActivity.this, SetAccountPasswordActivity.class);
        intent.putExtra("userID", userId);
        intent.putExtra("kexinId", kexinId);
        intent.putExtra("hasRegist", hasRegist);
        intent.putExtra("country", country);
        intent.putExtra("content", content);
        intent.putExtra("emailAddr", emailAddr);
        intent.putExtra("photoStr", photoStr);
        intent.putExtra("pwd", password);
        startActivity(intent);
    }

}
