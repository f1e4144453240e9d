package ws.cysano.im.ui.chat.nativechat;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.broadcast.MessageListener;
import app.core.AppState;
import app.chat.ChatGroupMessageList;
import app.profile.UserProfile;
import app.call.listeners.CallPlusManager;
import app.chat.adapter.ChatListViewAdapter;
import app.core.im.ui.chat.input.ChatTalkHelper;
import k.a.a.l.e.stretch.SendButtonHelper;
import app.chat.blocknumber.BlockNumberMenu;
import app.chat.listener.ChatListHandler;
import app.chat.listener.ChatListItemClickListener;
import app.core.im.ui.chat.listener.DeleteMessagesClickListener;
import app.chat.emoticon.NetworkErrorHelper;
import app.chat.listview.status.BriveToDialogs;
import app.chat.secretary.ui.SecretaryReminder;
import app.core.im.ui.chat.view.ChatViewHelper;
import app.ui.dialog2.CustomDialog;
import app.premium.analytics.PremiumFeatureTypes;
import app.util.AccountDialogs;
import app.util.AppInstalledUtil;
import app.util.DateTextUtil;
import app.util.Logger;
import app.util.PhoneCallUtil;
import app.util.TelviVexUtils;
import ws.cysano.im.JucoreAdp.Session.ISessionCallback;
import ws.cysano.im.JucoreAdp.WalkieTalkie.IWalkieTalkieInstance;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.chat.sticker.StickerRelativeLayout;
import ws.cysano.im.ui.chat.view.ChatEditText;
import ws.cysano.im.ui.chat.view.listview.XListView;
import ws.cysano.im.ui.contacts.AddContactsActivity;
import ws.cysano.im.ui.friends.ChooseFriendActivity;
import ws.cysano.im.ui.friends.FriendDetailsActivity;
import ws.cysano.im.ui.gift.GiftChooseActivity;
import ws.cysano.im.ui.group.GroupAddFriendToMixChatGroupActivity;
import ws.cysano.im.ui.group.GroupDetailActivity;
import ws.cysano.im.ui.notification_set.CircleNotifyActivity;
import ws.cysano.im.ui.notification_set.FriendNotifyActivity;
import ws.cysano.im.ui.others.help.FriendTipsTricksActivity;
import ws.cysano.im.ui.others.help.PhoneNumberTipsTricksActivity;
import ws.cysano.im.ui.telvivex.PrivatePhoneNumberDetailsActivity;
import ws.cysano.im.ui.telvivex.PrivatePhoneNumberManagerActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.ChatBottomBtnRelativelayout;
import ws.cysano.im.ui.view.ChatLockLinearLayout;
import ws.cysano.sentry.R;

/**
 * Chat screen showing the messages of one chat group.
 */
public class ChatListViewActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, GestureDetector.OnGestureListener, XListView.IXListViewListener, MessageListener {
    // view tags that tell which mode the input buttons are in
    public static final Integer TAG_KEYBOARD;
    public static final Integer MSG_TYPE_FILE;
    public static final Integer CLEAR_TAG;
    public static List<Long> selectedIds;
    public static final String TAG;
    public ChatBottomBtnRelativelayout bottomBar2;
    public RelativeLayout bottomLayout3;
    public ChatLockLinearLayout lockLayout;
    public RelativeLayout bottomBarLayout;
    public StickerRelativeLayout stickerLayout;

    public TextView expireText;
    public Button sendButton2;
    public RelativeLayout balanceWarningLayout;

    public RelativeLayout headLayout;
    public RelativeLayout slideMenuLayout;
    public ImageView avatarImage;
    public String lockContent;
    public String[] lockLabels;
    public String displayName = "";

    public Button faceButton;
    public Button sendButton;
    public ChatEditText inputEditText;
    public XListView listView;

    public PhoneBean phoneBean;
    public UserProfile callChecker;
    public boolean isBusy;

    public PopupWindow lockPopup = null;
    public PopupWindow menuPopup = null;
    public PopupWindow copyPopup = null;
    public PopupWindow deletePopup = null;
    public boolean isEditMode;
    /**
     * True means the next tap on chat_edit_top_left_btn selects everything; false means it clears
     * the selection.
     */
    public boolean allSelected = true;

