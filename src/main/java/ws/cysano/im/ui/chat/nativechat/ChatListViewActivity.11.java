package ws.cysano.im.ui.chat.nativechat;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import app.upload.UploadTask;
import app.broadcast.MessageListener;
import app.chat.ChatGroupMessageList;
import app.chat.adapter.ChatListViewAdapter;
import app.chat.adapter.ChatMessageHolder;
import app.chat.callback.DeleteOnReadCallback;
import app.chat.crypto.ChatFilePaths;
import app.chat.emoticon.ChatBackgroundLoader;
import app.chat.emoticon.DateUtils2;
import app.chat.listener.ChatListHandler;
import app.chat.listener.PhoneNumberFormatter;
import app.chat.listener.UploadTaskFactory;
import app.chat.sync.ChatFileSync;
import app.chat.sync.GroupMessageSync;
import app.chat.talk.ChatTalkHelper;
import k.a.a.l.e.stretch.SendButtonHelper;
import app.chat.voice.VoicePlaybackState;
import app.chat.voice.VoiceReadHandler;
import app.media.VideoUtil;
import app.message.MessageSender;
import app.message.PlayVoiceTask;
import app.photo.FileUtil;
import app.photo.VideoThreeGpConvertTask;
import app.telvivex.db.AlbumDataTableOperation;
import app.telvivex.db.ChatGroupMessageTable;
import app.profile.UserProfile;
import app.util.ActivityStateUtil;
import app.util.FileUtils;
import app.util.Logger;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.WalkieTalkie.IWalkieTalkieInstance;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.sticker.StickerRelativeLayout;
import ws.cysano.im.ui.chat.view.ChatEditText;
import ws.cysano.im.ui.chat.view.listview.XListView;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ChatListViewActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, GestureDetector.OnGestureListener, XListView.IXListViewListener, MessageListener {

    public static final String  TAG = "ChatListViewActivity";
    public static final Integer MSG_TYPE_VOICE = 1;
    /**
     * Keyed by jucoreMsgId, and shared by all instances because it is static.
     */
    public static HashMap<Long, Integer> pendingReadMsgs;
    public          XListView           listView;

    public     long                     groupId3;
    public     long                     groupOwnerId;
    public     ChatFilePaths            chatMessageManager2;
    public     UploadTask               messageTask;
    public     int                      accountType;
    public     int                      chatGroupId;
    public     long                     chatId;
    public     RelativeLayout           talkBackgroundLayout;
    public     long                     chatGroupIdBase;
    public     int                      chatMode;
    public     StickerRelativeLayout    stickerLayout;
    public     RelativeLayout           contentLayout2;
    public     TextView                 deleteText;
    public     TextView                 countView2;
    public     TextView                 connectionStatusText;
    public     Button                   deleteButton, cameraButton;
    public     int                      pageSize     = 10;
    public     int                      pageSize2=10;
    public     DeleteOnReadCallback     deleteOnReadCallback = null;
    public     boolean                  autoScroll   = true;
    public     UserProfile              callChecker;
    public     ChatEditText             inputEditText;
    public     UploadTaskFactory        actionBarHelper  = new UploadTaskFactory();
    public     boolean                  allSelected  = true;
    public     Uri                      imageUri;
    public     String                   filePath2;
    public     RelativeLayout           mainLayout, editLayout, emojiLayout, bottomBarLayout, chatMediaLayout,
            bannerLayout, headLayout, bottomLayoutThree, bottomLayout3;
    public     IWalkieTalkieInstance    walkieTalkie;
    public     Friend                   friend;
    public     ChatGroup                chatGroup;
    public     ChatGroupMessageList     messageList;
    public     int                      fontSize;
    public     ChatListViewAdapter      adapter;
    public     String                   groupId2;
    public     String                   sessionId;
    public     String                   fromActivity;
    public     int                      lastLockTime;
    public     int                      lastLockLevel;
    public     TextView                 placeholderTextView;
    public     Button                   sendButton2;
    public     VoicePlaybackState       voicePlayer  = new VoicePlaybackState();
    public     ChatTalkHelper           chatTalkHelper   = new ChatTalkHelper(this);
    public     Handler                  uiHandler    = new ChatListHandler(this);
    public     boolean                  isDestroyed  = false;
    public     boolean                  firstLoad2  = true;
    public     long                     lastClickTime= 0L;
    public     int                      pendingPosition;
    public     ChatGroupMessage         pendingMessage;

    /**
     * Disabling also updates the send button and makes it unclickable. Enabling does not restore
     * the send button.
     */
    public final void setInputEnabled(boolean enable){
        if (enable) {
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.setEnabled(true);
        } else {
            inputEditText.setFocusable(false);
            inputEditText.setEnabled(false);
            SendButtonHelper.updateState(sendButton2, true, inputEditText, chatMode, this);
            sendButton2.setClickable(false);
        }
    }

    public void sendMediaMessage(int type,ChatFilePaths managerBean) {
        if (null == actionBarHelper) {
            actionBarHelper = new UploadTaskFactory();
        }

        ChatGroupMessage message=null;
        // Types 2 and 1 do the same work. Callers must pass one of them, because the album entry
        // below reads the message built here.
        if (2 == type) {
            //message construction, entering the database
            message = createAndSaveMessage(managerBean.originalPhotoPath, 2, "", "", type, lastLockLevel, lastLockTime + "");
            actionBarHelper.addUploadTask(managerBean.originalPhotoPath, (int) callChecker.publicUserId, groupId3, lastLockLevel, chatMode, 2, chatId, groupOwnerId,
                    message.jucoreMsgId, accountType, lastLockTime, chatGroup.sendOriginalPhoto);
            if (adapter != null) {
                Map<Long, Integer> downloadProgress = adapter.downloadProgress;
                if (downloadProgress != null) {
                    // Progress is keyed by chatId, which createMessage has just set to the
                    // inserted row id.
                    downloadProgress.put(chatId, 0);
                }
            }
        } else if (1 == type) {
            message = createAndSaveMessage(managerBean.originalPhotoPath, 2, "", "", type, lastLockLevel, lastLockTime + "");
            actionBarHelper.addUploadTask(managerBean.originalPhotoPath, (int) callChecker.publicUserId, groupId3, lastLockLevel, chatMode, 2, chatId, groupOwnerId,
                    message.jucoreMsgId, accountType, lastLockTime, chatGroup.sendOriginalPhoto);
            if (adapter != null) {
                Map<Long, Integer> downloadProgress = adapter.downloadProgress;
                if (downloadProgress != null) {
                    downloadProgress.put(chatId, 0);
                }
            }
        }

        // kexinId must parse as a long, or this throws before refresh 23 is posted.
        AlbumDataTableOperation.saveSharedAlbumItem(groupId3, chatMode, managerBean.compressedPhotoPath, message.jucoreMsgId, this, groupOwnerId, Long.parseLong(message.kexinId), 0, 0);

        uiHandler.sendEmptyMessage(23);

    }

    public final void setBottomLayout(RelativeLayout layout) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.setLayoutParams(params);
    }

    public final void showBottomBar(int bottomMode) {

        toggleLayout(bottomLayout3, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        chatMediaLayout.setVisibility(View.VISIBLE);
        chatMediaLayout.setLayoutParams(params);

        // Modes 1 to 3 pick which of the banner, the third bottom layout and the head is shown.
        // Other values only re-pin chatMediaLayout.
        if (1 == bottomMode) {
            bannerLayout.setVisibility(View.VISIBLE);
            bottomLayoutThree.setVisibility(View.GONE);
            headLayout.setVisibility(View.GONE);
        } else if (2 == bottomMode) {
            bannerLayout.setVisibility(View.GONE);
            bottomLayoutThree.setVisibility(View.VISIBLE);
            bottomBarLayout.setVisibility(View.VISIBLE);
            stickerLayout.setVisibility(View.GONE);
            headLayout.setVisibility(View.GONE);
        } else if (3 == bottomMode) {
            bannerLayout.setVisibility(View.GONE);
            bottomLayoutThree.setVisibility(View.GONE);
            headLayout.setVisibility(View.VISIBLE);
        }
        refreshToolbar(bottomMode);

        // When the background offset is 2, the layout switches to mode 1 after the bar is shown.
        if (2 == ChatBackgroundLoader.bgOffsetY) {
            updateLayoutForMode(1);
        }
    }

    public void markMessageRead(long jucoreMsgId) {
        // While the keyguard is locked, nothing is marked read and no receipt is sent.
        if (ActivityStateUtil.isKeyguardLocked(this)){
            Logger.info(TAG, "in system lock . msgId = " + jucoreMsgId);
            return;
        }
        for (ChatGroupMessage msgItem : messageList) {
            if (msgItem.id == jucoreMsgId) {
                // Only incoming messages of the listed types can be marked read. The match is on
                // the local id field, and the loop stops at the first match.
                if (0 == msgItem.isSelf
                        && (0 == msgItem.messageType
                        || 9 == msgItem.messageType
                        || 100 == msgItem.messageType
                        || 17 == msgItem.messageType
                        || 106 == msgItem.messageType
                        || 6 == msgItem.messageType
                        || 102 == msgItem.messageType
                        || 2 == msgItem.messageType)

                        ) {
                    // Only the -2 state moves to -1. A message already at -1 is skipped, so
                    // receipts and writes happen once per message.
                    if (msgItem.isReadedFlag == -2) {
                        // Chat modes 9 and 10 update the local flag but send no read receipt.
                        if (9 != chatMode && 10 != chatMode) {
                            ChatFileSync.sendReadReceipt(msgItem, Long.parseLong(msgItem.kexinId));
                        }
                        ChatGroupMessageTable.setLongFieldByMsgId(this, msgItem.id, -1L, "isReadedFlag");
                        msgItem.isReadedFlag = -1;
                        ChatGroupMessageTable.setLongFieldByMsgId(this, msgItem.jucoreMsgId, DateUtils2.currentUnixSeconds(), msgItem.kexinId);

                        // If refresh 11 is already queued, another is not added, so many reads in
                        // a row cause one redraw.
                        if (!uiHandler.hasMessages(11)) {
                            uiHandler.sendEmptyMessage(11);
                        }
                    }
                }
                break;
            }
        }
    }

    public final void refreshToolbar(int bottomMode) {
        chatTalkHelper.reset();
        // Chat mode 10 shows the talk control. Every other mode shows the keyboard.
        if (10 == chatMode) {
            chatTalkHelper.showTalk();
        } else {
            chatTalkHelper.showKeyboard();
        }
    }

    /**
     * after record ,send file
     */
    public final void sendRecordedFile(String recordedFilePath, long recordedTime) {

        ChatFilePaths managerBean = FileUtil.loadPhotoItem(recordedFilePath);
        // If the recorded file cannot be loaded, nothing is saved or sent.
        if (managerBean != null) {
            ChatGroupMessage message = createAndSaveMessage(managerBean.webDirPath, 18, "", "", 0, lastLockLevel, lastLockTime + "");
            message.fileTimeDuration=recordedTime;

            actionBarHelper.createMessageUploadTask(message, (int) callChecker.publicUserId, groupId3, chatMode, groupOwnerId, accountType);

            // The recorded duration is kept on the message and also written to the data3 column.
            ChatGroupMessageTable.setLongFieldByMsgId(this, message.id, recordedTime, "data3");

            adapter.downloadProgress.put(chatId, 0);

            uiHandler.sendEmptyMessage(23);

        }
    }

    public void updateSelectionUi(int selectedCount, int countList) {


        // With an empty list, each call flips between select all and unselect. allSelected true
        // means the button offers clear all.
        if (messageList.size() == 0) {
            if (allSelected) {

                allSelected = false;
                if (adapter != null) {
                    adapter.setAllSelected(true);
                }
                cameraButton.setText(R.string.chat_edit_unselect);
            } else {

                allSelected = true;
                if (adapter != null) {
                    adapter.setAllSelected(false);
                }

                cameraButton.setText(R.string.chat_list_clear_all);
            }
        } else {
            if (selectedCount == messageList.size()) {
                allSelected = false;

                if (adapter != null) {
                    adapter.setAllSelected(true);
                }
                cameraButton.setText(R.string.chat_edit_unselect);
            } else {
                allSelected = true;
                if (adapter != null) {
                    adapter.setAllSelected(false);
                }

                cameraButton.setText(R.string.chat_list_clear_all);
            }
        }

        // With nothing selected, the delete control is made unclickable. That is mainLayout in
        // mode 9 and contentLayout2 otherwise.
        if (selectedCount == 0) {

            if (9 == chatMode) {
                mainLayout.setClickable(false);
                mainLayout.setBackgroundResource(R.drawable.chat_bt_delete_no);
                deleteText.setTextColor(getResources().getColor(R.color.chat_delete_forward_text_no));
                connectionStatusText.setTextColor(getResources().getColor(R.color.chat_delete_forward_text_no));
            } else {
                contentLayout2.setClickable(false);
            }
        } else {
            if (9 == chatMode) {
                mainLayout.setClickable(true);
                mainLayout.setBackgroundResource(R.drawable.chat_bt_delete);
                deleteText.setTextColor(getResources().getColor(R.color.chat_delete_forward_text));
                connectionStatusText.setTextColor(getResources().getColor(R.color.chat_delete_forward_text));
            } else {
                contentLayout2.setClickable(true);
            }
        }
        // editLayout accepts clicks only when countList is above zero.
        if (countList == 0) {
            editLayout.setClickable(false);
        } else {
            editLayout.setClickable(true);
        }
    }

    public final synchronized void onInputTextChanged(String text){
        // After a sync starts, autoScroll stays false, so this returns at once until it is set
        // true again. Message 17 is queued 5 s after the sync.
        if (!autoScroll || text == null) {
            return;
        }
        // fontSize holds the text length at the last sync. An edit that leaves the length
        // unchanged does not start a new one.
        if (fontSize == text.length()) {
            return;
        }
        // Only chat mode 0 syncs on typing.
        if(chatMode == 0) {
            ChatFileSync.startSync(groupId3);
            autoScroll = false;
            uiHandler.sendEmptyMessageDelayed(17, 5000L);
            fontSize = text.length();
        }
    }

    public final void sendPreparedMessage(String videoPathFile, int videoTime, int messageType, String filePath) {
        chatMessageManager2 = new ChatFilePaths();
        chatMessageManager2.buildVideoPaths();
        chatMessageManager2.uploadFilePath = videoPathFile;

        // The video duration is kept in the fileType field, and cleanupSendFiles reads it back as
        // fileTime.
        chatMessageManager2.fileType = videoTime;
        chatMessageManager2.messageType = messageType;

        // Only type 2 carries filePath. Other types get a thumbnail and a duration before the
        // convert task runs.
        if (2 == messageType) {
            chatMessageManager2.emptyString = filePath;
        }

        VideoThreeGpConvertTask videoThreeGpConvertTask = new VideoThreeGpConvertTask(this);
        if (2 != messageType) {
            videoThreeGpConvertTask.saveVideoThumbnail(chatMessageManager2.uploadFilePath, chatMessageManager2.videoCompressPath);
            updateMessageDuration(chatMessageManager2);
        }
        videoThreeGpConvertTask.execute(new ChatFilePaths[]{chatMessageManager2});

    }

    public void stopVoicePlayback(long voiceId) {
        // playbackInProgress is static, so clearing it affects every instance. voicePlayer is
        // replaced so the next tap starts clean.
        VoicePlaybackState.playbackInProgress=false;
        voicePlayer.duration = 0L;

        walkieTalkie.WTStopVoice(voiceId);
        voicePlayer = new VoicePlaybackState();
    }

    public void scrollToPosition(final int position) {
        listView.post(new PhoneNumberFormatter(this,position));
    }

    // Builds the message and inserts it into the database
    public ChatGroupMessage createMessage(String typeContent, int type, String msgHexinId,
                                          String msgObjectId, int dataType, int progress, String autoNumber) {
        // Chat mode 9 stores jucoreMsgId 0 with messageType 4. Every other mode allocates an id
        // from Jucore and uses 10.
        ChatGroupMessage message = null;
        long jucoreMsgId = 0;
        int messageType = 0;

        if (9 != chatMode) {
            jucoreMsgId = Jucore.getInstance().getMessageInstance().AllocMessageID();
            messageType = 10;
        } else {
            jucoreMsgId = 0L;
            messageType = 4;
        }

        message = ChatGroupMessage.getInstance(typeContent, type, 1, groupId2, messageType, progress,
                chatGroupId, sessionId, msgHexinId, dataType, msgObjectId, autoNumber, jucoreMsgId);
        // This overwrites the chatId field. Later upload and progress code reads it as the id of
        // the newest message.
        chatId = ChatGroupMessageTable.insertMessageForAuthority(message, this, accountType);
        message.id = chatId;
        Logger.info("chatListViewActivity+++++++++++++++++ jucoreMsgId", jucoreMsgId + "");
        return message;
    }

    public void highlightMessage(ChatGroupMessage msg) {

        int startPosition = listView.getFirstVisiblePosition();
        int endPositon = listView.getLastVisiblePosition();
        int count = endPositon - startPosition;
        // getChildAt counts from the first visible row, so i runs from 0 up to and including the
        // visible span. For example, rows 5 to 8 give children 0 to 3.
        for (int i = 0; i <= count; i++) {

            View itemView = listView.getChildAt(i);
            if (itemView != null) {
                ChatMessageHolder holder = (ChatMessageHolder) itemView.getTag();
                if (holder != null) {
                    // The row's message comes from the tag on menuLayout, and rows are matched by
                    // local id.
                    ChatGroupMessage message = (ChatGroupMessage) holder.menuLayout.getTag();
                    if (message.id == msg.id) {
                        holder.sendStatusIcon.setBackgroundResource(R.drawable.chat_gift_click);
                    }
                }
            }

        }
    }

    public void cleanupSendFiles(ChatFilePaths managerBean) {

        String uploadFilePath = managerBean.uploadFilePath;
        ChatGroupMessage cgm = managerBean.chatMessage;

        int fileTime = managerBean.fileType;

        //upload
        actionBarHelper.addMessageUploadTask(cgm, (int) callChecker.publicUserId, groupId3, chatMode, groupOwnerId, accountType);

        if (adapter != null) {
            Map<Long, Integer> downloadProgress = adapter.downloadProgress;
            if (downloadProgress != null) {
                // Here progress is keyed by the message id, not by chatId.
                downloadProgress.put(cgm.id, 0);
            }
        }

        AlbumDataTableOperation.saveSharedAlbumItem(groupId3, chatMode, managerBean.videoCompressDataPath, cgm.jucoreMsgId, this, groupOwnerId, Long.parseLong(cgm.kexinId), 3, fileTime);

        uiHandler.sendEmptyMessage(23);

        //delete file
        if (4 == managerBean.messageType || 3 == managerBean.messageType) {
            FileUtils.delete(new File(uploadFilePath)); //delete source file
        } else if (2 == managerBean.messageType) {
            FileUtils.delete(new File(managerBean.videoDataPath));
        }
        FileUtils.delete(new File(managerBean.uploadTempPath));//delete transfered file

    }

    public void dispatchMessage(ChatGroupMessage cgm, int destruction) {

        int messageType = cgm.messageType;
        GroupMessageSync  ms = new GroupMessageSync();
        // Chat modes 0 to 3 each pick a sync target. Any other chatMode sends nothing. The
        // destruction argument is not read.
        switch (chatMode) {
            case 0:
                // Because && binds tighter than ||, this test passes only for messageType 0 or 17.
                // For example, 17 passes, while 2 and 5 fail. The same test repeats in each case
                // below.
                if (0 == messageType || 2 != messageType && 5 != messageType && 17 == messageType) {
                    if (friend != null) {
                        ms.syncOther(cgm, friend.userId, groupOwnerId, chatMode);
                    } else {
                        Logger.info(TAG, "friend null . groupOwnerId = " + groupOwnerId);
                    }
                }
                break;
            case 1:
                if (0 == messageType || 2 != messageType && 5 != messageType && 17 == messageType) {
                    // In mode 1, the message is synced as self only when chatGroupIdBase equals
                    // groupOwnerId. Otherwise it goes to the group as other.
                    if (chatGroupIdBase == groupOwnerId) {
                        ms.syncSelf(cgm, groupId3, groupOwnerId, chatMode);
                    } else {
                        ms.syncOther(cgm, groupId3, groupOwnerId, chatMode);
                    }
                }
                break;
            case 2:
            case 3:
                if (0 == messageType || 2 != messageType && 5 != messageType && 17 == messageType) {
                    ms.syncSelf(cgm, groupId3, groupOwnerId, chatMode);
                }
                break;
        }
    }

    public final void setBottomVisible(boolean visible){
        if (visible) {
            emojiLayout.setVisibility(View.VISIBLE);
        } else {
            emojiLayout.setVisibility(View.GONE);
        }
        clearPendingState();
    }

    public final void cancelFileDownload(ChatGroupMessage msg) {

        final long fileTranferId = msg.fileObjectId;
        // A download at progress -2 is not resubmitted.
        if (-2 != msg.fileProgress) {
            UploadTaskFactory actionBarHelper_temp = new UploadTaskFactory();
            actionBarHelper_temp.submitUploadTaskById(fileTranferId);
        }
    }

    public final void handleVideoUri(Uri mUri) {
        imageUri = null;
        int videoTime = VideoUtil.getVideoDuration(this, mUri);
        String photoPath = VideoUtil.getPathFromUri(this, mUri);
        if (photoPath == null) {
            Logger.info(TAG, "dealVideo path Null");
        } else {
            // Picked videos are always sent as type 3, so their source file is deleted after
            // upload. A null path is only logged.
            sendPreparedMessage(photoPath, videoTime, 3, "");
        }

    }

    public final void openGroupMessage(ChatGroup group, ChatGroupMessage cgm) {
        // Per-open state is reset before the send, so the refresh timer starts from position 0 on
        // a first load.
        isDestroyed=false;
        pendingPosition = 0;
        firstLoad2 = true;
        pendingMessage = cgm;

        messageTask = actionBarHelper.createGroupUploadTask(group, cgm, (int) callChecker.publicUserId);
        MessageSender.send(new PlayVoiceTask(messageTask, 0, cgm.id));

        startRefreshTimer();
    }

    @Override
    public void onCmdMessageReceived() {
        if (null != uiHandler) {
            uiHandler.sendEmptyMessage(15);
        }
    }

    public final void setDeleteFlag(int remoteDelete, long msgId) {
        // Only the first message with this jucoreMsgId is flagged. The adapter is refreshed even
        // when none matches.
        for (ChatGroupMessage cgm : messageList) {
            if (cgm.jucoreMsgId == msgId) {
                cgm.isDeleteFromRemote = remoteDelete;
                break;
            }
        }

        adapter.setMessages(messageList);
        adapter.notifyDataSetChanged();
    }

    public void toggleVoicePlayback(ChatGroupMessage cgmsg){
        // voicePlayer.startTime holds the id of the item now loaded. Tapping a different item
        // stops the old one and starts from a fresh state.
        if (voicePlayer.startTime != cgmsg.id) {
            Logger.info(TAG, "Now Playing talk voice item Id =" + voicePlayer.startTime + " ,click item Id=" + cgmsg.id);

            // another voice item is playing: stop it first
            if(0 != voicePlayer.startTime) {
                walkieTalkie.WTStopVoice(voicePlayer.startTime);
                hideStatusViews();

                if (voicePlayer.playing) {
                    refreshVoicePlayback();
                } else {
                    updateDurationDisplays();
                }
            }
            voicePlayer = new VoicePlaybackState(cgmsg.id, cgmsg.jucoreMsgId, 0L);
        }

        long dwVoiceId= cgmsg.id;

        // A tap on the playing item pauses it and reports it read with the elapsed duration.
        // Otherwise the tap plays it.
        if (voicePlayer.playing) {
            Logger.info(TAG, "chatTalkNowPlayingItem id = " + voicePlayer.startTime + "  **pause voice");
            VoicePlaybackState.playbackInProgress=false;
            walkieTalkie.WTPauseVoice(dwVoiceId);
            VoiceReadHandler.handleVoiceRead(cgmsg, chatMode, (int) voicePlayer.duration,this);

        } else {
            Logger.info(TAG, "chatTalkNowPlayingItem id = " + voicePlayer.startTime + "  **play voice");
            VoicePlaybackState.playbackInProgress=true;
            initTalkState();

            playVoiceMessage(dwVoiceId, cgmsg.message);
        }
    }

    /**
     * Schedules the delayed handling of a received message with lock level 2.
     *
     * @param cgm
     * @param delayTime delay in seconds
     */
    public void scheduleSelfDestruct(ChatGroupMessage cgm,int delayTime) {
        // Only incoming messages (isSelf 0) at lock level 2 with type 0, 17 or 2 are scheduled.
        // Everything else returns without posting.
        if ((null != cgm) && (null != uiHandler) && (0 == cgm.isSelf)) {
            if (2 == cgm.lockLevel) {

                if (cgm.messageType == 0 || 17 == cgm.messageType
                        || 2 == cgm.messageType) {
                    Message msg = uiHandler.obtainMessage();
                    Bundle data = new Bundle();
                    // The key "cgm" and what 25 must match what dealAdvancedLockMessage reads back
                    // from the bundle.
                    data.putSerializable("cgm", cgm);
                    msg.setData(data);
                    msg.what = 25;
                    // The delay is given in seconds and multiplied as an int, so 30 becomes 30000
                    // ms. delayTime must stay below 2147484 for the product to fit in an int.
                    uiHandler.sendMessageDelayed(msg, delayTime* 1000);
                }
            }
        }
    }

    public final void dealAdvancedLockMessage(Message msg,boolean isRedLock) {

        Bundle b = msg.getData();
        ChatGroupMessage cgm4 = (ChatGroupMessage) b.getSerializable("cgm");
        // Flag 10 is written to the stored row whether or not the id is pending. kexinId must
        // parse as a long.
        ChatGroupMessageTable.setDeleteFlagByKexin(this, cgm4.jucoreMsgId, 10, Long.parseLong(cgm4.kexinId));
        // pendingReadMsgs is static and never assigned in this class, so it must be filled before
        // this runs. The red-lock receipt and the delete callback fire only for ids in the map.
        // Each id is then removed, so it fires at most once.
        if (pendingReadMsgs.containsKey(cgm4.jucoreMsgId)) {
            ChatFileSync.sendRedLockReadReceipt(Long.valueOf(Long.parseLong(cgm4.kexinId)), Long.valueOf(cgm4.jucoreMsgId));
            Logger.info(TAG, "receiver send readed cmd in red lock  msgId=" + cgm4.jucoreMsgId);
            pendingReadMsgs.remove(Long.valueOf(cgm4.jucoreMsgId));
            if(null != deleteOnReadCallback) {
                deleteOnReadCallback.onDelete();
            }
        } else {
            Logger.info(TAG,"not in deleteOnReadSet .jucoreMsgId = "+cgm4.jucoreMsgId);
        }
        if (isRedLock){
            Log.i(TAG + "dealAdvancedLockMessage" ,pageSize2 + "");
            uiHandler.sendEmptyMessage(11);
        }

    }

    public final void handleTalkTouch(int action) {
        switch (action) {

            case MotionEvent.ACTION_DOWN:

                talkBackgroundLayout.setBackgroundResource(R.drawable.chat_talk_click_bj);

                // The headLayout tag must hold an Integer, because unboxing a null tag throws.
                int activeState = (Integer) headLayout.getTag();
                if (0 == activeState) {
                    placeholderTextView.setText(getResources().getString(R.string.Key_6085_stop_talk_2));

                    sendVoiceMessage();
                }

                lastClickTime = new Date().getTime();
                break;
            case MotionEvent.ACTION_UP:
                long now = new Date().getTime();
                // A press held longer than 2000 ms cancels the recording. For example, down at t
                // and up at t+2500 cancels.
                if ((now - lastClickTime) > 2000L) {
                    cancelRecording();
                } else {

                    int currentState = (Integer) headLayout.getTag();

                    // On a short tap, the first tap sets the tag to 1. A later short tap, with the
                    // tag already at 1 or more, calls cancelRecording.
                    if (MSG_TYPE_VOICE <= currentState) {
                        cancelRecording();
                    } else {
                        headLayout.setTag(MSG_TYPE_VOICE);

                        placeholderTextView.setText(getResources().getString(R.string.Key_6084_stop_talk_1));
                    }
                }
                break;
        }
    }
}
