/*
 * Keeps the queue of pending uploads and moves one of them at a time through the Jucore content
 * uploader. New tasks are prepared into a temporary file, added to tasks, and persisted as
 * serialized bytes in TransferTaskTable so that restoreTasks can rebuild the queue. The head
 * element is the one being uploaded: it is held in curTask, and running marks it as in progress.
 * processQueue starts the head and posts EXECUTE to UploadController's handler, whose later events
 * call createUpload, startUploader, uploadData and the offset methods here; a task ends through
 * deleteCurTask or rotateQueue, each followed by processQueue. Progress, completion and recording
 * time go to a separate static handler set with setHandler.
 */
package app.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Vector;

import app.core.AppState;
import app.core.FileLog;
import app.core.im.model.voice.MessageSender;
import app.model.net.AppPaths;
import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.TransferTaskTable;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.Jucore;

public class UploadManager {
    /**
     * Order is work order: processQueue starts index 0, deleteCurTask removes index 0, and
     * rotateQueue moves it to the end.
     */
    public Vector<UploadTask> tasks = new Vector<UploadTask>();
    /**
     * Set from the head by processQueue and cleared by deleteCurTask; most methods do nothing
     * while it is null.
     */
    public UploadTask curTask = null;
    /**
     * True from the moment processQueue starts a task until clearRunning; while true, processQueue
     * starts nothing and closeUpload really closes the uploader.
     */
    public boolean running = false;
    /**
     * While true, notifyCancel sends ON_SEND_NOTIFY_CANCEL; closeUpload and a new type 4 task
     * clear it.
     */
    public boolean sendPending = false;
    public boolean recording = false;
    public boolean voiceMode = false;

    /**
     * pendingBuffer holds the latest walkie-talkie audio; retryBuffer holds a chunk whose
     * UploadData returned -1, and uploadPendingBuffer resends it until it is accepted.
     */
    public byte[] pendingBuffer = null;
    public byte[] retryBuffer = null;

    public Handler callbackHandler = null;
    /**
     * Attempts since the last reset; nextRetryDelay grows the delay from it, and scheduleRecreate
     * and scheduleRetry give up after more than 10 and 15 attempts.
     */
    public int retryCount = 0;

    /**
     * Last reported percentage; increaseOffset uses it to report only when a 4 percent step is
     * crossed.
     */
    public int lastPercent;
    /**
     * Bytes of curTask that have been acknowledged; UploadData sends from this position, and it is
     * also TransferFileState's read position.
     */
    public int offset;

    public boolean enabled = true;

    public UploadManager() {
        // Clears the static progress handler, so a new manager reports nothing until setHandler is
        // called.
        setHandler(null);
    }

    /**
     * Gives each new task objectId -1, which makes createUpload create a new object, and error 0,
     * then prepares it by type: types 1 and 7 share a path, 4 and 6 are only queued, and 5 or an
     * unlisted type is never queued.
     */
    public void dispatchTask(UploadTask task) {
        if (task == null) {
            Logger.error("cancelUpload", "newTask == null !");
            return;
        }
        task.objectId = -1;
        task.errorCode = 0;
        switch (task.type) {
            case 0:
                uploadText(task);
                break;
            case 1:
                uploadImage(task);
                break;
            case 7:
                uploadImage(task);
                break;
            case 3:
                uploadVoice(task);
                break;
            case 2:
                uploadFile(task);
                break;
            case 8:
                uploadDocument(task);
                break;
            case 4:
            case 6:
                prepareTask(task);
                break;
            case 5:
                break;
        }
    }

    public void uploadDocument(UploadTask task) {
        // Writes the encrypted document to a new temporary .up path named from the current time.
        // An IOException is only logged, and the task is still queued unless contentLength is 0.
        task.filePath = AppPaths.tempDir + String.valueOf(System.currentTimeMillis()) + ".up";
        try {
            new UploaderTaskDeal().encryptDocument(task);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("Upload", "dealing document data failed!");
        }
        if (task.contentLength == 0)
            return;
        enqueueTask(task);
    }

