package app.upload;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.telvivex.db.TransferTaskTable;
import app.core.AppState;

/**
 * Posts commands to the two worker threads. Each post asks the worker for a Message; when it
 * returns null, the command is dropped silently.
 */
public class MessageDispatcher {
    /**
     * Cleared by pause and set by resume. resumeIfNeeded re-posts only while this is false and the
     * app is busy.
     */
    public static boolean needHandle = true;

    public static void registerHandler(Handler handler) {
        UploadManager.setHandler(handler);
        DownloadManager2.setHandler(handler);
    }

    /**
     * Both workers are stored in AppState, where attachHandler and the message helpers reach them.
     */
    public static void initWorkers() {
        AppState.phoneHelper = new UploadController();
        AppState.phoneHelper.startThread();
        AppState.callManager = new DownloadWorker();
        AppState.callManager.startThread();
    }

    public static void releaseWorkers() {
        UploadManager.reset();
        DownloadManager2.clearHandler();
    }

    public static void notifyRefresh() {
        postDocRefresh();
    }

    public static void resumeIfNeeded() {
        if (AppState.getInstance() != null && AppState.getInstance().isBusy) {
            if (!needHandle) {
                postPhotoRefresh();
                postDocRefresh();
            }
        }
    }

    public static void pause() {
        // The flag is cleared before posting, so a resumeIfNeeded racing with pause already sees
        // the paused state.
        needHandle = false;

        /* post message to pause current task */
        postPhotoRefresh();

        postDocRefresh();
    }

    public static void postDocRefresh() {
        Message docMsg = DownloadWorker.obtainDownloadMessage();
        if (docMsg != null) {
            docMsg.what = 2;
            docMsg.arg1 = 14;
            docMsg.sendToTarget();
        }
    }

    public static void postPhotoRefresh() {
        Message photoMsg = UploadController.obtainUploadMessage();

        if (photoMsg != null) {
            photoMsg.what = UploadController.TYPE_HANDLE_RECEIVE;
            photoMsg.arg1 = UploadController.ON_UPLOADER_PROCESSQUEUE;
            photoMsg.sendToTarget();
        }
    }

    public static void postPhotoCancel() {
        Message photoMsg = UploadController.obtainUploadMessage();
        if (photoMsg != null) {
            photoMsg.what = UploadController.TYPE_HANDLE_RECEIVE;
            photoMsg.arg1 = UploadController.ON_SEND_NOTIFY_CANCEL;
            photoMsg.sendToTarget();
        }
    }

    public static void resume() {
        needHandle = true;

        /* post message to resume current task */
        postPhotoResume();

        postDocResume();
    }

    public static void postDocResume() {
        Message docMsg = DownloadWorker.obtainDownloadMessage();
        if (docMsg != null) {
            docMsg.what = 2;
            docMsg.arg1 = 15;
            docMsg.sendToTarget();
        }
    }

    public static void postPhotoResume() {
        Message photoMsg = UploadController.obtainUploadMessage();
        if (photoMsg != null) {
            photoMsg.what = UploadController.TYPE_HANDLE_RECEIVE;
            photoMsg.arg1 = UploadController.ON_UPLOADER_CLOSE_WALKIETALKIE;
            photoMsg.sendToTarget();
        }
    }

    /**
     * Posts the resume codes but leaves needHandle untouched. The task rows for taskId are deleted
     * after the posts.
     */
    public static void resumeAndNotify(int taskId) {
        postPhotoResume();

        postDocResume();

        TransferTaskTable.deleteTasksByAuthority(taskId);
    }

    /**
     * The user's account is gone (deactivated or destroyed): the current transfers are paused and
     * the user's queued task rows are deleted, so nothing resumes them.
     */
    public static void cancelUserTasks(int userId) {
        pause();
        TransferTaskTable.deleteTasksByAuthority(userId);
    }

    /**
     * Either worker may still be null here. Only those already created get the handler.
     */
    public static void attachHandler(Handler handler) {
        if (AppState.phoneHelper != null) {
            AppState.phoneHelper.setCallbackHandler(handler);
        }

        if (AppState.callManager != null) {
            AppState.callManager.setCallbackHandler(handler);
        }
    }

    public static void postStartAll() {
        Message photoMsg = UploadController.obtainUploadMessage();
        if (photoMsg != null) {
            photoMsg.what = UploadController.TYPE_HANDLE_RECEIVE;
            photoMsg.arg1 = 1;
            photoMsg.sendToTarget();
        }

        Message docMsg = DownloadWorker.obtainDownloadMessage();
        if (docMsg != null) {
            docMsg.what = 2;
            docMsg.arg1 = 1;
            docMsg.sendToTarget();
        }
    }

    public static void postPhotoSizeUpdate(long itemId, int newSize) {
        Message msg = UploadController.obtainUploadMessage();
        if (msg == null) {
            return;
        }

        Bundle extras = new Bundle();
        // The photo worker reads the id under "id". The document worker's size update uses
        // "msgId", so each receiver must read its own key.
        extras.putLong("id", itemId);
        extras.putInt("length", newSize);
        msg.what = UploadController.TYPE_HANDLE_RECEIVE;
        msg.arg1 = UploadController.ON_UPLOADER_WALKIETALKIE_RESULT;
        msg.setData(extras);
        msg.sendToTarget();
    }

    public static void postPhotoTask(UploadTask task) {
        Message msg = UploadController.obtainUploadMessage();
        if (msg == null) {
            return;
        }

        msg.what = UploadController.TYPE_HANDLE_RECEIVE;
        msg.arg1 = UploadController.ON_UPLOADER_NEW_TASK;
        msg.obj = task;
        msg.sendToTarget();
    }

    public static void postPhotoRemove(UploadTask task) {
        Message msg = UploadController.obtainUploadMessage();
        if (msg == null) {
            return;
        }

        msg.what = UploadController.TYPE_HANDLE_RECEIVE;
        msg.arg1 = UploadController.ON_UPLOADER_CANCELLED;
        msg.obj = task;
        msg.sendToTarget();
    }

    public static void postDocTask(DocTask docTask) {
        Message msg = DownloadWorker.obtainDownloadMessage();
        if (msg == null) {
            return;
        }

        msg.what = 2;
        msg.arg1 = 2;
        msg.obj = docTask;
        msg.sendToTarget();
    }

    public static void postDocRemove(DocTask docTask) {
        Message msg = DownloadWorker.obtainDownloadMessage();
        if (msg == null) {
            return;
        }

        msg.what = 2;
        msg.arg1 = 10;
        msg.obj = docTask;
        msg.sendToTarget();
    }

    public static void postDocSizeUpdate(long id, int newSize) {
        Message msg = DownloadWorker.obtainDownloadMessage();
        if (msg == null) {
            return;
        }

        Bundle extras = new Bundle();
        extras.putLong("msgId", id);
        extras.putInt("length", newSize);
        msg.what = 2;
        msg.arg1 = 16;
        msg.setData(extras);
        msg.sendToTarget();
    }
}
