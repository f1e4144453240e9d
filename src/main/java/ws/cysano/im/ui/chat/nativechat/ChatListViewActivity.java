package ws.cysano.im.ui.chat.nativechat;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import app.im.base.model.UserConfig;
import app.im.base.model.group.GroupInfo;
import app.im.base.model.info.ContactInfo;
import app.im.base.model.sticker.StickerItem;
import app.im.base.model.task.TaskManager;
import app.upload.UploadTask;
import app.im.base.model.voice.VoiceMessageInfo;
import app.im.base.model.voice.cache.VoiceCache;
import app.im.base.model.voice.holder.ChatMessageHolder;
import k.a.a.h.u.player.VoicePlayer;
import app.broadcast.MessageListener;
import app.chat.adapter.ChatListViewAdapter;
import app.chat.adapter.ChatLockAdapter;
import app.im.base.ui.chat.emoji.EmojiPanel;
import app.im.base.ui.chat.file.FileDownloader;
import app.im.base.ui.chat.file.FileSender;
import app.im.base.ui.chat.image.ImageLoader;
import app.chat.emoticon.InputSaveListener;
import app.im.base.ui.chat.item.ChatListItem;
import app.im.base.ui.chat.listener.ChatDraftHelper;
import app.im.base.ui.chat.listener.ChatInputWatcher;
import app.chat.listener.ChatListHandler;
import app.chat.listener.ChatListItemClickListener;
import app.chat.listener.ChatListItemLongClickListener;
import app.chat.listener.ChatMessageClickListener;
import app.chat.listener.ChatMessageLongClickListener;
import app.im.base.ui.chat.listener.ChatMessageUpdater;
import app.chat.listener.ShowSoftInputRunnable;
import app.chat.listener.UploadTaskFactory;
import app.im.base.ui.chat.media.edit.MediaEditor;
import app.im.base.ui.chat.talk.ChatTalkHelper;
import app.im.base.ui.chat.talk.control.TalkController;
import app.chat.voice.DurationHolder;
import app.chat.voice.VoicePlaybackState;
import app.im.base.ui.chat.voice.VoiceRecordHelper;
import app.util.LoadingDialog;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstanceBase;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Session.ISessionCallback;
import ws.cysano.im.JucoreAdp.Session.ISessionInstance;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.JucoreAdp.WalkieTalkie.IWalkieTalkieInstance;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.chat.broadcast.ChatListViewActivityBroadcastReceiver;
import ws.cysano.im.ui.chat.sticker.StickerRelativeLayout;
import ws.cysano.im.ui.chat.view.ChatEditText;
import ws.cysano.im.ui.chat.view.ChatListViewRelativelayout;
import ws.cysano.im.ui.chat.view.listview.XListView;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.ChatBottomBtnRelativelayout;
import ws.cysano.im.ui.view.ChatLockLinearLayout;
import ws.cysano.im.ui.view.ClickRelativelayout;
import ws.cysano.im.ui.view.ClickRightMenuRelativelayout;
import ws.cysano.sentry.R;

/**
 * Chat screen activity. It is itself the click, touch, item-click, gesture, XListView and
 * MessageListener callback, so any view given "this" as a listener lands in this class's
 * overrides.
 */
