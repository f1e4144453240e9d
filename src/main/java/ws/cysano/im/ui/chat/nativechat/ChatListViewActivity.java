/*
 * Runs one conversation screen and everything the user does in it. It reads the chat's kind and
 * ids from the launching intent, finds or creates the chat group row, and loads a page of messages
 * into a ChatListViewAdapter. Depending on chatMode it sends text, photos, videos, files, notes,
 * documents, stickers, walkie-talkie voice, SMS and private-number messages. Most callbacks
 * (clicks, touches, gestures, list refresh, message and listener events) land in this class, and
 * UI-thread work is posted to uiHandler as numbered messages. Setup is split across onCreate,
 * onStart and the first window focus, which runs initViews and initChat once the window has a
 * size. The count of rows to load lives in pageSize2, which send, receive and delete paths adjust
 * before each reload.
 */
package ws.cysano.im.ui.chat.nativechat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import app.analytics.GaReporter;
import app.base.core.ui.chat.input.InputFocusListener;
import app.briveto.lookup.NumberLookupThread;
import app.broadcast.Lockouter;
import app.broadcast.MessageListener;
import app.call.listeners.CallPlusManager;
import app.chat.ChatGroupMessageList;
import app.chat.adapter.ChatListViewAdapter;
import app.chat.adapter.ChatLockAdapter;
import app.chat.adapter.ChatMessageHolder;
import app.chat.blocknumber.BlockNumberMenu;
import app.chat.crypto.ChatFilePaths;
import app.chat.emoticon.ChatBackgroundLoader;
import app.chat.emoticon.DateUtils2;
import app.chat.emoticon.EmoticonUtils;
import app.chat.emoticon.InputSaveListener;
import app.chat.emoticon.NameFormatter;
import app.chat.emoticon.NetworkErrorHelper;
import app.chat.emoticon.PhotoSaver;
import app.chat.emoticon.TextLayoutUtil;
import app.chat.listener.AdvancedVersionClickListener;
import app.chat.listener.AesKeyMessageSender;
import app.chat.listener.ChatListCallbackListener;
import app.chat.listener.ChatListCloseListener;
import app.chat.listener.ChatListDeleteListener;
import app.chat.listener.ChatListDialogListener;
import app.chat.listener.ChatListExportListener;
import app.chat.listener.ChatListHandler;
import app.chat.listener.ChatListItemClickListener;
import app.chat.listener.ChatListItemLongClickListener;
import app.chat.listener.ChatListLockListener;
import app.chat.listener.ChatListMuteListener;
import app.chat.listener.ChatListPinListener;
import app.chat.listener.ChatListRefreshTask2;
import app.chat.listener.ChatListScaleListener;
import app.chat.listener.ChatListServiceConnection;
import app.chat.listener.ChatListSyncRunnable;
import app.chat.listener.ChatListTimerTask;
import app.chat.listener.ChatListTouchListener;
import app.chat.listener.ChatListUpdateTask;
import app.chat.listener.ChatListUpgradeClickListener;
import app.chat.listener.ChatMessageClickListener;
import app.chat.listener.ChatMessageDeleteListener;
import app.chat.listener.ChatMessageLongClickListener;
import app.chat.listener.ChatMessageOpener;
import app.chat.listener.ChatOptionsListener;
import app.chat.listener.ClipboardOptionsListener;
import app.chat.listener.ConfirmDeleteDialogClick;
import app.chat.listener.DeleteMessageDialogClick;
import app.chat.listener.EmptyClickListener;
import app.chat.listener.GroupMemberDialogListener;
import app.chat.listener.MapSnapshotLoader;
import app.chat.listener.MessageActionListener;
import app.chat.listener.MessageOptionsDialogClick;
import app.chat.listener.MessageRemoveListener;
import app.chat.listener.PhoneNumberFormatter;
import app.chat.listener.SendCancelHelper;
import app.chat.listener.ShowSoftInputRunnable;
import app.chat.listener.TextMessageDialogClick;
import app.chat.listener.TextOrDeleteDialogClick;
import app.chat.listener.UploadTaskFactory;
import app.chat.listview.status.BriveToDialogs;
import app.chat.listview.status.TelviVexDialogs;
import app.chat.secretary.ui.SecretaryReminder;
import app.chat.sync.ChatFileSync;
import app.core.base.ui.chat.sync.GroupMessageSync;
import app.chat.voice.AudioRouteManager;
import app.chat.voice.ChatGroupMessageBuilder;
import app.chat.voice.DurationHolder;
import app.chat.voice.VoiceItemRenderer;
import app.chat.voice.VoicePlaybackState;
import app.chat.voice.VoiceReadHandler;
import app.chat.voice.VoiceTooShortPopup;
import app.contact.data.Contact;
import app.contact.data.ContactList;
import app.core.AppState;
import app.core.call.CallStatusChecker;
import app.core.im.model.voice.MessageSender;
import app.core.im.model.voice.PlayVoiceTask;
import app.core.im.ui.chat.listener.DeleteMessagesClickListener;
import app.core.lib.db.ChatBackgroundDao;
import app.core.message.read.DeleteOnReadCallback;
import app.core.settings.ChatTextSettings;
import app.countrycode.RangeRecord;
import app.group.session.ChatGroup2;
import app.group.session.ChatGroupList;
import app.group.session.FriendManager;
import app.group.session.GroupState;
import app.im.base.model.UserConfig;
import app.im.base.model.group.GroupInfo;
import app.im.base.model.sticker.StickerItem;
import app.im.base.model.task.TaskManager;
import app.im.base.model.voice.VoiceMessageInfo;
import app.im.base.model.voice.cache.VoiceCache;
import app.im.base.ui.chat.emoji.EmojiPanel;
import app.im.base.ui.chat.file.FileDownloader;
import app.im.base.ui.chat.file.FileSender;
import app.chat.sticker.StickerImageLoader;
import app.util.ImageLoader;
import app.im.base.ui.chat.item.ChatListItem;
import app.im.base.ui.chat.listener.ChatDraftHelper;
import app.chat.listener.ChatListSearchWatcher;
import app.im.base.ui.chat.listener.ChatMessageUpdater;
import app.im.base.ui.chat.media.edit.MediaEditor;
import app.im.base.ui.chat.talk.ChatTalkHelper;
import app.im.base.ui.chat.talk.control.TalkController;
import app.im.base.ui.chat.voice.VoiceRecordHelper;
import app.im.core.data.message.file.FileIdResolver;
import app.base.core.ui.friends.helper.ContactNumberSaver;
import app.client.core.ui.chat.circle.GroupDeleter;
import app.image.loader.AsyncTaskBase;
import app.kit.core.engine.backup.info.sql.MessageSqlHelper;
import app.kit.core.engine.dispatch.DispatchState;
import app.kit.core.engine.upload.UploadListener;
import app.kit.core.ui.chat.listener.ChatListMicroListener;
import app.kit.core.ui.chat.listener.ChatListNoteListener;
import app.kit.core.ui.chat.session.ChatRefreshController;
import app.kit.core.ui.chat.session.ChatSessionManager;
import app.main.core.ui.chat.item.ChatPanelItem;
import app.media.VideoUtil;
import app.media.download.ChatGroupRequest;
import app.media.readdelete.ReadDeleteTracker;
import app.model.net.AppPaths;
import app.photo.FileUtil;
import app.photo.PhotoSendTask;
import app.photo.VideoThreeGpConvertTask;
import app.premium.analytics.PremiumFeatureTypes;
import app.profile.UserProfile;
import app.settings.ClientInfo;
import app.syvevia.ui.SyveViaUtils;
import app.telvivex.db.AlbumDataTableOperation;
import app.telvivex.db.ChatGroupDao;
import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.ChatSettingDao;
import app.telvivex.db.CircleMemberDao;
import app.telvivex.db.ContactStore;
import app.telvivex.db.FriendDbHelper;
import app.telvivex.db.GroupManager;
import app.telvivex.db.SettingPrefs;
import app.telvivex.db.TelviVexTableOperation;
import app.ui.chat.helper.RightMenuHelper;
import app.ui.chat.helper.voice.refresh.VoiceItemRefresher;
import app.ui.chat.listener.ChatListState;
import app.ui.chat.listener.ChatListWorker;
import app.ui.chat.listener.NewMessageTipClickListener;
import app.ui.chat.listener.NewMessageTipCloseListener;
import app.ui.chat.listener.PrivateCallPermissionCallback;
import app.ui.chat.lock.AppLockController;
import app.ui.chat.receipt.ReadReceiptSender;
import app.ui.country.ChatActionSender;
import app.ui.country.PhoneNumbers;
import app.ui.dialog2.CustomDialog;
import app.upload.MessageDispatcher;
import app.upload.UploadManager;
import app.upload.UploadTask;
import app.util.AccountDialogs;
import app.util.ActivityStateUtil;
import app.util.AppInstalledUtil;
import app.util.ClickGuard;
import app.util.DateFormats;
import app.util.DateTextUtil;
import app.util.DateUtil;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.PhoneBeanChecker;
import app.util.PhoneCallUtil;
import app.util.StringUtil;
import app.util.TelviVexUtils;
import client.app.main.util.TextUtil;
import chat.group.messages.GroupMessageHelper;
import chat.search.ChatSearchNavigator;
import chat.view.CallTimer;
import chat.view.ChatFileUpdater;
import k.a.a.h.u.lock.MessageLockHelper;
import k.a.a.h.u.player.VoiceMailInfo;
import k.a.a.h.u.player.VoicePlayer;
import k.a.a.l.e.stretch.ChatRecordPanel;
import k.a.a.l.e.stretch.SendButtonHelper;
import k.a.a.l.e.t.b.scroll.ReadStatusUpdater;
import k.a.a.l.e.t.touch.MessageVisibilityChecker;
import k.a.a.l.e.t.touch.UnreadMessageHelper;
import lib.app.core.logic.media.MediaFileInfo;
import lib.app.core.logic.message.location.LocationMessageHelper;
import app.core.base.service.message.send.MessageSendTask;
import lib.app.core.logic.phone.PhoneNumberWrapper;
import lib.app.core.ui.chat.listener.ClickRoutePermissionCallback;
import lib.app.core.ui.chat.listener.ClickTalkPermissionCallback;
import lib.app.core.ui.chat.listener.PlayVoiceRunnable;
import lib.app.core.util.MapUtil;
import lib.app.core.util.RegionInfo;
import sms.model.BriveToGateway;
import voicemail.download.VoiceMailDownloader;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstanceBase;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Session.ISessionCallback;
import ws.cysano.im.JucoreAdp.Session.ISessionInstance;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PSTNPhoneNumber;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneItemOfMine;
import ws.cysano.im.JucoreAdp.WalkieTalkie.IWalkieTalkieInstance;
import ws.cysano.im.JucoreAdp.WalkieTalkie.WalkieTalkieInstance;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.model.albums.VisibleAlbumData;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.albums.AlbumDataListActivity;
import ws.cysano.im.ui.albums.AlbumsActivity1;
import ws.cysano.im.ui.albums.VideosActivity;
import ws.cysano.im.ui.chat.AddPhotoActivity;
import ws.cysano.im.ui.chat.AddVideoActivity;
import ws.cysano.im.ui.chat.ChooseChatContactsActivity;
import ws.cysano.im.ui.chat.broadcast.ChatListViewActivityBroadcastReceiver;
import ws.cysano.im.ui.chat.map.GoogleMapV2Activity;
import ws.cysano.im.ui.chat.map.GoogleMapV2RouteActivity;
import ws.cysano.im.ui.chat.sticker.StickerRelativeLayout;
import ws.cysano.im.ui.chat.view.ChatEditText;
import ws.cysano.im.ui.chat.view.ChatListViewRelativelayout;
import ws.cysano.im.ui.chat.view.listview.XListView;
import ws.cysano.im.ui.contacts.AddContactsActivity;
import ws.cysano.im.ui.friends.ChooseFriendActivity;
import ws.cysano.im.ui.friends.FriendDetailsActivity;
import ws.cysano.im.ui.gift.GiftChooseActivity;
import ws.cysano.im.ui.group.GroupAddFriendToMixChatGroupActivity;
import ws.cysano.im.ui.group.GroupDetailActivity;
import ws.cysano.im.ui.note.NoteActivity;
import ws.cysano.im.ui.notification_set.CircleNotifyActivity;
import ws.cysano.im.ui.notification_set.FriendNotifyActivity;
import ws.cysano.im.ui.others.advancedversion.AdvancedVerSetActivity;
import ws.cysano.im.ui.others.help.FriendTipsTricksActivity;
import ws.cysano.im.ui.others.help.PhoneNumberTipsTricksActivity;
import ws.cysano.im.ui.private_document.SyveViaSelectFileActivity;
import ws.cysano.im.ui.record.RecordSendActivity;
import ws.cysano.im.ui.telvivex.PrivateCallActivity;
import ws.cysano.im.ui.telvivex.PrivatePhoneNumberDetailsActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberSelectToUseActivity;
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
 * 聊天主界面 显示聊天消息，发消息
 * Chat screen showing the messages of one chat group.
 * Activity showing one conversation: its message list, voice playback, input and layout.
 * Chat screen that wires the message list, input bar, slide menu, talk view and edit mode to this
 * one activity as listener. Init order matters: initChatViews must run before initSlideMenu,
 * initTalkView and initVoiceMailPlayer, which use chatListContainer, talkLayout and listView.
 * Chat screen: sends file, voice, document, media and MMS messages, drives walkie-talkie and voice
 * playback progress, and lays out the top bar for normal and edit mode.
 */
public class ChatListViewActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, GestureDetector.OnGestureListener, XListView.IXListViewListener, MessageListener {
    /**
     * The log tag. mapButtonClick also passes it as the "fromActivity" extra when it opens the map
     * screen.
     */
    public static final String TAG;
    /**
     * The display's long side in pixels, written by initScreenSize. shortSide and lastMessageCount
     * hold the short side. All three are static, so the instance that measured last sets them for
     * every instance; the adapter and PhotoSaver receive them when images are sized.
     */
    public static int pageMode;
    /**
     * Holds the display's short side, the same value as shortSide (see initScreenSize).
     * ShareMediaTask passes it to PhotoSaver.preparePhoto together with pageMode.
     */
    public static int lastMessageCount;
    /**
     * In mode 2, updateChatterCount shows this list's size as the member count. While it is null,
     * the count on screen is left as it was.
     */
    public static List<Long> selectedIds;
    public static ChatListItem currentChatItem;
    public static final String EXTRA_USERNAME;
    /**
     * View tags that tell which mode the input buttons are in.
     * Set in the static block to 1. MSG_TYPE_VOICE is assigned from this constant, so the two
     * always hold the same value.
     */
    public static final Integer TAG_KEYBOARD;
    /**
     * Tag 0. The clip and face buttons start with it, and then their next tap opens their panel.
     * cancelRecording and sendWalkieMessage put it back on the talk layout to mark it idle, which
     * handleTalkTouch reads as 0.
     */
    public static final Integer CLEAR_TAG;
    /**
     * Tag 2 on the send button. With it, onClick sends the typed text through onFileClick instead
     * of starting a voice recording.
     */
    public static final Integer MSG_TYPE_FILE;
    /**
     * The pending read and id collections are static and unsynchronized. Every instance shares
     * them, and they stay filled after the activity is destroyed unless something clears them.
     * pendingReadMsgs: jucore message ids whose read receipts are still to be sent. Keyed by
     * jucoreMsgId, and shared by all instances because it is static.
     */
    public static HashMap<Long, Integer> pendingReadMsgs;
    public static HashSet<Long> pendingIds;

    /**
     * Message row ids that onPause removes through deleteMessageNotForCloud. Afterwards it puts a
     * new empty set in place of this one, so each id is handled on one pause only.
     */
    public static HashSet<Long> pendingChatIds;
    /**
     * handleTalkTouch stores this value in the talk layout's tag after a short tap. The recording
     * then keeps running until the next release stops it.
     */
    public static final Integer MSG_TYPE_VOICE;
    public XListView chatListView;
    public long firstMessageTime;
    public TextView titleTextView;
    public RelativeLayout topBarLayout;
    public long lastMessageTime;
    /**
     * The row id of the message createMessage inserted last. The send methods pass it to their
     * upload tasks, and sendMediaMessage and sendRecordedFile also use it as their
     * downloadProgress key.
     */
    public long chatId;
    public String phoneNumber;
    public ImageView avatarImageView;
    public ClickRelativelayout inputClickLayout;
    /**
     * The "inviteString" extra. Only in mode 9 does applyDraftText put it into the input field.
     */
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
    public CMCoreService.ListenerBinder coreBinder;
    public VoiceRecordHelper voiceRecordHelper;
    public RelativeLayout shareMenuLayout;
    public ChatLockLinearLayout lockLayout;
    public TextView lockTimeTextView;
    /**
     * True while the slide menu is open, that is while the content is shifted left by
     * slideMenuWidth. While it is set, the clip, lock, send and face buttons ignore taps.
     */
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
    /**
     * Made and registered by registerCallback on every onStart. It forwards jucore client events
     * to uiHandler.
     */
    public MyClientInstCallback clientCallback;
    public String friendNumber;
    public RelativeLayout stickerMenuLayout;
    public ImageView talkVolumeImage;
    /**
     * The Jucore instance that registerCallback registered clientCallback with. onPause
     * unregisters the callback and the next onStart registers a new one.
     */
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
    /**
     * The friend of a mode 0 chat, looked up by loadFriend. It stays null in other modes, and also
     * when the id is not in the friend list; the call, group chat and notification menu items
     * check it first.
     */
    public Friend friend;
    public VoiceMessageInfo voiceMessageInfo;
    public int menuHeight;
    public Button sendButton;
    public Button faceButton;
    public TextView bottomStatusText;
    public Uri photoUri;
    public ClickRightMenuRelativelayout rightMenuLayout;
    public TextView expireText;
    public Callplan callplan;
    public RelativeLayout chatMediaLayout;
    public Button deleteButton;
    public PhoneBean phoneBean;
    public LinearLayout inputLayout;
    public TextView typingText;
    /**
     * The database row of this chat, found or created by initGroup and read again by loadChatGroup
     * on every onResume. onMessage and onBriveToMsgNumsChange compare incoming groups against its
     * groupId and groupOwnerId. checkChatValid finishes the screen when it is null.
     */
    public ChatGroup chatGroup;
	public LinearLayout contentLayout;
    public TextView expireTimeText;
    public RelativeLayout talkBackgroundLayout;
    public int lastLockTime;//锁的时间, 上次加密时间
    public String[] lockLabels;
    public ImageView attachIcon;
    public RelativeLayout bottomBarLayout;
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
    /**
     * Set by checkOldCircle when a circle (mode 1 or 3) has no owner. While it is true, the clip,
     * lock, send and face buttons and the slide menu do nothing, and canSendMessage returns false.
     */
    public boolean isBusy;
    public FileSender fileSender;
    public String content;
    public String filePath;
    /**
     * Values 0 to 3 pick the lock image in updateLockIcon. Received messages of level 2 are the
     * ones that count down and burn after reading (handleLockedMessage, scheduleSelfDestruct).
     * Level 3 is what SMS, private-number and restricted-account messages are sent with.
     */
    public int lastLockLevel;//锁的级别, 上次加密等级
    /**
     * The own private number, read from the "myBriveTo" extra as a long. Mode 10 sends from it and
     * uses it as part of the chat group's key in loadChatGroup.
     */
    public long groupId;
    public ScaleGestureDetector scaleGestureDetector;

	public ContactList contactInfo;
    public FileDownloader fileDownloader;
    public UserConfig userConfig;
    /**
     * Created and registered in onStart, then unregistered and cleared in onStop.
     * registerReceivers, called from initChat, registers one only when none exists yet.
     */
    public ChatListViewActivityBroadcastReceiver broadcastReceiver;
    public RelativeLayout lockHintLayout;
    public TextView scaleTipText;
    public ListView messageListView;
    public RelativeLayout centerLayout;
	public RelativeLayout chatTopLayout;//聊天的根布局
    public RelativeLayout clipLayout;
    public ChatListItem chatListItem;
    public TextView friendTypingText;
    /**
     * Toggled by initLockSecondaryPopup. It is true while the lock-time list inside the lock popup
     * is shown.
     */
    public boolean isEditMode;
    /**
     * The jucore client instance. queryFriendPresence asks it for a friend's presence, and the
     * answer comes back through onPresenceChanged.
     */
    public IClientInstanceBase clientInstance;
    /**
     * The input length at the last typing sync. onInputTextChanged skips a text of that same
     * length, so replacing one character with another sends no new sync.
     */
    public int fontSize;
    public ImageView chatBackgroundImage;
    /**
     * The jucore walkie-talkie instance, taken in initChat when it is still null. Recording,
     * playing, pausing and stopping voice streams all go through it, with a message id as the
     * stream key.
     */
    public IWalkieTalkieInstance walkieTalkie;
    /**
     * Taken from Jucore in initChat. getVoiceVolume asks it for the volume of the walkie-talkie's
     * current stream.
     */
    public ISessionInstance sessionInstance;
    /**
     * The "fromPhoneActivity" extra. The value "fromPhoneActivity" makes the screen follow a call:
     * the status comes from the call timer and the menu is off. "fromBriveToActivity" only turns
     * the menu off, and any non-empty value disables the swipe gestures in onFling.
     */
    public String fromActivity;
    public StickerRelativeLayout stickerLayout;
    /**
     * The upload task of the walkie-talkie recording in progress, made by openGroupMessage.
     * stopRecording writes the final length into it.
     */
    public UploadTask messageTask;
    public Timer timer;
    public Intent startIntent;
    public RelativeLayout faceLayout;
    public StickerItem stickerItem;
    public String chatFriendName;
    public RelativeLayout stickerPanelLayout;
    /**
     * The length of the running recording, reset to 0 when a recording starts. stopRecording
     * stores it in the message's data3 when it is above 1000, and discards the recording
     * otherwise.
     */
    public int pendingPosition;
    public String albumType;
    public RelativeLayout cancelRecordLayout;
    public String documentFilePath;
    public RelativeLayout recordTipLayout;
    /**
     * The walkie-talkie message row of the recording in progress. updateMessageData writes into
     * it, and deletePendingMessage removes it when the recording was too short.
     */
    public ChatGroupMessage pendingMessage;
    public ChatEditText inputEditText;// 消息输入对话框
    /**
     * The database row id of the chat group. Message loading, unread resets, draft saving and the
     * lock setting are all keyed by it.
     */
    public int chatGroupId;
    public RelativeLayout chatSecondLayout;
    /**
     * The chat kind, from the "groupType" extra. The code branches on 0 (a friend, found in the
     * friend list), 1 and 3 (circles, with members from CircleMemberDao), 2 (counted from
     * selectedIds), 9 (SMS sent through PhoneCallUtil.sendSms) and 10 (a private number with a
     * call plan).
     */
    public int chatMode;
    public TextView lockTitleText;
    public ChatListViewRelativelayout rootLayout;
    /**
     * Both paging sizes start at 10 and are independent fields. Changing one does not change the
     * other.
     * pageSize is the count passed to both loadMessages and updateListPosition in refreshChatList,
     * so the load and the scroll position use the same number.
     */
    public int pageSize = 10;
    public int loadSize = 10;
    /**
     * The lock popup, made once by initLockPopup and reused after that. locksecondPopupWindow
     * points at the same window.
     */
    public PopupWindow lockPopup = null;
    public PopupWindow menuPopup = null;
    public PopupWindow copyPopup = null;
    public PopupWindow deletePopup = null;
    public ChatMessageHolder messageHolder = null;
    public boolean isLocked = true;
    public ChatMessageUpdater messageUpdater = null;
    public LoadingDialog loadingDialog = null;
    /**
     * The UploadTaskFactory that the send methods use to queue an upload for each file message
     * they create. sendMediaMessage makes a new one if it is null.
     */
    public UploadTaskFactory actionBarHelper = new UploadTaskFactory();
    public TaskManager taskManager = new TaskManager();
    public boolean isFirstLoad = true;
    /**
     * The state of the voice item being played. Its startTime holds the message id that rows are
     * matched against, and code treats 0 as no item playing. It is replaced by a fresh state
     * whenever playback ends or another item starts.
     */
    public VoicePlaybackState voicePlayer = new VoicePlaybackState();
    /**
     * Set to the new message's id when a walkie-talkie recording starts. cancelRecording and
     * resetWalkieState put an empty holder back.
     */
    public DurationHolder currentMessageRef = new DurationHolder();
    public boolean isForwardingFlag = false;
    /**
     * Saves the unsent input for the chat on every onPause. initGroup gives it the saved draft so
     * it knows the restored text.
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
     * Created with the activity, so it is already available when readIntentExtras builds the
     * delete-on-read callback.
     */
    public Handler uiHandler = new ChatListHandler(this);
    public float scaleRatio = 0.32F;
    public boolean isScaling = false;
    public boolean isMenuShown = false;
    public boolean isLockShown = false;
    /**
     * The chat's title. In mode 10 it comes from contactBriveToName; otherwise NameFormatter
     * builds it from the group and its messages. A friend alias returned under request 23 replaces
     * it.
     */
    public String displayName = "";
    /**
     * Added to the input field in initChatViews, so every edit reaches this watcher.
     */
    public TextWatcher textWatcher = new ChatListSearchWatcher(this);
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
     * The time of the last ACTION_DOWN on the talk button, in milliseconds. handleTalkTouch
     * compares the release time with it to tell a hold from a tap.
     */
    public long lastClickTime = 0L;
	/**
	 * The message list view. releaseViews sets it to null in onDestroy, so code reached after that
	 * sees null. Its pull-to-refresh flag also decides whether the new-message tip may show.
	 */
	public XListView listView;
	public TextView normalSmsDeleteText;
	public RelativeLayout slideMenuCallLayout;
	/**
	 * Made once by refreshAdapter or initAdapterAndScrollToTarget and reused after that, with
	 * setMessages swapping its list. It owns the selection map and the downloadProgress map that
	 * the send methods seed with 0.
	 */
	public ChatListViewAdapter adapter;
	public RelativeLayout normalSmsInnerLayout;
	public TextView slideMenuCallText;
	public ImageView slideMenuCallImage;
	public ClickRelativelayout clickContainer;
	public RelativeLayout slideMenuSettingLayout;
	public ChatBottomBtnRelativelayout clipButtonLayout;
	public RelativeLayout slideMenuEditLayout;
	public ChatBottomBtnRelativelayout faceButtonLayout;
	public RelativeLayout slideMenuNotificationLayout;
	public ChatBottomBtnRelativelayout sendButtonLayout;
	public CMCoreService.ProgressBinder coreService;
	public ChatBackgroundLoader backgroundLoader;
	public RelativeLayout slideMenuPhonePackageLayout;
	public TextView slideMenuPhonePackageText;
	public TextView friendLandscapeStatusText;
	public RelativeLayout slideMenuLayout;
	public ImageView clipLeftImage;
	public RelativeLayout slideMenuHelpLayout;
	public ImageView clipRightImage;
	public RelativeLayout slideMenuMsgRecordLayout;
	public RelativeLayout slideMenuFriendInfoLayout;
	public ImageView lockImage;
	public RelativeLayout slideMenuGroupChatLayout;
	public Button clipButton;
	public RelativeLayout slideMenuAddContactLayout;
	public TextView chatEditTitleText;

	public RelativeLayout friendInfoFrame;//聊天好友版面
	public LinearLayout slideMenuLinearLayout;
	public TextView chatFriendNameText;//竖版的聊天好友版面
	public RelativeLayout friendInfoLandscapeFrame;
	public LinearLayout.LayoutParams contentLayoutParams;
	public TextView friendLandscapeNameText;
	public RelativeLayout chatListViewLayout;
	public LinearLayout.LayoutParams slideMenuLayoutParams;
	public int screenWidth;
    /**
     * Replaced by a new list on every loadMessages or reloadMessages call. Holders of the old
     * list, such as callbackHandler and the search navigator, are handed the new one after each
     * reload.
     */
    public ChatGroupMessageList messageList; // 消息列表
	/**
	 * The slide menu's width in pixels, taken from its layout. toggleSlideMenu moves the content
	 * left by this amount to reveal the menu.
	 */
	public int slideMenuWidth;
	public Button editTopLeftButton;
	public Button editTopRightButton;
	public TextView deleteCountText;
	public TextView forwardCountText;
	public Button topRightButton;
	public RelativeLayout forwardLayout;
	public LinearLayout bottomLayoutTop;
	public TextView forwardText;
	public RelativeLayout deleteLayout;
	public TextView deleteText;
	public RelativeLayout briveToExpireLayout;
	public ImageView briveToExpireRemoveImage;
	public LinearLayout editBottomLayoutTop;
	public Button briveToExpireBuyButton;
	public TextView briveToExpirePhoneText;
	public RelativeLayout faceTabLayout;
	public RelativeLayout stickerTabLayout;
	public TextView talkTimeText;
	public Button stickerDownloadButton;
	public TextView talkInfoText;
	public RelativeLayout chatMediaTabLayout;
	public RelativeLayout smsPopDownLayout;
	public RelativeLayout talkLayout;
	public RelativeLayout chatBottomLayout;
	public RelativeLayout normalSmsLayout;
	public TextView normalSmsDeleteCountText;
	public ChatListViewRelativelayout chatListContainer;
	public UploadTaskFactory uploadTaskFactory = new UploadTaskFactory();
	public UploadManager uploadManager = new UploadManager();
	/**
	 * Starts true; refreshChatList sets it back to true when it clears the adapter's select-all
	 * state.
	 * True means the next tap on chat_edit_top_left_btn selects everything; false means it clears
	 * the selection.
	 */
	public boolean allSelected = true;
	public VoicePlaybackState voicePlaybackState = new VoicePlaybackState();
	public DurationHolder durationHolder = new DurationHolder();
	public InputFocusListener inputFocusListener = new InputFocusListener(this);
	public ChatTalkHelper chatTalkHelper = new ChatTalkHelper(this);
	/**
	 * Made by initVoiceMailPlayer in mode 10 only. releaseVoiceState stops it and releaseResources
	 * releases it.
	 */
	public VoicePlayer voiceMailPlayer = null;
	public Runnable refreshRunnable = new ChatListRefreshTask2(this);
    /**
     * Starts as the "groupOwnerId" extra and is then replaced by the chat group row's owner in
     * initGroup; in mode 9 it becomes the contact's id. Code compares it with chatGroupIdBase to
     * tell whether this user owns the chat.
     */
    public long groupOwnerId;
    /**
     * This user's id from the user profile. When it equals groupOwnerId the chat is the user's
     * own, which decides key setup, settings extras, syncing and the onRestart checks.
     */
    public long chatGroupIdBase;
    public TextView subtitleTextView;
    public TextView statusTextView;
    /**
     * The "searchCgmId" extra. A non-zero value makes initListAdapter load the messages from that
     * hit onward and scroll to it.
     */
    public Long searchMessageId;
    /**
     * Made by initSearchNavigator when a search text came in. It is handed the new message list
     * after each refresh so its highlights follow the reloads.
     */
    public ChatSearchNavigator messageSearcher;
    /**
     * Made together with the adapter and passed to it. releaseViews releases it.
     */
    public StickerImageLoader mediaCache;
	/**
	 * When it is not empty, loadMessages loads the messages matching it once (firstLoad) and pages
	 * normally after that.
	 */
	public String keyword = "";
    public String shareText;
    /**
     * The selected messages keyed by row id, the same map object the adapter returns from
     * getSelectedMessages. Select-all fills it, and forward and delete read it.
     */
    public ConcurrentHashMap<Long, ChatGroupMessage> messageMap;
    /**
     * The private number's call plan in mode 10, refreshed by reloadPhoneBean, queryTextPermission
     * and refreshBriveToStatus. Its text and minute counters drive the balance warnings and the
     * slide menu's package text.
     */
    public Callplan callPlan;
    public TextView expireText2;
    public RelativeLayout balanceWarningLayout;
    public ImageView balanceRefillIcon;
    public CallStatusChecker callStatusChecker;
    public TextView balanceWarningText;
    public RelativeLayout newMessageTipLayout;
    public AesKeyMessageSender aesKeySender;
    public ImageView newMessageTipCloseIcon;
    public KexinApp kexinApp;
    public TextView lockCopyText;
    public RelativeLayout newMessageTipContent;
    public String sessionId;
    /**
     * The account's user id (AppState.getUserId). Every database call here passes it as the rows'
     * authority.
     */
    public int accountType;
    public AppState account;
    public RelativeLayout chatBackgroundLayout;
    /**
     * The ChatFilePaths of the latest send. createSystemMessage, sendPreparedMessage and
     * ShareMediaTask overwrite it, so it only ever describes the most recent one.
     */
    public ChatFilePaths filePaths;
    /**
     * True between showLockPopup and the next dismissLockPopup, hideLockPopup or dismissPopups.
     * toggleLockPopup reads it.
     */
    public boolean isLockPopupShowing;
    public Intent callIntent;
    public RelativeLayout bannerLayout;
    /**
     * The "groupId" extra as a string: the friend or circle id, or the peer's phone number in
     * modes 9 and 10. Intents, the service Uri and the phone formatting all take it in this form.
     */
    public String groupId2;
    /**
     * groupId2 parsed as a long. readIntentExtras finishes the screen when the parse fails, so
     * later code can rely on it.
     */
    public long groupId3;
    public Button sendButton2;
	/**
	 * The number of rows loadMessages is asked for. Every send and receive path adds one and every
	 * delete subtracts what it removed. For example, 20 rows plus one sent message reload as 21,
	 * so the new row fits without dropping the oldest shown.
	 */
	public int pageSize2 = 10;
    /**
     * Set to the same window as lockPopup by initLockPopup, so dismissLockPopup and
     * runLockSecondary act on the lock popup.
     */
    public PopupWindow locksecondPopupWindow = null;
    public PopupWindow optionsPopupWindow = null;
    public PopupWindow messagePopupWindow = null;
    /**
     * Made in readIntentExtras with uiHandler. sendPendingReadReceipts reports to it after
     * receipts go out, and dealAdvancedLockMessage reports each burned message.
     */
    public DeleteOnReadCallback deleteOnReadCallback = null;
    public ChatListWorker listWorker = null;
    public ChatListState listState = new ChatListState();
    public VoicePlaybackState playbackState = new VoicePlaybackState();
    public boolean isForwarding = false;
    /**
     * False once the private number's remaining days reach 0 in updateBalanceWarning.
     */
    public boolean isNumberValid = true;
    /**
     * Block-number support for the slide menu. In mode 10 it is set up with the own country code
     * and the peer number, and it is detached in releaseViews.
     */
    public BlockNumberMenu blockController = new BlockNumberMenu(this);
    /**
     * The "searchTimePoint" extra. When it is set, refreshAdapter does not jump to the last
     * message and updateLayoutForMode does not post the scroll-to-bottom message.
     */
    public String inputText = "";
    /**
     * Cleared by hideUnreadTip when the user closes the new-message tip, so updateNewMessageTip
     * does not show it again for this screen.
     */
    public boolean showNewMessageTip = true;
    /**
     * Handed to the adapter, so long taps and short taps on a message row run these two listeners.
     */
    public View.OnLongClickListener messageLongClickListener = new ChatMessageLongClickListener(this);
    public View.OnClickListener messageClickListener = new ChatMessageClickListener(this);

	/**
	 * The display's short side in pixels, set by initScreenSize and passed to the adapter and the
	 * photo saver. It is static, so every instance shares it.
	 */
	public static int shortSide;

	/**
	 * The file paths of a photo being taken, made by PhotoSaver.preparePhoto before the camera
	 * opens (result 2) and read when the camera's result arrives (4). It is static, so it outlives
	 * this instance while the camera screen runs.
	 */
	public static ChatFilePaths chatSession;

	public ChatBottomBtnRelativelayout bottomBar;

	public TextView balanceTextView;

	public Button toolButton;

	public Button extraButton;

	public TextView headerText;

	public Uri imageUri;

	/**
	 * The "from" extra. When it is true, initGroup only loads the existing chat group row instead
	 * of finding or creating one.
	 */
	public boolean fromFlag;

	/**
	 * The shared ChatFileUpdater, wired up by initMediaManager. refreshChatList does nothing until
	 * it exists, and each reload gives it the new message list.
	 */
	public ChatFileUpdater callbackHandler;

	/**
	 * The "loop" extra of a chat opened from a call. -1 means no running call, so the status shows
	 * the phone-status text; any other value starts the CallTimer from it.
	 */
	public long chatVersion;

	/**
	 * The call timer shown in the status line when the chat was opened from a call.
	 * updatePhoneStatus points it at the status view for the current orientation, and onDestroy
	 * stops it.
	 */
	public CallTimer chatHelper;

