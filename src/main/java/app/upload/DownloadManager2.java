/*
 * Runs a queue of file downloads one at a time over a chunked content downloader, appending each
 * chunk to a local file and reporting progress. Tasks enter through prepareTask, which fixes the
 * file path and key id, are saved as serialized rows and held in the static taskList, whose head
 * is the task in progress as currentTask. executeDownloadTask picks a usable head and posts a
 * start message to DownloadWorker. Each received chunk then passes through saveData, onProgress
 * and isComplete, and a finished task goes through finishCurrentTask and removeHeadTask before the
 * next one starts. Progress and completion go to the static handler when one is set, otherwise to
 * fields of the message table.
 */
package app.upload;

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
import app.core.im.model.voice.MessageSender;
import app.core.im.model.voice.PlayVoiceTask;
import app.crypto.AesRsaCrypto;
import app.model.net.AppPaths;
import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.TransferTaskTable;
import app.util.FileUtils;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.Jucore;

/**
 * Holds the state of one download at a time; DownloadWorker keeps a single instance and drives it
 * from its handler thread, while taskList, handler and lastFileTime are static and shared.
 */
public class DownloadManager2 {

    // task list for download
    public static Vector<DocTask> taskList = new Vector<DocTask>();

    // current task doc information
    public DocTask currentTask = null;

    // total bytes downloaded
    public int downloaded;

    // download progress in percent
    public int percent;

    // handler for notification message
    public static Handler handler;

    // true if a task is executing
    public boolean running;
    /**
     * Set by removeTask when the current task is cancelled, so the next finishCurrentTask returns
     * without storing anything; finishCurrentTask clears it again.
     */
    public boolean ignoreFinish;

    /**
     * Milliseconds; the base step of nextRetryDelay and the delay on the onFileProgress and
     * onTaskDone notifications.
     */
    public final int pollInterval = 200;
    /**
     * Assigned through DownloadWorker.setCallbackHandler.
     */
    public Handler callbackHandler = null;
    /**
     * Counts consecutive retries: nextRetryDelay raises it and resetRetry clears it on a task
     * start or a non-empty chunk; waitBeforeRetry skips the task past 15, retryLater past 10.
     */
    public int retryCount = 0;

    // true when a voice task restarts with data already downloaded
    public boolean firstDownload = false;

    // last timestamp used for a download file name
    private static long lastFileTime = 0;

    public DownloadManager2() {
        currentTask = null;
        running = false;
        ignoreFinish = false;
    }

    /**
     * Opens the file in append mode on each call, so chunks must arrive in offset order.
     */
    public void saveData(byte[] data) {
        FileHelper.appendBytes(data, currentTask.filePath);
    }

    public void onProgress(int count) {

        // Sampled before count is added, so the threshold callback fires only on the call that
        // crosses it: threshold 1000, downloaded 900, count 200 gives firstWT true and 1100 >=
        // 1000; later calls see firstWT false.
        boolean firstWT = downloaded < currentTask.thresholdSize;
        downloaded += count;
        // The long cast keeps downloaded * 100 from overflowing int once more than about 21 MB are
        // counted.
        int newPercent = (int) ((long) downloaded * 100 / currentTask.totalSize);
        int old = percent / 4;
        percent = newPercent;
        // Notifies only when percent enters a new band of four: going from 7 to 8 moves from band
        // 1 to band 2 and notifies, going from 8 to 11 stays in band 2 and does not.
        if (newPercent / 4 - old > 0) {
            notifyPercent(percent);
        }

        if (firstWT) {
            // trigger threshold callback
            if (downloaded >= currentTask.thresholdSize) {
        // Only types 0, 2, 3 and 8 save a partial file at the threshold; other types just keep
        // counting.
        switch (currentTask.type) {
                    case 0:
                    case 2:
                    case 3:
                    case 8:
                        onFileProgress();
                        break;
                }
            }
        }
    }