public class ChatListViewActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, GestureDetector.OnGestureListener, XListView.IXListViewListener, MessageListener {
    public static final String TAG;
    public static int pageMode;
    public static int lastMessageCount;
    /**
     * Static, so the selection outlives any one activity instance and is shared by every open chat
     * screen.
     */
    public static List<Long> selectedIds;
    public static ChatListItem currentChatItem;
    public static final String EXTRA_USERNAME;
    /**
     * Set in the static block to 1. MSG_TYPE_VOICE is assigned from this constant, so the two
     * always hold the same value.
     */
    public static final Integer TAG_KEYBOARD;
    public static final Integer CLEAR_TAG;
    public static final Integer MSG_TYPE_FILE;
    /**
     * The pending read and id collections are static and unsynchronized. Every instance shares
     * them, and they stay filled after the activity is destroyed unless something clears them.
     */
    public static HashMap<Long, Integer> pendingReadMsgs;
    public static HashSet<Long> pendingIds;
    public static HashSet<Long> pendingChatIds;
    public static final Integer MSG_TYPE_VOICE;
    public XListView chatListView;
    public long firstMessageTime;
    public TextView titleTextView;
    public RelativeLayout topBarLayout;
    public ChatListViewAdapter chatAdapter;
    public long lastMessageTime;
    public RelativeLayout bottomLayout;
    public TextView hintTextView;
    public long chatId;
    public String contactName;
    public String phoneNumber;
    public ImageView avatarImageView;
    public ClickRelativelayout inputClickLayout;
    public String draftText;
    public RelativeLayout menuLayout;
    public ChatBottomBtnRelativelayout voiceButtonLayout;
    public ServiceConnection serviceConnection;
    public RelativeLayout callMenuLayout;
    public ChatBottomBtnRelativelayout photoButtonLayout;
    public Intent serviceIntent;
    public ISessionCallback sessionCallback;
    public RelativeLayout messageMenuLayout;
    public ChatBottomBtnRelativelayout moreButtonLayout;
    public CMCoreService.CoreBinder coreBinder;
    public VoiceRecordHelper voiceRecordHelper;
    public RelativeLayout shareMenuLayout;
    public ChatLockLinearLayout lockLayout;
    public TextView lockTimeTextView;
    public boolean isMenuOpen;
    public TextView menuTitleTextView;
    public TextView lockHintTextView;
    public RelativeLayout cameraLayout;
    public TextView unreadCountText;
    public ImageView voiceIconImage;
    public RelativeLayout albumLayout;
    public TextView unreadMessageText;
    public ImageView keyboardIconImage;
    public RelativeLayout locationLayout;
    public MyClientInstCallback clientCallback;
    public String friendNumber;
    public RelativeLayout stickerMenuLayout;
    public ImageView talkVolumeImage;
    public Jucore jucore;
    public Long friendId;
    public RelativeLayout contactCardLayout;
    public Button voiceButton;
    public String userName;
    public EmojiPanel emojiPanel;
    public RelativeLayout documentLayout;
    public Button keyboardButton;
    public String normalizedPhone;
    public ImageLoader imageLoader;
    public LinearLayout bottomMenuLayout;
    public TextView recordingTimeText;
    public String formattedPhone;
    public RelativeLayout callOptionLayout;
    public LinearLayout menuRowLayout;
    public TextView placeholderTextView;
    public String lockContent;
    public RelativeLayout videoOptionLayout;
    public LinearLayout.LayoutParams containerLayoutParams;
    public TextView friendStatusText;
    public String groupName;
    public RelativeLayout voicemailOptionLayout;
    public LinearLayout.LayoutParams menuLayoutParams;
    public int maxHeight;
    public String contactBriveToName;
    public RelativeLayout cancelOptionLayout;
    public int menuWidth;
    public Friend friend;
    public VoiceMessageInfo voiceMessageInfo;
    public long lastCallTime;
    public int menuHeight;
    public Button sendButton;
    /**
     * Concurrent map so entries can be added or removed off the UI thread while the UI iterates
     * it.
     */
    public ConcurrentHashMap<Long, ChatGroupMessage> sendingMessages;
    public Button faceButton;
    public TextView bottomStatusText;
    public Uri photoUri;
    public ClickRightMenuRelativelayout rightMenuLayout;
    public TextView expireText;
    public Callplan callplan;
    public RelativeLayout chatMediaLayout;
    public Button deleteButton;
    public RelativeLayout emptyLayout;
    public PhoneBean phoneBean;
    public LinearLayout inputLayout;
    public TextView typingText;
    public ChatGroup chatGroup;
    public RelativeLayout contentLayout;
    public TextView expireTimeText;
    public RelativeLayout talkBackgroundLayout;
    public int lastLockTime;
    public String[] lockLabels;
    public ImageView attachIcon;
    public LinearLayout bottomBarLayout;
    public GroupInfo groupInfo;
    public Button confirmButton;
    public RelativeLayout lockIllustrateLayout;
    public TextView infoTextView;
    public ImageView emojiIcon;
    public String documentShareType;
    public RelativeLayout noticeLayout;
    public ChatDraftHelper chatDraftHelper;
    public ImageView removeImageView;
    public KexinApp app;
    public MediaEditor mediaEditor;
    public TextView friendLandscapeTypingText;
    public ImageView arrowImage2;
    public GestureDetector gestureDetector;
    public RelativeLayout unreadTipLine2Layout;
    public VoiceCache voiceCache;
    public RelativeLayout numberNotSupportedLayout;
    public AlertDialog alertDialog;
    public RelativeLayout callLayout;
    public boolean isBusy;
    public FileSender fileSender;
    public String content;
    public String filePath;
    public int lastLockLevel;
    public long groupId;
    public ScaleGestureDetector scaleGestureDetector;
    public ContactInfo contactInfo;
    public FileDownloader fileDownloader;
    public RelativeLayout lockTipLayout;
    public UserConfig userConfig;
    public ChatListViewActivityBroadcastReceiver broadcastReceiver;
    public RelativeLayout lockHintLayout;
    public TextView scaleTipText;
    public ListView messageListView;
    public RelativeLayout centerLayout;
    public RelativeLayout chatTopLayout;
    public RelativeLayout clipLayout;
    public ChatListItem chatListItem;
    public Button actionButton;
    public TextView friendTypingText;
    public boolean isEditMode;
    public IClientInstanceBase clientInstance;
    public int fontSize;
    public ImageView chatBackgroundImage;
    public int unreadCount;
    public IWalkieTalkieInstance walkieTalkie;
    public ISessionInstance sessionInstance;
    public String fromActivity;
    public StickerRelativeLayout stickerLayout;
    public UploadTask messageTask;
    public int chatType;
    public RelativeLayout emojiLayout;
    public Timer timer;
    public Intent startIntent;
    public RelativeLayout faceLayout;
    public StickerItem stickerItem;
    public String chatFriendName;
    public RelativeLayout stickerPanelLayout;
    public int pendingPosition;
    public String albumType;
    public RelativeLayout cancelRecordLayout;
    public String documentFilePath;
    public RelativeLayout recordTipLayout;
    public ChatGroupMessage pendingMessage;
    public ChatEditText inputEditText;
    public long chatGroupId;
    public RelativeLayout chatSecondLayout;
    public Button cancelReplyButton;
    public int chatMode;
    public TextView lockTitleText;
    public ChatListViewRelativelayout rootLayout;
    /**
     * Both paging sizes start at 10 and are independent fields. Changing one does not change the
     * other.
     */
    public int pageSize = 10;
    public int loadSize = 10;
    /**
     * Each popup stays null until first built, so check for null before dismissing or showing.
     */
    public PopupWindow lockPopup = null;
    public PopupWindow menuPopup = null;
    public PopupWindow copyPopup = null;
    public PopupWindow deletePopup = null;
    public ChatMessageHolder messageHolder = null;
    /**
     * The chat starts locked; code that unlocks must flip this explicitly.
     */
    public boolean isLocked = true;
    public ChatMessageUpdater messageUpdater = null;
    public LoadingDialog loadingDialog = null;
    public UploadTaskFactory actionBarHelper = new UploadTaskFactory();
    public TaskManager taskManager = new TaskManager();
    /**
     * True until the first load completes. getFirstLoad exposes it to helpers that behave
     * differently on the initial fill.
     */
    public boolean isFirstLoad = true;
    public VoicePlaybackState voicePlayer = new VoicePlaybackState();
    public DurationHolder currentMessageRef = new DurationHolder();
    public boolean isForwardingFlag = false;
    /**
     * These helpers and listeners are built during field initialization with "this", before
     * onCreate runs. Their constructors must not touch views, which do not exist yet, and each
     * keeps a reference to the activity.
     */
    public InputSaveListener callListener = new InputSaveListener(this);
    public boolean keyboardVisible = true;
    public boolean isSelectMode = false;
    public ChatTalkHelper talkHelper = new ChatTalkHelper(this);
    public VoicePlayer audioPlayer = null;
    public TalkController talkController = new TalkController(this);
    public String searchText = "";
    public boolean canLoadMore = true;
    public boolean isFirstResume = true;
    public boolean isVisibleToUser = true;
    public boolean canScroll = true;
    public boolean isKeyboardShown = false;
    public File photoFile = null;
    /**
     * The handler holds this activity. Messages still queued after the activity finishes run
     * against a destroyed screen.
     */
    public Handler uiHandler = new ChatListHandler(this);
    /**
     * Starting scale ratio for the pinch gesture; isScaling tracks whether one is in progress.
     */
    public float scaleRatio = 0.32F;
    public boolean isScaling = false;
    public boolean isMenuShown = false;
    public boolean isLockShown = false;
    public String displayName = "";
    public TextWatcher textWatcher = new ChatInputWatcher(this);
    public View.OnLongClickListener longClickListener = new ChatMessageLongClickListener(this);
    public View.OnClickListener clickListener = new ChatMessageClickListener(this);
    public View popupView = null;
    public LinearLayout popupContainer = null;
    public View anchorView = null;
    public Runnable showSoftInputRunnable = new ShowSoftInputRunnable(this);
    public AdapterView.OnItemClickListener itemClickListener = new ChatListItemClickListener(this);
    public AdapterView.OnItemLongClickListener itemLongClickListener = new ChatListItemLongClickListener(this);
    public boolean lockChecked = false;
    public boolean isPaused = false;
    public boolean isForeground = true;
    /**
     * Zero means no click recorded yet, so the first time comparison against it always passes any
     * interval check.
     */
    public long lastClickTime = 0L;

