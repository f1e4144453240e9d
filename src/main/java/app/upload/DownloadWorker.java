/*
 * Runs every download step on one background looper thread. startThread creates that thread and
 * its handler, and DownloadManager2 posts back through obtainDownloadMessage and
 * sendMessageDelayed. The handler accepts only what 2 and routes on arg1 to one shared
 * DownloadManager2, so queue changes, chunk handling and retries run one after another. A start
 * message leads to the first data request, each received chunk leads to the next request, and a
 * complete task is stored, removed and followed by the next task. Until startThread has run,
 * delayed sends are dropped and obtainDownloadMessage returns null.
 */
package app.upload;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.util.Logger;

public class DownloadWorker {
    /**
     * Null until startThread runs.
     */
    public static DownloadHandler handler;
    public static DownloadManager2 manager = new DownloadManager2();

    public static DownloadManager2 getManager() {
        return manager;
    }

    public static void sendMessageDelayed(Message msg, int delay) {
        if (handler == null) {
            return;
        }
        handler.sendMessageDelayed(msg, delay);
    }

    public static Message obtainDownloadMessage() {
        if (handler == null) {
            return null;
        }
        return handler.obtainMessage();
    }

    /**
     * A non-static inner class, so it is created through a DownloadWorker instance in startThread.
     */
    class DownloadHandler extends Handler {
        public DownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            switch (msg.what) {
                case 2:
                    processMessage(msg);
                    break;
            }
        }

        public void processMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                    getManager().restoreTasks();
                    break;
                case 2:
                    DocTask task = (DocTask) msg.obj;
                    getManager().prepareTask(task);
                    break;
                case 3:
                    getManager().resetRetry();
                    getManager().startCurrentTask();
                    getManager().startDownload();
                    break;
                case 4:
                    // reset counter for retry
                    // start to request data
                    long msgId = msg.arg2;
                    // A nonzero arg2 reschedules through retryLater; zero, as in the message
                    // retryLater posts, resets the count and queues an arg1 5 data request.
                    if (msgId != 0) {
                        getManager().retryLater();
                    } else {
                        getManager().resetRetry();
                        Message m = obtainMessage();
                        m.what = 2;
                        m.arg1 = 5;
                        m.sendToTarget();
                    }
                    break;
                case 5:
                    getManager().requestData();
                    break;
                case 6: {
                    Bundle bundle = msg.getData();
                    byte[] data = bundle.getByteArray("data");
                    // An empty chunk means nothing arrived; waitBeforeRetry sleeps this thread or
                    // moves the task to the back.
                    if (data.length == 0) {
                        getManager().waitBeforeRetry();
                    } else {
                        getManager().saveData(data);
                        getManager().onProgress(data.length);
                        getManager().resetRetry();
                    }

                    // The order matters: cancelDownload runs while running is still true, because
                    // it only closes a running download; finishCurrentTask stores before
                    // removeHeadTask deletes the file and nulls currentTask; and clearRunning
                    // precedes executeDownloadTask, which returns early while running.
                    if (getManager().isComplete()) {
                        getManager().cancelDownload();
                        getManager().finishCurrentTask();
                        getManager().removeHeadTask();
                        getManager().clearRunning();
                        getManager().executeDownloadTask();
                    } else {
                        // The next chunk is requested at the new offset.
                        getManager().requestData();
                    }
                }
                break;
                case 8:
                    getManager().startDownload();
                    break;
                // Stops without removing the task, so a later arg1 14 resume restarts the same
                // head.
                case 15:
                    getManager().cancelDownload();
                    getManager().clearRunning();
                    break;
                case 10: {
                    DocTask dt = (DocTask) msg.obj;
                    getManager().removeTask(dt);
                }
                break;
                case 16: {
                    Bundle b = msg.getData();
                    // The bundle key "msgId" carries the taskKey that updateTaskSize matches.
                    long taskKey = b.getLong("msgId");
                    int length = b.getInt("length");
                    getManager().updateTaskSize(taskKey, length);
                }
                break;
                case 18:
                    long hasSend = msg.getData().getLong("dataSize");
                    getManager().updateCurrentSize(hasSend);
                    break;
                case 7:
                    getManager().skipToNextTask();
                    break;
                case 17:
                    getManager().onVoiceReady();
                    break;
                case 14:
                    Logger.info("Download", "resume download task");
                    getManager().executeDownloadTask();
                    break;
                default:
                    break;
            }
        }
    }

    public void startThread() {
        HandlerThread sendTaskThread = new HandlerThread("cysano_download_process_Thread");
        sendTaskThread.start();
        // start() has to run before getLooper() so a looper exists; each call starts a new thread
        // and replaces the static handler.
        handler = new DownloadHandler(sendTaskThread.getLooper());
    }

    public void setCallbackHandler(Handler callback) {
        getManager().callbackHandler = callback;
    }
}