    public void uploadFile(UploadTask task) {
        // Same as uploadDocument but with encryptMap, and the task is queued even when
        // contentLength is 0; processQueue drops such a task later.
        task.filePath = AppPaths.tempDir + String.valueOf(System.currentTimeMillis()) + ".up";
        try {
            new UploaderTaskDeal().encryptMap(task);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("Upload", "dealing data failed!");
        }
        enqueueTask(task);
    }

    public void uploadText(UploadTask task) {
        // Same pattern with encryptPhoto; tasks whose contentLength is 0 are not queued.
        task.filePath = AppPaths.tempDir + String.valueOf(System.currentTimeMillis()) + ".up";
        try {
            new UploaderTaskDeal().encryptPhoto(task);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("Upload", "dealing data failed!");
        }
        if (task.contentLength == 0)
            return;
        enqueueTask(task);
    }

    public void uploadImage(UploadTask task) {
        // Uses encryptVcard and queues the task whatever its length.
        task.filePath = AppPaths.tempDir + String.valueOf(System.currentTimeMillis()) + ".up";
        try {
            new UploaderTaskDeal().encryptVcard(task);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("Upload", "dealing data failed!");
        }
        enqueueTask(task);
    }

    public void uploadVoice(UploadTask task) {
        // Uses encryptVideo and queues the task whatever its length.
        task.filePath = AppPaths.tempDir + String.valueOf(System.currentTimeMillis()) + ".up";
        try {
            new UploaderTaskDeal().encryptVideo(task);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("Upload", "dealing data failed!");
        }
        enqueueTask(task);
    }

    public void prepareTask(UploadTask task) {
        // Only type 6 gets a temporary path; a type 4 task keeps its filePath, since uploadData
        // never reads a file for it.
        if (task.type == 6) {
            task.filePath = AppPaths.tempDir + String.valueOf(System.currentTimeMillis()) + ".up";
        }
        enqueueTask(task);
    }

    public void clearRunning() {
        this.running = false;
    }

    public void enqueueTask(UploadTask task) {
        // A type 4 task goes to the head of the queue. First any upload in progress is closed, and
        // an interrupted type 4 task becomes type 6, marked UNFINISHED_VOICE_RECORDING, so
        // processQueue later prepares it through the type 6 path. All other tasks are appended,
        // and either way the task is persisted before processQueue runs.
        if (task.type == 4) {
            this.sendPending = false;
            this.recording = false;
            this.voiceMode = true;
            if (this.curTask != null) {
                this.closeUpload();
                // clearRunning has to follow closeUpload, which only closes while running is true,
                // and has to come before processQueue so that the new head can start.
                this.clearRunning();
                if (this.curTask.type == 4) {
                    this.curTask.type = 6;
                    this.curTask.statusText = "UNFINISHED_VOICE_RECORDING";
                }
            }
            this.tasks.insertElementAt(task, 0);

            // a walkie-talkie task is persisted with type 6
            task.type = 6;
            this.saveTaskWithKey(task);
            task.type = 4;
            this.processQueue();
            return;
        }

        this.tasks.addElement(task);
        this.saveTaskWithKey(task);
        this.processQueue();
    }

    public void cancelTask(UploadTask task) {
        if (task == null) {
            Logger.error("cancelUpload", "task == null !");
            return;
        }

        // The current task is matched by taskKey, then closed and removed; marking it finished
        // first makes uploadInitialBuffer and uploadPendingBuffer ignore it.
        if (curTask != null && task.taskKey == curTask.taskKey) {
            curTask.finished = true;
            closeUpload();
            deleteCurTask();
            clearRunning();
            Logger.error("cancelUpload", "curTask !");
            return;
        }

        int nCount = tasks.size();
        // Tasks further back are searched from index 1 and removed along with their row and temp
        // file; a key with no match changes nothing.
        for (int i = 1; i < nCount; ++i) {
            UploadTask curTask = tasks.get(i);
            if (curTask.taskKey != task.taskKey) {
                continue;
            }

            tasks.remove(i);
            this.removeTask(task);
            TransferFileState.deleteFile(task.filePath);

            Logger.error("cancelUpload", "other task !");
            return;
        }

    }