    static {
        // All static finals are assigned here rather than at declaration. MSG_TYPE_VOICE must stay
        // after TAG_KEYBOARD because it copies that value.
        TAG = "ChatListViewActivity";
        // Gives "ws.cysano.im.ui.chat.nativechat.ChatListViewActivity.username". The class-name
        // prefix keeps the intent extra key from clashing with keys of other components.
        EXTRA_USERNAME = ChatListViewActivity.class.getName() + ".username";
        TAG_KEYBOARD = 1;
        CLEAR_TAG = 0;
        MSG_TYPE_FILE = 2;
        pendingReadMsgs = new HashMap<>();
        pendingIds = new HashSet<>();
        pendingChatIds = new HashSet<>();
        MSG_TYPE_VOICE = TAG_KEYBOARD;
    }

    /**
     * Static accessors and forwarders from here down let listener and helper classes reach this
     * instance's state and private steps. None of them checks its argument, so a null activity
     * throws NullPointerException.
     */
    public static void callRefreshChatList(ChatListViewActivity activity) {
        activity.refreshChatList();
    }

    public static LinearLayout getBottomBarLayout(ChatListViewActivity activity) {
        return activity.bottomBarLayout;
    }

    public static CMCoreService.CoreBinder getCoreBinder(ChatListViewActivity activity) {
        return activity.coreBinder;
    }

