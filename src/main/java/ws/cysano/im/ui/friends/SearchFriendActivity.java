/*
 * Shows a screen where the user types a public ID and looks that user up through the client
 * instance obtained from Jucore. onCreate builds the views and a client callback, onResume
 * registers that callback with the shared handler, and onPause unregisters it, so search replies
 * are only delivered while the screen is in front. A search click checks the length of the input,
 * rejects the user's own ID and then sends the request. The loading dialog stays up until
 * showSearchDialog or an outside caller of callDismissLoadingDialog closes it. Results from other
 * screens with request codes 0, 1 and 8 finish this screen, drop a matched friend from the list,
 * or send an SMS invite. The static accessors give helper listener and handler classes access to
 * the fields and methods.
 */
package ws.cysano.im.ui.friends;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import app.analytics.GaReporter;
import app.core.AppState;
import app.contact.data.ContactDetails;
import app.profile.UserProfile;
import app.telvivex.db.MatchedFriendDao;
import app.ui.dialog2.CustomDialog;
import app.friend.listeners.SearchFriendClickListener;
import app.friend.listeners.SearchFriendCloseListener;
import app.friend.listeners.SearchFriendHandler;
import app.friend.listeners.SearchFriendSetupListener;
import app.im.common.ui.friends.SearchFriendTextWatcher;
import app.friend.listeners.ContactUploadProgressListener;
import app.im.common.ui.friends.adapter.ChooseListAdapter;
import app.im.common.ui.friends.adapter.ChooseListAdapter.ChooseItem;
import app.login.listeners.ContactUploadThread;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.util.PhoneCallUtil;
import app.util.SoftKeyboardUtil;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstanceBase;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.contacts.SelectPhoneActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.ClickRelativelayout;
import ws.cysano.sentry.R;

/**
 * 通过ID搜索好友的界面
 */
public class SearchFriendActivity extends BaseActivity implements View.OnClickListener {
    /**
     * List adapter for the rows; onActivityResult refreshes it through updateFriends with the
     * matched and invite counts.
     */
    public ChooseListAdapter adapter;
    public Button backButton;
    public ImageView searchImageView;
    public EditText searchEditText;
    public LoadingDialog loadingDialog;
    public Jucore jucore;
    public IClientInstanceBase clientInstance;
    public MyClientInstCallback clientCallback;
    public ClickRelativelayout backLayout;
    public RelativeLayout searchLayout;
    /**
     * Number of matched rows at the start of the list from loadMatchedItems; onActivityResult uses
     * it as the upper bound when scanning for a row to delete.
     */
    public int matchedFriendCount = 0; // matched friend size
    /**
     * Passed to the adapter together with matchedFriendCount; nothing in this class changes it.
     */
    public int inviteFriendCount = 0;
    /**
     * Extra rows appended after the matched friends each time loadMatchedItems rebuilds the list.
     */
    public ArrayList<ChooseItem> friendItems = new ArrayList<ChooseItem>();
    /**
     * Receives client replies; initClient and every onResume bind it to clientCallback.
     */
    public Handler handler = new SearchFriendHandler(this);
    public DeviceIdTask deviceIdTask = new DeviceIdTask();
    public ContactUploadThread.UploadProgressListener uploadProgressListener = new ContactUploadProgressListener(this);
    public TextWatcher textWatcher = new SearchFriendTextWatcher(this);

    /**
     * Static bridge so helper classes can close the loading dialog without a direct reference to
     * the private flow.
     */
    public static void callDismissLoadingDialog(SearchFriendActivity activity) {
        activity.dismissLoadingDialog();
    }

    public static EditText getSearchEditText(SearchFriendActivity activity) {
        return activity.searchEditText;
    }

    public static ArrayList callLoadMatchedItems(SearchFriendActivity activity) {
        return activity.loadMatchedItems();
    }

    public static int getMatchedFriendCount(SearchFriendActivity activity) {
        return activity.matchedFriendCount;
    }

    public static int getInviteFriendCount(SearchFriendActivity activity) {
        return activity.inviteFriendCount;
    }

    public static ChooseListAdapter getAdapter(SearchFriendActivity activity) {
        return activity.adapter;
    }

    public static Handler getHandler(SearchFriendActivity activity) {
        return activity.handler;
    }