    // the current task is completed in place, any other queued task is dropped
    public void removeTask(DocTask task) {
        if (task == null) {
            return;
        }

        if (currentTask == null) {
            return;
        }

        // For the current task, marking every byte as downloaded makes isComplete true on the next
        // chunk DownloadWorker handles; that completion path skips storage through ignoreFinish
        // but still runs removeHeadTask, which deletes the row and the file.
        if (task.objectId == currentTask.objectId) {
            downloaded = currentTask.totalSize;
            ignoreFinish = true; // ignore the callback event once
        } else {
            int size = taskList.size();
            // Starts at index 1 because index 0 is the current task, handled above; only the first
            // task with a matching objectId is removed, along with its saved row and partial file.
            for (int i = 1; i < size; i++) {
                if (taskList.get(i).objectId == task.objectId) {
                    taskList.remove(i);
                    deleteTaskRecord(task);
                    FileHelper.deleteFile(task.filePath);
                    break;
                }
            }
        }
    }

    public final void deleteTaskRecord(DocTask task) {
        // Uses taskKey, the same key saveTask inserted the row under.
        TransferTaskTable.deleteTaskByMsgId(task.taskKey);
    }

    public void prepareTask(DocTask task) {
        if (task == null) {
            return;
        }

        // Type 1000 keeps its given filePath. Other types get a new file under downloadDir, named
        // by a millisecond timestamp that is unique per call and ending in ".d".
        if (task.type != 1000) {
            long fileTime = System.currentTimeMillis();
            // Two calls in the same millisecond t get t and t + 1, so their ".d" files cannot
            // collide.
            if (fileTime <= lastFileTime) {
                fileTime = lastFileTime + 1;
            }
            lastFileTime = fileTime;
            task.filePath = AppPaths.downloadDir
                    + String.valueOf(fileTime) + ".d";
        }

        // Key type 0 builds the id from peerId with a zero sender; other types use the sender and
        // receiver pair and fall back to sender with sender when no AES key is stored for the
        // pair. executeDownloadTask later checks this id before starting.
        if (task.keyType == 0) {
            task.keyId = AesRsaCrypto.buildKeyId(0, task.peerId, task.keyType);
        } else {
            task.keyId = AesRsaCrypto.buildKeyId(task.senderId,
                    task.receiverId, task.keyType);
            if (!AesRsaCrypto.checkAesKeyExists(task.keyId)) {
                task.keyId = AesRsaCrypto.buildKeyId(task.senderId,
                        task.senderId, task.keyType);
            }
        }

        // Queues and saves the task, then tries to start the queue.
        addDownloadTask(task);
    }

    public void startCurrentTask() {
        // A voice task always restarts from byte 0: its partial file is deleted and downloaded
        // reset. firstDownload records whether bytes had been fetched before, which makes
        // onVoiceReady stay silent on such a restart.
        if (currentTask.type == 5) {
            if (downloaded > 0) {
                firstDownload = true;
            } else {
                firstDownload = false;
            }
            FileHelper.deleteFile(currentTask.filePath);
            downloaded = 0;
            boolean sent = MessageSender.send(new PlayVoiceTask(PlayVoiceTask.ACTION_DOWNLOAD, currentTask.msgId, false, currentTask));
            // The walkie-talkie download is opened only when MessageSender accepted the
            // PlayVoiceTask.
            if (sent) {
                Jucore.getInstance().getContentDownloader()
                        .CreateWalkieTalkieDownload(currentTask.objectId, 0, currentTask.totalSize);
            }
        } else {
            // Other types open the full byte range; startDownload then resumes at downloaded,
            // which refreshProgress took from the file length.
            Jucore.getInstance().getContentDownloader().CreateDownload(currentTask.objectId,
                    0, currentTask.totalSize);
        }
    }

    /**
     * Removes index 0 but cleans up currentTask, so callers need currentTask to be the head;
     * currentTask stays null until executeDownloadTask picks again.
     */
    public void removeHeadTask() {
        if (taskList.size() == 0) {
            return;
        }

        taskList.removeElementAt(0);
        deleteTaskRecord(currentTask);
        // A type 1000 file path comes from the caller and is kept.
        if (currentTask.type != 1000) {
            FileHelper.deleteFile(currentTask.filePath);
        }
        currentTask = null;
    }

