/*
 * Turns messages posted to the core service into the next step of cloud backup and restore,
 * choosing the step by msg.what on the handler's Looper thread. Upload results (101 for files, 103
 * for message files) free a pool slot, update progress or set a pending flag, and then either
 * start the item at the pool's nextIndex or move to the next phase once every item is handed out
 * and the pool is idle. Restore results (201) and message-thread results (203) follow the same
 * pattern with the restore pool and a retry count keyed by errno. Each branch reads and writes
 * shared service fields such as dealtSize, totalSize and the download list.
 */
package app.broadcast;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.core.AppState;
import app.cloud.transfer.CloudBackUpThreadPool;
import app.cloud.transfer.CloudRestoreThreadPool;
import app.cloud.transfer.item.CloudBackUpItem;
import app.util.Logger;
import ws.cysano.im.service.CMCoreService;

public class ServiceMessageHandler extends Handler {
    public final CMCoreService service;

    public ServiceMessageHandler(CMCoreService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            case 101:
                // arg1 is the index into the download list, obj a Boolean success flag, and an
                // arg2 of -1 skips the progress update.
                int index = msg.arg1;
                boolean result = ((Boolean) msg.obj).booleanValue();
                int dealNum = msg.arg2;
                CMCoreService.callSendTaskMessage(this.service, 313);
                // The slot is freed before the isIdle check below, so this finished upload is not
                // counted among the active threads.
                CloudBackUpThreadPool.getInstance().release();
                Logger.info(CMCoreService.getTag(), "S3CloudUploadResult  completed handler :" + result + ", index" + index);
                if (result) {
                    if (dealNum != -1) {
                        CloudBackUpItem cloudUploadItem = CMCoreService.getDownloadList(this.service).get(index);
                        // Progress is reported with the service-wide dealtSize and totalSize, not
                        // with sizes taken from the item itself.
                        CMCoreService.callUpdateUploadProgress(this.service, cloudUploadItem, this.service.dealtSize, this.service.totalSize);
                    }
                } else {
                    // A failure does not stop the loop: it sets the pending-file flag, and
                    // scheduling still continues below.
                    CloudBackUpThreadPool.getInstance().setPendingFile(true);
                    Logger.info(CMCoreService.getTag(), "Upload failed. index next = " + CloudBackUpThreadPool.getInstance().nextIndex);
                }
                // When AppState is disabled, the result above is still recorded but no further
                // item is started.
                if (AppState.getInstance().isDisabled) {
                    return;
                }
                int nextIndex = CloudBackUpThreadPool.getInstance().nextIndex;
                // Reaching the list size means every item has been handed out; with 5 items and
                // nextIndex 5, nothing new starts, and only a message that finds the pool idle
                // moves to the next phase.
                if (nextIndex >= CMCoreService.getDownloadList(this.service).size()) {
                    if (!CloudBackUpThreadPool.getInstance().isIdle()) {
                        Logger.info(CMCoreService.getTag(), "All normal file is in thread pool.exist other alive thread = " + CloudBackUpThreadPool.getInstance().getActiveCount());
                        return;
                    } else if (CMCoreService.getMsgDownloadList(this.service) == null || CMCoreService.getMsgDownloadList(this.service).size() <= 0) {
                        CMCoreService.callRetryUploadCheck(this.service);
                        return;
                    } else {
                        CMCoreService.callSwitchToMsgList(this.service);
                        return;
                    }
                } else {
                    CMCoreService.callUploadFromIndex(this.service, nextIndex);
                    return;
                }
            case 102:
                // obj must be a Long here; it is unboxed and passed to finishBackup.
                this.service.finishBackup(((Long) msg.obj).longValue());
                return;
            case 103:
                // Same layout as 101 but for message files: no 313 notification is sent, and a
                // failure sets the pending-msg flag instead of the pending-file flag.
                int msgIndex = msg.arg1;
                boolean msgResult = ((Boolean) msg.obj).booleanValue();
                int msgDealNum = msg.arg2;
                CloudBackUpThreadPool.getInstance().release();
                if (msgResult) {
                    if (msgDealNum != -1) {
                        CloudBackUpItem msgUploadItem = CMCoreService.getDownloadList(this.service).get(msgIndex);
                        CMCoreService.callUpdateUploadProgress(this.service, msgUploadItem, this.service.dealtSize, this.service.totalSize);
                    }
                } else {
                    CloudBackUpThreadPool.getInstance().setPendingMsg(true);
                    Logger.info(CMCoreService.getTag(), "Upload msg file failed .next index = " + CloudBackUpThreadPool.getInstance().nextIndex);
                }
                if (AppState.getInstance().isDisabled) {
                    return;
                }
                int msgNextIndex = CloudBackUpThreadPool.getInstance().nextIndex;
                // Bounds are checked against the same download list that the file branch uses.
                if (msgNextIndex >= CMCoreService.getDownloadList(this.service).size()) {
                    if (!CloudBackUpThreadPool.getInstance().isIdle()) {
                        Logger.info(CMCoreService.getTag(), "All msg file is in thread pool .exist other alive thread = " + CloudBackUpThreadPool.getInstance().getActiveCount());
                        return;
                    } else if (CloudBackUpThreadPool.getInstance().isPendingMsg()) {
                        CMCoreService.callHandleCloudState(this.service, 9, 0, 0);
                        return;
                    } else {
                        this.service.startBackupFlow(this.service);
                        return;
                    }
                } else {
                    CMCoreService.callStartUploadAt(this.service, msgNextIndex);
                    return;
                }
            case 104:
                // The pending-file flag is captured before cancelMsgBackup so that it can be set
                // again after the list swap below.
                boolean isRunnable = CloudBackUpThreadPool.getInstance().isPendingFile();
                this.service.cancelMsgBackup();
                // Only pending mode 1 swaps back: the mode returns to 0, the file index and
                // download list revert to the saved previous ones, AppState.logger points at that
                // list, and the retry check runs; any other mode ends here.
                if (CMCoreService.getPendingMode(this.service) == 1) {
                    CMCoreService.setPendingMode(this.service, 0);
                    CMCoreService.setFileIndex(this.service, CMCoreService.getPreviousIndex(this.service));
                    CMCoreService.setDownloadList(this.service, CMCoreService.getPreviousList(this.service));
                    AppState.getInstance().logger = CMCoreService.getDownloadList(this.service);
                    if (isRunnable) {
                        CloudBackUpThreadPool.getInstance().setPendingFile(true);
                    }
                    CMCoreService.callRetryUploadCheck(this.service);
                    return;
                }
                return;
            case 105:
                // Codes 105, 106, 205 and 207 map straight to cloud states 1, 6, 4 and 5, and only
                // 207 passes arg1 through.
                CMCoreService.callHandleCloudState(this.service, 1, 0, 0);
                return;
            case 106:
                CMCoreService.callHandleCloudState(this.service, 6, 0, 0);
                return;
            case 201:
                // Restore result with the same layout as 101; 314 is sent and the restore slot is
                // released before anything else happens.
                boolean restoreResult = ((Boolean) msg.obj).booleanValue();
                int restoreIndex = msg.arg1;
                int restoreDealNum = msg.arg2;
                CMCoreService.callSendTaskMessage(this.service, 314);
                CloudRestoreThreadPool.getInstance().releaseSlot();
                if (restoreResult) {
                    if (restoreDealNum != -1) {
                        CloudBackUpItem cloudDownloadItem = CMCoreService.getDownloadList(this.service).get(restoreIndex);
                        CMCoreService.callUpdateDownloadProgress(this.service, cloudDownloadItem, this.service.dealtSize, this.service.totalSize);
                    }
                } else {
                    // A failed download pauses the restore pool.
                    CloudRestoreThreadPool.getInstance().setPaused(true);
                }
                // While AppState.isHandled is set, the result is recorded but no next download is
                // started.
                if (AppState.getInstance().isHandled) {
                    return;
                }
                // A success always advances from this index, and a failure also advances when
                // auto-restore is on.
                if (restoreResult) {
                    CMCoreService.callDownloadNextOrFinish(this.service, restoreIndex);
                    return;
                }
                if (CMCoreService.isAutoRestore(this.service)) {
                    CMCoreService.callDownloadNextOrFinish(this.service, restoreIndex);
                    return;
                }
                // without auto-restore a failed item only moves on while the list is not empty
                if (CMCoreService.getDownloadList(this.service).size() == 0) {
                    return;
                }
                CMCoreService.callDownloadNextOrFinish(this.service, restoreIndex);
                return;
            case 202:
                // State is persisted first; then dealtSize resets to 0 and totalSize is recomputed
                // over the whole download list, so progress restarts at zero of the new total
                // before the merge thread begins.
                CMCoreService.callPersistBclState(this.service);
                this.service.dealtSize = 0L;
                this.service.totalSize = CMCoreService.callComputeDownloadSize(this.service, CMCoreService.getDownloadList(this.service));
                // MergeDbThread is an inner class, so it is created through the service instance.
                this.service.new MergeDbThread(this.service).start();
                return;
            case 203:
                int threadIndex = msg.arg1;
                boolean threadResult = ((Boolean) msg.obj).booleanValue();
                // In this case arg2 is the errno key for the attempt counter, not a deal count.
                int errno = msg.arg2;
                if (threadResult) {
                    // On success the attempt count for this errno resets and the next index
                    // starts; past the last item 204 is posted to this handler, e.g. with a list
                    // of size 3, threadIndex 2 gives 3 >= 3.
                    CMCoreService.callResetAttempts(this.service, errno);
                    if (threadIndex + 1 >= CMCoreService.getDownloadList(this.service).size()) {
                        sendEmptyMessage(204);
                        return;
                    } else {
                        CMCoreService.callStartMsgThread(this.service, threadIndex + 1);
                        return;
                    }
                } else if (CMCoreService.callIncrementAttempts(this.service, errno) < 3) {
                    CMCoreService.callStartMsgThread(this.service, threadIndex);
                    return;
                } else {
                    this.service.isDisabled();
                    return;
                }
            case 204:
                this.service.sendRestoreFailed(this.service);
                return;
            case 205:
                CMCoreService.callHandleCloudState(this.service, 4, 0, 0);
                return;
            case 207:
                CMCoreService.callHandleCloudState(this.service, 5, msg.arg1, 0);
                return;
            default:
                // Codes 301 to 311 go through this nested switch; 302, 309 and any other value
                // fall to the default, which does nothing.
                switch (what) {
                    case 301:
                        // restoreState is set to 0 and persisted, then a 208 progress message with
                        // all sizes at zero is sent.
                        this.service.restoreState = 0;
                        CMCoreService.callPersistRestoreState(this.service, this.service.restoreState);
                        CMCoreService.callSendTaskProgress(this.service, 208, 0, 0, 0L, 0L, 0L);
                        return;
                    case 303:
                        this.service.startDownloadThread(this.service);
                        return;
                    case 304:
                        this.service.startFileUpload((Context) this.service, this.service.backupMode);
                        return;
                    case 305:
                        this.service.startRestoreDownload(this.service);
                        return;
                    case 306:
                        this.service.finishRestore((Context) this.service);
                        return;
                    case 307:
                        // The message upload starts with the service's current pending mode.
                        this.service.startMsgUpload((Context) this.service, CMCoreService.getPendingMode(this.service));
                        return;
                    case 308:
                        CMCoreService.callStartMsgBackupThread(this.service, this.service);
                        return;
                    case 310:
                        this.service.startMsgDownloadIfAny();
                        return;
                    case 311:
                        this.service.clearAllCloudState();
                        return;
                    default:
                        return;
                }
        }
    }
}