    /**
     * Builds an invite link for user id 0 and posts it to the handler as message 1, together with
     * the worker's contact details. The worker field must be set before run, because run reads
     * worker.contactDetails directly.
     */
    private class DeviceIdTask implements Runnable {
        public WorkerThread worker;

        @Override
        public void run() {
            String deviceID = SelectPhoneActivity.buildInviteLink(0L, SearchFriendActivity.this);
            Message msg = handler.obtainMessage();
            msg.what = 1;
            // The contact details travel as the message object, while the link travels separately
            // in the bundle under "deviceID".
            msg.obj = worker.contactDetails;
            Bundle bundle = new Bundle();
            bundle.putString("deviceID", deviceID);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Only carries the ContactDetails that DeviceIdTask reads when it runs.
     */
    private class WorkerThread extends Thread {
        public ContactDetails contactDetails;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, and the views must exist
        // before initViews looks them up.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_search_friend);
        initViews();
        // The client setup runs after the views exist, because the callback is bound to the
        // handler field here.
        initClient();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog that may still be showing, so it does not outlive the activity window.
        dismissLoadingDialog();
    }

    // 隐藏软键盘并注销回调
    @Override
    public void onPause() {
        super.onPause();
        searchEditText.clearFocus();
        SoftKeyboardUtil.hideSoftKeyboard(this);
        // Once unregistered, search replies no longer arrive; onResume registers the callback
        // again.
        jucore.unRegistInstCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is bound again before the callback is registered, so replies after a pause
        // still reach this screen.
        clientCallback.registHandler(handler);
        jucore.registInstCallback(clientCallback);
    }

    // 获取本地匹配的朋友
    public final ArrayList<ChooseItem> loadMatchedItems() {
        // Builds a new list on every call: matched friends from the database first, then
        // friendItems. As a side effect it resets matchedFriendCount. For example, 3 stored
        // matches and 2 friendItems give 5 rows with a count of 3.
        ArrayList<ChooseItem> chooseItems = new ArrayList<ChooseItem>();
        /* Get matched friends, which has been dealed */
        matchedFriendCount = addMatchedFriends(0, chooseItems);
        chooseItems.addAll(friendItems);
        return chooseItems;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {/* 删除Matched Friend */
            if (resultCode == RESULT_OK && data != null) {
                // The extras must hold an Integer under "id"; a missing value would fail when it
                // is unboxed.
                int matchedFriendId = (Integer) data.getExtras().get("id");
                // The list is loaded before the database row is deleted, so it still contains the
                // friend, and the loop below removes it from the list in memory.
                ArrayList<ChooseItem> chooseItems = loadMatchedItems();
                MatchedFriendDao.deleteById(matchedFriendId, getApplicationContext());
                // Only the first matchedFriendCount rows are matched friends, so the rows from
                // friendItems are never compared.
                for (int index = 0; index < matchedFriendCount; index++) {
                    if (chooseItems.get(index).friend.id == matchedFriendId) {
                        // Removes one row and stops, which keeps the count decrement equal to the
                        // number of rows removed, even if the id appears twice.
                        chooseItems.remove(index);
                        matchedFriendCount--;
                        break; /* Delete first, then break */
                    }
                }
                adapter.updateFriends(chooseItems, matchedFriendCount, inviteFriendCount);
            }
        } else if (requestCode == 8) {/* 选择联系人返回，发短信邀请 */

            if (resultCode == RESULT_OK) {
                String phoneNumber = data.getStringExtra("phoneNumber");
                // With a SIM card, the isHidden flag picks between opening a chat and sending an
                // SMS; without one, an SMS is always sent.
                if (PhoneCallUtil.useSimCard) {
                    Resources resources = getResources();
                    UserProfile account = AppState.getInstance().getAccount();
                    // The invite text is filled with the user's own public ID through the string
                    // resource's format placeholder.
                    String content = String.format(resources.getString(R.string.invite_message_content), account.publicUserId);
                    boolean isHidden = data.getBooleanExtra("isHidden", false);
                    if (isHidden) {
                        PhoneCallUtil.openChat(SearchFriendActivity.this, phoneNumber, content);
                    } else {
                        PhoneCallUtil.sendMessage(phoneNumber, content, SearchFriendActivity.this);
                    }
                } else {
                    Resources resources = getResources();
                    UserProfile account = AppState.getInstance().getAccount();
                    String content = String.format(resources.getString(R.string.invite_message_content), account.publicUserId);
                    PhoneCallUtil.sendMessage(phoneNumber, content, SearchFriendActivity.this);
                }
            }
        } else if (requestCode == 0) {
            // Passes the child's OK result up to this screen's caller and closes this screen as
            // well.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            // Any other request code goes to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // 返回和搜索按钮的逻辑
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.new_search_firend_back_rl:
            case R.id.new_search_firend_back_btn:
                finish();
                break;
            case R.id.rl_new_search_firend_search:
            case R.id.iv_new_search_firend_search:
            case R.id.new_search_firend_search_btn:
                String searchId = searchEditText.getText().toString();
                // This check uses the untrimmed text. For example, "12345 " has 6 characters and
                // passes here, but searchFriend trims it to "12345", and isValidSearchId then
                // shows dialog 10.
                if (searchId.length() < 6) {
                    CustomDialog dialog = new CustomDialog(SearchFriendActivity.this);
                    dialog.setTitleText(getString(R.string.info));
                    dialog.showMessage(getString(R.string.Key_6117_invalid_id));
                    dialog.showSingleButton(R.string.ok, new SearchFriendClickListener(this));
                    dialog.show();
                } else {
                    searchFriend();
                    // The analytics event is logged whatever searchFriend returns, including for
                    // empty or rejected input.
                    GaReporter.logEventIfNotNull(SearchFriendActivity.this, "Friends", "通过id添加好友_查找好友请求", null, 0);
                }
                break;
            default:
                break;
        }
    }

    public final void dismissLoadingDialog() {
        // Guards against a dialog that was never created or is already hidden, because onDestroy
        // calls this unconditionally.
        if ((loadingDialog != null) && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    // 检查输入并发起搜索
    public final boolean searchFriend() {
        // The loading dialog is shown first. Empty input closes it and returns false. An invalid
        // ID closes it through showSearchDialog but still returns true. A valid ID leaves it
        // showing while the request is pending.
        loadingDialog.show();
        String searchId = searchEditText.getText().toString().trim();
        if (!DateTextUtil.isEmpty(searchId)) {
            if (isValidSearchId(searchId)) {
                searchUser(searchId);
            }
        } else {
            dismissLoadingDialog();
            return false;
        }
        return true;
    }

    // 初始化网络客户端和回调
    public final void initClient() {
        jucore = Jucore.getInstance();
        clientInstance = jucore.getClientInstance();
        // The callback is created once per activity and reused by onResume after each pause.
        clientCallback = new MyClientInstCallback(this);
        clientCallback.registHandler(handler);
    }

    // 初始化界面控件
    public final void initViews() {
        // The back layout and the back button both route to onClick, which finishes the screen for
        // either id.
        backLayout = (ClickRelativelayout) findViewById(R.id.new_search_firend_back_rl);
        backLayout.setOnClickListener(this);
        backLayout.setBtn((Button) findViewById(R.id.new_search_firend_back_btn));
        backButton = (Button) findViewById(R.id.new_search_firend_back_btn);
        searchImageView = (ImageView) findViewById(R.id.iv_new_search_firend_search);
        searchEditText = (EditText) findViewById(R.id.new_search_firend_edittext);
        backButton.setOnClickListener(this);
        searchImageView.setOnClickListener(this);
        // searchFriend shows this dialog without a null check, so initViews must run before any
        // search.
        loadingDialog = new LoadingDialog(this);
        // The text watcher is attached after the views are set up, because it reaches back into
        // this activity.
        searchEditText.addTextChangedListener(textWatcher);
        searchLayout = (RelativeLayout) findViewById(R.id.rl_new_search_firend_search);
        searchLayout.setOnClickListener(this);
    }

    /**
     * Static bridge to sendEmail for outside helper classes.
     */
    public static boolean callSendEmail(SearchFriendActivity activity, String[] mailto, String subject, String content) {
        return activity.sendEmail(mailto, subject, content);
    }

    // 是否输入的为合法的搜索内容和ID是否合理
    public final boolean isValidSearchId(String searchId) {
        // Too short gives dialog 10. The user's own ID gives dialog 8. It is compared as text, so
        // with an own ID of 123456 the input "123456" is rejected.
        if (searchId.length() < 6) {
            showSearchDialog(10);
            return false;
        }
        if (searchId.equals(AppState.getInstance().getAccount().publicUserId + ""))/* 不能添加自己为好友 */ {
            showSearchDialog(8);
            return false;
        }
        return true;
    }

    /**
     * Opens a system chooser for a text ACTION_SEND with the given recipients, subject and body.
     */
    public final boolean sendEmail(String[] mailto, String subject, String content) {
        //邮件主题
        String emailSubject = subject;
        //邮件内容
        String emailMessage = content;
        //创建Intent
        Intent intent = new Intent(Intent.ACTION_SEND);
        //设置Intent的类别
        intent.setType("plain/text");
        //添加接收邮件的邮件地址
        intent.putExtra(Intent.EXTRA_EMAIL, mailto);
        //添加邮件主题
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        //添加邮件内容
        intent.putExtra(Intent.EXTRA_TEXT, emailMessage);
        //启动邮箱程序
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.send)));
        // Returns false after launching the chooser; nothing in the method checks whether mail was
        // actually sent.
        return false;
    }