    /**
     * In DownloadWorker's completion sequence this runs while currentTask is still set, before
     * removeHeadTask nulls it and deletes its file.
     */
    public void finishCurrentTask() {
        // just cancel
        if (ignoreFinish) {
            ignoreFinish = false;
            return;
        }

        // no one care about
        if (currentTask.type == 1000) {
            return;
        }

        DownloadStorage storage = new DownloadStorage();
        switch (currentTask.type) {
            case 0:
            case 1:
                // A failed store is logged, and the message record and done notification still
                // follow.
                try {
                    storage.storeFile(currentTask);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                storage.saveMessageRecord(currentTask);
                onTaskDone();
                break;
            case 7:
            case 8:
                try {
                    storage.storeFile(currentTask);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                storage.saveMessageRecord(currentTask);
                onTaskDone();
                break;
            case 2:
                try {
                    storage.storePhoto(currentTask);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                storage.saveMessageRecord(currentTask);
                onTaskDone();
                break;
            case 3:
                storage.storePrivatePhoto(currentTask);
                storage.saveMessageRecord(currentTask);
                onTaskDone();
                break;
            // A voice is kept where its message names it; the task then goes to MessageSender.
            case 5: {
                try {
                    storage.storeVoice(currentTask);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                storage.saveMessageRecord(currentTask);

                MessageSender.send(currentTask);

                onTaskDone();
            }
            break;
            // Unlisted types store nothing and only report completion.
            default:
                onTaskDone();
                break;
        }
    }

    /**
     * Called on an empty chunk. The sleep blocks the worker thread, so no other download message
     * runs meanwhile; the longest sleep here is at count 16, 200 * (16 - 5) = 2200 ms.
     */
    public void waitBeforeRetry() {
        if (retryCount > 15) {
            skipToNextTask();
        } else {
            try {
                Thread.sleep(nextRetryDelay());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for the next chunk starting at offset downloaded: 12288 bytes normally, or 2048 bytes
     * after a 100 ms pause when the slow network setting is on.
     */
    public void requestData() {
        int size = 1024 * 12;
        if (AppState.getInstance().getSettings().slowNetwork) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            size = 1024 * 2;
        }
        Jucore.getInstance().getContentDownloader().DownloadData(downloaded, size);
    }

    public void clearRunning() {
        running = false;
    }

    public void executeDownloadTask() {

        // Without enough space it returns and leaves running unchanged.
        if (!FileUtils.hasEnoughSpace(AppState.getInstance().getContext(), false)) {
            Logger.info("executeDownloadTask", "SD card space not enough!");
            return;
        }
        if (taskList == null) {
            running = false;
            return;
        }

        if (taskList.size() == 0) {
            running = false;
            Logger.info("executeDownloadTask", "task number" + taskList.size());
            return;
        }

        // A task in progress is left alone; callers clear running first when they want the next
        // task started.
        if (running) {
            return;
        }

        // Continues only when AppState reports isBusy, or when there is no AppState.
        if (AppState.getInstance() != null &&
                !AppState.getInstance().isBusy) {
            return;
        }

        // find the first valid task from task list
        while (true) {
            if (taskList.size() <= 0) {
                break;
            }

            currentTask = taskList.firstElement();
            if (currentTask.state == 0
                    && currentTask.objectId != -1 && currentTask.objectId != 0) {
                break;
            } else {
                removeHeadTask();
            }
        }

        // all task is discarded, no task to be done
        if (taskList.size() == 0) {
            return;
        }

        // the first task has no key yet, move the first task that has one to the head
        if (!AesRsaCrypto.checkAesKeyExists(currentTask.keyId) && currentTask.type != 1000) {
            int dsize = taskList.size();
            int i = 0;
            for (i = 0; i < dsize; i++) {
                currentTask = taskList.elementAt(i);
                if (currentTask.type != 1000 && !AesRsaCrypto.checkAesKeyExists(currentTask.keyId)) {
                    continue;
                } else {
                    break;
                }
            }
            if (i >= dsize) {
                return;
            }

            // Moving the chosen task to index 0 keeps it at the head, as removeHeadTask and
            // updateCurrentSize expect.
            taskList.remove(i);
            taskList.insertElementAt(currentTask, 0);
        }

        // running is set before posting, so further calls return early. refreshProgress resumes
        // from the bytes already on disk, and the arg1 3 message makes DownloadWorker run
        // resetRetry, startCurrentTask and startDownload.
        running = true;
        refreshProgress();
        Message msg = DownloadWorker.obtainDownloadMessage();
        msg.what = 2;
        msg.arg1 = 3;
        msg.sendToTarget();
    }

    /**
     * Counts 1 to 5 wait 200 ms; counts 6 to 29 wait 200 * (count - 5), so 10 waits 1000 ms and 29
     * waits 4800 ms; 30 and above wait 10000 ms.
     */
    public final int nextRetryDelay() {
        retryCount++;
        if (retryCount <= 5) {
            return pollInterval;
        }

        if (retryCount < 30) {
            return pollInterval * (retryCount - 5);
        } else {
            return 10000;
        }
    }

    public void refreshProgress() {
        // A missing file gives 0, so a new task starts at offset 0; a zero totalSize gives 0
        // percent instead of dividing.
        downloaded = FileHelper.getFileLength(currentTask.filePath);
        if (currentTask.totalSize != 0) {
            percent = downloaded * 100 / currentTask.totalSize;
        } else {
            percent = 0;
        }
    }

    // to know is all bytes are downloaded
    public boolean isComplete() {
        if (currentTask == null) {
            return false;
        }
        // Also true once removeTask has set downloaded to totalSize.
        return (downloaded >= currentTask.totalSize);
    }

    /**
     * Each row is one serialized DocTask for the current user; any failure discards the whole list
     * by returning null.
     */
    public final Vector<DocTask> loadTasks() {
        ArrayList<byte[]> list = TransferTaskTable.getDownloadTasks(AppState.getInstance()
                .getUserId());
        Vector<DocTask> tasks = new Vector<DocTask>();
        try {
            int len = list.size();
            for (int i = 0; i < len; i++) {
                byte[] bytes = list.get(i);
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                ObjectInputStream ois = new ObjectInputStream(bais);
                tasks.add((DocTask) ois.readObject());
                ois.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return tasks;
    }

    public void restoreTasks() {
        if (AppState.getInstance() == null || AppState.getInstance().getUserId() == 0) {
            return;
        }

        // Cleared before loading, so a failed load leaves an empty queue.
        taskList.clear();

        // reload the task
        Vector<DocTask> list = loadTasks();
        if (list != null) {
            taskList.addAll(list);
        }
    }

    public void resetRetry() {
        retryCount = 0;
    }

    public void retryLater() {
        // Past 10 retries the task is moved to the back. Otherwise an arg1 4 message is reposted
        // after nextRetryDelay; its arg2 is left at 0, so DownloadWorker resets the count and
        // requests data.
        if (retryCount > 10) {
            skipToNextTask();
        } else {
            Message msg = DownloadWorker.obtainDownloadMessage();
            msg.what = 2;
            msg.arg1 = 4;
            DownloadWorker.sendMessageDelayed(msg, nextRetryDelay());
        }
    }

    public void onVoiceReady() {
        // Set by startCurrentTask when a voice task restarted with bytes already fetched.
        if (firstDownload) {
            Logger.info("DOWNLOAD voice",
                    "not 1st time download, ignore OnWTReceiveVoiceReadyToPlay");
            return;
        }
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.arg1 = 17;
            msg.obj = currentTask;
            handler.sendMessage(msg);
        } else {
            // Without a UI handler, the ready state is recorded by writing 1 to the message's
            // data4 field.
            ChatGroupMessageTable.setLongFieldByMsgId(null, currentTask.msgId,
                    1, "data4");
        }
    }

    public void startDownload() {
        Jucore.getInstance().getContentDownloader().StartDownload(downloaded);
    }

    public static void clearHandler() {
        setHandler(null);
    }

    public void addDownloadTask(DocTask task) {
        if (task == null) {
            Logger.info("addDownloadTask", "objectId error, discard task");
            return;
        }

        if (task.objectId == -1 || task.objectId == 0) {
            Logger.info("addDownloadTask", "objectId error, discard task");
            return;
        }

        Logger.info("addDownloadTask", "task checked");
        task.state = 0;
        // A voice task jumps to the head and stops the running download, unless the current task
        // is itself a voice task, in which case it queues at the end. The interrupted task stays
        // at index 1 and later resumes from its file length.
        if (task.type == 5) {
            boolean td = true;
            if (currentTask != null
                    && currentTask.type == 5) {
                td = false;
            }
            if (td) {
                cancelDownload();
                clearRunning();
                taskList.insertElementAt(task, 0);
            } else {
                taskList.addElement(task);
            }
            // Saved before execution, so restoreTasks can rebuild the queue.
            saveTask(task);
            executeDownloadTask();
        } else {
            taskList.addElement(task);
            saveTask(task);
            executeDownloadTask();
        }
    }

    /**
     * Java object serialization of the whole task; errors are logged and not rethrown.
     * saveTaskProgress writes the same bytes as an update of the existing row.
     */
    public final void saveTask(DocTask task) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(task);
            oos.flush();
            oos.close();
            TransferTaskTable.insertDownloadTask(
                    task.taskKey,
                    task.taskType,
                    baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelDownload() {
        // Closes the downloader only while a task is running, so it is called before clearRunning.
        if (!running) {
            return;
        }

        Jucore.getInstance().getContentDownloader().CloseDownload();
    }

    public final void saveTaskProgress(DocTask task) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(task);
            oos.flush();
            oos.close();
            TransferTaskTable.updateTaskBytes(task.taskKey, baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onFileProgress() {
        try {
            DownloadStorage storage = new DownloadStorage();
            // Stores the partial file at the threshold, then reports it after pollInterval, or
            // writes -1 into fileProgress when no handler is set.
            storage.savePartialFile(currentTask);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.arg1 = 11;
            msg.obj = currentTask;
            handler.sendMessageDelayed(msg, pollInterval);
        } else {
            ChatGroupMessageTable.setLongFieldByMsgId(null, currentTask.msgId,
                    -1, "fileProgress");
        }
    }

    public void onTaskDone() {
        // Type 1000 tasks report nothing; other tasks send arg1 12, or write -2 into fileProgress
        // without a handler.
        if (currentTask.type == 1000) {
            return;
        }

        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.arg1 = 12;
            msg.obj = currentTask;
            handler.sendMessageDelayed(msg, pollInterval);
        } else {
            ChatGroupMessageTable.setLongFieldByMsgId(null, currentTask.msgId,
                    -2, "fileProgress");
        }
    }

    public void updateTaskSize(long taskKey, int length) {
        if (taskList == null) {
            return;
        }

        DocTask task = null;
        int size = taskList.size();
        for (int i = 0; i < size; i++) {
            task = taskList.elementAt(i);
            // Changing totalSize moves the point at which isComplete turns true and the divisor of
            // percent.
            if (task.taskKey == taskKey) {
                task.totalSize = length;
                taskList.setElementAt(task, i);
                break;
            }
        }
        saveTaskProgress(task);
    }

    public void updateCurrentSize(long size) {
        if (currentTask != null) {
            // The long size is narrowed to int, and index 0 is assumed to hold currentTask.
            currentTask.totalSize = (int) size;
            taskList.setElementAt(currentTask, 0);
            saveTaskProgress(currentTask);
        }
    }

    public void skipToNextTask() {
        // move the current task to the end of the list
        if (taskList != null) {
            // The connection is closed and running cleared first, so executeDownloadTask can start
            // the new head.
            cancelDownload();
            clearRunning();

            // Rotation: [A, B, C] becomes [A, B, C, A] and then [B, C, A]; a lone task stays and
            // is restarted.
            if (taskList.size() > 1) {
                DocTask task = taskList.get(0);
                taskList.add(task);
                taskList.remove(0);
            }

            executeDownloadTask();
        }
    }

    public void notifyPercent(int percent) {
        if (currentTask.type == 1000) {
            return;
        }

        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.arg1 = 9;
            // arg2 carries the percent value; without a handler the percent is dropped.
            msg.arg2 = percent;
            msg.obj = currentTask;
            handler.sendMessage(msg);
        }
    }

    /**
     * Static, so it affects every manager; with null, completion and threshold go to the message
     * table and percent updates are dropped.
     */
    public static void setHandler(Handler handler) {
        DownloadManager2.handler = handler;
    }
}
