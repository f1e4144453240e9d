/*
 * Shows one user reached by ID search, from a matched-contact list or from an incoming friend
 * request, and lets the user add, accept or decline. The "from" extra set by the launching screen
 * decides in initData which buttons appear and in onClick what they do. The kID, userID, name and
 * id extras fill in the fields. acceptFriend moves the user from groups to friends, adds them on
 * the back end and sends a message of type 10, subtype 66; refuseFriend removes them and sends
 * subtype 67. initData registers a receiver for the head-image and profile broadcasts before
 * requesting both downloads, and onDestroy unregisters it.
 */
package ws.cysano.im.ui.friends;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Vector;

import app.analytics.GaReporter;
import app.broadcast.BroadcastActions;
import app.core.AppState;
import app.crypto.AesRsaCrypto;
import app.group.session.AutoInviteSender;
import app.im.common.data.group.Groups;
import app.im.common.data.meta.MsgMetaBuilder;
import app.profile.UserProfile;
import app.telvivex.db.MatchedFriendDao;
import app.ui.dialog2.CustomDialog;
import app.friend.listeners.SearchNameSubmitListener;
import app.friend.listeners.SearchResultLocationReceiver;
import app.friend.listeners.SearchResultSubmitListener;
import app.util.DateTextUtil;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.JucoreAdp.Types.DataStructs.UserItem;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * 搜索好友结果的界面
 */
public class SearchResultActivity extends BaseActivity implements View.OnClickListener {
    public TextView titleTextView;/* Title */
    public ImageView headImageView; /* Head image */
    public Button addFriendButton; /* Add friend */
    public RelativeLayout appendInfoLayout; /* Append info */
    public LinearLayout inviteLayout; /* Invite or Request */
    public Button declineButton, acceptButton; /* Invite or Request, Left or right */
    public RelativeLayout receiveRequestLayout; /* Invite or Request */
    public Button backButton;
    /**
     * Expected values are SearchFriendActivity's simple name, "matchedFriend" or "inviteFriend";
     * any other value leaves the layout as inflated.
     */
    public String from; /* From activity */
    /**
     * Set to -1 when the extra is missing; initData then skips all setup.
     */
    public long kId; /* Public user id */
    /**
     * Set to -1 when the extra is missing; it is used to look up the friend in groups and to
     * request the downloads.
     */
    public long userId; /* user id */
    /**
     * Returned under "id" to the ID-search caller on accept or decline.
     */
    public int itemId;

    public String name; /* Name */
    /**
     * Looked up once in initData and null when the user is not in groups; the accept paths branch
     * on this.
     */
    public Friend searchedFriend; /* The friend if exist */
    public String currentUserName; /* Current user name */
    public TextView nameTextView, idTextView, addressTextView, notesTextView; /* Name, ID, address, notes */
    public EditText appendInfoEditText; /* Append info */

    /**
     * Only registered when initData passes its kId and from check, which is why onDestroy catches
     * the error from unregistering.
     */
    public BroadcastReceiver receiver = new SearchResultLocationReceiver(this);

    /**
     * Static accessors let the listener and receiver classes read this screen's state.
     */
    public static String getFrom(SearchResultActivity activity) {
        return activity.from;
    }

    public static TextView getIdTextView(SearchResultActivity activity) {
        return activity.idTextView;
    }

    public static TextView getAddressTextView(SearchResultActivity activity) {
        return activity.addressTextView;
    }

    public static Friend getSearchedFriend(SearchResultActivity activity) {
        return activity.searchedFriend;
    }

    public static void callAcceptFriend(SearchResultActivity activity) {
        activity.acceptFriend();
    }

