/*
 * Runs a sticky foreground service that keeps three persisted state machines: cloud backup
 * (backupState and backupMode), restore (restoreState and autoRestore) and message-cloud backup
 * (msgState). It also binds chat screens and posts chat notifications. onCreate reloads each state
 * from the settings database or from the staged kexin.db copy, and initializeState resumes the
 * interrupted work in this order: backup, then restore, then message backup. The work runs on
 * inner Thread subclasses and on thread-pool singletons, which post codes to uiHandler, while
 * progress reaches the bound screen through callbackHandler as Bundles holding state, module,
 * dealtSize, sumSize and sumTime. downloadList is the one queue shared by the upload and download
 * paths; switchToMsgList swaps msgDownloadList into it, and totalSize and dealtSize carry the
 * running byte counts. handleCloudAction turns user actions from the ScreenReceiver broadcast or
 * callHandleCloudAction into moves on these machines.
 */
package ws.cysano.im.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import app.analytics.GaReporter;
import app.broadcast.AccountReset;
import app.broadcast.BroadcastSender;
import app.broadcast.Callback;
import app.broadcast.CoreServiceCallback;
import app.broadcast.DefenderLaunchTask;
import app.broadcast.EmptyMessageHandler;
import app.broadcast.JucoreSession;
import app.broadcast.MessageListener;
import app.broadcast.ServiceFlags;
import app.broadcast.ServiceMessageHandler;
import app.broadcast.ThreadReleaseTask;
import app.core.AppState;
import app.crypto.AesRsaCrypto;
import app.model.net.AppPaths;
import app.model.net.CookieKeys;
import k.a.a.h.push.AppNotifier;
import k.a.a.h.push.PushProviderManager;
import app.media.notify.NotificationHelper;
import app.settings.NotifySetting;
import app.util.ChatNotifier;
import app.util.NotificationBuilderFactory;
import app.cloud.transfer.CloudBackUpThreadPool;
import app.cloud.transfer.CloudMsgUploadManager;
import app.cloud.transfer.CloudRestoreThreadPool;
import app.core.transfer.MsgRestoreManager;
import app.backup.info.BackupUtils;
import app.core.transfer.backup.MsgUploadThread;
import app.core.transfer.backup.msg.MsgAttachmentRestorer;
import app.core.transfer.callback.CloudTaskListener;
import app.core.transfer.callback.TransferListener;
import app.core.transfer.filter.AlbumFilterHelper;
import app.core.transfer.filter.AudioFilter;
import app.core.transfer.filter.ContactFilterHelper;
import app.core.transfer.filter.DocFilter;
import app.core.transfer.filter.ExtraDataFilter;
import app.core.transfer.filter.FileMsgFilter;
import app.core.transfer.filter.FilterExecutor;
import app.core.transfer.filter.GroupFilterHelper;
import app.core.transfer.filter.MsgFilter;
import app.core.transfer.filter.PhotoFilter;
import app.core.transfer.filter.RecordDataFilter;
import app.core.transfer.filter.VideoFilter;
import app.cloud.transfer.item.BackupContent;
import app.cloud.transfer.BackupTask;
import app.cloud.transfer.item.CloudBackUpItem;
import app.cloud.transfer.item.CloudBackUpQueue;
import app.cloud.transfer.item.msg.CloudMsgItem;
import app.aeskey.BackupContentDao;
import app.aeskey.BackupTaskDao;
import app.dao.CloudTaskCache;
import app.dao.PurchaseInfo;
import app.dao.cloud.CloudDbHelper;
import app.aeskey.cloud.CloudUploadDb;
import app.aeskey.db.DbUtils;
import app.dao.db.BackupDbNames;
import app.aeskey.database.DatabaseManager;
import app.dao.db.DbMergeHelper;
import app.telvivex.db.AccountApi;
import app.telvivex.db.AlbumDataTableOperation;
import app.db.BackupCacheTable;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.applock.AppLockDataManager;
import app.im.base.feature.chat.callback.ServiceCallbackListener;
import app.ui.chat.stats.BackupStatsRecorder;
import app.backup.BackupNotifier;
import app.util.ActivationUtil;
import app.util.AppInstalledUtil;
import app.util.DateTextUtil;
import app.photo.FileUtil;
import app.util.FileUtils;
import app.util.Logger;
import app.util.TelviVexUtils;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.IncomingMessage;
import ws.cysano.im.JucoreAdp.Types.DataStructs.S3CloudUploadResult;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.DownloadAdapter;
import ws.cysano.sentry.R;
import ws.cysano.im.ui.cloud.CloudExceptionDialogActivity;

public class CMCoreService extends GenericService implements TransferListener, CloudTaskListener {
    /**
     * Static set holding the data strings of bound clients. onBind and onRebind add every string
     * except "CloudOperationClass", and onUnbind removes a client's string. Because the set is
     * static, it outlives a single service instance.
     */
    public static HashSet<String> binderClients = new HashSet<String>();
    public static String TAG = "CMCoreService";
    public String cloudAccount = null;

    public ActivityManager activityManager;
    public String userName = "";
    public String serialNumber = "";

    /**
     * Set from getPackageName in onCreate; startForegroundNotification uses it as the notification
     * channel id.
     */
    public static String packageName = "";
    public ServiceCallbackListener syncController;

    /**
     * Non-null while a connection thread exists. startConnectThread refuses to create a second one
     * until stopConnectThread clears this field.
     */
    public Thread connectThread = null;
    /**
     * Returned by onBind to clients bound under a chat's group id. setListener on it stores the
     * chat screen's MessageListener.
     */
    public final IBinder listenerBinder = new ProgressBinder();
    /**
     * Returned by onBind for "MessagesActivityClass"; setListener on it stores the list screen's
     * Callback.
     */
    public final IBinder messageBinder = new ListenerBinder();

    public static String pendingNotice = "";

    public Thread workerThread = null;
    public boolean paused = false;
    public boolean cancelRequested = false;

    public AppLockDataManager pendingTask = null;
    public boolean networkReady = false;
    /**
     * Kept current by ScreenReceiver: true after ACTION_SCREEN_OFF, false after ACTION_SCREEN_ON
     * or ACTION_USER_PRESENT.
     */
    public boolean screenOff = false;
    public ScreenReceiver screenReceiver = new ScreenReceiver();
    public boolean ready = false;

    /**
     * Returned for "CloudOperationClass"; getService hands the bound caller this service instance
     * directly.
     */
    public ServiceBinder cloudBinder = new ServiceBinder();
    /**
     * Chooses which key restore state and restore start time are stored under: the auto-restore
     * keys or the manual-restore keys. It must be loaded before loadRestoreTotal or dbFileSize
     * reads anything.
     */
    public boolean autoRestore = false;
    /**
     * Holds the BackupTask row id of the current backup (createBackupRecord's return, or the
     * resumed task's id). It keys the task status updates and the queue loads, and
     * uploadFailedFilesAgain passes it to loadFromDb.
     */
    public int fileIndex = 0;
    /**
     * Bytes of the whole transfer. For a backup it covers both queues (startFileUpload adds
     * msgDownloadList's size); for a restore it covers downloadList.
     */
    public long totalSize = 0;
    /**
     * Bytes already moved. computeUploadSize and computeDownloadSize add finished items to it
     * without clearing it first, so the callers that need a fresh count zero it beforehand.
     */
    public long dealtSize = 0;
    /**
     * The app's live databases directory. Copies are taken from here for upload, and restored
     * databases are copied back here.
     */
    public String dbDirectory = "";
    public String dbPath = "";
    public String msgDataPath = "";
    /**
     * The active transfer queue, used by both the upload and the download paths. switchToMsgList
     * replaces it with the message queue, and AppState.logger is pointed at whichever queue is
     * current.
     */
    public CloudBackUpQueue downloadList = null;

    /**
     * Backup states set in this class: 1 started, 2 uploading files, 3 uploading the BCL database,
     * 4 uploading the BTL database, 5 finished, 6 cancelled by cancelUpload, 7 aborted.
     * isUploadBusy treats 0, 5 and 7 as idle.
     */
    public int backupState = 0;
    /**
     * Restore states set in this class: 1 BTL download, 2 BCL download, 4 file download, 5 merge,
     * 6 done, 8 download cancelled, 9 restore stopped. isRestoreRunning treats 0, 6 and 9 as idle.
     */
    public int restoreState = 0;
    public CloudBackUpQueue msgDownloadList = null;

    /**
     * The file queue and its task id, parked by switchToMsgList while message items occupy
     * downloadList. finishBackup clears both.
     */
    public CloudBackUpQueue previousList = null;
    public int previousIndex = 0;
    /**
     * 0 is automatic and 1 is manual. sendProgressMessage drops all progress while it is 0, and
     * startBackup lets a mode-1 request cancel a running mode-0 backup.
     */
    public int backupMode = 0;
    public HashMap<Integer, Integer> retryCounts = new HashMap<Integer, Integer>();

    public Handler callbackHandler;
    public Handler uiHandler = new ServiceMessageHandler(this);
    public Handler cloudHandler = new EmptyMessageHandler(this);
    /**
     * Message backup states: 1 preparing the queue, 2 uploading items, 4 uploading MSGCloud.db, 5
     * paused, 6 cancelled, 7 stopping. isMsgBackupRunning treats 0, 6 and 7 as idle.
     */
    public int msgState = 0;
    /**
     * Set to 1 by switchToMsgList once message items are being uploaded. While it is 1,
     * resetBackupState keeps the byte totals and updateUploadProgress counts message items.
     * startMsgBackup also stores the requested mode here.
     */
    public int pendingMode = 0;
    /** The bound chat screen (ProgressBinder); CoreServiceCallback hands it messages. */
    public MessageListener messageListener;
    /** The bound messages list (ListenerBinder, "MessagesActivityClass"). */
    public Callback uiCallback;

    /**
     * Per-queue-index attempt counters, managed only through incrementAttempts and resetAttempts.
     */
    @SuppressLint("UseSparseArrays")
    public HashMap<Integer, Integer> attemptCounts = new HashMap<Integer, Integer>();

    /**
     * Each static call*, get*, set* and is* method from here on forwards to one instance member of
     * the service it is given, so code holding a service reference can reach it. The setters
     * return the value they stored.
     */
    public static void callHandleCloudState(CMCoreService service, int state, int minSpace, int index) {
        service.handleCloudState(state, minSpace, index);
    }

    public static void callDownloadNextOrFinish(CMCoreService service, int index) {
        service.downloadNextOrFinish(index);
    }

    public static int getPendingMode(CMCoreService service) {
        return service.pendingMode;
    }

    public static void callStartUploadAt(CMCoreService service, int index) {
        service.startUploadAt(index);
    }

    public static int setFileIndex(CMCoreService service, int index) {
        service.fileIndex = index;
        return index;
    }

    public static void callSendTaskMessage(CMCoreService service, int what) {
        service.sendTaskMessage(what);
    }

    public static int callResetAttempts(CMCoreService service, int index) {
        return service.resetAttempts(index);
    }

    public static void callStartMsgThread(CMCoreService service, int index) {
        service.startMsgThread(index);
    }

    public static int callIncrementAttempts(CMCoreService service, int index) {
        return service.incrementAttempts(index);
    }

    public static boolean callIsBackupRunning(CMCoreService service, int state) {
        return service.isBackupRunning(state);
    }

    public static boolean callIsDownloadPhase(CMCoreService service, int state) {
        return service.isDownloadPhase(state);
    }

    public static void callSendOtherMessage(CMCoreService service, int what) {
        service.sendOtherMessage(what);
    }

    public static void callUploadFromIndex(CMCoreService service, int index) {
        service.uploadFromIndex(index);
    }

    public static void callPersistRestoreState(CMCoreService service, int state) {
        service.persistRestoreState(state);
    }

    public static void callPersistBclState(CMCoreService service) {
        service.persistBclState();
    }

    public static int setPendingMode(CMCoreService service, int mode) {
        service.pendingMode = mode;
        return mode;
    }

    public static int getPreviousIndex(CMCoreService service) {
        return service.previousIndex;
    }

    public static CloudBackUpQueue getPreviousList(CMCoreService service) {
        return service.previousList;
    }

    public static String getSerialNumber(CMCoreService service) {
        return service.serialNumber;
    }

    public static void callInitCloudSession(CMCoreService service) {
        service.initCloudSession();
    }

    public static Thread getConnectThread(CMCoreService service) {
        return service.connectThread;
    }

    public static CloudBackUpQueue getDownloadList(CMCoreService service) {
        return service.downloadList;
    }

    public static CloudBackUpQueue getMsgDownloadList(CMCoreService service) {
        return service.msgDownloadList;
    }

    public static void callSwitchToMsgList(CMCoreService service) {
        service.switchToMsgList();
    }

    public static void callRetryUploadCheck(CMCoreService service) {
        service.retryUploadCheck();
    }

    public static void callSendTaskProgress(CMCoreService service, int what, int state, int module,
                                            long dealt, long sum, long sumTime) {
        service.sendTaskProgress(what, state, module, dealt, sum, sumTime);
    }

    public static boolean callBackupBtlDb(CMCoreService service, Context context, int taskId) {
        return service.backupBtlDb(context, taskId);
    }

    public static void callBackupMsgCloudDb(CMCoreService service, Context context) {
        service.backupMsgCloudDb(context);
    }

    /**
     * Returns the static TAG, the log tag used throughout the service.
     */
    public static String getTag() {
        return TAG;
    }

    public static long callUpdateDownloadProgress(CMCoreService service, CloudBackUpItem item, long dealt,
                                                  long sum) {
        return service.updateDownloadProgress(item, dealt, sum);
    }

    public static void callUploadBtlDb(CMCoreService service, Context context) {
        service.uploadBtlDb(context);
    }

    public static boolean isAutoRestore(CMCoreService service) {
        return service.autoRestore;
    }

    public static CloudBackUpQueue setDownloadList(CMCoreService service, CloudBackUpQueue queue) {
        service.downloadList = queue;
        return queue;
    }

    public static long callComputeDownloadSize(CMCoreService service, CloudBackUpQueue queue) {
        return service.computeDownloadSize(queue);
    }

    public static long callUpdateUploadProgress(CMCoreService service, CloudBackUpItem item, long dealt,
                                                long sum) {
        return service.updateUploadProgress(item, dealt, sum);
    }

    public static void callStartMsgBackupThread(CMCoreService service, Context context) {
        service.startMsgBackupThread(context);
    }

    public static void callHandleCloudAction(CMCoreService service, Bundle bundle) {
        service.handleCloudAction(bundle);
    }

