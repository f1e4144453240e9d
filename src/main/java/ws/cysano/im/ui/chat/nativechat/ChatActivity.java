/*
 * Shows the user's chat list and switches the screen between a guide, a single secretary entry and
 * the full list. loadChatList gathers normal and mix chat entries from ChatMessageDb, puts a
 * secretary entry first and sorts, then hands the list and the unread counts to a ChatListAdapter;
 * updateLayout picks the layout from the list size. The lifecycle sets the call order: onCreate
 * builds the views and Jucore objects and registers the receiver, onStart binds the core service,
 * onResume reloads the list and registers the Jucore callback with a timed connect check, and
 * onStop unbinds. The handler, receiver and listener classes reach back into the activity through
 * the static access helpers, and refresh and sendRefreshMessage both post message code 1 to the
 * shared handler.
 */
package ws.cysano.im.ui.chat.nativechat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.chat.ChatGroupMessageEntry;
import app.core.main.config.Actions;
import app.core.main.config.CameraFlags;
import app.core.main.data.AlbumDb;
import app.core.main.data.ChatGroupDb;
import app.core.main.data.ChatMessageDb;
import app.core.main.data.PhotoDb;
import app.core.main.data.SecretaryDb;
import app.core.main.data.SettingsDb;
import app.core.main.logic.AccountReset;
import app.core.AppState;
import app.group.session.MessageRecord;
import app.core.main.logic.group.cache.store.ChatGroupCache;
import app.core.main.logic.guide.GuideKeys;
import app.core.main.logic.guide.GuideState;
import app.core.main.logic.message.ContactsLoader;
import app.core.main.logic.user.AccountStatus;
import app.profile.UserProfile;
import ad.util.Analytics;
import app.chat.adapter.ChatListAdapter;
import app.core.main.ui.chat.camera.CaptureResult;
import app.client.core.ui.chat.circle.GroupDeleter;
import app.core.main.ui.chat.init.ChatModule;
import app.chat.listener.ChatActivityHandler;
import app.chat.listener.ChatItemClickListener;
import app.chat.listener.ChatActivityItemLongClickListener;
import app.chat.listener.ChatActivityReceiver;
import app.chat.listener.ChatActivityServiceConnection;
import app.chat.listener.ChatActivityItemClickListener;
import app.chat.listener.DeleteConfirmListener;
import app.chat.listener.ChatGroupConfirmListener;
import app.chat.listener.ChatActivityClickListener;
import app.chat.listener.ReceivedFlagUpdater;
import app.chat.listener.ChatGroupActionListener;
import app.core.main.ui.chat.secretary.SecretaryConverter;
import app.core.main.ui.chat.secretary.SecretaryMessage;
import app.core.main.ui.chat.sync.RemoteMessageDeleter;
import app.core.main.ui.chat.util.CameraHelper;
import app.core.main.ui.chat.util.TimeFormatter;
import lib.app.core.ui.dialog.CommonDialog;
import app.core.main.ui.guide.GuideView;
import lib.app.core.util.LogUtil;
import app.core.main.util.StorageCheck;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.albums.ReceivedActivity;
import ws.cysano.im.ui.chat.secretary.SecretaryListViewActivity;
import ws.cysano.im.ui.friends.AddFriendActivity;
import ws.cysano.im.ui.friends.MsgChooseFriendActivity;
import ws.cysano.im.ui.guide_page.GuidePageFriendRequestActivity;
import ws.cysano.im.ui.guide_page_new.GuidePageChooseContactsActivity;
import ws.cysano.im.ui.login_registe.SetupActivity;
import ws.cysano.im.ui.my_account.SetSuperPasswordAlertActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.StretchListView;
import ws.cysano.sentry.R;