    public static RelativeLayout getRecordTipLayout(ChatListViewActivity activity) {
        return activity.recordTipLayout;
    }

    public static Button getCancelReplyButton(ChatListViewActivity activity) {
        return activity.cancelReplyButton;
    }

    public static void callHideSoftInput(ChatListViewActivity activity) {
        activity.hideSoftInput();
    }

    public static String getDocumentFilePath(ChatListViewActivity activity) {
        return activity.documentFilePath;
    }

    public static RelativeLayout getChatSecondLayout(ChatListViewActivity activity) {
        return activity.chatSecondLayout;
    }

    public static String getUserName(ChatListViewActivity activity) {
        return activity.userName;
    }

    public static UserConfig getUserConfig(ChatListViewActivity activity) {
        return activity.userConfig;
    }

    public static GroupInfo getGroupInfo(ChatListViewActivity activity) {
        return activity.groupInfo;
    }

    public static VoiceCache getVoiceCache(ChatListViewActivity activity) {
        return activity.voiceCache;
    }

    public static String getContactName(ChatListViewActivity activity) {
        return activity.contactName;
    }

    public static long getLastCallTime(ChatListViewActivity activity) {
        return activity.lastCallTime;
    }

    public static PhoneBean getPhoneBean(ChatListViewActivity activity) {
        return activity.phoneBean;
    }

    public static void callShowLockMenu(ChatListViewActivity activity) {
        activity.showLockMenu();
    }

    public static void callUpdateUnreadTip(ChatListViewActivity activity) {
        activity.updateUnreadTip();
    }

    public static void callHideUnreadTip(ChatListViewActivity activity) {
        activity.hideUnreadTip();
    }

    public static RelativeLayout getNoticeLayout(ChatListViewActivity activity) {
        return activity.noticeLayout;
    }

