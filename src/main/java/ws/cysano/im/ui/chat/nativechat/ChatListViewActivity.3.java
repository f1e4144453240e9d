package ws.cysano.im.ui.chat.nativechat;

import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import app.analytics.GaReporter;
import app.broadcast.MessageListener;
import app.core.AppState;
import app.core.call.CallStatusChecker;
import app.chat.ChatGroupMessageList;
import app.core.message.read.DeleteOnReadCallback;
import k.a.a.h.u.player.VoicePlayer;
import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.TelviVexTableOperation;
import app.chat.adapter.ChatListViewAdapter;
import app.ui.chat.background.ChatBackgroundLoader;
import app.chat.crypto.ChatFilePaths;
import app.ui.chat.helper.ChatTalkHelper;
import app.ui.chat.helper.RightMenuHelper;
import k.a.a.l.e.stretch.SendButtonHelper;
import app.chat.blocknumber.BlockNumberMenu;
import app.ui.chat.helper.voice.refresh.VoiceItemRefresher;
import app.ui.chat.image.ImageLoader;
import app.ui.chat.input.ChatViewConfig;
import app.chat.emoticon.InputSaveListener;
import app.chat.listener.AesKeyMessageSender;
import app.chat.listener.ChatListHandler;
import app.chat.listener.ChatListServiceConnection;
import app.ui.chat.listener.ChatListState;
import app.chat.listener.ChatListSyncRunnable;
import app.chat.listener.ChatListTouchListener;
import app.ui.chat.listener.ChatListWorker;
import app.chat.listener.ChatMessageClickListener;
import app.chat.listener.ChatMessageLongClickListener;
import app.ui.chat.listener.NewMessageTipClickListener;
import app.ui.chat.listener.NewMessageTipCloseListener;
import app.ui.chat.listener.PrivateCallPermissionCallback;
import app.chat.voice.ChatGroupMessageBuilder;
import app.chat.voice.VoicePlaybackState;
import app.ui.country.PhoneNumbers;
import app.chat.listview.status.TelviVexDialogs;
import app.ui.chat.receipt.ReadReceiptSender;
import chat.search.ChatSearchNavigator;
import app.util.DateUtil;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.PhoneBeanChecker;
import app.util.TelviVexUtils;
import app.util.TextUtil;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.chat.view.ChatEditText;
import ws.cysano.im.ui.chat.view.ChatListViewRelativelayout;
import ws.cysano.im.ui.chat.view.listview.XListView;
import ws.cysano.im.ui.telvivex.PrivateCallActivity;
import ws.cysano.im.ui.telvivex.PrivatePhoneNumberSelectToUseActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.ClickRightMenuRelativelayout;