    // data
    public int chatGroupId;
    public ChatGroup chatGroup;
    public IWalkieTalkieInstance walkieTalkie;
    public String sessionId;
    public ISessionCallback sessionCallback;
    public int chatMode;
    public int accountType;
    public String groupId2;
    public String keyword;
    public long groupId3;
    public long chatGroupIdBase;
    public long groupId;
    public long groupOwnerId;
    public Friend friend;
    public ChatGroupMessageList messageList;
    public ChatListViewAdapter adapter;
    public ConcurrentHashMap<Long, ChatGroupMessage> messageMap;
    public ChatTalkHelper chatTalkHelper = new ChatTalkHelper(this);
    public BlockNumberMenu blockController = new BlockNumberMenu(this);
    public Handler uiHandler = new ChatListHandler(this);
    /**
     * Set once a forward has been launched from the selection.
     */
    public boolean isForwarding = false;
    public boolean isMenuOpen = false;
    public String draft;
    public Intent pendingIntent;
    public ChatViewHelper chatHelper;
    public TextView headerText;
    public TextView chatFriendNameText;

    public AppState account;
    /**
     * The current lock choice, a level from 0 to 3 and a time, where only level 1 sets a time. It
     * is sent to ChatChooseLockActivity and stamped onto forwarded messages.
     */
    public int lastLockTime;
    public int lastLockLevel;
    public AdapterView.OnItemClickListener itemClickListener2 = new ChatListItemClickListener(this);

