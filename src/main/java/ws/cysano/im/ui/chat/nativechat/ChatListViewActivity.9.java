package ws.cysano.im.ui.chat.nativechat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.List;

import app.broadcast.MessageListener;
import app.contact.data.Contact;
import app.chat.ChatGroupMessageList;
import app.im.core.data.message.callback.DeleteOnReadCallback;
import app.im.core.data.message.file.FileIdResolver;
import app.media.readdelete.ReadDeleteTracker;
import app.telvivex.db.ChatGroupDao;
import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.ContactStore;
import app.chat.adapter.ChatMessageHolder;
import chat.view.CallTimer;
import chat.view.ChatFileUpdater;
import app.im.core.ui.chat.contact.ContactNumberSaver;
import app.chat.emoticon.ChatBackgroundLoader;
import app.chat.emoticon.DateUtils2;
import app.chat.emoticon.EmoticonUtils;
import app.chat.emoticon.InputSaveListener;
import app.chat.emoticon.NetworkErrorHelper;
import app.im.core.ui.chat.listener.ChatListDelayedTask;
import app.chat.listener.ChatListHandler;
import chat.group.messages.GroupMessageHelper;
import k.a.a.l.e.stretch.ChatRecordPanel;
import k.a.a.l.e.t.touch.MessageVisibilityChecker;
import k.a.a.l.e.t.touch.UnreadMessageHelper;
import app.im.core.ui.chat.settings.GroupDeleter;
import app.photo.FileUtil;
import app.ui.country.ChatActionSender;
import app.chat.voice.VoiceItemRenderer;
import app.chat.voice.VoicePlaybackState;
import app.util.DateTextUtil;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.view.ChatEditText;
import ws.cysano.im.ui.chat.view.listview.XListView;
import ws.cysano.im.ui.others.advancedversion.AdvancedVerSetActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.ClickRightMenuRelativelayout;
import ws.cysano.sentry.R;

