/*
 * Builds download task records from message fields and hands them to a dispatcher to queue, cancel
 * or resume a download, or stages a voice message download for the voice player. compositVoiceTask
 * fills the shared downloaderTask field without posting it. One of the two addVoiceTask methods
 * must run afterwards to mark that task and send it as a PlayVoiceTask; called first, they fail on
 * the null field. The other methods build a fresh DocTask on each call and keep no state.
 */
package ws.cysano.im.ui.chat.nativechat;

import java.io.Serializable;

import app.model.net.AppPaths;
import app.upload.DocTask;
import app.upload.MessageDispatcher;
import app.core.im.model.voice.MessageSender;
import app.core.im.model.voice.PlayVoiceTask;

public class DownloadAdapter implements Serializable {
    /**
     * Holds the voice task staged by compositVoiceTask and is replaced on every such call, so only
     * the latest staged task is sent.
     */
    public DocTask downloaderTask;

    public DownloadAdapter() {
    }

    public void addVoiceTaskToDownloadTaskOnReceive() {
        // Both voice methods mark the staged task with type 5 and send action 1. They differ only
        // in the playNow flag, which is false here.
        downloaderTask.type = 5;
        int action = 1;
        long msgId = downloaderTask.msgId;
        boolean playNow = false;
        PlayVoiceTask playVoiceTask = new PlayVoiceTask(action, msgId, playNow, downloaderTask);
        MessageSender.send(playVoiceTask);
    }

    public void addVoiceTaskToDownloadTaskOnReceiveAndPlaying() {
        downloaderTask.type = 5;
        int action = 1;
        long msgId = downloaderTask.msgId;
        boolean playNow = true;
        PlayVoiceTask playVoiceTask = new PlayVoiceTask(action, msgId, playNow, downloaderTask);
        MessageSender.send(playVoiceTask);
    }

    public void compositCancelDownloadTask(long taskId) {
        // Only taskId is set, so the dispatcher gets a bare task naming which download to remove.
        DocTask cancelTask = new DocTask();
        cancelTask.taskId = taskId;
        MessageDispatcher.postDocRemove(cancelTask);
    }

    /**
     * quality must parse as an int, otherwise NumberFormatException is thrown before anything is
     * posted.
     */
    public void compositTask(String fileName, long msgId, long chatId, long senderId, long docSize, long taskId, int category, int type, int chatType, int offset, int taskType, int priority, long rowId, String quality) {
        DocTask docTasks = new DocTask();
        docTasks.fileName = fileName;
        docTasks.msgId = msgId;
        docTasks.chatId = chatId;
        docTasks.senderId = senderId;
        docTasks.fileSize = docSize;
        docTasks.taskId = taskId;
        docTasks.category = category;
        docTasks.subType = type;
        docTasks.mode = chatType;
        docTasks.offset = offset;
        docTasks.quality = Integer.parseInt(quality);
        // Maps the caller's task type code to the DocTask type code: 4 gives 1, 2 gives 0, 3 gives
        // 2, 5 gives 3, 60 gives 7 and 61 gives 8. Any other code leaves type untouched by this
        // method.
        if (taskType == 4) {
            docTasks.type = 1;
        } else if (taskType == 2) {
            docTasks.type = 0;
        } else if (taskType == 3) {
            docTasks.type = 2;
        } else if (5 == taskType) {
            docTasks.type = 3;
        } else if (60 == taskType) {
            docTasks.type = 7;
        } else if (61 == taskType) {
            docTasks.type = 8;
        }
        docTasks.priority = priority;
        docTasks.rowId = rowId;
        MessageDispatcher.postDocTask(docTasks);
    }

    public void compositTaskBreakpointResume(long taskId, int offset) {
        // Carries only taskId and offset, telling the dispatcher which task to continue and from
        // where.
        DocTask addTask = new DocTask();
        addTask.taskId = taskId;
        addTask.offset = offset;
        MessageDispatcher.postDocTask(addTask);
    }

    public void compositVoiceTask(String fileName, long msgId, long chatId, long senderId, long docSize, long taskId, int category, int type, int chatType, int offset, int taskType, int priority, long rowId, String quality) {
        downloaderTask = new DocTask();
        downloaderTask.fileName = fileName;
        downloaderTask.msgId = msgId;
        downloaderTask.chatId = chatId;
        downloaderTask.senderId = senderId;
        downloaderTask.fileSize = docSize;
        downloaderTask.taskId = taskId;
        downloaderTask.category = category;
        downloaderTask.subType = type;
        downloaderTask.mode = chatType;
        downloaderTask.offset = offset;
        downloaderTask.quality = Integer.parseInt(quality);
        downloaderTask.priority = priority;
        downloaderTask.rowId = rowId;
        // Names the file after the current time in milliseconds inside the download directory; a
        // call at millisecond 123456 yields downloadDir followed by 123456.down.
        downloaderTask.filePath = AppPaths.downloadDir + System.currentTimeMillis() + ".down";
    }
}