    /**
     * Single click dispatcher keyed by view id. Launches reuse the pendingIntent field, which
     * keeps the last intent started from here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Deletion needs the network before the dialog appears, and messages are removed only
            // after OK. chat_btn_delete uses the same flow.
            case R.id.chat_message:
                hideSlideMenu();
                setupLayout(bottomLayout3);
                break;
            case R.id.chat_normal_sms_inner_relativelayout:
                if (!NetworkErrorHelper.checkNetwork(this))
                    break;

                CustomDialog cd = new CustomDialog(this);
                cd.setTitle(R.string.info);
                cd.setMessage(R.string.chat_delete_msg_dialog_msg);
                cd.setPositiveButton(R.string.ok,
                        new DeleteMessagesClickListener(this));
                cd.setNegativeButton(R.string.cancel, null);
                cd.show();
                break;
            case R.id.chat_clip:
                // Ignored while the slide menu is open, the screen is busy or the account is
                // deactivated. The same guard protects the lock, send and face buttons.
                if (isMenuOpen || isBusy || callChecker.getDeactivated(this))
                    break;
                hideKeyboard(this, inputEditText);
                // In mode 10 the panel needs a phoneBean and text permission. With no phoneBean,
                // the dialog built from the owner id is shown; with one, the dialog for that bean.
                // Either way the method returns without opening the panel.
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
                // it switches back to the keyboard; otherwise it opens the bottom panel and marks
                // the clip button active.
                if ((Integer) v.getTag() == CLEAR_TAG) {
                    // back to the keyboard
                    SendButtonHelper.resetFaceButton(faceButton, sendButton2, inputEditText,
                            chatMode, this);

                    // Message 40 is posted 50 ms later rather than handled inside this click. arg1
                    // 1 marks the clip button; the face button sends arg1 2.
                    Message m = uiHandler.obtainMessage();
                    m.what = 40;
                    m.arg1 = 1;
                    uiHandler.sendMessageDelayed(m, 50);
                    SendButtonHelper.setClipButtonState(sendButton, false, this);
                } else {
                    setupLayout(bottomLayout3);
                    scheduleDelayedAction();
                    SendButtonHelper.setClipButtonState(sendButton, true, this);
                }
                break;

            case R.id.chat_sticker_relativelayout:
                showStickerPanel();
                break;

            case R.id.chat_sticker_no_purchase_download_btn:
            case R.id.chat_tab_sticker:
                setupLayout(bottomLayout3);
                boolean isPremium = PremiumFeatureTypes.isPremium();
                boolean isTrialOn = PremiumFeatureTypes.isTrialOn();

                // Stickers open when the features are unlocked, or when the user is not premium
                // but a trial is on. A premium user without unlock gets the upgrade dialog, as
                // does anyone with neither flag.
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
                // When isCmnPackage is true, audio, note and document sharing require unlocked
                // features. The network check runs before this gate.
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

            case R.id.chat_tab_image:
                onCameraClick();
                break;

            case R.id.chat_tab_video:
                onVideoCameraClick();
                break;

            case R.id.chat_tab_gift:
                setupLayout(bottomLayout3);
                // Gifts need a receiver id. With an empty groupId2, only the bottom layout
                // changes.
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
                // In mode 10, a missing text permission stops here without any dialog, unlike the
                // clip, face and forward buttons.
                if (10 == chatMode) {
                    if (!queryTextPermission()) {
                        break;
                    }
                }
                onMapClick();
                break;

            case R.id.chat_head_loadmore_layout:

                break;

            case R.id.pop_lock_protect_msg_relativelayout:
                scheduleDelayedAction();
                avatarImage.setImageResource(R.drawable.chat_lock_blue_btn);

                // Lock levels set by the popup: this row 0, pop_lock_destory row 2, message row 3,
                // copy row 1. Only level 1 sets a lock time (5); the others reset it to 0.
                lastLockLevel = 0;
                lastLockTime = 0;
                // lockLabels must have at least one entry; every lock choice resets the label to
                // the first one.
                lockContent = lockLabels[0];
                hideLockPopup();
                SecretaryReminder.markSecurityLevelChange(this);
                break;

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

                if (isMenuOpen || isBusy || callChecker.getDeactivated(this))
                    break;
                hideKeyboard(this, inputEditText);

                if (AppInstalledUtil.isCmnPackage(this) && !PremiumFeatureTypes.isUnlocked()) {
                    AccountDialogs.showLockLevelUpgradeDialog(this);
                    break;
                }

                // Mode 9 chats cannot be locked; a warning is shown instead of the lock chooser.
                if (9 == chatMode) {
                    CustomDialog msgDialog = new CustomDialog(this);
                    msgDialog.setTitle(R.string.warning);
                    msgDialog.setMessageText(getString(R.string.chat_normal_sms_lock_warning));
                    msgDialog.setSingleButton(R.string.ok, null);
                    msgDialog.show();
                    break;
                }
                pendingIntent = new Intent(this, ChatChooseLockActivity.class);
                pendingIntent.putExtra("lockLevel", lastLockLevel);
                pendingIntent.putExtra("lockTimeChoose", lastLockTime);
                // chatGroup is used here without a null check, so it must be set before the lock
                // button can be tapped.
                pendingIntent.putExtra("synDelete", chatGroup.synchronizedDelete);
                pendingIntent.putExtra("chatGroupId", chatGroup.id);
                // The result arrives under request code 22. The other codes used here are 17
                // settings, 18 group detail, 20 and 21 tips, 23 friend details and 24 add contact,
                // and they must stay distinct.
                startActivityForResult(pendingIntent, 22);
                break;

            case R.id.chat_top_left_btn:
            case R.id.chat_top_left_btn_1:
                confirmExitOrDelete();
                break;

            case R.id.chat_top_right_btn:
            case R.id.chat_top_right_btn_1:
                hideKeyboard(this, inputEditText);
                if (chatMode == 10) {
                    // In mode 10, only an active call blocks the slide menu, and opening it also
                    // reloads the phone bean. Other modes are blocked by isBusy or deactivation
                    // instead.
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
                // With allSelected true, every loaded message is selected: a fresh map is
                // installed, fetched back and filled keyed by message id, so each message appears
                // once. False clears the selection. Handler message 9 follows either way.
                if (allSelected) {

                    adapter.setAllSelected(true);
                    adapter.setSelectedMessages(new ConcurrentHashMap<Long, ChatGroupMessage>());

                    messageMap = adapter.getSelectedMessages();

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
                // Leaving select mode: item clicks are detached first, then handler messages 2 and
                // 8 are queued in that order, and the selection is emptied last.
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
                if (10 == chatMode) {
                    if (!queryTextPermission()) {
                        if (phoneBean != null) {
                            BriveToDialogs.showUnusableDialogForBean(accountType, phoneBean, groupId2,
                                    "", this);
                        }
                        break;
                    }
                }

                pendingIntent = new Intent(this, ChooseFriendActivity.class);

                pendingIntent.putExtra("groupType", chatMode);
                pendingIntent.putExtra("chatGroupId", chatGroupId);
                pendingIntent.putExtra("groupId", groupId2);
                pendingIntent.putExtra("groupName", sessionId);

                pendingIntent.putExtra("from", "ChatListViewActivity");
                pendingIntent.putExtra("id", groupId2);
                pendingIntent.putExtra("senderPart", true);

                // Only selected messages that pass the forwarding rules below are sent. The rest
                // of the selection is dropped without notice.
                messageMap = adapter.getSelectedMessages();
                Set<Long> ids = messageMap.keySet();
                boolean isNeedContacsInForwardView = true;
                ChatGroupMessage ms1;
                ArrayList<ChatGroupMessage> msgList = new ArrayList<ChatGroupMessage>();
                for (Long id : ids) {
                    ms1 = messageMap.get(id);
                    // get can return null when an entry was removed after the key set was read,
                    // since the map is concurrent. Such ids are skipped.
                    if (ms1 != null) {
                        // own messages of types 61 and 6 are not forwarded; received ones only with lock level 3
                        // and when neither their type nor their remote deletion state excludes them
                        boolean ownForwardable = ms1.isSelf == 1 && 61 != ms1.messageType && 6 != ms1.messageType;
                        boolean receivedForwardable = ms1.isSelf == 0 && 3 == ms1.lockLevel
                                && 17 != ms1.messageType && 61 != ms1.messageType
                                && 10 != ms1.isDeleteFromRemote && 11 != ms1.isDeleteFromRemote
                                && 104 != ms1.messageType && 6 != ms1.messageType && 102 != ms1.messageType;
                        if (ownForwardable || receivedForwardable) {
                            // Each forwarded message object is changed in place. It takes the lock
                            // level and time currently chosen in this chat, not its own values;
                            // lastLockTime 5 becomes the string "5".
                            ms1.lockLevel = lastLockLevel;
                            ms1.lockTime = "" + lastLockTime;
                            msgList.add(ms1);
                            // The contacts flag stays true only if every forwardable message has
                            // type 0; one message of any other type turns it off. With nothing
                            // forwardable, the list is empty and the flag stays true.
                            if (ms1.messageType != 0) {
                                isNeedContacsInForwardView = false;
                            }
                        }
                    }
                }
                pendingIntent.putExtra("isNeedContactsInForwardView",
                        isNeedContacsInForwardView);
                pendingIntent.putExtra("msgList", msgList);
                startActivity(pendingIntent);
                // The selection is cleared right after the chooser starts, and isForwarding
                // records that a forward was launched.
                isForwarding = true;
                adapter.setSelectedMessages(new ConcurrentHashMap<Long, ChatGroupMessage>());
                break;

            case R.id.chat_btn_delete:
                if (!NetworkErrorHelper.checkNetwork(this))
                    break;
                CustomDialog cd2 = new CustomDialog(this);
                cd2.setTitle(R.string.info);
                cd2.setMessage(R.string.chat_delete_msg_dialog_msg);
                cd2.setPositiveButton(R.string.ok,
                        new DeleteMessagesClickListener(this));
                cd2.setNegativeButton(R.string.cancel, null);
                cd2.show();
                break;

            case R.id.chat_slide_menu_help_relativelayout:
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
                // The unlock check comes first. Edit mode is left and the network checked only for
                // unlocked users.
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
                if (chatMode == 0) {
                    // Mode 0 registers the friend with CallPlusManager before the checks. The VoIP
                    // call needs both an online account and a friend; a null friend while online
                    // also gets the network error dialog.
                    CallPlusManager.getInstance().setCurrentFriend(friend);
                    if (account.isOnline) {
                        if (null != friend) {
                            PhoneCallUtil.callVoip(this, friend, friend.getName());
                            return;
                        }
                    }
                    CustomDialog builder = new CustomDialog(this);
                    builder.setTitle(R.string.net_error_title);
                    builder.setMessage(R.string.net_error2);
                    builder.setSingleButton(R.string.ok, null);
                    builder.show();
                    return;
                } else if (10 == chatMode) {
                    // Here a true result stops the call, whereas NetworkErrorHelper.checkNetwork
                    // stops on false.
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
                if (!DateTextUtil.isEmpty(groupId2)) {
                    pendingIntent = new Intent(this, AddContactsActivity.class);
                    pendingIntent.putExtra("Contacts", false);
                    pendingIntent.putExtra("number", groupId2);
                    startActivityForResult(pendingIntent, 24);
                }
                break;
            case R.id.chat_slide_menu_group_chat_relativelayout:
                setEditMode(false);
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
                // Modes 0 and 10 pass the single peer id with senderPart true; mode 10 also passes
                // the owner id.
                if (chatMode == 0
                        || chatMode == 10) {
                    pendingIntent.putExtra("id", groupId2);
                    pendingIntent.putExtra("senderPart", true);
                    if(chatMode == 10) {
                        pendingIntent.putExtra("chatGroupOwnerId",groupOwnerId);
                    }
                } else {
                    // When chatGroupIdBase equals the group owner, the same single-id form is
                    // used.
                    if (chatGroupIdBase == groupOwnerId) {
                        pendingIntent.putExtra("id", groupId2);
                        pendingIntent.putExtra("senderPart", true);
                    } else {
                        // Group chats where chatGroupIdBase is not the owner: the ids are the
                        // senders of every loaded received message plus the owner. For example,
                        // senders 3, 3, 5 and owner 7 give {3, 5, 7}. A kexinId that is not a
                        // decimal number makes parseLong throw NumberFormatException.
                        for (ChatGroupMessage message : messageList) {
                            if (message.isSelf == 0) {
                                userSet.add(Long.parseLong(message.kexinId));
                            }
                        }
                        if (!userSet.contains(groupOwnerId)) {
                            userSet.add(groupOwnerId);
                        }
                        pendingIntent.putExtra("senderPart", false);
                        // Here "id" carries an Object[] of Long, while the other branches put a
                        // String under the same key, so the receiver has to accept both.
                        pendingIntent.putExtra("id", userSet.toArray());
                    }
                }

                pendingIntent.putExtra("groupType", chatMode);
                pendingIntent.putExtra("chatGroupId", chatGroupId);
                startActivityForResult(pendingIntent, 17);
                break;

            case R.id.chat_slide_menu_edit_relativelayout:
                setEditMode(false);
                setupLayout(bottomLayout3);

                // Select mode is entered only once; a second tap while selecting does nothing
                // beyond the layout reset. With no messages, allSelected is cleared so the next
                // tap on chat_edit_top_left_btn clears rather than selects.
                if (!adapter.isSelectMode()) {
                    listView.setOnItemClickListener(itemClickListener2);
                    adapter.setAllSelected(false);
                    adapter.setSelectMode(true);
                    adapter.notifyDataSetChanged();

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
                if (phoneBean != null) {
                    // sortOrder 4, or no phoneBean at all, opens the manager. Any other order
                    // opens the details for that number.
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
                // Unboxing throws NullPointerException if the tag is null. Tag 0 hides the banner
                // only when checkTextBalance() is true, tag 1 always hides it, and any other value
                // leaves it shown.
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
            case R.id.chat_face_relativelayout:
                bottomBarLayout.setVisibility(View.VISIBLE);
                stickerLayout.setVisibility(View.GONE);
                if (null != chatTalkHelper) {
                    chatTalkHelper.setSpeakerOn(true);
                }
                break;
            case R.id.chat_send:
                if (isMenuOpen || isBusy || callChecker.getDeactivated(this))
                    break;

                // The send button's tag picks its role. CLEAR_TAG records voice after a network
                // check, MSG_TYPE_FILE sends a file, and TAG_KEYBOARD opens the bottom panel. Any
                // other tag does nothing.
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
                // Mirror of the clip button: it resets the clip button, posts message 40 with arg1
                // 2 after 50 ms and turns the speaker on.
                if ((Integer) v.getTag() == CLEAR_TAG) {
                    // back to the keyboard
                    SendButtonHelper.resetClipButton(sendButton, sendButton2,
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
                // Both the tip link and its close icon record the tip as shown and hide the bottom
                // bar, so the tip counts as shown even when the user only opens help.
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
}