// Activity showing one conversation: its message list, voice playback, input and layout.
public class ChatListViewActivity extends BaseActivity implements View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener,
        GestureDetector.OnGestureListener, XListView.IXListViewListener,
        MessageListener {
    public MyClientInstCallback clientCallback;
    public Jucore jucore;
    public TextView balanceTextView;
    public TextView friendStatusText;
    public RelativeLayout clipLayout;
    public RelativeLayout chatMediaLayout;
    public RelativeLayout emojiLayout;
    public XListView listView;
    public Button actionButton;
    public ImageView emojiIcon;
    public ImageView attachIcon;
    public RelativeLayout chatTopLayout;
    public LinearLayout bottomLayout2;
    public ClickRightMenuRelativelayout rightMenuLayout;
    public RelativeLayout chatSecondLayout;
    public String draftMessage;
    public AlertDialog dialog;
    public Callplan callPlan;
    public boolean canSend = true;
    public String inputText = "";
    public String filePath2;
    public boolean fromFlag;
    public String groupId2;
    public String fromActivity;
    public long chatVersion;
    public CallTimer chatHelper;
    public ImageView arrowImage2;
    public String lockContent;
    public int lastLockTime;// 上次加密时间
    public int lastLockLevel;// 上次加密等级
    public int pageSize2 = 10;
    public ChatEditText inputEditText;// 消息输入对话框
    public ChatGroup chatGroup;
    public int chatGroupId;
    public int chatMode;
    public long groupId;
    public int accountType;
    public long chatGroupIdBase;
    public ChatGroupMessageList messageList; // 消息列表
    public int pageSize = 10;
    public long groupId3;
    public long groupOwnerId;
    public String formattedPhone;

    public static final Integer MSG_TYPE_VOICE;
    public static final Integer MSG_TYPE_FILE;

    public Handler uiHandler = new ChatListHandler(this);

    public Runnable delayedTask = new ChatListDelayedTask(this);

    public static final Integer CLEAR_TAG;

    public static final String TAG;

    public static int lastMessageCount;

    public ServiceConnection serviceConnection;
    public Intent serviceIntent;

    public DeleteOnReadCallback deleteOnReadCallback = null;

    public static List<Long> selectedIds;

    public VoicePlaybackState voicePlayer = new VoicePlaybackState();

    public InputSaveListener callListener = new InputSaveListener(this);

    public ChatFileUpdater callbackHandler;

    public Intent pendingIntent;

    /**
     * The handler is attached to the callback before the callback is registered with Jucore, so it
     * is already in place when Jucore starts using the callback.
     */
    public final void registerCallback(){
        clientCallback = new MyClientInstCallback(this);
        clientCallback.registHandler(uiHandler);
        jucore = Jucore.getInstance();
        jucore.registInstCallback(clientCallback);
    }

    public void initFromPhone() {
        // The launching intent must carry extras, because getExtras() is read without a null
        // check.
        fromActivity = getIntent().getExtras().getString("fromPhoneActivity");
        if ("fromPhoneActivity".equals(fromActivity)) {
            // A missing "loop" extra gives -1, which shows the fixed phone status text instead of
            // starting a CallTimer.
            chatVersion = getIntent().getLongExtra("loop", -1);// loop
            ChatRecordPanel.setMenuState(rightMenuLayout, actionButton, false);
            ChatRecordPanel.setActivityState(this, true);

            clearInputDrawables();

            if (-1 == chatVersion) {
                // bgOffsetY 1 selects friendStatusText and any other value selects
                // balanceTextView. updateConnectionStatus uses the same rule.
                if (1 == ChatBackgroundLoader.bgOffsetY) {
                    friendStatusText
                            .setText(R.string.chat_phone_status);
                } else {
                    balanceTextView
                            .setText(R.string.chat_phone_status);
                }
            } else {
                if (1 == ChatBackgroundLoader.bgOffsetY) {
                    friendStatusText.setText("");
                    chatHelper = new CallTimer(
                            friendStatusText, chatVersion, this);
                    chatHelper.start();
                } else {
                    balanceTextView.setText("");
                    chatHelper = new CallTimer(balanceTextView,
                            chatVersion, this);
                    chatHelper.start();
                }
            }
        } else if ("fromBriveToActivity".equals(fromActivity)) {
            ChatRecordPanel.setMenuState(rightMenuLayout, actionButton, false);
        }
    }

    /**
     * Sends the manifest named in the intent, if there is one.
     */
    public final void loadManifest() {
        Intent intent = getIntent();
        String manifestName = intent.getStringExtra("manifestPath");
        String documentPath = intent.getStringExtra("path");
        // A null, empty or whitespace-only manifest name sends nothing. The document path is
        // passed on as read and may be null.
        if (manifestName != null && !"".equals(manifestName.trim())) {
            // send manifest
            sendDocumentMessage(manifestName, documentPath);
        }
    }

    /**
     * Passes the path and title from the intent extras on.
     */
    public final void openFileWithTitle() {
        Bundle b2 = getIntent().getExtras();
        String documentFilePath = b2.getString("path");
        String title = b2.getString("title");
        sendLocationMessage(documentFilePath, title);
    }

    /**
     * Sends the shared text from the intent as a message.
     */
    public final void sendShareContent() {
        // The network is checked first, so no message is created while offline.
        if (!NetworkErrorHelper.checkNetwork(this)) {
            Logger.info("ChatListViewActivity", "press send msg button, abort with network failure!");
            return;
        }
        String json = getIntent().getStringExtra("shareContent");
        // The shared text is passed both as the content and as the third argument. The message
        // uses type 0 and the current lock level, with the lock time given as a string.
        createAndSaveMessage(json, 0, json, "", 0,
                lastLockLevel, "" + lastLockTime);
    }

    /**
     * Sends the recorded file from the intent extras if it has a path and a duration.
     */
    public final void sendVoiceFile() {
        Bundle b3 = getIntent().getExtras();
        String filePath2 = b3.getString("path");
        long duration = b3.getLong("fileTimeDuration");
        // A missing or empty path, or a zero duration, sends nothing.
        if (DateTextUtil.isEmpty(filePath2) || 0L == duration) {
            return;
        }
        sendRecordedFile(filePath2, duration);
    }

    /**
     * 处理对方加密的消息
     */
    public void handleLockedMessage(ChatGroupMessage message) {
        // Only messages from the other side (isSelf 0) with lock level 2 are handled. Of those,
        // only types 0, 17 and 2 show the hint and are marked; other types are ignored.
        if ((0 == message.isSelf)
                && (2 == message.lockLevel)) {
            switch (message.messageType) {
                case 0:
                case 17:
                case 2:
                    UnreadMessageHelper.showUnreadDeleteHints(listView, this);

                    // A new callback bound to uiHandler is added only when deleteOnReadCallback is
                    // already set.
                    if (deleteOnReadCallback != null) {
                        deleteOnReadCallback.addCallback(new DeleteOnReadCallback(
                                uiHandler));
                    }
                    ReadDeleteTracker.markShownForReadDelete(message);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 更新网络连接状态
     *
     * @param connStatus
     */
    public final void updateConnectionStatus(int connStatus) {
        // Only status 2 shows the online text; any other status clears the label.
        if (2 == connStatus) {
            if (1 == ChatBackgroundLoader.bgOffsetY) {
                friendStatusText.setText(R.string.conn_online);
            } else {
                balanceTextView.setText(R.string.conn_online);
            }
        } else {
            if (1 == ChatBackgroundLoader.bgOffsetY) {
                friendStatusText.setText("");
            } else {
                balanceTextView.setText("");
            }
        }
    }

    /**
     * check call-plan if available
     *
     * @param unselfFlag
     */
    public final void checkCallPlan(int unselfFlag) {
        // This method can only clear canSend; it never sets it back to true. Nothing changes while
        // callPlan is null or unselfFlag is positive.
        if (unselfFlag <= 0 && null != callPlan) {
            if (!isUnlimitedPlan(callPlan)) {
                canSend = false;
            }
        }
    }

    /**
     * Lowers the page size by the count returned for the message's file object.
     */
    public final void releaseMessageCount(ChatGroupMessage message) {
        // Only a special message type with lock level 0 frees rows. The number of rows deleted for
        // its file object is taken off pageSize2.
        if (GroupMessageHelper.isSpecialMessageType(message) && (0 == message.lockLevel)) {
            int releaseCount = ChatGroupMessageTable.deleteBySenderObjectId(message.fileObjectId);
            // Example: pageSize2 of 12 with 3 rows deleted leaves 9.
            pageSize2 -= releaseCount;
        }
    }

    @Override
    public void onMessageNumsChange() {
        uiHandler.sendEmptyMessage(42);
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 刷新
     */
    public final void refreshAfterMessage(ChatGroupMessage message) {
        loadMessages(pageSize2, false);
        if (null != callbackHandler) {
            callbackHandler.markTalkCanPlay(messageList);
        }

        if (null != uiHandler) {
            uiHandler.sendEmptyMessage(23);
        }
        onListRefreshed();
    }

    /**
     * In modes 2 and 3 appends the message to the list instead of reloading it.
     *
     * @param message
     * @return whether the list is moved to the bottom
     */
    public final boolean appendMessage(ChatGroupMessage message) {
        // The last row is captured before the list changes, so the visibility check below asks
        // whether the previous last message was on screen. A null or empty list, or a failed read,
        // leaves it null.
        ChatGroupMessage lastMessage = null;

        if ((null != messageList) && (messageList.size() > 0)) {
            try {
                int positon = messageList.size() - 1;
                lastMessage = messageList.get(positon);
            } catch (Exception e) {
                lastMessage = null;
            }
        }

        // Modes 2 and 3 append the new message to the list in memory. Every other mode, and a null
        // list, reloads pageSize2 rows instead.
        if ((3 != chatMode)
                && (2 != chatMode)) {
            loadMessages(pageSize2, false);
        } else {
            if (null != messageList) {
                messageList.add(message);

                refreshMessageAdapter();
            } else {
                loadMessages(pageSize2, false);
            }
        }

        callbackHandler.markTalkCanPlay(messageList);

        MessageVisibilityChecker visibilityChecker = new MessageVisibilityChecker();
        boolean isVisible = visibilityChecker
                .containsMessage(listView, lastMessage);
        if ((null != uiHandler) && isVisible) {
            uiHandler.sendEmptyMessage(23);
        }

        return isVisible;
    }

    /**
     * 消息发送成功
     */
    public void onMessageSent(ChatGroupMessage message) {
        // The count grows before the reload in refreshAfterMessage, so the reload uses the larger
        // page, for example 11 rows instead of 10.
        pageSize2++;
        refreshAfterMessage(message);
        if (0 == message.messageType) { // 清空输入框
            inputEditText.setText("");
        }
        dispatchMessage(message, lastLockLevel);

        requestReadStatus(message);
    }

    /**
     * set message read
     *
     * @param message
     */
    public final void markMessageRead(ChatGroupMessage message) {
        // Only type 104 messages with flag -2 change, to -1. The object in memory and the stored
        // row are both updated, so they stay the same.
        if ((104 == message.messageType)
                && (-2 == message.isReadedFlag)) {
            message.isReadedFlag = -1;
            ChatGroupMessageTable.setReadFlagForMessage(this, message.jucoreMsgId,
                    -1, message);
        }
    }

    /**
     * 绑定service
     */
    public final void bindCallService() {
        // Binding needs both the intent and the connection; if either is null, nothing happens.
        if ((null != serviceIntent) && (null != serviceConnection)) {
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public final void openStickerPanel() {
        if (FileUtil.isAaPComplete()) {
            showStickerPanel();
        } else {
            pendingIntent = new Intent(this, AdvancedVerSetActivity.class);
            pendingIntent.putExtra("PageIndex", 6);
            pendingIntent.putExtra("onlySticker", true);
            startActivity(pendingIntent);
        }
    }

    public final void openChatSettings() {
        GroupDeleter helper = new GroupDeleter();
        helper.start(this, chatMode, groupId3, groupOwnerId);
    }

    /***
     * clean message status
     */
    public void hideStatusViews() {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();

        // The loop runs last - first + 1 times, once per visible row. getChildAt counts from the
        // first visible row, so child i shows list position first + i.
        for (int i = 0; (i <= (last - first)); i++) {
            View currentView = listView.getChildAt(i);
            if (null != currentView) {
                ChatMessageHolder holder = (ChatMessageHolder) currentView.getTag();

                if (null != holder) {
                    ChatGroupMessage message =
                            (ChatGroupMessage) holder.menuLayout.getTag();
                    // Own messages hide the system button; messages from others hide the menu
                    // button.
                    if (1 == message.isSelf) {
                        holder.systemButton.setVisibility(View.GONE);
                    } else {
                        holder.menuButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    public void refreshVoicePlayback() {
        final int first = listView.getFirstVisiblePosition();
        final int last = listView.getLastVisiblePosition();

        ChatGroupMessage message = null;
        ChatMessageHolder holder = null;
        View currentView = null;

        for (int i = 0; (i <= (last - first)); i++) {
            currentView = listView.getChildAt(i);
            if (null != currentView) {
                holder = (ChatMessageHolder) currentView.getTag();

                if (null != holder) {
                    message = (ChatGroupMessage) holder.menuLayout.getTag();

                    // The playing row is found by comparing message id with voicePlayer.startTime.
                    // togglePlaying runs once for each visible row that matches.
                    if (message.id == voicePlayer.startTime) {
                        voicePlayer.togglePlaying();

                        VoiceItemRenderer.renderVoiceItem(holder, voicePlayer,
                                message, this);
                    }
                }
            }
        }
    }

    /**
     * 刷新播放
     */
    public void refreshVoiceDisplay() {
        final int first = listView.getFirstVisiblePosition();
        final int last = listView.getLastVisiblePosition();

        ChatGroupMessage message = null;
        ChatMessageHolder holder = null;
        View currentView = null;

        for (int i = 0; (i <= (last - first)); i++) {
            currentView = listView.getChildAt(i);
            if (null != currentView) {
                holder = (ChatMessageHolder) currentView.getTag();

                if (null != holder) {
                    message = (ChatGroupMessage) holder.menuLayout.getTag();

                    if (message.id == voicePlayer.startTime) {
                        voicePlayer.togglePlaying();

                        VoiceItemRenderer.renderAudioRoute(holder, voicePlayer,
                                message,
                                this);
                        VoiceItemRenderer.renderRouteIcon(holder, voicePlayer,
                                message,
                                this);
                    }
                }
            }
        }
    }

    /**
     * Resets the progress bars and duration texts of the item being played.
     */
    public void updateDurationDisplays() {
        final int first = this.listView.getFirstVisiblePosition();
        final int last = this.listView.getLastVisiblePosition();

        ChatGroupMessage message = null;
        ChatMessageHolder holder = null;
        View view = null;

        for (int i = 0; (i <= (last - first)); i++) {
            view = listView.getChildAt(i);
            if (null != view) {
                holder = (ChatMessageHolder) view.getTag();

                if (null != holder) {
                    message =
                            (ChatGroupMessage) holder.menuLayout
                                    .getTag();

                    if (message.id == voicePlayer.startTime) {
                        if (1 == message.isSelf) {
                            // A zero duration shows the duration text instead of a seek bar. A
                            // non-zero duration shows the bar reset to 0.
                            if (0 != message.fileTimeDuration) {
                                holder.durationText
                                        .setVisibility(View.GONE);
                                holder.progressSeekBar
                                        .setVisibility(View.VISIBLE);
                                holder.progressSeekBar.setProgress(0);
                            } else {
                                holder.progressSeekBar
                                        .setVisibility(View.GONE);
                                holder.durationText
                                        .setVisibility(View.VISIBLE);
                            }

                            holder.systemTimeText
                                    .setText(DateUtils2
                                            .formatDuration(
                                                    (int) message.fileTimeDuration));
                        } else {
                            // Request-save flags 0 and 10 use the audio seek bar, download text
                            // and media text. Any other flag uses the voice seek bar and bottom
                            // text.
                            if ((0 == message.requestSaveFlag)
                                    || (10 == message.requestSaveFlag)) {
                                if (0 != message.fileTimeDuration) {
                                    holder.audioSeekBar
                                            .setVisibility(View.VISIBLE);
                                    holder.audioSeekBar.setProgress(0);
                                    holder.downloadPercentText
                                            .setVisibility(View.GONE);
                                } else {
                                    holder.audioSeekBar
                                            .setVisibility(View.GONE);
                                    holder.downloadPercentText
                                            .setVisibility(View.VISIBLE);
                                }

                                // Only type 104 has its stored duration scaled by 1000 before
                                // formatting, so a value of 7 is passed as 7000. Every other
                                // branch formats the value as stored.
                                if (104 == message.messageType) {
                                    holder.mediaText
                                            .setText(DateUtils2.formatDuration(
                                                    (int) message.fileTimeDuration * 1000));
                                } else {
                                    holder.mediaText
                                            .setText(DateUtils2.formatDuration(
                                                    (int) message.fileTimeDuration));
                                }
                            } else {
                                if (0 != message.fileTimeDuration) {
                                    holder.voiceSeekBar
                                            .setVisibility(View.VISIBLE);
                                    holder.voiceSeekBar.setProgress(0);
                                } else {
                                    holder.voiceSeekBar
                                            .setVisibility(View.GONE);
                                }

                                holder.bottomSubText
                                        .setText(DateUtils2
                                                .formatDuration(
                                                        (int) message.fileTimeDuration));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads or creates the chat group for the current chat mode and restores its unsent text.
     */
    public final void initGroup(){
        // When fromFlag is set, the group is loaded by loadChatGroup instead of being looked up or
        // created here.
        if (false == fromFlag) {
            // In mode 9 a missing contact ends the activity. The return also skips the draft
            // restore at the end of this method.
            if (9 == chatMode) {
                Contact c = ContactStore.getContact(groupId2,
                        accountType, this);
                if (null != c) {
                    int privateChatGroupId = ChatGroupDao.findGroupId(
                            ContactNumberSaver
                                    .normalize(groupId2),
                            accountType);

                    // A result of 0 means no stored group exists, so one is created with the
                    // contact's display name and contact id and then inserted.
                    if (0 == privateChatGroupId) {
                        chatGroup = new ChatGroup();
                        chatGroup.authorityId = accountType;
                        chatGroup.groupName = c.displayName;
                        chatGroup.groupType = 9;
                        chatGroup.groupId = groupId2;
                        chatGroup.groupOwnerId = c.contactId
                                + "";
                        chatGroupId = ChatGroupDao
                                .insertGroup(
                                        chatGroup,
                                        this);
                    } else {
                        chatGroupId = privateChatGroupId;
                        chatGroup = ChatGroupDao
                                .getGroupById(
                                        this,
                                        chatGroupId);
                    }

                    this.groupOwnerId = c.contactId;
                    // groupId2 must be a decimal number here; Long.parseLong throws
                    // NumberFormatException otherwise. The same holds for the group fields parsed
                    // in the other modes.
                    groupId3 = Long.parseLong(groupId2);
                } else {
                    Logger.info(
                            TAG,
                            "contacts is null");
                    finish();
                    return;
                }
            } else if (10 == chatMode) {
                chatGroup = ChatGroupDao.
                        findGroupByOwner(this, Long.parseLong(groupId2), groupId, chatMode, accountType);
                if (null == chatGroup) {
                    chatGroup = new ChatGroup();
                    chatGroup.authorityId = accountType;
                    chatGroup.groupType = chatMode;
                    chatGroup.groupId = groupId2;
                    chatGroup.groupOwnerId = groupId + "";
                    // New mode 10 groups start with lock level 3 and lock time 0. These defaults
                    // are copied into lastLockLevel and lastLockTime below.
                    chatGroup.lastLockLevel = 3;
                    chatGroup.lastLockTime = 0;
                    chatGroupId = ChatGroupDao.insertGroup(
                            chatGroup, this);
                    // The id returned by the insert is stored on the group, so chatGroupId and
                    // chatGroup.id hold the same value.
                    chatGroup.id = chatGroupId;
                } else {
                    chatGroupId = chatGroup.id;
                }
                this.groupOwnerId = Long.parseLong(chatGroup.groupOwnerId);
                groupId3 = Long.parseLong(chatGroup.groupId);
                lastLockLevel = chatGroup.lastLockLevel;
                lastLockTime = chatGroup.lastLockTime;
            } else {
                chatGroup = ChatGroupDao.findGroup(
                        this, Long.parseLong(groupId2), chatMode, accountType);
                if (null == chatGroup) {
                    chatGroup = new ChatGroup();
                    chatGroup.authorityId = accountType;
                    chatGroup.groupType = chatMode;
                    chatGroup.groupId = groupId2;
                    chatGroup.groupOwnerId = chatGroupIdBase
                            + "";
                    // New groups in the other modes start with lock level 1 and lock time 5.
                    chatGroup.lastLockLevel = 1;
                    chatGroup.lastLockTime = 5;
                    chatGroupId = ChatGroupDao.insertGroup(
                            chatGroup, this);
                    chatGroup.id = chatGroupId;
                } else {
                    chatGroupId = chatGroup.id;
                }
                this.groupOwnerId = Long.parseLong(chatGroup.groupOwnerId);
                groupId3 = Long.parseLong(chatGroup.groupId);
                lastLockLevel = chatGroup.lastLockLevel;
                lastLockTime = chatGroup.lastLockTime;
            }
        } else {
            loadChatGroup();
        }

        if (null != chatGroup) {
            // The saved draft is put back into the input with emoticons added, and the cursor is
            // placed at its end.
            if (null != chatGroup.unsendMsg) {
                if (null != callListener) {
                    callListener.setSavedText(chatGroup.unsendMsg);
                    SpannableString spannableString = EmoticonUtils
                            .addEmoticons(this,
                                    chatGroup.unsendMsg);
                    inputEditText
                            .setText(spannableString);
                    inputEditText
                            .setSelection(chatGroup.unsendMsg
                                    .length());
                }
            }
        }
    }

    /**
     * send as file
     */
    public final void sendTextFile(String text, String filePath) {
        String content = FileIdResolver.resolve(filePath);
        // Nothing is created or sent when the resolver returns an empty result. The message always
        // uses type 103, lock level 3 and lock time "0", whatever the chat's own lock settings
        // are.
        if (!DateTextUtil.isEmpty(content)) {
            ChatGroupMessage message = createAndSaveMessage(text, 103,
                    filePath, "", 0, 3, "0");

            ChatActionSender.send(formattedPhone, content, message.jucoreMsgId,
                    groupId + "",
                    0, "", this);
        }
    }

    /**
     * Posts message 39 with the given arg1 to the UI handler.
     */
    public void sendHandlerMessage(int customerFlag) {
        Message message = uiHandler.obtainMessage();
        message.arg1 = customerFlag;
        message.what = 39;
        uiHandler.sendMessage(message);
    }

    /**
     * Hides the top layout for mode 1, otherwise shows it and places the second layout below it.
     */
    public void updateLayoutForMode(int mode) {
        if ((1 == mode)) {
            chatTopLayout.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            chatSecondLayout.setLayoutParams(params);
        } else {
            // With bgOffsetY 2 and the media layout visible, the method returns before any layout
            // change and before the message below is posted.
            if ((2 == ChatBackgroundLoader.bgOffsetY)
                    && (View.VISIBLE == chatMediaLayout
                    .getVisibility())) {
                return;
            }
            chatTopLayout.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.chat_top_layout);
            chatSecondLayout.setLayoutParams(params);
        }

        // Message 23 is posted only when both the draft and the input text are empty.
        if (DateTextUtil.isEmpty(draftMessage)
                && DateTextUtil.isEmpty(inputText)) {
            uiHandler.sendEmptyMessage(23);
        }
    }

    public static boolean accessAppendMessage(ChatListViewActivity activity, ChatGroupMessage message) {
        return activity.appendMessage(message);
    }

    /**
     * This sets pageSize, not pageSize2, and returns the value given so the call can be used
     * inside an expression.
     */
    public static int setPageSize(ChatListViewActivity activity, int pageSize) {
        activity.pageSize = pageSize;
        return pageSize;
    }

    public static int accessVolumeDrawable(ChatListViewActivity activity, int i) {
        return activity.getVolumeDrawable(i);
    }

    public static void accessProcessMessage(ChatListViewActivity activity, ChatGroupMessage message) {
        activity.processMessage(message);
    }

    public static void accessHandleUiMessage(ChatListViewActivity activity, Message message, boolean z1) {
        activity.handleUiMessage(message, z1);
    }

    public static void accessOpenRouteMap(ChatListViewActivity activity, ChatGroupMessage message) {
        activity.openRouteMap(message);
    }

    public static void accessRequestReadStatus(ChatListViewActivity activity, ChatGroupMessage message) {
        activity.requestReadStatus(message);
    }
}
