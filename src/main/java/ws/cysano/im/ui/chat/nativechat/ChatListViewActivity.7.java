package ws.cysano.im.ui.chat.nativechat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.AbstractMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import app.core.AppState;
import app.contact.data.ContactList;
import app.chat.ChatGroupMessageList;
import app.main.core.data.message.callback.DeleteOnReadCallback;
import app.media.readdelete.ReadDeleteTracker;
import app.profile.UserProfile;
import app.upload.MessageDispatcher;
import app.telvivex.db.AlbumDataTableOperation;
import app.telvivex.db.ChatGroupDao;
import app.telvivex.db.TelviVexTableOperation;
import app.broadcast.MessageListener;
import app.chat.adapter.ChatListViewAdapter;
import chat.view.ChatFileUpdater;
import app.chat.emoticon.ChatBackgroundLoader;
import app.chat.emoticon.NameFormatter;
import app.main.core.ui.chat.item.ChatPanelItem;
import app.chat.listener.AdvancedVersionClickListener;
import app.chat.listener.ChatListCloseListener;
import app.chat.listener.ChatListHandler;
import app.chat.listener.ChatListScaleListener;
import app.chat.listener.ChatListTimerTask;
import app.chat.listener.ChatListUpgradeClickListener;
import app.chat.listener.EmptyClickListener;
import k.a.a.l.e.stretch.SendButtonHelper;
import app.chat.blocknumber.BlockNumberMenu;
import sms.model.BriveToGateway;
import app.briveto.lookup.NumberLookupThread;
import app.chat.voice.AudioRouteManager;
import app.chat.voice.VoicePlaybackState;
import app.ui.dialog2.CustomDialog;
import app.util.DateFormats;
import app.util.DateTextUtil;
import app.util.Logger;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstanceBase;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.JucoreAdp.WalkieTalkie.IWalkieTalkieInstance;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.albums.AlbumsActivity1;
import ws.cysano.im.ui.chat.sticker.StickerRelativeLayout;
import ws.cysano.im.ui.chat.view.ChatEditText;
import ws.cysano.im.ui.chat.view.listview.XListView;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.ChatBottomBtnRelativelayout;
import ws.cysano.im.ui.view.ChatLockLinearLayout;
import ws.cysano.im.ui.view.ClickRelativelayout;
import ws.cysano.sentry.R;