    public static Thread setConnectThreadFor(CMCoreService service, Thread thread) {
        service.connectThread = thread;
        return thread;
    }

    public static boolean callBackupBclDb(CMCoreService service, Context context, int taskId) {
        return service.backupBclDb(context, taskId);
    }

    public static String callUnzipDbFile(CMCoreService service, String dir, String dbName, String zipName) {
        return service.unzipDbFile(dir, dbName, zipName);
    }

    /**
     * Puts the restore into state 5 (merge) and posts 202 to uiHandler. Clearing the restore
     * pool's paused flag matters because retryDownloadOrFinish and downloadNextOrFinish read that
     * flag as "failed downloads remain"; left set, they would loop back into a retry.
     */
    public final void finishUploadPhase() {
        restoreState = 5;
        persistRestoreState(restoreState);

        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(202);
        }

        CloudRestoreThreadPool.getInstance().setPaused(false);
    }

    /**
     * A pending message upload takes precedence over a pending file upload. Either way both
     * pending flags are cleared afterwards, so a second call does nothing.
     */
    public final void resumeOrCancelTask() {
        if (CloudBackUpThreadPool.getInstance().isPendingMsg()) {
            startBackupFlow(CMCoreService.this);
        } else if (CloudBackUpThreadPool.getInstance().isPendingFile()) {
            startDownloadThread(CMCoreService.this);
        }

        CloudBackUpThreadPool.getInstance().setPendingMsg(false);
        CloudBackUpThreadPool.getInstance().setPendingFile(false);
    }

    /**
     * Despite its name, returns the restore start time that startRestore stored through
     * persistDealtSize in the staged kexin.db, read under the auto or manual key. finishRestore
     * subtracts it from the current time to get the restore duration.
     */
    public final long dbFileSize() {
        return autoRestore ? DbUtils.readLong(SettingPrefs.autoRestoreStartTimeKey,
                dbPath + "kexin.db") : DbUtils
                .readLong(SettingPrefs.restoreStartTimeKey, dbPath + "kexin.db");
    }

    /**
     * In automatic mode an interrupted message backup is resumed first. Otherwise, a busy backup
     * resumes from its stored state unless the latest task row is already finished (status 5) or
     * aborted (status 7). In that case the stored state is cleared, the staging folder is deleted
     * and a fresh backup starts in the same mode. task.result is passed as the mode because
     * createBackupRecord stores BackupThread's mode there.
     */
    public final boolean resumeBackupIfPending() {
        if (backupMode == 0 && tryRunMsgTask()) {
            return true;
        }

        if (isUploadBusy(backupState)) {
            BackupTask task = BackupTaskDao.getLatestTask(CMCoreService.this);

            if (task != null && task.status != 5 && task.status != 7) {
                startMsgBackupModule(CMCoreService.this, task.id, backupState, task.result);
                return true;
            }

            backupState = 0;
            SettingDatabase.saveSetting(SettingPrefs.uploadStateKey, backupState, CMCoreService.this);
            deleteLocalDbFiles();
            startBackup(backupMode);
            return true;
        }

        return false;
    }

    /**
     * Must run before any transfer call: it creates both queues and sets the paths that every
     * database copy, zip and state read depends on.
     */
    public final void initializeState() {
        downloadList = new CloudBackUpQueue();
        msgDownloadList = new CloudBackUpQueue();

        // Hard-coded path to the app's internal databases directory, the source for copyDbFileTo
        // and the target for copyDbFileFrom.
        dbDirectory =
                "/data/data/" + CMCoreService.this.getApplicationContext().getPackageName() + "/databases/";
        dbPath = AppPaths.localDbDir;
        msgDataPath = AppPaths.msgDataDir;

        // These static credentials are passed to every cloud upload and download call, so they
        // must be loaded before any resume below starts a transfer.
        CookieKeys.bindedEmail =
                SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, CMCoreService.this);
        CookieKeys.cloudToken =
                SettingDatabase.getSetting(CookieKeys.tokenKey, CMCoreService.this);

        backupState = loadBackupState();
        backupMode = loadBackupMode();
        // autoRestore has to be set before loadRestoreTotal, because it picks the key that the
        // restore state is read from.
        autoRestore = hasRestoreRecord();
        restoreState = loadRestoreTotal();
        msgState = loadMsgState();

        // At most one kind of work is resumed, in this order: backup, then restore, then message
        // backup. The first that reports running wins.
        if (resumeBackupIfPending()) {
            return;
        }
        if (tryRestoreState()) {
            return;
        }
        if (tryRunMsgTask()) {
            return;
        }
    }

    /**
     * Resumes through handleTaskResult when the stored msgState counts as running, for example
     * state 2 with message items still to upload.
     */
    public final boolean tryRunMsgTask() {
        if (isMsgBackupRunning(msgState)) {
            handleTaskResult(msgState);
            return true;
        }

        return false;
    }

    /**
     * For example, a stored restoreState of 4 re-enters startStateTask and resumes the file
     * download.
     */
    public final boolean tryRestoreState() {
        if (isRestoreRunning(restoreState)) {
            startStateTask(CMCoreService.this);
            return true;
        }

        return false;
    }

    /**
     * Marks the download cancelled (state 8), which makes startDownloadRun and DownloadDbThread
     * refuse to run, and reports 501 with the current byte counts. It always returns true.
     */
    public boolean cancelDownload() {
        restoreState = 8;
        persistRestoreState(restoreState);
        sendTaskProgress(501, restoreState, 0, dealtSize, totalSize, 0);

        return true;
    }

    /**
     * Only records the paused state 5; the caller cancels any transfer that is in flight.
     */
    public boolean pauseMsgUpload() {
        msgState = 5;
        persistMsgState(msgState);

        return false;
    }

    /**
     * Persists state 6. persistBackupState keeps 6 in the settings, so a restart resumes through
     * startMsgBackupModule's case 6. Meanwhile isBackupRunning(6) stops uploadFromIndex and
     * startUploadAt from starting new items.
     */
    public boolean cancelUpload() {
        backupState = 6;
        persistBackupState(backupState);

        sendProgressMessage(backupState, 0, dealtSize, totalSize, 0);

        return false;
    }

    /**
     * Interrupts the thread and waits at most 50 ms for it. The field is cleared in the finally
     * block either way, so startConnectThread can start a new thread afterwards.
     */
    public void stopConnectThread() {
        Thread thread = connectThread;
        if (thread != null) {
            synchronized (thread) {
                try {
                    connectThread.interrupt();
                    connectThread.join(50);
                } catch (InterruptedException e) {
                    logInfo("doDisconnect: failed catching connecting thread");
                } finally {
                    connectThread = null;
                }
            }
        }
    }

    /**
     * Runs the upload manager's three steps in this order; both loadMsgQueue and uploadMsgModule
     * call this before touching message items.
     */
    public final void resetDownloadSession() {
        CloudMsgUploadManager uploadManager = CloudMsgUploadManager.getInstance();
        uploadManager.uploadPendingMessages();
        uploadManager.processMessages(null);
        uploadManager.dispatchItems();
    }

    /**
     * When the pool reports failed downloads, they are retried. Otherwise the download phase is
     * complete and the restore moves to the merge (state 5, code 202).
     */
    public final void retryDownloadOrFinish() {
        if (CloudRestoreThreadPool.getInstance().isPaused()) {
            retryDownloadFile();
        } else {
            restoreState = 5;
            persistRestoreState(restoreState);

            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(202);
            }
        }
    }

    /**
     * Acts only when the pool reports failed downloads. The queue is emptied and
     * persistKexinDbList runs on it; if the queue then holds items, they are downloaded again from
     * index 0 in state 4. An empty queue goes straight to the merge.
     */
    public final void retryDownloadFile() {
        Logger.info(TAG, "restore failed file again");

        if (CloudRestoreThreadPool.getInstance().isPaused()) {
            if (downloadList != null) {
                downloadList.clear();
            } else {
                downloadList = new CloudBackUpQueue();
            }

            CloudRestoreThreadPool.getInstance().setPaused(false);
            persistKexinDbList();

            if (downloadList != null && downloadList.size() > 0) {
                CloudRestoreThreadPool.getInstance().resetIndex();
                restoreState = 4;
                persistRestoreState(restoreState);

                startDownload();
            } else {
                finishUploadPhase();
            }
        }
    }

    /**
     * Continues from the restore pool's nextIndex. For example, with 5 queued items and nextIndex
     * 5, nothing is left, and retryDownloadOrFinish either retries failures or finishes.
     */
    public boolean downloadNextFile() {
        if (downloadList != null
                && downloadList.size() > CloudRestoreThreadPool.getInstance().nextIndex) {
            restoreState = 4;
            persistRestoreState(restoreState);
            Logger.info(TAG, "download new  path. index = "
                    + CloudRestoreThreadPool.getInstance().nextIndex);
            startDownloadRun(CloudRestoreThreadPool.getInstance().nextIndex);
            return true;
        } else {
            Logger.info(TAG,
                    "download index is max.index = " + CloudRestoreThreadPool.getInstance().nextIndex);
            retryDownloadOrFinish();
            return false;
        }
    }

    /**
     * Resumes at the first message item (type 10) whose uploadState is not 2; computeUploadSize
     * treats 2 as already uploaded. If every message item is done, msgState becomes 4 and
     * MSGCloud.db is uploaded. Expects downloadList to be non-null.
     */
    public boolean resumeMsgUpload() {
        for (int i = 0; i < downloadList.size(); i++) {
            CloudBackUpItem item = downloadList.get(i);
            if (item != null && item.type == 10) {
                CloudMsgItem msgItem = item.msgItem;
                if (msgItem != null && msgItem.uploadState != 2) {
                    msgState = 2;
                    persistMsgState(msgState);
                    startUploadAt(i);
                    return true;
                }
            }
        }

        msgState = 4;
        persistMsgState(msgState);
        startBackupFlow(CMCoreService.this);
        return true;
    }

    /**
     * Continues from the backup pool's nextIndex. Message items go through startUploadAt, which
     * skips the network check; other items go through uploadFromIndex. Past the end of the queue,
     * with no failed items pending, the final database uploads start; otherwise the failed items
     * are uploaded again.
     */
    public boolean resumeUpload() {
        if (downloadList != null
                && downloadList.size() > CloudBackUpThreadPool.getInstance().nextIndex) {
            int index = CloudBackUpThreadPool.getInstance().nextIndex;
            Logger.info(TAG, "upload next  file. index = " + index);
            CloudBackUpItem item = downloadList.get(index);
            if (item != null) {
                backupState = 2;
                persistBackupState(backupState);

                if (item.type == 10) {
                    Logger.info(TAG, "resume upload msg index = " + index);
                    startUploadAt(index);
                    return true;
                }

                Logger.info(TAG, "resume upload noMsg index = " + index);
                uploadFromIndex(index);

                return true;
            } else {
                Logger.info(TAG, "click resume .get new item .item is null .");
            }
        } else {
            Logger.info(TAG, "upload index is up to max.index = "
                    + CloudBackUpThreadPool.getInstance().nextIndex);
            if (!CloudBackUpThreadPool.getInstance().isPendingFile()
                    && !CloudBackUpThreadPool.getInstance().isPendingMsg()) {
                resumeUploadClick();
            } else {
                uploadFailedFilesAgain();
            }
        }

        return true;
    }

    /**
     * Runs only when the backup pool has no running thread. A non-empty message queue leads to the
     * MSGCloud.db upload; otherwise startDownloadThread uploads the BCL and BTL databases.
     */
    public final void resumeUploadClick() {
        if (CloudBackUpThreadPool.getInstance().isIdle()) {
            backupState = 2;
            persistBackupState(backupState);

            if (msgDownloadList != null && msgDownloadList.size() > 0) {
                startBackupFlow(CMCoreService.this);
            } else {
                startDownloadThread(CMCoreService.this);
            }
        } else {
            Logger.info(TAG, "resume click.thread pool exist thread.not upload bcl btl db");
        }
    }

    /**
     * Starts the message upload thread at index 0 when the queue has items. It returns false in
     * both cases.
     */
    public boolean startMsgDownloadIfAny() {
        if (downloadList.size() == 0) {
            Logger.info(TAG, "msgBcl is empty , not go on");
            return false;
        }

        startMsgThread(0);
        return false;
    }

    /**
     * The channel uses IMPORTANCE_NONE and is keyed by packageName; the ongoing notification with
     * id 1 keeps the service in the foreground. It is only called on API 26 and above, where
     * channels exist.
     */
    public final void startForegroundNotification() {
        NotificationChannel notificationChannel =
                new NotificationChannel(packageName, "Background Service",
                        NotificationManager.IMPORTANCE_NONE);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (manager != null) {
            manager.createNotificationChannel(notificationChannel);
        }

        Notification notification =
                new NotificationCompat.Builder(this, packageName).setOngoing(true)
                        .setContentTitle("App is running in background").setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_SERVICE).build();
        startForeground(1, notification);
    }

    /**
     * Listens for the screen turning on or off, user unlock, and the cloud-exception action, which
     * ScreenReceiver forwards to handleCloudAction.
     */
    public final void registerScreenReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction("ws.cysano.im.model.constant.ACTION_CLOUD_EXCEPTION_DEAL_ACTION");
        if (Build.VERSION.SDK_INT >= 33) {
            // Only system and in-app broadcasts are delivered.
            registerReceiver(screenReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(screenReceiver, intentFilter);
        }
    }

    /**
     * Unregisters the one ScreenReceiver instance; onDestroy calls this on both of its paths.
     */
    public void unregisterScreenReceiver() {
        unregisterReceiver(screenReceiver);
    }

    /**
     * With failed file uploads pending, handleCloudState(9) either retries them or shows the
     * exception dialog. Otherwise it goes straight to the BCL and BTL database uploads.
     */
    public final void retryUploadCheck() {
        if (CloudBackUpThreadPool.getInstance().isPendingFile()) {
            handleCloudState(9, 0, 0);
        } else {
            startDownloadThread(CMCoreService.this);
        }
    }

    /**
     * Reloads each queue that has its pending flag set: the file queue for task fileIndex and the
     * message queue. It then resets the pool index and sets state 2. Files take precedence: if
     * both flags are set and the file queue is non-empty, only the file upload restarts now, and
     * the message queue stays loaded for switchToMsgList later.
     */
    public final void uploadFailedFilesAgain() {
        Logger.info(TAG, "upload failed file again");
        boolean hasFileFailed = false;
        boolean hasMsgFailed = false;

        if (CloudBackUpThreadPool.getInstance().isPendingFile()) {
            hasFileFailed = true;
            if (downloadList != null) {
                downloadList.clear();
            } else {
                downloadList = new CloudBackUpQueue();
            }

            downloadList.loadFromDb(CMCoreService.this, fileIndex);
            CloudBackUpThreadPool.getInstance().setPendingFile(false);
        }

        if (CloudBackUpThreadPool.getInstance().isPendingMsg()) {
            hasMsgFailed = true;
            if (msgDownloadList != null) {
                msgDownloadList.clear();
            } else {
                msgDownloadList = new CloudBackUpQueue();
            }

            msgDownloadList.loadFromDb(CMCoreService.this);
            CloudBackUpThreadPool.getInstance().setPendingMsg(false);
        }

        CloudBackUpThreadPool.getInstance().resetIndex();
        backupState = 2;
        persistBackupState(backupState);

        if (downloadList != null && downloadList.size() > 0 && hasFileFailed) {
            Logger.info(TAG, "upload failed file again... bcl.size = " + downloadList.size());
            AppState.getInstance().logger = downloadList;
            uploadFromIndex(0);
        } else if (msgDownloadList != null && msgDownloadList.size() > 0 && hasMsgFailed) {
            Logger.info(TAG,
                    "upload failed file again... msg bcl.size = " + msgDownloadList.size());
            switchToMsgList();
        } else {
            Logger.info(TAG, "uploadFailedFileAgain else");
        }
    }

    /**
     * Creates the JucoreSession, starts it, and then attaches a CoreServiceCallback so the session
     * reports back into this service.
     */
    public final void initCloudSession() {
        try {
            syncController = new JucoreSession(this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        syncController.start();
        syncController.setServiceCallback(new CoreServiceCallback(this));
    }

    /**
     * Returns true for any state other than 0, 5 or 7, and logs each time. For example, a
     * cancelled backup (state 6) still counts as busy, so startBackup and startRestore refuse to
     * run.
     */
    public boolean isUploadBusy(int state) {
        if (state == 0 || state == 5 || state == 7) {
            return false;
        }

        Logger.info(TAG, "Upload is ing , not go on");
        return true;
    }

    /**
     * Returns null when AppInstalledUtil.isAppLockAllowed is false, or when the intent has no data
     * string. "MessagesActivityClass" receives messageBinder and "CloudOperationClass" receives
     * cloudBinder. Any other string is treated as a chat group id: that chat's unread notification
     * is removed and the chat receives listenerBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (!AppInstalledUtil.isAppLockAllowed(this)) {
            return null;
        }

        super.onBind(intent);

        String dataString = intent.getDataString();
        if (dataString != null) {
            if (dataString.equals("MessagesActivityClass")) {
                System.out.println("binder message List");
                binderClients.add(dataString);
                return messageBinder;
            } else if (dataString.equals("CloudOperationClass")) {
                return cloudBinder;
            } else {
                removeUnread(dataString);
                binderClients.add(dataString);
                return listenerBinder;
            }
        }
        return null;
    }

    /**
     * Registers the screen receiver, caches the package name and ActivityManager, and initialises
     * push. For the package that isPrivateCallPackage matches, push starts only when
     * AccountApi.getAdTimes is positive. initializeState then resumes any interrupted cloud work.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Logger.info("CMCoreService", "service created!");

        registerScreenReceiver();

        packageName = getPackageName();
        if (activityManager == null) {
            activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        }

        if (AppInstalledUtil.isPrivateCallPackage(this)) {
            if (AccountApi.getAdTimes(this) > 0) {
                PushProviderManager.init(this);
            }
        } else {
            PushProviderManager.init(this);
        }

        initializeState();
    }

    @Override
    public void onDestroy() {

        // When AppInstalledUtil.isAppLockAllowed is false, the receiver and connection thread are
        // released but GenericService.onDestroy is not called.
        if (!AppInstalledUtil.isAppLockAllowed(this)) {
            unregisterScreenReceiver();
            stopConnectThread();
            return;
        }

        super.onDestroy();

        unregisterScreenReceiver();

        stopConnectThread();
    }

    /**
     * Repeats onBind's client bookkeeping for a returning client. No binder is returned here, and
     * "CloudOperationClass" is neither recorded nor used to clear a notification.
     */
    @Override
    public void onRebind(Intent intent) {
        if (!AppInstalledUtil.isAppLockAllowed(this)) {
            return;
        }

        super.onRebind(intent);

        String dataString = intent.getDataString();
        if (dataString != null) {
            if (dataString.equals("MessagesActivityClass")) {
                System.out.println("rebinder message List");
                binderClients.add(dataString);
            } else if (!dataString.equals("CloudOperationClass")) {
                binderClients.add(dataString);
                removeUnread(dataString);
            }
        }
    }

    /**
     * A null intent only creates the phone parser. Any other start opens the connection thread,
     * handles an account removal when service_access is 2, and then dispatches on startReason.
     */
    @Override
    public void onStart(Intent intent, int startId) {

        if (!AppInstalledUtil.isAppLockAllowed(this)) {
            return;
        }

        super.onStart(intent, startId);

        if (intent == null) {
            Jucore.getInstance().getPhoneNumberParser().CreatePhoneParser();
            Logger.info("CMCoreService", "service started -- intent=null !");
            return;
        }

        startConnectThread();

        // The account screens start the service with service_access 2 to remove the account (moveType).
        if (intent.getIntExtra("service_access", 0) == 2) {
            new AccountReset(intent.getIntExtra("moveType", 0), this).deactivate();
        }

        String startReason = intent.getStringExtra("startReason");
        if (!DateTextUtil.isEmpty(startReason)) {
            // A boot start proceeds only on an activated install; it then reads the user serial
            // number once and starts the DefenderLaunchTask thread.
            if (startReason.equals("startOnBootCompleted")) {
                if (ActivationUtil.isActivated(this)) {
                    registerScreenReceiver();
                    if (DateTextUtil.isEmpty(serialNumber)) {
                        serialNumber = readSerialNumber();
                    }
                    new Thread(new DefenderLaunchTask(CMCoreService.this)).start();
                    Jucore.getInstance().getPhoneNumberParser().CreatePhoneParser();
                } else {
                    return;
                }
            } else if (startReason.equals("startOnDefender")) {
                Jucore.getInstance().getPhoneNumberParser().CreatePhoneParser();
                return;
            } else if (startReason.equals("startOnInitLock")) {
                registerScreenReceiver();
                return;
            } else {
                // An automatic-backup start calls startBackup with mode 0, which defers to running
                // message backups and restores.
                if (startReason.equals("startAutoBackup")) {
                    startBackup(0);
                    return;
                }

                if (startReason.equals("startOnAppLock")) {
                    return;
                }

                if (startReason.equals("startBaiduPush")) {
                    if (AppInstalledUtil.isPrivateCallPackage(this)) {
                        PushProviderManager.init(this);
                    }
                }
            }
        }
    }

    /**
     * Every start command promotes the service to the foreground before GenericService handles it.
     * START_STICKY is passed to GenericService in place of the incoming flags.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("kexin.Service",
                "onStartCommand " + "flags:" + flags + ",startId:" + startId);

        if (!AppInstalledUtil.isAppLockAllowed(this)) {
            return super.onStartCommand(intent, flags, startId);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        } else {
            startForeground(0, null);
        }

        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    /**
     * Returning true asks the platform to call onRebind when a client binds again; the client's
     * data string is removed from binderClients.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (!AppInstalledUtil.isAppLockAllowed(this)) {
            return true;
        }

        String dataString = intent.getDataString();
        if (dataString != null) {
            System.out.println("unbinder message   " + dataString);
            binderClients.remove(dataString);
        }
        return true;
    }

    /**
     * Looks up Process.myUserHandle and UserManager.getSerialNumberForUser by reflection and
     * returns the serial as a string. The result is "" below API 17 or when no user service
     * exists, and "0" if any reflective step throws.
     */
    public final String readSerialNumber() {
        String serialNumber = "";
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                Object userManager = getSystemService(Context.USER_SERVICE);
                if (userManager != null) {
                    Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle",
                            (Class<?>[]) null);
                    Object myUserHandle = myUserHandleMethod.invoke(null, (Object[]) null);
                    Method getSerialNumberForUser =
                            userManager.getClass().getMethod("getSerialNumberForUser",
                                    myUserHandle.getClass());
                    serialNumber = getSerialNumberForUser.invoke(userManager, myUserHandle).toString();
                }
            } catch (Exception e) {
                serialNumber = "0";
            }
        }
        return serialNumber;
    }

    /**
     * Starts ModuleTransferThread for task fileIndex with skipBcl false, so the BCL database is
     * uploaded before the BTL database. It always returns true.
     */
    public boolean startDownloadThread(Context context) {
        new ModuleTransferThread(context, fileIndex, false).start();
        return true;
    }

    /**
     * At most one connection thread exists: while connectThread is set, repeated onStart calls
     * return early.
     */
    public final void startConnectThread() {
        if (connectThread != null) {
            return;
        }
        beforeConnect();

        connectThread = new ThreadReleaseTask(this);
        connectThread.start();
    }

    /**
     * Starts the restore download from the first queue item.
     */
    public void startDownload() {
        startDownloadRun(0);
    }

    /**
     * The task row always receives the raw state, but the settings key receives 0 for 5 (finished)
     * and 7 (aborted), so a restart finds nothing to resume. State 7 also resets the in-memory
     * backupState to 0; for example, abortBackup's progress message afterwards carries 0.
     */
    public final void persistBackupState(int state) {
        BackupTaskDao.updateTaskStatus(this, state, fileIndex);

        int value = 0;
        if (state == 7) {
            backupState = 0;
        } else if (state != 5) {
            value = state;
        }

        SettingDatabase.saveSetting(SettingPrefs.uploadStateKey, value, CMCoreService.this);
    }

    /**
     * Stores the backup mode (0 automatic, 1 manual) under backupTypeKey.
     */
    public final void persistBackupMode(int state) {
        SettingDatabase.saveSetting(SettingPrefs.backupTypeKey, state, this);
    }

    public final int loadBackupState() {
        return SettingDatabase.getIntSetting(SettingPrefs.uploadStateKey, CMCoreService.this);
    }

    public final int loadBackupMode() {
        return SettingDatabase.getIntSetting(SettingPrefs.backupTypeKey, CMCoreService.this);
    }

    /**
     * Synchronized so that two callers cannot start the pool at the same index concurrently. It
     * exits when the backup is cancelled or aborted (6 or 7) or the queue is empty, and posts 105
     * when AppState.state is not 2. When BackupUtils.isNetworkUnavailable returns false, the
     * upload is cancelled: state 6, code 313 to the screen, and handleCloudState(7).
     */
    public final synchronized void uploadFromIndex(int index) {
        if (isBackupRunning(backupState)) {
            return;
        }

        if (downloadList.size() == 0) {
            Logger.info(TAG, "in upload bcl size 0");
            return;
        }

        if (AppState.getInstance().state != 2) {
            uiHandler.sendEmptyMessage(105);
            return;
        }

        if (!BackupUtils.isNetworkUnavailable(this)) {
            AppState.getInstance().isDisabled = true;
            Jucore.getInstance().getS3StorageInstance().CloudCancelUpload();
            cancelUpload();
            sendTaskMessage(313);
            handleCloudState(7, 0, index);
            return;
        }

        CloudBackUpThreadPool.getInstance().runNextTask(downloadList, index, uiHandler, this);
    }

    /**
     * Returns the stored restore state (not a total) from the staged kexin.db, using the key that
     * autoRestore picks.
     */
    public final int loadRestoreTotal() {
        return autoRestore ? DbUtils.readInt(SettingPrefs.autoRestoreStateKey, dbPath
                + "kexin.db") : DbUtils.readInt(SettingPrefs.restoreStateKey, dbPath
                + "kexin.db");
    }

    /**
     * Reads the persisted message backup state; 0 when nothing was stored.
     */
    public final int loadMsgState() {
        return SettingDatabase.getIntSetting(SettingPrefs.msgBackupStateKey, CMCoreService.this);
    }

    /**
     * Worked example: with 3 queued items and index 2, next is 3, which is past the end. The
     * restore then either retries failed files through handleCloudState(10) or moves to the merge
     * with 202. With index 0, item 1 is downloaded.
     */
    public final void downloadNextOrFinish(int index) {
        int next = index + 1;
        if (next >= downloadList.size()) {
            if (CloudRestoreThreadPool.getInstance().isPaused()) {
                handleCloudState(10, 0, 0);
            } else {
                restoreState = 5;
                persistRestoreState(restoreState);
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessage(202);
                }
            }
        } else {
            startDownloadRun(next);
        }
    }

    /**
     * Adds up the queue's size and checks free space first. When space is short,
     * handleCloudState(3) receives the size in megabytes and the restore is stopped. A manual
     * restore waits in state 4 for the screen to answer 206; an automatic restore starts
     * downloading at once.
     */
    public boolean startRestoreDownload(Context context) {
        if (downloadList != null && downloadList.size() > 0) {
            AppState.getInstance().isHandled = false;
            totalSize = computeDownloadSize(downloadList);
            if (!BackupUtils.hasEnoughSpace(this, totalSize)) {
                handleCloudState(3, BackupUtils.sizeInMegabytes(this, totalSize), 0);
                stopRestore();
                return false;
            }

            restoreState = 4;
            persistRestoreState(restoreState);
            if (autoRestore) {
                startDownload();
            } else {
                sendTaskProgress(206, restoreState, 0, dealtSize, totalSize, 0);
            }
            return true;
        }

        Logger.info(TAG, "start download bcl is null or size = 0");
        resetRestoreState();
        return false;
    }

    /**
     * Starts the MSGCloud.db upload thread. It always returns false.
     */
    public boolean startBackupFlow(Context context) {
        startMsgBackupThread(context);
        return false;
    }

    /**
     * State 7 is held only while the manager clears its upload data. The persisted state becomes 0
     * and the backup queue is reset, including backupState.
     */
    public boolean stopMsgUpload() {
        msgState = 7;
        CloudMsgUploadManager.getInstance().cleanUploadData();
        msgState = 0;
        persistMsgState(msgState);
        resetBackupState(true);
        return false;
    }

    /**
     * Stores the message backup state in the settings database so that initializeState can resume
     * it.
     */
    public final void persistMsgState(int state) {
        SettingDatabase.saveSetting(SettingPrefs.msgBackupStateKey, state, CMCoreService.this);
    }

    /**
     * Written into the staged kexin.db under dbPath, not into the settings database, so
     * deleteLocalDbFiles also erases the stored restore state.
     */
    public final void persistRestoreState(int state) {
        if (autoRestore) {
            DbUtils.writeInt(SettingPrefs.autoRestoreStateKey, state, dbPath + "kexin.db");
        } else {
            DbUtils.writeInt(SettingPrefs.restoreStateKey, state, dbPath + "kexin.db");
        }
    }

    /**
     * Worked example: an automatic backup is uploading (backupMode 0, backupState 2) and a manual
     * request arrives (mode 1). The upload is cancelled and abortBackup runs, whose persist of 7
     * turns backupState into 0. A running message backup is paused. The busy check then passes and
     * the manual backup starts. An automatic request instead yields to running message backups and
     * restores.
     */
    public boolean startBackup(int mode) {
        if (backupMode == 1 && isUploadBusy(backupState)) {
            Logger.info(TAG, "manual backup is ing , not go on");
            return true;
        }

        if (backupMode == 0) {
            if (mode == 0) {
                if (isMsgBackupRunning(msgState)) {
                    Logger.info(TAG, "msg backup is ing , auto backup not go on");
                    return true;
                }
                if (isRestoreRunning(restoreState)) {
                    Logger.info(TAG, "restore is ing , auto backup not go on");
                    return true;
                }
            } else if (mode == 1) {
                // a manual backup replaces a running automatic one
                if (isUploadBusy(backupState)) {
                    Logger.info(TAG, "backup manual ,cancel auto upload");
                    Jucore.getInstance().getS3StorageInstance().CloudCancelUpload();
                    abortBackup();
                }
                if (isMsgBackupRunning(msgState)) {
                    Logger.info(TAG, "pause upload msg process");
                    pauseMsgUpload();
                }
            }
        }

        if (isUploadBusy(backupState)) {
            Logger.info(TAG, "backup is ing , not go on");
            return false;
        }

        if (isRestoreRunning(restoreState)) {
            Logger.info(TAG, "restore is ing , not go on");
            return false;
        }

        // The queue and pool are reset before the state and mode are recorded, so BackupThread
        // starts on an empty queue with state 1 persisted.
        resetBackupState(true);
        backupState = 1;
        persistBackupState(backupState);
        backupMode = mode;
        persistBackupMode(mode);
        TelviVexUtils.createFolder(dbPath);
        sendProgressMessage(1, 0, 0, 0, 0);
        new BackupThread(this, backupMode).start();
        return true;
    }

    /**
     * Maps the purchased plan id to a tier string from "3" (super) down to "0" (basic). Any other
     * plan id, or no plan, gives "". createBackupRecord stores the result with the task.
     */
    public final String getVaultTier(Context context) {
        String planId = PurchaseInfo.getPlanId(this);
        if (planId.equals("ST_AND_IAP_SUPER_VAULT")) {
            return "3";
        }
        if (planId.equals("ST_AND_IAP_PREMIUM_VAULT")) {
            return "2";
        }
        if (planId.equals("ST_AND_IAP_STANDARD_VAULT")) {
            return "1";
        }
        if (planId.equals("ST_AND_IAP_BASIC_VAULT")) {
            return "0";
        }
        return "";
    }

    /**
     * Task status 5 is set before the list is zipped, so the uploaded list holds the backup as
     * done; the row goes back to state 4 for the upload, so a restart enters startMsgBackupModule
     * case 4 and repeats only this step, and is 5 again once the upload completes.
     */
    public final boolean backupBtlDb(Context context, int taskId) {
        try {
            backupState = 4;
            persistBackupState(backupState);
            // The row status is written as 5 before zipping, as the method comment explains. The
            // row is then set back to backupState (4) right after the zip step.
            BackupTaskDao.updateTaskStatus(this, 5, fileIndex);

            String btlPath = dbPath + "BTL_2015.db";
            String cloudFile = CookieKeys.remoteDir + CookieKeys.btlFileName;
            String btlZipPath = dbPath + CookieKeys.btlFileName;

            File zipFile = new File(btlZipPath);
            File btlFile = new File(btlPath);
            // An existing zip from an interrupted run is uploaded as it is. The database is copied
            // only when no unzipped copy is already staged.
            if (!zipFile.exists()) {
                if (!btlFile.exists()) {
                    copyDbFileTo(dbDirectory, dbPath, "BTL_2015.db");
                }
                ArrayList<File> files = new ArrayList<File>();
                files.add(btlFile);
                FileUtil.zipFiles(files, zipFile);
            }

            // Only the zip is uploaded, so the unzipped staging copy is deleted before the upload
            // starts.
            btlFile.delete();
            BackupTaskDao.updateTaskStatus(this, backupState, fileIndex);

            // Up to three upload attempts. The third failure deletes the zip and posts 303, and
            // the method returns false without reporting a duration.
            for (int i = 0; i < 3; i++) {
                S3CloudUploadResult uploadResult =
                        Jucore.getInstance().getS3StorageInstance()
                                .UploadSmallFileToCloud(btlZipPath, cloudFile, "", "", "",
                                        "application/octet-stream", CookieKeys.bindedEmail,
                                        CookieKeys.cloudToken);

                if (uploadResult != null && uploadResult.completed) {
                    Logger.info(TAG, "btl_2015.zip backup complete. size = " + zipFile.length());
                    zipFile.delete();
                    persistBackupState(5);
                    BackupTaskDao.updateTaskStatus(this, 5, fileIndex);
                    break;
                }

                if (i == 2) {
                    zipFile.delete();
                    uiHandler.sendEmptyMessage(303);
                    return false;
                }
            }

            BackupTask btlTask = BackupTaskDao.getTaskById(context, taskId);
            long startTime = 0;
            long endTime = 0;
            if (btlTask != null) {
                startTime = btlTask.startTime;
                endTime = btlTask.backupTime;
            }

            // Code 102 carries the backup duration in milliseconds, the task's backupTime minus
            // its startTime. For example, 1000 and 61000 give 60000; with no task row both are 0.
            Message message = uiHandler.obtainMessage();
            message.what = 102;
            message.obj = endTime - startTime;
            uiHandler.sendMessage(message);

            // After the BTL upload succeeds, the album records of uploaded photos and videos are
            // removed.
            deleteLocalMedia(context, downloadList);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Posts a bare message code to the screen's handler; it is dropped while no handler is set.
     */
    public final void sendTaskMessage(int what) {
        if (callbackHandler != null) {
            Message message = callbackHandler.obtainMessage();
            message.what = what;
            callbackHandler.sendMessage(message);
        }
    }

    /**
     * Copies the staged kexin.db back over the live database; mergeRestoredDb calls it once state
     * 6 is persisted.
     */
    public boolean restoreKexinDbFile(Context context) {
        copyDbFileFrom(dbPath, dbDirectory, "kexin.db");
        return true;
    }

    /**
     * Has the same steps as cleanupBackupState and then also uploads the BTL database for task
     * fileIndex on a BtlUploadThread. It always returns false.
     */
    public boolean abortBackup() {
        backupState = 7;
        persistBackupState(backupState);
        backupMode = 0;
        persistBackupMode(backupMode);
        CloudUploadDb.getInstance().clear();
        deleteLocalDbFiles();
        sendProgressMessage(backupState, 0, dealtSize, totalSize, 0);
        BackupContentDao.deleteByStatus(this, fileIndex);
        resetBackupState(false);
        new BtlUploadThread(this, fileIndex).start();
        return false;
    }

    /**
     * Aborts without any further upload: records state 7 (which persists as 0), clears the upload
     * database and staging folder, drops the task's content rows and resets the queue, keeping
     * backupState.
     */
    public final void cleanupBackupState() {
        backupState = 7;
        persistBackupState(backupState);
        backupMode = 0;
        persistBackupMode(backupMode);
        CloudUploadDb.getInstance().clear();
        deleteLocalDbFiles();
        sendProgressMessage(backupState, 0, dealtSize, totalSize, 0);
        BackupContentDao.deleteByStatus(this, fileIndex);
        resetBackupState(false);
    }

    /**
     * Clears the restore start time, the restore state in the settings and the auto-restore flag,
     * then the staging files and the session. The 501 report carries the state as it was before
     * resetSession zeroed it.
     */
    public final void resetRestoreState() {
        resetBackupFlags();
        persistModeState(0);
        saveAutoRestore(false);

        CloudUploadDb.getInstance().clear();
        deleteLocalDbFiles();
        resetSession(true);

        sendTaskProgress(501, restoreState, 0, dealtSize, totalSize, 0);
    }

    /**
     * Deletes the staging folder, which holds the database copies and zips and the restore state
     * stored in kexin.db.
     */
    public final void deleteLocalDbFiles() {
        TelviVexUtils.deleteFolder(dbPath);
    }

    /**
     * The int passed here is the message backup mode from startMsgBackup or pendingMode; it
     * becomes PrepareMsgThread's task type.
     */
    public final synchronized void startBclDownloadThread(int index) {
        new PrepareMsgThread(this, "", index).start();
    }

    /**
     * Inserts a task row with status 1 and start time equal to backup time. The taskId argument,
     * which is BackupThread's mode, is stored in result, where resumeBackupIfPending reads it back
     * as the mode. Returns the new row id as an int.
     */
    public int createBackupRecord(int taskId) {
        BackupTask task = new BackupTask();
        task.deviceModel = FileUtils.getDeviceModel(this);
        task.result = taskId;
        task.platform = "android";
        task.backupTime = task.startTime = System.currentTimeMillis();
        task.status = 1;
        task.vaultTier = getVaultTier(CMCoreService.this);
        task.dealtSize = 0;

        return (int) BackupTaskDao.insertTask(this, task);
    }

    /**
     * Has the same body as sendTaskMessage; DownloadDbThread uses it for code 209.
     */
    public final void sendOtherMessage(int what) {
        if (callbackHandler != null) {
            Message message = callbackHandler.obtainMessage();
            message.what = what;
            callbackHandler.sendMessage(message);
        }
    }

    /**
     * Persists and reports state 9 before resetting. The staging folder, which holds the persisted
     * 9, is then deleted, and resetSession(false) leaves restoreState at the 0 already set here.
     * It always returns false.
     */
    public boolean stopRestore() {
        restoreState = 9;
        persistRestoreState(restoreState);
        sendTaskProgress(501, restoreState, 0, dealtSize, totalSize, 0);
        restoreState = 0;
        CloudUploadDb.getInstance().clear();
        deleteLocalDbFiles();
        resetSession(false);
        return false;
    }

    /**
     * Treats 0, 6 and 9 as idle. States 8 and 9 both stop downloads, but only 8 still counts as
     * running here.
     */
    public boolean isRestoreRunning(int state) {
        if (state == 0 || state == 6 || state == 9) {
            return false;
        }

        Logger.info(TAG, "download is ing or restore is ing, not go on");
        return true;
    }

    /**
     * The message-cloud database upload runs on its own thread because it blocks on network calls.
     */
    public final synchronized void startMsgBackupThread(Context context) {
        new MsgCloudBackupThread(context).start();
    }

    /**
     * Has the same guards as uploadFromIndex but no network-type check; the message-item paths use
     * it to start the pool.
     */
    public final synchronized void startUploadAt(int index) {
        if (isBackupRunning(backupState)) {
            return;
        }

        if (downloadList.size() == 0) {
            return;
        }

        if (AppState.getInstance().state != 2) {
            uiHandler.sendEmptyMessage(105);
            return;
        }

        CloudBackUpThreadPool.getInstance().runNextTask(downloadList, index, uiHandler, this);
    }

    /**
     * Only posts 311 to uiHandler. It always returns false.
     */
    public boolean requestCloudCleanup(Context context) {
        uiHandler.sendEmptyMessage(311);
        return false;
    }

    /**
     * Sets msgState 4 first, so a crash here resumes in handleTaskResult's case 4. The filter
     * helpers are cleared and prepared before MSGCloud.db is copied. Up to three upload attempts
     * follow: success posts 104, and the third failure deletes the copy and posts 308. Exceptions
     * are swallowed, leaving state 4 stored.
     */
    public final void backupMsgCloudDb(Context context) {
        try {
            msgState = 4;
            persistMsgState(msgState);
            CloudMsgUploadManager.getInstance().setListener(null);
            ContactFilterHelper.clear();
            ContactFilterHelper.prepare(context);
            GroupFilterHelper.clear();
            GroupFilterHelper.prepare(context);
            AlbumFilterHelper.clear();
            AlbumFilterHelper.prepare(context);
            TelviVexUtils.createFolder(msgDataPath);

            String localPath = msgDataPath + "MSGCloud.db";
            String cloudPath = CookieKeys.msgRemoteDir + "MSGCloud.db";
            copyDbFileTo(dbDirectory, msgDataPath, "MSGCloud.db");

            for (int i = 0; i < 3; i++) {
                S3CloudUploadResult uploadResult =
                        Jucore.getInstance().getS3StorageInstance()
                                .UploadSmallFileToCloud(localPath, cloudPath, "", "", "",
                                        "application/octet-stream", CookieKeys.bindedEmail,
                                        CookieKeys.cloudToken);

                if (uploadResult != null && uploadResult.completed) {
                    Message message = uiHandler.obtainMessage();
                    message.what = 104;
                    uiHandler.sendMessage(message);
                    return;
                }

                if (i == 2) {
                    new File(localPath).delete();
                    uiHandler.sendEmptyMessage(308);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite its name, builds a backup. The live kexin.db is copied to the staging folder and a
     * task row is created. The filter modules then collect data into the copy, the queue is saved
     * against the new task and the message queue is loaded, after which 304 is posted. If the copy
     * fails, the backup is abandoned.
     */
    public boolean restoreFromCloud(Context context, int taskId) {
        TelviVexUtils.createFolder(dbPath);
        String cherry = dbDirectory + "kexin.db";
        String vaultPath = dbPath + "kexin.db";

        if (TelviVexUtils.copyFile(cherry, vaultPath)) {
            AppState.getInstance().isDisabled = false;
            // AppState.isDisabled is cleared and fileIndex becomes the new task's row id, before
            // the modules that tag their entries with it.
            fileIndex = createBackupRecord(taskId);

            startRestoreModule(context, cherry, vaultPath, taskId, fileIndex);
            startExtendedRestoreModule(context, cherry, vaultPath, taskId, fileIndex);
            uploadMsgModule(context, vaultPath, taskId, fileIndex);
            backupMediaModules(context, vaultPath, taskId, fileIndex);
            saveDownloadList(CMCoreService.this, fileIndex);
            msgDownloadList.loadFromDb(this);
            uiHandler.sendEmptyMessage(304);
            return true;
        }

        Logger.info(TAG, "kexin.db copy fail ,return default ui");
        cleanupBackupState();
        return false;
    }

    /**
     * Copies the downloaded BTL database from staging into the live databases directory.
     */
    public boolean restoreBtlDbFile(Context context) {
        copyDbFileFrom(dbPath, dbDirectory, "BTL_2015.db");
        return true;
    }

    /**
     * Deletes the staging folder. It always returns false.
     */
    public boolean deleteLocalDb() {
        deleteLocalDbFiles();
        return false;
    }

    /**
     * Saves the queue's current state for the task, clears uploaded content and resets pending
     * rows, then moves to state 3. The zip is rebuilt when it is missing or empty; a failed zip is
     * only logged, and the upload still runs. On success the task row receives the completion
     * time, the upload's version and totalSize.
     */
    public final boolean backupBclDb(Context context, int taskId) {
        downloadList.updateDb(this, fileIndex);
        clearBackupContent(context, downloadList);
        checkCloudAccount(context);
        backupState = 3;
        persistBackupState(3);

        String bclPath = dbPath + "BCL.db";
        String cloudFile = CookieKeys.remoteDir + CookieKeys.bclFileName;
        String bclZipPath = dbPath + CookieKeys.bclFileName;

        File zipFile = new File(bclZipPath);
        File bclFile = new File(bclPath);
        if (!zipFile.exists() || zipFile.length() == 0) {
            if (!bclFile.exists()) {
                copyDbFileTo(dbDirectory, dbPath, "BCL.db");
            }
            ArrayList<File> files = new ArrayList<File>();
            files.add(bclFile);
            try {
                FileUtil.zipFiles(files, zipFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        bclFile.delete();

        for (int i = 0; i < 3; i++) {
            S3CloudUploadResult uploadResult =
                    Jucore.getInstance().getS3StorageInstance()
                            .UploadSmallFileToCloud(bclZipPath, cloudFile, "", "", "",
                                    "application/octet-stream", CookieKeys.bindedEmail,
                                    CookieKeys.cloudToken);

            if (uploadResult != null && uploadResult.completed) {
                String version = uploadResult.version;
                long currentTimeMillis = System.currentTimeMillis();
                BackupTaskDao.updateTaskResult(context, Long.valueOf(currentTimeMillis), version,
                        totalSize, taskId);
                zipFile.delete();
                break;
            }

            // The third failed attempt deletes the zip and posts 303, and ModuleTransferThread
            // then skips the BTL step.
            if (i == 2) {
                zipFile.delete();
                uiHandler.sendEmptyMessage(303);
                return false;
            }
        }

        return true;
    }

    /**
     * Copies the downloaded BCL database into the live databases directory; DownloadDbThread does
     * this right after unzipping it.
     */
    public boolean restoreBclDbFile(Context context) {
        copyDbFileFrom(dbPath, dbDirectory, "BCL.db");
        return true;
    }

    /**
     * Deletes the staging folder and resets the queue while keeping backupState, then stores
     * msgState 0. It always returns false.
     */
    public boolean cancelMsgBackup() {
        msgState = 6;
        deleteLocalDbFiles();
        resetBackupState(false);
        msgState = 0;
        persistMsgState(msgState);
        return false;
    }

    /**
     * Returns BackupContentDao.resetPending's result; backupBclDb calls it before zipping the
     * database.
     */
    public final boolean checkCloudAccount(Context context) {
        return BackupContentDao.resetPending(context);
    }

    /**
     * Treats 0, 6 and 7 as idle. Paused (5) still counts as running, so a paused message backup
     * blocks an automatic startBackup.
     */
    public final boolean isMsgBackupRunning(int state) {
        if (state == 0 || state == 7 || state == 6) {
            return false;
        }

        Logger.info(TAG, "msg backup is ing, not go on");
        return true;
    }

    /**
     * The reported duration is now minus the start time stored by startRestore. For example, a
     * start time 90000 ms ago gives sumTime 90000. Then the start time, stored state, auto flag,
     * staging files, message data folder and session are all cleared.
     */
    public boolean finishRestore(Context context) {
        sendTaskProgress(501, 6, 0, dealtSize, totalSize, System.currentTimeMillis() - dbFileSize());
        resetBackupFlags();
        persistModeState(0);
        saveAutoRestore(false);
        CloudUploadDb.getInstance().clear();
        deleteLocalDbFiles();
        FileUtils.deleteDir(new File(AppPaths.msgDataDir));
        resetSession(true);
        BroadcastSender.send("ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_PACKAGE_DETAILS", this);
        BackupUtils.lastStatus = 0;
        BackupUtils.cachedText = "";
        GaReporter.logEventIfNotNull(this, "Cloud Storage", "manual_restore_end", null, 0);
        return false;
    }

    /**
     * Message items (module 8) and the module database (7) are handled before the merge. A failed
     * merge aborts only an automatic restore, posting 503; a manual restore continues into the
     * else branch either way.
     */
    public boolean mergeRestoredDb(Context context) {
        restoreState = 5;
        persistRestoreState(restoreState);

        String dbFilePath = dbPath + "kexin.db";
        startMsgDownload(context, dbFilePath);
        startMsgRestore(context, dbFilePath);

        boolean mergeDbReseult = DbMergeHelper.mergeDb(context);

        if (!mergeDbReseult && autoRestore) {
            Logger.info(TAG, "mergeDbReseult :" + mergeDbReseult + ", AutoRestore:" + autoRestore);
            if (callbackHandler != null) {
                callbackHandler.sendEmptyMessage(503);
            }

            resetBackupFlags();
            persistModeState(0);
            saveAutoRestore(false);

            CloudUploadDb.getInstance().clear();
            deleteLocalDbFiles();
            resetSession(true);

            return false;
        } else {
            // The module restores run against the staged kexin.db before state 6 is persisted. The
            // staged kexin.db, BTL and message databases are then copied over the live ones.
            finishMsgCloud(context, dbFilePath);
            restoreAllModules(context, dbFilePath);

            restoreState = 6;
            persistRestoreState(restoreState);

            restoreKexinDbFile(context);
            restoreBtlDbFile(context);
            restoreMsgDbFile(context);

            // Only an automatic restore whose queue has restoreFlag set clears the stored keys and
            // applies album and file-message data.
            if (autoRestore && downloadList.restoreFlag) {
                new AesRsaCrypto().clearStoredKeys(context);
                AlbumFilterHelper.applyRestore(DatabaseManager.instance, context);
                FileMsgFilter.purge(dbFilePath);
            }

            if (!autoRestore) {
                SettingDatabase.saveSetting(SettingPrefs.cloudRecoverKey, false, context);
                BackupUtils.markRestoreAlertShown(this);
            }

            autoRestore = false;
            uiHandler.sendEmptyMessage(306);
            return true;
        }
    }

    /**
     * A missing index counts as 0, so the first call for index 3 stores and returns 1 and the next
     * returns 2.
     */
    public final int incrementAttempts(int index) {
        int count = attemptCounts.containsKey(index) ? attemptCounts.get(index) : 0;
        ++count;
        attemptCounts.put(index, count);
        return count;
    }

    /**
     * A null handler is ignored, so the current callbackHandler stays; passing null cannot clear
     * it.
     */
    public void setUiHandler(Handler handler) {
        if (handler != null) {
            callbackHandler = handler;
        }
    }

    /** The same setter as setUiHandler, under the name the choose screen calls. */
    public void setHandler(Handler handler) {
        setUiHandler(handler);
    }

    /**
     * Uploads the BTL database in the same way as backupBtlDb's upload, but changes no task or
     * backup state and posts nothing. BtlUploadThread runs it after an abort.
     */
    public final void uploadBtlDb(Context context) {
        try {
            String btlPath = dbPath + "BTL_2015.db";
            String cloudFile = CookieKeys.remoteDir + CookieKeys.btlFileName;
            String btlZipPath = dbPath + CookieKeys.btlFileName;

            File zipFile = new File(btlZipPath);
            File btlFile = new File(btlPath);
            if (!zipFile.exists()) {
                if (!btlFile.exists()) {
                    copyDbFileTo(dbDirectory, dbPath, "BTL_2015.db");
                }
                ArrayList<File> files = new ArrayList<File>();
                files.add(btlFile);
                FileUtil.zipFiles(files, zipFile);
            }

            btlFile.delete();

            for (int i = 0; i < 3; i++) {
                S3CloudUploadResult uploadResult =
                        Jucore.getInstance().getS3StorageInstance()
                                .UploadSmallFileToCloud(btlZipPath, cloudFile, "", "", "",
                                        "application/octet-stream", CookieKeys.bindedEmail,
                                        CookieKeys.cloudToken);

                if (uploadResult != null && uploadResult.completed) {
                    zipFile.delete();
                    return;
                }

                if (i == 2) {
                    zipFile.delete();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the task id through setCurrentIndex and publishes the queue as AppState.logger.
     */
    public final void saveDownloadList(Context context, int taskId) {
        downloadList.setCurrentIndex(this, taskId);
        AppState.getInstance().logger = downloadList;
    }

    /**
     * Copies the downloaded MSGCloud.db from the message data folder into the live databases
     * directory.
     */
    public boolean restoreMsgDbFile(Context context) {
        copyDbFileFrom(msgDataPath, dbDirectory, "MSGCloud.db");
        return true;
    }

    /**
     * Runs the phone filter only while the backup is busy, reporting module 8. An aborted backup
     * skips it and still returns true.
     */
    public boolean startRestoreModule(Context context, String sourcePath, String vaultPath, int taskType,
                                      int taskId) {
        if (!isUploadBusy(backupState)) {
            return true;
        }

        sendProgressMessage(1, 8, 0, 0, 0);
        FilterExecutor.runPhoneFilter(context, sourcePath, vaultPath, taskType, taskId);

        return true;
    }

    /**
     * Succeeds only when the cloud download reports success and the zip file is non-empty.
     */
    public boolean downloadBtlDb(Context context) {
        String localPath = dbPath + CookieKeys.btlFileName;
        String cloudPath = CookieKeys.remoteDir + CookieKeys.btlFileName;
        return Jucore.getInstance()
                .getS3StorageInstance()
                .DownloadFileFromCloud(localPath, cloudPath, "", "", "",
                        CookieKeys.bindedEmail, CookieKeys.cloudToken)
                && new File(localPath).length() > 0;
    }

    /**
     * Stores 0 for the index and returns it.
     */
    public final int resetAttempts(int index) {
        int reset = 0;
        attemptCounts.put(index, reset);
        return reset;
    }

    /**
     * The file queue and task id are saved first so that finishBackup can clear them, and the pool
     * index is reset so the message upload starts from item 0.
     */
    public final void switchToMsgList() {
        previousIndex = fileIndex;
        previousList = downloadList;
        downloadList = msgDownloadList;
        AppState.getInstance().logger = downloadList;
        pendingMode = 1;
        CloudBackUpThreadPool.getInstance().resetIndex();

        startMsgUpload(CMCoreService.this, pendingMode);
    }

    /**
     * Reports module 10 and resets the upload manager's session while the backup is busy.
     */
    public boolean uploadMsgModule(Context context, String vaultPath, int taskType, int taskId) {
        if (!isUploadBusy(backupState)) {
            return true;
        }

        sendProgressMessage(1, 10, 0, 0, 0);
        resetDownloadSession();
        return true;
    }

    /**
     * Read from the staged kexin.db, so it is false once the staging folder has been deleted.
     */
    public final boolean hasRestoreRecord() {
        return DbUtils.readBoolean(SettingPrefs.isAutoRestoreKey, dbPath + "kexin.db");
    }

    /**
     * Restores the module types in this order: 1, 2, 4, 5, 3, 9, 6. A single 501 report with
     * module 1 is sent before all of them.
     */
    public boolean restoreAllModules(Context context, String cherryPath) {
        sendTaskProgress(501, 5, 1, dealtSize, totalSize, 0);
        restoreModule(1, cherryPath);
        restoreModule(2, cherryPath);
        restoreModule(4, cherryPath);
        restoreModule(5, cherryPath);
        restoreModule(3, cherryPath);
        restoreModule(9, cherryPath);
        restoreModule(6, cherryPath);
        return true;
    }

    /**
     * Progress with state 5 is sent before anything is reset, so a manual backup also records its
     * stats and shows the finished notification. persistBackupState(5) then stores 0 in the
     * settings while the task row keeps 5.
     */
    public boolean finishBackup(long durationTime) {
        backupState = 5;
        if (backupMode == 0) {
            Logger.error("CloudAutoBackupUtil", "自动备份结束");
        }

        sendProgressMessage(backupState, 0, dealtSize, totalSize, durationTime);

        if (backupMode == 1) {
            GaReporter.logEventIfNotNull(this, "Cloud Storage", "manual_backup_end", null, 0);
            BackupNotifier.showBackupNotification();
        }

        CloudUploadDb.getInstance().clear();
        deleteLocalDbFiles();
        persistBackupState(backupState);
        backupMode = 0;
        persistBackupMode(backupMode);
        resetBackupState(true);

        if (previousList != null) {
            previousList.clear();
        }

        previousIndex = 0;

        return true;
    }

    /**
     * Only the standard, premium and super plans run the extended filter; any other plan returns
     * false. A backup that is no longer busy returns true without work.
     */
    public boolean startExtendedRestoreModule(Context context, String sourcePath, String vaultPath,
                                              int taskType, int taskId) {
        String planId = PurchaseInfo.getPlanId(this);
        if (!planId.equals("ST_AND_IAP_STANDARD_VAULT") && !planId.equals("ST_AND_IAP_PREMIUM_VAULT")
                && !planId.equals("ST_AND_IAP_SUPER_VAULT")) {
            return false;
        }

        if (!isUploadBusy(backupState)) {
            return true;
        }

        sendProgressMessage(1, 7, 0, 0, 0);
        FilterExecutor.runExtendedFilter(context, sourcePath, vaultPath, taskType, taskId);
        return true;
    }

    /**
     * Uploads message items from the given index on a MsgUploadThread that reports to uiHandler.
     */
    public final synchronized void startMsgThread(int index) {
        new MsgUploadThread(this, "", downloadList, index, uiHandler).start();
    }

    /**
     * Worked example: BackupThread's mode reaches this method as taskType, so an automatic backup
     * (mode 0) skips the photo, video, audio and document filters but still runs the record and
     * extra-data filters. The busy checks between filters let an abort stop the chain early.
     */
    public boolean backupMediaModules(Context context, String vaultPath, int taskType, int taskId) {
        String planId = PurchaseInfo.getPlanId(this);
        if (!planId.equals("ST_AND_IAP_PREMIUM_VAULT") && !planId.equals("ST_AND_IAP_SUPER_VAULT")) {
            return false;
        }

        if (!isUploadBusy(backupState)) {
            return true;
        }

        if (taskType != 0) {
            sendProgressMessage(1, 1, 0, 0, 0);
            PhotoFilter photoFilter = new PhotoFilter();
            photoFilter.init(context);
            photoFilter.backup(context, taskType, taskId, vaultPath);
        }

        if (!isUploadBusy(backupState)) {
            return true;
        }

        if (taskType != 0) {
            VideoFilter videoFilter = new VideoFilter();
            videoFilter.init(context);
            videoFilter.backup(context, taskType, taskId, vaultPath);

            if (!isUploadBusy(backupState)) {
                return true;
            }

            AudioFilter audioFilter = new AudioFilter();
            audioFilter.init(context);
            audioFilter.backup(context, taskType, taskId, vaultPath);

            if (!isUploadBusy(backupState)) {
                return true;
            }

            DocFilter docFilter = new DocFilter();
            docFilter.init(context);
            docFilter.backup(context, taskType, taskId, vaultPath);
        }

        if (!isUploadBusy(backupState)) {
            return true;
        }

        RecordDataFilter recordDataFilter = new RecordDataFilter();
        recordDataFilter.init(context);
        recordDataFilter.backup(context, taskType, taskId, vaultPath);

        if (!isUploadBusy(backupState)) {
            return true;
        }

        ExtraDataFilter extraDataFilter = new ExtraDataFilter();
        extraDataFilter.init(context);
        extraDataFilter.backup(context, taskType, taskId, vaultPath);
        return true;
    }

    /**
     * The zip is deleted only when unzipping succeeds, because the delete sits inside the try. The
     * database path is returned in either case.
     */
    public final String unzipDbFile(String dir, String dbName, String zipName) {
        String zipPath = dir + zipName;
        String dbFilePath = dir + dbName;
        try {
            File zipFile = new File(zipPath);
            FileUtil.unzipFile(zipFile, dir);
            zipFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbFilePath;
    }

    /**
     * An empty file queue abandons the backup. Otherwise totalSize covers both queues; for
     * example, 40 MB of files and 2 MB of messages give 42 MB before the upload starts at index 0.
     */
    public boolean startFileUpload(Context context, int taskId) {
        if (downloadList.size() == 0) {
            Logger.info(TAG, "bcl is empty , not go on");
            cleanupBackupState();
            return false;
        }

        backupState = 2;
        persistBackupState(backupState);
        totalSize = computeUploadSize(downloadList);
        totalSize += computeUploadSize(msgDownloadList);
        uploadFromIndex(0);
        return true;
    }

    /**
     * The restore counterpart of uploadFromIndex. It exits in states 8 and 9 or with an empty
     * queue, and posts 205 when AppState.state is not 2. An automatic restore skips the
     * network-type check; a manual one is cancelled with 314 and handleCloudState(8) when
     * isNetworkUnavailable returns false.
     */
    public final synchronized void startDownloadRun(int index) {
        if (isDownloadPhase(restoreState)) {
            return;
        }

        if (downloadList.size() == 0) {
            return;
        }

        if (AppState.getInstance().state != 2) {
            uiHandler.sendEmptyMessage(205);
            return;
        }

        if (BackupUtils.isNetworkUnavailable(this) || autoRestore) {
            CloudRestoreThreadPool.getInstance()
                    .startRestore(this, dbPath + "BCL.db", downloadList, index, uiHandler);
        } else {
            Logger.info(TAG, "3g 4g");
            AppState.getInstance().isHandled = true;
            Jucore.getInstance().getS3StorageInstance().CloudCancelDownload();
            cancelDownload();
            sendTaskMessage(314);
            handleCloudState(8, 0, index);
        }
    }

    /**
     * Empties the queue, byte counts and retry counts and shuts down the restore pool.
     * restoreState is zeroed only when clearIndex is true.
     */
    public void resetSession(boolean clearIndex) {
        if (clearIndex) {
            restoreState = 0;
        }

        downloadList.clear();
        totalSize = 0;
        dealtSize = 0;
        retryCounts.clear();
        CloudRestoreThreadPool.getInstance().shutdown();
    }

    /**
     * Saves the queue against the staged kexin.db with the last flag false, whereas
     * persistKexinDbList passes true. An automatic restore also commits.
     */
    public final void persistBclState() {
        String bclPath = dbPath + "BCL.db";
        String vaultPath = dbPath + "kexin.db";

        downloadList.saveTo(this, vaultPath, autoRestore, false);

        if (autoRestore) {
            downloadList.commit();
        }

        AppState.getInstance().logger = downloadList;
    }

    /**
     * Creates the staging folder before saving the queue, then posts 305.
     */
    public boolean loadBclAndNotify(Context context) {
        TelviVexUtils.createFolder(dbPath);
        persistBclState();
        uiHandler.sendEmptyMessage(305);
        return false;
    }

    /**
     * Resumes a backup from its stored state. In state 1 the backup is discarded and restarted.
     * States 2 and 6 reload both queues for the task and either resume or retry failures. State 3
     * restarts at the BCL upload and state 4 uploads only the BTL database. Any other state does
     * nothing.
     */
    public final void startMsgBackupModule(Context context, int taskId, int state, int mode) {
        switch (state) {
            case 1:
                cleanupBackupState();
                startBackup(mode);
                break;
            case 2:
            case 6: {
                Logger.info(TAG, "initCloudData upload file");
                fileIndex = taskId;
                saveDownloadList(CMCoreService.this, fileIndex);
                msgDownloadList.loadFromDb(this);
                totalSize = computeUploadSize(downloadList);
                totalSize += computeUploadSize(msgDownloadList);
                boolean fileFailed = CloudBackUpThreadPool.getInstance().scanPending(downloadList);
                boolean msgFailed = CloudBackUpThreadPool.getInstance().scanPending(msgDownloadList);
                if (!fileFailed && !msgFailed) {
                    resumeUploadClick();
                } else {
                    uploadFailedFilesAgain();
                }
                break;
            }
            case 3:
                fileIndex = taskId;
                saveDownloadList(CMCoreService.this, fileIndex);
                totalSize = computeUploadSize(downloadList);
                startDownloadThread(context);
                break;
            case 4:
                fileIndex = taskId;
                saveDownloadList(CMCoreService.this, fileIndex);
                totalSize = computeUploadSize(downloadList);
                new ModuleTransferThread(this, fileIndex, true).start();
                break;
            default:
                break;
        }
    }

    /**
     * Zeroes the restore start time in the settings database under the auto or manual key.
     */
    public final void resetBackupFlags() {
        if (autoRestore) {
            SettingDatabase.saveSetting(SettingPrefs.autoRestoreStartTimeKey, 0L, CMCoreService.this);
        } else {
            SettingDatabase.saveSetting(SettingPrefs.restoreStartTimeKey, 0L, CMCoreService.this);
        }
    }

    /**
     * An empty message queue ends the message backup at state 0 without uploading. Otherwise the
     * upload starts at index 0 in state 2.
     */
    public boolean startMsgUpload(Context context, int mode) {
        if (downloadList.size() == 0) {
            Logger.info(TAG, "msgBcl is empty , not go on");
            msgState = 0;
            persistMsgState(msgState);
            return false;
        }

        msgState = 2;
        persistMsgState(msgState);
        startUploadAt(0);
        return true;
    }

    /**
     * Saves the queue against the staged kexin.db with the last flag true; retryDownloadFile and
     * startStateTask case 8 use it.
     */
    public final void persistKexinDbList() {
        String vaultPath = dbPath + "kexin.db";
        downloadList.saveTo(this, vaultPath, autoRestore, true);

        if (autoRestore) {
            downloadList.commitRestored();
        }

        AppState.getInstance().logger = downloadList;
    }

    /**
     * Returns false when there is no plan or when the preparation thread starts, and true when it
     * declines. It needs at least one finished backup task. A busy automatic backup is cancelled,
     * but the message backup still does not start on this call.
     */
    public boolean startMsgBackup(int mode) {
        if (DateTextUtil.isEmpty(PurchaseInfo.getPlanId(this))) {
            return false;
        }

        if (!BackupTaskDao.hasFinishedTask(this)) {
            return true;
        }

        if (isUploadBusy(backupState)) {
            int currentMode = backupMode;
            if (currentMode == 0) {
                cancelUpload();
                Jucore.getInstance().getS3StorageInstance().CloudCancelUpload();
            } else if (currentMode == 1) {
                Logger.info(TAG, "backup is ing , not go on");
            }
            return true;
        }

        if (isRestoreRunning(restoreState)) {
            Logger.info(TAG, "restore is ing , not go on");
            return true;
        }

        if (isMsgBackupRunning(msgState)) {
            return true;
        }

        pendingMode = mode;
        TelviVexUtils.createFolder(msgDataPath);
        startBclDownloadThread(mode);
        return false;
    }

    /**
     * Case 1 prepares the queue again. Cases 2, 3 and 5 reload it and resume at the first unsent
     * message. Case 4 re-uploads MSGCloud.db.
     */
    public final void handleTaskResult(int state) {
        switch (state) {
            case 1:
                startBclDownloadThread(pendingMode);
                break;
            case 2:
            case 3:
            case 5:
                downloadList.loadFromDb(this);
                AppState.getInstance().logger = downloadList;
                resumeMsgUpload();
                break;
            case 4:
                startBackupFlow(CMCoreService.this);
                break;
            default:
                break;
        }
    }

    /**
     * Returns all cloud state to zero: in-memory counters, the stored states and modes, the
     * restore start times, the album, content, task and cache tables, and the staging and message
     * data folders. The screen is sent 312 at the end.
     */
    public void clearAllCloudState() {
        AppState.getInstance().logger.clear();
        AppState.getInstance().selectedPos = -1;
        fileIndex = 0;
        totalSize = 0;
        dealtSize = 0;
        retryCounts.clear();
        AppState.getInstance().isDisabled = true;
        AppState.getInstance().isHandled = true;
        backupState = 0;
        SettingDatabase.saveSetting(SettingPrefs.uploadStateKey, backupState, this);
        restoreState = 0;
        SettingDatabase.saveSetting(SettingPrefs.restoreStateKey, restoreState, this);
        msgState = 0;
        SettingDatabase.saveSetting(SettingPrefs.msgBackupStateKey, msgState, this);
        backupMode = 0;
        SettingDatabase.saveSetting(SettingPrefs.backupTypeKey, backupMode, this);
        SettingDatabase.saveSetting(SettingPrefs.autoRestoreStartTimeKey, 0L, this);
        SettingDatabase.saveSetting(SettingPrefs.restoreStartTimeKey, 0L, this);
        AlbumDataTableOperation.clearAll(this);
        BackupContentDao.deleteAll(this);
        BackupTaskDao.clearTasks(this);
        TelviVexUtils.deleteFolder(dbPath);
        CloudTaskCache.clear();
        BackupCacheTable.clear();
        FileUtils.deleteDir(new File(AppPaths.msgDataDir));
        if (callbackHandler != null) {
            callbackHandler.sendEmptyMessage(312);
        }
    }

    /**
     * Returns false only when the download reports success yet leaves an empty file.
     * DownloadDbThread keeps trying while it returns false.
     */
    public boolean isMsgCloudMissing(Context context) {
        String cherryPath = AppPaths.msgDataDir + "MSGCloud.db";
        String msgCloudPath = CookieKeys.msgRemoteDir + "MSGCloud.db";

        boolean result =
                Jucore.getInstance()
                        .getS3StorageInstance()
                        .DownloadFileFromCloud(cherryPath, msgCloudPath, "", "", "",
                                CookieKeys.bindedEmail, CookieKeys.cloudToken);
        File file = new File(cherryPath);

        return !result || file.length() != 0;
    }

    /**
     * Reports module 7 and unzips the module database for each type-7 queue item.
     */
    public boolean startMsgRestore(Context context, String cherryPath) {
        sendTaskProgress(501, 5, 7, dealtSize, totalSize, 0);
        restoreModule(7, cherryPath);
        return true;
    }

    /**
     * Writes the auto-restore flag to the settings database. hasRestoreRecord reads it from the
     * staged kexin.db, so the two are separate stores.
     */
    public final void saveAutoRestore(boolean flag) {
        SettingDatabase.saveSetting(SettingPrefs.isAutoRestoreKey, flag, CMCoreService.this);
    }

    /**
     * Copies fileName from fromDir to toDir; both directories need a trailing separator.
     * copyDbFileFrom has the same body.
     */
    public final void copyDbFileTo(String fromDir, String toDir, String fileName) {
        TelviVexUtils.copyFile(fromDir + fileName, toDir + fileName);
    }

    /**
     * The byte totals survive while pendingMode is 1, so that after the file queue is reset the
     * message upload's progress continues from the file bytes. backupState is cleared only when
     * flag is true. The backup pool is shut down every time.
     */
    public void resetBackupState(boolean flag) {
        if (flag) {
            backupState = 0;
        }

        downloadList.clear();
        AppState.getInstance().logger.clear();
        AppState.getInstance().selectedPos = -1;
        fileIndex = 0;

        if (pendingMode == 0) {
            totalSize = 0;
            dealtSize = 0;
        }

        retryCounts.clear();
        CloudBackUpThreadPool.getInstance().shutdown();
    }

    /**
     * Worked example: a file item of 500 bytes with dealt 1000 sets dealtSize to 1500. A message
     * item updates dealtSize only when pendingMode is 1. Progress is reported only in states 2 and
     * 6.
     */
    public final long updateUploadProgress(CloudBackUpItem item, long dealt, long sum) {
        if (item == null) {
            return 0L;
        }

        if (item.type == 10) {
            if (pendingMode == 1) {
                CloudMsgItem msgItem = item.msgItem;
                if (msgItem == null) {
                    return 0L;
                }
                dealtSize = dealt + msgItem.size;
            }
        } else {
            BackupContent content = item.content;
            if (content == null) {
                return 0L;
            }
            dealtSize = dealt + content.length;
        }

        int state = backupState;
        if (state == 2) {
            sendProgressMessage(state, item.type, dealtSize, sum, 0);
        } else if (state == 6) {
            sendProgressMessage(state, item.type, dealtSize, sum, 0);
        }
        return dealtSize;
    }

    /**
     * Collects the labels of photo (1) and video (2) items whose key does not start with
     * "thumbnails", and removes the matching album records in one call per type.
     */
    public final void deleteLocalMedia(Context context, CloudBackUpQueue list) {
        if (list.size() == 0) {
            return;
        }

        ArrayList<String> photoNames = new ArrayList<String>();
        ArrayList<String> videoNames = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            CloudBackUpItem item = list.get(i);
            if (item != null) {
                int type = item.type;
                if (type == 1) {
                    BackupContent content = item.content;
                    if (content != null && !content.key.startsWith("thumbnails")) {
                        photoNames.add(content.label);
                    }
                } else if (type == 2) {
                    BackupContent content = item.content;
                    if (content != null && !content.key.startsWith("thumbnails")) {
                        videoNames.add(content.label);
                    }
                }
            }
        }

        if (!photoNames.isEmpty()) {
            AlbumDataTableOperation.deletePhotos(context, photoNames);
        }
        if (!videoNames.isEmpty()) {
            AlbumDataTableOperation.deleteVideos(context, videoNames);
        }
    }

    /**
     * Sums every item's size and adds finished items to dealtSize: message items with uploadState
     * 2, content with state 1. A pending content item of at least 10485760 bytes sets
     * AppState.selectedPos to its index, so the last such item wins. For example, items of 3 MB
     * (done) and 12 MB (pending) give sum 15 MB, dealtSize +3 MB and selectedPos 1.
     */
    public final long computeUploadSize(CloudBackUpQueue list) {
        int count = list.size();
        long sum = 0L;
        for (int i = 0; i < count; i++) {
            CloudBackUpItem item = list.get(i);
            if (item != null) {
                long size;
                if (item.type == 10) {
                    CloudMsgItem msgItem = item.msgItem;
                    if (msgItem == null) {
                        continue;
                    }
                    if (msgItem.uploadState == 2) {
                        dealtSize += msgItem.size;
                    }
                    size = msgItem.size;
                } else {
                    BackupContent content = item.content;
                    if (content == null) {
                        continue;
                    }
                    if (content.state == 1) {
                        dealtSize += content.length;
                    } else if (content.length >= 10485760L) {
                        AppState.getInstance().selectedPos = i;
                    }
                    size = content.length;
                }
                sum += size;
            }
        }

        sendProgressMessage(backupState, 0, dealtSize, sum, 0);
        return sum;
    }

    /**
     * Succeeds only when the download reports success and the zip file is non-empty.
     */
    public boolean downloadBclDb(Context context) {
        String downloadPath = dbPath + CookieKeys.bclFileName;
        String cloudPath = CookieKeys.remoteDir + CookieKeys.bclFileName;
        boolean result =
                Jucore.getInstance()
                        .getS3StorageInstance()
                        .DownloadFileFromCloud(downloadPath, cloudPath, "", "", "",
                                CookieKeys.bindedEmail, CookieKeys.cloudToken);

        return result && new File(downloadPath).length() > 0;
    }

    /**
     * Automatic backups (mode 0) report nothing. Manual ones send 401 with the progress Bundle
     * and, on state 5, also record the total size and duration.
     */
    public final void sendProgressMessage(int state, int module, long dealt, long sum, long sumTime) {
        if (backupMode == 0) {
            return;
        }

        Handler handler = callbackHandler;
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = 401;
            Bundle bundle = new Bundle();
            bundle.putInt("state", state);
            bundle.putInt("module", module);
            bundle.putLong("dealtSize", dealt);
            bundle.putLong("sumSize", sum);
            bundle.putLong("sumTime", sumTime);
            message.setData(bundle);
            callbackHandler.sendMessage(message);
        }

        if (1 == backupMode && 5 == state) {
            BackupStatsRecorder.record(this, sum, sumTime);
        }
    }

    /**
     * Reports module 8 and restores every type-8 queue item; restoreModule has no case for type 8.
     */
    public boolean startMsgDownload(Context context, String cherryPath) {
        sendTaskProgress(501, 5, 8, dealtSize, totalSize, 0);
        restoreModule(8, cherryPath);
        return true;
    }

    /**
     * Worked example: a 200-byte message item with dealt 800 sets dealtSize to 1000. Progress goes
     * out as 501 only in states 4 and 8.
     */
    public final long updateDownloadProgress(CloudBackUpItem item, long dealt, long sum) {
        if (item == null) {
            return 0L;
        }

        if (item.type == 10) {
            CloudMsgItem msgItem = item.msgItem;
            if (msgItem == null) {
                return 0L;
            }
            dealtSize = dealt + msgItem.size;
        } else {
            BackupContent content = item.content;
            if (content == null) {
                return 0L;
            }
            dealtSize = dealt + content.length;
        }

        int state = restoreState;
        if (state == 4) {
            sendTaskProgress(501, state, item.type, dealtSize, sum, 0);
        } else if (state == 8) {
            sendTaskProgress(501, state, item.type, dealtSize, sum, 0);
        }
        return dealtSize;
    }

    /**
     * Only clears the uploaded content rows.
     */
    public final void clearBackupContent(Context context, CloudBackUpQueue list) {
        BackupContentDao.clearUploaded(context);
    }

    /**
     * Resumes a restore from restoreState. In 1 the full database download is redone, and in 2 it
     * restarts at BCL. In 4 the totals are recounted and the download retries or finishes, and in
     * 5 the merge thread starts. In 8 only the queue and totals are reloaded, leaving the
     * cancelled download to a user action. It returns whether the state counts as running.
     */
    public final boolean startStateTask(Context context) {
        switch (restoreState) {
            case 1:
                new DownloadDbThread(context, false).start();
                break;
            case 2:
                new DownloadDbThread(context, true).start();
                break;
            case 4:
                persistBclState();
                // dealtSize is zeroed because computeDownloadSize adds finished items to it
                // instead of resetting it.
                dealtSize = 0;
                totalSize = computeDownloadSize(downloadList);
                CloudRestoreThreadPool.getInstance().checkPauseState(downloadList);
                retryDownloadOrFinish();
                break;
            case 5:
                persistBclState();
                dealtSize = 0;
                totalSize = computeDownloadSize(downloadList);
                new MergeDbThread(this).start();
                break;
            case 8:
                persistKexinDbList();
                dealtSize = 0;
                totalSize = computeDownloadSize(downloadList);
                break;
            default:
                break;
        }

        int state = restoreState;
        return state != 0 && state != 6 && state != 9;
    }

    /**
     * Finished items are message items with downloadState 1 and content with state 1. The report
     * always carries state 4, whatever restoreState is.
     */
    public final long computeDownloadSize(CloudBackUpQueue list) {
        int count = list.size();
        long sum = 0L;
        for (int i = 0; i < count; i++) {
            CloudBackUpItem item = list.get(i);
            if (item != null) {
                long size;
                if (item.type == 10) {
                    CloudMsgItem msgItem = item.msgItem;
                    if (msgItem == null) {
                        continue;
                    }
                    if (msgItem.downloadState == 1) {
                        dealtSize += msgItem.size;
                    }
                    size = msgItem.size;
                } else {
                    BackupContent content = item.content;
                    if (content == null) {
                        continue;
                    }
                    if (content.state == 1) {
                        dealtSize += content.length;
                    }
                    size = content.length;
                }
                sum += size;
            }
        }

        sendTaskProgress(501, 4, 0, dealtSize, sum, 0);
        return sum;
    }

    /**
     * Despite its name, stores a timestamp: startRestore passes the current time, which dbFileSize
     * reads back.
     */
    public final void persistDealtSize(long size) {
        if (autoRestore) {
            DbUtils.writeLong(SettingPrefs.autoRestoreStartTimeKey, size, dbPath
                    + "kexin.db");
        } else {
            DbUtils.writeLong(SettingPrefs.restoreStartTimeKey, size, dbPath + "kexin.db");
        }
    }

    /**
     * Writes the restore state into the settings database, unlike persistRestoreState, which
     * writes into the staged kexin.db.
     */
    public final void persistModeState(int state) {
        if (autoRestore) {
            SettingDatabase.saveSetting(SettingPrefs.autoRestoreStateKey, state, CMCoreService.this);
        } else {
            SettingDatabase.saveSetting(SettingPrefs.restoreStateKey, state, CMCoreService.this);
        }
    }

    /**
     * Refuses while a restore or backup is running. The live kexin.db is copied into staging
     * before the restore state and start time are written, because both are stored inside that
     * copy. The full database download then starts.
     */
    public boolean startRestore(boolean auto) {
        if (isRestoreRunning(restoreState)) {
            Logger.info(TAG, "restore is ing , not go on");
            return false;
        }

        if (isUploadBusy(backupState)) {
            Logger.info(TAG, "backup is ing , not go on");
            return false;
        }

        autoRestore = auto;
        saveAutoRestore(auto);
        TelviVexUtils.createFolder(dbPath);
        TelviVexUtils.createFolder(msgDataPath);
        copyDbFileFrom(dbDirectory, dbPath, "kexin.db");
        restoreState = 0;
        persistRestoreState(restoreState);
        persistDealtSize(System.currentTimeMillis());
        new DownloadDbThread(this, false).start();
        return true;
    }

    /**
     * Persists state 1 before loading the queue, so an interruption here re-prepares through
     * handleTaskResult's case 1.
     */
    public boolean prepareMsgBackup(Context context, String path, int mode) {
        msgState = 1;
        persistMsgState(msgState);
        loadMsgQueue(context, path, mode);
        return true;
    }

    /**
     * Works only for an automatic restore whose queue has restoreFlag set, and gives up if
     * MSGCloud.db lacks the msg_bcl table. Category 1 message items go to MsgRestoreManager;
     * restoreModule(10) then handles the other categories.
     */
    public boolean finishMsgCloud(Context context, String cherryPath) {
        sendTaskProgress(501, 5, 10, dealtSize, totalSize, 0);
        if (autoRestore && downloadList.restoreFlag) {
            CloudDbHelper.attach(cherryPath);
            if (!CloudDbHelper.hasTable(AppPaths.msgDataDir + "MSGCloud.db", "msg_bcl")) {
                return false;
            }

            for (CloudMsgItem msgItem : CloudDbHelper.getMsgItems(AppPaths.msgDataDir + "MSGCloud.db")) {
                if (1 == msgItem.category) {
                    MsgRestoreManager.getInstance().restoreItem(msgItem, cherryPath);
                }
            }

            restoreModule(10, cherryPath);
            ContactFilterHelper.applyRestore(DatabaseManager.instance, cherryPath);
            GroupFilterHelper.applyRestore(DatabaseManager.instance, cherryPath);
            MsgAttachmentRestorer.restore(cherryPath);
        }
        return true;
    }

    /**
     * Unlike sendProgressMessage, reports in every backup mode; the caller picks the message code,
     * such as 501.
     */
    public final void sendTaskProgress(int what, int state, int module, long dealt, long sum,
                                       long sumTime) {
        Handler handler = callbackHandler;
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = what;
            Bundle bundle = new Bundle();
            bundle.putInt("state", state);
            bundle.putInt("module", module);
            bundle.putLong("dealtSize", dealt);
            bundle.putLong("sumSize", sum);
            bundle.putLong("sumTime", sumTime);
            message.setData(bundle);
            callbackHandler.sendMessage(message);
        }
    }

    /**
     * Copies fileName from fromDir to toDir; the restore steps use it to put downloaded databases
     * back into the live directory.
     */
    public final void copyDbFileFrom(String fromDir, String toDir, String fileName) {
        TelviVexUtils.copyFile(fromDir + fileName, toDir + fileName);
    }

    /**
     * Handles every queue item of the given type; types 4 and 5 both use DocFilter. Content is
     * read without a null check for all types but 10. Type 7 points the item at the module zip and
     * unzips it again for each type-7 item.
     */
    public final void restoreModule(int type, String cherryPath) {
        for (int i = 0; i < downloadList.size(); i++) {
            CloudBackUpItem item = downloadList.get(i);
            if (item != null && type == item.type) {
                BackupContent content = item.content;
                CloudMsgItem msgItem = item.msgItem;
                switch (type) {
                    case 1:
                        new PhotoFilter().restore(this, cherryPath, content.value, content, autoRestore);
                        break;
                    case 2:
                        new VideoFilter().restore(this, cherryPath, content.value, content, autoRestore);
                        break;
                    case 3:
                        new AudioFilter().restore(this, cherryPath, content.value, content, autoRestore);
                        break;
                    case 4:
                    case 5:
                        new DocFilter().restore(this, cherryPath, content.value, content, autoRestore);
                        break;
                    case 6:
                        new ExtraDataFilter().restore(this, cherryPath, content.value, content, autoRestore);
                        break;
                    case 7:
                        content.value = dbPath + CookieKeys.moduleZipName;
                        unzipDbFile(dbPath, BackupDbNames.moduleDbName, CookieKeys.moduleZipName);
                        break;
                    case 9:
                        new RecordDataFilter().restore(this, cherryPath, content.value, content, autoRestore);
                        break;
                    case 10:
                        if (msgItem != null && 1 != msgItem.category) {
                            MsgFilter.restore(msgItem, cherryPath);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * State 6 always resumes the upload. Otherwise the user is asked only when the app is in the
     * foreground, online, with no ignore flag, and cloud space is short or a warning exists or was
     * shown. For example, an app in the background resumes even with warnings. Unlisted states in
     * the resume branch, such as 7 and 8, do nothing.
     */
    public final void handleCloudState(int state, int minSpace, int index) {
        if (state == 6) {
            startUploadAt(index);
            return;
        }

        boolean ignoreException = ServiceFlags.ignoreCloudException;
        AppState appState = AppState.getInstance();
        boolean cloudSpaceOk = appState.cloudSpaceOk;
        int warningCount = appState.getWarningCount();
        boolean warningShown = AppState.getInstance().warningShown;
        boolean appInForeground = appState.appInForeground;
        boolean online = AppState.getInstance().state == 2;

        // without a visible problem the interrupted task resumes, otherwise the user is asked
        if (cloudSpaceOk && warningCount == 0 && !warningShown || !appInForeground || ignoreException
                || !online) {
            switch (state) {
                case 0:
                case 1:
                    uploadFromIndex(index);
                    break;
                case 3:
                case 4:
                case 5:
                    startDownloadRun(CloudRestoreThreadPool.getInstance().nextIndex);
                    break;
                case 9:
                    uploadFailedFilesAgain();
                    break;
                case 10:
                    retryDownloadFile();
                    break;
                default:
                    break;
            }
        } else {
            Intent intent = new Intent(this, CloudExceptionDialogActivity.class);
            intent.putExtra("cloud_exception_id", state);
            intent.putExtra("cloud_min_space", minSpace);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Branches first on the action type (backup, restore, message backup) and then on the
     * requested state. A missing key reads as 0, which matches no case. The message-backup case 9
     * starts an automatic restore.
     */
    public final void handleCloudAction(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        int action = bundle.getInt("cloud_action");
        int actionState = bundle.getInt("cloud_action_state");
        if (action == CookieKeys.backupAction) {
            switch (actionState) {
                case 2:
                    AppState.getInstance().isDisabled = false;
                    resumeUpload();
                    break;
                case 6:
                    AppState.getInstance().isDisabled = true;
                    Jucore.getInstance().getS3StorageInstance().CloudCancelUpload();
                    cancelUpload();
                    break;
                case 7:
                    Jucore.getInstance().getS3StorageInstance().CloudCancelUpload();
                    abortBackup();
                    break;
                case 8:
                    uploadFailedFilesAgain();
                    break;
                case 9:
                    resumeOrCancelTask();
                    break;
                default:
                    break;
            }
        } else if (action == CookieKeys.restoreAction) {
            switch (actionState) {
                case 4:
                    AppState.getInstance().isHandled = false;
                    downloadNextFile();
                    break;
                case 8:
                    AppState.getInstance().isHandled = true;
                    Jucore.getInstance().getS3StorageInstance().CloudCancelDownload();
                    cancelDownload();
                    break;
                case 9:
                    Jucore.getInstance().getS3StorageInstance().CloudCancelDownload();
                    stopRestore();
                    break;
                case 10:
                    retryDownloadFile();
                    break;
                case 11:
                    finishUploadPhase();
                    break;
                default:
                    break;
            }
        } else if (action == CookieKeys.msgBackupAction) {
            switch (actionState) {
                case 2:
                case 3:
                    resumeMsgUpload();
                    break;
                case 5:
                    pauseMsgUpload();
                    break;
                case 6:
                    cancelMsgBackup();
                    break;
                case 8:
                    startMsgBackup(0);
                    break;
                case 9:
                    startRestore(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Resets the upload manager's session first and then loads the message queue. The path and
     * mode arguments are not read.
     */
    public boolean loadMsgQueue(Context context, String path, int mode) {
        resetDownloadSession();
        downloadList.loadFromDb(this);
        return false;
    }

    /**
     * Always returns false.
     */
    public boolean isCloudTaskReady() {
        return false;
    }

    public final void beforeConnect() {
    }

    /**
     * Reads AppState.isDisabled, which cancellations set and restoreFromCloud clears.
     */
    public boolean isDisabled() {
        return AppState.getInstance().isDisabled;
    }

    /** A restore step failed for good: handled as 301 (the restore state is reset, 208 reported). */
    public void sendRestoreFailed(Context context) {
        uiHandler.sendEmptyMessage(301);
    }

    public void logInfo(String text) {
        Logger.info(TAG, text);
    }

    public void logDebug(String text) {
        Logger.debug(TAG, text);
    }

    /** The notification id of a chat's unread messages. */
    public static int unreadNotificationId(String groupId) {
        // A null group id maps to 0, and two chats whose ids share a hash code share one
        // notification slot.
        return groupId == null ? 0 : groupId.hashCode();
    }

    /**
     * A client bound under a chat's group id opens that chat: its unread-message notification is
     * removed.
     */
    public void removeUnread(String groupId) {
        if (GenericService.notificationManager != null) {
            // Cancelling an id that has no notification does nothing.
            GenericService.notificationManager.cancel(unreadNotificationId(groupId));
        }
    }

    /**
     * An arriving chat message. shown is true when a screen is bound to its chat: the bound chat
     * screen is handed the message first (with a voice message's download), and one that takes it
     * shows it. Otherwise, unless the chat's notification setting is off (NotificationHelper), it
     * is announced with a notification under the chat's unread id, a friend's or a group's with its own tone, and a
     * vibration (ChatNotifier).
     */
    public void notifyMessage(ChatGroupMessage message, boolean shown, ChatGroup chatGroup,
                              DownloadAdapter adapter, IncomingMessage incomingMessage) {
        // Without the message or its chat group there is nothing to route, so no notification and
        // no vibration.
        if (message == null || chatGroup == null) {
            return;
        }
        MessageListener listener = messageListener;
        if (shown && listener != null && adapter != null) {
            // a voice message: the chat shows it and queues its download
            listener.onSendMessage(null, null, message.jucoreMsgId, chatGroup.groupType, chatGroup.authorityId, adapter,
                    message);
            return;
        }
        // The bound chat screen returns true when it shows the message itself; false falls through
        // to the notification.
        if (shown && listener != null && listener.onMessage(chatGroup, message)) {
            return;
        }
        int notifyType = chatGroup.groupType;
        if (NotificationHelper.isNotificationBlocked(message, notifyType, chatGroup.groupId,
                chatGroup.groupOwnerId)) {
            return;
        }
        NotifySetting setting = NotificationHelper.getNotificationInfo(message.chatterName,
                chatGroup.groupId, notifyType, chatGroup.groupOwnerId);
        // a friend's own text is alertText, a circle's (its custom message content) toneName
        String text = setting == null ? null : setting.alertText != null ? setting.alertText : setting.toneName;
        // A missing text, or one set to "default", falls back to AppNotifier's generic text for
        // the sender.
        if (text == null || text.equalsIgnoreCase("default")) {
            text = AppNotifier.getNotificationText(this, "1", message.chatterName);
        }
        if (GenericService.notificationManager != null && text != null) {
            Intent intent = new Intent("ws.cysano.im.push.notification.CLICK");
            intent.putExtra("msgType", "1");
            intent.putExtra("kexinId", message.kexinId);
            intent.setPackage(getPackageName());
            // The chat's notification id doubles as the request code, so each chat keeps its own
            // PendingIntent. FLAG_IMMUTABLE is required from API 31 on.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                    unreadNotificationId(chatGroup.groupId), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder builder = new NotificationBuilderFactory(this).createBuilder();
            builder.setSmallIcon(R.drawable.welcome_white_icon32);
            builder.setWhen(System.currentTimeMillis());
            builder.setTicker(text);
            builder.setContentTitle(getString(R.string.cysano)).setContentText(text)
                    .setContentIntent(pendingIntent).setAutoCancel(true);
            // A friend's or a group's message sounds as AppNotifier sounds its push: the friend's
            // or the group's own tone (soundId, groupMsgTone: the tone list's position; 0 is Off),
            // or the default sound where there are no settings.
            if (setting == null) {
                builder.setDefaults(Notification.DEFAULT_SOUND);
            } else if (notifyType == 0 && setting.soundId != 0) {
                builder.setSound(AppNotifier.getRingtoneUriById(this, setting.soundId));
            } else if (notifyType >= 1 && notifyType <= 3 && setting.groupMsgTone != 0) {
                builder.setSound(AppNotifier.getRingtoneUriById(this, setting.groupMsgTone));
            }
            // Posting under the chat's id replaces that chat's previous notification instead of
            // stacking a new one.
            GenericService.notificationManager.notify(unreadNotificationId(chatGroup.groupId),
                    builder.build());
        }
        // Runs whenever the message was not blocked, even if no notification was posted.
        ChatNotifier.vibrateForGroupMessage(this, message, chatGroup, notifyType);
    }

    /**
     * True for states 8 (download cancelled) and 9 (restore stopped), which block startDownloadRun
     * and DownloadDbThread.
     */
    public final boolean isDownloadPhase(int state) {
        return state == 8 || state == 9;
    }

    /**
     * True for 6 (cancelled) and 7 (aborted). Note that persistBackupState turns an in-memory 7
     * into 0.
     */
    public final boolean isBackupRunning(int state) {
        return state == 6 || state == 7;
    }

    /**
     * Runs backupMsgCloudDb on its own thread for the given context.
     */
    class MsgCloudBackupThread extends Thread {
        public Context context;

        public MsgCloudBackupThread(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            super.run();
            backupMsgCloudDb(context);
        }
    }

    /**
     * Prepares the message queue and then posts 307. startBclDownloadThread always passes "" as
     * the path.
     */
    class PrepareMsgThread extends Thread {

        public Context context;
        public String filePath;
        public int taskType;

        public PrepareMsgThread(Context context, String bclFullPath, int type) {
            this.context = context;
            this.filePath = bclFullPath;
            this.taskType = type;
        }

        @Override
        public void run() {
            super.run();
            prepareMsgBackup(context, filePath, taskType);
            uiHandler.sendEmptyMessage(307);
        }
    }

    /**
     * Runs the database merge and module restore off the main thread; startStateTask starts it in
     * state 5.
     */
    public class MergeDbThread extends Thread {
        public Context context;

        public MergeDbThread(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            super.run();
            mergeRestoredDb(context);
        }
    }

    /**
     * Downloads the BTL database unless skipBtl is set, then the BCL database, unzipping each into
     * staging. An automatic restore also fetches MSGCloud.db and merges the message list. Between
     * steps a cancel (state 8) or stop (state 9) ends the thread.
     */
    class DownloadDbThread extends Thread {
        public Context context;
        public boolean skipBtl;

        public DownloadDbThread(Context context, boolean skipBtl) {
            this.context = context;
            this.skipBtl = skipBtl;
        }

        @Override
        public void run() {
            super.run();
            if (isDownloadPhase(restoreState)) {
                return;
            }

            int attempt = 0;
            if (!skipBtl) {
                restoreState = 1;
                persistRestoreState(restoreState);
                // Up to three attempts: with failures at i = 0 and 1 the loop retries, and a third
                // failure at i = 2 posts 301. A success ends the loop early.
                for (int i = 0; i < 3 && !downloadBtlDb(context); i++) {
                    if (i == 2) {
                        uiHandler.sendEmptyMessage(301);
                        Logger.info(TAG, "download btl.db error");
                        return;
                    }
                }
                Logger.info(TAG, "download btl.db true");
                unzipDbFile(dbPath, "BTL_2015.db", CookieKeys.btlFileName);
            }

            if (isDownloadPhase(restoreState)) {
                return;
            }

            restoreState = 2;
            persistRestoreState(restoreState);
            for (int i = 0; i < 3 && !downloadBclDb(context); i++) {
                if (i == 2) {
                    uiHandler.sendEmptyMessage(301);
                    Logger.info(TAG, "download bcl.db error");
                    return;
                }
            }
            Logger.info(TAG, "download bcl.db true");
            // The BCL database is unzipped and copied into the live directory before the queue is
            // built from it.
            unzipDbFile(dbPath, "BCL.db", CookieKeys.bclFileName);
            restoreBclDbFile(context);

            if (autoRestore) {
                boolean downloaded = false;
                // Up to three attempts; a third failure posts 209 to the screen and the thread
                // ends without building the queue.
                for (; attempt < 3; attempt++) {
                    downloaded = isMsgCloudMissing(context);
                    if (downloaded) {
                        break;
                    }
                    if (attempt == 2) {
                        sendOtherMessage(209);
                        Logger.info(TAG, "download msg bcl.db error");
                        return;
                    }
                }

                if (downloaded) {
                    Logger.info(TAG, "download msg bcl.db true");
                    downloadList.mergeMsgList();
                }
            }

            // Creates the staging folder, saves the queue against the staged kexin.db and posts
            // 305.
            loadBclAndNotify(context);
        }
    }

    /**
     * Uploads the BTL database on its own thread after abortBackup, ignoring the result. The
     * taskId field is not read in run.
     */
    class BtlUploadThread extends Thread {
        public Context context;
        public int taskId;

        public BtlUploadThread(Context context, int taskId) {
            this.context = context;
            this.taskId = taskId;
        }

        @Override
        public void run() {
            super.run();
            try {
                uploadBtlDb(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With skipBcl false, a failed BCL upload stops the thread before the BTL step. A cancel or
     * abort (states 6 and 7) before either step ends it too.
     */
    class ModuleTransferThread extends Thread {
        public Context context;
        public int taskId;
        public boolean skipBcl;

        public ModuleTransferThread(Context context, int taskId, boolean skipBcl) {
            this.context = context;
            this.taskId = taskId;
            this.skipBcl = skipBcl;
        }

        @Override
        public void run() {
            super.run();
            try {
                if (isBackupRunning(backupState)) {
                    return;
                }
                if (!skipBcl && !backupBclDb(context, taskId)) {
                    return;
                }
                if (isBackupRunning(backupState)) {
                    return;
                }
                backupBtlDb(context, taskId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes its mode as the task id argument of restoreFromCloud. It ends up in the task row's
     * result and as the media filters' taskType.
     */
    class BackupThread extends Thread {
        public int mode = 0;
        public Context context;

        public BackupThread(Context context, int mode) {
            this.context = context;
            this.mode = mode;
        }

        @Override
        public void run() {
            super.run();
            restoreFromCloud(context, mode);
        }
    }

    /**
     * Gives a bound cloud screen direct access to this service instance.
     */
    public class ServiceBinder extends Binder {
        public CMCoreService getService() {
            return CMCoreService.this;
        }
    }

    /**
     * The list screen registers its Callback here; later binds replace the earlier one.
     */
    public class ListenerBinder extends Binder {
        public void setListener(Callback callback) {
            CMCoreService.this.uiCallback = callback;
        }
    }

    /**
     * Both setters store into the same messageListener field, so the last call wins.
     */
    public class ProgressBinder extends Binder {
        public void setListener(MessageListener listener) {
            CMCoreService.this.messageListener = listener;
        }

        public void setProgressListener(MessageListener listener) {
            CMCoreService.this.messageListener = listener;
        }
    }

    /**
     * The action field holds the most recent broadcast action received.
     */
    private class ScreenReceiver extends BroadcastReceiver {
        public String action = null;

        public ScreenReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                screenOff = false;
                Logger.info("AppLockTask", "ScreenBroadcastReceiver: ACTION_SCREEN_ON");
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenOff = true;
                Logger.info("AppLockTask", "ScreenBroadcastReceiver: ACTION_SCREEN_OFF");
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                screenOff = false;
                Logger.info("AppLockTask", "ScreenBroadcastReceiver: ACTION_USER_PRESENT");
            } else if ("ws.cysano.im.model.constant.ACTION_CLOUD_EXCEPTION_DEAL_ACTION".equals(action)) {
                Bundle extras = intent.getExtras();
                handleCloudAction(extras);
            }
        }
    }
}