	/**
	 * The member count shown in the top bar for circles and mode 2, computed by
	 * updateChatterCount.
	 */
	public int chatterCount;

	/**
	 * Reused for most of the screens this activity starts; each use overwrites the previous
	 * intent.
	 */
	public Intent pendingIntent;

	/**
	 * The background record of the account. Its text, when set, is the fallback background path in
	 * loadBackground.
	 */
	public RangeRecord chatBackground;

	public String videoChooseType;

	public String photoChooseType;

	/**
	 * The chat bottom bar (initBottomBar aliases chatBottomLayout). setupLayout pins it to the
	 * bottom whenever a panel closes.
	 */
	public RelativeLayout bottomLayout3;

	/**
	 * The map snapshot loader made by mapButtonClick when the in-app map is not available. onPause
	 * stops its locating, and sendAttachment sends its image.
	 */
	public MapSnapshotLoader attachHelper = null;

	public boolean isRefreshing = false;
    public ChatBottomBtnRelativelayout bottomBar2;

    /**
     * The talk layout (set in initWalkieTalkie). Its tag holds the recording state: 0 idle,
     * MSG_TYPE_VOICE after a short tap that keeps the recording running.
     */
    public RelativeLayout headLayout;
    public ImageView avatarImage;
    /**
     * The user profile. Its getDeactivated check blocks sending, the lock, the panels and the
     * slide menu for a deactivated account.
     */
    public UserProfile callChecker;
    public String draft;
    public AdapterView.OnItemClickListener itemClickListener2 = new ChatListItemClickListener(this);
	/**
	 * Made once by initScaleDetector on the first window focus. onTouch passes every event to it
	 * before the gesture detector.
	 */
	public ScaleGestureDetector scaleDetector;

    //对话框
	public AlertDialog dialog;
	public ChatBottomBtnRelativelayout bottomBarRight;
	public RelativeLayout panelLayout;
	public RelativeLayout overlayLayout;
	public LinearLayout bottomLayout2;
	public TextView chatStateView;
	public TextView chatFriendNameTextLand;//横版的聊天好友版面

    public TextView nameTextView;
	public VoiceTooShortPopup voiceTooShortPopup;
    /**
     * Mode 10's permission to send texts. queryTextPermission and sendTextMessage recompute it
     * from the service tables, and checkCallPlan clears it when a limited plan is spent. onFling
     * ignores swipes while it is false in mode 10.
     */
    public boolean canSend = true;
    /**
     * The voice-mail player onClickTalk uses, made on first use by prepareTalkMessage and released
     * in onDestroy.
     */
    public VoicePlayer voiceMessagePlayer = null;

	/**
	 * Mode 10's number lookup thread. initChatSession starts it once and onStop quits it, so the
	 * first initChatSession after a restart starts a new one.
	 */
	public NumberLookupThread chatGroupSyncTask;
	/**
	 * True until the first window focus, which runs initViews. onStart skips its refresh steps
	 * while it is still true, because initViews will do them.
	 */
	public boolean isFirstFocus = true;

    /**
     * The application, set in initAccount. Its hasMaps flag decides whether the in-app map screen
     * is used.
     */
    public KexinApp app4;

	/**
	 * The 200 ms timer that runs while a walkie-talkie recording is in progress. onTouch and
	 * onStop treat a non-null value as a recording to end.
	 */
	public Timer refreshTimer;
    public ChatListItem currentItem;
    public String videoId;
    public String clipImgRemotePath;
    /**
     * Posted 60 seconds after each onStart and removed again in onStop.
     */
    public Runnable delayedTask = new ChatListRefreshTask2(this);
    /**
     * onRefresh ignores calls while this is true. It is set when a ChatListUpdateTask is posted.
     */
    public boolean isMultiSelect = false;

    /**
     * Set by cancelRecording and cleared by openGroupMessage. onStop then ends a recording only if
     * cancelRecording has not already run for it.
     */
    public boolean isDestroyed = false;
    /**
     * The "searchContent" extra. When it is not empty, initChat loads the messages around the
     * search hit and the search navigator highlights the matches.
     */
    public String draftMessage;
    public ImageView arrowImage;
    public RelativeLayout titleLayout;
    public ChatPanelItem chatPanelItem;
    public IWalkieTalkieInstance walkieTalkieInstance;
    public String fromNumber;
    public RelativeLayout bottomToolLayout;
    public TextView unreadText;
    /**
     * The typing-sync gate. onInputTextChanged clears it after a sync and message 17 sets it again
     * after five seconds.
     */
    public boolean autoScroll = true;
    public boolean isHintShown = true;
	public TextView chatTitleText;
	public String hint;
	public TextView countView;
	public TextView deleteCountView;
	public Button photoButton;
	public TextView notificationView;
	public TextView lockerView;
	public ChatSessionManager sessionManager;
	public ChatRefreshController refreshController;
	public RelativeLayout voiceLoadingLayout;
	public LoadingDialog dialogHelper = null;
	public DispatchState dispatchState = new DispatchState();
	/**
	 * The country code parsePhoneNumber derives from the peer number.
	 */
	public String 									phoneCountryCode;
	/**
	 * The MMS request started last by sendMmsMessage.
	 */
	public ChatGroupRequest 						chatManager;
	/**
	 * Set by setAppearance: true while edit mode is on.
	 */
	public boolean 									inEditMode 						= false;
    public     TextView                 countView2;
    public     RelativeLayout           bottomLayoutThree;
    public     boolean                  firstLoad2  = true;
	public MyClientInstCallback clientInstCallback;
	/**
	 * The share extras that handleShareIntent reads; each non-empty one triggers its own share.
	 */
	public String noteShareType;
	public String videoShareType;
	public String passwordManagerShareType;
	public String talkShareType;
	public ImageView headImageView;
	public ImageView statusImageView;
	public ImageView menuImageView;
	public String nickname;
	public ChatBackgroundLoader chatBackgroundLoader = null;
	/**
	 * Lets loadMessages run the keyword load only the first time; later loads page normally.
	 */
	public boolean firstLoad = true;
	/**
	 * Read directly by the list adapter and the listeners. readTimeFlagSet maps the jucore id of a
	 * read lock-level-2 message to the seconds left before it burns; readFlagSet holds the ids of
	 * the notice rows (types 150, 190, 191) already shown.
	 */
	public static HashMap<Long, Integer> readTimeFlagSet = new HashMap<>();
	public static HashSet<Long> readFlagSet = new HashSet<>();
	/** The chat list container's size, which ChatBackgroundLoader crops a picture background to. */
	public static int backgroundWidth;
	public static int backgroundHeight;
	public RelativeLayout callBar;
	/**
	 * The account's chat text settings, loaded in initListAdapter.
	 */
	public ChatTextSettings textSettings;
	public String circleName;
	public boolean isRecording = false;
	/** The chat's ids as the message listeners name them: the peer or circle, and its owner. */
	public long targetId;
	public long circleId;
	public long subChatId;
	/** Cleared while a received voice is still downloading; a finished download then plays only when set. */
	public boolean isScrollEnabled = true;
	public Dialog progressDialog;
	public RelativeLayout recordLayout;
	public SendCancelHelper sendCancelHelper = new SendCancelHelper();
	public int messageCount;

    static {
        TAG = "ChatListViewActivity";
        // Gives "ws.cysano.im.ui.chat.nativechat.ChatListViewActivity.username". The class-name
        // prefix keeps the intent extra key from clashing with keys of other components.
        EXTRA_USERNAME = ChatListViewActivity.class.getName() + ".username";
        TAG_KEYBOARD = 1;
        // CLEAR_TAG must be set before MSG_TYPE_VOICE reads TAG_KEYBOARD, and all of them before
        // any instance exists, which the static block ensures.
        CLEAR_TAG = 0;
        MSG_TYPE_FILE = 2;
        // The three pending collections start empty once per process, not per activity. onPause
        // and sendPendingReadReceipts put new empty ones in place instead of clearing the old
        // ones.
        pendingReadMsgs = new HashMap<>();
        pendingIds = new HashSet<>();
        pendingChatIds = new HashSet<>();
        MSG_TYPE_VOICE = TAG_KEYBOARD;
    }

    /**
     * The static call and get methods below only forward to or return a member of the activity
     * they are given, with no checks of their own, so a field that is still null comes back null.
     */
    public static void callRefreshChatList(ChatListViewActivity activity) {
        activity.refreshChatList();
    }

    public static RelativeLayout getBottomBarLayout(ChatListViewActivity activity) {
        return activity.bottomBarLayout;
    }

    public static CMCoreService.ListenerBinder getCoreBinder(ChatListViewActivity activity) {
        return activity.coreBinder;
    }

    public static RelativeLayout getRecordTipLayout(ChatListViewActivity activity) {
        return activity.recordTipLayout;
    }

    public static Button getCancelReplyButton(ChatListViewActivity activity) {
        return activity.sendButton;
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
        return activity.groupId2;
    }

    public static long getLastCallTime(ChatListViewActivity activity) {
        return activity.groupId;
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
        return activity.lastLockLevel;
    }

    public static int getUnreadCount(ChatListViewActivity activity) {
        return activity.getVoiceVolume();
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
        return activity.adapter;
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

    public static ConcurrentHashMap getSendingMessages(ChatListViewActivity activity) {
        return activity.messageMap;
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
     * Finds the head tips: the unread tip with its close icon, arrow and second line, the
     * lock-level tip and its close icon, the not-supported banner and the first row. Only the two
     * lock-tip views get this activity as click listener here; initHeader later aliases the unread
     * tip as the new-message tip.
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
        lockIllustrateLayout.setOnClickListener(this);
        emojiIcon.setOnClickListener(this);
        numberNotSupportedLayout = (RelativeLayout) findViewById(R.id
                .chat_head_international_number_no_support_relativelayout);
        callLayout = (RelativeLayout) findViewById(R.id
                .chat_head_first_relativelayout);
    }

    /**
     * Runs when a recording was too short to keep. The pending message row is deleted, the
     * recording's task goes to the upload factory, and messages 28 and 11 are posted.
     */
    public final void refreshAfterSend() {
        resendPendingMessage();
        if (actionBarHelper != null) {
            actionBarHelper.submitUploadTask(messageTask);
        }
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(28);
            uiHandler.sendEmptyMessage(11);
        }
    }

