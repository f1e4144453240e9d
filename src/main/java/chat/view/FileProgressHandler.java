/*
 * Handles upload, download and voice-recording events for a chat screen, dispatching on msg.arg1
 * to its ChatFileUpdater and that updater's adapter and list activity. Download cases 9, 11 and 12
 * and upload case 13 keep the adapter's downloadProgress map keyed by message id: entries are
 * stored while a transfer runs and removed at 100 or on completion. Completion is passed on as
 * progress -1 for thumbnails and -2 for full files. Case 17 may start voice autoplay, 19 drives
 * the recording clock, and 5 starts a newly created upload.
 */
package chat.view;

import android.Manifest;
import android.os.Handler;
import android.os.Message;

import app.telvivex.db.ChatGroupMessageTable;
import app.upload.DocTask;
import app.upload.UploadTask;
import app.upload.UploaderTaskDeal;
import app.chat.adapter.ChatListViewAdapter;
import app.chat.sync.ChatFileSync;
import app.chat.voice.VoicePlaybackState;
import app.chat.emoticon.DateUtils2;
import app.util.ActivityStateUtil;
import app.util.Logger;
import app.perm.PermissionHelper;

public class FileProgressHandler extends Handler {
    public final ChatFileUpdater owner;

    public FileProgressHandler(ChatFileUpdater chatProgress) {
        this.owner = chatProgress;
    }