    /**
     * Starts the head task when nothing is running. Heads with an error code or zero length are
     * deleted first. If setSourceFile returns false, the type's encrypt step runs again, the
     * rebuilt task is persisted and the source is set again, and then EXECUTE is posted.
     */
    public void processQueue() {
        if (this.tasks == null) {
            this.running = false;
            return;
        }
        if (this.tasks.size() == 0) {
            this.running = false;
            return;
        }
        if (this.running) {
            return;
        }
        // Returns without starting anything when AppState exists and isBusy is false; running
        // stays false, so a later call can still start.
        if (AppState.getInstance() != null && !AppState.getInstance().isBusy) {
            return;
        }
        // Example: for the queue [A with errorCode 3, B] A is deleted and B becomes current; a
        // queue holding only bad tasks ends empty and returns with running still false.
        while (this.tasks.size() > 0) {
            this.curTask = this.tasks.firstElement();
            if (this.curTask.errorCode == 0 && this.curTask.contentLength != 0)
                break;
            this.deleteCurTask();
        }
        if (this.tasks.size() == 0) {
            return;
        }

        // Set before the source file is prepared; the IOException paths clear it again before
        // calling processQueue, otherwise that call would return at the running check.
        this.running = true;

        switch (this.curTask.type) {
            case 0:
                if (!TransferFileState.setSourceFile(this.curTask.filePath)) {
                    try {

                        new UploaderTaskDeal().encryptPhoto(this.curTask);
                        this.replaceFirstTask(this.curTask);
                        TransferFileState.setSourceFile(this.curTask.filePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.deleteCurTask();
                        this.clearRunning();
                        this.processQueue();
                        return;
                    }
                }
                break;
            case 1:
            case 7:
                if (!TransferFileState.setSourceFile(this.curTask.filePath)) {
                    try {

                        new UploaderTaskDeal().encryptVcard(this.curTask);
                        this.replaceFirstTask(this.curTask);
                        TransferFileState.setSourceFile(this.curTask.filePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.deleteCurTask();
                        this.clearRunning();
                        this.processQueue();
                        return;
                    }
                }
                break;
            case 3:
                if (!TransferFileState.setSourceFile(this.curTask.filePath)) {
                    try {

                        new UploaderTaskDeal().encryptVideo(this.curTask);
                        this.replaceFirstTask(this.curTask);
                        TransferFileState.setSourceFile(this.curTask.filePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.deleteCurTask();
                        this.clearRunning();
                        this.processQueue();
                        return;
                    }
                }
                break;
            case 2:
                if (!TransferFileState.setSourceFile(this.curTask.filePath)) {
                    try {

                        new UploaderTaskDeal().encryptMap(this.curTask);
                        this.replaceFirstTask(this.curTask);
                        TransferFileState.setSourceFile(this.curTask.filePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.deleteCurTask();
                        this.clearRunning();
                        this.processQueue();
                        return;
                    }
                }
                break;
            case 8:
                if (!TransferFileState.setSourceFile(this.curTask.filePath)) {
                    try {

                        new UploaderTaskDeal().encryptDocument(this.curTask);
                        this.replaceFirstTask(this.curTask);
                        TransferFileState.setSourceFile(this.curTask.filePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.deleteCurTask();
                        this.clearRunning();
                        this.processQueue();
                        return;
                    }
                }
                break;
            case 6:
                // If prepareVoiceFile fails, the task still goes on to EXECUTE; type 4 has no case
                // here because its data comes from buffers.
                if (!TransferFileState.setSourceFile(this.curTask.filePath)) {
                    if (MessageSender.prepareVoiceFile(this.curTask)) {
                        this.replaceFirstTask(this.curTask);
                        TransferFileState.setSourceFile(this.curTask.filePath);
                    }
                }
                break;
        }

        // The upload thread receives EXECUTE and runs resetRetryCount, then createUpload.
        Message msg = UploadController.obtainUploadMessage();
        msg.what = UploadController.TYPE_HANDLE_RECEIVE;
        msg.arg1 = UploadController.ON_UPLOADER_EXECUTE;
        msg.sendToTarget();
    }

    /**
     * Type 4 uses the walkie-talkie create call; both calls pass objectId, start 0 and the full
     * content length. When objectId is not -1, as after saveObjectId, OnCreateObject is also
     * called with result 0 and that id.
     */
    public void createUpload() {
        if (this.curTask == null) {
            return;
        }
        if (this.curTask.type == 4) {
            Jucore.getInstance().getContentUploader().CreateWalkieTalkieUpload(this.curTask.objectId, 0, this.curTask.contentLength);

            Logger.info("createUpload", "content_Type :" + this.curTask.type);
        } else {
            Jucore.getInstance().getContentUploader().CreateUpload(this.curTask.objectId, 0, this.curTask.contentLength);

            Logger.info("createUpload", "content_Type :" + this.curTask.type);
        }
        if (this.curTask.objectId != -1) {
            Jucore.getInstance().getUploaderCallback().OnCreateObject(0, this.curTask.objectId);
        }
    }

    public void startUploader() {
        System.out.println("startUpload子线程ID：" + Thread.currentThread().getId());
        Jucore.getInstance().getContentUploader().StartUpload();
    }

    /**
     * Sends pendingBuffer at the current offset without moving the offset, which only advances
     * when DATA_SUCCEED reports the accepted length. A -1 result keeps the buffer in retryBuffer
     * and posts DATA_FAILED after 200 ms; pendingBuffer must be set first.
     */
    public void uploadInitialBuffer() {
        if (this.curTask == null) {
            return;
        }
        if (this.curTask.finished) {
            return;
        }
        if (-1 == Jucore.getInstance().getContentUploader().UploadData(this.offset, this.pendingBuffer, this.pendingBuffer.length)) {
            this.retryBuffer = this.pendingBuffer;

            Message msg = UploadController.obtainUploadMessage();
            msg.what = UploadController.TYPE_HANDLE_RECEIVE;
            msg.arg1 = UploadController.ON_UPLOADER_DATA_FAILED;
            UploadController.sendDelayed(msg, 200);
        }
    }

    /**
     * Resends retryBuffer at the same offset and posts DATA_FAILED again every 200 ms while
     * UploadData returns -1; the buffer is cleared once a send is accepted.
     */
    public void uploadPendingBuffer() {
        if (this.curTask == null) {
            return;
        }
        if (this.curTask.finished) {
            return;
        }
        if (this.retryBuffer != null) {
            if (-1 == Jucore.getInstance().getContentUploader().UploadData(this.offset, this.retryBuffer, this.retryBuffer.length)) {
                Message msg = UploadController.obtainUploadMessage();
                msg.what = UploadController.TYPE_HANDLE_RECEIVE;
                msg.arg1 = UploadController.ON_UPLOADER_DATA_FAILED;
                UploadController.sendDelayed(msg, 200);
            } else {
                this.retryBuffer = null;
            }
        }
    }

    /**
     * Sends the next chunk of the source file: 12288 bytes, or 2048 with a 100 ms pause in
     * low-bandwidth mode, and that pause blocks the upload thread. Type 4 tasks return at once.
     */
    public void uploadData() {
        if (this.curTask == null) {
            Logger.error("uploadData", "curTask == null !");
            return;
        }
        if (this.curTask.type == 4) {
            return;
        }

        int length = 12288;
        if (AppState.getInstance().getSettings().lowBandwidthMode) {
            length = 2048;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        byte[] data = TransferFileState.readChunk(length, this.curTask.type);
        if (data != null) {
            if (-1 == Jucore.getInstance().getContentUploader().UploadData(this.offset, data, data.length)) {
                this.retryBuffer = data;
                Message msg = UploadController.obtainUploadMessage();
                msg.what = UploadController.TYPE_HANDLE_RECEIVE;
                msg.arg1 = UploadController.ON_UPLOADER_DATA_FAILED;
                UploadController.sendDelayed(msg, 200);
            }
            return;
        }

        // When readChunk returns null, a task that TransferFileState reports as complete is
        // finished and removed; otherwise the task is sent to the back of the queue.
        Logger.info("UploadData", "buffer empty!");
        if (TransferFileState.isComplete()) {
            this.curTask.finished = true;
            this.closeUpload();
            this.deleteCurTask();
            this.clearRunning();
            this.processQueue();

            Logger.error("uploadData", "curTask finished by - AllDataUploaded!");
            return;
        }

        this.rotateQueue();
    }

    /**
     * Always clears sendPending and recording, but only calls CloseUpload while running is true,
     * so callers close before clearRunning.
     */
    public void closeUpload() {
        this.sendPending = false;
        this.recording = false;
        if (!this.running) {
            return;
        }
        Jucore.getInstance().getContentUploader().CloseUpload();
    }

    /**
     * Writes objectId into the chat message's fileObjectId column. Completion is then reported by
     * the first route available: a message on the static handler, a CleanupRunnable on
     * callbackHandler, or a direct dispatchTask call on the current thread.
     */
    public void onUploadComplete() {
        if (this.curTask == null) {
            return;
        }

        Context context = AppState.getInstance().getContext();
        long cm_id = this.curTask.messageId;
        long objectId = this.curTask.objectId;
        ChatGroupMessageTable.setLongFieldByMsgId(context, cm_id, objectId, "fileObjectId");

        if (handler != null) {
            Message newMsg = handler.obtainMessage();
            newMsg.what = UploadController.TYPE_HANDLE_RECEIVE;
            newMsg.arg1 = UploadController.ON_SEND_UPLOAD_COMPLETE;
            newMsg.obj = this.curTask;
            handler.sendMessage(newMsg);
        } else if (callbackHandler != null) {
            Runnable dispatchTask = new CleanupRunnable(this);
            callbackHandler.post(dispatchTask);
        } else {
            new UploaderTaskDeal().dispatchTask(this.curTask);
        }
    }

    /**
     * Assumes curTask is the head: removes index 0, its persisted row and its temp file, then
     * clears curTask. With an empty queue, curTask stays set.
     */
    public void deleteCurTask() {
        if (this.curTask == null) {
            Logger.error("deleteCurTask", "curTask == null !");
            return;
        }

        int n = this.tasks.size();
        if (n == 0) {
            return;
        }

        this.tasks.removeElementAt(0);
        this.removeTask(this.curTask);
        TransferFileState.deleteFile(this.curTask.filePath);
        this.curTask = null;

        Logger.error("deleteCurTask", "curTask = null");
        FileLog.logStackTrace();
    }

    /**
     * Closes the current upload, stops running and, when more than one task is queued, moves the
     * head to the tail before processQueue starts the new head. Example: [A, B, C] becomes [B, C,
     * A]; a single task is tried again.
     */
    public void rotateQueue() {
        if (this.curTask == null) {
            return;
        }
        if (this.tasks == null) {
            return;
        }
        this.closeUpload();
        this.clearRunning();

        int n = this.tasks.size();
        if (n > 1) {
            UploadTask temp = this.tasks.get(0);
            this.tasks.add(temp);
            this.tasks.remove(0);
        }

        this.processQueue();
    }

    /**
     * Clears only the static progress handler; the queue state is kept.
     */
    public static void reset() {
        UploadManager.setHandler(null);
    }

    /**
     * Increments retryCount and returns the delay in ms: 200 for counts 1 to 5; (count - 5) * 200
     * for counts 6 to 29, so 6 gives 200, 10 gives 1000 and 29 gives 4800; and 10000 from 30 on.
     */
    public final int nextRetryDelay() {
        this.retryCount += 1;

        if (retryCount > 5) {
            if (retryCount < 30) {
                return (retryCount - 5) * 200;
            }
            return 10 * 1000;
        }
        return 200;
    }

    /**
     * Reschedules createUpload with a growing delay; after more than 10 attempts since the last
     * reset it rotates the queue instead. EXECUTE resets the counter, so the task gets a fresh
     * budget when it next reaches the head.
     */
    public void scheduleRecreate() {
        if (this.retryCount > 10) {
            rotateQueue();
            return;
        }

        Message msg = UploadController.obtainUploadMessage();
        msg.what = UploadController.TYPE_HANDLE_RECEIVE;
        msg.arg1 = UploadController.ON_UPLOADER_RECREATE;
        UploadController.sendDelayed(msg, nextRetryDelay());
    }

    /**
     * Same as scheduleRecreate for StartUpload, with a limit of 15; the success paths of CREATED
     * and STARTED reset the count.
     */
    public void scheduleRetry() {
        if (this.retryCount > 15) {
            rotateQueue();
            return;
        }

        Message msg = UploadController.obtainUploadMessage();
        msg.what = UploadController.TYPE_HANDLE_RECEIVE;
        msg.arg1 = UploadController.ON_UPLOADER_RETRY;
        UploadController.sendDelayed(msg, nextRetryDelay());
    }

    public void resetRetryCount() {
        this.retryCount = 0;
    }

    /**
     * Sets the offset and the file read position to the acknowledged length. lastPercent is set so
     * that the first progress report waits for the next 4 percent step. It divides by
     * contentLength, so curTask needs a nonzero length.
     */
    public void setOffset(int offset) {
        if (this.curTask == null) {
            Logger.error("setOffset", "curTask == null !");
            return;
        }
        this.offset = offset;
        TransferFileState.setReadOffset(this.offset);

        this.lastPercent = (this.offset * 100) / curTask.contentLength;
    }

    /**
     * Example: contentLength 1000, offset 230 (lastPercent 23); 20 more bytes give 250 and 25
     * percent, and 25/4 - 23/4 = 6 - 5 = 1, so progress is reported. A further step to 27 percent
     * gives 6 - 6 = 0, so nothing is reported.
     */
    public void increaseOffset(int length) {
        if (this.curTask == null) {
            Logger.error("increaseOffset", "curTask == null !");
            return;
        }
        this.offset += length;
        TransferFileState.setReadOffset(this.offset);

        int percent = (this.offset * 100) / this.curTask.contentLength;
        int percentDiff = percent / 4 - lastPercent / 4;
        if (percentDiff > 0) {
            this.InformProgress(percent);
        }

        this.lastPercent = percent;
    }

    /**
     * With a handler, sends ON_SEND_UPLOAD_PROGRESS with the percent in arg2 and the task in obj.
     * Without one, it only records a 100 percent report for a task in state 18, by writing -2 to
     * the message's fileProgress column.
     */
    public void InformProgress(int percent) {
        if (this.curTask == null) {
            return;
        }

        if (handler != null) {
            Message newMsg = handler.obtainMessage();
            newMsg.what = UploadController.TYPE_HANDLE_RECEIVE;
            newMsg.arg1 = UploadController.ON_SEND_UPLOAD_PROGRESS;
            newMsg.arg2 = percent;
            newMsg.obj = curTask;

            handler.sendMessage(newMsg);

            Logger.info("UploaderManager", "InformProgress");
        } else if (percent == 100 && curTask.state == 18) {
            ChatGroupMessageTable.setLongFieldByMsgId(AppState.getInstance().getContext(), curTask.messageId, -2L, "fileProgress");
        }
    }

    /**
     * Sends only when time differs from the static recordTime, so repeated values from recording
     * messages produce a single notice.
     */
    public void updateRecordTime(int time) {
        if (handler == null) {
            return;
        }

        if (recordTime == time)
            return;

        recordTime = time;

        Message newMsg = handler.obtainMessage();
        newMsg.what = UploadController.TYPE_HANDLE_RECEIVE;
        newMsg.arg1 = UploadController.ON_UPDATE_RECORDING_TIME;
        newMsg.arg2 = time;
        newMsg.obj = curTask;

        handler.sendMessage(newMsg);

        System.out.println("record time :" + time);
    }

    /**
     * Sends only while sendPending is true and leaves the flag set, so each later call sends again
     * until closeUpload or a new type 4 task clears it.
     */
    public void notifyCancel() {
        if (!this.sendPending) {
            return;
        }
        if (handler != null) {
            Message newMsg = handler.obtainMessage();
            newMsg.what = UploadController.TYPE_HANDLE_RECEIVE;
            newMsg.arg1 = UploadController.ON_SEND_NOTIFY_CANCEL;
            newMsg.obj = curTask;

            handler.sendMessage(newMsg);
        }
    }

    /**
     * Not a pure check: once offset reaches contentLength, it marks the task finished and calls
     * onUploadComplete, so each call that returns true reports completion.
     */
    public boolean isUploadFinished() {
        if (this.curTask == null) {
            Logger.error("isUploadFinished", "curTask == null !");
            return false;
        }

        if (this.offset >= this.curTask.contentLength) {
            this.curTask.finished = true;
            Logger.info("isUploadFinished", "offset = " + this.offset + ", curTask.contentLe = " + this.curTask.contentLength);

            this.onUploadComplete();
            return true;
        }

        return false;
    }

    /**
     * Needs a nonzero user id. The queue is cleared first, so if loadTasks fails the queue is left
     * empty.
     */
    public void restoreTasks() {
        if (AppState.getInstance() == null || AppState.getInstance().getUserId() == 0)
            return;
        this.tasks.clear();

        Vector<UploadTask> tmp = this.loadTasks();
        if (tmp != null) {
            this.tasks.addAll(tmp);
        }
    }

    /**
     * Deserializes each stored byte array back into an UploadTask; any failure discards the whole
     * batch and returns null.
     */
    public final Vector<UploadTask> loadTasks() {
        ArrayList<byte[]> list = TransferTaskTable.getUploadTasks(AppState.getInstance().getUserId());
        Vector<UploadTask> tasks = new Vector<UploadTask>();
        try {
            for (int n = 0, nCount = list.size(); n < nCount; ++n) {
                byte[] data = list.get(n);
                ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
                ObjectInputStream objInputStream = new ObjectInputStream(inputStream);
                UploadTask task = (UploadTask) objInputStream.readObject();
                tasks.add(task);

                objInputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return tasks;
    }

    /**
     * Inserts a new row under taskKey and keyType, while saveTask below replaces the bytes of an
     * existing row; failures are only printed.
     */
    public final void saveTaskWithKey(UploadTask task) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream outputStream = new ObjectOutputStream(byteArrayOutputStream);
            outputStream.writeObject(task);
            outputStream.flush();
            outputStream.close();
            TransferTaskTable.insertUploadTask(task.taskKey, task.keyType, byteArrayOutputStream.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void saveTask(UploadTask task) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream outputStream = new ObjectOutputStream(byteArrayOutputStream);
            outputStream.writeObject(task);
            outputStream.flush();
            outputStream.close();
            TransferTaskTable.updateTaskBytes(task.taskKey, byteArrayOutputStream.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void removeTask(UploadTask task) {
        TransferTaskTable.deleteTaskByMsgId(task.taskKey);
    }

    /**
     * Stores the object id on the head task and persists it, so createUpload can pass it instead
     * of -1 after a restore.
     */
    public void saveObjectId(long objectId) {
        if (this.curTask == null) {
            Logger.error("saveObjectId", "curTask == null !");
            return;
        }
        this.curTask.objectId = objectId;

        this.replaceFirstTask(this.curTask);
    }


    /**
     * Replaces index 0 and rewrites its stored bytes; callers pass curTask, which is the head.
     */
    public void replaceFirstTask(UploadTask task) {
        if (task == null) {
            return;
        }

        if (this.tasks.size() == 0) {
            return;
        }

        this.tasks.setElementAt(task, 0);
        // a walkie-talkie task is persisted with type 6
        if (task.type == 4) {
            task.type = 6;
            this.saveTask(task);
            task.type = 4;
        } else {
            this.saveTask(task);
        }

    }

    /**
     * Sets contentLength on the first queued task whose messageId equals walkieId and persists
     * that task with type 6, then restores its in-memory type. The n < count check separates a
     * match from a loop that ran out; without a match nothing changes.
     */
    public void setWalkieTalkieLength(long walkieId, int length) {
        if (curTask != null && curTask.messageId == walkieId) {
        }

        int n, count;
        UploadTask task = null;
        if ((tasks != null) && ((count = tasks.size()) > 0)) {
            for (n = 0; n < count; n++) {
                task = tasks.elementAt(n);
                if (task.messageId == walkieId) {
                    task.contentLength = length;
                    tasks.setElementAt(task, n);

                    Logger.error("setWalkieTalkieContentLength", "length = " + length);
                    break;
                }
            }

            if (n < count) {
                if (task != null) {
                    int type = task.type;
                    task.type = 6;
                    this.saveTask(task);
                    task.type = type;
                }
            }
        }

    }

    public void setPendingBuffer(byte[] b) {
        this.pendingBuffer = b;
    }

    /**
     * Receives progress, completion, recording-time and cancel notices; null until setHandler is
     * called, and reset to null by the constructor and by reset().
     */
    public static Handler handler;
    /**
     * Last time sent by updateRecordTime; it is static, so every manager instance shares it.
     */
    public static int recordTime;//record time

    public static void setHandler(Handler handler) {
        UploadManager.handler = handler;
    }
}