    /**
     * Needs popupView, which initLockPopup builds; onClick reaches this through the popup's own
     * set row. Each call flips isEditMode and shows or hides the time list, and sets a fresh
     * ChatLockAdapter on it. The list's item clicks come back to onItemClick, which maps the row
     * index to a lock time.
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
            clipLayout.setVisibility(View.INVISIBLE);
        }
        ChatLockAdapter adapter = new ChatLockAdapter(this,
                lockLabels);
        messageListView.setAdapter(adapter);
        messageListView.setOnItemClickListener(this);
    }

    /**
     * Stores the recording length in the pending message's data3 column, then posts message 11.
     */
    public final void updatePendingPosition() {
        updateMessageData(pendingPosition);
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(11);
        }
    }

    /**
     * After a rotation the slide menu is rebuilt for the new screen width. initScaleDetector keeps
     * the detector it already has.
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
        // Mode 10 plays voice mail through voiceMailPlayer, so resetVoiceState releases that. The
        // other modes stop the jucore voice stream, whose key is the playing message's id held in
        // startTime.
        if (10 == chatMode && voicePlayer != null) {
            resetVoiceState();

        } else {
            if (walkieTalkie != null && voicePlayer != null) {
                voicePlayer.reset();
                walkieTalkie.WTStopVoice(voicePlayer.startTime);
            }
        }

    }

	// for the slide view
	public final void initSlideMenu() {
		// Reads the current width on each call, so after a rotation the content and the menu are
		// sized for the new orientation.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		contentLayout = (LinearLayout) findViewById(R.id.content);
		slideMenuLinearLayout = (LinearLayout) findViewById(R.id.chat_slide_menu_linearlayout);

		contentLayoutParams = (LinearLayout.LayoutParams) contentLayout
				.getLayoutParams();
		slideMenuLayoutParams = (LinearLayout.LayoutParams) slideMenuLinearLayout
				.getLayoutParams();

		// The content is made exactly one screen wide, so the slide menu beside it starts off
		// screen. toggleSlideMenu then shifts the content left by slideMenuWidth to reveal the
		// menu.
		contentLayoutParams.width = screenWidth;

		slideMenuLayout = (RelativeLayout) findViewById(R.id.chat_slide_menu);
		slideMenuCallLayout = (RelativeLayout) findViewById(R.id.chat_slide_menu_call_relativelayout);
		slideMenuCallText = (TextView) findViewById(R.id.chat_slide_menu_call_textview);
		slideMenuCallImage = (ImageView) findViewById(R.id.chat_slide_menu_call_imageview);
		slideMenuSettingLayout = (RelativeLayout) findViewById(R.id.chat_slide_menu_setting_relativelayout);
		slideMenuEditLayout = (RelativeLayout) findViewById(R.id.chat_slide_menu_edit_relativelayout);
		slideMenuNotificationLayout = (RelativeLayout) findViewById(R.id.chat_slide_menu_notification_relativelayout);
		slideMenuPhonePackageLayout = (RelativeLayout) findViewById(R.id.chat_slide_menu_phone_number_package_relativelayout);
		slideMenuPhonePackageText = (TextView) findViewById(R.id.chat_slide_menu_phone_number_package_textview);
		slideMenuHelpLayout = (RelativeLayout) findViewById(R.id.chat_slide_menu_help_relativelayout);
		slideMenuMsgRecordLayout = (RelativeLayout) findViewById(R.id.chat_slide_menu_msg_record_relativelayout);
		slideMenuFriendInfoLayout = (RelativeLayout) findViewById(R.id.chat_slide_menu_friend_info_relativelayout);
		slideMenuGroupChatLayout = (RelativeLayout) findViewById(R.id.chat_slide_menu_group_chat_relativelayout);
		slideMenuAddContactLayout = (RelativeLayout) findViewById(R.id.chat_slide_menu_add_contact_relativelayout);
		slideMenuAddContactLayout.setOnClickListener(this);
		slideMenuGroupChatLayout.setOnClickListener(this);
		slideMenuCallLayout.setOnClickListener(this);
		slideMenuSettingLayout.setOnClickListener(this);
		slideMenuEditLayout.setOnClickListener(this);
		slideMenuNotificationLayout.setOnClickListener(this);
		slideMenuHelpLayout.setOnClickListener(this);
		slideMenuMsgRecordLayout.setOnClickListener(this);
		slideMenuFriendInfoLayout.setOnClickListener(this);
		slideMenuPhonePackageLayout.setOnClickListener(this);

		// Touches on the menu and the chat container reach onTouch and through it the gesture
		// detector. chatListContainer must already be found, so initChatViews has to run before
		// this.
		slideMenuLayout.setOnTouchListener(this);
		chatListContainer.setOnTouchListener(this);

		// The menu's width comes from its own RelativeLayout params and is copied to its wrapper,
		// so the shift amount and the visible menu width are the same number.
		slideMenuWidth = slideMenuLayout.getLayoutParams().width;
		slideMenuLayoutParams.width = slideMenuWidth;
		// Long presses are off, so a slow press still ends in onSingleTapUp or onFling rather than
		// being taken as a long press.
		gestureDetector = new GestureDetector(this);
		gestureDetector.setIsLongpressEnabled(false);
	}

	/**
	 * Only for a chat opened from a call. If either status view already shows the phone-status
	 * text, that text is written into the view for the current orientation. Then the call timer is
	 * pointed at that same view, so the timer keeps running in the visible one after a rotation.
	 */
	public final void updatePhoneStatus() {
		if ("fromPhoneActivity".equals(fromActivity)) {
			String statusText = friendStatusText.getText().toString();
			String landscapeStatusText = friendLandscapeStatusText.getText().toString();
			String phoneStatus = getResources().getString(
					R.string.chat_phone_status);
			// ChatBackgroundLoader.bgOffsetY holds the configuration orientation that onCreate and
			// onConfigurationChanged store: 1 is portrait, 2 landscape. Code throughout this class
			// picks the portrait or landscape view by it.
			if (ChatBackgroundLoader.bgOffsetY == 1) {
				if (phoneStatus.equals(statusText)
						|| phoneStatus.equals(landscapeStatusText)) {
					friendStatusText.setText(phoneStatus);
				}
				CallTimer callTimer = this.chatHelper;
				if (null != callTimer) {
					callTimer.setTitleView(friendStatusText);
				}
			} else {
				if (phoneStatus.equals(statusText)
						|| phoneStatus.equals(landscapeStatusText)) {
					friendLandscapeStatusText.setText(phoneStatus);
				}
				CallTimer callTimer = this.chatHelper;
				if (null != callTimer) {
					callTimer.setTitleView(friendLandscapeStatusText);
				}
			}
		}
	}

	// init the talk view if it is not initialized before
	public final void initTalkView() {
		// Runs once: while talkBackgroundLayout is set, later calls do nothing. releaseViews
		// clears it in onDestroy.
		if (null == talkBackgroundLayout) {
			talkBackgroundLayout = (RelativeLayout) findViewById(R.id.chat_talk_background);
			// The talk background is a square whose side is the space_130 size plus the space_8
			// size, placed space_21 below the top and centered horizontally.
			int talkWidth = getResources().getDimensionPixelSize(
					R.dimen.space_130)
					+ getResources().getDimensionPixelSize(R.dimen.space_8);
			RelativeLayout.LayoutParams talkBackgroundRlp = new RelativeLayout.LayoutParams(
					talkWidth, talkWidth);
			talkBackgroundRlp.setMargins(0, getResources().getDimensionPixelSize(
					R.dimen.space_21), 0, 0);
			talkBackgroundRlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			talkBackgroundLayout.setLayoutParams(talkBackgroundRlp);

			talkInfoText = (TextView) findViewById(R.id.chat_talk_info_textview);
			talkTimeText = (TextView) findViewById(R.id.talk_time);
			talkVolumeImage = (ImageView) findViewById(R.id.talk_volum_imageview);
			setupTouchListener();

			// Tag 0 marks the talk button idle. headLayout is the same view, so handleTalkTouch
			// reads this value on the first press.
			talkLayout.setTag(Integer.valueOf(0));
			resetTalkButton();
		}
	}

	// refreshes the visible list item of the message that is being played
	public void refreshVisibleItems() {
		int visiblePosStart = listView.getFirstVisiblePosition();
		int visiblePosEnd = listView.getLastVisiblePosition();
		// getChildAt counts from the first visible row, so the loop runs from 0 to last minus
		// first. For rows 12 to 18 on screen it reads children 0 to 6.
		for (int visiblePos = 0; visiblePos <= visiblePosEnd - visiblePosStart; visiblePos++) {
			View temp = listView.getChildAt(visiblePos);

			if (temp != null) {
				ChatMessageHolder msgHolder = (ChatMessageHolder) temp.getTag();
				if (msgHolder != null) {
					// Each row's holder keeps its message in the menu layout's tag. Only the row
					// whose id equals voicePlayer.startTime gets its audio route redrawn.
					ChatGroupMessage msg = (ChatGroupMessage) msgHolder.menuLayout
							.getTag();
					long id = msg.id;
					VoicePlaybackState playbackState = voicePlayer;
					if (id == playbackState.startTime) {
						VoiceItemRenderer.renderAudioRoute(msgHolder, playbackState,
								msg, this);
					}
				}
			}
		}
	}

	// init the views of the chat
	public final void initChatViews() {
		// Must run before initSlideMenu, initTalkView and initVoiceMailPlayer, which use
		// chatListContainer, talkLayout and listView. readIntentExtras in onCreate also needs the
		// send button and input field found here.
		chatSecondLayout = (RelativeLayout) findViewById(R.id.chat_second_layout);
		chatListContainer = (ChatListViewRelativelayout) findViewById(R.id.layout);
		chatTopLayout = (RelativeLayout) findViewById(R.id.chat_top_layout);
		chatTopLayout.setOnTouchListener(this);

		chatListContainer.setTopBarRelativeLayout(chatTopLayout);
		chatListContainer.setChatListViewActivity(this);
		stickerLayout = (StickerRelativeLayout) findViewById(R.id.chat_clip_sticker_layout);
		chatMediaLayout = (RelativeLayout) findViewById(R.id.chat_media);
		chatMediaTabLayout = (RelativeLayout) findViewById(R.id.chat_media_tab_relativelayout);
		smsPopDownLayout = (RelativeLayout) findViewById(R.id.sms_pop_down_outer_relativelayout);
		talkLayout = (RelativeLayout) findViewById(R.id.talk_relativelayout);
		chatBottomLayout = (RelativeLayout) findViewById(R.id.chat_bottom_layout);
		// The bottom bar is pinned to the parent's bottom at full width; setupLayout repeats this
		// whenever a panel closes.
		setBottomLayout(chatBottomLayout);
		sendButton = (Button) findViewById(R.id.chat_send);
		sendButton.setOnClickListener(this);
		sendButton.setOnTouchListener(this);
		inputEditText = (ChatEditText) findViewById(R.id.chat_message);
		inputEditText.addTextChangedListener(textWatcher);

		inputEditText.setOnClickListener(this);
		inputEditText.setOnFocusChangeListener(inputFocusListener);
		clickContainer = (ClickRelativelayout) findViewById(R.id.chat_top_left_btn);
		clickContainer.setOnClickListener(this);
		clickContainer.setBtn((Button) findViewById(R.id.chat_top_left_btn_1));
		((Button) findViewById(R.id.chat_top_left_btn_1)).setOnClickListener(this);
		lockImage = (ImageView) findViewById(R.id.chat_lock);
		lockImage.setOnClickListener(this);
		clipButton = (Button) findViewById(R.id.chat_clip);
		clipButton.setOnClickListener(this);
		// Both input buttons start with CLEAR_TAG, so their first tap opens their panel.
		clipButton.setTag(CLEAR_TAG);
		faceButton = (Button) findViewById(R.id.chat_face_btn);
		faceButton.setOnClickListener(this);
		faceButton.setTag(CLEAR_TAG);
		// Later code reaches the same views under second names: toolButton and extraButton are the
		// clip and face buttons, avatarImage is the lock icon, and sendButton2 is the send button.
		toolButton = clipButton;
		extraButton = faceButton;
		avatarImage = lockImage;
		sendButton2 = sendButton;
		chatFriendNameText = (TextView) findViewById(R.id.chat_friend_name);
		chatEditTitleText = (TextView) findViewById(R.id.chat_edit_title);
		rightMenuLayout = (ClickRightMenuRelativelayout) findViewById(R.id.chat_top_right_btn);
		rightMenuLayout.setOnClickListener(this);
		rightMenuLayout
				.setBtn((Button) findViewById(R.id.chat_top_right_btn_1));
		topRightButton = (Button) findViewById(R.id.chat_top_right_btn_1);
		editTopLeftButton = (Button) findViewById(R.id.chat_edit_top_left_btn);
		editTopLeftButton.setOnClickListener(this);
		editTopRightButton = (Button) findViewById(R.id.chat_edit_top_right_btn);
		editTopRightButton.setOnClickListener(this);
		bottomLayoutTop = (LinearLayout) findViewById(R.id.chat_bottom_layout_top);
		editBottomLayoutTop = (LinearLayout) findViewById(R.id.chat_edit_bottom_layout_top);
		deleteLayout = (RelativeLayout) findViewById(R.id.chat_btn_delete);
		deleteLayout.setOnClickListener(this);
		forwardLayout = (RelativeLayout) findViewById(R.id.chat_btn_forward);
		forwardLayout.setOnClickListener(this);
		forwardText = (TextView) findViewById(R.id.chat_forward_text);
		deleteText = (TextView) findViewById(R.id.chat_delete_text);
		deleteCountText = (TextView) findViewById(R.id.chat_delete_count_text);
		forwardCountText = (TextView) findViewById(R.id.chat_forward_count_text);
		friendStatusText = (TextView) findViewById(R.id.chat_friend_status);
		friendTypingText = (TextView) findViewById(R.id.chat_friend_typing);
		friendLandscapeTypingText = (TextView) findViewById(R.id.chat_friend_landscape_typing);
		listView = (XListView) findViewById(R.id.chat_list_view);
		listView.setXListViewListener(this);
		// Pull-to-load at the bottom is off. Older messages come through pull-to-refresh at the
		// top, which onRefresh handles.
		listView.init();
		listView.setPullLoadEnable(false);
		listView.setOnTouchListener(this);
		normalSmsLayout = (RelativeLayout) findViewById(R.id.chat_normal_sms_relativelayout);
		normalSmsDeleteCountText = (TextView) findViewById(R.id.chat_normal_sms_delete_count_text);
		normalSmsDeleteText = (TextView) findViewById(R.id.chat_normal_sms_delete_text);
		normalSmsInnerLayout = (RelativeLayout) findViewById(R.id.chat_normal_sms_inner_relativelayout);
		normalSmsInnerLayout.setOnClickListener(this);
		clipLeftImage = (ImageView) findViewById(R.id.clip_left_imageView);
		clipRightImage = (ImageView) findViewById(R.id.clip_right_imageView);

		// The talk helper finds its own views here, before initScreenSize measures the display.
		chatTalkHelper.initViews();

		friendInfoFrame = (RelativeLayout) findViewById(R.id.chat_friend_info_frame);
		friendInfoLandscapeFrame = (RelativeLayout) findViewById(R.id.chat_friend_info_landscape_frame);
		centerLayout = friendInfoLandscapeFrame;
		chatListViewLayout = (RelativeLayout) findViewById(R.id.chat_list_view_relativelayout);

		friendLandscapeNameText = (TextView) findViewById(R.id.chat_friend_landscape_name);
		friendLandscapeStatusText = (TextView) findViewById(R.id.chat_friend_landscape_status);
		balanceTextView = friendLandscapeStatusText;

		// for the sticker
		faceTabLayout = (RelativeLayout) findViewById(R.id.chat_face_relativelayout);
		stickerTabLayout = (RelativeLayout) findViewById(R.id.chat_sticker_relativelayout);
		faceTabLayout.setOnClickListener(this);
		stickerTabLayout.setOnClickListener(this);
		faceLayout = (RelativeLayout) findViewById(R.id.face_relativelayout);
		stickerDownloadButton = (Button) findViewById(R.id.chat_sticker_no_purchase_download_btn);
		stickerDownloadButton.setOnClickListener(this);

		stickerLayout.setmChatListViewActivity(this);

		clipButtonLayout = (ChatBottomBtnRelativelayout) findViewById(R.id.chat_clip_relativelayout);
		faceButtonLayout = (ChatBottomBtnRelativelayout) findViewById(R.id.chat_face_btn_relativelayout);
		sendButtonLayout = (ChatBottomBtnRelativelayout) findViewById(R.id.chat_send_relativelayout);
		lockLayout = (ChatLockLinearLayout) findViewById(R.id.chat_lock_linearlayout);
		clipButtonLayout.setBtn(clipButton);
		faceButtonLayout.setBtn(faceButton);
		sendButtonLayout.setBtn(sendButton);
		lockLayout.setImageView(lockImage);

		// The display size is measured here, before any adapter or photo code reads shortSide and
		// pageMode.
		initScreenSize();

	}

	public final void scheduleDelayedAction() {
		// The handler is made on the UI thread that runs this click, so the keyboard runnable runs
		// there 200 ms later, after the click has switched the panels.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new ShowSoftInputRunnable(this), 200L);
	}

	/**
	 * The same banner views that initBalanceWarningView finds; both give the close icon and the
	 * buy button this activity as click listener.
	 */
	public final void initBriveToExpireViews() {
		briveToExpireLayout = (RelativeLayout) findViewById(R.id.chat_virtual_number_expire_relativelayout);
		briveToExpirePhoneText = (TextView) findViewById(R.id.chat_virtual_number_expire_phone_number_textview);
		briveToExpireRemoveImage = (ImageView) findViewById(R.id.chat_virtual_number_expire_remove_imageview);
		briveToExpireBuyButton = (Button) findViewById(R.id.chat_virtual_number_expire_buy_button);
		briveToExpireRemoveImage.setOnClickListener(this);
		briveToExpireBuyButton.setOnClickListener(this);
	}

	public final void unbindChatService() {
		// serviceConnection is kept after unbinding. onStart makes a new intent and connection
		// through startCoreService before binding again.
		ServiceConnection connection = serviceConnection;
		if (connection != null) {
			unbindService(connection);
		}
	}

	public final void initVoiceMailPlayer() {
		// Only mode 10 plays voice mail through VoicePlayer; the other modes play voice through
		// the walkie-talkie instance.
		if (10 == chatMode) {
			voiceMailPlayer = new VoicePlayer(this, listView);
		}
	}

	/**
	 * Does nothing until both listView and callbackHandler exist.
	 */
	public final void refreshChatList() {
		ListView view = listView;
		if (null != view && null != callbackHandler) {
			view.getSelectedItemPosition();

			// The newest pageSize rows are loaded, then the list selects index pageSize capped at
			// the row count. With 10 asked and 6 stored, the selection is row 6.
			loadMessages(pageSize, false);
			updateListPosition(pageSize);

			// loadMessages put a new list in messageList, so the shared updater is handed that
			// list, then the selection is pruned, the new-message tip updated and the title
			// rebuilt.
			callbackHandler.setMessages(messageList);
			pruneStaleMessages();
			onPauseHook();
			initChatSession();

			// Every mode but 0 refreshes its member or status line here; mode 0 gets its status
			// from presence answers instead.
			if (chatMode != 0) {
				updateChatterCount();
			}

			ChatListViewAdapter listAdapter = adapter;
			// If the select-all state was on, it is turned off and the button goes back to "clear
			// all", with allSelected true so the next tap on it selects everything again.
			if (listAdapter != null && listAdapter.isSelectMode()
					&& adapter.isAllSelected()) {
				adapter.setAllSelected(false);

				editTopLeftButton.setText(R.string.chat_list_clear_all);
				allSelected = true;
			}
		}
	}

    public final void updateSendButtonState() {
        int mode = chatMode;
        // Modes 9 and 10 always get a disabled send button here; the other modes follow
        // canSendMessage.
        if (9 != mode && 10 != mode) {
            setSendButtonEnabled(canSendMessage());
        } else {
            setSendButtonEnabled(false);
        }
    }

    public final void applyDraftText() {
        // Only mode 9 uses the invite text. The field shows up to 10 lines.
        if (9 == chatMode) {
            inputEditText.setText(draftText);
            inputEditText.setMaxLines(10);
            int selectionStart = inputEditText.getSelectionStart();
            int selectionEnd = inputEditText.getSelectionEnd();
            // An unfocused field is treated as selecting the whole text, so the cursor lands at
            // its end. For "hello" the selection is 0 to 5 and the cursor goes to 5; a focused
            // field keeps its cursor at the end of its current selection.
            if (!inputEditText.isFocused()) {
                selectionEnd = inputEditText.length();
                selectionStart = 0;
            }
            Math.min(selectionStart, selectionEnd);
            int max = Math.max(selectionStart, selectionEnd);
            int cursor = max < 0 ? 0 : max;
            Selection.setSelection(inputEditText.getText(), cursor);
        }
    }

    public final void updateNewMessageTip() {
        // Mode 10 has no new-message tip.
        if (10 == chatMode) {
            return;
        }
        // The tip shows when the loaded list has any unread messages, unless the user closed it
        // before (showNewMessageTip). Its close and content listeners are set again on each call.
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
        // The lock-level tip follows the same refresh, as refreshTopTips decides.
        refreshTopTips();
    }

    public final void updateBalanceWarning() {
        // Only in mode 10 with both the phone bean and the plan loaded. The banner views are found
        // on first use.
        if (10 == chatMode && phoneBean != null && callPlan != null) {
            initBalanceWarningView();
            int remainingDays = DateUtil.getRemainingDays(phoneBean.expireTime);
            // The texts left on the plan. For example, 100 allowed, 30 received and 65 sent leave
            // 5.
            int textBalance = callPlan.maxTotalTexts - callPlan.usedTextsIn - callPlan.usedTextsOut;
            // Days left 0 or less: the number is expired, so the banner offers a rebuy. From 1 to
            // 7: it shows the days left with a refill button. From 8 up, only a low text balance
            // can show the banner (checkTextBalance).
            isNumberValid = remainingDays > 0;
            if (!isNumberValid) {
                balanceWarningLayout.setVisibility(View.VISIBLE);
                balanceWarningText.setText(getResources().getString(ws.cysano.sentry.R.string.pn_chat_top_expire,
                        phoneBean.getDisplayNumber()));
                confirmButton.setText(getResources().getString(ws.cysano.sentry.R.string.pn_chat_top_rebuy));
                // Tag 0 tells the banner's close icon in onClick to run checkTextBalance before
                // hiding, since a low-balance warning may take the banner's place.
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
        // Nothing can be shown before the list view exists.
        if (listView == null) {
            return;
        }
        // First call: the adapter is built with the list, handler, click listeners, mode and
        // display sizes, and attached to the view.
        if (adapter == null) {
            mediaCache = new StickerImageLoader(this, 0);
            adapter = new ChatListViewAdapter(this, messageList, uiHandler, messageClickListener, chatMode,
                    shortSide, pageMode, messageLongClickListener, kexinApp, mediaCache);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Without a search time point, the list opens at its last message. With one, the list
            // keeps its position.
            if (TextUtil.isEmpty(inputText)) {
                listView.setSelection(messageList.size());
            }
        } else {
            // Later calls only hand the adapter the current list and redraw.
            adapter.setMessages(messageList);
            adapter.notifyDataSetChanged();
        }
    }

    public void initAdapterAndScrollToTarget() {
        if (adapter == null) {
            int i = 0;
            mediaCache = new StickerImageLoader(this, 0);
            adapter = new ChatListViewAdapter(this, messageList, uiHandler, messageClickListener, chatMode,
                    shortSide, pageMode, messageLongClickListener, kexinApp, mediaCache);
            // The hit's id is added to the adapter's search hits, and the loop below selects its
            // row. When the hit is not among the loaded rows, the list stays where the adapter put
            // it.
            adapter.searchHitIds.add(searchMessageId);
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
        // With an adapter already in place, the list is only swapped and redrawn; there is no
        // scroll to the hit.
        adapter.setMessages(messageList);
        adapter.notifyDataSetChanged();
    }

    public final void refreshNewMessageTip() {
        if (listView != null) {
            // The new-message tip only shows while pull-to-refresh is enabled; message 10, which
            // marks the oldest row as loaded, presumably turns it off, and after that the tip is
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
        // Draws the background from the static path that loadBackground or request 17 last set,
        // cropped by the loader to the container's size.
        new app.photo.ChatBackgroundLoader(chatListContainer, this).load(ChatBackgroundLoader.backgroundPath);
    }

    public void reloadMessages() {
        messageList = new ChatGroupMessageList();
        // Loads the messages from the search hit onward instead of the newest page.
        messageList.loadMessagesFrom(this, chatGroupId, searchMessageId, accountType);
        // Both page sizes become the loaded count, so later reloads keep every row now shown. With
        // 37 rows loaded, pageSize and pageSize2 are both 37.
        pageSize2 = messageList.size();
        pageSize = messageList.size();
        initAdapterAndScrollToTarget();
        if (messageSearcher != null) {
            messageSearcher.setMessages(messageList);
        }
    }

    public final void stopListLoading() {
        // Ends both loading indicators and puts the list header back.
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.resetHeader();
    }

    public final void dismissLockPopup() {
        // The copy row's label is rebuilt with the current lockContent, and the time list is
        // hidden. lockCopyText exists only after initLockPopup.
        if (locksecondPopupWindow != null && locksecondPopupWindow.isShowing()) {
            locksecondPopupWindow.dismiss();
        }
        lockCopyText.setText(getString(ws.cysano.sentry.R.string.pop_lock_copy, lockContent));
        isLockPopupShowing = false;
        if (clipLayout != null) {
            clipLayout.setVisibility(View.INVISIBLE);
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
        // Needs microphone and storage permission. When they must still be granted, the permission
        // callback runs this again later.
        if (!requestPermission("ChatListViewActivityClickPrivateCall", "microphone", true,
                new String[]{"android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE"},
                new PrivateCallPermissionCallback(this))) {
            return;
        }
        // The "query_min" check decides whether the private number can place calls at all. Without
        // that, an unusable-number dialog names the own number, the peer and the peer's country
        // code.
        if (TelviVexTableOperation.hasAvailablePlan("" + accountType, String.valueOf(groupId), "query_min")) {
            ArrayList<PhoneBean> list = TelviVexTableOperation.queryPhoneList(
                    String.valueOf(AppState.getInstance().getUserId()), "query_min", true);
            // The number picker opens when the check asks for a choice. Otherwise the call starts
            // directly to groupId2 from groupId, with each side's country code.
            if (PhoneBeanChecker.canUsePhoneNumber(list.size(), phoneBean, "use_to_call")) {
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
                callIntent.putExtra("localNumber", String.valueOf(groupId));
                callIntent.putExtra("localCountryCode", PhoneNumbers.getCountryCode("" + groupId));
                startActivity(callIntent);
            }
        } else {
            String local = String.valueOf(groupId);
            String target = groupId2;
            TelviVexDialogs.showUnusableDialog(local, target, PhoneNumbers.getCountryCode(target), this);
        }
    }

    public final void stopVoiceAndRefresh() {
        // Resets the playing state and redraws the visible rows for playbackState. A state that
        // was playing releases the voice-mail player; one that was not reapplies the audio route.
        if (voicePlayer != null && playbackState != null && listView != null) {
            voicePlayer.reset();
            VoiceItemRefresher.refresh(listView, playbackState);
            if (playbackState.playing) {
                releaseVoiceState();
            } else {
                resumeVoiceState();
            }
        }
    }

    public final void sendPendingReadReceipts() {
        // Sends a read receipt for every pending jucore id whose message is in the loaded list,
        // grouped by sender. With 501 and 502 pending, both from kexin id "77", the sender gets
        // {"77": [501, 502]}.
        HashMap<String, ArrayList<Long>> readIdsByKexinId = new HashMap<>();
        for (Long jucoreMsgId : pendingReadMsgs.keySet()) {
            if (messageList != null) {
                for (ChatGroupMessage message : messageList) {
                    if (message.jucoreMsgId == jucoreMsgId.longValue()) {
                        // Each match is also marked read in the database. The inner loop stops at
                        // the first message with that id.
                        ChatGroupMessageTable.markMessageRead(jucoreMsgId.longValue(), message.kexinId,
                                message.isSelf, this, message);
                        if (readIdsByKexinId.containsKey(message.kexinId)) {
                            readIdsByKexinId.get(message.kexinId).add(message.jucoreMsgId);
                        } else {
                            ArrayList<Long> ids = new ArrayList<>();
                            ids.add(message.jucoreMsgId);
                            readIdsByKexinId.put(message.kexinId, ids);
                        }
                        Logger.info(TAG, "receiver send readed cmd in red lock in onPause msgId=" + jucoreMsgId);
                        break;
                    }
                }
            }
        }
        ReadReceiptSender.send(readIdsByKexinId);
        // The whole pending map is replaced after sending. Ids whose message was not loaded are
        // dropped without a receipt.
        pendingReadMsgs = new HashMap<>();
        // The delete-on-read callback is told once that the receipts went out.
        if (deleteOnReadCallback != null) {
            deleteOnReadCallback.onReadSent();
        }
    }

    public final ChatGroupMessage createSystemMessage() {
        // Builds a type 18 message with the web directory of fresh file paths and the current lock
        // settings. onMessageSent stores it, reloads the list and syncs it, and its progress entry
        // starts at 0. createWalkieMessage uses this for each recording.
        ChatGroupMessageBuilder messageBuilder = new ChatGroupMessageBuilder(chatMode, groupId2, chatGroupId,
                sessionId, accountType, this);
        filePaths = new ChatFilePaths();
        filePaths.buildFileDirPath();
        ChatGroupMessage chatMessage = messageBuilder.createMessage(filePaths.webDirPath, 18, "", "", 0,
                lastLockLevel, "" + lastLockTime, 0L);
        onMessageSent(chatMessage);
        adapter.downloadProgress.put(chatMessage.id, 0);
        return chatMessage;
    }

    public final void resetVoiceState() {
        // The reset state is drawn first, then playbackState is put back to a fresh, empty state.
        if (voicePlayer != null) {
            voicePlayer.reset();
        }
        releaseVoiceState();
        if (listView != null) {
            if (playbackState != null) {
                VoiceItemRefresher.refresh(listView, playbackState);
            }
        }
        playbackState = new VoicePlaybackState();
    }

    public final void refillTelviVex() {
        // Does nothing when the private-number feature is off or no phone bean is loaded. The
        // analytics event is logged only when the package or renewal page opens.
        if (TelviVexUtils.isFeatureDisabled(this)) {
            return;
        }
        if (phoneBean != null) {
            TelviVexUtils.openPackageOrRenew(this, phoneBean);
            GaReporter.logEventIfNotNull(this, "private_number_refill",
                    "\u79c1\u5bc6\u53f7\u7801\u2014\u804a\u5929\u9876\u90e8\u754c\u9762\u7eed\u8d39", null, 0L);
        }
    }

    public final void loadFriend() {
        // Only mode 0 has a friend. The friend's unread count is zeroed in memory; when the id is
        // not in the friend list, friend stays null and only a log line is written.
        if (chatMode == 0) {
            groupId3 = Long.parseLong(groupId2);
            friend = account.getFriends().getFriendByUserId(groupId3);
            if (friend != null) {
                friend.unReadMsg = 0;
            } else {
                Logger.info(TAG, "friend null . id = " + groupId3);
            }
        }
    }

    public final void initServiceIntent() {
        // The service intent's data Uri carries the chat's peer. The intent and a new connection
        // are made on every call, replacing the previous ones.
        serviceIntent = new Intent(this, CMCoreService.class);
        Uri uri;
        if (9 == chatMode) {
            // only the last seven characters of the target are used
            int start = groupId2.length() - 7;
            uri = start <= 0 ? Uri.parse(groupId2) : Uri.parse(groupId2.substring(start));
        } else {
            uri = Uri.parse(groupId2);
        }
        serviceIntent.setData(uri);
        serviceIntent.setAction("ws.cysano.im.JUCORESERVICE");
        // The connection object that bindCallService binds with and unbindChatService unbinds.
        serviceConnection = new ChatListServiceConnection(this);
    }

    public final void releaseViews() {
        // Releases the views and helpers that hold this activity. The adapter drops its activity
        // before the field is cleared, and code that runs after this sees null listView and
        // adapter.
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
            callListener.detach();
        }
        if (blockController != null) {
            blockController.detach();
        }
        if (mediaCache != null) {
            mediaCache.release();
        }
        if (adapter != null) {
            adapter.releaseActivity();
            adapter = null;
        }
        if (listView != null) {
            listView = null;
        }
    }

    public final void refreshSearchResult() {
        // Runs only when a search text came in. The navigator gets the reloaded list and searches
        // it again, so its highlights follow the reload.
        if (draftMessage != null && !"".equals(draftMessage)) {
            if (messageSearcher != null) {
                messageSearcher.setMessages(messageList);
                messageSearcher.search();
            }
        }
    }

    public final void initSearchNavigator() {
        // Needs the adapter and list view, so it can only run after the messages are loaded.
        if (draftMessage != null && !"".equals(draftMessage)) {
            messageSearcher = new ChatSearchNavigator(draftMessage, searchMessageId, this, adapter, listView,
                    messageList, chatGroupId);
            messageSearcher.search();
        }
    }

    public final void setupSendButton() {
        // The send button is prepared for the input field and mode. Modes 9 and 10, and chats
        // opened from a call, do not restore a saved draft.
        SendButtonHelper.setup(sendButton2, true, inputEditText, chatMode, this);
        int mode = chatMode;
        if (9 != mode && 10 != mode && !"fromPhoneActivity".equals(fromActivity)) {
            loadDraft();
        }
    }

    public final void startBackgroundLoad() {
        // Each call starts a new thread for ChatListSyncRunnable; onRestart calls it on every
        // restart.
        new Thread(new ChatListSyncRunnable(this)).start();
    }

    public void prepareChatKey() {
        // Mode 0 always prepares a chat key, with 0 as owner, and mode 10 never does. Any other
        // mode prepares one only when this user owns the group.
        aesKeySender = new AesKeyMessageSender();
        int mode = chatMode;
        if (mode == 0) {
            aesKeySender.ensureChatKey(groupId3, 0L, mode, this, accountType);
        } else if (10 != mode) {
            if (chatGroupIdBase == groupOwnerId) {
                aesKeySender.ensureChatKey(groupId3, groupOwnerId, mode, this, accountType);
            }
        }
    }

    public final void sendAudioFromIntent() {
        // Sends the shared recording at "path" with its "timeDuration" as message type 4, going
        // through the conversion of sendPreparedMessage.
        Bundle extras = getIntent().getExtras();
        sendPreparedMessage(extras.getString("path"), extras.getInt("timeDuration"), 4, "");
    }

    public final void checkNumberSupport() {
        if (10 == chatMode) {
            // The country code comes from phoneBean when present and is otherwise derived from
            // groupId. Short.valueOf throws a NumberFormatException if the code is not a
            // number that fits in a short.
            String countryCode = phoneBean != null ? "" + phoneBean.countryCode
                    : PhoneNumbers.getCountryCode("" + groupId);
            // The number counts as supported when either check passes: as written, or with that
            // country code. Only when both fail does the input row hide, the not-supported banner
            // show and the right menu turn off.
            if (!PhoneNumbers.isValidNumber(groupId2)
                    && !PhoneNumbers.isValidNumber(groupId2, Short.valueOf(countryCode).shortValue())) {
                bottomLayoutTop.setVisibility(View.GONE);
                numberNotSupportedLayout.setVisibility(View.VISIBLE);
                RightMenuHelper.setMenuEnabled(rightMenuLayout, topRightButton, false);
            }
        }
        // SMS chats keep the upper input row hidden in any case.
        if (9 == chatMode) {
            bottomLayoutTop.setVisibility(View.GONE);
        }
    }

    public final void resetGroupUnread() {
        int mode = chatMode;
        // Modes 9 and 10 keep their unread counts in place; the other modes zero theirs when the
        // chat opens.
        if (9 != mode && 10 != mode) {
            ChatGroupMessageTable.resetGroupUnread(chatGroupId);
        }
    }

    public final void setupTalkTouchListener() {
        // The talk background hands its touches to ChatListTouchListener, not to this activity's
        // onTouch.
        talkBackgroundLayout.setOnTouchListener(new ChatListTouchListener(this));
    }

    public final void deletePendingMessage() {
        // Deletes the row of the walkie-talkie message whose recording was too short.
        if (pendingMessage != null) {
            ChatGroupMessageTable.deleteMessageById(pendingMessage.id, this);
        }
    }

	public void updateChatterCount() {
		if (1 == chatMode || 3 == chatMode) {
			// For a circle the shown count is its member ids plus one. Four member ids show "5".
			// Without a member list the count is 1 and shows as "1".
			long[] memberDataIds = CircleMemberDao.getMemberDataIds(
					Long.parseLong(groupId2), ChatListViewActivity.this);
			if (memberDataIds != null) {
				chatterCount = memberDataIds.length;
				if (1 == ChatBackgroundLoader.bgOffsetY) {
					friendStatusText.setText(getString(R.string.chat_topbar_chatter_num,
							chatterCount + 1 + ""));
				} else {
					balanceTextView.setText(getString(R.string.chat_topbar_chatter_num,
							chatterCount + 1 + ""));
				}
			} else {
				chatterCount = 1;
				if (1 == ChatBackgroundLoader.bgOffsetY) {
					friendStatusText.setText(getString(R.string.chat_topbar_chatter_num,
							chatterCount + ""));
				} else {
					balanceTextView.setText(getString(R.string.chat_topbar_chatter_num,
							chatterCount + ""));
				}
			}
		} else if (2 == chatMode) {
			// Mode 2 counts the chosen ids as they are; while selectedIds is null nothing changes.
			if (null != selectedIds) {
				chatterCount = selectedIds.size();
				if (1 == ChatBackgroundLoader.bgOffsetY) {
					friendStatusText.setText(getString(R.string.chat_topbar_chatter_num,
							chatterCount + ""));
				} else {
					balanceTextView.setText(getString(R.string.chat_topbar_chatter_num,
							chatterCount + ""));
				}
			}
		} else if (0 == chatMode) {
			// Mode 0 asks the server for the friend's presence; the answer arrives in
			// onPresenceChanged.
			queryFriendPresence(groupId3);
		} else if (9 == chatMode) {
			if (1 == ChatBackgroundLoader.bgOffsetY) {
				friendStatusText.setText(R.string.chat_normal_sms);
			} else {
				balanceTextView.setText(R.string.chat_normal_sms);
			}
		} else if (10 == chatMode) {
			// Mode 10 shows the peer's formatted number as its status.
			final String phoneNumber = PhoneNumbers.formatNumber(groupId2);
			if (1 == ChatBackgroundLoader.bgOffsetY) {
				friendStatusText.setText(phoneNumber);
			} else {
				balanceTextView.setText(phoneNumber);
			}
		}
	}

	public final void checkOldCircle() {
		if (1 == chatMode || 3 == chatMode) {
			// A circle without an owner becomes busy: the record panel and lock icon are disabled,
			// the clip button stops reacting and the input is switched off.
			isBusy = new ChatGroup2().isMissingOwner(groupId3, ChatListViewActivity.this);
			if (isBusy) {
				Logger.info(TAG, "isOldCircle");
				ChatRecordPanel.setPanelVisible(rightMenuLayout, sendButton, false);
				lockImage.setClickable(false);
				toolButton.setClickable(false);
				setInputEnabled(false);
				clearInputDrawables();
			}
		}
		if (10 == chatMode) {
			// phone bean may be null when the phone number has expired
			if (phoneBean == null || callPlan == null) {
				Logger.info(TAG, "text view .virtual number no valid."
						+ "phoneBean = " + phoneBean + " callplan = " + callPlan);
			}
		}
	}

	public final void loadBackground() {
		// The background is chosen in order: the chat's own setting, then the account's saved
		// background, then the built-in resource name.
		chatBackground = ChatBackgroundDao.getBackground(
				ChatListViewActivity.this, accountType);
		String defaultBackground = "R.drawable.chat_background_01";
		if (null != chatBackground) {
			String bgTextPath = chatBackground.text;
			if (null != bgTextPath) {
				defaultBackground = bgTextPath;
			}
		}
		String backgroundSetting = "";
		// Only modes 0, 3 and 10 have a per-chat setting. For example, an empty friend setting
		// with an account background "bg/sea.jpg" results in "bg/sea.jpg".
		if (0 != groupId3) {
			if (0 == chatMode) {
				// get background from friend table.
				backgroundSetting = FriendDbHelper.getChatBackground(
						ChatListViewActivity.this, groupId3);
			} else if (chatMode == 3) {
				// get background from circle table.
				backgroundSetting = GroupManager.getChatBackground(
						ChatListViewActivity.this, groupId3);
			} else if (chatMode == 10) {
				if (null != chatGroup) {
					backgroundSetting = chatGroup.backgroudPhoto;
				}
			}
		}

		// The result goes into the static path that loadChatBackground and the loader read later.
		ChatBackgroundLoader.backgroundPath = pickNonEmpty(
				backgroundSetting, defaultBackground);
	}

	public final void applyModeVisibility() {
		// SMS gets its own lock image and no clip or face button. Mode 10 hides the lock and the
		// face button. Both lose the input's side drawables.
		if(chatMode == 9) {
			lockImage.setBackgroundResource(R.drawable.chat_regular_sms_lock_big);
			toolButton.setVisibility(View.GONE);
			extraButton.setVisibility(View.GONE);
			clearInputDrawables();
		} else if (chatMode == 10) {
			lockImage.setVisibility(View.GONE);
			extraButton.setVisibility(View.GONE);
			clearInputDrawables();
		}
		// Runs the new-message tip update after the buttons change.
		onPauseHook();
	}

	public final void sendAttachment() {
		// Only a snapshot that was saved is sent; its text is "latitude,longitude,zoom", for
		// example "31.2,121.5,15".
		if (attachHelper.saveMapImage(accountType)) {
			sendMapMessage(attachHelper.imagePath, attachHelper.latitude + "," + attachHelper.longitude
					+ "," + attachHelper.zoomLevel);
		}
	}

	public final void updateLockIcon() {
		// A restricted package without premium is forced to level 3 with no time, which is also
		// what sending uses afterwards. Modes 9 and 10 keep the images applyModeVisibility set.
		if (AppInstalledUtil.isCmnPackage(this)
				&& PremiumFeatureTypes.isAvailable() == false) {
			lockImage.setImageResource(R.drawable.chat_lock_white_1);
			lastLockLevel = 3;
			lastLockTime = 0;
		} else if (9 != chatMode && 10 != chatMode) {
			switch (lastLockLevel) {
			case 0:
				lockImage.setImageResource(R.drawable.chat_lock_white_2);
				break;
			case 1:
				lockImage.setImageResource(R.drawable.chat_lock_white_3);
				break;
			case 2:
				lockImage.setImageResource(R.drawable.chat_lock_white_4);
				break;
			case 3:
				lockImage.setImageResource(R.drawable.chat_lock_white_1);
				break;
			}
		}
	}

	public ChatGroupMessageList getConversationInfo() {
		return messageList;
	}

	public final void markLockTipShown() {
		// Stores false under the tip's key, so isLockTipFirstTime reports false from then on and
		// refreshTopTips hides the tip.
		SettingPrefs.putBoolean(
				"chat_lock_level_illustrate_first", false, this);
	}

	public final boolean isLockTipFirstTime() {
		return SettingPrefs.getBoolean("chat_lock_level_illustrate_first",
				this);
	}

	public final void initScreenSize() {
		// For a 1080 by 1920 portrait display, shortSide and lastMessageCount become 1080 and
		// pageMode 1920; a landscape 1920 by 1080 gives the same values.
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		if (height < width) {
			shortSide = lastMessageCount = height;
			pageMode = width;
		} else {
			shortSide = lastMessageCount = width;
			pageMode = height;
		}
	}

	public final int getVoiceVolume() {
		int volume = 0;
		// Needs walkieTalkie to be a WalkieTalkieInstance. Only a positive stream id is asked for
		// its volume; otherwise the result is 0.
		if (((WalkieTalkieInstance) walkieTalkie).WTStreamId > 0) {
			volume = sessionInstance.GetVoiceVolume(((WalkieTalkieInstance) walkieTalkie).WTStreamId);
			Log.i(TAG, "volumeLevel = " + volume);
		}
		return volume;
	}

	public final void reloadPhoneBean() {
		// With a bean, the plan is read for its number first, then the bean is read again for the
		// own number, and the slide menu text is rebuilt from both. Without one, the expired bean
		// and its plan are looked up by groupOwnerId for the same text.
		if (phoneBean != null) {
			callPlan = TelviVexTableOperation.queryCallPlan(String
					.valueOf(AppState.getInstance().getUserId()), phoneBean
					.phoneNumber);
			phoneBean = TelviVexTableOperation.getPhoneBean(String
					.valueOf(AppState.getInstance().getUserId()), "" + groupId);
			updatePhoneNumberInfo(phoneBean, callPlan);
		} else {
			// phoneBean == null, phone number is expired
			Logger.info(TAG, "phonebean null.phone number expired");
			Callplan tmpPlan = TelviVexTableOperation.queryCallPlan(String
					.valueOf(AppState.getInstance().getUserId()), String
					.valueOf(groupOwnerId));
			updatePhoneNumberInfo(TelviVexTableOperation.getExpiredPhoneBean(String
					.valueOf(AppState.getInstance().getUserId()), String
					.valueOf(groupOwnerId)), tmpPlan);
		}
	}

	/**
	 * Takes the results of the screens this activity starts, by request code. Most cases need
	 * RESULT_OK and often a data intent; some, such as 4, 8 and 17, do their work whatever the
	 * result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean isValid;
		switch (requestCode) {
		// Request 1 is the contact picker from vcardButtonClick. The returned vcard path and
		// Contact become a type 4 message whose text is the contact's name.
		case 1:
			if (data != null) {
				data.getStringExtra("contacts_name");
				Contact contact = (Contact) data.getSerializableExtra("contact");
				sendVcardMessage(data
						.getStringExtra("vcardFilePath"), contact);
			}
			break;
		// Request 2 is the photo source chooser. "takePhoto" prepares the capture paths in
		// chatSession, passing 4, the request code case 4 handles. "choosePhoto" opens the device
		// album (request 5), "chooseHiddenPhoto" the hidden album (request 10) when allowed, and
		// "newPhoto" sends the returned extras through PhotoSendTask.
		case 2:
			if (RESULT_OK == resultCode) {
				photoChooseType = data.getStringExtra("result");
				Logger.info(TAG, "request code photo choose type = " + photoChooseType);
				if ("takePhoto".equals(photoChooseType)) {
					// The lock flag is cleared before the camera opens. Cases 4 and 8 set it back
					// when the camera's result returns.
					Lockouter.needLockInBackground = false;
					ChatListViewActivity.chatSession = PhotoSaver.preparePhoto(
							ChatListViewActivity.this, 4);
				} else if ("choosePhoto".equals(photoChooseType)) {
					openSystemAlbum();
				} else if ("chooseHiddenPhoto".equals(photoChooseType)) {
					if (AppInstalledUtil.isCmnPackage(this)
							&& PremiumFeatureTypes.isAvailable() == false) {
						AccountDialogs
								.showVaultUpgradeDialog(ChatListViewActivity.this);
						return;
					} else {
						openHiddenPhotoAlbum();
					}
				} else if ("newPhoto".equals(photoChooseType)) {
					new PhotoSendTask(ChatListViewActivity.this)
							.execute(new Bundle[] { data.getExtras() });
				}
			}
			break;
		// Request 3 is the video source chooser. "takeVideo" records with the camera under request
		// 8 and keeps the output Uri and file for case 8. "chooseVideo" opens VideosActivity under
		// request 7, and "chooseHiddenVideo" opens the hidden video album (request 16) when
		// allowed.
		case 3:
			if (RESULT_OK == resultCode && null != data) {
				videoChooseType = data.getStringExtra("result");
				if ("takeVideo".equals(videoChooseType)) {
					Lockouter.needLockInBackground = false;
					AlbumDataListActivity.CameraOutput cameraOutput = VideoUtil.startVideoCapture(this, 8);
					imageUri = cameraOutput.uri;
					photoFile = cameraOutput.file;
				} else if ("chooseVideo".equals(videoChooseType)) {
					pendingIntent = new Intent(ChatListViewActivity.this,
							VideosActivity.class);
					pendingIntent.putExtra("chat", "chat");
					startActivityForResult(pendingIntent, 7);
				} else if ("chooseHiddenVideo".equals(videoChooseType)) {
					if (AppInstalledUtil.isCmnPackage(this)
							&& PremiumFeatureTypes.isAvailable() == false) {
						AccountDialogs.showVaultUpgradeDialog(this);
						return;
					} else {
						openHiddenVideoAlbum();
					}
				}
			}
			break;
		// The camera result for a photo. The flag is set back first, even on a cancel. With
		// RESULT_OK and prepared paths, the photo is saved within the display's size; mode 10
		// sends it as an MMS and other modes as a type 2 photo, while a failed save shows a toast.
		case 4:
			Lockouter.needLockInBackground = true;
			if (RESULT_OK == resultCode) {
				if (null != ChatListViewActivity.chatSession) {
					isValid = PhotoSaver.savePhotoToFile(
							ChatListViewActivity.this, pageMode, shortSide,
							accountType, ChatListViewActivity.chatSession,
							false);
					Logger.info(TAG, "Taking photo,then save photo isValid = "
							+ isValid);
					if (isValid) {
						if (10 == chatMode) {
							sendVirtualPhotoMessage(ChatListViewActivity.chatSession);
						} else {
							sendMediaMessage(2,
									ChatListViewActivity.chatSession);
						}
					} else {
						Logger.info(TAG, "Taking photo failed resultCode = "
								+ resultCode);
						Toast.makeText(ChatListViewActivity.this,
								R.string.chat_send_photo_fail, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
			break;
		// The device album (5) and the hidden album (10) both return their chosen items in the
		// extras, which PhotoSendTask sends.
		case 5:
		case 10:
			if (RESULT_OK == resultCode) {
				PhotoSendTask task = new PhotoSendTask(ChatListViewActivity.this);
				task.execute(new Bundle[] { data.getExtras() });
			}
			break;
		// A map result: "mapPath" is the snapshot and "position" its text. Mode 10 sends it
		// through sendVirtualMapMessage and the other modes through sendMapMessage.
		case 6:
			if (RESULT_OK == resultCode) {
				String imagePath = data.getStringExtra("mapPath");
				String info = data.getStringExtra("position");
				if (10 == chatMode) {
					sendVirtualMapMessage(imagePath, info);
				} else {
					sendMapMessage(imagePath, info);
				}
			}
			break;
		case 7:
			if (RESULT_OK == resultCode && null != data) {
				Bundle bundle = data.getExtras();
				List<VisibleAlbumData> arrayList = bundle.getParcelableArrayList("datas");
				// Each chosen video that has a path is converted and sent with its duration as
				// message type 1.
				for (VisibleAlbumData visibleAlbumData : arrayList) {
					String videoPath = visibleAlbumData.filePath;
					if (videoPath != null) {
						sendAlbumItem(videoPath,
								(int) visibleAlbumData.duration,
								1, "");
					}
				}
			}
			break;
		// The video capture result. Above API 17 the recording is read from photoFile, the file
		// startVideoCapture wrote, whether an intent came back or not. At API 17 and below, the
		// intent's data Uri is used instead.
		case 8:
			Lockouter.needLockInBackground = true;
			AppState.getInstance().isRefreshing = false;
			if (RESULT_OK == resultCode) {
				if (null == data) {
					if ((Build.VERSION.SDK_INT > 17) && (imageUri != null)) {
						handleVideoUri(Uri.fromFile(photoFile));
					}
				} else {
					Uri uri = null;
					if (Build.VERSION.SDK_INT > 17) {
						if (photoFile != null) {
							uri = Uri.fromFile(photoFile);
						}
					} else {
						uri = data.getData();
					}
					handleVideoUri(uri);
				}
			}
			break;
		// An OK result for request 9 closes this chat too.
		case 9:
			if (RESULT_OK == resultCode) {
				finish();
			}
			break;
		case 11:
			System.out.println("video play");
			break;
		case 12:
			// Request 12's return only posts message 11.
			uiHandler.sendEmptyMessage(11);
			break;
		// Shows the loading dialog, which message 27 closes after three seconds. "success" posts
		// message 11, and "fail" posts 28 and then 11.
		case 13:
			if (RESULT_OK == resultCode) {
				showLoadingDialog();
				uiHandler.sendEmptyMessageDelayed(27, 3000L);
				String result = data.getStringExtra("result");
				if ("success".equals(result)) {
					uiHandler.sendEmptyMessage(11);
				} else if ("fail".equals(result)) {
					uiHandler.sendEmptyMessage(28);
					uiHandler.sendEmptyMessage(11);
				}
			}
			break;
		// A note from NoteActivity: a non-blank "returnchatpath" is sent as a type 60 file whose
		// text is the note's title.
		case 14:
			if (RESULT_OK == resultCode) {
				String mapPath = data.getStringExtra("returnchatpath");
				String title = data.getStringExtra("returnchattitle");
				if (null != mapPath && !"".equals(mapPath.trim())) {
					sendLocationMessage(mapPath, title);
				}
			}
			break;
		// Request 15 results carry a manifest and a file path. A non-blank manifest is sent as a
		// type 61 document by sendDocumentMessage.
		case 15:
			if (RESULT_OK == resultCode) {
				String imagePath = data
						.getStringExtra("manifestPath");
				String info = data.getStringExtra("path");
				if (null != imagePath && !"".equals(imagePath.trim())) {
					sendDocumentMessage(imagePath, info);
				}
			}
			break;
		case 16:
			if (RESULT_OK == resultCode && null != data) {
				Bundle bundle = data.getExtras();
				List<AlbumData> arrayList = bundle
						.getParcelableArrayList("datas");
				// Hidden-album videos: each item with a video URL goes through sendPreparedMessage
				// as message type 2 with its thumbnail path, which skips the thumbnail step there.
				for (AlbumData albumData : arrayList) {
					String videoPath = albumData.videoUrl;
					if (videoPath != null) {
						sendAlbumItem(videoPath, (int)FileUtils.getFileSize(albumData.videoUrl), 2, albumData.thumbPath);
					}
				}
			}
			break;
		// The settings screen may return a chosen background path, with any result code. The
		// bottom bar is reset, the static background path replaced, and showChatTips draws the new
		// background and the lock tip.
		case 17:
			if (null != data) {
				String backPath = data
						.getStringExtra("bgPath");
				if (backPath != null && !"".equals(backPath)) {
					setupLayout(bottomLayout3);
					ChatBackgroundLoader.backgroundPath = backPath;
					showChatTips();
				}
			}
			break;
		// The circle details screen may return a new name for the header, and "exit_ok" when the
		// user left the circle, which closes this chat.
		case 18:
			if ((RESULT_OK == resultCode) && (null != data)) {
				String circleName = data
						.getStringExtra("circleName");
				if (!DateTextUtil.isEmpty(circleName)) {
					headerText.setText(circleName);
				}
				String exitResult = data
						.getStringExtra("exit_result");
				if (!DateTextUtil.isEmpty(exitResult)
						&& exitResult
								.equals("exit_ok")) {
					ChatListViewActivity.this.finish();
				}
			}
			break;
		case 19:
			if ((RESULT_OK == resultCode) && (null != data)) {
				// The picked private number places the call: its number and its own country code
				// are the caller side, and groupId2 with its region code is the target.
				PrivatePhoneItemOfMine phoneItem = (PhoneBean) data.getParcelableExtra("phone_item");
				pendingIntent = new Intent(ChatListViewActivity.this,
						PrivateCallActivity.class);
				pendingIntent.putExtra("phoneNumber", groupId2);
				pendingIntent.putExtra("targetCountryCode",
						PhoneNumbers.getRegionCode(groupId2));
				pendingIntent.putExtra("localNumber", phoneItem.phoneNumber);
				pendingIntent.putExtra("localCountryCode",
						String.valueOf(phoneItem.countryCode));
				startActivity(pendingIntent);
			}
			break;
		// Back from the help tips with OK, performClick on the right menu and on the lock icon
		// runs both through onClick, as taps would.
		case 20:
			if (RESULT_OK == resultCode) {
				if (null != rightMenuLayout) {
					rightMenuLayout.performClick();
				}
				if (null != lockImage) {
					lockImage.performClick();
				}
			}
			break;
		case 21:
			if ((RESULT_OK == resultCode) && (null != data)) {
				String inviteString = data
						.getStringExtra("invite_string");
				// An invite text from the phone tips closes the slide menu through the right
				// menu's click and fills the input with the text, cursor at its end.
				if ((!DateTextUtil.isEmpty(inviteString))
						&& (null != inputEditText)) {
					if (null != rightMenuLayout) {
						rightMenuLayout.performClick();
					}
					inputEditText.setText(inviteString);
					inputEditText.setSelection(inviteString.length());
				}
			}
			break;
		// The lock chooser returns the new level and time. They are used for the next message, and
		// onPause stores them for this chat.
		case 22:
			if ((RESULT_OK == resultCode) && (null != data)) {
				lastLockLevel = data.getIntExtra("lockLevel", 0);
				lastLockTime = data.getIntExtra("lockTimeChoose", 0);
				updateLockIcon();
			}
			break;
		case 23:
			// A friend alias from the details screen becomes the title.
			if ((RESULT_OK == resultCode) && (null != data)) {
				String alias = data
						.getStringExtra("friendAliasName");
				if (!DateTextUtil.isEmpty(alias)) {
					displayName = alias;
					updateTitleText();
				}
			}
			break;
		// A contact added from this chat: the top bar leaves the edit layout and initChatSession
		// rebuilds the title.
		case 24:
			if (RESULT_OK == resultCode) {
				isRefreshing = false;
				updateTopBarLayout(true);
				initChatSession();
			}
			break;
		default:
			break;
		}
	}

    /**
     * Handles taps for every view that has this activity as click listener, by view id. The input
     * buttons check isMenuOpen, isBusy and account deactivation first, and mode 10 actions also
     * check the text service through queryTextPermission.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap in the input closes the slide menu and any open panel, so the keyboard has the
            // space.
            case R.id.chat_message:
                hideSlideMenu();
                setupLayout(bottomLayout3);
                break;
            // SMS deletion asks for confirmation after a network check;
            // DeleteMessagesClickListener does the delete.
            case R.id.chat_normal_sms_inner_relativelayout:
                if (!NetworkErrorHelper.checkNetwork(this))
                    break;

                CustomDialog cd = new CustomDialog(this);
                cd.setTitle(R.string.info);
                cd.showMessageResource(R.string.chat_delete_msg_dialog_msg);
                cd.setPositiveButton(R.string.ok,
                        new DeleteMessagesClickListener(this));
                cd.setNegativeButton(R.string.cancel, null);
                cd.show();
                break;
            case R.id.chat_clip:
                if (isMenuOpen || isBusy || callChecker.getDeactivated(this))
                    break;
                hideKeyboard(this, inputEditText);
                // In mode 10, a missing phone bean or an unusable text service shows the
                // unusable-number dialog and stops here. Without a bean the dialog is built from
                // groupOwnerId.
                if (10 == chatMode) {
                    if (phoneBean == null) {
                        BriveToDialogs.showUnusableDialog(accountType, String.valueOf(groupOwnerId), "", this, groupId2);
                        return;
                    } else if (!queryTextPermission()) {
                        if (phoneBean != null) {
                            BriveToDialogs.showUnusableDialogForBean(accountType, phoneBean, groupId2, "", this);
                        }
                        return;
                    }
                }
                // The button's tag must be an Integer or null, or the cast throws. With CLEAR_TAG
                // it opens the attachment panel (message 40) and the next tap goes back to the
                // keyboard; otherwise it goes back to the keyboard.
                if ((Integer) v.getTag() == CLEAR_TAG) {
                    // the face panel closes, the attachment panel opens
                    SendButtonHelper.resetFaceButton(faceButton, sendButton2, inputEditText,
                            chatMode, this);

                    Message m = uiHandler.obtainMessage();
                    m.what = 40;
                    m.arg1 = 1;
                    // Message 40 with arg1 1 opens the attachment panel 50 ms later, after the
                    // keyboard has been hidden above.
                    uiHandler.sendMessageDelayed(m, 50);
                    SendButtonHelper.setClipButtonState(clipButton, false, this);
                } else {
                    setupLayout(bottomLayout3);
                    scheduleDelayedAction();
                    SendButtonHelper.setClipButtonState(clipButton, true, this);
                }
                break;

            case R.id.chat_sticker_relativelayout:
                showStickerPanel();
                break;

            case R.id.chat_sticker_no_purchase_download_btn:
            case R.id.chat_tab_sticker:
                setupLayout(bottomLayout3);
                // Unlocked accounts get the sticker panel. Otherwise a premium account sees the
                // upgrade dialog, an account whose premium trial was used gets the panel, and any
                // other account sees the dialog.
                boolean isPremium = PremiumFeatureTypes.isPremium();
                boolean isTrialOn = PremiumFeatureTypes.isPremiumUsed();

                if (PremiumFeatureTypes.isUnlocked())
                {
                    openStickerPanel();
                } else {
                    if (isPremium) {
                        showStickerUpgradeDialog();
                    } else if (isTrialOn) {
                        openStickerPanel();
                    } else {
                        showStickerUpgradeDialog();
                    }
                }
                break;
            case R.id.chat_tab_audio:
                if (!NetworkErrorHelper.checkNetwork(this))
                    break;
                // Audio, note and document need a network. A restricted package without unlocked
                // premium sees the vault upgrade dialog instead.
                if (AppInstalledUtil.isCmnPackage(this) && !PremiumFeatureTypes.isUnlocked()) {
                    AccountDialogs.showVaultUpgradeDialog(this);
                    break;
                }
                onAudioClick();
                break;

            case R.id.chat_tab_note:
                if (!NetworkErrorHelper.checkNetwork(this))
                    break;
                if (AppInstalledUtil.isCmnPackage(this) && !PremiumFeatureTypes.isUnlocked()) {
                    AccountDialogs.showVaultUpgradeDialog(this);
                    break;
                }
                onNoteClick();
                break;

            // Photo and video do their own permission, network and storage checks in their click
            // methods.
            case R.id.chat_tab_image:
                onCameraClick();
                break;

            case R.id.chat_tab_video:
                onVideoCameraClick();
                break;

            case R.id.chat_tab_gift:
                setupLayout(bottomLayout3);
                // A gift needs a receiver; groupId2 is passed as the receiver's user id.
                if (DateTextUtil.isEmpty(groupId2)) {
                    break;
                }
                Intent chooseGiftIntent = new Intent(this,
                        GiftChooseActivity.class);
                chooseGiftIntent.putExtra("receiver_user_id", groupId2);
                startActivity(chooseGiftIntent);
                break;

            case R.id.chat_tab_contact:
                if (!NetworkErrorHelper.checkNetwork(this))
                    break;

                onContactClick();
                break;

            case R.id.chat_tab_document:
                if (!NetworkErrorHelper.checkNetwork(this))
                    break;
                if (AppInstalledUtil.isCmnPackage(this) && !PremiumFeatureTypes.isUnlocked()) {
                    AccountDialogs.showVaultUpgradeDialog(this);
                    break;
                }
                onDocumentClick();
                break;

            case R.id.chat_tab_location:
                if (!NetworkErrorHelper.checkNetwork(this))
                    break;
                // Mode 10 can send a location only while its text service is usable.
                if (10 == chatMode) {
                    if (!queryTextPermission()) {
                        break;
                    }
                }
                onMapClick();
                break;

            case R.id.chat_head_loadmore_layout:

                break;

            // Level 0 (blue) with no time. The keyboard comes back 200 ms later, and the label
            // resets to the first lock label.
            case R.id.pop_lock_protect_msg_relativelayout:
                scheduleDelayedAction();
                avatarImage.setImageResource(R.drawable.chat_lock_blue_btn);

                lastLockLevel = 0;
                lastLockTime = 0;
                lockContent = lockLabels[0];
                hideLockPopup();
                SecretaryReminder.markSecurityLevelChange(this);
                break;

            // Level 2 (red) with no time. The popup is dismissed directly, and the change is
            // recorded like the others.
            case R.id.pop_lock_destory_relativelayout:
                scheduleDelayedAction();
                avatarImage.setImageResource(R.drawable.chat_lock_red_btn);

                if (lockPopup != null && lockPopup.isShowing())
                    lockPopup.dismiss();

                lastLockLevel = 2;
                lastLockTime = 0;
                lockContent = lockLabels[0];
                SecretaryReminder.markSecurityLevelChange(this);
                break;

            // Level 3 (green) with no time.
            case R.id.pop_lock_msg_relativelayout:
                scheduleDelayedAction();
                avatarImage.setImageResource(R.drawable.chat_lock_green_btn);

                if (lockPopup != null && lockPopup.isShowing())
                    lockPopup.dismiss();

                lastLockLevel = 3;
                lastLockTime = 0;
                lockContent = lockLabels[0];
                SecretaryReminder.markSecurityLevelChange(this);
                break;

            case R.id.pop_lock_set_relativelayout:
                toggleLock();
                break;

            // Level 1 (yellow) with time 5, the same as the first row of the time list in
            // onItemClick.
            case R.id.pop_lock_copy_relativelayout:
                scheduleDelayedAction();
                avatarImage.setImageResource(R.drawable.chat_lock_yellow_btn);

                lastLockLevel = 1;
                lastLockTime = 5;
                lockContent = lockLabels[0];
                hideLockPopup();
                break;

            case R.id.pop_lock_info_imageview:
                if (lockPopup != null && lockPopup.isShowing())
                    lockPopup.dismiss();

                pendingIntent = new Intent(this, ChatLockIllustrateActivity.class);
                startActivity(pendingIntent);
                break;

            case R.id.chat_lock:

                // The lock chooser follows the same guards as the input buttons, and a restricted
                // package without premium sees the lock-level upgrade dialog.
                if (isMenuOpen || isBusy || callChecker.getDeactivated(this))
                    break;
                hideKeyboard(this, inputEditText);

                if (AppInstalledUtil.isCmnPackage(this) && !PremiumFeatureTypes.isUnlocked()) {
                    AccountDialogs.showLockLevelUpgradeDialog(this);
                    break;
                }

                // SMS cannot be locked; a warning dialog with a single OK button shows instead.
                if (9 == chatMode) {
                    CustomDialog msgDialog = new CustomDialog(this);
                    msgDialog.setTitle(R.string.warning);
                    msgDialog.showMessage(getString(R.string.chat_normal_sms_lock_warning));
                    msgDialog.showSingleButton(R.string.ok, null);
                    msgDialog.show();
                    break;
                }
                // The chooser gets the current level and time, the chat's sync-delete flag and the
                // group id; its result returns as request 22.
                pendingIntent = new Intent(this, ChatChooseLockActivity.class);
                pendingIntent.putExtra("lockLevel", lastLockLevel);
                pendingIntent.putExtra("lockTimeChoose", lastLockTime);
                pendingIntent.putExtra("synDelete", chatGroup.synchronizedDelete);
                pendingIntent.putExtra("chatGroupId", chatGroup.id);
                startActivityForResult(pendingIntent, 22);
                break;

            case R.id.chat_top_left_btn:
            case R.id.chat_top_left_btn_1:
                // The top-left button leaves the same way as the back key.
                confirmExitOrDelete();
                break;

            case R.id.chat_top_right_btn:
            case R.id.chat_top_right_btn_1:
                hideKeyboard(this, inputEditText);
                // Mode 10 does nothing during a call. Otherwise it toggles the slide menu and
                // reloads the phone bean, so the menu's package text is current.
                if (chatMode == 10) {
                    if (AppState.getInstance().getSettings().isInCall()) {
                        Logger.info(TAG, "click top right btn failed.in Calling status");
                    } else {
                        toggleSlideMenu();
                        reloadPhoneBean();
                    }
                } else {
                    if (!isBusy && !callChecker.getDeactivated(this)) {
                        toggleSlideMenu();
                    }
                }
                break;

            case R.id.chat_edit_top_left_btn:
                // allSelected true selects every loaded message into a new map the adapter shares.
                // False clears the selection; message 9 then updates the counts.
                if (allSelected) {

                    adapter.setAllSelected(true);
                    adapter.setSelectedMessages(new ConcurrentHashMap<Long, ChatGroupMessage>());

                    messageMap = adapter.getSelectedMessages();

                    // Each loaded message is put in by its row id; rows not loaded yet are not
                    // selected.
                    for (ChatGroupMessage msg : messageList) {
                        messageMap.put(msg.id, msg);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setAllSelected(false);
                    adapter.setSelectedMessages(new ConcurrentHashMap<Long, ChatGroupMessage>());
                    adapter.notifyDataSetChanged();
                }
                Message m = new Message();
                m.what = 9;
                uiHandler.sendMessage(m);
                break;

            case R.id.chat_edit_top_right_btn:
                // Leaves select mode: row taps stop selecting, the adapter drops both select
                // states, messages 2 and 8 are posted, and the selection map is emptied.
                listView.setOnItemClickListener(null);
                adapter.setAllSelected(false);
                adapter.setSelectMode(false);
                adapter.notifyDataSetChanged();
                Message cancel = new Message();
                cancel.what = 2;
                uiHandler.sendMessage(cancel);

                Message delMsg = new Message();
                delMsg.what = 8;
                uiHandler.sendMessage(delMsg);
                adapter.setSelectedMessages(new ConcurrentHashMap<Long, ChatGroupMessage>());
                break;

            case R.id.chat_btn_forward:
                if (!NetworkErrorHelper.checkNetwork(this))
                    break;
                // Forwarding in mode 10 needs a usable text service.
                if (10 == chatMode) {
                    if (!queryTextPermission()) {
                        if (phoneBean != null) {
                            BriveToDialogs.showUnusableDialogForBean(accountType, phoneBean, groupId2,
                                    "", this);
                        }
                        break;
                    }
                }

                // The chooser gets this chat's type, ids and "senderPart" true, plus the list of
                // forwardable messages below.
                pendingIntent = new Intent(this, ChooseFriendActivity.class);

                pendingIntent.putExtra("groupType", chatMode);
                pendingIntent.putExtra("chatGroupId", chatGroupId);
                pendingIntent.putExtra("groupId", groupId2);
                pendingIntent.putExtra("groupName", sessionId);

                pendingIntent.putExtra("from", "ChatListViewActivity");
                pendingIntent.putExtra("id", groupId2);
                pendingIntent.putExtra("senderPart", true);

                messageMap = adapter.getSelectedMessages();
                Set<Long> ids = messageMap.keySet();
                boolean isNeedContacsInForwardView = true;
                ChatGroupMessage selected;
                ArrayList<ChatGroupMessage> msgList = new ArrayList<ChatGroupMessage>();
                for (Long id : ids) {
                    selected = messageMap.get(id);
                    if (selected != null) {
                        // own messages of types 61 and 6 are not forwarded; received ones only with lock level 3
                        // and when neither their type nor their remote deletion state excludes them
                        boolean ownForwardable = selected.isSelf == 1 && 61 != selected.messageType && 6 != selected.messageType;
                        // A received message is forwardable only at lock level 3, when neither its
                        // type nor its remote-deletion state rules it out.
                        boolean receivedForwardable = selected.isSelf == 0 && 3 == selected.lockLevel
                                && 17 != selected.messageType && 61 != selected.messageType
                                && 10 != selected.isDeleteFromRemote && 11 != selected.isDeleteFromRemote
                                && 104 != selected.messageType && 6 != selected.messageType && 102 != selected.messageType;
                        if (ownForwardable || receivedForwardable) {
                            // Forwarded messages take the current lock level and time; these
                            // writes change the same objects the selection map holds.
                            selected.lockLevel = lastLockLevel;
                            selected.lockTime = "" + lastLockTime;
                            msgList.add(selected);
                            if (selected.messageType != 0) {
                                isNeedContacsInForwardView = false;
                            }
                        }
                    }
                }
                // isNeedContactsInForwardView stays true only when every forwarded message is text
                // (type 0); one photo among them makes it false.
                pendingIntent.putExtra("isNeedContactsInForwardView",
                        isNeedContacsInForwardView);
                pendingIntent.putExtra("msgList", msgList);
                startActivity(pendingIntent);
                // isForwarding tells onStop to leave select mode once the chooser covers this
                // screen.
                isForwarding = true;
                adapter.setSelectedMessages(new ConcurrentHashMap<Long, ChatGroupMessage>());
                break;

            case R.id.chat_btn_delete:
                if (!NetworkErrorHelper.checkNetwork(this))
                    break;
                CustomDialog deleteDialog = new CustomDialog(this);
                deleteDialog.setTitle(R.string.info);
                deleteDialog.showMessageResource(R.string.chat_delete_msg_dialog_msg);
                deleteDialog.setPositiveButton(R.string.ok,
                        new DeleteMessagesClickListener(this));
                deleteDialog.setNegativeButton(R.string.cancel, null);
                deleteDialog.show();
                break;

            case R.id.chat_slide_menu_help_relativelayout:
                // Mode 10 opens the phone-number tips, which may return an invite text (request
                // 21); other modes open the friend tips (request 20).
                if (10 == chatMode) {
                    pendingIntent = new Intent(this, PhoneNumberTipsTricksActivity.class);
                    pendingIntent.putExtra("phone_number", "" + groupId);
                    startActivityForResult(pendingIntent, 21);
                } else {
                    pendingIntent = new Intent(this, FriendTipsTricksActivity.class);
                    startActivityForResult(pendingIntent, 20);
                }
                break;
            case R.id.chat_slide_menu_block_phone_number_relativelayout:
                // Blocking by country code needs unlocked premium; each block also ends edit mode
                // and checks the network.
                if (!PremiumFeatureTypes.isUnlocked()) {
                    showBlockNumberUpgradeDialog();
                } else {
                    setEditMode(false);
                    if (!NetworkErrorHelper.checkNetwork(this))
                        break;

                    blockController.blockByCountryCode(accountType);
                }
                break;
            case R.id.chat_slide_menu_msg_record_relativelayout:
                // Opens the record search for this chat group, with the title as its name.
                setEditMode(false);
                if (chatGroup != null) {
                    pendingIntent = new Intent(this, ChatRecordSearchActivity.class);
                    pendingIntent.putExtra("cg", chatGroup);
                    pendingIntent.putExtra("name", displayName);
                    startActivity(pendingIntent);
                }
                break;
            case R.id.chat_slide_menu_call_relativelayout:
                setEditMode(false);
                // Mode 0 calls the friend over VoIP when the account is online and the friend is
                // known; otherwise a network-error dialog shows. Mode 10 places a private call
                // after a network check. Other modes open the circle's details (request 18).
                if (chatMode == 0) {
                    CallPlusManager.getInstance().setCurrentFriend(friend);
                    if (account.isOnline) {
                        if (null != friend) {
                            PhoneCallUtil.callVoip(this, friend, friend.getName());
                            return;
                        }
                    }
                    CustomDialog builder = new CustomDialog(this);
                    builder.setTitle(R.string.net_error_title);
                    builder.showMessageResource(R.string.net_error2);
                    builder.showSingleButton(R.string.ok, null);
                    builder.show();
                    return;
                } else if (10 == chatMode) {
                    if (TelviVexUtils.checkNetworkError(this))
                        break;
                    startPrivateCall();
                } else {
                    pendingIntent = new Intent(this, GroupDetailActivity.class);
                    pendingIntent.putExtra("circleId", groupId3);
                    pendingIntent.putExtra("from", "chat");
                    startActivityForResult(pendingIntent, 18);
                }
                break;

            case R.id.chat_slide_menu_add_contact_relativelayout:
                setEditMode(false);
                // Adding a contact needs the peer number; the result comes back as request 24.
                if (!DateTextUtil.isEmpty(groupId2)) {
                    pendingIntent = new Intent(this, AddContactsActivity.class);
                    pendingIntent.putExtra("Contacts", false);
                    pendingIntent.putExtra("number", groupId2);
                    startActivityForResult(pendingIntent, 24);
                }
                break;
            case R.id.chat_slide_menu_group_chat_relativelayout:
                setEditMode(false);
                // Needs the friend. The screen starts a mixed group chat with them.
                if (null != friend) {
                    pendingIntent = new Intent(this, GroupAddFriendToMixChatGroupActivity.class);
                    pendingIntent.putExtra("friend", friend);
                    startActivity(pendingIntent);
                }
                break;

            case R.id.chat_slide_menu_setting_relativelayout:
                setEditMode(false);
                pendingIntent = new Intent(this, MessageSettingsActivity.class);
                Set<Long> userSet = new HashSet<Long>();
                // Modes 0 and 10, and groups this user owns, pass the chat's id with "senderPart"
                // true; mode 10 adds the owner id.
                if (chatMode == 0
                        || chatMode == 10) {
                    pendingIntent.putExtra("id", groupId2);
                    pendingIntent.putExtra("senderPart", true);
                    if(chatMode == 10) {
                        pendingIntent.putExtra("chatGroupOwnerId",groupOwnerId);
                    }
                } else {
                    if (chatGroupIdBase == groupOwnerId) {
                        pendingIntent.putExtra("id", groupId2);
                        pendingIntent.putExtra("senderPart", true);
                    } else {
                        // Other groups pass the ids of every received message's sender plus the
                        // owner, with "senderPart" false. Senders 5 and 7 with owner 9 give the
                        // set {5, 7, 9}.
                        for (ChatGroupMessage message : messageList) {
                            if (message.isSelf == 0) {
                                userSet.add(Long.parseLong(message.kexinId));
                            }
                        }
                        if (!userSet.contains(groupOwnerId)) {
                            userSet.add(groupOwnerId);
                        }
                        pendingIntent.putExtra("senderPart", false);
                        pendingIntent.putExtra("id", userSet.toArray());
                    }
                }

                // The settings screen may return a new background (request 17).
                pendingIntent.putExtra("groupType", chatMode);
                pendingIntent.putExtra("chatGroupId", chatGroupId);
                startActivityForResult(pendingIntent, 17);
                break;

            case R.id.chat_slide_menu_edit_relativelayout:
                setEditMode(false);
                setupLayout(bottomLayout3);

                // Enters select mode if it is not already on: taps select rows, the adapter
                // redraws with check boxes, and message 1 is posted.
                if (!adapter.isSelectMode()) {
                    listView.setOnItemClickListener(itemClickListener2);
                    adapter.setAllSelected(false);
                    adapter.setSelectMode(true);
                    adapter.notifyDataSetChanged();

                    // With no messages, allSelected starts false.
                    if (0 == messageList.size()) {
                        allSelected = false;
                    }

                    Message mes = new Message();
                    mes.what = 1;
                    uiHandler.sendMessage(mes);
                }
                break;

            case R.id.chat_slide_menu_notification_relativelayout:
                setEditMode(false);
                // Mode 0 opens the friend's notification settings (needs the friend); mode 3 opens
                // the circle's. Other modes do nothing.
                if (chatMode == 0) {
                    if (friend == null)
                        break;
                    pendingIntent = new Intent();
                    pendingIntent.putExtra("KID", friend.kID);
                    pendingIntent.setClass(this, FriendNotifyActivity.class);
                    startActivity(pendingIntent);
                } else if (3 == chatMode) {
                    pendingIntent = new Intent(this, CircleNotifyActivity.class);
                    pendingIntent.putExtra("CID", groupId3);
                    startActivity(pendingIntent);
                }
                break;

            case R.id.chat_slide_menu_friend_info_relativelayout:
                setEditMode(false);
                pendingIntent = new Intent(this, FriendDetailsActivity.class);
                pendingIntent.putExtra("friendUserId", groupId3);
                startActivityForResult(pendingIntent, 23);
                break;

            case R.id.chat_slide_menu_phone_number_package_relativelayout:
                setEditMode(false);
                // A bean with sort order 4 opens the number manager; other beans open their own
                // details. Without a bean the manager opens.
                if (phoneBean != null) {
                    if (4 == phoneBean.sortOrder) {
                        pendingIntent = new Intent(
                                this,
                                PrivatePhoneNumberManagerActivity.class);
                        startActivity(pendingIntent);
                    } else {
                        pendingIntent = new Intent(
                                this,
                                PrivatePhoneNumberDetailsActivity.class);
                        pendingIntent.putExtra("phone_number",
                                phoneBean.phoneNumber);
                        startActivity(pendingIntent);
                    }
                } else if (phoneBean == null) {
                    pendingIntent = new Intent(
                            this,
                            PrivatePhoneNumberManagerActivity.class);
                    startActivity(pendingIntent);
                }

                break;

            case R.id.chat_virtual_number_expire_remove_imageview:
                // The close icon's tag says which banner shows. 0 (expiry) hides only if
                // checkTextBalance does not replace it with a low-text warning; 1 (low text) hides
                // at once.
                int viewtype = (Integer) v.getTag();
                if (viewtype == 0) {
                    if (checkTextBalance()) {
                        balanceWarningLayout.setVisibility(View.GONE);
                    }
                } else if (1 == viewtype) {
                    balanceWarningLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.chat_virtual_number_expire_buy_button:
                openRefillPage();
                break;
            case R.id.talk_relativelayout:
                break;
            // The face tab shows the faces and hides the stickers, and switches the talk helper's
            // speaker on.
            case R.id.chat_face_relativelayout:
                bottomBarLayout.setVisibility(View.VISIBLE);
                stickerLayout.setVisibility(View.GONE);
                if (null != chatTalkHelper) {
                    chatTalkHelper.setSpeakerOn(true);
                }
                break;
            case R.id.chat_send:
                // The send button follows the same guards as the other input buttons.
                if (isMenuOpen || isBusy || callChecker.getDeactivated(this))
                    break;

                // The send button's tag picks its role. CLEAR_TAG records voice after a network
                // check, MSG_TYPE_FILE sends a file, and TAG_KEYBOARD (while the voice input shows)
                // goes back to the text input. Any other tag does nothing.
                if ((Integer) v.getTag() == CLEAR_TAG) {
                    hideKeyboard(this, inputEditText);

                    if (!NetworkErrorHelper.checkNetwork(this)) {
                        Logger.info("ChatListViewActivity", "press microphone button, abort with network failure!");
                        break;
                    }

                    onMicroClick();
                } else if ((Integer) v.getTag() == MSG_TYPE_FILE) {
                    onFileClick();
                } else if ((Integer) v.getTag() == TAG_KEYBOARD) {
                    hideKeyboard(this, inputEditText);
                    setupLayout(bottomLayout3);
                    scheduleDelayedAction();
                }
                break;
            case R.id.chat_face_btn:
                if (isMenuOpen || isBusy || callChecker.getDeactivated(this))
                    break;
                hideKeyboard(this, inputEditText);

                if (10 == chatMode) {
                    if (!queryTextPermission()) {
                        if (phoneBean != null) {
                            BriveToDialogs.showUnusableDialogForBean(accountType, phoneBean, groupId2, "", this);
                        }
                        break;
                    }
                }
                // CLEAR_TAG closes the attachment panel and opens the faces through message 40
                // with arg1 2 after 50 ms. Otherwise the panel closes and the keyboard comes back.
                if ((Integer) v.getTag() == CLEAR_TAG) {
                    // the attachment panel closes, the faces open
                    SendButtonHelper.resetClipButton(clipButton, sendButton2,
                            inputEditText, chatMode, this);

                    Message faceMsg = uiHandler.obtainMessage();
                    faceMsg.what = 40;
                    faceMsg.arg1 = 2;
                    uiHandler.sendMessageDelayed(faceMsg, 50);
                    SendButtonHelper.setFaceButtonState(faceButton, false, this);
                    if (null != chatTalkHelper) {
                        chatTalkHelper.setSpeakerOn(true);
                    }
                } else {
                    setupLayout(bottomLayout3);
                    scheduleDelayedAction();
                    SendButtonHelper.setFaceButtonState(faceButton, true, this);
                }
                break;
            case R.id.chat_head_lock_illustrate_relativelayout:
                if (lockPopup != null && lockPopup.isShowing())
                    lockPopup.dismiss();

                pendingIntent = new Intent(this, FriendTipsTricksActivity.class);
                startActivityForResult(pendingIntent, 20);
                // Both the tip link and its close icon record the tip as shown and hide the tip,
                // so the tip counts as shown even when the user only opens help.
                markLockTipShown();
                setBottomVisible(false);
                break;

            case R.id.chat_head_lock_illustrate_remove_imageview:
                markLockTipShown();
                setBottomVisible(false);
                break;

            default:
                break;
        }
    }

	/**
	 * A rotation does not recreate this activity; the layouts are rebuilt for the new orientation
	 * instead.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged start time = " + (new Date()).getTime() + " chatListView.getLastVisiblePosition()=" + listView.getLastVisiblePosition());
		super.onConfigurationChanged(newConfig);
		// The new orientation is stored first, because every portrait or landscape branch below
		// reads it.
		ChatBackgroundLoader.bgOffsetY = this.getResources().getConfiguration().orientation;

		ChatRecordPanel.adjustLayout(friendInfoFrame, centerLayout, chatTopLayout, this);

		// The title and status are rebuilt in the views for the new orientation, then the slide
		// menu gets the new width.
		initChatSession();
		
		updateChatterCount();
		resetViews();

		//输入面板绘制
	    setupLayout(bottomLayout3);

	}

	/**
	 * The window is built, views are found, the intent is read, and the background chosen. The
	 * remaining setup waits for the first window focus (initViews).
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_native);
		ChatBackgroundLoader.bgOffsetY = this.getResources().getConfiguration().orientation;

        //转化音频输出方式
		AudioRouteManager.updateHeadsetState(this);

        //初始化控件
        initChatViews();
		
		// Needs the views found above. It may finish the screen for bad or missing extras, so
		// later steps are skipped when finishing.
		readIntentExtras();
		if(isFinishing()) {
			return;
		}
		loadBackground();
		
		ChatRecordPanel.adjustLayout(friendInfoFrame, centerLayout, chatTopLayout, this);
		
		//设置聊天输入框左右两方的背景图
		TextLayoutUtil.setInputBackground(this);

		// SMS chats reset the app-lock controller when they open.
		if(9 == chatMode){
			  AppLockController.reset();
		   }

		// The audio state saved here is restored in onPause.
		AudioRouteManager.saveAudioState(this);

	}

    /**
     * @param id Dialog id
     * @param bundle Bundle
     * @return Dialog instance
     */
    @Override
    public Dialog onCreateDialog(final int id, Bundle bundle) {
        // The row id, text and serialized message are read from the bundle before the dialog is
        // chosen.
        Long msgId = bundle.getLong("msgId");//聊天记录 Message 在数据库的Id
        String msg = bundle.getString("msg");//聊天记录 Message 的文本
        final ChatGroupMessage chatGroupMessage = (ChatGroupMessage) bundle.getSerializable("cgm");
        // Each id shows a list dialog, built from its own string array, whose listener gets the
        // message. Id 3 is the location entry dialog, whose OK goes to ChatListDialogListener.
        switch (id) {

            //位置对话框
            case 3: {
                final LayoutInflater factory = LayoutInflater.from(this);
                final View textEntryView = factory.inflate(R.layout.chat_location_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.chat_clip_location);
                        builder.setView(textEntryView);
                        builder.setPositiveButton(R.string.ok,new ChatListDialogListener(this));
                        builder.setNegativeButton(R.string.cancel, null);
                        builder.create();
                        dialog=builder.show();
                break;
            }

            case 4:

                dialog = new AlertDialog.Builder(this)
                        .setItems(R.array.chat_copy_delete, new TextOrDeleteDialogClick(this, msg, chatGroupMessage))
                        .show();
                break;

            case 5:
                this.dialog = new AlertDialog.Builder(this)
                        .setItems(R.array.chat_copy_reclaim_delete, new ClipboardOptionsListener(this, msg, msgId, chatGroupMessage))
                        .show();
                break;
            case 6: {
                AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this)
                        .setItems(R.array.chat_delete, new DeleteMessageDialogClick(this, chatGroupMessage ));
                deleteBuilder.create();
                dialog = deleteBuilder.show();
                break;
            }

            case 7:
                this.dialog = new AlertDialog.Builder(this).setItems(R.array.chat_delete, new ConfirmDeleteDialogClick(this, chatGroupMessage)).show();
                break;
            case 8:
                this.dialog =  new AlertDialog.Builder(this).setItems(R.array.chat_reclaim_delete, new MessageRemoveListener(this, msgId,chatGroupMessage)).show();
                break;

            case 9: {
                AlertDialog.Builder copyDeleteBuilder = new AlertDialog.Builder(this).setItems(R.array.chat_copy_delete, new TextMessageDialogClick(this, msg, chatGroupMessage));
                copyDeleteBuilder.create();
                dialog = copyDeleteBuilder.show();
                break;
            }
            case 10: {
                AlertDialog.Builder optionsBuilder = new AlertDialog.Builder (this).setItems(R.array.chat_delete_request_save, new MessageOptionsDialogClick(this, chatGroupMessage));
                    optionsBuilder.create();
                    this.dialog = optionsBuilder.show();
                    break;
            }
            case 11: {
                AlertDialog.Builder deleteSaveBuilder = new AlertDialog.Builder(this)
                        .setItems(R.array.chat_delete_save, new ChatMessageDeleteListener(this, chatGroupMessage));
                deleteSaveBuilder.create();
                dialog = deleteSaveBuilder.show();
                break;
            }
            case 12:
                this.dialog = new AlertDialog.Builder(this)
                        .setItems(R.array.chat_delete_save, new MessageActionListener(this, chatGroupMessage))
                        .show();
                break;
            case 13:
                    this.dialog = new AlertDialog.Builder(this)
                            .setItems(R.array.chat_save_reclaim_delete, new GroupMemberDialogListener(this, chatGroupMessage, msgId))
                            .show();
                    break;
            case 14:

                this.dialog = new AlertDialog.Builder(this)
                        .setItems(R.array.chat_copy_reclaim_delete_edit, new ChatOptionsListener(this, msg, msgId, chatGroupMessage))
                        .show();
                break;

            default:
                break;
        }
        // The dialog stored in the field closes on an outside touch.
        if (dialog != null) {

            dialog.setCanceledOnTouchOutside(true);
        }
        return super.onCreateDialog(id, bundle);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();

		//退出 发送最后 已经读的 回执
		sendPendingReadReceipts();
		 // The container stops pointing at this activity so it no longer calls back into it.
		 chatListContainer.setChatListViewActivity(null);
        //释放控件
		releaseViews();

		// The session callback drops its handler, so no more jucore events are posted to this
		// screen.
		if (sessionCallback != null) {
			sessionCallback.clearHandler();
		}

        // The recording timer, the voice-mail player and the session manager are released.
        releaseResources();
		
		if(chatHelper != null){
			chatHelper.stop();
		}
		MessageSender.release();
		if(voiceMessagePlayer != null){
			voiceMessagePlayer.release();
			voiceMessagePlayer = null;
		}
	}

	 // 手势
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // In mode 10 the swipes only work while sending is allowed and the bean and plan are
        // loaded. Any non-empty fromActivity disables them too.
        if (10 == chatMode) {
            if (canSend && phoneBean != null && callPlan != null) {
                // do nothing...
            } else {
                return false;
            }
        }

        if ((this.fromActivity != null) && ("".equals(this.fromActivity) == false)) {
            return false;
        }

        if (e1 == null || e2 == null) {
            return false;
        }

        // A swipe counts when it travels more than 60 pixels sideways, drifts less than 60
        // vertically and moves faster than 60. From x 500 to 380 with 20 of drift at speed 800,
        // the slide menu opens.
        float minDistance = 60;
        float y = Math.abs(e1.getY() - e2.getY());

        // 如果速度小于某个数值就不滑动了
        if ((e1.getX() - e2.getX()) > minDistance && y < minDistance &&
                Math.abs(velocityX) > minDistance) {
            if (isMenuOpen == false) {
                toggleSlideMenu();
            }

        } else if ((e2.getX() - e1.getX()) > minDistance && y < minDistance &&
                Math.abs(velocityX) > minDistance) {
            if (isMenuOpen) {
                toggleSlideMenu();
            } else {
                finish();
            }
        }
        return false;
    }

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int which, long arg3) {
		scheduleDelayedAction();
        this.lockContent = lockLabels[which];
        hideLockPopup();
        lastLockLevel = 1;
        avatarImage.setImageResource(R.drawable.chat_lock_yellow_btn);
        // Rows 0 to 8 set times from 5 to 43200; any other row leaves the time as it was.
        switch (which) {
            case 0:
                lastLockTime = 5;
                break;
            case 1:
                lastLockTime = 15;
                break;
            case 2:
                lastLockTime = 30;
                break;
            case 3:
                lastLockTime = 60;
                break;
            case 4:
                lastLockTime = 180;
                break;
            case 5:
                lastLockTime = 720;
                break;
            case 6:
                lastLockTime = 1440;
                break;
            case 7:
                lastLockTime = 10080;
                break;
            case 8:
                lastLockTime = 43200;
                break;
            default:
                break;
        }
    }

    /**
     * The back key is consumed here and leaves through confirmExitOrDelete, which may first warn
     * about burned messages.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            confirmExitOrDelete();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * The menu key toggles the slide menu, then the normal handling runs.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_MENU){
            toggleSlideMenu();

        }
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Saves and cleans the chat state every time the screen leaves the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		hideKeyboard(this, inputEditText);
		//停止获取位置
		if (attachHelper != null) {
            attachHelper.stopLocating();
        }
		
	  	// Unregisters the client callback; onStart registers a new one.
	  	if(jucore != null) {
		   jucore.unRegistInstCallback();
	    }
	  //保存草稿
	  if(callListener != null){
			// The unsent input and the lock level and time are saved for this chat group.
			callListener.saveInput(accountType, chatGroupId);
		}
		ChatGroupDao.saveLockSetting(this, chatGroupId, lastLockLevel, lastLockTime);
		 
		// Each pending chat id is deleted, then the set is replaced. Cancelled and recalled
		// messages of this chat are deleted too.
		for (Long msgTd : pendingChatIds)
        {
				ChatGroupMessageTable.deleteMessageNotForCloud(msgTd, this);
        }
		pendingChatIds = new HashSet<>();
            ChatGroupMessageTable.deleteCancelledMessages(chatGroupId, this);
		
		ChatGroupMessageTable.deleteRecalledMessages(chatGroupId);

        // The saved audio state comes back, and proximity handling stops until onResume.
        AudioRouteManager.restoreAudioState(this);

        VoicePlaybackState.proximityEnabled = false;
	}

    @Override
	public void onRefresh() {
		if(isMultiSelect){
			return;
		}
		if(uiHandler!=null) {
			isMultiSelect = true;
			uiHandler.postDelayed(new ChatListUpdateTask(this),200);
	} 
	}
	
	@Override
	public void onRestart() {
		super.onRestart();

		FriendManager friendManager = account.getFriends();
		ChatGroupList circleGroupList = account.getFriendRelations();
		
		if (chatGroupIdBase == groupOwnerId) { 
			if (0 == chatMode) {
				if (friendManager.findFriend(groupId3) == null) {
					finish();
					return;
				}
			} else if ((1 == chatMode) || (3 == chatMode)) {
				if (circleGroupList.findByCircleId(groupId3) == null) {
					finish();
					return;
				}
			}
		}
        // Unread counts are zeroed again.
        notifyChatOpened();

        if (uiHandler != null) {  
            // With the updater in place, the messages reload with pageSize2 as a page load, the
            // selection is pruned, the tip updated, a background sync started and the group
            // settings checked.
            if (callbackHandler != null) {
                loadMessages(pageSize2, true);
                ChatListViewActivity.this.pruneStaleMessages();
                onPauseHook();
                callbackHandler.setMessages(messageList);
                startBackgroundLoad();
                openChatSettings();

                refreshNoticeVisibility();
            }
        }

        // Mode 10 switches the speaker on when the chat comes back.
        if (10 == chatMode) {
            AudioRouteManager.enableSpeaker(this);
        }
		
	}

	@Override
	public void onResume() {
        super.onResume();
        loadChatGroup();
        applyModeVisibility();
        // A deactivated account loses the right menu, the lock and the send button, and the
        // balance banner hides.
        if (callChecker.getDeactivated(this)) {
            ChatRecordPanel.setMenuEnabled(rightMenuLayout, topRightButton, false);
            avatarImage.setClickable(false);
            sendButton.setClickable(false);
            if (balanceWarningLayout != null) {
                balanceWarningLayout.setVisibility(View.GONE);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        clearPendingState();
        // Proximity handling, turned off in onPause, is on again.
        VoicePlaybackState.proximityEnabled = true;
    }

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
        if (anchorView != null) {
            if (anchorView == rightMenuLayout) {
              if (isMenuOpen) {
                    toggleSlideMenu();
                } else {
                    toggleSlideMenu();
                }
            } else if (anchorView == listView) {
                if (isMenuOpen == true) {
                    toggleSlideMenu();
                }
            }
        }
        return false;

    }

	@Override
	public void onStart() {
        super.onStart();

        sessionCallback = Jucore.getInstance().getSessionCallback();

        if (sessionCallback == null) {
            finish();
            return;
        }

        sessionCallback.registHandler(uiHandler);

        // A new receiver is made on every start and unregistered in onStop.
        broadcastReceiver = new ChatListViewActivityBroadcastReceiver(this);
        broadcastReceiver.register();

        // The client callback is registered, then the core service is started and bound with a
        // fresh intent and connection.
        registerCallback();
        startCoreService();

        bindCallService();

        // Removed again in onStop.
        uiHandler.postDelayed(delayedTask, 60000L);
        
        //非第一次
        if (!isFirstFocus) {  
        	updateChatterCount();
        	chatBackground = ChatSettingDao.loadChatSetting(this, accountType);
        }
    }
	
	@Override
	public void onStop() {
		super.onStop();
		unbindChatService();
		
        if (coreService != null) {
            coreService.setProgressListener(null);
        }

        if (uiHandler != null) {
			uiHandler.removeCallbacks(delayedTask);
        }

        if(chatGroupSyncTask != null){
			chatGroupSyncTask.quit();
			chatGroupSyncTask = null;
		}
		
        if (broadcastReceiver != null) {
        	// An IllegalArgumentException, thrown when the receiver is not registered, is ignored.
        	try {
        		unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
        	} catch (IllegalArgumentException ignore) {
        		
        	}
        }
        
        // After a forward, select mode is left as the top-right button does: messages 2 and 8 and
        // an empty selection.
        if (adapter != null && adapter.isSelectMode()) {
       	  if(isForwarding) { 
       	  		if (listView != null) {
       	  			listView.setOnItemClickListener(null);
       	  		}
       	  		adapter.setAllSelected(false);
       	  		adapter.setSelectMode(false);
       	  		adapter.notifyDataSetChanged();
	  		  	if (uiHandler != null) {  
	  			Message message = uiHandler.obtainMessage();
	  			message.what = 2;
	  			uiHandler.sendMessage(message); 
	  			
	  			Message resetCountMessage = new Message();
	  			resetCountMessage.what = 8;
	  			uiHandler.sendMessage(resetCountMessage);
	  		  	}
	  		  adapter.setSelectedMessages(new ConcurrentHashMap<Long, ChatGroupMessage>());
			  
       	  }
	  }
        // Voice playback stops. In mode 10 the missing-voice error file is deleted.
        stopVoiceRecording();
		
		if(10 == chatMode){
			FileUtils.delete(new File(AppPaths.MISSING_VOICE_ERROR));
		}

		// The recording timer is cancelled. If cancelRecording has not run for this recording, it
		// runs now, ending and saving or discarding it.
		if(refreshTimer != null) {
			refreshTimer.cancel();
		}
		 
		if(!isDestroyed) {
			if(refreshTimer != null) {
				cancelRecording();
			}
		}
	}
	
	//屏幕的点击事件
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(refreshTimer != null) {
			cancelRecording();
		}
		 
		// Touches on the send button are left to it.
		if(v == sendButton2) {
			return false;
		 }
		// A press on the top bar hides the keyboard and closes the panels, and is not consumed.
		if (v == chatTopLayout) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				 	hideKeyboard(this, inputEditText);		
				 	setupLayout(bottomLayout3);
				 	return false;
			}
			
		} else if (v == listView && event.getAction() == MotionEvent.ACTION_DOWN) {
				Rect rect = new Rect();
				bottomLayout3.getGlobalVisibleRect(rect);
				 if(rect.top - event.getRawY()  > 
				 getResources().getDimensionPixelSize(R.dimen.space_10)){
					//输入面板消失
					hideKeyboard(this, inputEditText);
					setupLayout(bottomLayout3);
					  
				}
		}	
		 // The view is remembered for onSingleTapUp, then the scale and gesture detectors see the
		 // event; the gesture detector's answer is returned.
		 anchorView = v;
	 
		 scaleDetector.onTouchEvent(event);
		 return gestureDetector.onTouchEvent(event);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        // Only the first focus runs initViews, and only while the handler exists.
        if(uiHandler!=null && isFirstFocus){
        	isFirstFocus=false;
        	//第一次访问
            initViews();

        }
    }

	public final void clearInputDrawables() {
		// The input loses its side drawables and their click listener.
		inputEditText
		.setCompoundDrawables(null, null, null, null);
	inputEditText.setDrawableClickListener(null);

	}

	public final void updateTitleText() {
		// In select mode the top bar shows the edit title.
		if( adapter!=null &&  adapter.isSelectMode()){
			updateTopBarLayout(false);
		}

		// The title goes into the portrait or the landscape name view. Modes 9 and 10 also filter
		// the adapter by it.
		if (ChatBackgroundLoader.bgOffsetY == Configuration.ORIENTATION_PORTRAIT) {
			chatFriendNameText.setText(displayName);
		} else {
			chatFriendNameTextLand.setText(displayName);
		}
		
		if ((9 == chatMode)  || (10 == chatMode)) {
        	  if(adapter != null){
	 	    	 adapter.setFilterText(displayName);
	 	  	  }
        }
    }

    public final void toggleSlideMenu() {
        if (isMenuOpen) {
            // Needs containerLayoutParams, which initMenuLayout sets on first focus; before that,
            // nothing happens. Opening sets the left margin to minus the menu width, for example
            // -300 for a 300-pixel menu.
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

    public final void refreshBriveToStatus() {
        // Only in mode 10, and only while sending is blocked with a bean and plan loaded. The bean
        // and plan are read again and canSend is recomputed; a missing bean or plan leaves it
        // blocked.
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
            DateFormats.millisToDays((long) phoneBean.expireTime);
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

    public final void confirmExitOrDelete() {
        // When a lock-level-2 message was recently shown, a warning asks first; its OK (the
        // negative button) closes through ChatListCloseListener. Otherwise the chat closes with
        // RESULT_OK.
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

    public final void loadChatGroup() {
        // Mode 10 finds its row by the peer and the own number; the other modes by the peer alone.
        if (10 == chatMode) {
            chatGroup = ChatGroupDao.queryChatGroup(ChatListViewActivity.this, Long.parseLong(groupId2),
                    groupId, chatMode, accountType);
        } else {
            chatGroup = ChatGroupDao.queryChatGroup(ChatListViewActivity.this, Long.parseLong(groupId2),
                    chatMode, accountType);
        }
    }

    public final void showPremiumFeatureDialog() {
        // The dialog cannot be cancelled by back; only its buttons close it.
        final CustomDialog mDialog = new CustomDialog(this);
        mDialog.setTitle(R.string.premium_feature);
        mDialog.showMessageResource(R.string.notifications_set_hint);
        mDialog.setCancelable(false);
        mDialog.setPositiveButton(R.string.upgrade, new ChatListUpgradeClickListener(this));
        mDialog.setNegativeButton(R.string.cancel, new EmptyClickListener(this));
        mDialog.show();
    }

    public void initTalkState() {
        // The route follows whether a wired headset is plugged in.
        voicePlayer.headsetMode = AudioRouteManager.isWiredHeadsetOn(this);
        AudioRouteManager.applyAudioRoute(voicePlayer, this);
    }

    public final void readIntentExtras() {
        // Fills the account fields and reads the extras. The order matters: the account ids are
        // needed by initGroup, and initGroup may finish the screen.
        kexinApp = (KexinApp) getApplication();
        account = AppState.getInstance(ChatListViewActivity.this);
        // uiHandler already exists as a field, so the callback gets it.
        deleteOnReadCallback = new DeleteOnReadCallback(uiHandler);

        clientInstance = Jucore.getInstance().getClientInstance();
        accountType = account.getUserId();
        callChecker = account.getUserProfile();
        chatGroupIdBase = callChecker.userId;
        contactInfo = account.getPhoneNumbers();

        Bundle bundle = getIntent().getExtras();
        // Without extras, or with a groupId that is not a number, the screen finishes at once.
        if (bundle == null) {
            finish();
            return;
        }

        fromFlag = bundle.getBoolean("from");
        draftText = bundle.getString("inviteString");
        chatMode = bundle.getInt("groupType");
        groupId2 = bundle.getString("groupId");
        try {
            groupId3 = Long.parseLong(groupId2);
        } catch (NumberFormatException e) {
            finish();
            return;
        }

        // The group id, owner, lock settings, search fields, own private number and contact name
        // come from the extras; initGroup may replace the owner and the lock settings from the
        // database row.
        chatGroupId = bundle.getInt("chatGroupId");
        groupOwnerId = bundle.getLong("groupOwnerId");

        lastLockLevel = bundle.getInt("lastLockLevel");
        lastLockTime = bundle.getInt("lastLockTime");

        draftMessage = bundle.getString("searchContent");
        searchMessageId = bundle.getLong("searchCgmId");
        groupId = bundle.getLong("myBriveTo");
        contactBriveToName = bundle.getString("contactBriveToName");
        inputText = bundle.getString("searchTimePoint");

        initGroup();
        if (isFinishing()) {
            return;
        }
        // the chat's key is made (and sent to the friend) when the chat first opens
        prepareChatKey();

        // The steps below load the messages, the settings and the lock icon, after the group is
        // known.
        notifyChatOpened();
        applyModeVisibility();
        initFromPhone();
        initListAdapter();
        openChatSettings();
        updateLockIcon();
        restoreEditSelection();

        if (!isFinishing()) {
            // Mode 10 needs a formatted number; when parsePhoneNumber cannot build one, the screen
            // finishes.
            wrapPstnNumber(groupId2);
            if (formattedPhone == null && 10 == chatMode) {
                finish();
                return;
            }
            SendButtonHelper.setupSendButton(sendButton2, true, inputEditText, chatMode, this);
        }
    }

    public final boolean checkTextBalance() {
        // Returns true when nothing blocks the banner: without a bean or plan, or on an unlimited
        // plan.
        if (phoneBean == null || callPlan == null) {
            return true;
        }

        if (isUnlimitedPlan(callPlan)) {
            return true;
        } else {
            int remain = callPlan.maxTotalTexts - callPlan.usedTextsIn
                    - callPlan.usedTextsOut;
            // 1 to 10 texts left shows the low-text banner with tag 1 and returns false. For
            // example, 50 allowed with 20 in and 25 out leaves 5. At 0 or below, checkCallPlan
            // stops sending and true is returned.
            if (remain > 0 && remain <= 10) {
                balanceWarningLayout.setVisibility(View.VISIBLE);
                balanceWarningText.setText(getResources().getString(
                        R.string.pn_chat_text_remaining, phoneBean.getFormattedNumber(),
                        "" + remain));
                confirmButton.setText(getResources().getString(
                        R.string.pn_chat_out_of_balance_refill));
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

    public final void resetTalkButton() {
        // Puts the talk button back to volume 0, the normal background and the talk label.
        // placeholderTextView must be set first (initWalkieTalkie).
        talkVolumeImage.setImageResource(R.drawable.chat_talk_volume_0);
        talkBackgroundLayout.setBackgroundResource(R.drawable.chat_talk_bj);
        placeholderTextView.setText(getResources().getString(R.string.Key_6083_talk));
    }

    public final void updateViewsForGroupType() {
        // Mode 0 shows the friend info, and the group chat item only when there are at least two
        // friends.
        if (chatMode == 0) {
            this.slideMenuFriendInfoLayout.setVisibility(View.VISIBLE);
            if (account != null) {
                List<Friend> friendList = account.getFriends();
                if (friendList.size() >= 2) {
                    this.slideMenuGroupChatLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // Only modes 0 and 3 have notification settings.
        if (chatMode != 0 && 3 != chatMode) {
            this.slideMenuNotificationLayout.setVisibility(View.GONE);
        }

        // SMS has no call, settings or help item; mode 2 has no call item; mode 3's call item
        // opens the circle's info.
        if (9 == chatMode) {
            this.slideMenuCallLayout.setVisibility(View.GONE);
            this.slideMenuSettingLayout.setVisibility(View.GONE);
            this.slideMenuHelpLayout.setVisibility(View.GONE);
        } else if (2 == chatMode) {
            this.slideMenuCallLayout.setVisibility(View.GONE);
        } else if (3 == chatMode) {
            this.slideMenuCallText.setText(R.string.chat_slide_menu_circle_info);
            this.slideMenuCallImage
                    .setBackgroundResource(R.drawable.chat_slide_menu_circle_info);
        } else if (10 == chatMode) {
            // Virtual number chat: set up blocking and load the number's plan
            blockController.initViews();
            blockController.setCountryCode("" + groupId);
            blockController.setPhoneNumber(groupId2);
            blockController.refreshBlockState();

            this.slideMenuPhonePackageLayout.setVisibility(View.VISIBLE);
            // Mode 10 reads its first phone bean for the own number, then reloadPhoneBean fills
            // the plan and the package text.
            phoneBean = TelviVexTableOperation.getFirstPhoneBean(
                    String.valueOf(AppState.getInstance().getUserId()), "" + groupId);
            if (phoneBean == null) {
                Logger.info(TAG, "phoneBean is null");
            }

            reloadPhoneBean();

            // Without a plan the rest is skipped.
            if (callPlan == null) {
                Logger.info(TAG, "callplan is null");
                return;
            }

            if (adapter != null && phoneBean != null) {
                adapter.setFilterText(phoneBean.displayName);
            }

            // Asks the gateway for the number's info with the own number, its country prefix and
            // the formatted peer.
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

    public final void initMediaManager() {
        // The updater is a shared instance: it is registered with the dispatcher and gets this
        // screen's adapter, list, list view and status text. Its handler receives the dispatcher's
        // progress.
        callbackHandler = ChatFileUpdater.getInstance();
        MessageDispatcher.registerHandler(callbackHandler.handler);
        callbackHandler.setAdapter(adapter);
        callbackHandler.setMessages(messageList);

        callbackHandler.setListView(listView);
        callbackHandler.setStatusText(talkTimeText);

        registerManagerListener();
    }

    public void initChatSession() {
        // A temporary group object built from this chat's fields names the chat; the field
        // chatGroup is not changed.
        ChatGroup chatGroup = new ChatGroup(chatGroupId, chatMode, groupId2, "" + groupOwnerId, accountType);

        // Mode 10 starts its lookup thread once and asks it to look up on every call; a contact
        // name from the extras is the title meanwhile.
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
        // Needs a friend. The status line hides and "typing" shows in the typing line for the
        // current orientation.
        if (null != friend && null != uiHandler) {
            if (friendStatusText != null) {
                friendStatusText.setVisibility(View.GONE);
            }
            if (balanceTextView != null) {
                balanceTextView.setVisibility(View.GONE);
            }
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

    public void initScaleDetector() {
        // Made only once; later calls keep the detector.
        if (null == scaleDetector) {
            scaleDetector = new ScaleGestureDetector(this, new ChatListScaleListener(this));
        }
    }

    public final void startRefreshTimer() {
        // The task runs now and then every 200 ms, until cancelRecording or resetWalkieState
        // cancels the timer.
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
        // Only in select mode.
        if (null == adapter || !adapter.isSelectMode()) {
            return;
        }
        messageMap = adapter.getSelectedMessages();
        // Drop selected ids whose message is no longer in the list
        Set<Long> keySet = ((AbstractMap<Long, ChatGroupMessage>) messageMap).keySet();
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
        // Message 9 updates the counts and buttons.
        Message msg = uiHandler.obtainMessage();
        msg.what = 9;
        uiHandler.sendMessage(msg);
    }

    public final boolean queryTextPermission() {
        // Only mode 10 with a bean checks anything; other modes are always allowed.
        if (10 == chatMode
                && phoneBean != null) {
            callPlan = TelviVexTableOperation.queryCallPlan(
                    String.valueOf(AppState.getInstance().getUserId()),
                    phoneBean.phoneNumber);
            // With a limited plan, 1 to 10 texts left shows the low-text banner but goes on to the
            // service check. At 0 or below, a shown low-text banner (tag 1) hides and false is
            // returned.
            if (callPlan != null && !isUnlimitedPlan(callPlan)) {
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
                    if (balanceRefillIcon.getTag() != null
                            && (Integer) balanceRefillIcon.getTag() == 1) {
                        balanceWarningLayout.setVisibility(View.GONE);
                    }
                    checkCallPlan(text_balance);
                    return false;
                }
            }

            // The service tables decide the answer, which also becomes canSend.
            canSend = TelviVexTableOperation.hasAvailableService(
                    "" + accountType, String.valueOf(groupId), "query_text");
            return canSend;
        }

        return true;
    }

    public final void openHiddenPhotoAlbum() {
        // The hidden album opens only when it has photos; otherwise a dialog says so. Its result
        // returns as request 10.
        if (AlbumDataTableOperation.hasPhotoAlbumForAuthority(ChatListViewActivity.this,
                String.valueOf(accountType))) {
            pendingIntent = new Intent();
            pendingIntent.putExtra("chat", "chat");
            pendingIntent.putExtra("currentId", "hidden");
            pendingIntent.putExtra("groupType", chatMode);
            pendingIntent.putExtra("selecttype", "hidden");
            pendingIntent.setClass(ChatListViewActivity.this, AlbumsActivity1.class);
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
        // The hidden videos open only when there are some; the result returns as request 16.
        if (AlbumDataTableOperation.hasVideoAlbumForAuthority(ChatListViewActivity.this,
                String.valueOf(accountType))) {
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
        // The device album opens only when the device has images; the result returns as request 5.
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

	public final void releaseSession() {
		// Workers stop, the session manager drops its adapter, upload listener and activity, and
		// then the manager itself is released.
		MessageDispatcher.releaseWorkers();
		ChatSessionManager manager = ChatSessionManager.getInstance();
		manager.setAdapter((ChatListViewAdapter) null);
		manager.setUploadListener((UploadListener) null);
		detachSessionManager();
		ChatSessionManager.release();
	}

	public final void detachSessionManager() {
		ChatSessionManager sessionManager = this.sessionManager;
		if (sessionManager != null) {
			sessionManager.setActivity((ChatListViewActivity) null);
		}
	}

	public final void voiceButtonClick() {
		// When a permission must still be granted, ChatListMuteListener runs this again later.
		// With storage available, RecordSendActivity opens under request 15.
		if (!requestPermission("ChatListViewActivityClickAudioBtn", "microphone", true,
				new String[] { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO" },
				new ChatListMuteListener(this))) {
			return;
		}
		setupLayout(bottomLayout3);
		if (FileUtils.checkStorage(this, true)) {
			startActivityForResult(new Intent(this, RecordSendActivity.class), 15);
		}
	}

	public final void showMenu() {
		// Loads the stickers and shows their panel in place of the faces; the talk helper is
		// disabled meanwhile.
		stickerLayout.setmChatListViewActivity(this);
		stickerLayout.loadStickers();
		stickerLayout.setIsShowDownloadView();
		bottomBarLayout.setVisibility(View.GONE);
		stickerLayout.setVisibility(View.VISIBLE);
		ChatTalkHelper chatTalkHelper = this.chatTalkHelper;
		if (chatTalkHelper != null) {
			chatTalkHelper.setEnabled(false);
		}
	}

	public final void cameraButtonClick() {
		// The camera needs permission, a network, in mode 10 a usable text service, and storage.
		// The photo source chooser opens under request 2.
		if (!requestPermission("ChatListViewActivityClickCamera", "camera", true,
				new String[] { "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE" },
				new ChatListLockListener(this))) {
			return;
		}
		if (!NetworkErrorHelper.checkNetwork(this)) {
			return;
		}
		// Virtual number chats need a valid text service before sending photos
		if (10 == chatMode && !queryTextPermission()) {
			return;
		}
		setupLayout(bottomLayout3);
		if (FileUtils.checkStorage(this, true)) {
			startActivityForResult(new Intent(this, AddPhotoActivity.class), 2);
		}
	}

	public final void videoCameraButtonClick() {
		// The video chooser opens under request 3 after the permission, network and storage
		// checks.
		if (!requestPermission("ChatListViewActivityClickVideoCamera", "camera", true,
				new String[] { "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE" },
				new ChatListDeleteListener(this))) {
			return;
		}
		if (!NetworkErrorHelper.checkNetwork(this)) {
			return;
		}
		setupLayout(bottomLayout3);
		if (FileUtils.checkStorage(this, true)) {
			startActivityForResult(new Intent(this, AddVideoActivity.class), 3);
		}
	}

	public final void vcardButtonClick() {
		// Needs contact permission and 200 of storage space. The contact picker returns as request
		// 1.
		if (!requestPermission("ChatListViewActivityClickContact", "contact", true,
				new String[] { "android.permission.READ_CONTACTS" }, new ChatListExportListener(this))) {
			return;
		}
		setupLayout(bottomLayout3);
		if (FileUtils.checkStorageSpace(this, true, 200)) {
			startActivityForResult(new Intent(this, ChooseChatContactsActivity.class), 1);
		}
	}

	public final void refreshMessageList() {
		// Deletes every selected message. Mode 9 only deletes local rows. The other modes also
		// cancel transfers, queue remote deletes, and remove the file rows that share a deleted
		// file.
		messageMap = adapter.getSelectedMessages();
		Iterator<Map.Entry<Long, ChatGroupMessage>> iterator = messageMap.entrySet().iterator();
		int deleteCount;
		if (9 == chatMode) {
			deleteCount = 0;
			while (iterator.hasNext()) {
				Map.Entry<Long, ChatGroupMessage> entry = iterator.next();
				Long key = entry.getKey();
				ChatGroupMessage value = entry.getValue();
				// Each non-null entry counts as one deletion.
				if (value != null) {
					deleteCount++;
					ChatGroupMessageTable.deleteMessageById(value.id, this);
				}
			}
		} else {
			List<Long> selfSendMessageIds = new ArrayList<>();
			HashMap<String, ArrayList<Long>> kexinMessageMap = new HashMap<>();
			ArrayList<ChatGroupMessage> fileList = new ArrayList<>();
			deleteCount = 0;
			while (iterator.hasNext()) {
				Map.Entry<Long, ChatGroupMessage> entry = iterator.next();
				Long key = entry.getKey();
				ChatGroupMessage value = entry.getValue();
				UploadTaskFactory cancelUploadHelp = new UploadTaskFactory();
				DownloadAdapter cancelDownloadHelp = new DownloadAdapter();
				if (value != null) {
					deleteCount++;
					// File messages are gathered for deleteFileMessages after the loop.
					if (MessageSqlHelper.isFileType(value.messageType)) {
						fileList.add(value);
					}
					ChatGroupMessageTable.deleteMessageAndPhoto(value, this);
					// Type 150 rows are only deleted locally: the remote and playback steps are
					// skipped for them.
					if (150 == value.messageType) {
						continue;
					}
					int mode = chatMode;
					if (9 != mode && 10 != mode) {
						int isSelf = value.isSelf;
						int deletedFiles;
						// A received message not saved by request (flag 0 or 10) and not already
						// deleted remotely is queued under its sender for a remote delete.
						if (isSelf == 0) {
							int requestSaveFlag = value.requestSaveFlag;
							if (requestSaveFlag == 0 || 10 == requestSaveFlag) {
								int isDeleteFromRemote = value.isDeleteFromRemote;
								if (10 != isDeleteFromRemote && 11 != isDeleteFromRemote) {
									if (kexinMessageMap.containsKey(value.kexinId)) {
										kexinMessageMap.get(value.kexinId).add(value.jucoreMsgId);
									} else {
										ArrayList<Long> jucoreIdList = new ArrayList<>();
										jucoreIdList.add(value.jucoreMsgId);
										kexinMessageMap.put(value.kexinId, jucoreIdList);
									}
								}
							}
							int messageType = value.messageType;
							// Types 18, 5 and 2 with progress other than -2 have a download
							// running, which is cancelled.
							if ((18 == messageType || 5 == messageType || 2 == messageType) && -2 != value.fileProgress) {
								cancelDownloadHelp.compositCancelDownloadTask(value.fileObjectId);
							}
							// Rows sharing the file of such a message are removed too, and each
							// adds to the count.
							if (GroupMessageHelper.isSpecialMessageType(value) && value.lockLevel == 0
									&& 10 == value.requestSaveFlag) {
								deletedFiles = ChatGroupMessageTable.deleteByFileObjectId(value.fileObjectId);
								deleteCount += deletedFiles;
							}
						} else if (isSelf == 1) {
							// Own messages are queued by jucore id for the remote delete, and
							// their unfinished uploads are cancelled.
							selfSendMessageIds.add(value.jucoreMsgId);
							int messageType = value.messageType;
							if ((18 == messageType || 5 == messageType || 2 == messageType) && -2 != value.fileProgress) {
								cancelUploadHelp.submitUploadTaskById(value.fileObjectId);
							}
							if (GroupMessageHelper.isSpecialMessageType(value) && value.lockLevel == 0
									&& value.requestSaveFlag == 0) {
								deletedFiles = ChatGroupMessageTable.deleteByFileObjectId(value.fileObjectId);
								deleteCount += deletedFiles;
							}
						}
					}
					// Stop playback if the deleted message is the one being played
					if (value.id == voicePlayer.startTime) {
						stopVoicePlayback();
					}
				}
			}
			ChatFileSync.scheduleRemoteDelete(kexinMessageMap);
			if (selfSendMessageIds.size() > 0) {
				ChatFileSync.scheduleSelfRemoteDelete(groupId3, selfSendMessageIds, chatMode);
			}
			MessageSqlHelper.deleteFileMessages(fileList);
		}
		// The next reload asks for fewer rows. With pageSize2 at 40 and 3 messages plus one
		// shared-file row deleted, it becomes 36.
		pageSize2 += -deleteCount;
		uiHandler.sendEmptyMessage(11);
		adapter.setSelectMode(true);
		adapter.setSelectedMessages(new ConcurrentHashMap<Long, ChatGroupMessage>());
		// allSelected false means every row was selected, so select mode ends and, while older
		// messages remain, the next page loads. Otherwise select mode stays on with an empty
		// selection.
		if (!allSelected) {
			listView.setOnItemClickListener(null);
			adapter.setSelectMode(false);
			adapter.notifyDataSetChanged();
			Message message = new Message();
			message.what = 2;
			uiHandler.sendMessage(message);
			Message resetCountMessage = new Message();
			resetCountMessage.what = 8;
			uiHandler.sendMessage(resetCountMessage);
			XListView view = listView;
			if (view != null && view.getPullRefreshEnable()) {
				onRefresh();
			}
		} else {
			Message message = new Message();
			message.what = 8;
			uiHandler.sendMessage(message);
		}
	}

	public final void saveButtonClick() {
		// Needs storage permission; the file picker returns as request 15.
		if (!requestPermission("ChatListViewActivityClickDocument", "storage", true,
				new String[] { "android.permission.READ_EXTERNAL_STORAGE" }, new ChatListPinListener(this))) {
			return;
		}
		setupLayout(bottomLayout3);
		if (FileUtils.checkStorage(this, true)) {
			startActivityForResult(new Intent(this, SyveViaSelectFileActivity.class), 15);
		}
	}

	public final void mapButtonClick() {
		// Needs location permission and 200 of storage. With the in-app map the map screen opens
		// under request 6; without it, the snapshot loader starts and dialog 3 shows.
		if (!requestPermission("ChatListViewActivityClickMap", "location", true,
				new String[] { "android.permission.ACCESS_FINE_LOCATION" }, new ChatListCallbackListener(this))) {
			return;
		}
		if (FileUtils.checkStorageSpace(this, true, 200)) {
			if ("CN".equals(PhoneCallUtil.detectNetworkCountry(this).domainName)) {
				if (FileUtils.checkLocation(this)) {
					setupLayout(bottomLayout3);
				}
			} else if (app4.hasMaps) {
				if (FileUtils.checkLocation(this)) {
					setupLayout(bottomLayout3);
					pendingIntent = new Intent(this, GoogleMapV2Activity.class);
					pendingIntent.putExtra("fromActivity", TAG);
					startActivityForResult(pendingIntent, 6);
				}
			} else {
				dialogHelper = new LoadingDialog(this);
				dialogHelper.setMessage("Loading...");
				dialogHelper.setCancelable(true);
				attachHelper = new MapSnapshotLoader(this, uiHandler, dialogHelper);
				progressDialog = dialogHelper;
				showDialog(3, new Bundle());
			}
		}
	}

	public final void microButtonClick() {
		// Hides the keyboard, switches the buttons to voice input, and 200 ms later message 40
		// with arg1 3 shows the talk button.
		if (!requestPermission("ChatListViewActivityClickMicro", "microphone", true,
				new String[] { "android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE" },
				new ChatListMicroListener(this))) {
			return;
		}
		hideSoftInput();
		SendButtonHelper.showVoiceInput(faceButton, clipButton, this);
		Message message = uiHandler.obtainMessage();
		message.what = 40;
		message.arg1 = 3;
		uiHandler.sendMessageDelayed(message, 200L);
		SendButtonHelper.updateSendButton(sendButton, false, inputEditText, chatMode, this);
		showVoicePanel();
	}

	public final void noteButtonClick() {
		// Opens the note editor with "fromchat" 100; the note returns as request 14.
		if (!requestPermission("ChatListViewActivityClickNote", "storage", true,
				new String[] { "android.permission.READ_EXTERNAL_STORAGE" }, new ChatListNoteListener(this))) {
			return;
		}
		setupLayout(bottomLayout3);
		if (FileUtils.checkStorageSpace(this, true, 200)) {
			Intent intent = new Intent(this, NoteActivity.class);
			intent.putExtra("fromchat", 100);
			startActivityForResult(intent, 14);
		}
	}

	public final void sendTextMessage() {
		// Mode 9 sends an SMS, mode 10 a private-number text, and other modes a chat message. Only
		// the chat path goes through createAndSaveMessage, which also stores, reloads and syncs.
		String content = inputEditText.getText().toString();
		int mode = chatMode;
		if (9 == mode) {
			Logger.info("ChatListViewActivity", "press send msg button, send sms msg!");
			GaReporter.logInstallOnce(this, "privateMsg_ga", "Messages", "send_a_private_message", null);
			// A type 9 row at lock level 3 with time "0"; the SMS is sent with its row id, then
			// the count grows and the list reloads.
			ChatGroupMessage message = createMessage(content, 9, content, "", 0, 3, "0");
			PhoneCallUtil.sendSms(groupId2, content, message.id, this);
			pageSize2++;
			refreshAfterMessage(message);
			inputEditText.setText("");
		} else if (10 == mode) {
			Logger.info("ChatListViewActivity", "press send msg button, send virtual number sms msg!");
			if (!NetworkErrorHelper.checkNetwork(this)) {
				Logger.info("ChatListViewActivity",
						"press send msg button,send virtual number sms msg, abort with network failure!");
				return;
			}
			// Leaves when canUsePhone reports the number cannot be used.
			if (TelviVexUtils.canUsePhone(this, phoneBean)) {
				Logger.info("ChatListViewActivity",
						"press send msg button,send virtual number sms msg, pause or stop or configue or no minute status!");
				return;
			}
			// The service check decides; without it, the unusable-number dialog keeps the typed
			// text.
			canSend = TelviVexTableOperation.hasAvailableService("" + accountType, String.valueOf(groupId),
					"query_text");
			if (canSend) {
				ChatGroupMessage message = createMessage(content, 100, content, "", 0, 3, "0");
				pageSize2++;
				ChatActionSender.sendVirtualSms(formattedPhone, content, message.jucoreMsgId, "" + groupId, 0, "",
						this);
				refreshAfterMessage(message);
				inputEditText.setText("");
			} else {
				Logger.info(TAG, "send virtual number sms msg . no valid");
				PhoneBean bean = phoneBean;
				if (bean != null) {
					BriveToDialogs.showUnusableDialogForBean(accountType, bean, groupId2, content, this);
				} else {
					BriveToDialogs.showUnusableDialog(accountType, String.valueOf(groupOwnerId), content, this,
							groupId2);
				}
			}
		} else {
			Logger.info("ChatListViewActivity", "press send msg button, send kexin msg!");
			if (!NetworkErrorHelper.checkNetwork(this)) {
				Logger.info("ChatListViewActivity", "press send msg button, abort with network failure!");
				return;
			}
			// The emoticon codes are taken out; entries 1 and 2 of the returned map become the
			// message's two text fields.
			HashMap map = EmoticonUtils.stripEmoticonCodes(content);
			createAndSaveMessage(content, 0, (String) map.get(1), (String) map.get(2),
					0, lastLockLevel, "" + lastLockTime);
		}
	}

	public void stopPlayingAudio() {
		// Playback stops, the rows redraw, and the audio route is applied again.
		voicePlayer.reset();
		refreshVisibleItems();
		AudioRouteManager.applyAudioRoute(voicePlayer, this);
	}

	public void stopRecording() {
		// The walkie-talkie reports the recorded time, which is dispatched for the message and
		// written into the upload task together with pendingPosition.
		IWalkieTalkieInstance walkieTalkie = this.walkieTalkie;
		int walkieTime;
		if (walkieTalkie != null) {
			walkieTime = walkieTalkie.WTStopRecord();
		} else {
			walkieTime = 0;
		}
		UploadTask messageTask = this.messageTask;
		if (messageTask != null) {
			MessageDispatcher.postPhotoSizeUpdate(messageTask.messageId, walkieTime);
			UploadTask task = this.messageTask;
			task.timestamp = pendingPosition;
			task.contentLength = walkieTime;
		}
		// Recordings of one second or less are treated as too short
		if (pendingPosition > 1000) {
			updatePendingPosition();
		} else {
			refreshAfterSend();
		}
	}

	public void cancelRecording() {
		// The bottom bar is reset and isDestroyed set first, so onStop does not end this recording
		// again.
		setupLayout(bottomLayout3);
		isDestroyed = true;
		stopRecording();
		Timer refreshTimer = this.refreshTimer;
		if (refreshTimer != null) {
			refreshTimer.cancel();
			this.refreshTimer = null;
		}
		// The talk button goes back to idle and no message is the current one.
		headLayout.setTag(CLEAR_TAG);
		currentMessageRef = new DurationHolder();
	}

	public final void sendWalkieMessage() {
		// Ignores taps within one second of the previous one, and needs a network.
		if (ClickGuard.isFastClick(1000L)) {
			return;
		}
		if (!NetworkErrorHelper.checkNetwork(this)) {
			return;
		}
		hideVoicePanel();
		// With storage available, a type 18 message is created, any earlier recording and playback
		// end, and the recording starts for the new message.
		if (FileUtils.checkStorage(this, true)) {
			ChatGroupMessage message = createWalkieMessage();
			ChatGroup group = new ChatGroup(0, chatMode, groupId2, "" + groupOwnerId, accountType);
			resetWalkieState();
			stopVoicePlayback();
			currentMessageRef = new DurationHolder(message.id);
			headLayout.setTag(CLEAR_TAG);
			sendWalkieTalkie(group, message);
		}
	}

	public void showOfflineStatus() {
		// Only when the account is offline, in the status view of the current orientation.
		if (!account.online) {
			if (ChatBackgroundLoader.bgOffsetY == 1) {
				friendStatusText.setText(ws.cysano.sentry.R.string.conn_offline);
			} else {
				balanceTextView.setText(ws.cysano.sentry.R.string.conn_offline);
			}
		}
	}

	public final void initChat() {
		// The setup that needs a laid-out window, in order: account, friend, jucore instances,
		// head tips, messages, input, list updater, shares, status, receivers, service, and the
		// validity check. It may finish the screen, and the panels are set up only after that
		// check.
		initAccount();
		initFriend();
		if (sessionInstance == null) {
			sessionInstance = Jucore.getInstance().getSessionInstance();
		}
		if (walkieTalkie == null) {
			walkieTalkie = Jucore.getInstance().getWalkieTalkie();
		}
		initHeader();
		String lockContent = draftMessage;
		if (lockContent != null && !"".equals(lockContent)) {
			loadLockContent();
		} else {
			// Without a search text the first page of 10 messages loads.
			loadMessages(10, true);
		}
		initInputViews();
		initBottomBar();
		initListView();
		handleExtras(getIntent().getExtras());
		initStatusViews();
		registerReceivers();
		bindCoreService();
		checkChatValid();
		if (isFinishing()) {
			return;
		}
		initEmoticons();
		initStickers();
		initDraft();
		initWalkieTalkie();
		updateRightMenu();
	}

	public void refreshRightMenu() {
		// Refreshes the controller, re-enables the right menu, and redraws the lock icon and the
		// mode-dependent menu.
		ChatRefreshController refreshController = this.refreshController;
		if (refreshController != null) {
			refreshController.refresh();
		}
		RightMenuHelper.setMenuState(rightMenuLayout, topRightButton, true);
		refreshLockState();
		updateRightMenu();
	}

	public void resetRightMenu() {
		RightMenuHelper.setMenuState(rightMenuLayout, topRightButton, true);
	}

    public final void registerCallback(){
        // A new callback is made on every start, gets uiHandler, and is registered with the Jucore
        // instance.
        clientCallback = new MyClientInstCallback(this);
        clientCallback.registHandler(uiHandler);
        jucore = Jucore.getInstance();
        jucore.registInstCallback(clientCallback);
    }

    public void initFromPhone() {
        // Needs extras; the "fromPhoneActivity" extra decides what follows.
        fromActivity = getIntent().getExtras().getString("fromPhoneActivity");
        if ("fromPhoneActivity".equals(fromActivity)) {
            // "loop" is -1 when no call is running.
            chatVersion = getIntent().getLongExtra("loop", -1);// loop
            ChatRecordPanel.setMenuState(rightMenuLayout, topRightButton, false);
            ChatRecordPanel.setActivityState(this, true);

            clearInputDrawables();

            // Without a call, the phone-status text shows. With one, a CallTimer counts from the
            // "loop" value in the status view of the current orientation.
            if (-1 == chatVersion) {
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
            ChatRecordPanel.setMenuState(rightMenuLayout, topRightButton, false);
        }
    }

    /**
     * Sends the manifest named in the intent, if there is one.
     */
    public final void loadManifest() {
        Intent intent = getIntent();
        String manifestName = intent.getStringExtra("manifestPath");
        String documentPath = intent.getStringExtra("path");
        if (manifestName != null && !"".equals(manifestName.trim())) {
            // send manifest
            sendDocumentMessage(manifestName, documentPath);
        }
    }

    /**
     * Passes the path and title from the intent extras on.
     */
    public final void openFileWithTitle() {
        Bundle extras = getIntent().getExtras();
        String documentFilePath = extras.getString("path");
        String title = extras.getString("title");
        sendLocationMessage(documentFilePath, title);
    }

    /**
     * Sends the shared text from the intent as a message.
     */
    public final void sendShareContent() {
        if (!NetworkErrorHelper.checkNetwork(this)) {
            Logger.info("ChatListViewActivity", "press send msg button, abort with network failure!");
            return;
        }
        String json = getIntent().getStringExtra("shareContent");
        createAndSaveMessage(json, 0, json, "", 0,
                lastLockLevel, "" + lastLockTime);
    }

    /**
     * Sends the recorded file from the intent extras if it has a path and a duration.
     */
    public final void sendVoiceFile() {
        Bundle extras = getIntent().getExtras();
        String voicePath = extras.getString("path");
        long duration = extras.getLong("fileTimeDuration");
        if (DateTextUtil.isEmpty(voicePath) || 0L == duration) {
            return;
        }
        sendRecordedFile(voicePath, duration);
    }

    /**
     * 处理对方加密的消息
     */
    public void handleLockedMessage(ChatGroupMessage message) {
        // Only received level-2 text, sticker (17) and photo (2) messages are handled.
        if ((0 == message.isSelf)
                && (2 == message.lockLevel)) {
            switch (message.messageType) {
                case 0:
                case 17:
                case 2:
                    UnreadMessageHelper.showUnreadDeleteHints(listView, this);

                    // Each one adds a delete-on-read callback and counts as shown for the warning
                    // on leaving.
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
        // Status 2 shows "online"; any other status clears the line.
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
        // Never sets canSend to true; only a limited, spent plan clears it.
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
        // Only level-0 messages of the special types release rows.
        if (GroupMessageHelper.isSpecialMessageType(message) && (0 == message.lockLevel)) {
            int releaseCount = ChatGroupMessageTable.deleteBySenderObjectId(message.fileObjectId);
            pageSize2 -= releaseCount;
        }
    }

    @Override
    public void onMessageNumsChange() {
        // Message 42 is posted, and an open list dialog closes because the messages changed.
        uiHandler.sendEmptyMessage(42);
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 刷新
     */
    public final void refreshAfterMessage(ChatGroupMessage message) {
        // Reloads with pageSize2, hands the updater the new list, posts message 23, the one
        // scrollToBottom posts, and refreshes the search highlights.
        loadMessages(pageSize2, false);
        if (null != callbackHandler) {
            callbackHandler.setMessages(messageList);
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
        ChatGroupMessage lastMessage = null;

        // The old last message is kept to test whether the user was at the bottom.
        if ((null != messageList) && (messageList.size() > 0)) {
            try {
                int positon = messageList.size() - 1;
                lastMessage = messageList.get(positon);
            } catch (Exception e) {
                lastMessage = null;
            }
        }

        // Modes 2 and 3 append the message and redraw; the other modes reload the page.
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

        callbackHandler.setMessages(messageList);

        // True when the previous last message is still on screen after the change; only then is
        // message 23 posted.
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
        // The count grows before the reload, so the new row fits. A text clears the input, then
        // the message is synced and its read report requested.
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
        // Only a type 104 message still unread (-2) becomes read (-1), in memory and in the
        // database.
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
        // Binds only with both the intent and the connection set; the service is created if
        // needed.
        if ((null != serviceIntent) && (null != serviceConnection)) {
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public final void openStickerPanel() {
        // Shows the stickers once FileUtil.isAaPComplete reports true; otherwise the
        // advanced-version screen opens at page 6 for stickers.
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
        // Starts GroupDeleter for this chat's mode, group and owner.
        GroupDeleter helper = new GroupDeleter();
        helper.start(this, chatMode, groupId3, groupOwnerId);
    }

    /***
     * clean message status
     */
    public void hideStatusViews() {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();

        // Own messages hide their system button and received ones their menu button, in the
        // visible rows only.
        for (int i = 0; (i <= (last - first)); i++) {
            View currentView = listView.getChildAt(i);
            if (null != currentView) {
                ChatMessageHolder holder = (ChatMessageHolder) currentView.getTag();

                if (null != holder) {
                    ChatGroupMessage message =
                            (ChatGroupMessage) holder.menuLayout.getTag();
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

                    // The playing row flips its playing flag and is redrawn.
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

                    // The playing row flips its flag, then its audio route and route icon are
                    // redrawn.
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
                        // Own messages show a reset progress bar when they have a duration, else
                        // the duration text.
                        if (1 == message.isSelf) {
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
                            // Received messages not saved by request show the audio bar or the
                            // download text; a saved copy shows the voice bar.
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

                                // Type 104's fileTimeDuration is multiplied by 1000 before
                                // formatting; the other types are passed as they are.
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
        // When "from" is true the existing row is loaded instead.
        if (false == fromFlag) {
            if (9 == chatMode) {
                // Mode 9 needs a phone contact for the number; without one the screen finishes.
                // The group is found by the normalized number or created with the contact's name
                // and id as owner.
                Contact c = ContactStore.getContact(groupId2,
                        accountType, this);
                if (null != c) {
                    int privateChatGroupId = ChatGroupDao.findGroupId(
                            ContactNumberSaver
                                    .normalize(groupId2),
                            accountType);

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
                    groupId3 = Long.parseLong(groupId2);
                } else {
                    Logger.info(
                            TAG,
                            "contacts is null");
                    finish();
                    return;
                }
            } else if (10 == chatMode) {
                // Mode 10 finds its group by the peer and the own number, or creates one at lock
                // level 3 with no time. The owner, ids and lock settings then come from the row.
                chatGroup = ChatGroupDao.
                        findGroupByOwner(this, Long.parseLong(groupId2), groupId, chatMode, accountType);
                if (null == chatGroup) {
                    chatGroup = new ChatGroup();
                    chatGroup.authorityId = accountType;
                    chatGroup.groupType = chatMode;
                    chatGroup.groupId = groupId2;
                    chatGroup.groupOwnerId = groupId + "";
                    chatGroup.lastLockLevel = 3;
                    chatGroup.lastLockTime = 0;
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
            } else {
                // The other modes find the group by peer and mode, or create one owned by this
                // user at lock level 1, time 5.
                chatGroup = ChatGroupDao.findGroup(
                        this, Long.parseLong(groupId2), chatMode, accountType);
                if (null == chatGroup) {
                    chatGroup = new ChatGroup();
                    chatGroup.authorityId = accountType;
                    chatGroup.groupType = chatMode;
                    chatGroup.groupId = groupId2;
                    chatGroup.groupOwnerId = chatGroupIdBase
                            + "";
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

        // An unsent draft is put back with its emoticons, the cursor at its end, once the input
        // listener knows it.
        if (null != chatGroup) {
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
        // Sends only when a file id resolves: a type 103 row at lock level 3, and the send action
        // with the formatted peer and the own number.
        String content = FileIdResolver.resolve(filePath);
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
        // Message 39 carries the flag in arg1.
        Message message = uiHandler.obtainMessage();
        message.arg1 = customerFlag;
        message.what = 39;
        uiHandler.sendMessage(message);
    }

    /**
     * Hides the top layout for mode 1, otherwise shows it and places the second layout below it.
     */
    public void updateLayoutForMode(int mode) {
        // Mode 1 hides the top bar and moves the second layout to the top. Otherwise the top bar
        // comes back below which the second layout sits, except in landscape while the media panel
        // shows.
        if ((1 == mode)) {
            chatTopLayout.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            chatSecondLayout.setLayoutParams(params);
        } else {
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

        // Without a search, message 23 is posted after the change.
        if (DateTextUtil.isEmpty(draftMessage)
                && DateTextUtil.isEmpty(inputText)) {
            uiHandler.sendEmptyMessage(23);
        }
    }

    public static boolean accessAppendMessage(ChatListViewActivity activity, ChatGroupMessage message) {
        return activity.appendMessage(message);
    }

    public static int setPageSize(ChatListViewActivity activity, int pageSize) {
        activity.pageSize = pageSize;
        return pageSize;
    }

    public static int accessVolumeDrawable(ChatListViewActivity activity, int volume) {
        return activity.getVolumeDrawable(volume);
    }

    public static void accessProcessMessage(ChatListViewActivity activity, ChatGroupMessage message) {
        activity.processMessage(message);
    }

    public static void accessHandleUiMessage(ChatListViewActivity activity, Message message, boolean isRedLock) {
        activity.handleUiMessage(message, isRedLock);
    }

    public static void accessOpenRouteMap(ChatListViewActivity activity, ChatGroupMessage message) {
        activity.openRouteMap(message);
    }

    public static void accessRequestReadStatus(ChatListViewActivity activity, ChatGroupMessage message) {
        activity.requestReadStatus(message);
    }

	public static void callHandleUiAction(ChatListViewActivity activity, int action) {
		activity.handleUiAction(action);
	}

	/**
	 * For a level-0 special message, not saved by request, the rows sharing its file are deleted
	 * and the count drops by their number.
	 */
	public final void releaseFileQuota(ChatGroupMessage message) {
		if (GroupMessageHelper.isSpecialMessageType(message) && message.lockLevel == 0 && message.requestSaveFlag == 0) {
			int value = ChatGroupMessageTable.deleteByFileObjectId(message.fileObjectId);
			pageSize2 = pageSize2 - value;
		}
	}

	public static void callUpdateItem(ChatListViewActivity activity, int position) {
		activity.updateItem(position);
	}

	public final void sendSyveVia(String filePath, String message) {
		// A document that cannot be read is not sent.
		SyveViaData data = SyveViaUtils.readDocument(new File(filePath));
		if (data == null) {
			return;
		}
		// The description is the document's name and formatted size. It is written to data6 after
		// the list was reloaded, so the loaded copy is patched by hand below.
		String describeInfo = data.name + " " + SyveViaUtils.formatSize(data.size);
		ChatGroupMessage chatMessage = createAndSaveMessage(filePath, 61, message, "", 0, lastLockLevel, "" + lastLockTime);
		ChatGroupMessageTable.setStringFieldByMsgId(this, chatMessage.id, describeInfo, "data6");
		// The document's upload task uses the message, the public user id, the chat and the mode.
		actionBarHelper.addDocumentUploadTask(chatMessage, (int) callChecker.publicUserId, groupId3, chatId, chatMode, accountType);
		adapter.downloadProgress.put(chatMessage.id, 0);
		for (ChatGroupMessage item : messageList) {
			if (chatMessage.id == item.id) {
				item.fileDescribeInfo = describeInfo;
				break;
			}
		}
		if (adapter != null) {
			adapter.setMessages(messageList);
			adapter.notifyDataSetChanged();
		}
		uiHandler.sendEmptyMessage(23);
	}

	public final void sendFile(String filePath, String message) {
		// A type 60 row, whose file upload uses the lock level and time and the message's jucore
		// id.
		ChatGroupMessage chatMessage = createAndSaveMessage(filePath, 60, message, "", 0, lastLockLevel, "" + lastLockTime);
		actionBarHelper.submitTypedUploadTask(filePath, (int) callChecker.publicUserId, groupId3, lastLockLevel, chatMode, 60, chatId, groupOwnerId,
				chatMessage.jucoreMsgId, accountType, lastLockTime);
		adapter.downloadProgress.put(chatMessage.id, 0);
		uiHandler.sendEmptyMessage(23);
	}

	public void sendMmsMessage(ChatFilePaths paths) {
		// A type 102 row at lock level 3; the MMS request sends the paths from the own number to
		// the formatted peer.
		ChatGroupMessage chatMessage = createAndSaveMessage(paths.compressedPhotoPath, 102, "", "", 0, 3, "0");
		chatManager = new ChatGroupRequest(uiHandler, formattedPhone, "" + groupId, this);
		chatManager.send(paths, chatMode, chatMessage.jucoreMsgId);
	}

	public final void updateMessageData(int value) {
		// Writes the value into the pending message's data3 column.
		ChatGroupMessageTable.setLongFieldByMsgId(this, pendingMessage.id, value, "data3");
	}

	public static void callUpdateItemState(ChatListViewActivity activity, int position, boolean state) {
		activity.updateItemState(position, state);
	}

	public void onClickTalk(ChatGroupMessage message) {
		// Needs microphone and storage permission, and does nothing during a call.
		if (!requestPermission("ChatListViewActivityClickTalk", "microphone", true,
				new String[]{"android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE"},
				new ClickTalkPermissionCallback(this, message))) {
			return;
		}
		if (!AppState.getInstance().getSettings().isInCall()) {
			if (10 == chatMode) {
				// Voice mail needs its recording URL; checkRecordingUrl asks for it and returns
				// false until it is there.
				if (!checkRecordingUrl(message)) {
					return;
				}
				prepareTalkMessage(message);
				String voicePath = message.message;
				long playingId = voicePlayer.startTime;
				// Another voice mail playing is stopped first, and the state starts over for this
				// one.
				if (playingId != message.id) {
					if (0L != playingId) {
						stopPlayingVoice();
					}
					voicePlayer = new VoicePlaybackState(message.id, message.jucoreMsgId, 0L);
				}
				VoicePlaybackState state = voicePlayer;
				// A playing item pauses; one still preparing (duration 0) stops and the state
				// starts over.
				if (state.playing) {
					VoicePlaybackState.playbackInProgress = false;
					if (state.duration == 0L) {
						Logger.info(TAG, "now playing item in prepare status !! stop()");
						stopPreparingVoice();
						return;
					}
					voiceMessagePlayer.pause();
				} else {
					Logger.info(TAG, "chatTalkNowPlayingItem id = " + voicePlayer.startTime + "  **play voice");
					VoicePlaybackState current = voicePlayer;
					VoicePlaybackState.playbackInProgress = true;
					// A first play prepares the route and starts PlayVoiceRunnable on a new
					// thread; a paused one resumes.
					if (current.duration == 0L) {
						preparePlayback();
						new Thread(new PlayVoiceRunnable(this, voicePath)).start();
					} else {
						voiceMessagePlayer.start();
					}
				}
				refreshVoiceDisplay();
				ReadStatusUpdater.update(listView, voicePlayer);
			} else {
				// Other modes play walkie-talkie voice through toggleVoicePlayback.
				playTalkMessage(message);
				refreshVoiceDisplay();
			}
		} else {
			Logger.info(TAG, "chatTalkOnPhoning");
		}
	}

	public static CMCoreService.ProgressBinder setCoreService(ChatListViewActivity activity, CMCoreService.ProgressBinder binder) {
		activity.coreService = binder;
		return binder;
	}

	public final void setAppearance(boolean isEditMode) {
		// Both cases put the left margin back to 0, so the slide menu is closed either way; only
		// false also clears isMenuOpen.
		if (isEditMode) {
			inEditMode = true;
			containerLayoutParams.leftMargin = 0;
		} else {
			inEditMode = false;
			isMenuOpen = false;
			containerLayoutParams.leftMargin = 0;
		}
		contentLayout.setLayoutParams(containerLayoutParams);
	}

	public final boolean checkRecordingUrl(ChatGroupMessage cgm) {
		// Asks for the recording URL once per message: the id is marked as running, the object id
		// parsed from subPath, and false returned. A message without text whose request is running
		// also returns false; one with text returns true.
		if (DateTextUtil.isEmpty(cgm.message) && !VoiceMailDownloader.runningIds.contains(cgm.id)) {
			VoiceMailDownloader.runningIds.add(cgm.id);
			String subPath = cgm.subPath;
			VoiceMailInfo vmi = new VoiceMailInfo();
			vmi.parseObjectId(subPath);
			Jucore.getInstance().getBriveToInst().ResignCallRecordingURL(0L, (int) cgm.id, vmi.getObjectId());
			return false;
		}
		return !DateTextUtil.isEmpty(cgm.message) || !VoiceMailDownloader.runningIds.contains(cgm.id);
	}

	@Override
	public void onNewCmdMessage() {
		// Message 11 is posted, and an open list dialog closes.
		uiHandler.sendEmptyMessage(11);
		AlertDialog dialog = this.dialog;
		if (dialog != null && dialog.isShowing()) {
			this.dialog.dismiss();
		}
	}

	public static void callSetupLayout(ChatListViewActivity activity, RelativeLayout layout) {
		activity.setupLayout(layout);
	}

	public final void sendVoice(String filePath, String message) {
		// A type 3 row with the text; its upload carries the text too.
		ChatGroupMessage chatMessage = createAndSaveMessage(filePath, 3, message, "", 0, lastLockLevel, "" + lastLockTime);
		actionBarHelper.addUploadTaskWithRef(filePath, (int) callChecker.publicUserId, groupId3, lastLockLevel, chatMode, 3, chatId, groupOwnerId,
				chatMessage.jucoreMsgId, accountType, message, lastLockTime);
		adapter.downloadProgress.put(chatMessage.id, 0);
		uiHandler.sendEmptyMessage(23);
	}

	public final void releaseSavedQuota(ChatGroupMessage message) {
		// For level-0 special messages saved by request (flag 10), the rows sharing the file are
		// deleted and the count drops.
		if (GroupMessageHelper.isSpecialMessageType(message) && message.lockLevel == 0 && 10 == message.requestSaveFlag) {
			int value = ChatGroupMessageTable.deleteByFileObjectId(message.fileObjectId);
			pageSize2 = pageSize2 - value;
		}
	}

	public void updateTalkProgress(int voiceTime) {
		// voiceTime becomes the state's duration, then the visible row of the playing message is
		// updated.
		VoicePlaybackState state = voicePlayer;
		if (state != null && listView != null) {
			long displayId = state.startTime;
			Logger.info(TAG, "updateTalkPlayProgressBarAndTime begin id = " + displayId + " progress=" + voiceTime);
			voicePlayer.duration = voiceTime;
			int firstVisibl = listView.getFirstVisiblePosition();
			int lastVisibl = listView.getLastVisiblePosition();
			boolean affected = false;
			for (int j = 0; j <= lastVisibl - firstVisibl; j++) {
				View list_row = listView.getChildAt(j);
				if (list_row == null) {
					continue;
				}

				ChatMessageHolder holder = (ChatMessageHolder) list_row.getTag();
				if (holder == null) {
					continue;
				}

				// The message sits in the menu layout's tag, or in the card layout's tag for
				// cards.
				ChatGroupMessage cgm = (ChatGroupMessage) holder.menuLayout.getTag();
				if (cgm == null) {
					cgm = (ChatGroupMessage) holder.cardLayout.getTag();
				}
				if (cgm.id == displayId) {
					if (1 == cgm.isSelf) {//send
						Logger.info(TAG, "sender talk voice item update cgm.fileTimeDuration = " + cgm.fileTimeDuration + " cgm.fileProgress=" + cgm.fileProgress);
						holder.progressSeekBar.setVisibility(View.VISIBLE);
						holder.durationText.setVisibility(View.GONE);
						if (cgm.fileTimeDuration > 0) {
							// Integer percent of the played time: a voiceTime of 3 against a
							// duration of 12 gives 25.
							int percentage = voiceTime * 100 / (int) cgm.fileTimeDuration;
							holder.progressSeekBar.setProgress(percentage);
						}
						holder.systemTimeText.setText(DateUtils2.formatDuration(voiceTime));
						// At or past the end, playback stops, the bar resets, the rows redraw and
						// the state starts over.
						if (voiceTime >= cgm.fileTimeDuration) {
							VoicePlaybackState.playbackInProgress = false;
							voicePlayer.duration = 0;
							walkieTalkie.WTStopVoice(displayId);
							holder.progressSeekBar.setProgress(0);
							refreshVoiceDisplay();
							voicePlayer = new VoicePlaybackState();
						}
					} else {//receive
						Logger.info(TAG, "receiver talk voice item update cgm.fileTimeDuration = " + cgm.fileTimeDuration + " cgm.fileProgress=" + cgm.fileProgress);
						int requestSaveFlag = cgm.requestSaveFlag;
						// A saved copy (flag neither 0 nor 10) draws its own bar through
						// updateVoiceProgress.
						if (requestSaveFlag != 0 && 10 != requestSaveFlag) {
							updateVoiceProgress(cgm, holder, voiceTime, displayId);
						} else {
							if (cgm.fileTimeDuration > 0) {
								holder.audioSeekBar.setVisibility(View.VISIBLE);
								holder.downloadPercentText.setVisibility(View.GONE);
							}
							holder.mediaText.setVisibility(View.VISIBLE);
							holder.mediaText.setText(DateUtils2.formatDuration(voiceTime));
							if (cgm.fileTimeDuration > 0) {
								int percentage = voiceTime * 100 / (int) cgm.fileTimeDuration;
								Logger.info(TAG, "id = " + displayId + " progressPercentage = " + percentage + " cgm.fileTimeDuration = " + cgm.fileTimeDuration + " progress = " + voiceTime);
								holder.audioSeekBar.setProgress(percentage);
								// Plain received voice is handled for read at each step, and at
								// its end it is marked read and deleted remotely.
								VoiceReadHandler.handleVoiceReadPlain(cgm, accountType, voiceTime, this);
								if (voiceTime >= cgm.fileTimeDuration) {
									Logger.info(TAG, "receive progressbar stop");
									VoicePlaybackState.playbackInProgress = false;
									voicePlayer.duration = 0;
									walkieTalkie.WTStopVoice(displayId);
									holder.audioSeekBar.setProgress(0);
									VoiceReadHandler.markRead(cgm, this);
									refreshVoiceDisplay();
									voicePlayer = new VoicePlaybackState();
									VoiceReadHandler.markDeleteFromRemote(cgm, this);
								}
							}
						}
					}
					affected = true;
				}
			}
			// With the row off screen, the list finds the message so playback still ends, and
			// received voice is still marked read and deleted remotely.
			if (!affected) {// the playing item is not visible in the list
				for (ChatGroupMessage cgm : messageList) {
					if (cgm.id == displayId) {
						if (1 == cgm.isSelf) {
							if (voiceTime >= cgm.fileTimeDuration) {
								Logger.info(TAG, "send progressbar stop,not visible");
								stopVoicePlayback(displayId);
							}
							break;
						}
						if (cgm.fileTimeDuration > 0) {
							VoiceReadHandler.handleVoiceReadPlain(cgm, accountType, voiceTime, this);
							if (voiceTime >= cgm.fileTimeDuration) {
								int requestSaveFlag = cgm.requestSaveFlag;
								if (requestSaveFlag != 0 && 10 != requestSaveFlag) {
									Logger.info(TAG, "receive middle progressbar stop,not visible");
									stopVoicePlayback(displayId);
								} else {
									Logger.info(TAG, "receive progressbar stop,not visible");
									stopVoicePlayback(displayId);
									VoiceReadHandler.markRead(cgm, this);
									VoiceReadHandler.markDeleteFromRemote(cgm, this);
								}
							}
						}
						break;
					}
				}
			}
		}
	}

	public static void callHandleText(ChatListViewActivity activity, String text) {
		activity.handleText(text);
	}

	public void sendAddedInfoMessage(ChatFilePaths chatFilePaths) {
		// Message 35 carries the paths in obj.
		Message uiMessage = uiHandler.obtainMessage();
		uiMessage.what = 35;
		uiMessage.obj = chatFilePaths;
		uiHandler.sendMessage(uiMessage);
	}

	public static ChatGroupRequest setChatManager(ChatListViewActivity activity, ChatGroupRequest chatManager) {
		activity.chatManager = chatManager;
		return chatManager;
	}

	public void checkHasMore(int id) {
		// Message 10 ends pull-down loading when nothing older than that id is left.
		if (!ChatGroupMessageTable.hasMoreMessages(chatGroupId, id, this)) {
			uiHandler.sendEmptyMessage(10);
		}
	}

	public static void callUpdateItemProgress(ChatListViewActivity activity, int position, long value) {
		activity.updateItemProgress(position, value);
	}

	public static ConcurrentHashMap setMessageMap(ChatListViewActivity activity, ConcurrentHashMap map) {
		activity.messageMap = map;
		return map;
	}

	public final void updateTopBarLayout(boolean isEditMode) {
		// In portrait, true places the name frame between the left button and the lock; false
		// shows the edit title instead.
		if (ChatBackgroundLoader.bgOffsetY == 1) {
			friendInfoFrame.setVisibility(View.VISIBLE);
			centerLayout.setVisibility(View.GONE);
			if (isEditMode == true) {
				RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rp.addRule(RelativeLayout.CENTER_IN_PARENT);
				rp.addRule(RelativeLayout.LEFT_OF, R.id.chat_lock_linearlayout);
				rp.addRule(RelativeLayout.RIGHT_OF, R.id.chat_top_left_btn);
				friendInfoFrame.setLayoutParams(rp);
				ChatRecordPanel.arrangeLayouts(friendInfoFrame, centerLayout, chatTopLayout, this);
				chatEditTitleText.setVisibility(View.GONE);
			} else {
				friendInfoFrame.setVisibility(View.GONE);
				chatEditTitleText.setVisibility(View.VISIBLE);
			}
		} else {
			// In landscape, the center layout plays the name frame's part; with false it is
			// anchored between the edit buttons and hidden.
			friendInfoFrame.setVisibility(View.GONE);
			centerLayout.setVisibility(View.VISIBLE);
			if (isEditMode == true) {
				RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rp.addRule(RelativeLayout.CENTER_IN_PARENT);
				rp.addRule(RelativeLayout.LEFT_OF, R.id.chat_lock_linearlayout);
				rp.addRule(RelativeLayout.RIGHT_OF, R.id.chat_top_left_btn);
				centerLayout.setLayoutParams(rp);
				ChatRecordPanel.arrangeLayouts(friendInfoFrame, centerLayout, chatTopLayout, this);
				chatEditTitleText.setVisibility(View.GONE);
			} else {
				RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rp.addRule(RelativeLayout.CENTER_IN_PARENT);
				rp.addRule(RelativeLayout.LEFT_OF, R.id.chat_edit_top_right_btn);
				rp.addRule(RelativeLayout.RIGHT_OF, R.id.chat_edit_top_left_btn);
				centerLayout.setLayoutParams(rp);
				centerLayout.setVisibility(View.GONE);
				chatEditTitleText.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setMessageList(ChatGroupMessageList list) {
		messageList = list;
	}

	public final void parsePhoneNumber(String phoneNumber) {
		// The country code is derived for every mode; only mode 10 goes on to build the formatted
		// number.
		phoneCountryCode = PhoneNumbers.getCountryCode(phoneNumber);
		// Only mode 10 (a private number's chat) gets a formatted number, "countryCode|rest".
		if (10 == chatMode) {
			// For example, a North American "4155550100" becomes "1|4155550100". Other numbers are
			// split by the wrapper into country code and remainder; a number it cannot wrap leaves
			// formattedPhone as it was.
			if (PhoneNumbers.isNorthAmericanNumber(phoneNumber)) {
				formattedPhone = "1|" + phoneNumber;
			} else {
				PSTNPhoneNumber number = new PhoneNumberWrapper().wrap(phoneNumber, phoneCountryCode);
				if (number != null) {
					formattedPhone = number.countryCode + "|" + number.remainNum;
				} else {
					Logger.info(TAG, "wrapPSTNPhoneNumber is null . phoneNumber=" + phoneNumber);
				}
			}
		}
	}

	public final void sendReadReport(ChatGroupMessage message) {
		// Only text messages send a read report.
		if (message.messageType == 0) {
			new MessageSendTask(message.jucoreMsgId, this).send();
		}
	}

	public final void sendMediaFile(String filePath, MediaFileInfo info) {
		boolean original = info.isOriginal;
		Integer state = 0;
		ChatGroupMessage chatMessage;
		if (original) {
			chatMessage = createAndSaveMessage(filePath, 4, "", "", 0, lastLockLevel, "" + lastLockTime);
			actionBarHelper.submitTypedUploadTask(filePath, (int) callChecker.publicUserId, groupId3, lastLockLevel, chatMode, 4, chatId, groupOwnerId,
					chatMessage.jucoreMsgId, accountType, lastLockTime);
			adapter.downloadProgress.put(chatMessage.id, state);
		} else {
			chatMessage = createAndSaveMessage(filePath, 4, "", "", 0, lastLockLevel, "" + lastLockTime);
			actionBarHelper.submitTypedUploadTask(filePath, (int) callChecker.publicUserId, groupId3, lastLockLevel, chatMode, 4, chatId, groupOwnerId,
					chatMessage.jucoreMsgId, accountType, lastLockTime);
			adapter.downloadProgress.put(chatMessage.id, state);
		}
		// data2 records 1 for an original and 2 otherwise.
		long dataValue = info.isOriginal ? 1L : 2L;
		ChatGroupMessageTable.setLongFieldByMsgId(this, chatMessage.id, dataValue, "data2");
		uiHandler.sendEmptyMessage(23);
	}

	public final void onClickRoute(ChatGroupMessage message) {
		// Needs location permission and the account's map flag. With the "CN" domain an
		// unavailable dialog shows; with the in-app map the route screen opens for the sender's
		// position.
		if (!requestPermission("ChatListViewActivityClickRoute", "location", true,
				new String[]{"android.permission.ACCESS_FINE_LOCATION"}, new ClickRoutePermissionCallback(this, message))) {
			return;
		}
		if (account.mapEnabled) {
			if ("CN".equals(RegionInfo.getInstance(this).domainName)) {
				MapUtil.showUnavailableDialog(this);
			} else if (app4.hasMaps) {
				pendingIntent = new Intent(this, GoogleMapV2RouteActivity.class);
				String subPath = message.subPath;
				pendingIntent.putExtra("senderPosition", subPath);
				pendingIntent.putExtra("cgm", message);
				startActivity(pendingIntent);
			}
			// Either way, the location counts as viewed and read, and message 11 is posted.
			LocationMessageHelper.markViewed(message, this);
			GroupMessageHelper.markRead(message, this);
			uiHandler.sendEmptyMessage(11);
		}
	}

	public void updateMessageDuration(ChatFilePaths paths) {
		// sendPreparedMessage stored the duration in fileType. The type 5 row keeps it in data3
		// and in memory, its shared progress starts at -1, and the message is attached to the
		// paths for the conversion.
		int duration = paths.fileType;
		ChatGroupMessage chatMessage = createAndSaveMessage(paths.videoCompressPath, 5, paths.videoCompressDataPath, "", 0, lastLockLevel, "" + lastLockTime);
		long id = chatMessage.id;
		long durationValue;
		long fileTimeDuration = durationValue = duration;
		ChatGroupMessageTable.setLongFieldByMsgId(this, id, durationValue, "data3");
		chatMessage.fileTimeDuration = fileTimeDuration;
		ChatListViewAdapter.sharedProgress.put(chatMessage.id, -1);
		paths.chatMessage = chatMessage;
	}

    public final void setInputEnabled(boolean enable){
        // Enabling makes the field focusable by touch. Disabling also updates the send button and
        // makes it unclickable.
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
        // Types 2 and 1 both create a type 2 photo and queue its upload with the chat's
        // original-photo setting; the progress entry is keyed by chatId.
        if (2 == type) {
            //message construction, entering the database
            message = createAndSaveMessage(managerBean.originalPhotoPath, 2, "", "", type, lastLockLevel, lastLockTime + "");
            actionBarHelper.addUploadTask(managerBean.originalPhotoPath, (int) callChecker.publicUserId, groupId3, lastLockLevel, chatMode, 2, chatId, groupOwnerId,
                    message.jucoreMsgId, accountType, lastLockTime, chatGroup.sendOriginalPhoto);
            if (adapter != null) {
                Map<Long, Integer> downloadProgress = adapter.downloadProgress;
                if (downloadProgress != null) {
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

        // The compressed photo is also saved to the shared album with the chat, the owner and the
        // sender's kexin id.
        AlbumDataTableOperation.saveSharedAlbumItem(groupId3, chatMode, managerBean.compressedPhotoPath, message.jucoreMsgId, this, groupOwnerId, Long.parseLong(message.kexinId), 0, 0);

        uiHandler.sendEmptyMessage(23);

    }

    public final void setBottomLayout(RelativeLayout layout) {
        // Full width, wrap height, pinned to the bottom.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.setLayoutParams(params);
    }

    public final void showBottomBar(int bottomMode) {

        // The bottom bar is placed above the media panel, which shows pinned to the bottom. Mode 1
        // shows the banner, 2 the faces and 3 the talk layout.
        toggleLayout(bottomLayout3, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        chatMediaLayout.setVisibility(View.VISIBLE);
        chatMediaLayout.setLayoutParams(params);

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

        // In landscape the top bar hides to leave room.
        if (2 == ChatBackgroundLoader.bgOffsetY) {
            updateLayoutForMode(1);
        }
    }

    public void markMessageRead(long jucoreMsgId) {
        // While the keyguard is locked nothing is marked read.
        if (ActivityStateUtil.isKeyguardLocked(this)){
            Logger.info(TAG, "in system lock . msgId = " + jucoreMsgId);
            return;
        }
        for (ChatGroupMessage msgItem : messageList) {
            if (msgItem.id == jucoreMsgId) {
                // Only received messages of these types can be marked.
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
                    // An unread message (-2) sends a read receipt to its sender, except in modes 9
                    // and 10, then becomes read (-1), gets its read time, and its lock countdown
                    // is ended when due.
                    if (msgItem.isReadedFlag == -2) {
                        if (9 != chatMode && 10 != chatMode) {
                            ChatFileSync.sendReadReceipt(msgItem, Long.parseLong(msgItem.kexinId));
                        }
                        ChatGroupMessageTable.setLongFieldByMsgId(this, msgItem.id, -1L, "isReadedFlag");
                        msgItem.isReadedFlag = -1;
                        ChatGroupMessageTable.setLongFieldByMsgId(this, msgItem.jucoreMsgId, DateUtils2.currentUnixSeconds(), msgItem.kexinId);
                        MessageLockHelper.endLockWhenTimeIsUp(msgItem, this);

                        // Message 11 is posted only when none is queued, so marking many messages
                        // posts it once.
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
        // Mode 10 shows the talk button, the other modes the keyboard.
        chatTalkHelper.reset();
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

        // A file that yields no paths is not sent.
        ChatFilePaths managerBean = FileUtil.loadPhotoItem(recordedFilePath);
        if (managerBean != null) {
            // A type 18 row whose upload task uses the message; the recorded time goes into data3
            // and into memory.
            ChatGroupMessage message = createAndSaveMessage(managerBean.webDirPath, 18, "", "", 0, lastLockLevel, lastLockTime + "");
            message.fileTimeDuration=recordedTime;

            actionBarHelper.createMessageUploadTask(message, (int) callChecker.publicUserId, groupId3, chatMode, groupOwnerId, accountType);

            ChatGroupMessageTable.setLongFieldByMsgId(this, message.id, recordedTime, "data3");

            adapter.downloadProgress.put(chatId, 0);

            uiHandler.sendEmptyMessage(23);

        }
    }

    public void updateSelectionUi(int selectedCount, int countList) {


        // With no messages, each call flips the select-all state and the button text.
        if (messageList.size() == 0) {
            if (allSelected) {

                allSelected = false;
                if (adapter != null) {
                    adapter.setAllSelected(true);
                }
                editTopLeftButton.setText(R.string.chat_edit_unselect);
            } else {

                allSelected = true;
                if (adapter != null) {
                    adapter.setAllSelected(false);
                }

                editTopLeftButton.setText(R.string.chat_list_clear_all);
            }
        } else {
            // All rows selected: the next tap clears the selection. For 10 loaded with 10
            // selected, allSelected is false and the button reads "unselect"; with 4 selected it
            // is true.
            if (selectedCount == messageList.size()) {
                allSelected = false;

                if (adapter != null) {
                    adapter.setAllSelected(true);
                }
                editTopLeftButton.setText(R.string.chat_edit_unselect);
            } else {
                allSelected = true;
                if (adapter != null) {
                    adapter.setAllSelected(false);
                }

                editTopLeftButton.setText(R.string.chat_list_clear_all);
            }
        }

        // With nothing selected, the delete control is made unclickable. That is normalSmsInnerLayout in
        // mode 9 and deleteLayout otherwise.
        if (selectedCount == 0) {

            if (9 == chatMode) {
                normalSmsInnerLayout.setClickable(false);
                normalSmsInnerLayout.setBackgroundResource(R.drawable.chat_bt_delete_no);
                normalSmsDeleteText.setTextColor(getResources().getColor(R.color.chat_delete_forward_text_no));
                normalSmsDeleteCountText.setTextColor(getResources().getColor(R.color.chat_delete_forward_text_no));
            } else {
                deleteLayout.setClickable(false);
            }
        } else {
            if (9 == chatMode) {
                normalSmsInnerLayout.setClickable(true);
                normalSmsInnerLayout.setBackgroundResource(R.drawable.chat_bt_delete);
                normalSmsDeleteText.setTextColor(getResources().getColor(R.color.chat_delete_forward_text));
                normalSmsDeleteCountText.setTextColor(getResources().getColor(R.color.chat_delete_forward_text));
            } else {
                deleteLayout.setClickable(true);
            }
        }
        // forwardLayout accepts clicks only when countList is above zero.
        if (countList == 0) {
            forwardLayout.setClickable(false);
        } else {
            forwardLayout.setClickable(true);
        }
    }

    public final synchronized void onInputTextChanged(String text){
        // Mode 0 reports typing at most once every five seconds: the gate closes after a sync and
        // message 17 opens it again. The same length twice sends nothing.
        if (!autoScroll || text == null) {
            return;
        }
        if (fontSize == text.length()) {
            return;
        }
        if(chatMode == 0) {
            ChatFileSync.startSync(groupId3);
            autoScroll = false;
            uiHandler.sendEmptyMessageDelayed(17, 5000L);
            fontSize = text.length();
        }
    }

    public final void sendPreparedMessage(String videoPathFile, int videoTime, int messageType, String filePath) {
        // The paths carry the upload file, its duration in fileType and the message type; type 2
        // also carries the thumbnail path.
        filePaths = new ChatFilePaths();
        filePaths.buildVideoPaths();
        filePaths.uploadFilePath = videoPathFile;

        filePaths.fileType = videoTime;
        filePaths.messageType = messageType;

        if (2 == messageType) {
            filePaths.emptyString = filePath;
        }

        VideoThreeGpConvertTask videoThreeGpConvertTask = new VideoThreeGpConvertTask(this);
        // Except for type 2, a thumbnail is saved and the row created before the conversion task
        // runs.
        if (2 != messageType) {
            videoThreeGpConvertTask.saveVideoThumbnail(filePaths.uploadFilePath, filePaths.videoCompressPath);
            updateMessageDuration(filePaths);
        }
        videoThreeGpConvertTask.execute(new ChatFilePaths[]{filePaths});

    }

    public void stopVoicePlayback(long voiceId) {
        // Playback stops for that id and the state starts over.
        VoicePlaybackState.playbackInProgress=false;
        voicePlayer.duration = 0L;

        walkieTalkie.WTStopVoice(voiceId);
        voicePlayer = new VoicePlaybackState();
    }

    public void scrollToPosition(final int position) {
        // The scroll runs once the list has processed its pending layout.
        listView.post(new PhoneNumberFormatter(this,position));
    }

    // Builds the message and inserts it into the database
    public ChatGroupMessage createMessage(String typeContent, int type, String msgHexinId,
                                          String msgObjectId, int dataType, int progress, String autoNumber) {
        ChatGroupMessage message = null;
        long jucoreMsgId = 0;
        int messageType = 0;

        // Chats other than SMS get a jucore id and send state 10; SMS gets id 0 and state 4.
        if (9 != chatMode) {
            jucoreMsgId = Jucore.getInstance().getMessageInstance().AllocMessageID();
            messageType = 10;
        } else {
            jucoreMsgId = 0L;
            messageType = 4;
        }

        message = ChatGroupMessage.getInstance(typeContent, type, 1, groupId2, messageType, progress,
                chatGroupId, sessionId, msgHexinId, dataType, msgObjectId, autoNumber, jucoreMsgId);
        // The row is inserted and its id kept in chatId and in the message. The list is not
        // reloaded here.
        chatId = ChatGroupMessageTable.insertMessageForAuthority(message, this, accountType);
        message.id = chatId;
        Logger.info("chatListViewActivity+++++++++++++++++ jucoreMsgId", jucoreMsgId + "");
        return message;
    }

    public void highlightMessage(ChatGroupMessage msg) {

        int startPosition = listView.getFirstVisiblePosition();
        int endPositon = listView.getLastVisiblePosition();
        int count = endPositon - startPosition;
        for (int i = 0; i <= count; i++) {

            View itemView = listView.getChildAt(i);
            if (itemView != null) {
                ChatMessageHolder holder = (ChatMessageHolder) itemView.getTag();
                if (holder != null) {
                    ChatGroupMessage message = (ChatGroupMessage) holder.menuLayout.getTag();
                    // The visible row of that message gets the clicked gift background.
                    if (message.id == msg.id) {
                        holder.sendStatusIcon.setBackgroundResource(R.drawable.chat_gift_click);
                    }
                }
            }

        }
    }

    public void cleanupSendFiles(ChatFilePaths managerBean) {

        // Runs after the conversion: the upload is queued, the progress entry starts at 0, the
        // video goes to the shared album with its duration, and message 23 is posted.
        String uploadFilePath = managerBean.uploadFilePath;
        ChatGroupMessage cgm = managerBean.chatMessage;

        int fileTime = managerBean.fileType;

        //upload
        actionBarHelper.addMessageUploadTask(cgm, (int) callChecker.publicUserId, groupId3, chatMode, groupOwnerId, accountType);

        if (adapter != null) {
            Map<Long, Integer> downloadProgress = adapter.downloadProgress;
            if (downloadProgress != null) {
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
        switch (chatMode) {
            case 0:
                // The condition holds for types 0 and 17 only; a type 2 photo is not synced. Mode
                // 0 syncs to the friend, mode 1 as own or other by ownership, and modes 2 and 3 as
                // own. Other modes sync nothing.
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
        // The lock tip is shown or hidden.
        if (visible) {
            lockIllustrateLayout.setVisibility(View.VISIBLE);
        } else {
            lockIllustrateLayout.setVisibility(View.GONE);
        }
        clearPendingState();
    }

    public final void cancelFileDownload(ChatGroupMessage msg) {

        final long fileTranferId = msg.fileObjectId;
        // A progress of -2 means the transfer has not started, so there is nothing to cancel.
        if (-2 != msg.fileProgress) {
            UploadTaskFactory actionBarHelper_temp = new UploadTaskFactory();
            actionBarHelper_temp.submitUploadTaskById(fileTranferId);
        }
    }

    public final void handleVideoUri(Uri mUri) {
        // The Uri is consumed: duration and path are read, and a path that cannot be found is only
        // logged.
        imageUri = null;
        int videoTime = VideoUtil.getVideoDuration(this, mUri);
        String photoPath = VideoUtil.getPathFromUri(this, mUri);
        if (photoPath == null) {
            Logger.info(TAG, "dealVideo path Null");
        } else {
            sendPreparedMessage(photoPath, videoTime, 3, "");
        }

    }

    public final void openGroupMessage(ChatGroup group, ChatGroupMessage cgm) {
        // Starts a recording: the flags reset, the upload task is created for the message, the
        // talk action is sent to the message sender, and the 200 ms timer starts.
        isDestroyed=false;
        pendingPosition = 0;
        firstLoad2 = true;
        pendingMessage = cgm;

        messageTask = actionBarHelper.createGroupUploadTask(group, cgm, (int) callChecker.publicUserId);
        MessageSender.send(new PlayVoiceTask(messageTask, PlayVoiceTask.ACTION_TALK, cgm.id));

        startRefreshTimer();
    }

    @Override
    public void onCmdMessageReceived() {
        // Message 15 is posted.
        if (null != uiHandler) {
            uiHandler.sendEmptyMessage(15);
        }
    }

    public final void setDeleteFlag(int remoteDelete, long msgId) {
        // Sets the remote-deletion state of the first message with that jucore id, then redraws.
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
        // A different item stops the one playing first and redraws it, then the state starts over
        // for the tapped one.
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

        // Playing pauses and records the read progress; otherwise the route is set and the voice
        // plays, from the stream or from its file.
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
        // Only received level-2 text, sticker and photo messages get the timer.
        if ((null != cgm) && (null != uiHandler) && (0 == cgm.isSelf)) {
            if (2 == cgm.lockLevel) {

                if (cgm.messageType == 0 || 17 == cgm.messageType
                        || 2 == cgm.messageType) {
                    Message msg = uiHandler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putSerializable("cgm", cgm);
                    msg.setData(data);
                    msg.what = 25;
                    // Message 25 carries the message, and the delay is in seconds: 30 becomes
                    // 30000 milliseconds.
                    uiHandler.sendMessageDelayed(msg, delayTime* 1000);
                }
            }
        }
    }

    public final void dealAdvancedLockMessage(Message msg,boolean isRedLock) {

        Bundle b = msg.getData();
        ChatGroupMessage lockedMessage = (ChatGroupMessage) b.getSerializable("cgm");
        // The row is flagged 10 (burned). A pending read receipt is sent now as a red-lock receipt
        // and removed, so sendPendingReadReceipts does not send it again.
        ChatGroupMessageTable.setDeleteFlagByKexin(this, lockedMessage.jucoreMsgId, 10, Long.parseLong(lockedMessage.kexinId));
        if (pendingReadMsgs.containsKey(lockedMessage.jucoreMsgId)) {
            ChatFileSync.sendRedLockReadReceipt(Long.parseLong(lockedMessage.kexinId), lockedMessage.jucoreMsgId);
            Logger.info(TAG, "receiver send readed cmd in red lock  msgId=" + lockedMessage.jucoreMsgId);
            pendingReadMsgs.remove(Long.valueOf(lockedMessage.jucoreMsgId));
            if(null != deleteOnReadCallback) {
                deleteOnReadCallback.onDelete();
            }
        } else {
            Logger.info(TAG,"not in deleteOnReadSet .jucoreMsgId = "+lockedMessage.jucoreMsgId);
        }
        // Only a red lock posts message 11.
        if (isRedLock){
            Log.i(TAG + "dealAdvancedLockMessage" ,pageSize2 + "");
            uiHandler.sendEmptyMessage(11);
        }

    }

    public final void handleTalkTouch(int action) {
        switch (action) {

            // A press shows the pressed background. When the button is idle (tag 0) a recording
            // starts; the press time is kept either way.
            case MotionEvent.ACTION_DOWN:

                talkBackgroundLayout.setBackgroundResource(R.drawable.chat_talk_click_bj);

                int activeState = (Integer) headLayout.getTag();
                if (0 == activeState) {
                    placeholderTextView.setText(getResources().getString(R.string.Key_6085_stop_talk_2));

                    sendVoiceMessage();
                }

                lastClickTime = new Date().getTime();
                break;
            case MotionEvent.ACTION_UP:
                long now = new Date().getTime();
                // A hold of more than two seconds ends the recording on release. A short tap keeps
                // it running (tag 1), and the next short release ends it. For a press at 0 and a
                // release at 2500, the recording ends.
                if ((now - lastClickTime) > 2000L) {
                    cancelRecording();
                } else {

                    int currentState = (Integer) headLayout.getTag();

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

	public void onPresenceChanged(int result, long friendUserId, String pres) {
		Logger.info(TAG, "fromPhoneActivity = " + fromActivity + " kexinData.isOnline=" + account.isOnline + " chatGroupGroupIdLong=" + groupId3
				+ " status=" + result + " friendUserId=" + friendUserId);
		// A chat opened from a call only refreshes the call status.
		if ("fromPhoneActivity".equals(fromActivity)) {
			updatePhoneStatus();
			return;
		}

		// Offline: the status line reads "offline".
		if (!account.isOnline) {
			if (ChatBackgroundLoader.bgOffsetY == 1) {
				friendStatusText.setText(R.string.conn_offline);
			} else {
				balanceTextView.setText(R.string.conn_offline);
			}   //end if
			return;
		}   //end if

		// Only mode 0 acts, and only for its own friend's answers.
		if (1 != chatMode && 3 != chatMode) {
			if (chatMode == 0 && friendUserId == groupId3) {
				setOnlineInfo(result, pres);
			}   //end if
			return;
		}   //end if

		// single chat or call secret
		if ((chatGroupIdBase != groupOwnerId)) {
			//compare the user status
			int friendCode;
			if (friendUserId < groupOwnerId) {
				friendCode = -1;
			} else if (friendUserId == groupOwnerId) {
				friendCode = 0;
			} else {
				friendCode = 1;
			}   //end if

		}   //end if
		return;
	}   //end public void onPresenceChanged(int result, long friendUserId, String pres)

	public final void setOnlineInfo(int result, String pres) {
		// Without presence text the status follows the result. Presence status 3 clears the line.
		if (StringUtil.isEmpty(pres)) {
			updateConnectionStatus(result);
		} else {
			int status = new ClientInfo().parseStatus(pres);
			Logger.info(TAG, "setOnlineInfo  presenceStatus = " + status);
			if (3 != status) {
				updateConnectionStatus(result);
			} else {
				if (ChatBackgroundLoader.bgOffsetY == 1) {
					friendStatusText.setText("");
				} else {
					balanceTextView.setText("");
				}
			}
		}   //end if
	}   //end public final void setOnlineInfo(int result, String pres)

	//update phonenumber
	public final void updatePhoneNumberInfo(PhoneBean myPhoneBean, Callplan callplan) {
		// Minutes and days left are clamped at 0. For example, 100 minutes with 30 in and 80 out
		// gives 0, not -10.
		if (callplan != null && myPhoneBean != null) {
			int remainMinutes = callplan.maxTotalMinutes - callplan.usedMinutesIn - callplan.usedMinutesOut;
			remainMinutes = remainMinutes < 0 ? 0 : remainMinutes;
			int remainDays = DateFormats.millisToDays((long) myPhoneBean.expireTime);
			remainDays = remainDays < 0 ? 0 : remainDays;
			String originPackageName = myPhoneBean.hasCustomName() ? myPhoneBean.getCustomName() : myPhoneBean.getPhoneNumber();
			String packageName = originPackageName + "\n";

			// An unlimited plan shows the unlimited text in place of the texts left; 0 days left
			// uses the expired text.
			if (isUnlimitedPlan(callplan)) { // unlimited
				String unlimited = getResources().getString(R.string.private_unlimited_text);
				if (remainDays == 0) { // expired
					String phoneNumberPackagePromption = getResources().getString(R.string.pn_chat_slide_menu_phone_number_package_expired,
							"" + (remainMinutes), unlimited);
					phoneNumberPackagePromption = packageName + phoneNumberPackagePromption;
					slideMenuPhonePackageText.setText(phoneNumberPackagePromption);
				} else {
					String phoneNumberPackagePromption = getResources().getString(R.string.pn_chat_slide_menu_phone_number_package,
							"" + (remainMinutes), unlimited, "" + remainDays);
					phoneNumberPackagePromption = packageName + phoneNumberPackagePromption;
					slideMenuPhonePackageText.setText(phoneNumberPackagePromption);
				}   //end if
			} else {//limited
				int remainCredits = callplan.maxTotalTexts - callplan.usedTextsIn - callplan.usedTextsOut;
				remainCredits = remainCredits < 0 ? 0 : remainCredits;
				if (remainDays == 0) { // expired
					String remainingMinutesHint = getResources().getString(
							R.string.pn_chat_slide_menu_phone_number_package_expired, "" + (remainMinutes), "" + (remainCredits));
					remainingMinutesHint = packageName + remainingMinutesHint;
					slideMenuPhonePackageText.setText(remainingMinutesHint);
				} else {
					String remainingMinutesHint = getResources().getString(R.string.pn_chat_slide_menu_phone_number_package,
							"" + (remainMinutes), "" + (remainCredits), "" + remainDays);
					remainingMinutesHint = packageName + remainingMinutesHint;
					slideMenuPhonePackageText.setText(remainingMinutesHint);
				}   //end if

			}   //end if
		}   //end if
	}   //end public final void updatePhoneNumberInfo(PhoneBean myPhoneBean, Callplan callplan)

	public final String pickNonEmpty(String firstChoice, String secondChoice) {
		// Falls back to the built-in background resource name when both strings are empty.
		if (firstChoice != null && !"".equals(firstChoice)) {
			return firstChoice;
		} else if (secondChoice != null && !"".equals(secondChoice)) {
			return secondChoice;
		} else {
			return "R.drawable.chat_background_01";
		}   //end if
	}   //end public final String pickNonEmpty(String firstChoice, String secondChoice)

	@Override
	public void onSendMessage(String fromPhone, String toPhone, long msgId, int msgType, int kexinId, DownloadAdapter downloadAdapter,
							  ChatGroupMessage cgm) {
		// Only results for this mode count. Types 3 and 2 pass the message as given; the other
		// types read the stored row again. Both go to the handler as message 12.
		if (chatMode == msgType) {
			pageSize2++;
			if (3 == msgType || 2 == msgType) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putSerializable("downloadAdapter", downloadAdapter);
				message.setData(bundle);
				message.obj = cgm;
				message.arg1 = msgType;
				message.what = 12;
				uiHandler.sendMessage(message);
			} else {
				ChatGroupMessage sendMsg = ChatGroupMessageTable.getMessageByMsgIdAndKexin(ChatListViewActivity.this, msgId, kexinId, cgm.kexinId);
				// main to UI
				Message message = new Message();

				Bundle bundle = new Bundle();
				bundle.putSerializable("downloadAdapter", downloadAdapter);
				message.setData(bundle);

				message.obj = sendMsg;
				message.arg1 = msgType;
				message.what = 12;
				uiHandler.sendMessage(message);
			}   //end if
		}   //end if
	}   //end public void onSendMessage(String fromPhone, String toPhone, long msgId, int msgType, int kexinId, DownloadAdapter downloadAdapter, ChatGroupMessage cgm)

	@Override
	public boolean onMessage(ChatGroup chatGroup, ChatGroupMessage message) {
		// check this message belong to this view or not
		if (null == this.chatGroup) {
			return false;
		}
		if (chatGroup == null || message == null) {
			return false;
		}   //end if

		int chatGroupType = chatGroup.groupType;
		if ((this.chatMode != chatGroupType) || (!this.chatGroup.groupId.equals(chatGroup.groupId) || (!this.chatGroup.groupOwnerId
				.equals(chatGroup.groupOwnerId)))) {
			return false;
		}   //end if

		pageSize2++;
		ChatGroupMessage sendMsg = ChatGroupMessageTable.getMessageByMsgIdAndKexin(ChatListViewActivity.this, message.jucoreMsgId,
				chatGroup.authorityId, message.kexinId);
		// main to UI
		Message msg = new Message();
		msg.obj = sendMsg;
		msg.arg1 = chatGroup.groupType;
		msg.what = 12;
		uiHandler.sendMessage(msg);
		return true;
	}   //end public boolean onMessage(ChatGroup chatGroup, ChatGroupMessage message)

	@Override
	public void onBriveToMsgNumsChange(int totalMsgNums, ChatGroup chatGroup) {
		if (this.chatGroup == null || chatGroup == null) {
			return;
		}   //end if

		// Only changes for this chat count: the count grows by the new total, message 11 is
		// posted, and an open dialog closes.
		if (chatMode != chatGroup.groupType || (!this.chatGroup.groupId.equals(chatGroup.groupId)) ||
				(!this.chatGroup.groupOwnerId.equals(chatGroup.groupOwnerId))) {
			return;
		}   //end if

		pageSize2 = pageSize2 + totalMsgNums;
		Logger.info(TAG + "UPDATE_LISTVIEW_HANDLER Callback For BriveTo ", pageSize2 + "");
		//send message to uithread
		uiHandler.sendEmptyMessage(11);
		if ((dialog != null) && (dialog.isShowing())) {
			dialog.dismiss();
		}   //end if
	}   //end public void onBriveToMsgNumsChange(int totalMsgNums, ChatGroup chatGroup)

	@Override
	public void onBriveToSms(byte result, long jucoreMsgId) {
		// Message 36 carries the result byte and the jucore id.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putByte("result", result);
		bundle.putLong("jucoreMsgId", jucoreMsgId);
		message.setData(bundle);
		message.what = 36;
		uiHandler.sendMessage(message);
	}   //end public void onMessageResult(byte result, long jucoreMsgId)

	//set UI parameters of each control according the layout type
	public final void setupLayout(RelativeLayout relativeLayout) {
		// Pins the bar, closes the media panel (in landscape, restoring the top bar), and puts the
		// input buttons back to their closed state and touch feedback.
		setBottomLayout(relativeLayout);

		if ((ChatBackgroundLoader.bgOffsetY == 2) && (chatMediaLayout.getVisibility() == View.VISIBLE)) {
			if (chatMediaLayout.getVisibility() == View.VISIBLE) {
				chatMediaLayout.setVisibility(View.GONE);
			}   //end if
			updateLayoutForMode(0);
		}   //end if

		if (ChatBackgroundLoader.bgOffsetY == 1) {
			chatMediaLayout.setVisibility(View.GONE);
		}   //end if

		// the panel is closed: the clip button's next tap opens it again
		SendButtonHelper.setClipButtonState(clipButton, true, this);
		//add touch feedback to some buttons
		SendButtonHelper.addTouchFeedback(clipButton, true, this);
		SendButtonHelper.addTouchFeedbackKeepColor(faceButton, true, this);
		SendButtonHelper.addSendTouchFeedback(sendButton2, true, inputEditText, chatMode, ChatListViewActivity.this);
	}   //end public final void setupLayout(RelativeLayout relativeLayout)

	public final void applyLayoutParams(RelativeLayout relativeLayout, boolean isCennter) {
		// Full width; without isCennter the bar sits above the media panel.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (!isCennter) {
			layoutParams.addRule(RelativeLayout.ABOVE, R.id.chat_media);
		}   //end if
		relativeLayout.setLayoutParams(layoutParams);
	}   //end public final void applyLayoutParams(RelativeLayout relativeLayout, boolean isCennter)

	public final void queryFriendPresence(long userId) {
		// Asks for one friend's presence.
		long[] friendIds = new long[1];
		friendIds[0] = userId;
		clientInstance.QueryFriendsPresence(0L, 0, friendIds, friendIds.length);
	}   //end public final void queryFriendPresence(long userId)

	public void refreshIfMatch(long groupId, long ownerId) {
		// Refreshes only when both ids match this chat.
		if (this.groupId3 == groupId && this.groupOwnerId == ownerId) {
			refreshBriveToStatus();
		}   //end if
	}   //end public void refreshIfMatch(long groupId, long ownerId)

	/**
	 * Handles the content shared into this chat from other screens.
	 *
	 * @param bundle
	 */
	public final void handleShareIntent(final Bundle bundle) {
		// Each share type is checked on its own, so one bundle can start several shares.
		if (null == bundle) {
			return;
		}   //end if

		albumType = bundle.getString("albumType");
		if (albumType != null && !"".equals(albumType)) {
			new ShareMediaTask().execute(bundle);
		}   //end if

		noteShareType = bundle.getString("message_params_note_share_type");
		if ((noteShareType != null) && !"".equals(noteShareType)) {
			shareNote();
		}   //end if

		videoShareType = bundle.getString("message_params_video_share_type");
		if ((videoShareType != null) && !"".equals(videoShareType)) {
			shareVideo();
		}   //end if

		documentShareType = bundle.getString("message_params_document_share_type");
		if ((documentShareType != null) && !"".equals(documentShareType)) {
			shareDocument();
		}   //end if

		passwordManagerShareType = bundle.getString("message_params_password_manager_share_type");
		if ((passwordManagerShareType != null) && !"".equals(passwordManagerShareType)) {
			// A password entry is sent as text; shared pictures with it go out as album type "1".
			sharePasswordEntry();
			ArrayList arrayList = bundle.getParcelableArrayList("datas");
			if (arrayList != null && arrayList.size() > 0) {
				albumType = "1";
				new ShareMediaTask().execute(bundle);
			}   //end if
		}   //end if

		talkShareType = bundle.getString("message_params_talk_share_type");
		if (!StringUtil.isEmpty(talkShareType)) {
			shareTalk();
		}   //end if
	}   //end public final void handleShareIntent(final Bundle bundle)

	//get data from db find 10 or load 20 records
	public final void loadMessages(int pageSize, boolean isLoadPage) {
		// A new list is made on every call, so holders of the old one must be handed this one. The
		// empty keyword takes the plain path; otherwise the name matches load once and paging
		// follows.
		messageList = new ChatGroupMessageList();
		if (StringUtil.isEmpty(keyword)) {
			messageList.loadMessages(ChatListViewActivity.this, chatGroupId, pageSize, accountType, isLoadPage);
		} else {
			if (firstLoad) {
				firstLoad = false;
				messageList.loadMessagesByName(ChatListViewActivity.this, chatGroupId, keyword, accountType);
				this.pageSize2 = messageList.size();
			} else {
				messageList.loadMessagesPage(ChatListViewActivity.this, chatGroupId, pageSize, accountType);
			}   //end if

		}   //end if
		// The adapter gets the list and burned messages leave the pending receipts.
		refreshMessageAdapter();
		cleanupPendingReads();
	}   //end public final void loadMessages(int pageSize, boolean isLoadPage)

	//create message and add to db for each send message
	public ChatGroupMessage createAndSaveMessage(String fromAccount, int percentage, String photoName, String thumbBytes,
			int fileTimeDuration, int lockLevel, String mark) {
		// The arguments go to createMessage in the same order: content, message type, two text
		// fields, data type, lock level and lock time. onMessageSent then stores, reloads and
		// syncs.
		ChatGroupMessage chatGroupMessage = createMessage(
				fromAccount, 
				percentage, 
				photoName, 
				thumbBytes, 
				fileTimeDuration, 
				lockLevel,
				mark);

		onMessageSent(chatGroupMessage);
		return chatGroupMessage;
	}   //end public ChatGroupMessage createAndSaveMessage(String fromAccount, int percentage, String photoName, String thumbBytes, int fileTimeDuration, int lockLevel, String mark)

	// send local stick picture
	public void sendImageMessageFromPath(String path) {
		if (path != null && !"".equals(path)) {//local file path
			// The character before the extension and the extension are replaced by ".png":
			// "/stickers/smile2.jpg" becomes "/stickers/smile.png". The message is a type 17
			// sticker.
			String basePath = path.substring(0, path.lastIndexOf(".") - 1);
			String originalPath = basePath + ".png";
			
			String text = getResources().getString(R.string.chat_stick_msg_content);
			createAndSaveMessage(text, 17
					, originalPath, "", 0, lastLockLevel, "" + lastLockTime);
		}   //end if

	}   //end public void sendImageMessageFromPath(String path)

	//whether is the unlimited plan or not
	public final boolean isUnlimitedPlan(Callplan callplan) {
		// A plan is unlimited when its product id is one of the two listed ids; an empty id is
		// limited.
		return !StringUtil.isEmpty(callplan.productId) && ((callplan.productId.equals("ST_AND_IAP_CALLINGPLAN_11"))
				|| (callplan.productId.equals("ST_AND_NEWCALLINGPLAN_01")));
	}   //end public final boolean isUnlimitedPlan(Callplan callplan)

	// close the keyboard
	public void hideKeyboard(Activity activity, View edittext) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the input method is active and a view is given.
		if (imm.isActive() && edittext != null) {
			imm.hideSoftInputFromWindow(edittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}   //end if		
	}   //end public void hideKeyboard(Activity activity, View edittext)

	//cancel downloading
	public final void cancelDownload(ChatGroupMessage chatGroupMessage) {
		long fileObjectId = chatGroupMessage.fileObjectId;
		//not started the downloading and loading
		boolean isDownStarted = !(-2 == chatGroupMessage.fileProgress);
		if (isDownStarted) {
			new DownloadAdapter().compositCancelDownloadTask(fileObjectId);
		}   //end if
	}   //end public final void cancelDownload(ChatGroupMessage chatGroupMessage)

	//sent request to the backgound to load the file
	public void playVoiceMessage(long jucoreMsgId, String voicePath) {
		// play local voice
		if (!walkieTalkie.WTPlayVoice(jucoreMsgId)) {
			PlayVoiceTask playVoiceTask = new PlayVoiceTask(PlayVoiceTask.ACTION_PLAY_FILE, voicePath, jucoreMsgId);
			MessageSender.post(playVoiceTask);
		}   //end if
	}   //end public void playVoiceMessage(long jucoreMsgId, String voicePath)

	//update the player process
	public final void updateVoiceProgress(ChatGroupMessage chatGroupMessage, ChatMessageHolder holder, int progress, long jucoreMsgId) {
		if (chatGroupMessage.fileTimeDuration > 0) {
			holder.voiceSeekBar.setVisibility(View.VISIBLE);
		}   //end if

		int fileProgress = chatGroupMessage.fileProgress;

		holder.bottomSubText.setVisibility(View.VISIBLE);
		holder.bottomSubText.setText(DateUtils2.formatDuration(progress));

		if (chatGroupMessage.fileTimeDuration > 0) {
			// Integer percent of the played time. At or past the end, playback stops and the state
			// starts over.
			int percentage = progress * 100 / (int) chatGroupMessage.fileTimeDuration;
			Logger.info(TAG, "id = " + jucoreMsgId + " progressPercentage = " + percentage + " cgm.fileTimeDuration = " + chatGroupMessage.fileTimeDuration
					+ " progress = " + progress);
			holder.voiceSeekBar.setProgress(percentage);

			if (progress >= chatGroupMessage.fileTimeDuration) { // finished play
				Logger.info(TAG, "receive progressbar stop");
				VoicePlaybackState.playbackInProgress = false;
				voicePlayer.duration = 0;
				walkieTalkie.WTStopVoice(jucoreMsgId);
				holder.voiceSeekBar.setProgress(0);
				refreshVoiceDisplay();
				voicePlayer = new VoicePlaybackState();
			}   //end if
		}   //end if
	}   //end public final void updateVoiceProgress(ChatGroupMessage chatGroupMessage, ChatMessageHolder holder, int progress, long jucoreMsgId)

	//return the Drawable of the volume value
	public final int getVolumeDrawable(int volume) {
		// Levels 0 to 10 each have an image; any other value shows level 0.
		switch (volume) {
		case 0:
			return R.drawable.chat_talk_volume_0;
		case 1:
			return R.drawable.chat_talk_volume_1;
		case 2:
			return R.drawable.chat_talk_volume_2;
		case 3:
			return R.drawable.chat_talk_volume_3;
		case 4:
			return R.drawable.chat_talk_volume_4;
		case 5:
			return R.drawable.chat_talk_volume_5;
		case 6:
			return R.drawable.chat_talk_volume_6;
		case 7:
			return R.drawable.chat_talk_volume_7;
		case 8:
			return R.drawable.chat_talk_volume_8;
		case 9:
			return R.drawable.chat_talk_volume_9;
		case 10:
			return R.drawable.chat_talk_volume_10;

		default:
			return R.drawable.chat_talk_volume_0;
		}   //end switch (volume)
	}   //end public final int getVolumeDrawable(int volume)

	public void clearPendingState() {}   //end public void clearPendingState()

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}   //end public boolean onDown(MotionEvent arg0)

	@Override
	public void onLoadMore() {

	}   //end public void onLoadMore()

	@Override
	public void onLongPress(MotionEvent arg0) {

	}   //end public void onLongPress(MotionEvent arg0)

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}   //end public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3)

	@Override
	public void onShowPress(MotionEvent arg0) {

	}   //end public void onShowPress(MotionEvent arg0)

	public final void resetMediaPanel() {}   //end public final void resetMediaPanel()

	public final void resetInputPanel() {}   //end public final void resetInputPanel()

	// Members the merged pieces call under names none of them declares. Most are the static
	// accessors the listener and handler classes use; the rest are steps of the screen, each done
	// with the fields and the methods above.

	public static ChatGroupMessageList getMessageList(ChatListViewActivity activity) {
		return activity.messageList;
	}

	public static ChatListViewAdapter getAdapter(ChatListViewActivity activity) {
		return activity.adapter;
	}

	public static String getAlbumType(ChatListViewActivity activity) {
		return activity.albumType;
	}

	public static ConcurrentHashMap<Long, ChatGroupMessage> getMessageMap(ChatListViewActivity activity) {
		return activity.messageMap;
	}

	public static ConcurrentHashMap<Long, ChatGroupMessage> getSelectedMessages(ChatListViewActivity activity) {
		return activity.messageMap;
	}

	public static ConcurrentHashMap<Long, ChatGroupMessage> setSelectedMessages(ChatListViewActivity activity,
			ConcurrentHashMap<Long, ChatGroupMessage> selected) {
		activity.messageMap = selected;
		return selected;
	}


	public static void refreshAdapter(ChatListViewActivity activity) {
		activity.refreshAdapter();
	}

	public static void reloadMessages(ChatListViewActivity activity) {
		activity.reloadMessages();
	}

	public static void loadMessages(ChatListViewActivity activity, int pageSize, boolean isLoadPage) {
		activity.loadMessages(pageSize, isLoadPage);
	}

	public static void notifyListChanged(ChatListViewActivity activity) {
		// Redraws only once an adapter exists.
		if (activity.adapter != null) {
			activity.adapter.notifyDataSetChanged();
		}
	}

	public static boolean tryAddMessage(ChatListViewActivity activity, ChatGroupMessage message) {
		return activity.appendMessage(message);
	}

	/** Select mode's top bar: the select-all / clear-all button and the one that leaves the mode. */
	public static Button getForwardButton(ChatListViewActivity activity) {
		return activity.editTopLeftButton;
	}

	public static Button getDeleteButton(ChatListViewActivity activity) {
		return activity.editTopRightButton;
	}

	public static ImageView getMessageImage(ChatListViewActivity activity) {
		return activity.lockImage;
	}

	/** The delete and forward bar of select mode; mode 9 shows its own delete bar instead. */
	public static LinearLayout getPopupLayout(ChatListViewActivity activity) {
		return activity.editBottomLayoutTop;
	}

	public static RelativeLayout getLockHintLayout(ChatListViewActivity activity) {
		return activity.normalSmsLayout;
	}

	public static TextView getSingleCountText(ChatListViewActivity activity) {
		return activity.normalSmsDeleteCountText;
	}

	public static TextView getSelectedCountText(ChatListViewActivity activity) {
		return activity.deleteCountText;
	}

	public static TextView getLockableCountText(ChatListViewActivity activity) {
		return activity.forwardCountText;
	}

	/** False puts the edit title in the top bar (select mode), true the chat's name again. */
	public static void applyCollapsed(ChatListViewActivity activity, boolean collapsed) {
		activity.updateTopBarLayout(collapsed);
	}

	public static void runGroupRefresh(ChatListViewActivity activity) {
		activity.refreshChatList();
	}

	/** The in-memory side of ChatGroupMessageTable.updateMessageStatus: the recall state of that jucore id. */
	public static void setMessageStatus(ChatListViewActivity activity, int status, long jucoreMsgId) {
		if (activity.messageList == null) {
			return;
		}
		for (ChatGroupMessage message : activity.messageList) {
			if (message.jucoreMsgId == jucoreMsgId) {
				message.isDeleteFromRemote = status;
			}
		}
	}

	/** allSelected true means the next select-all tap selects everything, so not all rows are selected now. */
	public static boolean isSendable(ChatListViewActivity activity) {
		return activity.allSelected;
	}

	public static boolean setClearAllShown(ChatListViewActivity activity, boolean shown) {
		activity.allSelected = shown;
		return shown;
	}

	/**
	 * Reloads with pageSize2, then posts message 23.
	 */
	public static void showListBottom(ChatListViewActivity activity) {
		activity.loadMessages(activity.pageSize2, false);
		activity.scrollToBottom();
	}

	/** Message 17, five seconds after a typing sync: typing may start the next one. */
	public static boolean setNeedRefresh(ChatListViewActivity activity, boolean needRefresh) {
		activity.autoScroll = needRefresh;
		return needRefresh;
	}

	/** The map snapshot loader the location dialog (dialog 3) and handler message 18 work with. */
	public static MapSnapshotLoader getMessageLoader(ChatListViewActivity activity) {
		return activity.attachHelper;
	}

	public static MapSnapshotLoader getChatFileHelper(ChatListViewActivity activity) {
		return activity.attachHelper;
	}

	/** The location is known: the snapshot is sent. */
	public static void onMessagesLoaded(ChatListViewActivity activity) {
		activity.sendAttachment();
	}

	public static void handleMessageFlag(ChatListViewActivity activity, Message msg, boolean isRedLock) {
		activity.dealAdvancedLockMessage(msg, isRedLock);
	}

	/** Message 27, three seconds after showLoadingDialog: the dialog closes and the title is rebuilt. */
	public static void refreshHeader(ChatListViewActivity activity) {
		Dialog dialog = activity.progressDialog;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		activity.initChatSession();
	}

	/** Mode 10's number lookup; message 37 takes the name it found. */
	public static NumberLookupThread getLockManager(ChatListViewActivity activity) {
		return activity.chatGroupSyncTask;
	}

	public static void refreshTitle(ChatListViewActivity activity) {
		activity.updateTitleText();
	}

	/**
	 * Message 40, posted by the clip (arg1 1), face (2) and microphone (3) buttons once the
	 * keyboard is hidden: the attachment panel, the faces, or the talk button shows.
	 */
	public static void onMessagesRemoved(ChatListViewActivity activity, int button) {
		if (1 == button) {
			callShowMorePanel(activity);
		} else if (2 == button) {
			callShowEmojiPanel(activity);
		} else if (3 == button) {
			callShowVoicePanel(activity);
		}
	}

	public static void updateFooter(ChatListViewActivity activity) {
		// Ends the bottom loading indicator when the list exists.
		if (activity.listView != null) {
			activity.listView.stopLoadMore();
		}
	}

	/** After a pull-down load the list's header goes back. */
	public static void restoreScroll(ChatListViewActivity activity) {
		activity.listView.stopRefresh();
		activity.listView.resetHeader();
	}

	/** Message 43, every 200 ms while recording: the talk volume image. */
	public static ImageView getStatusImage(ChatListViewActivity activity) {
		return activity.talkVolumeImage;
	}

	public static int adjustPosition(ChatListViewActivity activity, int volume) {
		return activity.getVolumeDrawable(volume);
	}

	/** The three top-bar layouts ChatRecordPanel arranges, as adjustLayout takes them. */
	public static RelativeLayout getRecordTopLayout(ChatListViewActivity activity) {
		return activity.friendInfoFrame;
	}

	public static RelativeLayout getRecordMiddleLayout(ChatListViewActivity activity) {
		return activity.centerLayout;
	}

	public static RelativeLayout getRecordBottomLayout(ChatListViewActivity activity) {
		return activity.chatTopLayout;
	}

	public static void refreshUserStatus(ChatListViewActivity activity) {
		activity.updateChatterCount();
	}

	public static void loadFromDatabase(ChatListViewActivity activity) {
		activity.loadMessages(activity.pageSize2, false);
	}

	/** The chat's session as a message cancel names it: its chat group row. */
	public static GroupState getChatSession(ChatListViewActivity activity) {
		GroupState session = new GroupState();
		// Only the type and the chat group row id are filled in.
		session.type = activity.chatMode;
		session.sessionId = activity.chatGroupId;
		return session;
	}

	/** Mode 10's peer number and own number, as sendMmsMessage and sendTextFile pass them. */
	public static String getFriendName(ChatListViewActivity activity) {
		return activity.formattedPhone;
	}

	public static long getGroupId(ChatListViewActivity activity) {
		return activity.groupId;
	}

	public static ChatGroupRequest setChatGroupRequest(ChatListViewActivity activity, ChatGroupRequest request) {
		activity.chatManager = request;
		return request;
	}

	public static ChatGroupRequest getChatManager(ChatListViewActivity activity) {
		return activity.chatManager;
	}

	public static boolean isSendAllowed(ChatListViewActivity activity) {
		return activity.queryTextPermission();
	}

	/** A resent message becomes the newest one: the list is reloaded to show it last. */
	public static void refreshLastMessage(ChatListViewActivity activity, ChatGroupMessage message) {
		activity.refreshAfterMessage(message);
	}

	/** The route button of a received location. */
	public static void onRightButtonClick(ChatListViewActivity activity, ChatGroupMessage message) {
		activity.onClickRoute(message);
	}

	/** A voice mail's call-back button: a private call to the peer. */
	public static void runGroupAction(ChatListViewActivity activity) {
		activity.startPrivateCall();
	}

	/** Scrolls the list to the message. */
	public static void showGroupMessage(ChatListViewActivity activity, ChatGroupMessage message) {
		if (activity.listView == null || activity.messageList == null) {
			return;
		}
		for (int i = 0; i < activity.messageList.size(); i++) {
			if (activity.messageList.get(i).id == message.id) {
				activity.listView.setSelection(i);
				return;
			}
		}
	}

	/**
	 * Steps around deleting one message, as refreshMessageList does them for each selected one.
	 * Own messages: before, the unfinished upload is cancelled; after, the rows sharing its file
	 * go too; after a recall, the rows sent from that file.
	 */
	public static void onMessageDeleting(ChatListViewActivity activity, ChatGroupMessage message) {
		activity.cancelFileDownload(message);
	}

	public static void onMessageDeleted(ChatListViewActivity activity, ChatGroupMessage message) {
		activity.releaseFileQuota(message);
	}

	public static void onMessageReviewed(ChatListViewActivity activity, ChatGroupMessage message) {
		activity.releaseMessageCount(message);
	}

	public static void dispatchMessageB(ChatListViewActivity activity, ChatGroupMessage message) {
		activity.cancelFileDownload(message);
	}

	public static void dispatchMessageK(ChatListViewActivity activity, ChatGroupMessage message) {
		activity.releaseFileQuota(message);
	}

	/** Received messages: before, the unfinished download is cancelled; after, the saved copies sharing its file go. */
	public static void showMessage(ChatListViewActivity activity, ChatGroupMessage message) {
		activity.cancelDownload(message);
	}

	public static void dispatchMessageJ(ChatListViewActivity activity, ChatGroupMessage message) {
		activity.releaseSavedQuota(message);
	}

	public static void removeMessageFromList(ChatListViewActivity activity, ChatGroupMessage message) {
		// Removes the first loaded row with the message's id and redraws; the database is not
		// changed here.
		if (activity.messageList == null) {
			return;
		}
		Iterator<ChatGroupMessage> iterator = activity.messageList.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().id == message.id) {
				iterator.remove();
				break;
			}
		}
		activity.refreshAdapter();
	}

	/** The bar ChatOptionsListener sets up before the editor opens: the one every click resets. */
	public static RelativeLayout getOverlayTipLayout(ChatListViewActivity activity) {
		return activity.bottomLayout3;
	}

	public static void applyOverlayTipLayout(ChatListViewActivity activity, RelativeLayout layout) {
		activity.setupLayout(layout);
	}

	public static void runStickerAction(ChatListViewActivity activity) {
		// Shows the premium dialog.
		AccountDialogs.showPremiumDialog(activity);
	}

	/** The lock level and lock time chosen last. */
	public static int getLastIndex(ChatListViewActivity activity) {
		return activity.lastLockLevel;
	}

	public static int getListPosition(ChatListViewActivity activity) {
		return activity.lastLockTime;
	}

	public static void goBack(ChatListViewActivity activity) {
		activity.confirmExitOrDelete();
	}

	/** The new-message tip and the flag that lets it show. */
	public static RelativeLayout getTipLayout(ChatListViewActivity activity) {
		return activity.newMessageTipLayout;
	}

	public static boolean setTipShown(ChatListViewActivity activity, boolean shown) {
		activity.showNewMessageTip = shown;
		return shown;
	}

	public static void handleTalkTouchOf(ChatListViewActivity activity, int action) {
		activity.handleTalkTouch(action);
	}

	public static CMCoreService.ProgressBinder setCoreServiceBinder(ChatListViewActivity activity,
			CMCoreService.ProgressBinder binder) {
		return setCoreService(activity, binder);
	}

	public static CMCoreService.ProgressBinder getCoreServiceBinder(ChatListViewActivity activity) {
		return activity.coreService;
	}

	/** The account state; its settings say whether typing is reported. */
	public static AppState getNetworkManager(ChatListViewActivity activity) {
		return activity.account;
	}

	public static void runSearch(ChatListViewActivity activity, String text) {
		activity.onInputTextChanged(text);
	}

	/** The button SendButtonHelper turns into the send button while there is text. */
	public static Button getEmojiButton(ChatListViewActivity activity) {
		return activity.sendButton;
	}

	/** Typing closes the lock time list if it is open. */
	public static void runLockSecondary(ChatListViewActivity activity) {
		PopupWindow popup = activity.locksecondPopupWindow;
		if (popup != null && popup.isShowing()) {
			activity.dismissLockPopup();
		}
	}

	// A permission asked for by a button was granted: the button's action runs again.
	public static void onMuteConfirmed(ChatListViewActivity activity) {
		activity.voiceButtonClick();
	}

	public static void onLockConfirmed(ChatListViewActivity activity) {
		activity.cameraButtonClick();
	}

	public static void onDeleteConfirmed(ChatListViewActivity activity) {
		activity.videoCameraButtonClick();
	}

	public static void onExportConfirmed(ChatListViewActivity activity) {
		activity.vcardButtonClick();
	}

	public static void onPinConfirmed(ChatListViewActivity activity) {
		activity.saveButtonClick();
	}

	public static void runOAction(ChatListViewActivity activity) {
		activity.mapButtonClick();
	}

	public static void onBlockConfirmed(ChatListViewActivity activity) {
		activity.blockController.blockByCountryCode(activity.accountType);
	}

	public static void onMarkReadConfirmed(ChatListViewActivity activity) {
		activity.markMessagesRead();
	}

	/**
	 * Runs once, on the first window focus: the setup that needs the laid-out window (slide menu
	 * widths, gestures, the container's size for the background), and initChat.
	 */
	public final void initViews() {
		initMenuLayout();
		initScaleDetector();
		initChat();
		if (isFinishing()) {
			return;
		}
		// The container's size is known only after layout, which is why this runs on first focus;
		// the background is then cropped to it.
		backgroundWidth = chatListContainer.getWidth();
		backgroundHeight = chatListContainer.getHeight();
		loadChatBackground();
		onPauseHook();
	}

	/** The slide menu; toggleSlideMenu and setAppearance move the content through containerLayoutParams. */
	public final void initMenuLayout() {
		initSlideMenu();
		// toggleSlideMenu and setAppearance change these same params object.
		containerLayoutParams = contentLayoutParams;
	}

	/** The head's tips: the unread tip is the new-message tip, its first row the call bar. */
	public final void initHeader() {
		initUnreadTip();
		initBriveToExpireViews();
		// The unread tip's views serve as the new-message tip, and its first row as the call bar.
		newMessageTipLayout = noticeLayout;
		newMessageTipCloseIcon = removeImageView;
		newMessageTipContent = unreadTipLine2Layout;
		callBar = callLayout;
	}

	/** setupLayout pins the bottom bar as initChatViews does; the face tab shows the emoji panel. */
	public final void initBottomBar() {
		// The bottom bar is the chat bottom layout, and the face panel is the face layout.
		bottomLayout3 = chatBottomLayout;
		bottomBarLayout = faceLayout;
	}

	/** The landscape title views, the portrait typing line, the title (initChatSession) and the status text. */
	public final void initStatusViews() {
		// The landscape status and name views and the portrait typing line get their second names,
		// then the title and status are filled in.
		balanceTextView = friendLandscapeStatusText;
		bottomStatusText = friendTypingText;
		chatFriendNameTextLand = friendLandscapeNameText;
		headerText = chatFriendNameText;
		initChatSession();
		updateChatterCount();
	}

	/** The talk button (its tag holds the recording state) and its label, then the talk view and mode 10's player. */
	public final void initWalkieTalkie() {
		// headLayout must be set before initTalkView writes its tag, and placeholderTextView
		// before resetTalkButton reads it.
		headLayout = talkLayout;
		placeholderTextView = (TextView) findViewById(R.id.chat_talk_info_textview);
		initTalkView();
		initVoiceMailPlayer();
	}

	public final void setupTouchListener() {
		setupTalkTouchListener();
	}

	/**
	 * The steps initChat names, done by the setup above: account, friend, the messages of a search
	 * hit, the input, the list, the shares in the extras, receivers, the service, and the check
	 * that the chat can still be used.
	 */
	public final void initAccount() {
		kexinApp = (KexinApp) getApplication();
		// app4 and kexinApp are the same application object.
		app4 = kexinApp;
		account = AppState.getInstance(this);
		accountType = account.getUserId();
		callChecker = account.getUserProfile();
		chatGroupIdBase = callChecker.userId;
	}

	public final void initFriend() {
		loadFriend();
	}

	public final void loadLockContent() {
		reloadMessages();
	}

	public final void initInputViews() {
		setupSendButton();
	}

	public final void initListView() {
		initMediaManager();
	}

	public final void handleExtras(Bundle extras) {
		handleShareIntent(extras);
	}

	public final void registerReceivers() {
		// onStart already registers one, so normally nothing happens here.
		if (broadcastReceiver != null) {
			return;
		}
		broadcastReceiver = new ChatListViewActivityBroadcastReceiver(this);
		broadcastReceiver.register();
	}

	public final void bindCoreService() {
		// onStart's startCoreService already made a connection, so normally this returns at once.
		if (serviceConnection != null) {
			return;
		}
		initServiceIntent();
		bindCallService();
	}

	public final void checkChatValid() {
		// A missing group finishes the screen; otherwise the circle and number checks run.
		if (null == chatGroup) {
			finish();
			return;
		}
		checkOldCircle();
		checkNumberSupport();
	}

	/** The face panel stays closed until the face button opens it. */
	public final void initEmoticons() {
		emojiPanel = new EmojiPanel();
		faceLayout.setVisibility(View.GONE);
	}

	/** The sticker panel loads its stickers when it is first shown (showMenu). */
	public final void initStickers() {
		stickerLayout.setmChatListViewActivity(this);
		stickerLayout.setVisibility(View.GONE);
	}

	public final void initDraft() {
		applyDraftText();
	}

	public final void updateRightMenu() {
		updateViewsForGroupType();
	}

	public final void refreshLockState() {
		updateLockIcon();
	}

	/** The chat is open: its unread count and the friend's go to zero. */
	public final void notifyChatOpened() {
		resetGroupUnread();
		loadFriend();
	}

	/**
	 * The chat's ids for the message listeners, the text settings, then the first page of
	 * messages (the messages around a search hit when one was opened) and the shared updater.
	 */
	public final void initListAdapter() {
		targetId = groupId3;
		circleId = groupId3;
		subChatId = groupOwnerId;
		circleName = chatGroup != null ? chatGroup.groupName : null;
		textSettings = ChatTextSettings.load(this, accountType);
		// A search hit loads from the hit; otherwise the first page loads with pageSize2.
		if (searchMessageId != null && 0L != searchMessageId) {
			reloadMessages();
		} else {
			loadMessages(pageSize2, true);
		}
		initMediaManager();
	}

	/** After a reload, a selection in select mode keeps only the messages still listed. */
	public final void restoreEditSelection() {
		pruneStaleMessages();
	}

	public final void wrapPstnNumber(String number) {
		parsePhoneNumber(number);
	}

	public final void startCoreService() {
		// A new intent and connection are made, and the service is started.
		initServiceIntent();
		startService(serviceIntent);
	}

	public final void releaseResources() {
		// The timer and the voice-mail player are released before the session.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		if (voiceMailPlayer != null) {
			voiceMailPlayer.release();
			voiceMailPlayer = null;
		}
		releaseSession();
	}

	public final void refreshMessageAdapter() {
		refreshAdapter();
	}

	/** A burned message (isDeleteFromRemote 10) has no read receipt left to send. */
	public final void cleanupPendingReads() {
		if (messageList == null) {
			return;
		}
		for (ChatGroupMessage message : messageList) {
			// Only burned messages (10) leave the pending receipts.
			if (10 == message.isDeleteFromRemote) {
				pendingReadMsgs.remove(message.jucoreMsgId);
			}
		}
	}

	/** After the messages reload (and on resume) the new-message tip follows them, once its views exist. */
	public final void onPauseHook() {
		updateUnreadTip();
	}

	public final void updateUnreadTip() {
		// Needs the tip views (after initHeader) and a list.
		if (newMessageTipLayout != null && messageList != null) {
			refreshNewMessageTip();
		}
	}

	public final void refreshNoticeVisibility() {
		updateUnreadTip();
	}

	public final void hideUnreadTip() {
		showNewMessageTip = false;
		if (newMessageTipLayout != null) {
			newMessageTipLayout.setVisibility(View.GONE);
		}
	}

	/** The lock-level tip shows until it has been seen once (markLockTipShown), not in modes 9 and 10. */
	public final void refreshTopTips() {
		if (lockIllustrateLayout != null) {
			// Hidden in modes 9 and 10, and once it has been seen.
			boolean show = 9 != chatMode && 10 != chatMode && isLockTipFirstTime();
			lockIllustrateLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/** A new background was chosen: it is drawn, and the tips follow. */
	public final void showChatTips() {
		loadChatBackground();
		refreshTopTips();
	}

	public final void updateListPosition(int pageSize) {
		if (listView != null && messageList != null) {
			// The index is capped at the row count: with 10 asked and 6 rows, row 6 is selected.
			listView.setSelection(Math.min(pageSize, messageList.size()));
		}
	}

	public final void onListRefreshed() {
		refreshSearchResult();
	}

	public final void onListPositionChanged(int position) {
		if (listView != null) {
			listView.setSelection(position);
		}
	}

	/** Fewer rows than asked for means the oldest message is loaded: pull-down loading ends (message 10). */
	public final void onPageSizeChanged(int pageSize) {
		// Fewer rows than asked, or no list, posts message 10.
		if (messageList == null || messageList.size() < pageSize) {
			uiHandler.sendEmptyMessage(10);
		}
	}

	public final void updateMessageCount(int count) {
		messageCount = count;
		// The count also becomes the next page size.
		pageSize2 = count;
	}

	public final void refreshTimeView() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public final void scrollToBottom() {
		if (uiHandler != null) {
			uiHandler.sendEmptyMessage(23);
		}
	}

	public final int getListBottomPosition() {
		// With no rows the result is -1.
		return listView == null ? 0 : listView.getCount() - 1;
	}

	public final void loadMoreMessages() {
		onRefresh();
	}

	public final void updateTitleBar() {
		updateTitleText();
	}

	public final boolean isTelviVexChat() {
		return 10 == chatMode;
	}

	/** Every loaded incoming message of the types markMessageRead reports is marked read. */
	public final void markMessagesRead() {
		if (messageList == null) {
			return;
		}
		for (ChatGroupMessage message : messageList) {
			// Each message's row id is passed to markMessageRead(long), which compares it with the
			// row ids.
			markMessageRead(message.id);
		}
	}

	/**
	 * A read lock-level-2 message got its countdown (handler message 26): its read receipt waits
	 * in pendingReadMsgs with the seconds left until dealAdvancedLockMessage burns it.
	 */
	public final void updateCreateGroupMessage(ChatGroupMessage message) {
		// A message already pending keeps its entry; a new one gets its seconds left, or 0 when
		// none are known.
		if (message == null || pendingReadMsgs.containsKey(message.jucoreMsgId)) {
			return;
		}
		Integer remaining = readTimeFlagSet.get(message.jucoreMsgId);
		pendingReadMsgs.put(message.jucoreMsgId, remaining != null ? remaining : 0);
	}

	/** A lock-level-2 voice played to its end counts as shown for the warning on leaving (confirmExitOrDelete). */
	public final void onLockedMessagePlayed(long id) {
		if (messageList == null) {
			return;
		}
		for (ChatGroupMessage message : messageList) {
			// Only the first match counts.
			if (message.id == id) {
				ReadDeleteTracker.markShownForReadDelete(message);
				break;
			}
		}
	}

	// The input bar and its panels
	public final void hideSoftInput() {
		hideKeyboard(this, inputEditText);
	}

	public final void showVoicePanel() {
		if (chatTalkHelper != null) {
			chatTalkHelper.showTalk();
		}
	}

	public final void switchToKeyboard() {
		if (chatTalkHelper != null) {
			chatTalkHelper.showKeyboard();
		}
	}

	/** The media panel with its tabs (photo, video, audio, note, sticker, gift, contact, document, location). */
	public final void showMorePanel() {
		// The media tabs show, and the faces and stickers hide.
		chatMediaLayout.setVisibility(View.VISIBLE);
		chatMediaTabLayout.setVisibility(View.VISIBLE);
		faceLayout.setVisibility(View.GONE);
		stickerLayout.setVisibility(View.GONE);
	}

	public final void showEmojiPanel() {
		// The faces show in the media panel, without its tabs.
		chatMediaLayout.setVisibility(View.VISIBLE);
		chatMediaTabLayout.setVisibility(View.GONE);
		stickerLayout.setVisibility(View.GONE);
		faceLayout.setVisibility(View.VISIBLE);
	}

	public final void showStickerPanel() {
		showMenu();
	}

	/** The media panel (the tabs and the faces) and the stickers below the input close. */
	public final void hideBottomPanels() {
		chatMediaLayout.setVisibility(View.GONE);
		stickerLayout.setVisibility(View.GONE);
	}

	/** A recording starts: the keyboard and the panels make way for the talk view. */
	public final void hideVoicePanel() {
		hideSoftInput();
		hideBottomPanels();
	}

	public final void toggleLayout(RelativeLayout layout, boolean isCenter) {
		applyLayoutParams(layout, isCenter);
	}

	/** The voice/send button: not while the screen is busy or the account deactivated. */
	public final boolean canSendMessage() {
		// Without a profile, only isBusy decides.
		return !isBusy && (callChecker == null || !callChecker.getDeactivated(this));
	}

	public final void setSendButtonEnabled(boolean enabled) {
		if (sendButton != null) {
			// Both enabled and clickable follow the flag.
			sendButton.setEnabled(enabled);
			sendButton.setClickable(enabled);
		}
	}

	/** The saved draft back in the input, with its emoticons. */
	public final void loadDraft() {
		// Only a non-empty draft is restored.
		if (chatGroup != null && !DateTextUtil.isEmpty(chatGroup.unsendMsg)) {
			inputEditText.setText(EmoticonUtils.addEmoticons(this, chatGroup.unsendMsg));
			inputEditText.setSelection(inputEditText.length());
		}
	}

	/** Handler message 13's wait; message 27 closes it. */
	public final void showLoadingDialog() {
		LoadingDialog loading = new LoadingDialog(this);
		// Cancelable by back; message 27 closes it.
		loading.setCancelable(true);
		progressDialog = loading;
		loading.show();
	}

	public final void showDeleteDialog() {
		CustomDialog cd = new CustomDialog(this);
		cd.setTitle(R.string.info);
		cd.showMessageResource(R.string.chat_delete_msg_dialog_msg);
		cd.setPositiveButton(R.string.ok, new DeleteMessagesClickListener(this));
		cd.setNegativeButton(R.string.cancel, null);
		cd.show();
	}

	public final void showBlockNumberUpgradeDialog() {
		AccountDialogs.showPremiumDialog(this);
	}

	public final void openRefillPage() {
		refillTelviVex();
	}

	/** The mode-10 text balance: a spent one stops sending (checkCallPlan). */
	public final void updateTextBalance(int textBalance) {
		checkCallPlan(textBalance);
	}

	/** The refill banner of a private number and its close and buy buttons, whose clicks onClick handles. */
	public final void initBalanceWarningView() {
		if (balanceWarningLayout != null) {
			return;
		}
		// Found once; later calls return early.
		balanceWarningLayout = (RelativeLayout) findViewById(R.id.chat_virtual_number_expire_relativelayout);
		balanceWarningText = (TextView) findViewById(R.id.chat_virtual_number_expire_phone_number_textview);
		balanceRefillIcon = (ImageView) findViewById(R.id.chat_virtual_number_expire_remove_imageview);
		confirmButton = (Button) findViewById(R.id.chat_virtual_number_expire_buy_button);
		balanceRefillIcon.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	/** setEditMode(false) before every slide-menu action: edit mode ends and the menu closes. */
	public final void setEditMode(boolean isEditMode) {
		setAppearance(isEditMode);
	}

	// The lock popup (R.layout.pop_lock): its rows come back to onClick.
	public final void initLockPopup() {
		if (lockPopup != null) {
			return;
		}
		// Each row of the popup gets this activity as click listener, so its taps reach onClick.
		popupView = LayoutInflater.from(this).inflate(R.layout.pop_lock, null);
		int[] rows = {R.id.pop_lock_protect_msg_relativelayout, R.id.pop_lock_destory_relativelayout,
				R.id.pop_lock_msg_relativelayout, R.id.pop_lock_set_relativelayout,
				R.id.pop_lock_copy_relativelayout, R.id.pop_lock_info_imageview};
		for (int row : rows) {
			popupView.findViewById(row).setOnClickListener(this);
		}
		lockCopyText = (TextView) popupView.findViewById(R.id.pop_lock_copy_textview);
		// A focusable popup, closed by an outside touch.
		lockPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		lockPopup.setOutsideTouchable(true);
		// dismissLockPopup and runLockSecondary know the same popup by this name.
		locksecondPopupWindow = lockPopup;
	}

	public final void showLockPopup() {
		initLockPopup();
		lockCopyText.setText(getString(R.string.pop_lock_copy, lockContent));
		// Anchored to the bottom-left, raised by the bottom bar's height so it sits above the bar.
		lockPopup.showAtLocation(chatBottomLayout, Gravity.BOTTOM | Gravity.LEFT, 0, chatBottomLayout.getHeight());
		isLockPopupShowing = true;
	}

	public final void showLockMenu() {
		showLockPopup();
	}

	public final void hideLockPopup() {
		if (lockPopup != null && lockPopup.isShowing()) {
			lockPopup.dismiss();
		}
		isLockPopupShowing = false;
	}

	public final void closeLockPopup() {
		dismissLockPopup();
	}

	/** The lock time list inside the popup (pop_lock_set). */
	public final void toggleLock() {
		initLockSecondaryPopup();
	}

	public final void dismissPopups() {
		// Each popup that is showing closes.
		PopupWindow[] popups = {lockPopup, menuPopup, copyPopup, deletePopup, locksecondPopupWindow,
				optionsPopupWindow, messagePopupWindow};
		for (PopupWindow popup : popups) {
			if (popup != null && popup.isShowing()) {
				popup.dismiss();
			}
		}
		isLockPopupShowing = false;
	}

	// The media panel's buttons and the send button
	public final void onAudioClick() {
		voiceButtonClick();
	}

	public final void onNoteClick() {
		noteButtonClick();
	}

	public final void onCameraClick() {
		cameraButtonClick();
	}

	public final void onVideoCameraClick() {
		videoCameraButtonClick();
	}

	public final void onContactClick() {
		vcardButtonClick();
	}

	public final void onDocumentClick() {
		saveButtonClick();
	}

	public final void onMapClick() {
		mapButtonClick();
	}

	public final void onMicroClick() {
		microButtonClick();
	}

	/** The send button in its send role (tag MSG_TYPE_FILE): the typed text goes out. */
	public final void onFileClick() {
		sendTextMessage();
	}

	/** Opens a message's content; a location opens in the in-app map when the device has maps. */
	public final void onFileClick(ChatGroupMessage message) {
		// A location opens in the in-app map when the application has maps.
		ChatMessageOpener.openMessage(message, this, kexinApp != null && kexinApp.hasMaps, accountType);
	}

	// Sending, one method a kind of message
	public final void sendMapMessage(String imagePath, String position) {
		sendVoice(imagePath, position);
	}

	public final void sendVirtualMapMessage(String imagePath, String position) {
		sendTextFile(imagePath, position);
	}

	public final void sendVirtualPhotoMessage(ChatFilePaths paths) {
		sendMmsMessage(paths);
	}

	public final void sendContactMessage(ChatFilePaths paths) {
		sendMmsMessage(paths);
	}

	/** A note (type 60) from NoteActivity: its file and its title. */
	public final void sendLocationMessage(String notePath, String title) {
		sendFile(notePath, title);
	}

	/** A vault document (type 61): its manifest and its file. */
	public final void sendDocumentMessage(String manifestPath, String path) {
		sendSyveVia(manifestPath, path);
	}

	public final void sendAlbumItem(String path, int size, int type, String thumbPath) {
		sendPreparedMessage(path, size, type, thumbPath);
	}

	/** A contact card (type 4): the vcard file, with the contact's name as its text. */
	public final void sendVcardMessage(String vcardFilePath, Contact contact) {
		// A missing contact gives an empty name.
		String name = contact != null ? contact.displayName : "";
		ChatGroupMessage chatMessage = createAndSaveMessage(vcardFilePath, 4, name, "", 0, lastLockLevel, "" + lastLockTime);
		actionBarHelper.submitTypedUploadTask(vcardFilePath, (int) callChecker.publicUserId, groupId3, lastLockLevel, chatMode, 4,
				chatId, groupOwnerId, chatMessage.jucoreMsgId, accountType, lastLockTime);
		uiHandler.sendEmptyMessage(23);
	}

	public final void sendSticker(String filePath) {
		sendImageMessageFromPath(filePath);
	}

	// What another screen shared into this chat, as its extras carry it
	public final void shareNote() {
		openFileWithTitle();
	}

	public final void shareVideo() {
		sendAudioFromIntent();
	}

	public final void shareDocument() {
		loadManifest();
	}

	public final void sharePasswordEntry() {
		sendShareContent();
	}

	public final void shareTalk() {
		sendVoiceFile();
	}

	// Walkie-talkie and voice playback
	public final void startVoiceRecording() {
		sendWalkieMessage();
	}

	public final void sendVoiceMessage() {
		sendWalkieMessage();
	}

	public final void cancelVoiceRecording() {
		cancelRecording();
	}

	public final ChatGroupMessage createWalkieMessage() {
		return createSystemMessage();
	}

	public final void sendWalkieTalkie(ChatGroup group, ChatGroupMessage message) {
		openGroupMessage(group, message);
	}

	/** A recording still running ends: its volume timer stops and no message is the current one. */
	public final void resetWalkieState() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		currentMessageRef = new DurationHolder();
	}

	/**
	 * A recording too short to send (stopRecording) leaves its pending message: it is deleted,
	 * as refreshAfterSend then removes its upload task.
	 */
	public final void resendPendingMessage() {
		deletePendingMessage();
	}

	/** Stops the voice voicePlayer holds. */
	public void stopVoicePlayback() {
		// Stops the voice that voicePlayer names.
		stopVoicePlayback(voicePlayer.startTime);
	}

	public final void onTalkClick(ChatGroupMessage message) {
		onClickTalk(message);
	}

	public final void playTalkMessage(ChatGroupMessage message) {
		toggleVoicePlayback(message);
	}

	/** Voice mail plays through its own player, made on first use. */
	public final void prepareTalkMessage(ChatGroupMessage message) {
		// The player is made on first use, for the list.
		if (voiceMessagePlayer == null) {
			voiceMessagePlayer = new VoicePlayer(this, listView);
		}
	}

	/** Another voice mail is tapped: the one playing stops. */
	public final void stopPlayingVoice() {
		if (voiceMessagePlayer != null) {
			voiceMessagePlayer.stopPlayback();
		}
		VoicePlaybackState.playbackInProgress = false;
	}

	/** Tapped again while still preparing: the player stops and the state starts over. */
	public final void stopPreparingVoice() {
		if (voiceMessagePlayer != null) {
			voiceMessagePlayer.stopPlayback();
		}
		voicePlayer = new VoicePlaybackState();
		refreshVoiceDisplay();
	}

	/** The audio route (speaker or headset) is set before a voice starts. */
	public final void preparePlayback() {
		initTalkState();
	}

	/** A received voice finished downloading and plays at once (FileProgressHandler). */
	public final void showProgressById(long messageId, int duration) {
		// The duration is set first, then the message is found in the list and played.
		voicePlayer.duration = duration;
		if (messageList == null) {
			return;
		}
		for (ChatGroupMessage message : messageList) {
			if (message.id == messageId) {
				playVoiceMessage(message.id, message.message);
				break;
			}
		}
	}

	/** The speaker button of a voice row: playback switches between the loudspeaker and the earpiece or headset. */
	public final void resetInputState() {
		// Switches between headset and speaker, then applies the route.
		voicePlayer.toggleHeadset();
		AudioRouteManager.applyAudioRoute(voicePlayer, this);
	}

	/** The voice-mail player stops and no playback counts as running. */
	public final void releaseVoiceState() {
		// Marks playback over and stops the voice-mail player.
		VoicePlaybackState.playbackInProgress = false;
		if (voiceMailPlayer != null) {
			voiceMailPlayer.stopPlayback();
		}
	}

	public final void resumeVoiceState() {
		initTalkState();
	}

	// The forwarders' other targets
	public final void processMessage(ChatGroupMessage message) {
		handleLockedMessage(message);
	}

	public final void handleUiMessage(Message message, boolean isRedLock) {
		dealAdvancedLockMessage(message, isRedLock);
	}

	public final void openRouteMap(ChatGroupMessage message) {
		onClickRoute(message);
	}

	public final void requestReadStatus(ChatGroupMessage message) {
		sendReadReport(message);
	}

	public final void handleUiAction(int action) {
		handleTalkTouch(action);
	}

	public final void handleText(String text) {
		onInputTextChanged(text);
	}

	/** Redraws the row of one adapter position if it is on screen. */
	public final void updateItem(int position) {
		if (listView == null || adapter == null) {
			return;
		}
		// The row's index among the visible children: position plus header rows minus the first
		// visible position.
		int index = position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
		View row = listView.getChildAt(index);
		if (index >= 0 && row != null) {
			adapter.getView(position, row, listView);
		}
	}

	/** Selects (true) or unselects the message at that position, as a tap in select mode does. */
	public final void updateItemState(int position, boolean selected) {
		if (adapter == null || messageList == null || position < 0 || position >= messageList.size()) {
			return;
		}
		ChatGroupMessage message = messageList.get(position);
		if (selected) {
			// The adapter's selection map gains or loses the message, then its row redraws.
			adapter.getSelectedMessages().put(message.id, message);
		} else {
			adapter.getSelectedMessages().remove(message.id);
		}
		updateItem(position);
	}

	public final void updateItemProgress(int position, long progress) {
		if (adapter == null || messageList == null || position < 0 || position >= messageList.size()) {
			return;
		}
		// The progress is stored under the message's row id as an int.
		adapter.downloadProgress.put(messageList.get(position).id, (int) progress);
		updateItem(position);
	}

	/**
	 * Sends pictures shared from an album. doInBackground prepares each picture's files, and every
	 * one that is ready goes through publishProgress to onProgressUpdate, which sends it.
	 */
	class ShareMediaTask extends AsyncTaskBase<Bundle, ChatFilePaths, Boolean> {
		public ShareMediaTask() {}

		@SuppressWarnings("unchecked")
		@Override
		public Boolean doInBackground(Bundle... params) {

			Bundle bundle = params[0];

			// Album types "1", "3" and "5" carry AlbumData whose image URL is attached and
			// prepared within the display's size. Type "2" carries VisibleAlbumData whose file
			// path is used directly.
			if ("1".equals(ChatListViewActivity.getAlbumType(ChatListViewActivity.this))
					|| "3".equals(ChatListViewActivity.getAlbumType(ChatListViewActivity.this))
					|| "5".equals(ChatListViewActivity.getAlbumType(ChatListViewActivity.this))) {
				ArrayList<AlbumData> albumPhotos = bundle.getParcelableArrayList("datas");
				if (albumPhotos != null) {
					for (AlbumData item : albumPhotos) {
						String photoPath;
						photoPath = item.imageUrl;
						// filePaths is the activity's field, overwritten for each picture.
						filePaths = new ChatFilePaths();
						filePaths.buildImagePaths();
						PhotoSaver.attachPhoto(photoPath, accountType, filePaths);
						if (PhotoSaver.preparePhoto(pageMode, lastMessageCount, accountType,//load local file
										filePaths, false)) {
							//send local file
							publishProgress(filePaths);
						}   //end if

					}   //end for
				}   //end if

			} else if ("2".equals(ChatListViewActivity.getAlbumType(ChatListViewActivity.this))) {
				ArrayList<VisibleAlbumData> visiblePhotos = bundle.getParcelableArrayList("datas");
				if (visiblePhotos != null) {
					for (VisibleAlbumData item : visiblePhotos) {
						String photoPath = item.filePath;
						filePaths = new ChatFilePaths();
						filePaths.buildImagePaths();
						filePaths.photoPath = photoPath;
						if (PhotoSaver.preparePhoto(pageMode, lastMessageCount, accountType,//load local file
								filePaths, true)) {
							publishProgress(filePaths);
						}   //end if
					}   //end for
				}   //end if
			}   //end if

			return true;
		}   //end public Boolean doInBackground(Bundle... params)

		//send the files
		@Override
		public void onProgressUpdate(ChatFilePaths... values) {
			// Every album type sends the prepared picture as a type 2 photo.
			ChatFilePaths paths = values[0];

			Logger.info(TAG, "photo path = " + paths.compressedPhotoPath);
			if ("1".equals(ChatListViewActivity.getAlbumType(ChatListViewActivity.this))
					|| "3".equals(ChatListViewActivity.getAlbumType(ChatListViewActivity.this))
					|| "5".equals(ChatListViewActivity.getAlbumType(ChatListViewActivity.this))) {
				if ("5".equals(ChatListViewActivity.getAlbumType(ChatListViewActivity.this))) {
					sendMediaMessage(2, paths);
				} else {
					sendMediaMessage(2, paths);
				}   //end if
			} else if ("2".equals(ChatListViewActivity.getAlbumType(ChatListViewActivity.this))) {
				sendMediaMessage(2, paths);
			}   //end if

		}   //end public void onProgressUpdate(ChatFilePaths... values)

		@Override
		public void onPostExecute(Boolean result) {
		}   //end public void onPostExecute(Boolean result)

	}   //end class ShareMediaTask extends AsyncTaskBase<Bundle, ChatFilePaths, Boolean>
}   //end public class ChatListViewActivity