/**
 * The activity is its own click and touch listener, and onClick dispatches on the view id. Most
 * fields are public so the handler, receiver and listener classes built with this activity can
 * reach them, directly or through the static helpers below.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    public RelativeLayout deleteBtnLayout;
    public GridView gridView;
    public String searchContent;
    /**
     * Rebuilt by loadChatList on every resume: normal chats, then mix chats, then the secretary
     * entry inserted at index 0 before sorting. updateLayout decides the layout from its size
     * alone.
     */
    public List<ChatGroupMessageEntry> chatList;
    public ArrayList<AlbumData> albumDatas;
    public TextView deleteText;
    public ConcurrentHashMap<Integer, ChatGroupMessageEntry> selectedItems;
    public View headerView;
    public TextView receivedBtn;
    public TextView sentBtn;
    public Button cameraBtn;
    public RelativeLayout searchLayout;
    public LinearLayout sendReceiveLayout;
    public ImageView blankImage;
    public TextView secretaryTimeText;
    public TextView secretaryCountText;
    public TextView secretaryMessageText;
    public RelativeLayout secretaryLayout;
    public Button firstInfoButton;
    public RelativeLayout connectingLayout;
    public TextView connectingTitle;
    public ProgressBar connectingBar;
    public RelativeLayout masterPasswordLayout;
    public Jucore jucore;
    public IClientInstance clientInstance;
    public MyClientInstCallback clientInstCallback;
    public CommonDialog disconnectDialog;
    public RelativeLayout firstInfoLayout;
    public RelativeLayout outerLayout;
    public RelativeLayout guideLayout;
    public Button writeBtn;
    public RelativeLayout noSupportCountryLayout;
    public StretchListView listView;
    public GuideView guideView;
    public ChatListAdapter adapter;
    public Button addFriendTopLeftBtn;
    public AppState appState;
    public LinearLayout cameraBtnLayout;
    public AccountStatus accountStatus;
    public LinearLayout writeBtnLayout;
    /**
     * Unread counts as returned by ChatMessageDb. Key -1 is the secretary's slot:
     * updateSecretaryUnreadCount writes it and showSecretaryMessage reads it.
     */
    public HashMap<Integer, Integer> unreadCounts;
    public Intent serviceIntent;
    public ServiceConnection serviceConnection;
    public CMCoreService.ListenerBinder coreBinder;
    public RelativeLayout firstLayout;
    public RelativeLayout noFirstLayout;
    public RelativeLayout deactivatedLayout;
    public UserProfile currentUser;
    public AlertDialog alertDialog;
    public long timeMillis;
    public Button activationBtn;
    public TextView deleteCountText;
    public RelativeLayout controlLayout;
    public boolean searchMode = false;
    public boolean editMode = false;
    public boolean hasSelection = false;
    /**
     * Handler message code posted 5 s after each registerJucoreCallback call.
     */
    public final int connectTimeoutWhat = 555819300;
    /**
     * Gates the camera button in onClick. It is cleared when the chat screen opened with request
     * code 1 returns RESULT_OK, at the same moment handler message 6 is posted with a 2 s delay.
     */
    public boolean cameraEnabled = true;
    /**
     * Lets updateLayout write KEY_CHAT_LIST_SHOWN at most once per activity instance, the first
     * time the list holds at least one entry.
     */
    public boolean firstShow = true;
    /**
     * Built at field initialisation, so it already exists when initViews hands it to the list view
     * and when the receivers and callbacks start posting to it.
     */
    public Handler handler = new ChatActivityHandler(this);
    /**
     * Registered for every filter in registerReceivers. onDestroy unregisters it and sets it to
     * null so the unregister is not tried again.
     */
    public BroadcastReceiver receiver = new ChatActivityReceiver(this);
    /**
     * Filled by CameraHelper.openCamera and read by handlePhotoTaken once the camera result
     * arrives with RESULT_OK.
     */
    public CaptureResult captureResult = null;
    /**
     * Default photo duration from AppState, refreshed in initList. handlePhotoTaken passes it to
     * savePhoto and also stores it as the album authorityId.
     */
    public int duration = 0;
    /**
     * Short and long screen sides, independent of orientation. initScreenSize sets them and
     * savePhoto receives them.
     */
    public int screenShortSide = 0;
    public int screenLongSide = 0;

    /**
     * These static helpers let classes outside the activity read its fields, set them and call its
     * non-private methods. Each setter stores its argument and returns that same value.
     */
    public static boolean isEditMode(ChatActivity activity) {
        return activity.editMode;
    }

    public static List getChatList(ChatActivity activity) {
        return activity.chatList;
    }

    public static void accessUpdateLayout(ChatActivity activity) {
        activity.updateLayout();
    }

    public static int accessGetConnectionStatus(ChatActivity activity) {
        return activity.getConnectionStatus();
    }

    public static void accessRefresh(ChatActivity activity) {
        activity.refresh();
    }

    public static void accessDisableWriteButtons(ChatActivity activity) {
        activity.disableWriteButtons();
    }

    public static Button getWriteBtn(ChatActivity activity) {
        return activity.writeBtn;
    }

    public static CMCoreService.ListenerBinder getCoreBinder(ChatActivity activity) {
        return activity.coreBinder;
    }

    public static String getSearchContent(ChatActivity activity) {
        return activity.searchContent;
    }

    public static Handler getHandler(ChatActivity activity) {
        return activity.handler;
    }

    public static void accessSendRefreshMessage(ChatActivity activity) {
        activity.sendRefreshMessage();
    }

    public static AppState getAppState(ChatActivity activity) {
        return activity.appState;
    }

    public static ChatListAdapter getAdapter(ChatActivity activity) {
        return activity.adapter;
    }

    public static UserProfile getCurrentUser(ChatActivity activity) {
        return activity.currentUser;
    }

    public static HashMap getUnreadCounts(ChatActivity activity) {
        return activity.unreadCounts;
    }

    public static void accessInsertSecretaryMessage(ChatActivity activity) {
        activity.insertSecretaryMessage();
    }

    public static boolean isSearchMode(ChatActivity activity) {
        return activity.searchMode;
    }

    public static TextView getDeleteCountText(ChatActivity activity) {
        return activity.deleteCountText;
    }

    public static List setChatList(ChatActivity activity, List list) {
        activity.chatList = list;
        return list;
    }

    public static void accessShowGuideOrList(ChatActivity activity, boolean guideOrList) {
        activity.showGuideOrList(guideOrList);
    }

    public static boolean setSearchMode(ChatActivity activity, boolean searchMode) {
        activity.searchMode = searchMode;
        return searchMode;
    }

    public static void accessUpdateConnectionStatus(ChatActivity activity, int status) {
        activity.updateConnectionStatus(status);
    }

    public static void accessDeleteChatGroupMessages(ChatActivity activity, int chatGroupId) {
        activity.deleteChatGroupMessages(chatGroupId);
    }

    public static void accessUpdateDeleteButton(ChatActivity activity, int count) {
        activity.updateDeleteButton(count);
    }

    public static boolean setCameraEnabled(ChatActivity activity, boolean cameraEnabled) {
        activity.cameraEnabled = cameraEnabled;
        return cameraEnabled;
    }

    public static long setTimeMillis(ChatActivity activity, long timeMillis) {
        activity.timeMillis = timeMillis;
        return timeMillis;
    }

    public static CMCoreService.ListenerBinder setCoreBinder(ChatActivity activity, CMCoreService.ListenerBinder binder) {
        activity.coreBinder = binder;
        return binder;
    }

    public static void accessOpenChat(ChatActivity activity, ChatGroup group, boolean isSearchingContactListItem, long cgmId) {
        activity.openChat(group, isSearchingContactListItem, cgmId);
    }

    public static void accessShowDeleteConfirmDialog(ChatActivity activity, ChatGroupMessageEntry wrapper, String confirmContent) {
        activity.showDeleteConfirmDialog(wrapper, confirmContent);
    }

    public static HashMap setUnreadCounts(ChatActivity activity, HashMap unreadCounts) {
        activity.unreadCounts = unreadCounts;
        return unreadCounts;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key is not passed on to super.onKeyDown, so the base activity never starts
        // tracking it and its default back handling does not run from here. Every other key goes
        // to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base class reports that the app is not ready, creation stops before any view
        // exists. onDestroy checks the same flag, so it does not unregister a receiver that was
        // never registered.
        if (!super.isAppReady()) {
            return;
        }

        // The window feature has to be requested before setContentView; Android rejects it once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.messages);

        appState = AppState.getInstance(this);
        // The views come first because initList, updateLayout and the connection updates all use
        // the fields that initViews fills.
        initViews();

        initJucore();

        // The receiver is only registered here, once per creation, unlike the service binding and
        // the Jucore callback, which are redone on every start or resume.
        registerReceivers();

        ChatModule.initialize();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adapter != null)
            adapter.pause();

    }

    @Override
    public void onResume() {
        super.onResume();

        // A missing user profile ends the activity. Everything below needs currentUser, and
        // loadChatList reads currentUser.userId.
        currentUser = appState.getUserProfile();
        if (currentUser == null) {
            finish();
            return;
        }
        registerJucoreCallback();

        // initList sets accountStatus, which the deactivation check below reads, so it must run
        // before that check.
        initList();

        updateWriteButtons();

        // Pending messages for this user go to a ReceivedFlagUpdater on a new thread, so the
        // database work stays off the UI thread.
        sendPendingMessages(ChatMessageDb.getPendingMessages(currentUser.userId, this));
        // Runs after initList, so the layout is chosen from the freshly loaded chatList.
        updateLayout();

        if (accountStatus.isDeactivated(this)) {
            disableWriteButtons();
        } else {
            writeBtn.setClickable(true);
            cameraBtn.setClickable(true);
            cameraBtnLayout.setClickable(true);
            writeBtnLayout.setClickable(true);
        }

        if (adapter != null)
            adapter.resume();

        // When the master password tip is not needed, its banner is hidden. Otherwise its
        // visibility is left as it is.
        if (!GuideState.isMasterPasswordTipNeeded(this)) {
            if (masterPasswordLayout != null) {
                masterPasswordLayout.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new service intent and connection are built on each start before binding, so
        // unbindCoreService in onStop releases the connection made by this start.
        initServiceIntent();
        bindCoreService();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The binder's listener is cleared before unbinding, so the service stops calling back
        // into a stopped activity. Leaving the screen also ends search mode.
        if (coreBinder != null) {
            coreBinder.setListener(null);
        }
        unbindCoreService();
        searchMode = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (!super.isAppReady()) {
            return;
        }

        if (receiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered. That exception is swallowed here and the field then stays non-null.
                unregisterReceiver(receiver);
                receiver = null;
            } catch (java.lang.IllegalArgumentException e) {

            }
        }

        if (adapter != null)
            adapter.destroy();
    }

    public final void updateLayout() {
        // A list of exactly one entry uses the first layout only when that entry's messageType is
        // 50, in which case showSecretaryMessage fills the secretary row from it; any other single
        // entry falls back to the normal list layout. An empty list shows the guide. A null list,
        // or one with two or more entries, shows the normal list.
        if (chatList != null && chatList.size() == 1) {
            showGuideOrList(false);
            firstLayout.setVisibility(View.VISIBLE);
            noFirstLayout.setVisibility(View.GONE);
            searchMode = false;
            if (50 == chatList.get(0).message.messageType) {
                showSecretaryMessage();
            } else {
                firstLayout.setVisibility(View.GONE);
                noFirstLayout.setVisibility(View.VISIBLE);
            }
        } else if (chatList != null && chatList.size() == 0) {
            searchMode = false;
            showGuide();
        } else {
            showGuideOrList(false);
            firstLayout.setVisibility(View.GONE);
            noFirstLayout.setVisibility(View.VISIBLE);
        }
        if (!searchMode) {
            gridView.setVisibility(View.VISIBLE);
        }

        // Recording that the list was shown makes later empty lists go to showFirstLayout instead
        // of the guide view (see showGuideOrList).
        if (chatList != null && chatList.size() >= 1 && firstShow) {
            SettingsDb.putBoolean(GuideKeys.KEY_CHAT_LIST_SHOWN, true, this);
            firstShow = false;
        }
    }

    public final void showSecretaryMessage() {
        // Always reads index 0, so it relies on the caller (updateLayout) having checked that
        // index 0 exists.
        ChatGroupMessageEntry cm = chatList.get(0);

        if (cm != null) {
            secretaryLayout.setVisibility(View.VISIBLE);
            secretaryTimeText.setText(TimeFormatter.format(cm.message.time, this));
            secretaryMessageText.setText(cm.message.message);
            // The unread badge changes only when key -1 is present. A count of 3 shows "3", a
            // count of 0 hides the badge, and a missing key leaves the badge as it was.
            if (unreadCounts != null && unreadCounts.containsKey(-1)) {
                int count = unreadCounts.get(-1).intValue();
                if (count != 0) {
                    secretaryCountText.setVisibility(View.VISIBLE);
                    secretaryCountText.setText("" + count);
                } else {
                    secretaryCountText.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = null;

        switch (id) {

            case R.id.chat_activity_my_sent_btn:

                // Both album shortcuts check storage first (the true argument is passed through to
                // StorageCheck). They open ReceivedActivity with entry 2 for sent and entry 1 for
                // received.
                if (!StorageCheck.isAvailable(this, true)) {
                    break;
                }

                intent = new Intent();
                intent.putExtra("entry", 2);
                intent.setClass(this, ReceivedActivity.class);
                startActivity(intent);
                break;
            case R.id.messages_search_relativelayout:
                intent = new Intent(this, ChatActivitySearchActivity.class);
                startActivity(intent);
                break;
            case R.id.messages_write_btn:
            case R.id.messages_write_btn_linearlayout:
                intent = new Intent(this, MsgChooseFriendActivity.class);
                intent.putExtra("needMixGroupEntry", true);
                startActivity(intent);

                // Starting a new message leaves search mode, as does the first-info button below.
                searchMode = false;
                break;

            case R.id.no_friend_add_btn:
                intent = new Intent(this, AddFriendActivity.class);
                startActivity(intent);
                break;

            case R.id.messages_camera_btn:
            case R.id.messages_camera_btn_linearlayout:
                // cameraReturned stays false until onActivityResult receives request 65280. The
                // same request code must be used in both places or the photo result is dropped.
                if (cameraEnabled) {
                    CameraFlags.cameraReturned = false;
                    captureResult = CameraHelper.openCamera(this, 65280);
                }
                break;
            case R.id.friends_deactivated_activation_button:
                startActivation();
                break;
            case R.id.chat_btn_delete:
                deleteSelected();
                break;

            case R.id.chat_activity_my_received_btn:

                if (!StorageCheck.isAvailable(this, true)) {
                    break;
                }

                intent = new Intent();
                intent.putExtra("entry", 1);
                intent.setClass(this, ReceivedActivity.class);
                startActivity(intent);

                break;
            case R.id.message_item_layout: // 数字秘书
                intent = new Intent(this, SecretaryListViewActivity.class);
                startActivity(intent);
                break;

            case R.id.msg_first_info_4_button:
                // Once either guide is done, the button opens the friend chooser like the write
                // button. Otherwise a null or empty pending-request list opens the contact
                // chooser, and any pending request opens the friend-request page with a back
                // button.
                if (GuideState.isFriendGuideDone() || GuideState.isGuideDone()) {
                    intent = new Intent(this, MsgChooseFriendActivity.class);
                    intent.putExtra("needMixGroupEntry", true);
                    startActivity(intent);
                } else {

                    ArrayList<MessageRecord> pendingInvitations = GuideState.getPendingRequests();
                    if (pendingInvitations == null || pendingInvitations.size() <= 0) {
                        intent = new Intent(this, GuidePageChooseContactsActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(this, GuidePageFriendRequestActivity.class);
                        intent.putExtra("showBackBtn", true);
                        startActivity(intent);
                    }
                }

                searchMode = false;
                break;

            case R.id.set_master_password_relative:
                intent = new Intent(this, SetSuperPasswordAlertActivity.class);
                intent.putExtra("showCloseBtn", true);
                startActivity(intent);
                Analytics.trackEvent(this, "master password", "click red text guide from chatactivity", null, 0L);
                break;
            default:
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        // args must be non-null and carry the ChatGroupMessageEntry under "chatMessage". Each
        // branch shows its dialog at once through builder.show() and keeps it in alertDialog, and
        // the method still returns whatever the base class returns.
        ChatGroupMessageEntry cm = (ChatGroupMessageEntry) args.getSerializable("chatMessage");

        if (id == 1) {
            String[] items = new String[2];
            int groupType = cm.group.groupType;
            // only mix groups (2) and normal chats (3) get the delete menu
            if (2 == groupType || 3 == groupType) {
                String confirmContent;
                if (2 == groupType) {
                    items[0] = getResources().getString(R.string.chat_long_click_delete_msg_confirm_title);
                    confirmContent = getResources().getString(R.string.chat_long_click_delete_msg_confirm_content_mix);
                } else {
                    // Both chat-name strings are filled from the "name" extra. The mix-group
                    // branch uses fixed texts instead.
                    items[0] = getResources().getString(R.string.chat_long_click_delete_msg, args.getString("name"));
                    confirmContent = getResources().getString(R.string.chat_long_click_delete_msg_confirm_content,
                            args.getString("name"));
                }
                items[1] = getResources().getString(R.string.cancel);

                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setItems(items, new ChatGroupConfirmListener(this, cm, confirmContent));
                builder.create();
                alertDialog = builder.show();
            }
        } else if (id == 2) {
            String[] items = new String[] { getResources().getString(R.string.chat_long_click_delete_msg_confirm_title),
                    getResources().getString(R.string.cancel) };

            AlertDialog.Builder builder = new AlertDialog.Builder(this).setItems(items, new DeleteConfirmListener(this));

            builder.create();
            alertDialog = builder.show();
        } else if (id == 3) {
            ChatGroup group = cm.group;
            String username;
            // For groupType 10 the label name is looked up by the adapter from groupId, and the
            // "name" extra is ignored.
            if (10 == group.groupType) {
                username = adapter.getContactName(group.groupId);
            } else {
                username = args.getString("name");
            }
            String callLabel = getResources().getString(R.string.chat_long_click_call, username);
            String deleteLabel = getResources().getString(R.string.chat_long_click_delete_msg, username);
            String confirmContent = getResources().getString(R.string.chat_long_click_delete_msg_confirm_content, username);
            String[] items = new String[] { callLabel, deleteLabel, getResources().getString(R.string.cancel) };

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setItems(items, new ChatGroupActionListener(this, cm, confirmContent));

            builder.create();
            alertDialog = builder.show();
        }

        // Acts on whichever dialog alertDialog holds at this point, which is the one just shown
        // when a branch ran.
        if (alertDialog != null) {
            alertDialog.setCanceledOnTouchOutside(true);
        }

        return super.onCreateDialog(id, args);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Handler handler;
        switch (requestCode) {
            case 65280:
                // The flag is set before the result code is checked, so cancelling the camera also
                // marks it as returned.
                CameraFlags.cameraReturned = true;
                if (resultCode == RESULT_CANCELED) {
                    return;
                }

                if (resultCode == RESULT_OK) {
                    // A photo is only saved when both the result is OK and openCamera produced a
                    // captureResult.
                    if (captureResult != null) {
                        handlePhotoTaken();
                    }
                }
                break;
            case 9: // 选择发送好友
                // Request 9 is the friend chooser opened by handlePhotoTaken. Its result intent is
                // reused to open the chat screen: it gets album type "5" and the photo list, and
                // groupType defaults to 0 when absent.
                if (data == null) {
                    break;
                }
                if (resultCode != RESULT_OK) {
                    break;
                }
                data.setClass(this, ChatListViewActivity.class);
                data.putExtra("albumType", "5");
                data.putParcelableArrayListExtra("datas", albumDatas);
                // 跳转到聊天页面的信息
                int groupType = data.getIntExtra("groupType", 0);
                String groupId = data.getStringExtra("groupId");
                String groupName = data.getStringExtra("groupName");

                data.putExtra("groupType", groupType);
                data.putExtra("groupId", groupId);
                data.putExtra("groupName", groupName);

                // Request code 1 brings the chat screen's result back to case 1 below.
                startActivityForResult(data, 1);
                break;

            case 1:
                // After a successful return from the chat screen the camera is locked, and message
                // 6 is queued 2000 ms later on the same handler.
                if (RESULT_OK == resultCode) {
                    handler = this.handler;
                    if (handler != null) {
                        cameraEnabled = false;
                        handler.sendEmptyMessageDelayed(6, 2000L);
                    }
                }

                break;
        }
    }

    public final void initServiceIntent() {
        serviceIntent = new Intent(this, CMCoreService.class);
        // The explicit component selects CMCoreService. The data URI and action travel with the
        // binding intent to the service.
        Uri data = Uri.parse("MessagesActivityClass");
        serviceIntent.setData(data);
        serviceIntent.setAction("ws.cysano.im.JUCORESERVICE");
        serviceConnection = new ChatActivityServiceConnection(this);
    }

    public final void initJucore() {
        jucore = Jucore.getInstance();
        clientInstance = jucore.getClientInstance();
        // The callback wraps this activity. registerJucoreCallback later gives it the handler and
        // registers it with Jucore.
        clientInstCallback = new MyClientInstCallback(this);
    }

    public final void showGuide() {
        showGuideOrList(true);
    }

    public final void registerReceivers() {
        // One receiver is registered under nine separate filters. A single unregisterReceiver call
        // in onDestroy removes all of them.
        IntentFilter newMessageFilter = new IntentFilter(Actions.ACTION_NEW_MESSAGE);
        IntentFilter friendFilter = new IntentFilter(Actions.ACTION_FRIEND_CHANGED);
        IntentFilter groupFilter = new IntentFilter(Actions.ACTION_GROUP_CHANGED);
        IntentFilter statusFilter = new IntentFilter(Actions.ACTION_MESSAGE_STATUS);
        IntentFilter secretaryFilter = new IntentFilter(Actions.ACTION_SECRETARY_MESSAGE);
        IntentFilter connectionFilter = new IntentFilter(Actions.ACTION_CONNECTION_CHANGED);
        IntentFilter guideFilter = new IntentFilter(GuideKeys.ACTION_GUIDE_UPDATE);

        registerReceiver(receiver, connectionFilter);
        registerReceiver(receiver, newMessageFilter);
        registerReceiver(receiver, friendFilter);
        registerReceiver(receiver, groupFilter);
        registerReceiver(receiver, statusFilter);
        registerReceiver(receiver, secretaryFilter);
        registerReceiver(receiver, new IntentFilter("action_update_secretary"));
        registerReceiver(receiver, new IntentFilter("action_guide_page_chat_view_change"));

        registerReceiver(receiver, guideFilter);
    }

    public void initViews() {
        deleteCountText = (TextView) findViewById(R.id.chat_delete_count_text);

        activationBtn = (Button) findViewById(R.id.friends_deactivated_activation_button);
        activationBtn.setOnClickListener(this);

        cameraBtn = (Button) findViewById(R.id.messages_camera_btn);
        cameraBtn.setOnClickListener(this);

        writeBtn = (Button) findViewById(R.id.messages_write_btn);
        writeBtn.setOnClickListener(this);

        firstLayout = (RelativeLayout) findViewById(R.id.messages_first_relativelayout);
        noFirstLayout = (RelativeLayout) findViewById(R.id.messages_nofirst_relativelayout);
        deactivatedLayout = (RelativeLayout) findViewById(R.id.friends_deactivated_relativelayout);

        listView = (StretchListView) findViewById(R.id.messages_listview);
        // The list view gets the shared handler so it can post to the same message queue as the
        // receivers and callbacks.
        listView.setChatHandler(handler);
        controlLayout = (RelativeLayout) findViewById(R.id.messages_control);

        deleteBtnLayout = (RelativeLayout) findViewById(R.id.chat_btn_delete);
        deleteBtnLayout.setOnClickListener(this);

        deleteText = (TextView) findViewById(R.id.chat_delete_text);

        // The header is inflated without a parent and added here in onCreate, before loadChatList
        // in onResume sets the adapter, which is the order ListView requires on older platforms.
        headerView = getLayoutInflater().inflate(R.layout.chat_activity_headview, null);
        listView.addHeaderView(headerView);
        // 分类按钮
        receivedBtn = (TextView) headerView.findViewById(R.id.chat_activity_my_received_btn);
        sentBtn = (TextView) headerView.findViewById(R.id.chat_activity_my_sent_btn);
        sentBtn.setOnClickListener(this);
        receivedBtn.setOnClickListener(this);

        searchLayout = (RelativeLayout) headerView.findViewById(R.id.messages_search_relativelayout);
        searchLayout.setOnClickListener(this);
        sendReceiveLayout = (LinearLayout) headerView.findViewById(R.id.message_send_receive_linearlayout);
        blankImage = (ImageView) headerView.findViewById(R.id.chat_activity_blank_imageview);

        initSecretaryViews();
        initScreenSize();
        // Created once here. handlePhotoTaken clears and refills it for each photo, and
        // onActivityResult passes the same list on to the chat screen.
        albumDatas = new ArrayList<AlbumData>();

        connectingLayout = (RelativeLayout) findViewById(R.id.top_layout_connecting);
        connectingTitle = (TextView) findViewById(R.id.connectting_title_tv);
        connectingBar = (ProgressBar) findViewById(R.id.connecting_bar);

        firstInfoLayout = (RelativeLayout) findViewById(R.id.msg_first_info_relativelayout);

        masterPasswordLayout = (RelativeLayout) findViewById(R.id.set_master_password_relative);
        masterPasswordLayout.setOnClickListener(this);

        noSupportCountryLayout = (RelativeLayout) findViewById(R.id.guide_page_add_friend_no_support_phone_country);

        guideLayout = (RelativeLayout) findViewById(R.id.messages_guide_layout);

        outerLayout = (RelativeLayout) findViewById(R.id.messages_outter_layout);

        // The guide view draws into guideLayout. showGuideOrList decides when it is shown.
        guideView = new GuideView(this, guideLayout, 0);

        addFriendTopLeftBtn = (Button) findViewById(R.id.add_cysano_friend_top_left_btn);

        cameraBtnLayout = (LinearLayout) findViewById(R.id.messages_camera_btn_linearlayout);
        writeBtnLayout = (LinearLayout) findViewById(R.id.messages_write_btn_linearlayout);

    }

    // 数字秘书
    public final void initSecretaryViews() {
        secretaryTimeText = (TextView) findViewById(R.id.messages_item_time_textView);
        secretaryCountText = (TextView) findViewById(R.id.messages_item_count_textView);
        secretaryMessageText = (TextView) findViewById(R.id.messages_item_message_textView);
        secretaryLayout = (RelativeLayout) findViewById(R.id.message_item_layout);
        secretaryLayout.setOnClickListener(this);
        firstInfoButton = (Button) findViewById(R.id.msg_first_info_4_button);
        firstInfoButton.setOnClickListener(this);
    }

    public final void initList() {
        // Duration and account status are read again on every resume, so changes made in other
        // screens apply when the user comes back.
        duration = appState.getDefaultDuration();
        accountStatus = appState.getAccountStatus();
        loadChatList();
        // New item and long-click listeners are attached on each resume, replacing the previous
        // ones.
        listView.setOnItemClickListener(new ChatActivityItemClickListener(this));
        listView.setOnItemLongClickListener(new ChatActivityItemLongClickListener(this));
    }

    public final void loadChatList() {
        // The list returned here is appended to and prepended to, so the database layer must
        // return a mutable list.
        chatList = ChatMessageDb.getChatList(getApplicationContext());

        List<ChatGroupMessageEntry> get = ChatMessageDb.getMixChatList(getApplicationContext());
        chatList.addAll(get);
        // The counts are loaded before insertSecretaryMessage, because that call writes the
        // secretary count under key -1 into this map.
        unreadCounts = ChatMessageDb.getUnreadCounts(this);

        // 取数字秘钥
        insertSecretaryMessage();

        ContactsLoader uc = new ContactsLoader();
        uc.load(this, currentUser.userId);

        // The adapter is created once and attached with no dividers. Later resumes only swap its
        // data and notify it, which keeps the list view's adapter and the header setup unchanged.
        if (adapter == null) {
            adapter = new ChatListAdapter(this, unreadCounts, uc, currentUser.userId, handler, chatList);
            listView.setAdapter(adapter);
            listView.setDivider(null);
        } else {
            adapter.setData(unreadCounts, uc, chatList);
            adapter.notifyDataSetChanged();
        }

    }

    public final void sendPendingMessages(List<ChatGroupMessage> rankInfo) {
        // Each call starts its own thread, and the thread holds a reference to this activity.
        new Thread(new ReceivedFlagUpdater(this, rankInfo)).start();
    }

    public final void handlePhotoTaken() {
        int durationTime = duration;
        // savePhoto uses the screen sides and the current duration. When it returns false, nothing
        // is recorded and no chooser opens.
        boolean res = CameraHelper.savePhoto(this, screenLongSide, screenShortSide, durationTime, captureResult, false);
        LogUtil.info("MessageActivity", "Taking photo,then save photo isValid = " + res);
        if (!res) {
            return;
        }
        AlbumData albumData = new AlbumData();

        // The new album entry points at the captured file. authorityId holds the duration, which
        // saveAlbumData then uses to look up the album id.
        albumData.imageUrl = captureResult.path;
        albumData.sendOtherFlag = 0;
        albumData.albumType = 1;
        albumData.deleteTimeFlag = 0;

        albumData.authorityId = durationTime;

        // Clearing first means the list holds only the latest photo, both for the chooser extra
        // and for the later chat-screen intent in request 9.
        albumDatas.clear();

        albumDatas.add(albumData);

        saveAlbumData(albumData);

        // With at least one friend the chooser opens with request code 9. With none, a warning
        // dialog is shown and the photo stays saved but unsent.
        if (AppState.get().getFriends().size() > 0) {

            Intent intent = new Intent(this, MsgChooseFriendActivity.class);
            intent.putExtra("from", "ChatActivity");
            intent.putParcelableArrayListExtra("datas", albumDatas);
            startActivityForResult(intent, 9);
        } else {
            // 提示窗口
            CommonDialog dialog = new CommonDialog(this);
            dialog.setTitle(R.string.warning);
            dialog.setMessage(R.string.any_cysano_friends_photos);

            // 确定
            dialog.setSingleButton(R.string.ok, new ChatActivityClickListener(this));

            dialog.show();
        }
    }

    public final void createDisconnectDialog() {
        // Created lazily by showDisconnectDialog and then reused, so there is at most one
        // disconnect dialog per activity.
        disconnectDialog = new CommonDialog(this);
        disconnectDialog.setTitle(R.string.net_error_title);
        disconnectDialog.setMessage(R.string.friends_disconnected);
        disconnectDialog.setSingleButton(R.string.ok, null);
    }

    public final void showDeleteConfirmDialog(ChatGroupMessageEntry cm, String confirmContent) {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle(R.string.chat_long_click_delete_msg_confirm_title);
        dialog.setMessageText(confirmContent);

        // Only "yes" gets a listener, which receives the entry. "No" just closes the dialog.
        dialog.setPositiveButton(R.string.yes, new ChatItemClickListener(this, cm));

        // 取消
        dialog.setNegativeButton(R.string.no, null);

        dialog.show();
    }

    public final void deleteChatGroupMessages(int id) {
        // The group row is read before the cache entry is dropped. deleteSelected relies on this
        // by calling this method before the row itself is deleted.
        ChatGroup groupMessage = ChatGroupDb.getChatGroup(this, id);
        ChatGroupCache.remove(id);

        if (groupMessage != null) {

            int groupType = groupMessage.groupType;

            // Group types 9 and 10 get no remote deletion here, only the cache removal above.
            if (9 != groupType && 10 != groupType) {
                List<ChatGroupMessage> fromLdtToChat = ChatMessageDb.getMessagesByChatGroupId(this, id);

                List<Long> groupIdList = new ArrayList<Long>();
                HashMap<String, ArrayList<Long>> deleteS2CMessageMap = new HashMap<String, ArrayList<Long>>();

                // Own messages (isSelf 1) go into the sent-id list, and the rest are grouped by
                // kexinId. Example: two received messages from A and one own message give a map
                // {A: [id1, id2]} and a sent list [id3]. Received messages of type 2 also have
                // their local file deleted.
                for (ChatGroupMessage message : fromLdtToChat) {

                    if (1 == message.isSelf) {
                        groupIdList.add(message.jucoreMsgId);

                    } else {

                        if (deleteS2CMessageMap.containsKey(message.kexinId)) {
                            deleteS2CMessageMap.get(message.kexinId).add(message.jucoreMsgId);
                        } else {
                            ArrayList<Long> msgList = new ArrayList<Long>();
                            msgList.add(message.jucoreMsgId);
                            deleteS2CMessageMap.put(message.kexinId, msgList);
                        }

                        if (2 == message.messageType) {

                            ChatMessageDb.deleteMessageFile(message, this);
                        }

                    }

                }

                // The received map is sent even when it is empty.
                RemoteMessageDeleter.deleteReceived(deleteS2CMessageMap);
                // A groupId that does not parse as a long only skips the sent-side delete.
                try {
                    RemoteMessageDeleter.deleteSent(Long.parseLong(groupMessage.groupId), groupIdList, groupMessage.groupType);
                } catch (NumberFormatException e) {
                    LogUtil.info("MessageActivity", "NumberFormatException groupId = " + groupMessage.groupId);
                }
            }
        }
    }

    public final void openChat(ChatGroup group, boolean isSearchingContactListItem, long cgmId) {
        Intent intent = new Intent(this, ChatListViewActivity.class);
        Bundle b = new Bundle();
        b.putInt("chatGroupId", group.id);
        b.putString("groupId", group.groupId);
        b.putBoolean("from", true);
        b.putString("groupName", group.groupName);
        b.putInt("groupType", group.groupType);

        // A groupOwnerId that does not parse as a long is logged and the chat is not opened.
        try {
            b.putLong("groupOwnerId", Long.parseLong(group.groupOwnerId));
        } catch (NumberFormatException e) {
            LogUtil.info("MessageActivity", "NumberFormatException groupOwnerId = " + group.groupOwnerId);
            return;
        }

        b.putInt("lastLockLevel", group.lastLockLevel);
        b.putInt("lastLockTime", group.lastLockTime);

        //从联系人搜索的listitem的群聊搜索内容跳转
        if (isSearchingContactListItem) {
            // The search text and the message id are passed only when the item came from a contact
            // search and the text is non-empty.
            if (searchContent != null && !"".equals(searchContent)) {
                b.putString("searchContent", searchContent);
                b.putLong("searchCgmId", cgmId);
            }
        }

        // For type 10 the owner id is parsed a second time, which cannot fail here because the
        // same parse succeeded above. The contact name comes from the adapter.
        if (10 == group.groupType) {
            b.putLong("myBriveTo", Long.parseLong(group.groupOwnerId));
            b.putString("contactBriveToName", adapter.getContactName(group.groupId));
        }
        intent.putExtras(b);
        // Request code 1 makes onActivityResult lock the camera for 2 s when the chat screen
        // returns RESULT_OK.
        startActivityForResult(intent, 1);
    }

    /**
     * @param guideOrList true : guide false : list
     */
    public final void showGuideOrList(boolean guideOrList) {
        // In the guide branch, showFirstLayout calls back into this method with false. That
        // recursion is one level deep, because the false branch never recurses.
        if (guideOrList) {

            outerLayout.setVisibility(View.GONE);

            // 判断是否显示过这个字段
            if (SettingsDb.getBoolean(GuideKeys.KEY_CHAT_LIST_SHOWN, this) || GuideState.isGuideDone()) {
                showFirstLayout();
            } else {
                guideView.show();
                guideLayout.setVisibility(View.VISIBLE);
                noSupportCountryLayout.setVisibility(View.GONE);
            }
        } else {
            outerLayout.setVisibility(View.VISIBLE);
            guideLayout.setVisibility(View.GONE);
            noSupportCountryLayout.setVisibility(View.GONE);
        }
    }

    public final void showFirstLayout() {
        showGuideOrList(false);
        firstLayout.setVisibility(View.VISIBLE);
        noFirstLayout.setVisibility(View.GONE);
        searchMode = false;
        // The first layout is shown without the secretary row. updateLayout's single-entry path is
        // the only path here that shows that row.
        secretaryLayout.setVisibility(View.GONE);
    }

    public final void saveAlbumData(AlbumData data) {
        // data.albumId is taken from the first column of the first row when one matches. Otherwise it
        // keeps its current value. The cursor is closed in both cases.
        Cursor cursor = AlbumDb.query("1", String.valueOf(data.authorityId), this);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                data.albumId = cursor.getInt(0);
            }
            cursor.close();
        }
        // The photo row is inserted whether or not an album row matched.
        PhotoDb.insert(data, this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves every touch for the view's normal handling.
        return false;
    }

    // 插一条记录：CoverMe隐私保护助手
    public final void insertSecretaryMessage() {
        SecretaryMessage cmWrapper = SecretaryDb.getLatestMessage(this);
        // A latest secretary message with a non-zero time becomes the entry. Failing that, if any
        // secretary messages exist, a placeholder with the current time and empty text is used.
        // With no messages nothing is added and the unread count is not touched.
        if (cmWrapper != null && 0L != cmWrapper.time) {
            SecretaryConverter helper = new SecretaryConverter();
            ChatGroupMessageEntry messageWrapper = new ChatGroupMessageEntry();
            helper.convert(messageWrapper, cmWrapper);
            chatList.add(0, messageWrapper);

            // The sort uses the entries' own ordering, so the entry added at index 0 ends up
            // wherever that ordering places it.
            Collections.sort(chatList);
            updateSecretaryUnreadCount();
        } else {
            if (SecretaryDb.getMessageCount(this) > 0) {
                SecretaryConverter helper = new SecretaryConverter();
                ChatGroupMessageEntry messageWrapper = new ChatGroupMessageEntry();

                helper.convert(messageWrapper, new SecretaryMessage(TimeFormatter.now(), ""));
                chatList.add(0, messageWrapper);

                Collections.sort(chatList);
                updateSecretaryUnreadCount();
            }
        }
    }

    public final void updateSecretaryUnreadCount() {
        int count = SecretaryDb.getUnreadCount(this);
        // This is skipped when unreadCounts is null, in which case the secretary badge in
        // showSecretaryMessage keeps its current state.
        if (unreadCounts != null) {
            unreadCounts.put(-1, count);
        }
    }

    public final void initScreenSize() {

        Display display = getWindowManager().getDefaultDisplay();

        int width = display.getWidth();
        int height = display.getHeight();

        // The larger dimension is always stored as the long side. Example: 1080×1920 in portrait
        // and 1920×1080 in landscape both give short 1080 and long 1920.
        if (height < width) {
            screenShortSide = height;
            screenLongSide = width;
        } else {
            screenShortSide = width;
            screenLongSide = height;
        }
    }

    public final void disableWriteButtons() {
        // Only clickability changes here. updateWriteButtons controls visibility, and onResume
        // makes the buttons clickable again when the account is active.
        writeBtn.setClickable(false);
        cameraBtn.setClickable(false);
        cameraBtnLayout.setClickable(false);
        writeBtnLayout.setClickable(false);
    }

    public final void refresh() {
        // Posts a refresh only if none is already queued, so a burst of calls collapses into a
        // single message 1.
        if (!handler.hasMessages(1)) {
            handler.sendEmptyMessage(1);
        }
    }

    public void hideHeader() {
        // blankImage is not checked for null itself. It is set in initViews together with the two
        // layouts that are checked.
        if (searchLayout != null && sendReceiveLayout != null) {
            searchLayout.setVisibility(View.GONE);
            sendReceiveLayout.setVisibility(View.GONE);
            blankImage.setVisibility(View.GONE);
        }
    }

    public void showHeader() {
        if (searchLayout != null && sendReceiveLayout != null) {
            searchLayout.setVisibility(View.VISIBLE);
            sendReceiveLayout.setVisibility(View.VISIBLE);
            blankImage.setVisibility(View.VISIBLE);
        }
    }

    public final void updateWriteButtons() {
        // The write and camera buttons are hidden only while the user has no friends and the guide
        // is not done.
        if (!GuideState.hasFriends() && !GuideState.isGuideDone()) {
            cameraBtn.setVisibility(View.GONE);
            writeBtn.setVisibility(View.GONE);
            cameraBtnLayout.setVisibility(View.GONE);
            writeBtnLayout.setVisibility(View.GONE);
        } else {
            cameraBtn.setVisibility(View.VISIBLE);
            writeBtn.setVisibility(View.VISIBLE);
            cameraBtnLayout.setVisibility(View.VISIBLE);
            writeBtnLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void startActivation() {
        // The account state is reset before SetupActivity starts with the "activate" extra.
        AccountReset.getInstance().reset();
        Intent intent = new Intent(this, SetupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("activate", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public final void sendRefreshMessage() {
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = 0;
        // Unlike refresh, this always queues a new message 1 with arg1 0, even when one is already
        // pending.
        handler.sendMessage(msg);
    }

    public final void unbindCoreService() {
        if (serviceConnection != null) {
            // Uses the application context, the same one bindCoreService binds with, because
            // unbinding must use the context the binding was made on.
            getApplicationContext().unbindService(serviceConnection);
        }
    }

    public final void bindCoreService() {
        if (serviceIntent != null && serviceConnection != null) {
            // Flag value 1 is Context.BIND_AUTO_CREATE, so the service is created if needed.
            // Nothing is bound until initServiceIntent has run.
            getApplicationContext().bindService(serviceIntent, serviceConnection, 1);
        }
    }

    public final void registerJucoreCallback() {
        // The handler is attached to the callback before the callback is registered with Jucore,
        // so callbacks always have a handler to post to. The connecting banner is hidden until a
        // status update shows it.
        clientInstCallback.registHandler(handler);
        jucore.registInstCallback(clientInstCallback);
        connectingLayout.setVisibility(View.GONE);
        // The message is delivered to the handler 5 s after each resume.
        handler.sendEmptyMessageDelayed(connectTimeoutWhat, 5000L);
    }

    public final int getConnectionStatus() {
        AppState state = appState;
        // Starts at 3 and stays there when the state is missing or Jucore is not ready. Under
        // attack gives 1; backoff status 1, 2 or 3 gives 2. Example: Jucore ready, not under
        // attack, backoff 0 → returns 3. These values match the branches of
        // updateConnectionStatus.
        int ret = 3;
        if (state != null && state.jucoreReady) {
            boolean underAttack = state.underAttack;
            if (underAttack) {
                ret = 1;
            } else if (!underAttack) {
                int backoffStatus = state.backoffStatus;
                if (backoffStatus == 1 || backoffStatus == 3 || backoffStatus == 2) {
                    ret = 2;
                }
            }
        }
        return ret;
    }

    public final void updateConnectionStatus(int connectionState) {
        // Status 1 hides the banner and re-arms the disconnect notice. Status 2 shows the spinner
        // banner. Status 3 shows the disconnected banner and the dialog, then marks the notice as
        // shown. Any other value changes nothing in this block.
        if (1 == connectionState) {
            connectingLayout.setVisibility(View.GONE);
            dismissDisconnectDialog();
            appState.disconnectNoticeShown = false;
        } else if (2 == connectionState) {
            // 显示 正在连接
            connectingLayout.setVisibility(View.VISIBLE);
            connectingBar.setVisibility(View.VISIBLE);
            connectingTitle.setText(R.string.friends_connecting);
            dismissDisconnectDialog();
        } else if (3 == connectionState) {
            // 未连接，显示界面
            connectingLayout.setVisibility(View.VISIBLE);
            connectingBar.setVisibility(View.GONE);
            connectingTitle.setText(R.string.Key_6078_disconnected);
            showDisconnectDialog();
            appState.disconnectNoticeShown = true;
        }

        if (appState == null) {
            return;
        }

        // A deactivated account or an attack state hides the banner and the dialog whatever status
        // was passed.
        if (appState.getAccountStatus().isDeactivated(this) || appState.underAttack) {
            connectingLayout.setVisibility(View.GONE);
            dismissDisconnectDialog();
        }
    }

    public final void dismissDisconnectDialog() {
        // Dismissing is skipped while the activity is finishing, so the dialog is not touched
        // during teardown.
        if (disconnectDialog != null && disconnectDialog.isShowing() && !isFinishing()) {
            disconnectDialog.dismiss();
        }
    }

    public final void showDisconnectDialog() {
        // The dialog appears at most once per disconnect. updateConnectionStatus sets the flag
        // after showing it and clears it only on status 1.
        if (appState.disconnectNoticeShown) {
            return;
        }
        if (disconnectDialog == null) {
            createDisconnectDialog();
        }
        if (!disconnectDialog.isShowing() && !isFinishing()) {
            disconnectDialog.show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initScreenSize();
    }

    /**
     * 删除聊天记录
     */
    public final void deleteSelected() {
        GroupDeleter deleter = new GroupDeleter();
        // Key -1 is the secretary entry and wipes all secretary messages. Every other key is a
        // chat group id. Its remote delete is tried first, and a parse failure is only logged, so
        // the local deletion still goes ahead.
        ConcurrentHashMap<Integer, ChatGroupMessageEntry> temp = adapter.getSelectedItems();
        for (Integer key : temp.keySet()) {
            if (-1 == key.intValue()) {
                // 数字秘书
                SecretaryDb.deleteAll(this);
            } else {
                ChatGroupMessageEntry item = temp.get(key);
                try {
                    deleter.delete(this, item.group.groupType, Long.parseLong(item.group.groupId),
                            Long.parseLong(item.group.groupOwnerId));
                } catch (NumberFormatException e) {
                    LogUtil.info("MessageActivity", "number format exception groupId = " + item.group.groupId
                            + " groupOwnerId = " + item.group.groupOwnerId + " type = " + item.group.groupType);
                }

                // deleteChatGroupMessages reads the group row, so it has to run before
                // deleteChatGroup removes that row. The messages are deleted last.
                deleteChatGroupMessages(key.intValue());
                ChatGroupDb.deleteChatGroup(key.intValue(), this);
                ChatMessageDb.deleteByChatGroupId(key.intValue(), this);

            }
        }
        // The selection is replaced with an empty map, and a refresh is queued so the list reloads
        // without the deleted groups.
        adapter.setSelectedItems(new ConcurrentHashMap<Integer, ChatGroupMessageEntry>());

        sendRefreshMessage();
    }

    public final void updateDeleteButton(int type) {
        // A type of 0 disables the button, greys it out and shows "(0)". Any other value enables
        // it and restores the colours but leaves the count text as it was.
        if (0 == type) {
            deleteBtnLayout.setClickable(false);
            deleteBtnLayout.setBackgroundResource(R.drawable.chat_bt_delete_no);
            deleteText.setTextColor(getResources().getColor(R.color.chat_delete_forward_text_no));

            deleteCountText.setTextColor(getResources().getColor(R.color.chat_delete_forward_text_no));
            deleteCountText.setText("(0)");
        } else {
            deleteBtnLayout.setClickable(true);
            deleteBtnLayout.setBackgroundResource(R.drawable.chat_bt_delete);
            deleteText.setTextColor(getResources().getColor(R.color.chat_delete_forward_text));
            deleteCountText.setTextColor(getResources().getColor(R.color.chat_delete_forward_text));
        }
    }
}