    public static void callScrollToBottom(ChatListViewActivity activity) {
        activity.scrollToBottom();
    }

    public static int getChatType(ChatListViewActivity activity) {
        return activity.chatType;
    }

    public static int getUnreadCount(ChatListViewActivity activity) {
        return activity.unreadCount;
    }

    public static void callShowEmojiPanel(ChatListViewActivity activity) {
        activity.showEmojiPanel();
    }

    public static void callShowVoicePanel(ChatListViewActivity activity) {
        activity.showVoicePanel();
    }

    public static void callSwitchToKeyboard(ChatListViewActivity activity) {
        activity.switchToKeyboard();
    }

    public static void callShowMorePanel(ChatListViewActivity activity) {
        activity.showMorePanel();
    }

    public static ImageView getTalkVolumeImage(ChatListViewActivity activity) {
        return activity.talkVolumeImage;
    }

    public static void callHideBottomPanels(ChatListViewActivity activity) {
        activity.hideBottomPanels();
    }

    public static Button getSendButton(ChatListViewActivity activity) {
        return activity.sendButton;
    }

    public static void callShowStickerPanel(ChatListViewActivity activity) {
        activity.showStickerPanel();
    }

    public static ChatListViewAdapter getChatAdapter(ChatListViewActivity activity) {
        return activity.chatAdapter;
    }

    public static void callLoadMoreMessages(ChatListViewActivity activity) {
        activity.loadMoreMessages();
    }

    public static TextView getLockTitleText(ChatListViewActivity activity) {
        return activity.lockTitleText;
    }

    public static void callCancelVoiceRecording(ChatListViewActivity activity) {
        activity.cancelVoiceRecording();
    }

    public static TextView getBottomStatusText(ChatListViewActivity activity) {
        return activity.bottomStatusText;
    }

    public static void callCloseLockPopup(ChatListViewActivity activity) {
        activity.closeLockPopup();
    }

    public static TextView getExpireText(ChatListViewActivity activity) {
        return activity.expireText;
    }

    /**
     * Returns the raw type. Callers lose the Long to ChatGroupMessage typing and must cast entries
     * themselves.
     */
    public static ConcurrentHashMap getSendingMessages(ChatListViewActivity activity) {
        return activity.sendingMessages;
    }

    public static void callUpdateTitleBar(ChatListViewActivity activity) {
        activity.updateTitleBar();
    }

    public static boolean getFirstLoad(ChatListViewActivity activity) {
        return activity.isFirstLoad;
    }

    public static boolean checkTelviVexChat(ChatListViewActivity activity) {
        return activity.isTelviVexChat();
    }

    public static void callSendTextMessage(ChatListViewActivity activity) {
        activity.sendTextMessage();
    }

    public static Button getFaceButton(ChatListViewActivity activity) {
        return activity.faceButton;
    }

    public static ChatMessageUpdater getMessageUpdater(ChatListViewActivity activity) {
        return activity.messageUpdater;
    }

    public static void callMarkMessagesRead(ChatListViewActivity activity) {
        activity.markMessagesRead();
    }

    public static VoiceMessageInfo getVoiceMessageInfo(ChatListViewActivity activity) {
        return activity.voiceMessageInfo;
    }

    public static void callStartVoiceRecording(ChatListViewActivity activity) {
        activity.startVoiceRecording();
    }

    public static MediaEditor getMediaEditor(ChatListViewActivity activity) {
        return activity.mediaEditor;
    }

    public static void callShowDeleteDialog(ChatListViewActivity activity) {
        activity.showDeleteDialog();
    }

    public static int getPageSize(ChatListViewActivity activity) {
        return activity.pageSize;
    }

    public static void callInitMenuLayout(ChatListViewActivity activity) {
        activity.initMenuLayout();
    }

    public static void callInitLockPopup(ChatListViewActivity activity) {
        activity.initLockPopup();
    }

    public static int fetchListBottomPosition(ChatListViewActivity activity) {
        return activity.getListBottomPosition();
    }

    public static ImageView getChatBackgroundImage(ChatListViewActivity activity) {
        return activity.chatBackgroundImage;
    }

    public static RelativeLayout getCallOptionLayout(ChatListViewActivity activity) {
        return activity.callOptionLayout;
    }

    public static RelativeLayout getVideoOptionLayout(ChatListViewActivity activity) {
        return activity.videoOptionLayout;
    }

