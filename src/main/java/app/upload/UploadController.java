/*
 * Runs the upload steps on one background looper thread: startThread creates the thread and the
 * static handler, and each event arrives as a Message with what set to TYPE_HANDLE_RECEIVE, the
 * event code in arg1, and results or lengths in arg2 or a Bundle. UploadHandler turns each event
 * into calls on the single shared UploadManager. Many of those calls post the next event back to
 * this same handler. A normal task moves through EXECUTE, CREATED, STARTED and CONTINUE, then
 * DATA_SUCCEED repeatedly until its offset reaches the content length.
 */
package app.upload;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.util.Logger;

public class UploadController {
    /**
     * One manager for the whole process; every handler case reaches it through getUploadManager.
     */
    public static UploadManager uploadManager = new UploadManager();

    /**
     * Null until startThread runs; while null, obtainUploadMessage returns null and sendDelayed
     * drops its message.
     */
    public static UploadHandler handler;

    /**
     * The only what value UploadHandler acts on; messages with any other what are ignored.
     */
    public static final int TYPE_HANDLE_RECEIVE = 1;

    public static final int ON_UPLOADER_NEW_TASK = 2;
    public static final int ON_UPLOADER_EXECUTE = 3;
    public static final int ON_UPLOADER_RECREATE = 4;
    public static final int ON_UPLOADER_CREATED = 5;
    public static final int ON_UPLOADER_RETRY = 6;
    public static final int ON_UPLOADER_STARTED = 7;
    public static final int ON_UPLOADER_CONTINUE = 8;
    public static final int ON_UPLOADER_DATA_SUCCEED = 9;
    public static final int ON_UPLOADER_CLOSED = 10;
    public static final int ON_UPLOADER_DATA_FAILED = 11;
    public static final int ON_UPLOADER_CANCELLED = 12;
    /**
     * Not handled here; UploadManager.updateRecordTime puts it in arg1 of messages sent to
     * UploadManager's own static handler.
     */
    public static final int ON_UPDATE_RECORDING_TIME = 19;
    public static final int ON_UPLOADER_PROCESSQUEUE = 14;
    public static final int ON_UPLOADER_CLOSE_WALKIETALKIE = 15;
    public static final int ON_UPLOADER_WALKIETALKIE_RECORDING = 16;
    public static final int ON_UPLOADER_WALKIETALKIE_RESULT = 17;

    /**
     * The ON_SEND codes are what UploadManager puts in arg1 when it reports cancel, progress and
     * completion to its own static handler; ON_SEND_NOTIFY_CANCEL is also handled by UploadHandler
     * below.
     */
    public static final int ON_SEND_NOTIFY_CANCEL = 18;
    public static final int ON_SEND_UPLOAD_PROGRESS = 13;
    public static final int ON_SEND_UPLOAD_COMPLETE = 5;

    public static UploadManager getUploadManager() {
        return uploadManager;
    }

    /**
     * The message is bound to the upload thread, so sendToTarget runs it there; callers must not
     * use the result before startThread has run.
     */
    public static Message obtainUploadMessage() {
        if (handler == null) {
            return null;
        }
        return handler.obtainMessage();
    }


    /**
     * Each call starts a new HandlerThread and replaces the static handler, so later messages go
     * to the newest thread.
     */
    public void startThread() {
        HandlerThread handlerThread = new HandlerThread("cysano_upload_process_Thread");
        handlerThread.start();

        handler = new UploadHandler(handlerThread.getLooper());
    }

    /**
     * Stored on the manager, which posts completion work to it only when UploadManager's static
     * handler is null.
     */
    public void setCallbackHandler(Handler callbackHandler) {
        uploadManager.callbackHandler = callbackHandler;
    }