    public static long getUserId(SearchResultActivity activity) {
        return activity.userId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result for request 0 is passed up and closes this screen; the base class is still
        // called for every code.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 按钮点击处理
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back_btn:
                finish();
                break;
            case R.id.new_friend_search_add_friend_button:
                // Sends the invite with the trimmed note and the public ID, then reports success
                // with an empty result intent.
                AutoInviteSender.sendInviteWithText(userId, this, appendInfoEditText.getText().toString().trim(), kId);
                Toast.makeText(SearchResultActivity.this,
                        getResources().getString(R.string.new_search_friend_send_invitate), Toast.LENGTH_LONG)
                        .show();
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                GaReporter.logEventIfNotNull(SearchResultActivity.this, "Friends", "通过id添加好友_点击发送申请",null,0);
                finish();
                break;
            case R.id.new_friend_search_decline_button:
                // Declining from ID search only returns the IDs to the caller; nothing is deleted
                // or sent here.
                if (from.equals(SearchFriendActivity.class.getSimpleName())) {/*ID搜索的时候*/
                    Intent intent = new Intent();
                    intent.putExtra("kID", kId);
                    intent.putExtra("id", itemId);/* for hide searched friend */
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (from.equals("matchedFriend")) {
                    // Removes the stored match for this user so it does not show again.
                    MatchedFriendDao.deleteByFoundUserId(userId, SearchResultActivity.this);
                    finish();
                } else if (from.equals("inviteFriend")) {
                    // When isBusy is false, a network-error dialog is shown and the request is
                    // neither refused nor closed.
                    if (!AppState.getInstance().isBusy) {/*检测网络*/
                        CustomDialog dialog = new CustomDialog(
                                SearchResultActivity.this);
                        dialog.setTitle(R.string.net_error_title);
                        dialog.showMessageResource(R.string.net_error2);
                        dialog.showSingleButton(R.string.ok, null);
                        dialog.show();
                        return;
                    }
                    refuseFriend();
                    finish();
                }
                break;
            case R.id.new_friend_search_accept_button:
                if (from.equals(SearchFriendActivity.class.getSimpleName())) {/*ID搜索的时候*/
                    // If the user is already in groups, the request is accepted; otherwise a new
                    // invite is sent. Both paths show the same toast.
                    if (searchedFriend != null) {
                        acceptFriend();
                    } else {
                        AutoInviteSender.sendInvite(userId, this);
                    }
                    Toast.makeText(SearchResultActivity.this,
                            getResources().getString(R.string.new_search_friend_send_invitate),
                            Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    intent.putExtra("kID", kId);
                    intent.putExtra("id", itemId);/* for hide searched friend */
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (from.equals("matchedFriend")) {
                    CustomDialog dialog = new CustomDialog(SearchResultActivity.this);
                    dialog.setTitle(R.string.find_friends);
                    dialog.showMessageResource(R.string.findfriends_find_friend);
                    // Only shows a dialog here; any further action belongs to
                    // SearchResultSubmitListener.
                    dialog.showSingleButton(R.string.ok, new SearchResultSubmitListener(this));
                    dialog.show();

                } else if (from.equals("inviteFriend")) {
                    if (!AppState.getInstance().isBusy) {/*检测网络*/
                        CustomDialog dialog = new CustomDialog(SearchResultActivity.this);
                        dialog.setTitle(R.string.net_error_title);
                        dialog.showMessageResource(R.string.net_error2);
                        dialog.showSingleButton(R.string.ok, null);
                        dialog.show();
                        return;
                    }
                    // If searchedFriend is null, nothing happens and the screen stays open.
                    if (searchedFriend != null) {
                        // When the friend has neither a nickname nor a reserve name, the user is
                        // asked for one, and the entered text goes to SearchNameSubmitListener
                        // instead of an accept here.
                        if (DateTextUtil.isEmpty(searchedFriend.nickName)
                                && DateTextUtil.isEmpty(searchedFriend.reserveName)) {
                            CustomDialog dialog = new CustomDialog(SearchResultActivity.this);
                            EditText editText = dialog.showEditText();
                            dialog.setTitle(R.string.friends_invite_tip);
                            dialog.setPositiveButton(R.string.ok, new SearchNameSubmitListener(this, editText));
                            dialog.setNegativeButton(R.string.cancel, null);
                            dialog.show();
                        } else {
                            acceptFriend();
                            finish();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化页面组件对象
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the app is not ready, the method returns before the layout is set, so all views and
        // fields stay null.
        if (!super.isAppReady()) {
            return;
        }
        // The window feature must be requested before setContentView, and initViews must run
        // before initData uses the views.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_friend_search_result);
        initViews();
        initData();
    }

    /**
     * 摧毁该页面
     */
    @Override
    public void onDestroy() {
        try {
            // Android throws IllegalArgumentException for a receiver that was never registered,
            // which is the case when initData skipped registration; the exception is ignored.
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
        }

        super.onDestroy();
        if (!super.isAppReady()) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns early when onCreate stopped before initData or no "from" extra was given.
        if (DateTextUtil.isEmpty(from)) {
            return;
        }
        if (from.equals(SearchFriendActivity.class.getSimpleName())) {
            // For ID search, the keyboard is opened for the note field.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /**
     * 接受好友请求
     */
    public final void acceptFriend() {
        Groups groups = AppState.getInstance().getGroups();
        Friend friend = groups.getFriendByUserId(userId);
        // Returns without doing anything when the user is not in groups.
        if (friend == null) {
            return;
        }
        // The friend is taken out of groups before being added to friends, with the invite flag
        // cleared and any block removed.
        groups.removeFriend(friend, this);
        UserProfile account = AppState.getInstance().getAccount();
        friend.isInviteFriend = false;
        AppState.getInstance().getBlockedFriends().unblock(friend);/* Unblock */
        AppState.getInstance().getFriends().addFriend(friend, this);
        BroadcastActions.sendBroadcast(BroadcastActions.actionUpdateInvitatefriendData, this);
        // Sends a one-item list to the back end with the friend's name, user id and public ID.
        final Vector<UserItem> userItems = new Vector<UserItem>();
        UserItem userItem = new UserItem();
        userItem.displayName = friend.getName();
        userItem.userId = friend.userId;
        userItem.publicUserID = friend.kID;/* Public user id */
        userItems.add(userItem);
        Jucore.getInstance().getClientInstance().AddToFriendList(0, 0, userItems);/*Back end friend*/

        MsgMetaBuilder meta = new MsgMetaBuilder();
        // The metadata carries an accepted flag plus the user's own phone, gender, name and IDs.
        meta.setAccepted(true);
        meta.setPhone(account.phone);
        meta.setGender(account.gender);
        meta.setFullName(account.fullName);
        meta.setPublicUserId(account.publicUserId);
        meta.setUserId(account.userId);
        meta.setTag1("1_3_1");
        meta.setTag2("1_4_1");
        meta.setTag3("1_5_1");
        meta.setFlag(0);
        // A NUL terminator is appended before encoding in the platform default charset, and
        // msgMetaLen includes it. For example, a 20-character ASCII string gives 21 bytes.
        byte[] bs = (meta.toMetaString() + '\0').getBytes();

        DtMessage message = new DtMessage();
        message.enumMsgType = 10;
        // The message has no body; only the metadata is sent.
        message.msgSubType = 66;/* accept other invite */
        message.msgContentLen = 0;
        message.pUTF8_Content = null;
        message.pUTF8_Meta = bs;
        message.msgMetaLen = bs.length;
        message.msgId = Jucore.getInstance().getMessageInstance().AllocMessageID();
        Jucore.getInstance().getMessageInstance().SendMsgToUser(friend.userId, message, 768, true);
        // Any stored match for this user is deleted after the accept, so the user no longer shows
        // as a suggestion.
        Friend matchedFriend = Friend.getMatchedFriendByUserId(
                MatchedFriendDao.getFriendsByAuthorityId(AppState.getInstance().getUserId(), this), friend.userId);
        if (matchedFriend != null) {
            MatchedFriendDao.deleteByFoundUserId(friend.userId, SearchResultActivity.this);
        }
    }

    /**
     * 点击拒绝好友请求的时候调用
     */
    public final void refuseFriend() {
        Groups groups = AppState.getInstance().getGroups();
        // Returns silently when the user is not in groups, so nothing is removed or sent.
        Friend friend = groups.getFriendByUserId(userId);
        if (friend == null) {
            return;
        }
        groups.removeFriend(friend, this);
        UserProfile account = AppState.getInstance().getAccount();
        // Unlike the accept, the refusal carries this device's public key string as the metadata
        // value.
        String publicKey = new AesRsaCrypto().getMyPublicKeyString();
        MsgMetaBuilder meta = new MsgMetaBuilder();
        meta.setPhone(account.phone);
        meta.setFullName(account.fullName);
        meta.setPublicUserId(account.publicUserId);
        meta.setUserId(account.userId);
        meta.setValue(publicKey);
        meta.setTag1("1_3_1");
        meta.setTag2("1_4_1");
        // The third tag differs from the accept path, which uses "1_5_1".
        meta.setTag3("1_5_2");
        meta.setFlag(0);
        // NUL-terminated like the accept metadata; here neither msgMetaLen nor the content fields
        // are set.
        byte[] bs = (meta.toMetaString() + '\0').getBytes();

        DtMessage message = new DtMessage();
        message.enumMsgType = 10;
        message.msgSubType = 67;/* Refuse */
        message.pUTF8_Meta = bs;
        message.msgId = Jucore.getInstance().getMessageInstance().AllocMessageID();
        // The update broadcast goes out before the send, while in acceptFriend the broadcast comes
        // before the back-end call.
        BroadcastActions.sendBroadcast(BroadcastActions.actionUpdateInvitatefriendData, this);
        // Uses the overload without the boolean argument that acceptFriend passes.
        Jucore.getInstance().getMessageInstance().SendMsgToUser(friend.userId, message, 768);
    }

    /**
     * 从意图中获取相关的内容，搜索后的结果的显示
     */
    public final void initData() {
        // All extras have -1 or null defaults, which the check below uses to skip setup.
        from = getIntent().getStringExtra("from");
        kId = getIntent().getLongExtra("kID", -1);
        userId = getIntent().getLongExtra("userID", -1);
        name = getIntent().getStringExtra("name");
        itemId = getIntent().getIntExtra("id", -1);

        /* Get friend */
        searchedFriend = AppState.getInstance().getGroups().getFriendByUserId(userId);
        currentUserName = AppState.getInstance().getAccount().fullName;

        // Views, the receiver and the downloads are only set up when a public ID and a source are
        // both present.
        if ((kId != -1) && !DateTextUtil.isEmpty(from)) {
            if (from.equals(SearchFriendActivity.class.getSimpleName())) {/*ID搜索*/
                addFriendButton.setVisibility(View.VISIBLE);
                inviteLayout.setVisibility(View.GONE);
                appendInfoLayout.setVisibility(View.VISIBLE);
                receiveRequestLayout.setVisibility(View.GONE);

                nameTextView.setText("ID: " + kId);/* Set ID */
                appendInfoEditText.setText(getResources().getString(R.string.i_am) + currentUserName);
                Editable etable = appendInfoEditText.getText();
                int position = etable.length();
                appendInfoEditText.setSelection(position);
            } else if (from.equals("matchedFriend")) {/* 好友添加列表 */
                addFriendButton.setVisibility(View.GONE);
                nameTextView.setText("ID: " + kId);
                inviteLayout.setVisibility(View.VISIBLE);
                declineButton.setText(R.string.friends_search_discard);
                acceptButton.setText(R.string.friends_add);
                appendInfoLayout.setVisibility(View.GONE);
                receiveRequestLayout.setVisibility(View.VISIBLE);

            } else if (from.equals("inviteFriend")) {/* 好友请求列表 */
                // 新好友请求用户的备注姓名
                if (!DateTextUtil.isEmpty(name)) {
                    nameTextView.setText(name);
                } else {
                    nameTextView.setText("ID: " + kId);
                }
                idTextView.setText("ID: " + kId);
                titleTextView.setText(R.string.friend_request_title);

                addFriendButton.setVisibility(View.GONE);
                String addFriendMsg;
                // The note is only shown when additionalMsg is not blank after trimming; the
                // scrolling method lets long text scroll inside the view.
                if (searchedFriend != null && (addFriendMsg = searchedFriend.additionalMsg) != null
                        && !DateTextUtil.isEmpty(addFriendMsg.trim())) {
                    notesTextView.setText(searchedFriend.additionalMsg);
                    notesTextView.setMovementMethod(new ScrollingMovementMethod());
                } else {
                    notesTextView.setText("");
                }
                inviteLayout.setVisibility(View.VISIBLE);
                declineButton.setText(R.string.friends_search_discard);
                acceptButton.setText(R.string.chat_item_request_save_agree_btn);
                appendInfoLayout.setVisibility(View.GONE);
                receiveRequestLayout.setVisibility(View.VISIBLE);
            }
            // One receiver handles both actions and is registered before the downloads start, so
            // that their broadcasts are not missed.
            IntentFilter headFilter = new IntentFilter(BroadcastActions.actionDownloadAddFriendHead);
            IntentFilter profileFilter = new IntentFilter(BroadcastActions.actionDownloadAddFriendProfile);
            registerReceiver(receiver, headFilter);
            registerReceiver(receiver, profileFilter);
            downloadProfile(userId);/*  Download profile */
            downloadHeadImg(userId);/* Download head */
        }
    }

    /**
     * 初始化的时候赋予各个按钮内容功能
     */
    public final void initViews() {
        // Listeners are attached only to the back, add, decline and accept buttons; the text views
        // just display data.
        titleTextView = (TextView) findViewById(R.id.new_friend_search_result_title_textview);
        headImageView = (ImageView) findViewById(R.id.new_friend_search_result_head_img);
        backButton = (Button) findViewById(R.id.top_back_btn);
        backButton.setOnClickListener(this);
        appendInfoLayout = (RelativeLayout) findViewById(R.id.new_friend_search_result_append_info_relativelayout);
        addFriendButton = (Button) findViewById(R.id.new_friend_search_add_friend_button);
        addFriendButton.setOnClickListener(this);
        inviteLayout = (LinearLayout) findViewById(R.id.new_friend_search_result_invite);
        declineButton = (Button) findViewById(R.id.new_friend_search_decline_button);
        declineButton.setOnClickListener(this);
        acceptButton = (Button) findViewById(R.id.new_friend_search_accept_button);
        acceptButton.setOnClickListener(this);
        nameTextView = (TextView) findViewById(R.id.new_friend_line_1_name_textview);
        idTextView = (TextView) findViewById(R.id.new_friend_line_1_2_textview);
        addressTextView = (TextView) findViewById(R.id.address_textview);
        notesTextView = (TextView) findViewById(R.id.notes_textview);
        appendInfoEditText = (EditText) findViewById(R.id.add_friend_append_edittext);
        receiveRequestLayout = (RelativeLayout) findViewById(R.id.new_friend_search_result_receive_friend_request_relativelayout);
    }

    /**
     * 下载头像
     */
    public final void downloadHeadImg(long foundUserId) {
        // Uses a fresh cookie and the same fixed second argument as downloadProfile; initData
        // registers the matching broadcast before this call.
        long incCmdCookie = CmdCookieAndTag.getIncCmdCookie();
        Jucore.getInstance().getClientInstance()
                .DownloadHeadImg(incCmdCookie, 997, foundUserId);

    }

    /**
     * 下载用户信息
     */
    public final void downloadProfile(long foundUserId) {
        // Same pattern as downloadHeadImg, but for the user's profile.
        long incCmdCookie = CmdCookieAndTag.getIncCmdCookie();
        Jucore.getInstance().getClientInstance()
                .DownloadProfile(incCmdCookie, 997, foundUserId);

    }

}