    public static RelativeLayout getCancelOptionLayout(ChatListViewActivity activity) {
        return activity.cancelOptionLayout;
    }

    public static void callDismissPopups(ChatListViewActivity activity) {
        activity.dismissPopups();
    }

    /**
     * Must run after the content view is set. findViewById returns null for an id missing from the
     * layout, and the setOnClickListener calls below would then throw.
     */
    public final void initUnreadTip() {
        noticeLayout = (RelativeLayout) findViewById(R.id.chat_head_unread_tip_relativelayout);
        removeImageView = (ImageView) findViewById(R.id.chat_head_unread_tip_remove_imageview);
        arrowImage2 = (ImageView) findViewById(R.id.chat_head_unread_tip_arrow_imageview);
        unreadTipLine2Layout = (RelativeLayout) findViewById(R.id.chat_head_unread_tip_line2_relativelayout);
        lockIllustrateLayout = (RelativeLayout) findViewById(R.id
                .chat_head_lock_illustrate_relativelayout);
        emojiIcon = (ImageView) findViewById(R.id
                .chat_head_lock_illustrate_remove_imageview);
        // Both clicks go to this activity's onClick, which must tell them apart by view.
        lockIllustrateLayout.setOnClickListener(this);
        emojiIcon.setOnClickListener(this);
        numberNotSupportedLayout = (RelativeLayout) findViewById(R.id
                .chat_head_international_number_no_support_relativelayout);
        callLayout = (RelativeLayout) findViewById(R.id
                .chat_head_first_relativelayout);
    }

    /**
     * The pending message is resent before the upload task is submitted. Handler messages 28 and
     * 11 are then queued in that order, so 28 is handled first.
     */
    public final void refreshAfterSend() {
        resendPendingMessage();
        // Both fields are public and non-final and may have been set to null, hence the checks.
        // messageTask is passed as is, even if null.
        if (actionBarHelper != null) {
            actionBarHelper.submitUploadTask(messageTask);
        }
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(28);
            uiHandler.sendEmptyMessage(11);
        }
    }

    /**
     * popupView must already be inflated, since it starts null and would throw here. Calling this
     * twice returns the layout to its previous visibility.
     */
    public final void initLockSecondaryPopup() {
        clipLayout = (RelativeLayout) popupView
                .findViewById(R.id.pop_lock_secondary_layout);
        messageListView = (ListView) popupView
                .findViewById(R.id.pop_lock_secondary_listview);
        // toggles the secondary lock menu
        if (isEditMode == false) {
            isEditMode = true;
            clipLayout.setVisibility(View.VISIBLE);
        } else {
            isEditMode = false;
            // INVISIBLE rather than GONE keeps the layout's space in the popup, so the popup size
            // does not change on toggle.
            clipLayout.setVisibility(View.INVISIBLE);
        }
        // A new adapter is built on every call from the current lockLabels. Its item clicks come
        // back to this activity's onItemClick.
        ChatLockAdapter adapter = new ChatLockAdapter(this,
                lockLabels);
        messageListView.setAdapter(adapter);
        messageListView.setOnItemClickListener(this);
    }

    /**
     * Uses whatever pendingPosition holds at call time, then queues handler message 11 to refresh.
     */
    public final void updatePendingPosition() {
        updateMessageData(pendingPosition);
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(11);
        }
    }

    /**
     * The slide menu is set up before the scale detector.
     */
    public final void resetViews() {
        initSlideMenu();
        initScaleDetector();
    }

    /**
     * Stops the voice playback state: resets it in chat mode 10,
     * otherwise stops the walkie talkie voice.
     */
    public void stopVoiceRecording() {
        // If chatMode is 10 but voicePlayer is null, control falls to the else branch. That branch
        // also needs voicePlayer, so nothing is stopped.
        if (10 == chatMode && voicePlayer != null) {
            resetVoiceState();

        } else {
            // Outside mode 10, both the walkie-talkie instance and the playback state are
            // required, otherwise the call does nothing. The start time is read from voicePlayer
            // only after reset() has run.
            if (walkieTalkie != null && voicePlayer != null) {
                voicePlayer.reset();
                walkieTalkie.WTStopVoice(voicePlayer.startTime);
            }
        }

    }
}