    class UploadHandler extends Handler {
        public UploadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TYPE_HANDLE_RECEIVE:
                    this.handleUploaderMessage(msg);
                    break;
                default:
                    break;
            }
        }


        public void handleUploaderMessage(Message msg) {
            // arg1 selects the event; case 1 has the same value as TYPE_HANDLE_RECEIVE and reloads
            // persisted tasks into the queue.
            switch (msg.arg1) {
                case 1:
                    getUploadManager().restoreTasks();
                    break;
                case ON_UPLOADER_NEW_TASK: {
                    Logger.error("handleUploaderCB", "ON_UPLOADER_NEW_TASK !");
                    UploadTask task = (UploadTask) msg.obj;
                    // dispatchTask prepares and queues the task, then tries to start the queue.
                    getUploadManager().dispatchTask(task);
                }
                break;
                case ON_UPLOADER_PROCESSQUEUE:
                    getUploadManager().processQueue();
                    break;
                // EXECUTE starts a fresh attempt for the head task, so the retry counter is
                // cleared before the uploader object is created.
                case ON_UPLOADER_EXECUTE:
                    Logger.error("handleUploaderCB", "ON_UPLOADER_EXECUTE !");
                    getUploadManager().resetRetryCount();
                    getUploadManager().createUpload();
                    break;
                // RECREATE comes from scheduleRecreate after a failed create and keeps the retry
                // count, so each attempt waits longer.
                case ON_UPLOADER_RECREATE:
                    Logger.error("handleUploaderCB", "ON_UPLOADER_RECREATE !");
                    getUploadManager().createUpload();
                    break;
                case ON_UPLOADER_CREATED:
                    // arg2 is the create result; 0 means success, after which the object id from
                    // the Bundle is stored on the task and persisted before the upload starts.
                    if (msg.arg2 == 0) {
                        Logger.error("handleUploaderCB", "ON_UPLOADER_CREATED !");
                        getUploadManager().resetRetryCount();

                        Bundle data = msg.getData();
                        long objectId = data
                                .getLong("objectId");

                        getUploadManager().saveObjectId(objectId);

                        getUploadManager().startUploader();

                    } else if (msg.arg2 == -70867086) {
                        // For this one nonzero code the open upload is closed before the create is
                        // retried; any other nonzero code retries without closing.
                        getUploadManager().closeUpload();
                        getUploadManager().scheduleRecreate();
                    } else {
                        getUploadManager().scheduleRecreate();
                    }
                    break;
                case ON_UPLOADER_RETRY:
                    // RETRY comes from scheduleRetry and only calls StartUpload again, reusing the
                    // object already created.
                    getUploadManager().startUploader();
                    break;
                case ON_UPLOADER_STARTED:
                    // arg2 0 means the upload started; nAckedContentLength is how much was already
                    // acknowledged, so sending resumes there. Example: contentLength 1000 with 400
                    // acknowledged gives offset 400 and lastPercent 40.
                    if (msg.arg2 == 0) {
                        Logger.error("handleUploaderCB", "ON_UPLOADER_STARTED !");

                        Bundle data = msg.getData();
                        long nAckedContentLength = data.getLong("nAckedContentLength");

                        getUploadManager().setOffset((int) nAckedContentLength);
                        getUploadManager().resetRetryCount();

                        // CONTINUE is posted instead of called, so it runs after this message
                        // returns, behind any message already queued.
                        Message newMsg = obtainMessage();
                        newMsg.what = TYPE_HANDLE_RECEIVE;
                        newMsg.arg1 = ON_UPLOADER_CONTINUE;
                        newMsg.sendToTarget();

                        getUploadManager().recording = true;
                        // Sends a cancel notice only if sendPending is already true.
                        getUploadManager().notifyCancel();
                    } else {
                        // A failed start is retried with a growing delay, or the task goes to the
                        // queue tail after more than 15 retries.
                        getUploadManager().scheduleRetry();
                    }
                    break;
                case ON_UPLOADER_CONTINUE: {
                    // If the acknowledged length already covers the content, no data is sent;
                    // isUploadFinished has already marked the task finished and reported
                    // completion.
                    if (getUploadManager().isUploadFinished()) {
                        Logger.info("UPLOAD", "Closed even not upload data!");
                        getUploadManager().closeUpload();
                        getUploadManager().deleteCurTask();
                        getUploadManager().clearRunning();
                        getUploadManager().processQueue();
                    } else {
                        getUploadManager().uploadData();
                    }
                }
                break;
                case ON_UPLOADER_DATA_SUCCEED: {
                    // arg2 is the number of bytes just accepted; the offset moves by that amount,
                    // then the task either finishes or sends its next chunk.
                    getUploadManager().increaseOffset(msg.arg2);
                    if (getUploadManager().isUploadFinished()) {
                        // closeUpload has to come before clearRunning, because it only closes the
                        // uploader while running is true; deleteCurTask then drops the head and
                        // processQueue starts the next task.
                        getUploadManager().closeUpload();
                        getUploadManager().deleteCurTask();
                        getUploadManager().clearRunning();
                        getUploadManager().processQueue();
                    } else {
                        getUploadManager().uploadData();
                    }
                }
                break;
                case ON_UPLOADER_CLOSED:
                    Logger.error("UPLOAD", "the upload is already close per some exception or unknow reason!");
                    // The upload was closed from outside this flow; the current task goes to the
                    // tail and the new head is started.
                    getUploadManager().rotateQueue();
                    break;
                case ON_UPLOADER_DATA_FAILED:
                    // DATA_FAILED is posted 200 ms after UploadData returns -1, and it resends
                    // retryBuffer at the same offset.
                    getUploadManager().uploadPendingBuffer();
                    break;
                case ON_UPLOADER_CANCELLED: {
                    Logger.error("handleUploaderCB", "ON_UPLOADER_CANCELLED !");
                    UploadTask task = (UploadTask) msg.obj;
                    // Cancelling the current task leaves running false, so processQueue can start
                    // the next task; cancelling a task further back only removes that task.
                    getUploadManager().cancelTask(task);
                    getUploadManager().processQueue();
                }
                break;

                case ON_UPLOADER_CLOSE_WALKIETALKIE:
                    // Ends the walkie-talkie stream without removing the task from the queue or
                    // starting another task.
                    getUploadManager().closeUpload();
                    getUploadManager().clearRunning();
                    break;
                case ON_UPLOADER_WALKIETALKIE_RECORDING: {
                    // For type 4 tasks the audio arrives in these messages instead of a file: a
                    // non-empty byte array is sent at the current offset, and a timeLength of -1
                    // means there is no time update.
                    Bundle data = msg.getData();
                    byte[] b = data.getByteArray("data");
                    if (b.length != 0) {
                        getUploadManager().setPendingBuffer(b);
                        getUploadManager().uploadInitialBuffer();
                    }
                    int time = data.getInt("timeLength");
                    if (time != -1) {
                        getUploadManager().updateRecordTime(time);
                    }
                }
                break;
                case ON_UPLOADER_WALKIETALKIE_RESULT: {
                    Bundle data = msg.getData();
                    // The final length of a walkie-talkie recording, matched by message id; once
                    // the offset reaches it, the task completes like any other.
                    long objectId = data.getLong("id");
                    int length = data.getInt("length");
                    getUploadManager().setWalkieTalkieLength(objectId, length);
                    if (getUploadManager().isUploadFinished()) {
                        getUploadManager().closeUpload();
                        getUploadManager().deleteCurTask();
                        getUploadManager().clearRunning();
                        getUploadManager().processQueue();
                    }
                }
                break;
                case ON_SEND_NOTIFY_CANCEL:
                    // sendPending is set first because notifyCancel does nothing while it is
                    // false.
                    getUploadManager().sendPending = true;
                    getUploadManager().notifyCancel();
                    break;
                default:
                    ;
            }
        }

    }


    /**
     * Runs msg after delay milliseconds; if there is no handler, the message is dropped without
     * notice.
     */
    public static void sendDelayed(Message newMsg, int delay) {
        if (handler == null) {
            return;
        }

        handler.sendMessageDelayed(newMsg, delay);
    }
}