public class ChatListViewActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, GestureDetector.OnGestureListener, XListView.IXListViewListener,
        MessageListener {
    public static final String TAG;
    /**
     * Static, so every instance of this activity shares the same list.
     */
    public static List<Long> selectedIds;
    public XListView listView;
    public long groupOwnerId;
    public RelativeLayout lockTipLayout;
    public ChatListViewAdapter adapter;
    public long chatGroupIdBase;
    public TextView slideMenuCallText;
    public long chatId;
    public String formattedPhone;
    public String draftText;
    public ImageView slideMenuCallImage;
    public ClickRelativelayout clickContainer;
    public RelativeLayout secondaryLayout;
    public ChatBottomBtnRelativelayout bottomBar;
    public ChatBottomBtnRelativelayout bottomBarRight;
    public RelativeLayout groupOnlyLayout;
    public RelativeLayout emptyLayout;
    public ChatLockLinearLayout lockLayout;
    public TextView friendStatusText;
    public TextView balanceTextView;
    public TextView bottomStatusText;
    public RelativeLayout hiddenOnSpecialLayout;
    public TextView friendLandscapeTypingText;
    public String draftMessage;
    public RelativeLayout chatMenuLayout;
    public Long searchMessageId;
    public RelativeLayout multiContactMenuLayout;
    public LinearLayout contentLayout;
    public LinearLayout.LayoutParams containerLayoutParams;
    public int chatGroupId;
    public Friend friend;
    public ChatGroupMessageList messageList;
    public long groupId;
    public int slideMenuWidth;
    public ConcurrentHashMap<Long, ChatGroupMessage> messageMap;
    public Callplan callPlan;
    public PhoneBean phoneBean;
    public ChatGroup chatGroup;
    public RelativeLayout balanceWarningLayout;
    public ImageView balanceRefillIcon;
    public UserProfile callChecker;
    public Button confirmButton;
    public RelativeLayout headLayout;
    public TextView balanceWarningText;
    public String contactBriveToName;
    public KexinApp kexinApp;
    public NumberLookupThread chatGroupSyncTask;
    public ImageView arrowImage;
    public RelativeLayout titleLayout;
    public boolean fromFlag;
    public ChatFileUpdater callbackHandler;
    public String sessionId;
    public int accountType;
    public long chatVersion;
    public ScaleGestureDetector scaleDetector;
    public ContactList contactInfo;
    public AppState account;
    public TextView chatStatusText;
    public RelativeLayout talkBackgroundLayout;
    public ChatPanelItem chatPanelItem;
    public TextView placeholderTextView;
    public boolean isEditMode;
    public IClientInstanceBase clientInstance;
    public ImageView talkVolumeImage;
    public int lastLockTime;
    public IWalkieTalkieInstance walkieTalkieInstance;
    public String fromNumber;
    public StickerRelativeLayout stickerLayout;
    public int lastLockLevel;
    public Timer refreshTimer;
    public Intent pendingIntent;
    public RelativeLayout emojiLayout;
    public String lockContent;
    public RelativeLayout bannerLayout;
    public RelativeLayout lockHintLayout;
    public String groupId2;
    public RelativeLayout bottomMenuLayout;
    public ChatEditText inputEditText;
    public long groupId3;
    public RelativeLayout bottomToolLayout;
    public Button sendButton2;
    public int chatMode;
    public TextView unreadText;
    public DeleteOnReadCallback deleteOnReadCallback = null;
    public boolean autoScroll = true;
    public boolean allSelected = true;
    public VoicePlaybackState voicePlayer = new VoicePlaybackState();
    public boolean isForwarding = false;
    public boolean canSend = true;
    public BlockNumberMenu blockController = new BlockNumberMenu(this);
    public String inputText = "";
    public boolean isHintShown = true;
    /**
     * Created with the activity, so it is already available when readIntentExtras builds the
     * delete-on-read callback.
     */
    public Handler uiHandler = new ChatListHandler(this);
    public boolean isMenuOpen = false;
    public String displayName = "";

    /**
     * A negative left margin of slideMenuWidth shifts the content left to uncover the menu. For
     * example, a width of 240 gives leftMargin -240, and 0 closes it. The flag flips only when
     * both views exist, so it always matches the layout.
     */
    public final void toggleSlideMenu() {
        if (isMenuOpen) {
            if (containerLayoutParams != null && contentLayout != null) {
                isMenuOpen = false;
                containerLayoutParams.leftMargin = 0;
                contentLayout.setLayoutParams(containerLayoutParams);
            }
        } else {
            if (containerLayoutParams != null && contentLayout != null) {
                isMenuOpen = true;
                containerLayoutParams.leftMargin = -slideMenuWidth;
                contentLayout.setLayoutParams(containerLayoutParams);
            }
        }
    }

    /**
     * Only re-reads when sending is currently blocked and a number and plan were already loaded.
     * If either re-query returns null it stops early and canSend stays false.
     */
    public final void refreshBriveToStatus() {
        if (10 == this.chatMode
                && callPlan != null
                && phoneBean != null
                && !canSend) {
            phoneBean = TelviVexTableOperation.getFirstPhoneBean(String.valueOf(AppState.getInstance().getUserId()),
                    "" + groupId);
            if (phoneBean == null) {
                return;
            }
            callPlan = TelviVexTableOperation.queryCallPlan(
                    String.valueOf(AppState.getInstance().getUserId()), phoneBean.phoneNumber);
            if (callPlan == null) {
                return;
            }
            int localMaxTotalTexts = callPlan.maxTotalTexts;
            int localUsedTextsIn = callPlan.usedTextsIn;
            int localUsedTextsOut = callPlan.usedTextsOut;
            DateFormats.millisToDays(phoneBean.expireTime);
            canSend = TelviVexTableOperation.hasAvailableService(String.valueOf(AppState.getInstance().getUserId()),
                    String.valueOf(groupId), "query_text");
            Logger.info(TAG, "setBriveToSendStatusIsValidFromBroadCast isMyVirtualPhoneNumberValid = "
                    + canSend);
        }
    }

    public final void hideSlideMenu() {
        if (isMenuOpen) {
            toggleSlideMenu();
        }
    }

    /**
     * The OK label sits on the negative button and carries the close listener. Cancel only
     * dismisses. Without a recent read-delete the screen closes at once with RESULT_OK.
     */
    public final void confirmExitOrDelete() {
        if (ReadDeleteTracker.isRecentlyShown()) {
            final CustomDialog mDialog = new CustomDialog(this);
            mDialog.setTitle(R.string.warning);
            mDialog.showMessage(getString(R.string.Key_6668_2_sec_delete));
            mDialog.setNegativeButton(R.string.ok, new ChatListCloseListener(this));
            mDialog.setPositiveButton(R.string.cancel, null);
            mDialog.show();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Mode 10 also passes the own number (groupId) to the query. Other modes look the group up by
     * id, mode and account only.
     */
    public final void loadChatGroup() {
        if (10 == chatMode) {
            chatGroup = ChatGroupDao.queryChatGroup(ChatListViewActivity.this, Long.parseLong(groupId2),
                    groupId, chatMode, accountType);
        } else {
            chatGroup = ChatGroupDao.queryChatGroup(ChatListViewActivity.this, Long.parseLong(groupId2),
                    chatMode, accountType);
        }
    }

    public final void showPremiumFeatureDialog() {
        final CustomDialog mDialog = new CustomDialog(this);
        mDialog.setTitle(R.string.premium_feature);
        mDialog.showMessageResource(R.string.notifications_set_hint);
        mDialog.setCancelable(false);
        mDialog.setPositiveButton(R.string.upgrade, new ChatListUpgradeClickListener(this));
        mDialog.setNegativeButton(R.string.cancel, new EmptyClickListener(this));
        mDialog.show();
    }

    /**
     * The headset state is stored on voicePlayer first because applyAudioRoute reads it from
     * there.
     */
    public void initTalkState() {
        voicePlayer.headsetMode = AudioRouteManager.isWiredHeadsetOn2(this);
        AudioRouteManager.applyAudioRoute(voicePlayer, this);
    }

    /**
     * Order matters: account state is read first, then the extras. initGroup() may finish the
     * activity, so nothing after it runs once isFinishing() is true.
     */
    public final void readIntentExtras() {
        kexinApp = (KexinApp) getApplication();
        account = AppState.getInstance(ChatListViewActivity.this);
        deleteOnReadCallback = new DeleteOnReadCallback(uiHandler);

        clientInstance = Jucore.getInstance().getClientInstance();
        accountType = account.getUserId();
        callChecker = account.getUserProfile();
        chatGroupIdBase = callChecker.userId;
        contactInfo = account.getPhoneNumbers();

        Bundle bundle = getIntent().getExtras();
        // Without extras there is no group to open, so the screen closes.
        if (bundle == null) {
            finish();
            return;
        }

        fromFlag = bundle.getBoolean("from");
        draftText = bundle.getString("inviteString");
        chatMode = bundle.getInt("groupType");
        groupId2 = bundle.getString("groupId");
        // groupId must parse as a long, because loadChatGroup parses it again without a guard.
        try {
            groupId3 = Long.parseLong(groupId2);
        } catch (NumberFormatException e) {
            finish();
            return;
        }

        chatGroupId = bundle.getInt("chatGroupId");
        groupOwnerId = bundle.getLong("groupOwnerId");

        lastLockLevel = bundle.getInt("lastLockLevel");
        lastLockTime = bundle.getInt("lastLockTime");

        draftMessage = bundle.getString("searchContent");
        // Bundle.getLong returns 0 for a missing key, so searchMessageId is never null after this
        // line.
        searchMessageId = bundle.getLong("searchCgmId");
        groupId = bundle.getLong("myBriveTo");
        contactBriveToName = bundle.getString("contactBriveToName");
        // Bundle.getString returns null for a missing key, which replaces the "" default of
        // inputText.
        inputText = bundle.getString("searchTimePoint");

        initGroup();
        if (isFinishing()) {
            return;
        }

        notifyChatOpened();
        applyModeVisibility();
        initFromPhone();
        initListAdapter();
        openChatSettings();
        updateLockIcon();
        restoreEditSelection();

        if (!isFinishing()) {
            wrapPstnNumber(groupId2);
            // Mode 10 cannot work without a formatted peer number, so the screen closes instead of
            // showing a chat.
            if (formattedPhone == null && 10 == chatMode) {
                finish();
                return;
            }
            // The send button is wired last, only once every early exit has been passed.
            SendButtonHelper.setupSendButton(sendButton2, true, inputEditText, chatMode, this);
        }
    }

    public final boolean checkTextBalance() {
        // With no number record or no plan there is nothing to limit, so sending is allowed.
        if (phoneBean == null || callPlan == null) {
            return true;
        }

        if (isUnlimitedPlan(callPlan)) {
            return true;
        } else {
            // Example: 100 allowed, 40 in, 55 out gives 5 left, which shows the warning and
            // returns false. 100 - 60 - 45 = -5 goes to checkCallPlan(-5) and returns true. More
            // than 10 left returns true with no warning.
            int remain = callPlan.maxTotalTexts - callPlan.usedTextsIn
                    - callPlan.usedTextsOut;
            if (remain > 0 && remain <= 10) {
                balanceWarningLayout.setVisibility(View.VISIBLE);
                balanceWarningText.setText(getResources().getString(
                        R.string.pn_chat_text_remaining, phoneBean.getFormattedNumber(),
                        "" + remain));
                confirmButton.setText(getResources().getString(
                        R.string.pn_chat_out_of_balance_refill));
                // Tag 1 marks that the low-balance warning is on screen. queryTextPermission reads
                // it to hide the warning once the balance reaches zero.
                balanceRefillIcon.setTag(1);
                return false;
            } else if (remain <= 0) {
                checkCallPlan(remain);
                return true;
            } else {
                return true;
            }
        }
    }

    /**
     * Restores the talk button to volume level 0 and its idle background and label.
     */
    public final void resetTalkButton() {
        talkVolumeImage.setImageResource(R.drawable.chat_talk_volume_0);
        talkBackgroundLayout.setBackgroundResource(R.drawable.chat_talk_bj);
        placeholderTextView.setText(getResources().getString(R.string.Key_6083_talk));
    }

    /**
     * Mode 0 shows the chat menu, and the multi-contact menu only when the account has at least
     * two friends.
     */
    public final void updateViewsForGroupType() {
        if (chatMode == 0) {
            this.chatMenuLayout.setVisibility(View.VISIBLE);
            if (account != null) {
                List<Friend> friendList = account.getFriends();
                if (friendList.size() >= 2) {
                    this.multiContactMenuLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // The group-only layout stays visible only in modes 0 and 3.
        if (chatMode != 0 && 3 != chatMode) {
            this.groupOnlyLayout.setVisibility(View.GONE);
        }

        if (9 == chatMode) {
            this.lockTipLayout.setVisibility(View.GONE);
            this.secondaryLayout.setVisibility(View.GONE);
            this.hiddenOnSpecialLayout.setVisibility(View.GONE);
        } else if (2 == chatMode) {
            this.lockTipLayout.setVisibility(View.GONE);
        } else if (3 == chatMode) {
            this.slideMenuCallText.setText(R.string.chat_slide_menu_circle_info);
            this.slideMenuCallImage
                    .setBackgroundResource(R.drawable.chat_slide_menu_circle_info);
        } else if (10 == chatMode) {
            // Virtual number chat: set up blocking and load the number's plan
            blockController.init();
            blockController.setMyNumber("" + groupId);
            blockController.setPeerNumber(groupId2);
            blockController.refresh();

            this.emptyLayout.setVisibility(View.VISIBLE);
            phoneBean = TelviVexTableOperation.getFirstPhoneBean(
                    String.valueOf(AppState.getInstance().getUserId()), "" + groupId);
            if (phoneBean == null) {
                Logger.info(TAG, "phoneBean is null");
            }

            reloadPhoneBean();

            // When no plan is loaded, the display name and the number lookup are skipped for this
            // pass.
            if (callPlan == null) {
                Logger.info(TAG, "callplan is null");
                return;
            }

            if (adapter != null && phoneBean != null) {
                adapter.setDisplayName(phoneBean.displayName);
            }

            BriveToGateway gateway = new BriveToGateway();
            gateway.queryNumberInfo(phoneBean.phoneNumber, phoneBean.getCountryPrefixNumber(),
                    formattedPhone);
        }
    }

    public final void showStickerUpgradeDialog() {
        final CustomDialog mDialog = new CustomDialog(ChatListViewActivity.this);
        mDialog.setTitle(R.string.chat_sticker_dialog_title);
        mDialog.showMessageResource(R.string.chat_sticker_dialog_content);
        mDialog.setPositiveButton(R.string.upgrade, new AdvancedVersionClickListener(this));
        mDialog.setNegativeButton(R.string.cancel, null);
        mDialog.show();
    }

    /**
     * ChatFileUpdater is a shared instance, so adapter, messageList and listView must already be
     * set before this runs, or it is handed nulls.
     */
    public final void initMediaManager() {
        callbackHandler = ChatFileUpdater.getInstance();
        MessageDispatcher.registerHandler(callbackHandler.handler);
        callbackHandler.setAdapter(adapter);
        callbackHandler.markTalkCanPlay(messageList);

        callbackHandler.setListView(listView);
        callbackHandler.setStatusText(chatStatusText);

        registerManagerListener();
    }

    /**
     * The lookup thread is created and started only once, while startLookup() runs on every call.
     * In mode 10 displayName keeps its previous value unless a contact name was passed in.
     */
    public void initChatSession() {
        ChatGroup chatGroup = new ChatGroup(chatGroupId, chatMode, groupId2, "" + groupOwnerId, accountType);

        if (10 == chatMode) {
            if (chatGroupSyncTask == null) {
                chatGroupSyncTask = new NumberLookupThread(groupId2, uiHandler, this);
                chatGroupSyncTask.start();
            }
            chatGroupSyncTask.startLookup();

            if (!DateTextUtil.isEmpty(contactBriveToName)) {
                displayName = contactBriveToName;
            }
        } else {
            displayName = NameFormatter.formatName(chatGroup, messageList, this, "");
        }

        updateTitleText();
    }

    public final void registerManagerListener() {
        callbackHandler.setListActivity(this);
    }

    public final void showTypingIndicator() {
        if (null != friend && null != uiHandler) {
            if (friendStatusText != null) {
                friendStatusText.setVisibility(View.GONE);
            }
            if (balanceTextView != null) {
                balanceTextView.setVisibility(View.GONE);
            }
            // A bgOffsetY of 1 selects the bottom status line. Any other value uses the landscape
            // typing text.
            if (ChatBackgroundLoader.bgOffsetY == 1) {
                if (bottomStatusText != null) {
                    bottomStatusText.setVisibility(View.VISIBLE);
                    bottomStatusText.setText(getString(R.string.Key_6140_typing));
                }
            } else {
                if (friendLandscapeTypingText != null) {
                    friendLandscapeTypingText.setVisibility(View.VISIBLE);
                    friendLandscapeTypingText.setText(getString(R.string.Key_6140_typing));
                }
            }

            // Message 14 clears the typing hint again after five seconds
            uiHandler.sendEmptyMessageDelayed(14, 5000);
        }
    }

    /**
     * Created lazily, once, and reused on later calls.
     */
    public void initScaleDetector() {
        if (null == scaleDetector) {
            scaleDetector = new ScaleGestureDetector(this, new ChatListScaleListener(this));
        }
    }

    /**
     * Each call creates a new Timer and overwrites the field, so an earlier timer must be
     * cancelled first or it keeps firing. The task runs on the Timer's own background thread every
     * 200 ms, starting at once, not on the main thread.
     */
    public final void startRefreshTimer() {
        refreshTimer = new Timer();
        ChatListTimerTask refreshTimerTask = new ChatListTimerTask(ChatListViewActivity.this);
        refreshTimer.scheduleAtFixedRate(refreshTimerTask, 0, 200);
    }

    // Static helpers used by the activity's listener and handler classes
    public static boolean setAllSelected(ChatListViewActivity activity, boolean allSelected) {
        activity.allSelected = allSelected;
        return allSelected;
    }

    public static boolean setAutoScroll(ChatListViewActivity activity, boolean isScroll) {
        activity.autoScroll = isScroll;
        return isScroll;
    }

    public static void callUpdateTopBarLayout(ChatListViewActivity activity, boolean isShowTopBar) {
        activity.updateTopBarLayout(isShowTopBar);
    }

    public static boolean setHintShown(ChatListViewActivity activity, boolean isHintShown) {
        activity.isHintShown = isHintShown;
        return isHintShown;
    }

    public static void callOnFileClick(ChatListViewActivity activity, ChatGroupMessage message) {
        activity.onFileClick(message);
    }

    public static void callCancelFileDownload(ChatListViewActivity activity, ChatGroupMessage message) {
        activity.cancelFileDownload(message);
    }

    public static void callReleaseFileQuota(ChatListViewActivity activity, ChatGroupMessage message) {
        activity.releaseFileQuota(message);
    }

    public static void callReleaseMessageCount(ChatListViewActivity activity, ChatGroupMessage message) {
        activity.releaseMessageCount(message);
    }

    public final void pruneStaleMessages() {
        if (null == adapter || !adapter.hasSelection()) {
            return;
        }
        messageMap = adapter.getSelectedMessages();
        // Drop selected ids whose message is no longer in the list
        Set<Long> keySet = ((AbstractMap<Long, ChatGroupMessage>) messageMap).keySet();
        // messageMap is a ConcurrentHashMap, so removing keys while walking its key set does not
        // throw ConcurrentModificationException. Each selected id scans the whole message list, so
        // cost grows with selected × listed messages.
        for (Long id : keySet) {
            boolean deleteTag = true;
            for (ChatGroupMessage cgm : messageList) {
                if (id == cgm.id) {
                    deleteTag = false;
                    break;
                }
            }
            if (deleteTag) {
                messageMap.remove(id);
            }
        }
        // Message 9 goes through uiHandler so the follow-up work runs on the main thread, after
        // the selection map has been trimmed.
        Message msg = uiHandler.obtainMessage();
        msg.what = 9;
        uiHandler.sendMessage(msg);
    }

    /**
     * Returns true for every mode except 10, and for mode 10 with no phoneBean. A spent balance
     * returns false without asking the service. Otherwise the service answer is returned and also
     * cached in canSend.
     */
    public final boolean queryTextPermission() {
        if (10 == chatMode
                && phoneBean != null) {
            callPlan = TelviVexTableOperation.queryCallPlan(
                    String.valueOf(AppState.getInstance().getUserId()),
                    phoneBean.phoneNumber);
            if (callPlan != null && !isUnlimitedPlan(callPlan)) {
                // Same balance rule as checkTextBalance: 1 to 10 texts left shows the refill
                // warning but still falls through to the service check.
                int text_balance = callPlan.maxTotalTexts
                        - callPlan.usedTextsIn - callPlan.usedTextsOut;
                if (text_balance > 0 && text_balance <= 10) {
                    balanceWarningLayout.setVisibility(View.VISIBLE);
                    balanceWarningText.setText(getResources().getString(
                            R.string.pn_chat_text_remaining,
                            phoneBean.getFormattedNumber(), "" + text_balance));
                    confirmButton.setText(getResources().getString(
                            R.string.pn_chat_out_of_balance_refill));
                    balanceRefillIcon.setTag(1);
                } else if (text_balance <= 0) {
                    // The tag is null until the low-balance branch sets it, so it is null-checked
                    // before the Integer cast.
                    if (balanceRefillIcon.getTag() != null
                            && (Integer) balanceRefillIcon.getTag() == 1) {
                        balanceWarningLayout.setVisibility(View.GONE);
                    }
                    checkCallPlan(text_balance);
                    return false;
                }
            }

            canSend = TelviVexTableOperation.hasAvailableService(
                    "" + accountType, String.valueOf(groupId), "query_text");
            return canSend;
        }

        return true;
    }

    public final void openHiddenPhotoAlbum() {
        if (AlbumDataTableOperation.hasPhotoAlbumForAuthority(ChatListViewActivity.this,
                String.valueOf(accountType))) {
            pendingIntent = new Intent();
            pendingIntent.putExtra("chat", "chat");
            pendingIntent.putExtra("currentId", "hidden");
            pendingIntent.putExtra("groupType", chatMode);
            pendingIntent.putExtra("selecttype", "hidden");
            pendingIntent.setClass(ChatListViewActivity.this, AlbumsActivity1.class);
            // Request code 10 tells this hidden-photo pick apart from the video pick (16) and the
            // system pick (5) when the result returns.
            startActivityForResult(pendingIntent, 10);
        } else {
            Logger.info(TAG, "Photos in hidden album is empty");
            CustomDialog mDialog = new CustomDialog(this);
            mDialog.setTitle(R.string.info);
            mDialog.showMessageResource(R.string.your_application_does_not_have_any_photos_in_hidden_album);
            mDialog.showSingleButton(R.string.ok, null);
            mDialog.show();
        }
    }

    public final void openHiddenVideoAlbum() {
        if (AlbumDataTableOperation.hasVideoAlbumForAuthority(ChatListViewActivity.this,
                String.valueOf(accountType))) {
            // Unlike the photo picks, this intent carries no groupType or selecttype extras.
            pendingIntent = new Intent(ChatListViewActivity.this, AlbumsActivity1.class);
            pendingIntent.putExtra("chat", "chat");
            pendingIntent.putExtra("currentId", "visible");
            startActivityForResult(pendingIntent, 16);
        } else {
            Logger.info(TAG, "video in hidden album is empty");
            CustomDialog mDialog = new CustomDialog(this);
            mDialog.setTitle(R.string.info);
            mDialog.showMessageResource(R.string.your_application_does_not_have_any_videos_in_hidden_album);
            mDialog.showSingleButton(R.string.ok, null);
            mDialog.show();
        }
    }

    public final void openSystemAlbum() {
        if (AlbumDataTableOperation.hasDeviceImages(ChatListViewActivity.this)) {
            pendingIntent = new Intent();
            pendingIntent.putExtra("chat", "chat");
            pendingIntent.putExtra("currentId", "hidden");
            pendingIntent.putExtra("groupType", chatMode);
            pendingIntent.putExtra("selecttype", "system");
            pendingIntent.setClass(ChatListViewActivity.this, AlbumsActivity1.class);
            startActivityForResult(pendingIntent, 5);
        } else {
            Logger.info(TAG, "Photos in system album is empty");
            CustomDialog mDialog = new CustomDialog(this);
            mDialog.setTitle(R.string.info);
            mDialog.showMessageResource(R.string.Key_5045_no_photo_album);
            mDialog.showSingleButton(R.string.ok, null);
            mDialog.show();
        }
    }
}