    @Override
    public void handleMessage(Message msg) {
        DocTask docTask = null;
        UploadTask uploadTask = null;
        // The event kind is carried in arg1, not in what.
        switch (msg.arg1) {
            case 12:
                //download big pic task ok
                docTask = (DocTask) msg.obj;
                // Only this case checks the task for null. Cases 11, 9 and 17 use msg.obj
                // directly.
                if (null == docTask) {
                    return;
                }
                Logger.info("FileProgress download_big_pic_ok  ", "objectId = "
                        + docTask.objectId + " type = " + docTask.type);
                if (ChatFileUpdater.getAdapter(this.owner) != null && ChatFileUpdater.getAdapter(this.owner).downloadProgress != null) {
                    ChatFileUpdater.getAdapter(this.owner)
                            .downloadProgress.remove(docTask.messageId);

                    // All branches report -2. Type 2 also updates the sub path, type 5 goes
                    // through the file progress path, and all other types use the plain update by
                    // id.
                    if (docTask.type == 2) {
                        ChatFileUpdater.accessUpdateProgressAndSubPath(this.owner, -2, docTask);
                    } else if (5 == docTask.type) {
                        ChatFileUpdater.accessUpdateFileProgress(this.owner, -2, docTask);
                    } else {
                        ChatFileUpdater.accessUpdateProgressById(this.owner, -2, docTask.messageId);
                    }
                }

                break;

            case 11:
                docTask = (DocTask) msg.obj;
                // Thumbnail completion for type 5 is ignored. Other types report -1.
                if (5 != docTask.type) {
                    Logger.info("FileProgress download_Thum_ok  ", "objectId = "
                            + docTask.objectId);
                    // 下载完成附件
                    ChatFileUpdater.accessUpdateProgressById(this.owner, -1, docTask.messageId);
                }
                break;

            case 9:
                docTask = (DocTask) msg.obj;
                int progress = msg.arg2;
                Logger.info("FileProgress download_progress  ", "objectId = " + docTask.objectId + " progress num = "
                        + progress);
                if (ChatFileUpdater.getAdapter(this.owner) != null) {
                    // At 100 the entry is removed, otherwise the percentage is stored.
                    // showProgressById still receives the value, including 100.
                    if (100 == progress) {
                        ChatFileUpdater.getAdapter(this.owner).downloadProgress.remove(docTask.messageId);
                    } else {
                        ChatFileUpdater.getAdapter(this.owner).downloadProgress.put(docTask.messageId, progress);
                    }

                    this.owner.showProgressById(docTask.messageId, progress);
                }

                break;

            case 18:
                // Resets the recording clock text.
                this.owner.showStatusText("00:00");
                break;

            case 17:
                if (ChatFileUpdater.getListActivity(this.owner) != null) {
                    docTask = (DocTask) msg.obj;
                    long messageId = docTask.messageId;
                    // data4 is set to 1 for the message before autoplay is decided.
                    ChatGroupMessageTable.setLongFieldByMsgId(ChatFileUpdater.getListActivity(this.owner),
                            messageId, 1L, "data4");

                    // Autoplay goes on only if all of these hold: nothing is playing,
                    // autoPlayEnabled is false, chatMode is 0, the app is not security locked,
                    // isAppProcessRunning is false, status is 614400 and proximity is on. If any
                    // fails, the message is only marked as playable; if the inner check fails,
                    // nothing more is done.
                    if (!VoicePlaybackState.playbackInProgress && !VoicePlaybackState.autoPlayEnabled
                            && 0 == ChatFileUpdater.getListActivity(this.owner).chatMode
                            && !ActivityStateUtil.isSecurityLocked()
                            && !ActivityStateUtil.isAppProcessRunning(
                            ChatFileUpdater.getListActivity(this.owner),
                            "FileProgressHandler")
                            && 614400 == docTask.status
                            && VoicePlaybackState.proximityEnabled) {
                        // 播放的声音控制
                        if (!VoicePlaybackState.recordingActive
                                && ChatFileUpdater.getListActivity(this.owner).groupId3 == docTask.groupId
                                && ChatFileUpdater.getListActivity(this.owner).isScrollEnabled
                                && !PermissionHelper.isPermissionDenied(ChatFileUpdater.getListActivity(this.owner),
                                Manifest.permission.RECORD_AUDIO)) {
                            // playbackInProgress is set before anything else, so a second event
                            // arriving now fails the outer check.
                            VoicePlaybackState.playbackInProgress = true;
                            ChatFileUpdater.getListActivity(this.owner).voicePlayer = new VoicePlaybackState(messageId, 0, 0);
                            ChatFileUpdater.getListActivity(this.owner).initTalkState();
                            ChatFileUpdater.getListActivity(this.owner).showProgressById(messageId, docTask.duration);
                            ChatFileUpdater.getListActivity(this.owner).refreshVoiceDisplay();
                        }
                    } else {
                        ChatFileUpdater.accessMarkTalkCanPlay(this.owner, docTask);
                    }
                }
                break;

            case 19:
                if (ChatFileUpdater.getListActivity(this.owner) != null) {
                    int time = msg.arg2;
                    // arg2 is kept as the activity's pendingPosition and formatted for display.
                    ChatFileUpdater.getListActivity(this.owner).pendingPosition = time;
                    String show_Timer = DateUtils2.formatDuration(time);
                    if (time > 0) {
                        this.owner.showStatusText(show_Timer);
                        // A time of 120000 or more shows the text and then stops recording.
                        if (time >= 120000) {
                            ChatFileUpdater.getListActivity(this.owner).stopRecording();
                        }
                        // Above 1000, the pending talk message is sent once. Clearing firstLoad2
                        // makes later callbacks skip this.
                        if (time > 1000 && ChatFileUpdater.getListActivity(this.owner).firstLoad2) {
                            Logger.info("FileProgressHandler", "record time callback *** time="
                                    + time);
                            ChatFileUpdater.getListActivity(this.owner).firstLoad2 = false;
                            if (ChatFileUpdater.getListActivity(this.owner).messageTask != null) {
                                ChatFileSync.sendTalkMessage(ChatFileUpdater.getListActivity(this.owner).messageTask);
                            }
                        }
                    }
                }

                break;

            case 5:
                if (ChatFileUpdater.getListActivity(this.owner) != null) {
                    Logger.info("FileProgressHandler ON_UPLOADER_CREATED", "start");
                    uploadTask = (UploadTask) msg.obj;
                    // The message's file object id is updated before the upload task is
                    // dispatched.
                    ChatFileUpdater.accessUpdateFileObjectId(this.owner, uploadTask);
                    new UploaderTaskDeal().dispatchTask(uploadTask);
                }
                break;
            case 13:
                uploadTask = (UploadTask) msg.obj;
                // Without a task or an adapter there is no progress map to update.
                if (null == uploadTask || null == ChatFileUpdater.getAdapter(this.owner)) {
                    return;
                }
                int num = msg.arg2;
                Logger.info("FileProgress upload_progress  ", "messageType = "
                        + uploadTask.mediaType + " objectId = " + uploadTask.objectId + " progress num = "
                        + num);
                // Progress is keyed by the message id. At 100 the entry is removed, and only type 18
                // then gets -2 progress and its duration.
                if (100 == num) {
                    ChatFileUpdater.getAdapter(this.owner)
                            .downloadProgress.remove(uploadTask.messageId);
                    // 发送成功的才处理
                    if (uploadTask.mediaType == 18) {
                        // 对讲文件上传成功后，再设置进度和时长
                        Logger.info("FileProgressHandler",
                                " talk fileProgress upload finished");
                        ChatFileUpdater.accessUpdateProgressAndDuration(this.owner, -2, uploadTask);
                    }

                } else {
                    ChatFileUpdater.getAdapter(this.owner)
                            .downloadProgress.put(uploadTask.messageId, num);
                }

                if (ChatFileUpdater.getListActivity(this.owner) != null) {
                    // 对讲文件发送，更新动画进度
                    if (uploadTask.mediaType == 18) {
                        // Type 18 updates its visibility and animation instead of the progress
                        // display.
                        this.owner.refreshFileVisibility(uploadTask, num);

                    } else {
                        // Other media types drop their message id from the shared sharedProgress map
                        // before their progress is shown.
                        if (ChatFileUpdater.getAdapter(this.owner) != null && ChatListViewAdapter.sharedProgress
                                .containsKey(uploadTask.messageId)) {
                            ChatListViewAdapter.sharedProgress
                                    .remove(uploadTask.messageId);
                        } else {
                            Logger.info("FileProgressHandler", "adpater null or map not key " + ChatFileUpdater.getAdapter(this.owner));
                        }
                        this.owner.showFileProgress(uploadTask, num);
                    }
                } else {
                    // Without the activity only the adapter map has been updated, and nothing is
                    // shown.
                    Logger.info("FileProgressHandler",
                            "chatListViewActivity == null");
                }

                break;

            default:
                break;
        }
    }

}