    // 根据类型显示提示对话框
    public void showSearchDialog(int dialogId) {
        // Every call closes the loading dialog, even for ids that have no case and so show no
        // dialog.
        dismissLoadingDialog();
        CustomDialog dialog = new CustomDialog(SearchFriendActivity.this);
        switch (dialogId) {
            // Only case 0 closes the screen through its button, and only case 9 offers a second
            // button, which leads to linking a phone number; all other cases have a single OK
            // button with no action.
            case 0:
                dialog.setTitle(R.string.find_friends);
                dialog.showMessageResource(R.string.findfriends_find_friend);
                dialog.showSingleButton(R.string.ok, new SearchFriendCloseListener(SearchFriendActivity.this));
                dialog.show();
                break;
            case 1:
                dialog.setTitle(R.string.warning);
                dialog.showMessageResource(R.string.findfriends_no_matches_friend);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;
            case 5:
                dialog.setTitle(R.string.warning);
                dialog.showMessageResource(R.string.findfriends_friend_in_friendlist);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;
            case 4:/* 无效电话号码 */
                dialog.setTitle(R.string.setup_invalid_phone_tip);
                dialog.showMessageResource(R.string.findfriends_friend_invalid_number);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;

            case 3:
                dialog.setTitle(R.string.setup_invalid_phone_tip);
                dialog.showMessageResource(R.string.setup_cant_start_zero);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;
            case 8:
                dialog.setTitle(R.string.warning);
                dialog.showMessageResource(R.string.find_friends_cannot_invite_self);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;
            case 10:
                dialog.setTitle(R.string.warning);
                dialog.showMessageResource(R.string.find_friends_isnot_enough_number);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;
            case 9:
                dialog.setTitle(R.string.link_phone_setup_title);
                dialog.showMessageResource(R.string.find_friends_have_no_phone_number);
                dialog.setNegativeButton(R.string.cancel, null);
                dialog.setPositiveButton(R.string.link_phone_number, new SearchFriendSetupListener(SearchFriendActivity.this));
                dialog.show();
                break;
            default:
                break;
        }
    }

    /*
     * 从本地加载匹配的朋友作为此页面的列表类目
     */
    public final int addMatchedFriends(int count, ArrayList<ChooseItem> chooseItems) {
        // Each non-null friend from the database becomes a row of type 1, and the count grows from
        // the given start value. For example, a start of 0 with four entries, one of them null,
        // returns 3.
        for (Friend friend : MatchedFriendDao.getFriendsByAuthorityId(
                AppState.getInstance().getUserId(),
                SearchFriendActivity.this)) {
            if (friend != null) {
                ChooseItem item = new ChooseItem();
                count++;
                item.friend = friend;
                item.itemType = 1;
                chooseItems.add(item);
            }
        }
        return count;
    }

    /*
     * 用SearchUser方法检索好友，后台获取是否用这个ID
     */
    public final void searchUser(String searchId) {
        // Each request gets a fresh cookie and tag from CmdCookieAndTag. The result of the call is
        // not read here.
        int idType = 3;
        long cookie = CmdCookieAndTag.getIncCmdCookie();
        long tag = CmdCookieAndTag.getIncCmdTag();
        clientInstance.SearchUser(cookie, tag, idType, searchId);
    }
}