public class ChatListViewActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, GestureDetector.OnGestureListener, XListView.IXListViewListener,
        MessageListener {

    public static final String TAG;
    public static int screenWidth;
    public static int screenHeight;
    // jucore message ids whose read receipts are still to be sent
    public static HashMap<Long, Integer> pendingReadMsgs;
    public XListView listView;
    public long groupOwnerId;
    public ChatListViewAdapter adapter;
    public long chatGroupIdBase;
    public String draftText;
    public ServiceConnection serviceConnection;
    public Intent serviceIntent;
    public CMCoreService.ProgressBinder coreService;
    public TextView titleTextView;
    public TextView subtitleTextView;
    public TextView statusTextView;
    public MyClientInstCallback clientCallback;
    public String searchKeyword;
    public Long searchMessageId;
    public ChatSearchNavigator messageSearcher;
    public String content;
    public ImageLoader mediaCache;
    public String keyword;
    public String filePath;
    public String documentShareType;
    public int chatGroupId;
    public String shareText;
    public Friend friend;
    public ChatGroupMessageList messageList;
    public long localNumber;
    public ConcurrentHashMap<Long, ChatGroupMessage> messageMap;
    public TextView bottomStatusText;
    public ClickRightMenuRelativelayout rightMenuLayout;
    public TextView typingText;
    public Callplan callPlan;
    public Button menuButton;
    public RelativeLayout callLayout;
    public PhoneBean phoneBean;
    public LinearLayout bottomLayout;
    public TextView expireText;
    public TextView expireText2;
    public RelativeLayout balanceWarningLayout;
    public String[] lockLabels;
    public ImageView balanceRefillIcon;
    public LinearLayout bottomLayoutTop;
    public CallStatusChecker callStatusChecker;
    public Button confirmButton;
    public TextView balanceWarningText;
    public RelativeLayout newMessageTipLayout;
    public AesKeyMessageSender aesKeySender;
    public ImageView newMessageTipCloseIcon;
    public KexinApp kexinApp;
    public TextView lockCopyText;
    public RelativeLayout newMessageTipContent;
    public RelativeLayout unsupportedNumberLayout;
    public RelativeLayout clipLayout;
    public String sessionId;
    public String fromActivity;
    public int accountType;
    public AppState account;
    public RelativeLayout chatBackgroundLayout;
    public RelativeLayout lockTipLayout;
    public ChatFilePaths chatMessageManager2;
    public boolean isLockPopupShowing;
    public int lastLockTime;
    public String lockContent;
    public int lastLockLevel;
    public RelativeLayout chatMediaLayout;
    public Intent callIntent;
    public RelativeLayout bannerLayout;
    public RelativeLayout talkBackgroundLayout;
    public String groupId2;
    public ChatGroupMessage pendingMessage;
    public ChatEditText inputEditText;
    public long groupId3;
    public Button sendButton2;
    public int chatMode;
    public ChatListViewRelativelayout chatListContainer;
    public int pageSize = 10;
    public int pageSize2 = 10;
    public PopupWindow locksecondPopupWindow = null;
    public PopupWindow optionsPopupWindow = null;
    public PopupWindow messagePopupWindow = null;
    public DeleteOnReadCallback deleteOnReadCallback = null;
    public boolean isFirstLoad = true;
    public ChatListWorker listWorker = null;
    public LoadingDialog loadingDialog = null;
    public ChatListState listState = new ChatListState();
    public VoicePlaybackState playbackState = new VoicePlaybackState();
    public boolean isForwarding = false;
    public InputSaveListener callListener = new InputSaveListener(this);
    public boolean isNumberValid = true;
    public ChatTalkHelper chatTalkHelper = new ChatTalkHelper(this);
    public VoicePlayer voicePlayer = null;
    public BlockNumberMenu blockController = new BlockNumberMenu(this);
    public String inputText = "";
    public boolean showNewMessageTip = true;
    public Handler uiHandler = new ChatListHandler(this);
    public View.OnLongClickListener messageLongClickListener = new ChatMessageLongClickListener(this);
    public View.OnClickListener messageClickListener = new ChatMessageClickListener(this);

    public final void updateSendButtonState() {
        int mode = chatMode;
        // In modes 9 and 10 the send button is always disabled, whatever canSendMessage returns.
        if (9 != mode && 10 != mode) {
            setSendButtonEnabled(canSendMessage());
        } else {
            setSendButtonEnabled(false);
        }
    }

    public final void applyDraftText() {
        if (9 == chatMode) {
            inputEditText.setText(draftText);
            inputEditText.setMaxLines(10);
            int selectionStart = inputEditText.getSelectionStart();
            int selectionEnd = inputEditText.getSelectionEnd();
            if (!inputEditText.isFocused()) {
                selectionEnd = inputEditText.length();
                selectionStart = 0;
            }
            Math.min(selectionStart, selectionEnd);
            // The cursor goes to the larger selection bound. When the field is unfocused, that
            // bound is the text length, so the cursor lands at the end.
            int max = Math.max(selectionStart, selectionEnd);
            // A missing selection can report -1, so the position is clamped to 0.
            int cursor = max < 0 ? 0 : max;
            Selection.setSelection(inputEditText.getText(), cursor);
        }
    }

    public final void updateNewMessageTip() {
        if (10 == chatMode) {
            return;
        }
        // The close and click listeners are reattached on every call with unread messages. The tip
        // itself only appears while showNewMessageTip is true.
        if (ChatGroupMessageTable.getUnreadMessages(chatGroupId, messageList, this, accountType).size() > 0) {
            if (showNewMessageTip) {
                newMessageTipLayout.setVisibility(View.VISIBLE);
            }
            newMessageTipCloseIcon.setOnClickListener(new NewMessageTipCloseListener(this));
            newMessageTipContent.setOnClickListener(new NewMessageTipClickListener(this));
        } else {
            if (newMessageTipLayout != null) {
                newMessageTipLayout.setVisibility(View.GONE);
            }
        }
        // Reached in both branches, but never in mode 10 because of the early return.
        refreshTopTips();
    }

    public final void updateBalanceWarning() {
        // Outside mode 10, or without both phoneBean and callPlan, nothing is updated and
        // isNumberValid keeps its previous value, which starts as true.
        if (10 == chatMode && phoneBean != null && callPlan != null) {
            initBalanceWarningView();
            int remainingDays = DateUtil.getRemainingDays(phoneBean.expireTime);
            // Example: maxTotalTexts 100, usedTextsIn 30, usedTextsOut 20 gives a text balance of
            // 50. Nothing clamps the result, so usage above the maximum makes it negative.
            int textBalance = callPlan.maxTotalTexts - callPlan.usedTextsIn - callPlan.usedTextsOut;
            // A number with 0 or fewer remaining days is treated as invalid and gets the rebuy
            // prompt.
            isNumberValid = remainingDays > 0;
            if (!isNumberValid) {
                balanceWarningLayout.setVisibility(View.VISIBLE);
                balanceWarningText.setText(getResources().getString(ws.cysano.sentry.R.string.pn_chat_top_expire,
                        phoneBean.getDisplayNumber()));
                confirmButton.setText(getResources().getString(ws.cysano.sentry.R.string.pn_chat_top_rebuy));
                balanceRefillIcon.setTag(Integer.valueOf(0));
                updateTextBalance(textBalance);
            } else if (remainingDays < 8) {
                balanceWarningLayout.setVisibility(View.VISIBLE);
                balanceWarningText.setText(getResources().getString(ws.cysano.sentry.R.string.pn_chat_top_valid_days,
                        phoneBean.getDisplayNumber(), "" + remainingDays));
                confirmButton.setText(getResources().getString(ws.cysano.sentry.R.string.pn_chat_out_of_balance_refill));
                balanceRefillIcon.setTag(Integer.valueOf(0));
                updateTextBalance(textBalance);
            } else {
                checkTextBalance();
            }
        }
    }

    public void refreshAdapter() {
        if (listView == null) {
            return;
        }
        if (adapter == null) {
            mediaCache = new ImageLoader(this, 0);
            adapter = new ChatListViewAdapter(this, messageList, uiHandler, messageClickListener, chatMode,
                    screenWidth, screenHeight, messageLongClickListener, kexinApp, mediaCache);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // The list jumps to the end only when the input is empty. With text in the input, the
            // list keeps its scroll position.
            if (TextUtil.isEmpty(inputText)) {
                listView.setSelection(messageList.size());
            }
        } else {
            adapter.setMessages(messageList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * searchMessageId must be non-null whenever the list has messages, because unboxing it below
     * would throw a NullPointerException. If no message has that id, the list is not scrolled. An
     * existing adapter only gets the new list and is never rescrolled.
     */
    public void initAdapterAndScrollToTarget() {
        if (adapter == null) {
            int i = 0;
            mediaCache = new ImageLoader(this, 0);
            adapter = new ChatListViewAdapter(this, messageList, uiHandler, messageClickListener, chatMode,
                    screenWidth, screenHeight, messageLongClickListener, kexinApp, mediaCache);
            adapter.searchResultIds.add(searchMessageId);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // scroll to the searched message
            for (; i < messageList.size(); i++) {
                ChatGroupMessage message = messageList.get(i);
                if (searchMessageId.longValue() == message.id) {
                    listView.setSelection(i);
                    return;
                }
            }
            return;
        }
        adapter.setMessages(messageList);
        adapter.notifyDataSetChanged();
    }

    public final void refreshNewMessageTip() {
        if (listView != null) {
            // The unread tip is only evaluated while pull-to-refresh is enabled. Otherwise it is
            // hidden.
            if (listView.getPullRefreshEnable()) {
                updateNewMessageTip();
            } else {
                if (newMessageTipLayout != null) {
                    newMessageTipLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    public final void loadChatBackground() {
        new ChatBackgroundLoader(chatListContainer, this).load(ChatViewConfig.background);
    }

    public void reloadMessages() {
        messageList = new ChatGroupMessageList();
        messageList.load(this, chatGroupId, searchMessageId, accountType);
        // Both page sizes switch from the default 10 to the number of messages actually loaded.
        pageSize2 = messageList.size();
        pageSize = messageList.size();
        initAdapterAndScrollToTarget();
        if (messageSearcher != null) {
            messageSearcher.setMessages(messageList);
        }
    }

    public final void stopListLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.resetHeader();
    }

    public final void dismissLockPopup() {
        if (locksecondPopupWindow != null && locksecondPopupWindow.isShowing()) {
            locksecondPopupWindow.dismiss();
        }
        // The copy text and hidden state are reset even if the popup was not showing.
        lockCopyText.setText(getString(ws.cysano.sentry.R.string.pop_lock_copy, lockContent));
        isLockPopupShowing = false;
        if (lockTipLayout != null) {
            lockTipLayout.setVisibility(View.INVISIBLE);
        }
    }

    public final void toggleLockPopup() {
        if (isLockPopupShowing) {
            dismissLockPopup();
            return;
        }
        showLockPopup();
    }

    public final void startPrivateCall() {
        // A false result stops here. The call only starts when the permission check passes on this
        // invocation.
        if (!requestPermissionsIfNeeded("ChatListViewActivityClickPrivateCall", "microphone", true,
                new String[]{"android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE"},
                new PrivateCallPermissionCallback(this))) {
            return;
        }
        if (TelviVexTableOperation.hasAvailablePlan("" + accountType, String.valueOf(localNumber), "query_min")) {
            ArrayList<PhoneBean> list = TelviVexTableOperation.queryPhoneList(
                    String.valueOf(AppState.getInstance().getUserId()), "query_min", true);
            // The number picker opens when the check asks for a choice. Otherwise the call starts
            // directly to groupId2 from localNumber, with each side's country code.
            if (PhoneBeanChecker.needSelectNumber(list.size(), phoneBean, "use_to_call")) {
                callIntent = new Intent();
                callIntent.setClass(this, PrivatePhoneNumberSelectToUseActivity.class);
                callIntent.putExtra("title", "query_min");
                callIntent.putParcelableArrayListExtra("phone_list", list);
                callIntent.putExtra("extra_dest_type", 2);
                callIntent.putExtra("extra_dest_phone_number", groupId2);
                startActivity(callIntent);
            } else {
                callIntent = new Intent(this, PrivateCallActivity.class);
                callIntent.putExtra("phoneNumber", groupId2);
                callIntent.putExtra("targetCountryCode", PhoneNumbers.getCountryCode(groupId2));
                callIntent.putExtra("localNumber", String.valueOf(localNumber));
                callIntent.putExtra("localCountryCode", PhoneNumbers.getCountryCode("" + localNumber));
                startActivity(callIntent);
            }
        } else {
            String local = String.valueOf(localNumber);
            String target = groupId2;
            // With no available call plan, only the no-plan dialog is shown and no activity is
            // started.
            TelviVexDialogs.handleNoCallPlan(local, target, PhoneNumbers.getCountryCode(target), this);
        }
    }

    public final void stopVoiceAndRefresh() {
        if (voicePlayer != null && playbackState != null && listView != null) {
            voicePlayer.stop();
            VoiceItemRefresher.refresh(listView, playbackState);
            // The list items are refreshed after the player stops. Whether the state is released
            // or resumed depends on isPlaying as it stood when refresh ran.
            if (playbackState.isPlaying) {
                releaseVoiceState();
            } else {
                resumeVoiceState();
            }
        }
    }

    /**
     * Groups the pending jucore ids by kexinId, marks each matched message read, sends all
     * receipts in one batch and then resets the pending map. If messageList is null, nothing is
     * marked and an empty map is sent.
     */
    public final void sendPendingReadReceipts() {
        HashMap<String, ArrayList<Long>> readIdsByKexinId = new HashMap<>();
        for (Long jucoreMsgId : pendingReadMsgs.keySet()) {
            if (messageList != null) {
                for (ChatGroupMessage message : messageList) {
                    if (message.jucoreMsgId == jucoreMsgId.longValue()) {
                        ChatGroupMessageTable.markMessageRead(jucoreMsgId.longValue(), message.kexinId,
                                message.isSelf, this, message);
                        if (readIdsByKexinId.containsKey(message.kexinId)) {
                            readIdsByKexinId.get(message.kexinId).add(Long.valueOf(message.jucoreMsgId));
                        } else {
                            ArrayList<Long> ids = new ArrayList<>();
                            ids.add(Long.valueOf(message.jucoreMsgId));
                            readIdsByKexinId.put(message.kexinId, ids);
                        }
                        Logger.info(TAG, "receiver send readed cmd in red lock in onPause msgId=" + jucoreMsgId);
                        // Only the first message with a given jucore id is marked and reported.
                        // Later messages with the same id are skipped.
                        break;
                    }
                }
            }
        }
        // This runs even when nothing matched, so the sender can get an empty map.
        ReadReceiptSender.send(readIdsByKexinId);
        // Every pending id is dropped here, including ids that matched no message in messageList.
        // None of them carry over to the next call.
        pendingReadMsgs = new HashMap<>();
        if (deleteOnReadCallback != null) {
            // The callback fires only after the receipts are sent and the pending map has been
            // replaced.
            deleteOnReadCallback.onReadSent();
        }
    }

    /**
     * adapter must already exist, because the new message's download progress is seeded at 0 after
     * onMessageSent. The lock level and lock time come from the last lock settings.
     */
    public final ChatGroupMessage createSystemMessage() {
        ChatGroupMessageBuilder messageBuilder = new ChatGroupMessageBuilder(chatMode, groupId2, chatGroupId,
                sessionId, accountType, this);
        chatMessageManager2 = new ChatFilePaths();
        chatMessageManager2.buildFileDirPath();
        ChatGroupMessage chatMessage = messageBuilder.createMessage(chatMessageManager2.webDirPath, 18, "", "", 0,
                lastLockLevel, "" + lastLockTime, 0L);
        onMessageSent(chatMessage);
        adapter.downloadProgress.put(chatMessage.id, 0);
        return chatMessage;
    }

    public final void resetVoiceState() {
        if (voicePlayer != null) {
            voicePlayer.stop();
        }
        releaseVoiceState();
        if (listView != null) {
            if (playbackState != null) {
                VoiceItemRefresher.refresh(listView, playbackState);
            }
        }
        // The old state is replaced only after the refresh, so the refresh still sees the previous
        // playback state.
        playbackState = new VoicePlaybackState();
    }

    public final void refillTelviVex() {
        if (TelviVexUtils.isRefillUnavailable(this)) {
            return;
        }
        if (phoneBean != null) {
            TelviVexUtils.startRefill(this, phoneBean);
            GaReporter.trackEvent(this, "private_number_refill",
                    "\u79c1\u5bc6\u53f7\u7801\u2014\u804a\u5929\u9876\u90e8\u754c\u9762\u7eed\u8d39", null, 0L);
        }
    }

    public final void loadFriend() {
        if (chatMode == 0) {
            // In mode 0, groupId2 must be a decimal number, because parseLong throws a
            // NumberFormatException otherwise.
            groupId3 = Long.parseLong(groupId2);
            friend = account.getFriends().getFriend(groupId3);
            if (friend != null) {
                // This only zeroes the unread count on the in-memory friend.
                friend.unReadMsg = 0;
            } else {
                Logger.info(TAG, "friend null . id = " + groupId3);
            }
        }
    }

    public final void initServiceIntent() {
        serviceIntent = new Intent(this, CMCoreService.class);
        Uri uri;
        if (9 == chatMode) {
            // only the last seven characters of the target are used
            int start = groupId2.length() - 7;
            // Example: "123456789012" (12 characters) gives start 5 and the URI "6789012". A
            // target of seven characters or fewer is used whole.
            uri = start <= 0 ? Uri.parse(groupId2) : Uri.parse(groupId2.substring(start));
        } else {
            uri = Uri.parse(groupId2);
        }
        serviceIntent.setData(uri);
        serviceIntent.setAction("ws.cysano.im.JUCORESERVICE");
        serviceConnection = new ChatListServiceConnection(this);
    }

    /**
     * adapter and listView are set to null last. After that, refreshAdapter returns early instead
     * of rebuilding the list.
     */
    public final void releaseViews() {
        if (chatBackgroundLayout != null) {
            chatBackgroundLayout.setBackgroundResource(0);
            chatBackgroundLayout = null;
        }
        if (talkBackgroundLayout != null) {
            talkBackgroundLayout = null;
        }
        if (chatTalkHelper != null) {
            chatTalkHelper.release();
            chatTalkHelper = null;
        }
        if (callListener != null) {
            callListener.release();
        }
        if (blockController != null) {
            blockController.release();
        }
        if (mediaCache != null) {
            mediaCache.release();
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        if (listView != null) {
            listView = null;
        }
    }

    public final void refreshSearchResult() {
        // Searching only happens for a non-empty keyword. messageSearcher is created in
        // initSearchNavigator under the same condition.
        if (searchKeyword != null && !"".equals(searchKeyword)) {
            if (messageSearcher != null) {
                messageSearcher.setMessages(messageList);
                messageSearcher.search();
            }
        }
    }

    public final void initSearchNavigator() {
        if (searchKeyword != null && !"".equals(searchKeyword)) {
            messageSearcher = new ChatSearchNavigator(searchKeyword, searchMessageId, this, adapter, listView,
                    messageList, chatGroupId);
            messageSearcher.search();
        }
    }

    public final void setupSendButton() {
        SendButtonHelper.setup(sendButton2, true, inputEditText, chatMode, this);
        int mode = chatMode;
        // The draft is loaded only outside modes 9 and 10, and not when the screen was opened from
        // fromPhoneActivity.
        if (9 != mode && 10 != mode && !"fromPhoneActivity".equals(fromActivity)) {
            loadDraft();
        }
    }

    public final void startBackgroundLoad() {
        // Each call starts a new thread, so calling it twice runs two syncs at the same time.
        new Thread(new ChatListSyncRunnable(this)).start();
    }

    public void prepareChatKey() {
        aesKeySender = new AesKeyMessageSender();
        int mode = chatMode;
        // Mode 0 uses 0L as the owner. Mode 10 never ensures a key. Other modes only do so when
        // chatGroupIdBase equals groupOwnerId.
        if (mode == 0) {
            aesKeySender.ensureChatKey(groupId3, 0L, mode, this, accountType);
        } else if (10 != mode) {
            if (chatGroupIdBase == groupOwnerId) {
                aesKeySender.ensureChatKey(groupId3, groupOwnerId, mode, this, accountType);
            }
        }
    }

    public final void sendAudioFromIntent() {
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras with a "path" entry. getInt returns 0 when
        // "timeDuration" is absent.
        sendMediaMessage(extras.getString("path"), extras.getInt("timeDuration"), 4, "");
    }

    public final void checkNumberSupport() {
        if (10 == chatMode) {
            // The country code comes from phoneBean when present and is otherwise derived from
            // localNumber. Short.valueOf throws a NumberFormatException if the code is not a
            // number that fits in a short.
            String countryCode = phoneBean != null ? "" + phoneBean.countryCode
                    : PhoneNumbers.getCountryCode("" + localNumber);
            // The input is replaced by the unsupported-number view only when both checks fail.
            if (!PhoneNumbers.isSupportedNumber(groupId2)
                    && !PhoneNumbers.isValidNumber(groupId2, Short.valueOf(countryCode).shortValue())) {
                bottomLayout.setVisibility(View.GONE);
                unsupportedNumberLayout.setVisibility(View.VISIBLE);
                RightMenuHelper.setMenuEnabled(rightMenuLayout, menuButton, false);
            }
        }
        // Mode 9 always hides the input area, whatever the number checks return.
        if (9 == chatMode) {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    public final void resetGroupUnread() {
        int mode = chatMode;
        if (9 != mode && 10 != mode) {
            ChatGroupMessageTable.resetGroupUnread(chatGroupId);
        }
    }

    public final void setupTalkTouchListener() {
        talkBackgroundLayout.setOnTouchListener(new ChatListTouchListener(this));
    }

    public final void deletePendingMessage() {
        // Does nothing when there is no pending message.
        if (pendingMessage != null) {
            ChatGroupMessageTable.deleteMessageById(pendingMessage.id, this);
        }
    }
}
