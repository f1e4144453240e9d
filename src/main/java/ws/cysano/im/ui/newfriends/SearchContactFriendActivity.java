/*
 * Backs a search screen over the user's friends and phone contacts, with a friends tab and a
 * contacts tab that share one search field. Typing feeds searchContacts, which flattens friends
 * and contacts into tagged entries and filters them on a background AsyncTask; the result becomes
 * searchFilterList and turns on searchMode, and row taps are then resolved against that list.
 * Calls and messages often go through a picker activity: the chosen contact, number or history
 * friend is stored in a field first, and onActivityResult reads it when the picker returns. A
 * private-number expiry tip is kept in step by refreshTelviVexTip and updateTelviVexTip, which
 * share the telviVexStates map and the tag on telviVexButton. Listener and handler classes reach
 * the activity's state through the static accessors at the end, and onCreate must run initViews
 * before initData because initData installs the adapter on the list view found there.
 */
package ws.cysano.im.ui.newfriends;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.analytics.GaReporter;
import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.ContactStore;
import app.telvivex.db.FriendDbHelper;
import app.im.core.data.FriendTable;
import app.telvivex.db.HistoryDao;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.core.AppState;
import app.core.FileLog;
import app.core.call.CallRecord;
import app.contact.data.Contact;
import app.contact.data.ContactList;
import app.contact.data.ContactPhone;
import app.contact.data.SystemContactsAccess;
import app.group.session.AutoInviteSender;
import app.group.session.GroupState;
import app.group.session.FriendList;
import app.group.session.FriendManager;
import app.group.session.RecentFriendList;
import app.group.session.TaggedValue;
import app.group.GroupManager;
import app.profile.UserProfile;
import app.guide.ConsentText;
import app.ui.adapters.FriendAdapter;
import app.contacts.adapter.ContactAdapter;
import app.contacts.search.FriendSearchFilter;
import app.ui.dialog2.CustomDialog;
import app.ui.dialog2.ListAlertBuilder;
import app.friends.listeners.AutoAddFriendThread3;
import app.friends.listeners.ContactCallListener;
import app.friends.listeners.ContactMessageListener;
import app.friends.listeners.ContactSyncThread;
import app.friends.listeners.SearchContactClickListener;
import app.friends.listeners.SearchContactClickListener3;
import app.friends.listeners.SearchContactQueryListener;
import app.friends.listeners.PhoneNumberSelectClickListener;
import app.friends.listeners.TelviVexManageClickListener;
import app.friends.listeners.SearchContactAnimHelper;
import app.friends.listeners.SearchContactCallback;
import app.friends.listeners.SearchContactCallbackListener;
import app.friends.listeners.SearchContactCancelListener;
import app.friends.listeners.SearchContactHandler;
import app.friends.listeners.SearchContactStartListener;
import app.friends.listeners.SearchContactTransitionHelper;
import app.friends.listeners.SearchContactUploadProgressListener;
import app.friends.listeners.SearchFriendHandler;
import app.friends.listeners.SearchHistoryCallback;
import app.friends.listeners.SearchInputWatcher;
import app.friends.listeners.SearchTextWatcher2;
import app.friends.listeners.SearchTelviVexManagerButtonListener;
import app.friends.listeners.SearchTelviVexManagerListener;
import app.friends.listeners.SearchTransitionHelper;
import app.im.core.ui.friends.UpgradeCancelListener;
import app.im.core.ui.friends.UpgradeConfirmListener;
import app.im.core.ui.friends.VersionLowConfirmListener;
import app.ui.country.PhoneNumbers;
import app.update.ApkDownloadThread;
import app.login.listeners.ContactUploadThread;
import app.lock.listeners.MessageDialog;
import app.lock.listeners.RemindCommentUtil;
import app.util.ActivityStateUtil;
import app.util.BitmapUtils;
import app.util.ClickGuard;
import app.util.DateFormats;
import app.util.DateTextUtil;
import app.util.DownloadUrlBuilder;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.PhoneCallUtil;
import app.util.TelviVexUtils;
import app.util.SoftKeyboardUtil;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PingRespond;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.telvivex.bean.HistoryBean;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.call.CallLogActivity;
import ws.cysano.im.ui.contacts.AddContactsActivity;
import ws.cysano.im.ui.contacts.ChoosePhoneNumberToCallActivity;
import ws.cysano.im.ui.contacts.ContactNavigationActivity;
import ws.cysano.im.ui.contacts.EditHiddenContactsActivity;
import ws.cysano.im.ui.contacts.ImportContactsActivity;
import ws.cysano.im.ui.contacts.PopNeedSendInviteSMSActivity;
import ws.cysano.im.ui.contacts.PrivateContactDetailActivity;
import ws.cysano.im.ui.contacts.PullInContactsActivity;
import ws.cysano.im.ui.contacts.QuickAlphabeticBar;
import ws.cysano.im.ui.friends.AddFriendActivity;
import ws.cysano.im.ui.friends.AutoAddFriendActivity;
import ws.cysano.im.ui.friends.FriendDetailsActivity;
import ws.cysano.im.ui.friends.FriendVoipLogActivity;
import ws.cysano.im.ui.friends.NotAllowActivity;
import ws.cysano.im.ui.login_registe.ReActivateActivity;
import ws.cysano.im.ui.my_account.FirstLoginActivity;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;
import ws.cysano.im.ui.telvivex.PrivateCallActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberSelectToUseActivity;
import ws.cysano.im.ui.user.MyProfileEditActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.StretchListView;
import ws.cysano.sentry.R;

/**
 * Serves as its own click listener for views wired to this, and as the item-click listener of
 * friendsListView, which initViews sets; onClick, onItemClick and onItemLongClick dispatch on view
 * id and row position.
 */
public class SearchContactFriendActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Connection banner views; updateConnectionState shows or hides the layout, enables the
     * reconnect area and sets the connecting or disconnected text.
     */
    public RelativeLayout connectStatusLayout;
    public TextView connectStatusText;
    public RelativeLayout reconnectLayout;
    /**
     * Private-number tip views: telviVexText shows the number and expireText the days left or the
     * expired state, both filled by refreshTelviVexTip and updateTelviVexTip.
     */
    public TextView telviVexText;
    public TextView expireText;
    /**
     * Tab bodies: showFriendsTab shows friendsTabLayout and hides inviteTabLayout, and
     * showContactsTab does the reverse.
     */
    public RelativeLayout friendsTabLayout;
    public RelativeLayout inviteTabLayout;
    public Friend pendingCallFriend;
    public Friend contextFriend;
    /**
     * User id handed to showDeactivatedDialog when the reactivation button is pressed.
     */
    public long deactivatedUserId;
    /**
     * Cleared by updateConnectionState when it receives the disconnected state 3.
     */
    public boolean isConnected;
    /**
     * Reused holder for the next activity to launch; listeners read and replace it through
     * getPendingIntent and setPendingIntent.
     */
    public Intent pendingIntent;
    /**
     * The inactive private number flagged primary, recorded by refreshTelviVexTip; if several are
     * flagged, the last one in the list wins.
     */
    public PhoneBean primaryPhone;
    /**
     * Contact whose first number is used when a picker returns with no picked number; set in
     * messageContactFromView and openCallLogFromView, and read and cleared by result cases 9 and
     * 10.
     */
    public Contact selectedContact;
    /**
     * Alias of the history entry awaiting deletion; showDeleteHistoryDialog sets it before showing
     * the list, and DeleteHistoryListener deletes it when the first item is chosen.
     */
    public String deleteCallee;
    /**
     * Built on the first delete request and reused, so later requests only swap in new item texts.
     */
    public ListAlertBuilder historyDialog;
    /**
     * History row friend whose historyBean supplies the alias and country code for result case 11,
     * REQUEST_PRIVATE_CALL and callFromHistory; these paths need it set first, for example through
     * setSelectedItem.
     */
    public Friend selectedHistoryFriend;
    /**
     * A number picked from a list; when non-empty it takes precedence over selectedContact in
     * result cases 9 and 10, and both are cleared after use.
     */
    public String selectedPhoneNumber;
    public TextView careText;
    public String myName;
    public String myDisplayName;
    public TextView myNameText;
    public TextView myIdText;
    public ImageView headerImage;
    /**
     * Flat list of every friend (kind 1) and every contact (kind 6), rebuilt by searchContacts and
     * handed to each LoadContactsTask as the list to filter.
     */
    public List<TaggedValue> searchResults;
    public Button contactsTabButton;
    public TextView cancelSearchText;
    public Button friendsTabButton;
    public TextView noResultText;
    public Button telviVexButton;
    public View privateTipView;
    public ListView friendsListView;
    /**
     * Last search text, read and written through the static accessors;
     * LoadContactsTask.onPostExecute trims it, so it must be non-null by the time a search
     * finishes.
     */
    public String searchText;
    public ProgressBar progressBar;
    public EditText searchEdit;
    public RelativeLayout normalLayout;
    /**
     * True once a filter task has posted results; exitSearchMode and the clear button reset it.
     * While true, taps resolve against searchFilterList and the row-to-contact mapping uses
     * filteredContacts instead of contactList.
     */
    public boolean searchMode;
    /**
     * Header views swapped by updatePrivateTabVisibility and relabelled by updateCallButton.
     */
    public HeaderHolder headerHolder;
    public TextView inviteHintText;
    /**
     * Loading dialog, created on first use by showWaiting and reused after each dismissal.
     */
    public LoadingDialog dataHolder;
    public Button helpButton;
    public Jucore jucore;
    public ScrollView emptyScroll;
    /**
     * Client used by connectToServer for the ping and the connect call.
     */
    public IClientInstance clientInstance;
    public RelativeLayout emptyLayout;
    /**
     * The AppState singleton, cached by initData; connection state, the busy flag and the user's
     * lists are read from it.
     */
    public AppState userInfo;
    public RelativeLayout listLayout;
    public UserProfile myProfile;
    public QuickAlphabeticBar alphabetBar;
    /**
     * Numeric id of the signed-in user; the private-number tables are queried with its string
     * form.
     */
    public int currentUserId;
    /**
     * Friends from AppState, sorted in place by reloadFriendList and searched with getFriendById.
     * Its size also fixes where invite, recent-call and contact rows start in the list.
     */
    public FriendManager friendList;
    public StretchListView contactListView;
    /**
     * Recent calls; its size bounds the long-clickable rows in onItemLongClick.
     */
    public RecentFriendList recentCallList;
    public ContactAdapter contactAdapter;
    /**
     * Friends read from the friend table for this user, sorted by reloadFriendList.
     */
    public ArrayList<Friend> friendItems;
    /**
     * Invited friends; their rows sit between the friends and the contacts, so its size enters
     * every row-to-contact index mapping here.
     */
    public FriendList inviteFriendList;
    /**
     * Phone contacts from AppState.getPhoneNumbers, re-read before several uses so changes made in
     * other screens show up.
     */
    public ContactList contactList;
    /**
     * Hidden contacts from AppState, sorted by reloadFriendList when present.
     */
    public ContactList hiddenContactsData;
    public ImageView clearSearchButton;
    public FriendAdapter friendAdapter;
    public RelativeLayout searchingLayout;
    public RelativeLayout noResultLayout;
    /**
     * Contacts shown on the contacts tab; the code here refills it by clearing it first and then
     * calling addContactsToDisplay, which only appends.
     */
    public LinkedList<Contact> displayList = new LinkedList<>();
    /**
     * Contacts matching the current search, used instead of contactList for row-to-contact mapping
     * while searchMode is on; null until set.
     */
    public List<Contact> filteredContacts = null;
    /**
     * Numbers waiting for an invite SMS, queued after an add or import and passed to
     * ContactSyncThread when the user agrees; cleared once the invite prompt returns.
     */
    public ArrayList<String> invitePhones = new ArrayList<>();
    /**
     * Request codes for activities started here; onActivityResult matches them beside the literal
     * codes 1 to 11 it also handles, so a new code must not collide with those.
     */
    public final int REQUEST_NONE = 100;
    public final int REQUEST_CALL_PICK = 101;
    public final int REQUEST_SMS_PICK = 102;
    public final int REQUEST_CONTACT_DETAIL = 103;
    public final int REQUEST_EDIT_HIDDEN = 104;
    public final int REQUEST_PULL_IN = 105;
    public final int REQUEST_ADD_CONTACTS = 106;
    public final int REQUEST_IMPORT_CONTACTS = 107;
    public final int REQUEST_INVITE_SMS = 109;
    public final int REQUEST_INVITE_SMS_IMPORT = 110;
    /**
     * Error codes matching cases in showNetErrorDialog: -4, -10 and -11 have dialogs there, while
     * -2 and -12 fall to its default and show nothing.
     */
    public final int ERROR_CODE_NEG_TWO = -2;
    public final int ERROR_CODE_NEG_FOUR = -4;
    public final int ERROR_CODE_NEG_TEN = -10;
    public final int ERROR_CODE_NEG_ELEVEN = -11;
    public final int ERROR_CODE_NEG_TWELVE = -12;
    /**
     * Type codes; TYPE_NINE is passed to PhoneCallUtil.selectPhoneToUse for contact SMS, matching
     * the literal 9 used in messageContactFromView.
     */
    public final int TYPE_ONE = 1;
    public final int TYPE_TWO = 2;
    public final int TYPE_THREE = 3;
    public final int TYPE_FOUR = 4;
    public final int TYPE_TWO_ALT = 2;
    public final int TYPE_THREE_ALT = 3;
    public final int TYPE_FIVE = 5;
    public final int TYPE_SEVEN = 7;
    public final int TYPE_EIGHT = 8;
    public final int TYPE_NINE = 9;
    public final int TYPE_TEN = 10;
    public final int TYPE_ELEVEN = 11;
    public final int REQUEST_PRIVATE_CALL = 111;
    public final int ERROR_CODE_NEG_TEN_ALT = -10;
    public final int ERROR_CODE_NEG_ELEVEN_ALT = -11;
    /**
     * True while the friends tab is shown. showContactsTab runs only when it is true and then sets
     * it to false; cysano_btn sets it back.
     */
    public boolean showContacts = true;
    /**
     * While false, updateConnectionState returns at once and leaves the banner as it is.
     */
    public boolean isStatusVisible = false;
    /**
     * Per-number tip state: 0 tracked, 1 shown, 2 closed by the user. See refreshTelviVexTip.
     */
    public HashMap<PhoneBean, Integer> telviVexStates = new HashMap<>();
    public Set<Long> selectedContactIds = new HashSet<>();
    /**
     * Tracks the visible tab; showPrivateTip shows nothing unless it is true.
     */
    public boolean isFriendsTab = true;
    public boolean isLoading = false;
    /**
     * Result of the last filter task, indexed by list position in onItemClick; null until a search
     * has finished.
     */
    public List<TaggedValue> searchFilterList = null;
    public Handler handler = new SearchContactHandler(this);
    /**
     * Watches searchEdit; initViews attaches it.
     */
    public TextWatcher textWatcher = new SearchTextWatcher2(this);
    /**
     * Progress callbacks for ContactUploadThread, set by startContactUpload before each thread
     * starts.
     */
    public ContactUploadThread.UploadProgressListener uploadListener = new SearchContactUploadProgressListener(this);
    public View.OnClickListener inviteClickListener = new SearchContactClickListener3(this);
    public View.OnClickListener friendClickListener = new SearchContactClickListener(this);
    /**
     * Receives the delayed messages this class posts: 18 after showSearchingLayout, and 555819301
     * after touches while a comment reminder is due.
     */
    public Handler uiHandler = new SearchFriendHandler(this);

    public SearchContactFriendActivity() {
    }

    /**
     * Shows primaryView when the private tab is active and secondaryView otherwise, so exactly one
     * of the two header views is visible.
     */
    public final void updatePrivateTabVisibility() {
        if (userInfo.getPrivateTab().isActive()) {
            headerHolder.secondaryView.setVisibility(View.GONE);
            headerHolder.primaryView.setVisibility(View.VISIBLE);
        } else {
            headerHolder.secondaryView.setVisibility(View.VISIBLE);
            headerHolder.primaryView.setVisibility(View.GONE);
        }
    }

    /**
     * Warning dialog for a too-old app version; UpgradeConfirmListener and UpgradeCancelListener
     * decide what happens next.
     */
    public final void showUpgradeDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.warning);
        dialog.showMessageResource(R.string.appversion_toolow);
        dialog.setPositiveButton(R.string.ok, new UpgradeConfirmListener(this));
        dialog.setNegativeButton(R.string.cancel, new UpgradeCancelListener(this));
        dialog.show();
    }

    /**
     * Hides the normal and searching layouts and shows the no-result layout; showSearchingLayout
     * is its counterpart.
     */
    public final void showNoResultLayout() {
        normalLayout.setVisibility(View.GONE);
        searchingLayout.setVisibility(View.GONE);
        noResultLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Picks one of two dialogs by whether the user holds an active private number: with one, a
     * single button leads to number management; without one, a consent text and a learn-more
     * button lead to picking a number.
     */
    public void showBuyTelviVexDialog() {
        if (TelviVexTableOperation.hasActivePhoneNumber(String.valueOf(currentUserId))) {
            CustomDialog customDialog = new CustomDialog(this);
            customDialog.setTitle(R.string.choose_friend_tip_no_buy_dialog_title);
            customDialog.showMessageResource(R.string.choose_friend_tip_buy_dialog_content);
            customDialog.showSingleButton(R.string.friends_search_view, new TelviVexManageClickListener(this));
            customDialog.show();
        } else {
            CustomDialog customDialog = new CustomDialog(this);
            customDialog.setTitle(R.string.choose_friend_tip_no_buy_dialog_title);
            customDialog.showMessage(ConsentText.friendTipNoBuyDialog(this));
            customDialog.setPositiveButton(R.string.cancel, null);
            customDialog.setNegativeButton(R.string.choose_friend_learn_more, new PhoneNumberSelectClickListener(this));
            customDialog.show();
        }
    }

    /**
     * Synchronized on the activity, so concurrent callers run this check-and-start one at a time;
     * each call that finds contacts starts its own upload thread.
     */
    public final synchronized void startContactUpload() {
        try {
            // Nothing happens on a device with no contacts.
            if (SystemContactsAccess.getCountOfContacts(this) > 0) {
                // The upload flag defaults to true when never saved. With no friends and no
                // invitees, the no-result layout is shown while the upload runs.
                boolean isFinishedUpload = SettingPrefs.getBooleanDefaultTrue("isUploadFinish", this);
                if (friendList.size() == 0 && inviteFriendList.size() == 0 && isFinishedUpload) {
                    showNoResultLayout();
                }
                // The listener is set before start so the thread's progress reports reach it from
                // the beginning.
                ContactUploadThread thread = new ContactUploadThread(this);
                thread.setProgressListener(uploadListener);
                thread.start();
            }
        } catch (Exception e) {
            Logger.info("FriendActivity", "con--try-catch---" + e.toString());
        }
    }

    /**
     * Switches to the contacts tab. The tip is hidden and isFriendsTab cleared first, so a later
     * showPrivateTip stays silent. The two button styles set here are the mirror image of those
     * set by showFriendsTab.
     */
    public final void showContactsTab() {
        privateTipView.setVisibility(View.GONE);
        isFriendsTab = false;

        int activeColor = getResources().getColor(R.color.title_blue);
        int inactiveColor = getResources().getColor(R.color.text_white);
        friendsTabButton.setTextColor(activeColor);
        friendsTabButton.setBackgroundResource(R.drawable.friend_top_tab2_on);
        contactsTabButton.setTextColor(inactiveColor);
        contactsTabButton.setBackgroundResource(R.drawable.friend_top_tab1);

        friendsTabLayout.setVisibility(View.GONE);
        inviteTabLayout.setVisibility(View.VISIBLE);
        // The help button appears only below API 19.
        if (Build.VERSION.SDK_INT < 19) {
            helpButton.setVisibility(View.VISIBLE);
        }
        inviteHintText.setVisibility(View.VISIBLE);
    }

    /**
     * Switches back to the friends tab and hides the help button and invite hint.
     */
    public final void showFriendsTab() {
        // isFriendsTab must be true before updateTelviVexTip runs, because any tip it shows goes
        // through showPrivateTip, which checks this flag.
        isFriendsTab = true;
        updateTelviVexTip();

        int activeColor = getResources().getColor(R.color.title_blue);
        int inactiveColor = getResources().getColor(R.color.text_white);

        friendsTabButton.setTextColor(inactiveColor);
        friendsTabButton.setBackgroundResource(R.drawable.friend_top_tab2);
        contactsTabButton.setTextColor(activeColor);
        contactsTabButton.setBackgroundResource(R.drawable.friend_top_tab1_on);

        friendsTabLayout.setVisibility(View.VISIBLE);
        inviteTabLayout.setVisibility(View.GONE);
        helpButton.setVisibility(View.GONE);
        inviteHintText.setVisibility(View.GONE);
    }

    /**
     * Applies the zoom transition to the activity change just started; callers invoke it right
     * after startActivity.
     */
    public final void playZoomAnimation() {
        if (Build.VERSION.SDK_INT > 4) {
            new SearchTransitionHelper(this).overrideTransition(this, R.anim.zoomin, R.anim.zoomout);
        }
    }

    /**
     * Re-reads friends, friend table rows and recent calls, sorts each list that is present, and
     * rebinds friendAdapter. The log line reads the sizes of friendList and inviteFriendList, so
     * both must be non-null when this runs.
     */
    public final void reloadFriendList() {
        friendList = userInfo.getFriends();
        friendItems = FriendTable.getFriendsByAuthorityId(currentUserId, getApplicationContext());
        recentCallList = userInfo.getRecentCalls(false);

        if (friendItems != null) {
            Collections.sort(friendItems);
        }

        if (friendList != null) {
            Collections.sort(friendList);
        }

        if (inviteFriendList != null) {
            Collections.sort(inviteFriendList);
        }

        if (hiddenContactsData != null) {
            Collections.sort(hiddenContactsData);
        }
        Logger.info("FriendActivity", "Friend num:" + friendList.size() + " inviteFriend num:" + inviteFriendList.size());
        friendAdapter.setData(friendList, inviteFriendList, false, contactList);
        friendsListView.setAdapter(friendAdapter);
        friendAdapter.notifyDataSetChanged();
    }

    /**
     * Refreshes the tip for the number tagged on telviVexButton, unless the user closed it (state
     * 2). The bean is re-read from the table so renewals show, and a missing bean leaves the tip
     * as it is. Days left decide the display: 0 or less shows the expired text and a renew button,
     * 1 to 7 shows the count, and more than 7 hands over to refreshTelviVexTip(true).
     */
    public final void updateTelviVexTip() {
        PhoneBean tag = (PhoneBean) telviVexButton.getTag();
        if (tag != null && (!telviVexStates.containsKey(tag) || telviVexStates.get(tag).intValue() != 2)) {
            PhoneBean phoneBean = TelviVexTableOperation.getPhoneBean(
                    String.valueOf(AppState.getInstance().getUserId()), tag.phoneNumber);
            if (phoneBean == null) {
                return;
            }
            int days = DateFormats.millisToDays((long) phoneBean.expireTime);
            telviVexButton.setTag(phoneBean);
            telviVexButton.setText(R.string.private_refill);
            showPrivateTip();
            if (days <= 0) {
                telviVexButton.setText(R.string.private_renew);
                expireText.setTextColor(getResources().getColor(R.color.red));
                expireText.setText(R.string.private_text_expired);
            } else if (days <= 7) {
                expireText.setTextColor(getResources().getColor(R.color.color_56));
                expireText.setText(getString(R.string.private_text_expireTime, days));
            } else {
                // More than a week left: the manual refresh marks this tagged number closed, if
                // tracked, and looks for another number to show.
                refreshTelviVexTip(true);
            }
        }
    }

    /**
     * Each touch reschedules the comment reminder while one is due: the old message is removed and
     * a new one posted 5 seconds out, so it fires 5 seconds after the last touch. Touches at 0 s
     * and 3 s give a single message at 8 s.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (RemindCommentUtil.shouldRemindComment()) {
            uiHandler.removeMessages(555819301);
            uiHandler.sendEmptyMessageDelayed(555819301, 5000L);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Routes each picker result back to the action it started. Selection fields set before a
     * launch are read here; cases 9 and 10 clear them after use so a later result cannot reuse
     * them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 1:
            // A result of 2 is passed up to this activity's own caller.
            if (resultCode == 2) {
                setResult(2);
            }
            break;
        case 2:
            if (resultCode == Activity.RESULT_OK) {
                // The profile edit returned OK, so the header photo may have changed.
                loadHeaderImage();
            }
            break;
        case 3:
            break;
        case 4:
            // NotAllowActivity returning 5 starts the contact upload.
            if (resultCode == 5) {
                startContactUpload();
            }
            break;
        case 7:
            if (resultCode == Activity.RESULT_OK) {
                PhoneCallUtil.callPhone(this, data.getStringExtra("phoneNumber"));
            }
            break;
        case 8:
            if (resultCode == Activity.RESULT_OK) {
                String smsNumber = data.getStringExtra("phoneNumber");
                // The SMS goes through the SIM only; without one a toast explains why.
                if (PhoneCallUtil.useSimCard) {
                    PhoneCallUtil.openSmsChat(this, smsNumber);
                } else {
                    Toast.makeText(this, R.string.contactsdetailshow_activity_unuse_SIM,
                            Toast.LENGTH_SHORT).show();
                }
            }
            break;
        case 9:
            if (Activity.RESULT_OK == resultCode) {
                String briveTo = data.getStringExtra("phone_number");
                // The contact's first number is used only when no number was picked and the
                // contact has a first number.
                boolean useContact = DateTextUtil.isEmpty(selectedPhoneNumber)
                        && selectedContact != null
                        && selectedContact.numbers != null
                        && selectedContact.numbers.get(0) != null;
                // A non-empty phone_number opens an in-app chat from that number; otherwise the
                // system SMS path is used, openSmsApp from API 19 and openSmsChat below.
                if (briveTo != null && !"".equals(briveTo)) {
                    if (useContact) {
                        PhoneCallUtil.openVirtualChatWithName(this, "" + selectedContact.numbers.get(0).number,
                                briveTo, selectedContact.getDisplayName(this));
                    } else {
                        PhoneCallUtil.openVirtualChatWithName(this, selectedPhoneNumber, briveTo,
                                selectedPhoneNumber);
                    }
                } else if (useContact) {
                    if (Build.VERSION.SDK_INT >= 19) {
                        PhoneCallUtil.openSmsApp(this, "" + selectedContact.numbers.get(0).number);
                    } else {
                        PhoneCallUtil.openSmsChat(this, "" + selectedContact.numbers.get(0).number);
                    }
                } else if (Build.VERSION.SDK_INT >= 19) {
                    PhoneCallUtil.openSmsApp(this, selectedPhoneNumber);
                } else {
                    PhoneCallUtil.openSmsChat(this, selectedPhoneNumber);
                }
                selectedPhoneNumber = null;
                selectedContact = null;
            }
            break;
        case 10:
            if (Activity.RESULT_OK == resultCode) {
                PhoneBean phoneItem = data.getParcelableExtra("phone_item");
                String number;
                // Same precedence as case 9: a picked number wins over the contact's first number.
                if (DateTextUtil.isEmpty(selectedPhoneNumber) && selectedContact != null) {
                    number = selectedContact.numbers.get(0).number;
                } else {
                    number = selectedPhoneNumber;
                }
                // The picker's SIM entry carries the filter string "is_show_sim" and calls through
                // the SIM; any other entry starts a private-number call.
                if (!DateTextUtil.isEmpty(phoneItem.filterString) && phoneItem.filterString.equals("is_show_sim")) {
                    if (PhoneCallUtil.useSimCard) {
                        PhoneCallUtil.callPhone(this, number);
                    } else {
                        Toast.makeText(this, R.string.contactsdetailshow_activity_unuse_SIM, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // On a network error the selection is cleared before returning, as on the
                    // success path.
                    if (TelviVexUtils.checkNetworkError(this)) {
                        selectedPhoneNumber = null;
                        selectedContact = null;
                        return;
                    }
                    Intent intent = new Intent(this, PrivateCallActivity.class);
                    // Strips a country prefix and keeps the code apart, defaulting to 86.
                    // "+15551234" gives number "5551234" and code "1", sent as "15551234"; in
                    // English a leading "1" is treated the same way. A number with no known prefix
                    // is kept whole and "86" is put in front, so "5551234" is sent as "865551234".
                    String countryCode = "86";
                    if (number.startsWith("86")) {
                        number = number.substring(2, number.length()).trim();
                    } else if (number.startsWith("+86")) {
                        number = number.substring(3, number.length()).trim();
                    } else if (number.startsWith("+1")) {
                        number = number.substring(2, number.length()).trim();
                        countryCode = "1";
                    } else if ("en".equals(ActivityStateUtil.getLanguage()) && number.startsWith("1")) {
                        number = number.substring(1, number.length()).trim();
                        countryCode = "1";
                    }
                    intent.putExtra("phoneNumber", countryCode + number);
                    intent.putExtra("targetCountryCode", countryCode);
                    intent.putExtra("localCountryCode", String.valueOf(phoneItem.countryCode));
                    intent.putExtra("localNumber", phoneItem.phoneNumber);
                    startActivity(intent);
                }
                selectedPhoneNumber = null;
                selectedContact = null;
            }
            break;
        case 11:
            // Case 11 needs the history friend chosen earlier; without one the result is dropped
            // and nothing is cleared.
            if (Activity.RESULT_OK == resultCode) {
                Friend friend = selectedHistoryFriend;
                if (friend != null && friend.historyBean != null) {
                    String briveTo = data.getStringExtra("phone_number");
                    // A chosen number opens an in-app chat under the history label; otherwise an
                    // SMS chat to the alias opens.
                    if (briveTo != null && !"".equals(briveTo)) {
                        HistoryBean historyBean = selectedHistoryFriend.historyBean;
                        PhoneCallUtil.openVirtualChatWithName(this, historyBean.alias, briveTo,
                                historyBean.getDisplayLabel());
                    } else {
                        PhoneCallUtil.openSmsChat(this, selectedHistoryFriend.historyBean.alias);
                    }
                    selectedHistoryFriend = null;
                }
            }
            break;
        case REQUEST_NONE:
            // Refreshes the contacts adapter only while the contacts tab is shown, that is while
            // showContacts is false.
            if (!showContacts) {
                contactAdapter.notifyDataSetChanged();
            }
            break;
        case REQUEST_CALL_PICK:
            if (resultCode == Activity.RESULT_OK) {
                // The picked number is stored so that result case 10 can use it once
                // selectContactCall opens its own picker.
                selectedPhoneNumber = data.getStringExtra("phoneNumber");
                selectContactCall(selectedPhoneNumber);
            }
            break;
        case REQUEST_SMS_PICK:
            if (resultCode == Activity.RESULT_OK) {
                selectedPhoneNumber = data.getStringExtra("phoneNumber");
                // The user then picks which own number sends the SMS, through the flow
                // PhoneCallUtil starts.
                PhoneCallUtil.selectPhoneToUse(currentUserId, "FriendActivity_ContactsSms", TYPE_NINE,
                        selectedPhoneNumber, this);
            }
            break;
        case REQUEST_CONTACT_DETAIL:
            // On OK while the friends tab is shown: in search mode the search is closed, otherwise
            // the list is rebuilt from freshly read contacts. The contacts adapter is refreshed
            // separately when the contacts tab is shown.
            if (resultCode == Activity.RESULT_OK && showContacts) {
                if (searchMode) {
                    closeSearch();
                } else {
                    contactList = AppState.getInstance().getPhoneNumbers();
                    this.displayList.clear();
                    addContactsToDisplay(contactList);
                    friendAdapter.setData(friendList, inviteFriendList, false, displayList);
                    friendAdapter.notifyDataSetChanged();
                }
            }
            if (!showContacts) {
                contactAdapter.notifyDataSetChanged();
            }
            break;
        case REQUEST_EDIT_HIDDEN:
            // The two checks bring the empty view in line with the list: an empty list with the
            // empty view hidden shows it, a non-empty list with it visible hides it. At most one
            // can match.
            if (!showContacts && contactList.isEmpty() && emptyScroll.getVisibility() == View.INVISIBLE) {
                showEmptyOrList(true);
            }

            if (!showContacts && !contactList.isEmpty() && emptyScroll.getVisibility() == View.VISIBLE) {
                showEmptyOrList(false);
            }
            closeSearch();
            this.displayList.clear();
            addContactsToDisplay(contactList);
            contactAdapter.setContacts(displayList, alphabetBar);
            break;
        case REQUEST_PULL_IN:
            if (data != null) {
                // Type 3 opens manual contact creation and type 1 the import screen; a missing
                // type reads as -1 and does nothing.
                int type = data.getIntExtra("type", -1);
                if (type == 3) {
                    Intent intent = new Intent(this, AddContactsActivity.class);
                    intent.putExtra("Contacts", false);
                    startActivityForResult(intent, REQUEST_ADD_CONTACTS);
                } else if (type == 1) {
                    startActivityForResult(new Intent(this, ImportContactsActivity.class),
                            REQUEST_IMPORT_CONTACTS);
                }
            }
            break;
        case REQUEST_ADD_CONTACTS:
            // A cancelled add changes nothing.
            if (resultCode != Activity.RESULT_OK) {
                break;
            }
            closeSearch();

            // Scrolls to the added contact by finding its id in displayList. With three contacts
            // and a match at the second, index is 1; with no match the loop ends with index 3, one
            // past the last row.
            long selectedId = data.getExtras().getLong("contactId");
            refreshDisplayList();
            if (displayList != null && displayList.size() > 0) {
                int index = 0;
                for (Contact c : displayList) {
                    if (selectedId == c.contactId) {
                        break;
                    }
                    ++index;
                }
                contactListView.setSelection(index);
            } else {
                // An empty list after the add shows the empty view instead of scrolling.
                showEmptyOrList(true);
            }
            contactAdapter.notifyDataSetChanged();

            // A number returned for inviting is queued and the invite prompt opens; its answer
            // arrives as REQUEST_INVITE_SMS.
            String invitePhone = data.getStringExtra("InvitePhone");
            if (!DateTextUtil.isEmpty(invitePhone)) {
                invitePhones.add(invitePhone);
                startActivityForResult(new Intent(this, PopNeedSendInviteSMSActivity.class),
                        REQUEST_INVITE_SMS);
            }
            break;
        case REQUEST_IMPORT_CONTACTS:
            if (resultCode == Activity.RESULT_OK) {

                if (!showContacts && contactList.isEmpty() && emptyScroll.getVisibility() == View.INVISIBLE) {
                    showEmptyOrList(true);
                }

                if (!showContacts && !contactList.isEmpty() && emptyScroll.getVisibility() == View.VISIBLE) {
                    showEmptyOrList(false);
                }
                closeSearch();
                this.displayList.clear();
                addContactsToDisplay(contactList);
                friendAdapter.setData(friendList, inviteFriendList, false, displayList);
                friendAdapter.notifyDataSetChanged();

                if (data != null) {
                    // This local list shadows the field: its numbers are copied into the field,
                    // then the local list is emptied.
                    ArrayList<String> invitePhones = data.getStringArrayListExtra("InvitePhones");
                    if (invitePhones != null && !invitePhones.isEmpty()) {
                        this.invitePhones.addAll(invitePhones);
                        invitePhones.clear();
                        startActivityForResult(new Intent(this, PopNeedSendInviteSMSActivity.class),
                                REQUEST_INVITE_SMS_IMPORT);
                    }
                }

            }
            break;
        case REQUEST_INVITE_SMS:
            // Only WhichBtn 1 sends the invites; in every outcome, including a cancel or missing
            // data, the queue is emptied afterwards.
            if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra("WhichBtn", 0) == 1) {
                new ContactSyncThread(this, invitePhones).start();
            }
            invitePhones.clear();
            break;
        case REQUEST_INVITE_SMS_IMPORT:
            if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra("WhichBtn", 0) == 1) {
                new ContactSyncThread(this, invitePhones).start();
            }
            invitePhones.clear();
            break;
        case REQUEST_PRIVATE_CALL:
            if (Activity.RESULT_OK == resultCode) {
                // Builds a private call from the history friend's alias and country code to the
                // chosen own number; selectedHistoryFriend must be set with a historyBean before
                // this result arrives.
                PhoneBean phoneItem = data.getParcelableExtra("phone_item");
                pendingIntent = new Intent(this, PrivateCallActivity.class);
                pendingIntent.putExtra("phoneNumber", selectedHistoryFriend.historyBean.alias);
                pendingIntent.putExtra("targetCountryCode",
                        String.valueOf(selectedHistoryFriend.historyBean.countryCode));
                pendingIntent.putExtra("localNumber", phoneItem.phoneNumber);
                pendingIntent.putExtra("localCountryCode", String.valueOf(phoneItem.countryCode));
                startActivity(pendingIntent);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped before any dispatch.
        if (ClickGuard.isRapidClick()) {
            return;
        }

        switch (v.getId()) {
        case R.id.btn_re_new: {
            // Renewal is skipped when the feature is disabled; the number comes from the button's
            // tag, which the tip routines set.
            if (TelviVexUtils.isFeatureDisabled(this)) {
                return;
            }
            PhoneBean phoneBean = (PhoneBean) v.getTag();
            if (phoneBean != null) {
                TelviVexUtils.showNoMinuteDialog(this, phoneBean);
            }
            break;
        }
        case R.id.conatcts_head_right_imageview:
            pendingIntent = new Intent(this, MyProfileEditActivity.class);
            // Request 2 reloads the header image when the edit returns OK.
            startActivityForResult(pendingIntent, 2);
            break;
        case R.id.contact_search_cancel_textview:
            finish();
            break;
        case R.id.contact_search_remove_imageview:
            // Clearing the text also leaves search mode; setText notifies the attached text
            // watcher as well.
            searchEdit.setText("");
            searchMode = false;
            break;
        case R.id.contacts_btn:
            // Runs only when switching away from the friends tab. With search text present the
            // contacts are searched and shown with unread counts; otherwise the full list is
            // shown, or the empty view when there are no contacts.
            if (showContacts) {
                showContactsTab();
                showContacts = false;

                contactList = AppState.getInstance().getPhoneNumbers();
                if (contactList == null || contactList.isEmpty()) {
                    inviteHintText.setVisibility(View.GONE);
                }

                String searchText = searchEdit.getText().toString().trim();
                if (!DateTextUtil.isEmpty(searchText)) {
                    searchContacts(searchText);
                    contactListView.setAdapter(contactAdapter);
                    contactAdapter.unreadContacts = getUnreadContacts();
                    contactAdapter.notifyDataSetChanged();
                    contactListView.setOnScrollListener(contactAdapter);
                } else {
                    displayList.clear();
                    addContactsToDisplay(contactList);
                    if (displayList.isEmpty()) {
                        SoftKeyboardUtil.disableSoftKeyboard(this, searchEdit);
                        showEmptyOrList(true);
                    }
                    contactAdapter.resetContacts(displayList, alphabetBar);
                }
            }
            break;
        case R.id.contacts_guider_button:
            openContactNavigation();
            break;
        case R.id.contacts_top_help_button:
            openContactNavigation();
            break;
        case R.id.cysano_btn:
            // Back to the friends tab; the keyboard is disabled for the search field.
            showFriendsTab();
            showContacts = true;
            SoftKeyboardUtil.disableSoftKeyboard(this, searchEdit);
            break;
        case R.id.create_contact_layout: {
            Intent intent = new Intent(this, PullInContactsActivity.class);
            intent.putExtra("isVisible", false);
            startActivityForResult(intent, REQUEST_PULL_IN);
        }
        break;
        case R.id.edit_tv:
            openEditHiddenContacts();
            break;
        case R.id.friends_deactivated_activation_button:
            showDeactivatedDialog(deactivatedUserId);
            break;
        case R.id.friends_deactivated_modify_superpassword_btn:
            if (FileUtils.isNetworkConnected(this)) {
                // Both flags are set on the shared AppState before the password reset screen
                // starts; without a network only a tip is shown.
                AppState.getInstance().isEnabledDefault = false;
                Intent intent = new Intent(this, ReSetSuperPasswordFirstActivity.class);
                AppState.getInstance().isFailed = true;
                startActivity(intent);
            } else {
                FileUtils.showNetworkTip(this);
            }
            break;
        case R.id.iv_delete:
            // Closing the tip counts as a manual refresh: the tagged number moves to state 2 and
            // the next due number, if any, is shown.
            refreshTelviVexTip(true);
            break;
        case R.id.no_friend_add_btn:
        case R.id.private_contact_add_btn:
            pendingIntent = new Intent();
            // Records InNOFriend in the settings before opening the add-friend screen.
            SettingDatabase.saveSetting("InNOFriend", true, this);
            pendingIntent.setClass(this, AddFriendActivity.class);
            startActivity(pendingIntent);
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the app is not ready the activity stops here with no layout and no views or data set
        // up.
        if (!super.isAppReady()) {
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_new_friends_layout);
        // initViews must come first: initData installs friendAdapter on the friendsListView found
        // there.
        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are handled only in search mode, with the position indexing searchFilterList. Kind
        // 1 rows open friend details; kind 6 rows open contact details only if the contact still
        // exists in the freshly read contactList.
        if (parent.getId() == R.id.friends_listView && searchMode) {
            Intent intent = new Intent(this, PrivateContactDetailActivity.class);
            contactList = AppState.getInstance().getPhoneNumbers();

            if (searchResults == null || searchResults.isEmpty()) {
                return;
            }

            // A position past the end of the filtered results is ignored.
            if (searchFilterList != null && position > (searchFilterList.size() - 1)) {
                return;
            }

            if (searchFilterList.get(position).kind == 1) {
                Friend friend = (Friend) searchFilterList.get(position).payload;
                openFriendDetails(friend);

            } else if (searchFilterList.get(position).kind == 6) {
                Contact contact = (Contact) searchFilterList.get(position).payload;
                if (contact != null && contactList.getById(contact.contactId) != null) {
                    intent.putExtra("contacts_id", contact.contactId);
                    intent.putExtra("contacts_from", contact.isLocal);
                    Logger.error("FriendActivity", "start ContactsDetailsShowActivity1 from friendactivity.contact, hidden");
                    startActivityForResult(intent, REQUEST_CONTACT_DETAIL);
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only recent-call rows accept long clicks: positions above friendList.size() + 1, up to
        // that plus the recent-call count. With 3 friends and 2 recent calls, positions 5 and 6
        // qualify; any other row returns false so normal click handling goes on.
        int rLNum = recentCallList.size();
        if (parent.getId() != R.id.friends_listView || position <= (friendList.size() + 1)
                || position > (friendList.size() + 1 + rLNum)) {
            return false;
        }
        FriendAdapter.ViewHolder holder = (FriendAdapter.ViewHolder) view.getTag();
        // The friend is looked up by the position stored in the row's view holder, not by the list
        // position.
        Friend friend = recentCallList.getFriendById(holder.position);
        if (friend == null) {
            return false;
        }
        HistoryBean historyBean = friend.historyBean;
        showDeleteHistoryDialog(historyBean.alias, historyBean.getDisplayLabel());
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void openEditHiddenContacts() {
        startActivityForResult(new Intent(this, EditHiddenContactsActivity.class), REQUEST_EDIT_HIDDEN);
    }

    public final void openContactNavigation() {
        startActivity(new Intent(this, ContactNavigationActivity.class));
        playZoomAnimation();
    }

    /**
     * Shows the searching layout and posts message 18 to uiHandler after 1.5 seconds.
     */
    public final void showSearchingLayout() {
        normalLayout.setVisibility(View.GONE);
        searchingLayout.setVisibility(View.VISIBLE);
        noResultLayout.setVisibility(View.GONE);
        uiHandler.sendEmptyMessageDelayed(18, 1500L);
    }

    /**
     * Looks up and wires the search views; the clear button and the no-result text start hidden,
     * and the watcher listens from here on.
     */
    public final void initViews() {
        noResultText = (TextView) findViewById(R.id.search_no_result_tv);
        noResultText.setVisibility(View.GONE);
        cancelSearchText = (TextView) findViewById(R.id.contact_search_cancel_textview);
        cancelSearchText.setOnClickListener(this);
        clearSearchButton = (ImageView) findViewById(R.id.contact_search_remove_imageview);
        clearSearchButton.setVisibility(View.GONE);
        clearSearchButton.setOnClickListener(this);
        friendsListView = (ListView) findViewById(R.id.friends_listView);
        friendsListView.setOnItemClickListener(this);
        searchEdit = (EditText) findViewById(R.id.contacts_search_edittext);
        searchEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Caches AppState and the user's lists, builds both adapters over them and puts friendAdapter
     * on the list. The setData(null, true) call is the same one exitSearchMode makes.
     */
    public final void initData() {
        userInfo = AppState.getInstance();
        currentUserId = userInfo.getUserId();
        friendList = userInfo.getFriends();
        friendItems = FriendTable.getFriendsByAuthorityId(currentUserId, this);
        inviteFriendList = userInfo.getInviteFriends();
        hiddenContactsData = userInfo.getHiddenContacts();
        recentCallList = userInfo.getRecentCalls(false);
        contactList = AppState.getInstance().getPhoneNumbers();
        contactAdapter = new ContactAdapter(this, contactList, alphabetBar, friendClickListener, friendClickListener);
        friendAdapter = new FriendAdapter(this, friendList, inviteFriendList, contactList, friendClickListener);
        friendAdapter.setData(null, true);
        friendsListView.setAdapter(friendAdapter);
    }

    /**
     * On the GooglePlay channel a store URL is opened in a viewer, only if one can be built; on
     * any other channel a background thread downloads the APK.
     */
    public final void downloadNewVersion() {
        if ("GooglePlay".equals(FileUtils.getChannel(this))) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            String url = new DownloadUrlBuilder().build(this, FileUtils.getChannel(this));
            if (!DateTextUtil.isEmpty(url)) {
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        } else {
            new ApkDownloadThread(getApplicationContext()).start();
        }
    }

    /**
     * Shows the profile photo with rounded corners, falling back to the default drawable when
     * there is no path or no bitmap can be loaded.
     */
    public final void loadHeaderImage() {
        if (!DateTextUtil.isEmpty(myProfile.photoPath)) {
            Bitmap bitmap = myProfile.getPhotoBitmap();
            if (bitmap != null) {
                headerImage.setImageBitmap(BitmapUtils.toRoundedCorners(bitmap, 2000));
            } else {
                headerImage.setImageResource(R.drawable.contact_friend_bg);
            }
        } else {
            headerImage.setImageResource(R.drawable.contact_friend_bg);
        }
    }

    /**
     * Shows the tip only on the friends tab; on the contacts tab the call does nothing and the tip
     * stays hidden.
     */
    public final void showPrivateTip() {
        if (!isFriendsTab) {
            return;
        }
        privateTipView.setVisibility(View.VISIBLE);
    }

    /**
     * Name input dialog. dismissOnPositive is false, so SearchContactQueryListener decides when it
     * closes, and SearchInputWatcher follows the field as the user types.
     */
    public final void showNameInputDialog() {
        CustomDialog dialog = new CustomDialog(this);
        EditText editText = dialog.showEditText();
        editText.addTextChangedListener(new SearchInputWatcher(this, editText, dialog));
        editText.requestFocus();
        dialog.dismissOnPositive = false;
        dialog.setTitle(R.string.friends_your_name_title);
        dialog.setEditHint(R.string.friends_your_name_title);
        dialog.showMessageResource(R.string.friends_input_your_name);
        dialog.setPositiveButton(R.string.activation_continue, new SearchContactQueryListener(this, editText));
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.showEditText();
        dialog.show();
    }

    /**
     * Rebuilds displayList from contactList, then shows the list or the empty view depending on
     * whether any contact is left.
     */
    public final void refreshDisplayList() {
        clearDisplayList();
        if (displayList.size() > 0) {
            showEmptyOrList(false);
        } else {
            showEmptyOrList(true);
        }
    }

    /**
     * With friends the header offers calling them; without any, it offers getting a private
     * number.
     */
    public final void updateCallButton() {
        if (friendAdapter.hasFriends()) {
            headerHolder.callIcon.setBackgroundResource(R.drawable.icon_dial);
            headerHolder.callLabel.setText(R.string.friends_call_friends);
        } else {
            headerHolder.callIcon.setBackgroundResource(R.drawable.icon_private);
            headerHolder.callLabel.setText(R.string.private_item_get_number);
        }
    }

    /**
     * Sets KexinApp.ready before showing the too-old dialog, whose confirm goes to
     * VersionLowConfirmListener.
     */
    public final void showNotAllowedDialog() {
        KexinApp.ready = true;
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.warning);
        dialog.showMessageResource(R.string.appversion_toolow);
        dialog.setPositiveButton(R.string.ok, new VersionLowConfirmListener(this));
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * Handles pending auto-add work. If bootstrapped, the flag is cleared and AutoAddFriendThread3
     * does the work. Otherwise a pending token is resolved: with a usable session key the ids come
     * from the stored headers, and without one the server is asked to search for the token's user.
     */
    public final void autoAddFriends() {
        Logger.debug("AutoAddFriend", "autoAddFriends()");
        if (AppState.isBootstrapped) {
            AppState.isBootstrapped = false;
            new AutoAddFriendThread3(this).start();
            Logger.debug("AutoAddFriend", "auto add friends");
        } else if (AppState.token != null) {
            String sessionKeyStr = AppState.sessionKey;
            // An empty key or "0" takes the server search path instead.
            if (!DateTextUtil.isEmpty(sessionKeyStr) && !sessionKeyStr.equals("0")) {
                GroupState info = new GroupState();
                HashMap<String, String> headers = AppState.getInstance().getHeaders();
                String userIdStr = headers.get("userID");
                String kexinIdStr = headers.get("kexinID");
                String inviteIdStr = headers.get("inviteID");
                String circleIdStr = headers.get("circleID");
                String pwIdStr = headers.get("pwID");
                // Missing headers read as 0, or -1 for the count; a header that is not a number
                // makes parseLong or parseInt throw NumberFormatException, which is not caught
                // here.
                info.lastTime = (userIdStr != null) ? Long.parseLong(userIdStr) : 0L;
                info.sessionId = (kexinIdStr != null) ? Long.parseLong(kexinIdStr) : 0L;
                info.startTime = (inviteIdStr != null) ? Long.parseLong(inviteIdStr) : 0L;
                info.endTime = (circleIdStr != null) ? Long.parseLong(circleIdStr) : 0L;
                info.count = (pwIdStr != null) ? Integer.parseInt(pwIdStr) : -1;
                // A friend row is added and an invite sent only when no friend with that user id
                // is stored; the profile update is sent either way.
                if (FriendDbHelper.findFriend(info.lastTime, this) == null) {
                    Friend newFriend = new Friend();
                    newFriend.nickName = "";
                    newFriend.userId = info.lastTime;
                    newFriend.kID = info.sessionId;
                    AutoAddFriendActivity.addFriend(newFriend, this);
                    Logger.debug("AutoAddFriend", "nickName is null------szp");
                    AutoInviteSender.send(info.lastTime, info.startTime, this);
                }
                GroupManager.sendProfileUpdate(info, this);
            } else {
                jucore.getClientInstance().SearchUser(CmdCookieAndTag.getIncCmdCookie(),
                        CmdCookieAndTag.getIncCmdTag(), 3, AppState.token);
            }
            // The token is cleared on both paths, so the same token is handled only once.
            AppState.token = null;
            Logger.debug("AutoAddFriend", "auto add a friend");
        }
    }

    /**
     * Leaves search mode and resets the adapter with the same call initData uses.
     */
    public final void exitSearchMode() {
        searchMode = false;
        friendAdapter.setData(null, true);
        friendAdapter.notifyDataSetChanged();
    }

    /**
     * Sets state 3 during the ping, then state 1 and a connect to the best server on success (0).
     * -1 sets state 0 and shows error dialog 2; -2 sets state 0 and shows dialog 0 only when the
     * device has no network. Any other code leaves state at 3.
     */
    public final void connectToServer() {
        userInfo.state = 3;
        PingRespond rel = clientInstance.Ping(12000);
        int ret = rel.errorCode;
        if (ret == 0) {
            userInfo.state = 1;
            clientInstance.Connect(rel.bestServerPing, rel.nPort);
        } else if (ret == -1) {
            userInfo.state = 0;
            showNetErrorDialog(2, null);
        } else if (ret == -2) {
            userInfo.state = 0;
            if (!FileUtils.isNetworkConnected(this)) {
                showNetErrorDialog(0, null);
            }
        }
    }

    /**
     * Appends without clearing, so searchResults must be a fresh list, as searchContacts makes it.
     * Friends come first as kind 1, then contacts as kind 6; onItemClick relies on these kinds.
     */
    public final void buildFriendItems() {
        if (friendList != null && friendList.size() > 0) {
            for (Friend item : friendList) {
                TaggedValue value = new TaggedValue();
                value.kind = 1;
                value.payload = item;
                searchResults.add(value);
            }
        }

        if (contactList != null && contactList.size() > 0) {
            for (Contact c : contactList) {
                TaggedValue value = new TaggedValue();
                value.kind = 6;
                value.payload = c;
                searchResults.add(value);
            }
        }
    }

    /**
     * Returns 3 until sync is done. After sync, a busy state gives 1; not busy with connection
     * state 1, 2 or 3 gives 2; not busy with any other state, such as 0, stays 3.
     */
    public final int computeViewMode() {
        AppState state = userInfo;
        int mode = 3;
        if (state.isSyncDone) {
            if (state.isBusy) {
                mode = 1;
            } else if (!state.isBusy) {
                int connectState = state.state;
                if (connectState == 1 || connectState == 3 || connectState == 2) {
                    mode = 2;
                }
            }
        }
        return mode;
    }

    /**
     * Empties displayList and refills it from contactList; a null contactList leaves it empty.
     */
    public final void clearDisplayList() {
        displayList.clear();
        addContactsToDisplay(contactList);
    }

    /**
     * Looks up each contact that has unread messages and copies its count onto it; ids with no
     * stored contact are skipped. The order follows the HashMap's key set, so it is unspecified.
     */
    public List<Contact> getUnreadContacts() {
        List<Contact> list = new ArrayList<>();
        HashMap<Long, Integer> unreadCounts = ChatGroupMessageTable.getUnreadCounts(this);
        for (Long key : unreadCounts.keySet()) {
            long contactId = key;
            Contact contact = ContactStore.findContact("" + contactId, this);
            if (contact != null) {
                contact.unreadCount = unreadCounts.get(contactId).intValue();
                list.add(contact);
            }
        }
        return list;
    }

    public final void messageContactFromView(View child) {
        // The tag holds the list position; friend rows, one header row and invite rows come first
        int index = (Integer) child.getTag();
        int friendNum = friendList == null ? 0 : friendList.size();
        // Example: tag 7 with 2 friends and 1 invitee gives 7 - 2 - 1 - 1 = 3, the fourth contact.
        index = index - friendNum - 1;
        int inviteNum = inviteFriendList == null ? 0 : inviteFriendList.size();
        index = index - inviteNum;

        Contact c;
        if (searchMode) {
            // In search mode an index past the filtered list ends the tap; filteredContacts is
            // indexed directly, so it must be non-null here.
            if (filteredContacts != null && index > filteredContacts.size() - 1) {
                return;
            }
            c = filteredContacts.get(index);
        } else {
            c = contactList.get(index);
        }

        if (c != null && c.numbers != null && !c.numbers.isEmpty()) {
            // Single-number contact: with unread messages the existing chat for that number opens,
            // otherwise a new one starts. Contacts with several numbers go to a chooser whose
            // answer returns as REQUEST_SMS_PICK.
            if (c.numbers.size() == 1) {
                // Unread count stored on the row under the sms_layout key; no tag counts as 0.
                Object unreadTag = child.getTag(R.id.sms_layout);
                int unread = unreadTag != null ? ((Integer) unreadTag).intValue() : 0;
                selectedContact = c;
                if (unread > 0) {
                    // Only the first group stored for the number is used; no group, or one with an
                    // empty owner, ends the tap.
                    Iterator<Map.Entry<Integer, ChatGroup>> iterator = ChatGroupMessageTable
                            .getGroupsByNumber("" + selectedContact.numbers.get(0).number).entrySet().iterator();
                    String groupOwnerId;
                    int groupType;
                    if (iterator.hasNext()) {
                        ChatGroup group = iterator.next().getValue();
                        groupOwnerId = group.groupOwnerId;
                        groupType = group.groupType;
                    } else {
                        groupOwnerId = "";
                        groupType = -1;
                    }
                    if (selectedContact == null || DateTextUtil.isEmpty(groupOwnerId) || -1 == groupType) {
                        return;
                    }
                    List<ContactPhone> numbers = selectedContact.numbers;
                    if (numbers != null && numbers.get(0) != null) {
                        // Group type 10 opens an in-app chat from the owner id and type 9 an SMS
                        // chat; other types do nothing.
                        if (10 == groupType) {
                            PhoneCallUtil.openVirtualChatWithName(this, "" + selectedContact.numbers.get(0).number,
                                    groupOwnerId, selectedContact.getDisplayName(this));
                        } else if (9 == groupType) {
                            PhoneCallUtil.openSmsChat(this, selectedContact.numbers.get(0).number);
                        }
                    }
                } else {
                    // friendId 0 means the contact is not a friend, so the user picks
                    // which of their numbers sends the SMS. Otherwise the friend's in-app chat
                    // opens, if the friend is still in friendList.
                    long friendUserId = c.friendId;
                    if (friendUserId == 0L) {
                        PhoneCallUtil.selectPhoneToUse(currentUserId, "FriendActivity_ContactsSms", 9,
                                c.numbers.get(0).number, this);
                    } else if (friendList != null) {
                        Friend friend = friendList.getFriendById(Long.valueOf(friendUserId));
                        if (friend != null) {
                            PhoneCallUtil.openGroupChat(this, friend.userId);
                        }
                    }
                }
            } else {
                Intent intent = new Intent(this, ChoosePhoneNumberToCallActivity.class);
                intent.putExtra("contactId", c.contactId);
                intent.putExtra("isHidden", c.isLocal);
                startActivityForResult(intent, REQUEST_SMS_PICK);
                playZoomAnimation();
            }
        }
    }

    /**
     * Starts a new search: a fresh flat list is built on the calling thread, then LoadContactsTask
     * filters it in the background. Each task keeps the list it was created with, so a newer
     * search does not change an older task's input.
     */
    public final void searchContacts(String text) {
        searchResults = new ArrayList<>();
        buildFriendItems();
        new LoadContactsTask().execute(new String[]{text});
    }

    /**
     * true shows the empty scroll view with a care text chosen by API level and hides the invite
     * hint; false shows the list and brings the hint back only on the contacts tab.
     */
    public final void showEmptyOrList(boolean show) {
        if (show) {
            emptyLayout.setVisibility(View.INVISIBLE);
            listLayout.setVisibility(View.GONE);
            emptyScroll.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= 19) {
                careText.setText(R.string.ncontact_kitkat_system_default_care_text);
            } else {
                careText.setText(R.string.ncontact_default_care_text);
            }
            inviteHintText.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.VISIBLE);
            emptyScroll.setVisibility(View.INVISIBLE);
            if (!showContacts) {
                inviteHintText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Appends only; a null list adds nothing.
     */
    public final void addContactsToDisplay(ContactList contacts) {
        if (contacts != null) {
            displayList.addAll(contacts);
        }
    }

    /**
     * Without a private number the id line shows the public user id; with one it shows the
     * formatted number and the id moves beside the name. Names go through abbreviateName, and an
     * empty name shows the default label.
     */
    public final void showProfile(PhoneBean phoneBean) {
        System.out.println("ShowProfile:" + (phoneBean == null));
        if (phoneBean == null) {
            myIdText.setText(getString(R.string.my_profile_kexin_id_tip) + String.valueOf(myProfile.publicUserId));
            String nickName = myProfile.fullName;
            if (!DateTextUtil.isEmpty(nickName)) {
                String shortName = abbreviateName(nickName);
                myNameText.setText(shortName);
            } else {
                myNameText.setText(getString(R.string.friends_me));
            }
        } else {
            String number = phoneBean.getFormattedNumber();
            myIdText.setText(number);
            String nickName = myProfile.fullName;
            if (!DateTextUtil.isEmpty(nickName)) {
                String shortName = abbreviateName(nickName);
                myNameText.setText(shortName + "  (ID:" + String.valueOf(myProfile.publicUserId) + ")");
            } else {
                myNameText.setText(getString(R.string.friends_me) + " (ID:" + String.valueOf(myProfile.publicUserId) + ")");
            }
        }
    }

    /**
     * Starts the call path for the tapped contact row, mapping the row tag to a contact as
     * messageContactFromView does.
     */
    public final void openCallLogFromView(View child) {
        // The tag holds the list position; friend rows, one header row and invite rows come first
        int index = (Integer) child.getTag();
        int friendNum = friendList == null ? 0 : friendList.size();
        index = index - friendNum - 1;
        int inviteNum = inviteFriendList == null ? 0 : inviteFriendList.size();
        index = index - inviteNum;

        Contact c;
        if (searchMode) {
            if (filteredContacts == null || index > filteredContacts.size() - 1) {
                return;
            }
            c = filteredContacts.get(index);
        } else {
            c = contactList.get(index);
        }

        // A contact with stored call records opens its call log instead of calling.
        HashMap<Long, List<CallRecord>> callRecords = contactAdapter.callRecords;
        if (callRecords != null && callRecords.containsKey(c.contactId)) {
            Intent intent = new Intent();
            intent.setClass(this, CallLogActivity.class);
            intent.putExtra("contactId", c.contactId);
            intent.putExtra("contactName", c.displayName);
            intent.putExtra("isHidden", c.isLocal);
            intent.putExtra("photoId", c.photoId);
            startActivity(intent);
            return;
        }

        if (c != null && c.numbers != null) {
            // A contact linked to a friend is called over VoIP when userInfo.isBusy is set;
            // otherwise the phone-number path below runs.
            if (c.friendId != 0L && friendList != null) {
                Friend friend = friendList.getFriendById(Long.valueOf(c.friendId));
                if (friend != null && userInfo.isBusy) {
                    PhoneCallUtil.callVoip(this, friend, c.displayName);
                    return;
                }
            }

            if (!c.numbers.isEmpty()) {
                if (c.numbers.size() == 1) {
                    selectedContact = c;
                    // A single mainland number goes through the private-number call flow; other
                    // numbers need the SIM, else a toast shows. Several numbers go to a chooser
                    // returning REQUEST_CALL_PICK.
                    if (PhoneNumbers.isMainlandNumber(selectedContact.numbers.get(0).number)) {
                        selectContactCall(selectedContact.numbers.get(0).number);
                    } else if (PhoneCallUtil.useSimCard) {
                        PhoneCallUtil.showSimNumberDialog(this, selectedContact.numbers.get(0).number);
                    } else {
                        Toast.makeText(this, R.string.contactsdetailshow_activity_unuse_SIM,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = new Intent(this, ChoosePhoneNumberToCallActivity.class);
                    intent.putExtra("contactId", c.contactId);
                    intent.putExtra("isHidden", c.isLocal);
                    startActivityForResult(intent, REQUEST_CALL_PICK);
                    playZoomAnimation();
                }
            }
        }
    }

    /**
     * Cuts a name to 15 bytes in the default charset, UTF-8 on Android, plus "...". Characters are
     * added until the byte count passes 15, then the last is dropped. "Alexander Hamilton" (18
     * bytes) becomes its first 15 characters plus "..."; a name of exactly 15 bytes comes back
     * whole; a name of more than five 3-byte characters keeps five plus "...". An empty name
     * returns empty.
     */
    public final String abbreviateName(String text) {
        StringBuilder sb = new StringBuilder();

        while (sb.toString().getBytes().length <= 15 && text.length() > 0) {

            sb.append(text.substring(0, 1));

            text = text.substring(1);
        }

        if (sb.toString().getBytes().length > 15) {
            return sb.substring(0, sb.length() - 1) + "...";
        }

        return sb.toString();

    }

    /**
     * With no stored login account the reactivation screen gets both user ids; otherwise the
     * first-login screen opens in reactivation mode.
     */
    public final void showDeactivatedDialog(long userId) {
        if (DateTextUtil.isEmpty(SettingDatabase.getSetting(SettingPrefs.LOGIN_ACCOUNT, this))) {
            Intent intent = new Intent(this, ReActivateActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong("myUserId", myProfile.userId);
            bundle.putLong("beDeactivateUserId", userId);
            bundle.putBoolean("activate", true);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, FirstLoginActivity.class);
            intent.putExtra("ReActive", true);
            startActivity(intent);
        }
    }

    /**
     * Needs microphone and storage permission first; if not yet granted, SearchContactCallback
     * gets the number to carry on later. Then the count of own numbers with minutes decides: none
     * offers to buy one, exactly one with no SIM in use calls straight away, and otherwise a
     * picker with a SIM entry returns as result 10.
     */
    public final void selectContactCall(String smsNumber) {
        if (!requestPermission("SearchContactFriendActivitySelectPhoneToCall", "microphone",
                true, new String[]{"android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE"},
                new SearchContactCallback(this, smsNumber))) {
            return;
        }
        ArrayList<PhoneBean> tempList = TelviVexTableOperation.getPhoneBeans(
                String.valueOf(AppState.getInstance().getUserId()), "query_min");
        if (tempList.size() == 0) {
            showBuyTelviVexDialog();
        } else if (tempList.size() == 1 && !PhoneCallUtil.useSimCard) {
            // Same prefix handling as result case 10: "+861234" gives "1234" under code 86, and an
            // unknown prefix keeps the number whole under 86.
            String number, countryCode = "86";
            if (smsNumber.startsWith("86")) {
                number = smsNumber.substring(2, smsNumber.length()).trim();
            } else if (smsNumber.startsWith("+86")) {
                number = smsNumber.substring(3, smsNumber.length()).trim();
            } else if (smsNumber.startsWith("+1")) {
                countryCode = "1";
                number = smsNumber.substring(2, smsNumber.length()).trim();
            } else if ("en".equals(ActivityStateUtil.getLanguage())
                    && smsNumber.startsWith("1")) {
                countryCode = "1";
                number = smsNumber.substring(1, smsNumber.length()).trim();
            } else {
                number = smsNumber;
            }
            pendingIntent = new Intent(this, PrivateCallActivity.class);
            pendingIntent.putExtra("phoneNumber", countryCode + number);
            pendingIntent.putExtra("targetCountryCode", countryCode);
            pendingIntent.putExtra("localNumber", tempList.get(0).phoneNumber);
            pendingIntent.putExtra("localCountryCode", String.valueOf(tempList.get(0).countryCode));
            startActivity(pendingIntent);
        } else {
            pendingIntent = new Intent(this, PrivatePhoneNumberSelectToUseActivity.class);
            pendingIntent.putExtra("title", "query_min");
            pendingIntent.putParcelableArrayListExtra("phone_list", tempList);
            pendingIntent.putExtra("is_show_sim", true);
            startActivityForResult(pendingIntent, 10);
        }

    }

    /**
     * Explains that a number cannot be used, once permission is granted. Nothing shows unless the
     * number is stored with both a name and a formatted number. When no other own number can do
     * the action (isCall picks calling or texting), a two-button dialog points to number
     * management; otherwise a middle button offers another number.
     */
    public final void showUnusableNumberDialog(String number, boolean isCall) {
        if (!requestPermission("SearchContactFriendActivityShowUnuseableDlg", "microphone",
                true, new String[]{"android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE"},
                new SearchContactCallbackListener(this, number, isCall))) {
            return;
        }
        PhoneBean phoneBean = TelviVexTableOperation.getPhoneBean(
                String.valueOf(AppState.getInstance().getUserId()), number);
        if (phoneBean != null && !DateTextUtil.isEmpty(phoneBean.displayName)
                && !DateTextUtil.isEmpty(phoneBean.getFormattedNumber())) {
            String message = getString(R.string.private_number_unuse,
                    phoneBean.displayName + phoneBean.getFormattedNumber());
            List<PhoneBean> callList = TelviVexTableOperation.getPhoneBeans(
                    String.valueOf(AppState.getInstance().getUserId()), "query_min");
            List<PhoneBean> messageList = TelviVexTableOperation.getPhoneBeans(
                    String.valueOf(AppState.getInstance().getUserId()), "query_text");
            if ((isCall ? callList.size() : messageList.size()) == 0) {
                CustomDialog dialog = new CustomDialog(this);
                dialog.setTitle(R.string.info);
                dialog.showMessage(message);
                dialog.setPositiveButton(R.string.private_number_check, new SearchTelviVexManagerListener(this));
                dialog.setNegativeButton(R.string.activation_dialog_cancel, null);
                dialog.show();
            } else {
                MessageDialog dialog = new MessageDialog(this);
                dialog.setTitle(R.string.info);
                dialog.setMessage(message);
                dialog.setPositiveButton(R.string.private_number_check,
                        new SearchTelviVexManagerButtonListener(this));
                if (isCall) {
                    dialog.setMiddleButton(R.string.private_number_other_dial, new ContactCallListener(this, callList));
                } else {
                    dialog.setMiddleButton(R.string.private_number_other_send,
                            new ContactMessageListener(this, messageList));
                }
                dialog.setNegativeButton(R.string.cancel, null);
                dialog.show();
            }
        }
    }

    /**
     * Clears the new marker in both the table and the object before opening details; a null friend
     * opens nothing.
     */
    public final void openFriendDetails(Friend friend) {
        Intent intent = new Intent(this, FriendDetailsActivity.class);
        if (friend != null) {
            if (friend.isNew == 1) {
                FriendDbHelper.markNotNew(friend.kID, this);
                friend.isNew = 0;
            }
            intent.putExtra("friendUserId", friend.userId);
            startActivity(intent);
        }
    }

    /**
     * Contacts with call history open their call log as result 3; others are called directly with
     * one number, or sent to a chooser returning result 7 with several. A contact with no numbers
     * gets no action.
     */
    public final void callContact(Contact c) {
        if (c.callLogCount > 0) {
            Intent intent = new Intent();
            intent.setClass(this, CallLogActivity.class);
            intent.putExtra("contactId", c.contactId);
            intent.putExtra("contactName", c.displayName);
            intent.putExtra("isHidden", c.isLocal);
            intent.putExtra("photoId", c.photoId);
            startActivityForResult(intent, 3);
        } else {
            List<ContactPhone> numbers = c.numbers;
            if (numbers != null && !numbers.isEmpty()) {
                if (c.numbers.size() == 1) {
                    PhoneCallUtil.callPhone(this, c.numbers.get(0).number);
                } else {
                    Intent intent = new Intent(this, ChoosePhoneNumberToCallActivity.class);
                    intent.putExtra("contactId", c.contactId);
                    intent.putExtra("isHidden", c.isLocal);
                    startActivityForResult(intent, 7);
                    if (Build.VERSION.SDK_INT > 4) {
                        new SearchContactTransitionHelper(this).overrideTransition(
                                this, R.anim.zoomin, R.anim.zoomout);
                    }
                }
            }
        }
    }

    /**
     * telviVexStates holds one state per number. 0 means tracked but its tip not shown yet. 1
     * means its tip has been shown. 2 is set only here on a manual refresh, after the user closes
     * the tip. Both tip routines skip numbers in state 2. Synchronized, so a manual and an
     * automatic refresh cannot interleave their map updates.
     */
    public final synchronized void refreshTelviVexTip(boolean isManual) {
        // Nothing is refreshed while the app is locked.
        if (userInfo.getLockState().isLocked(this)) {
            return;
        }
        Logger.debug("FriendActivity", "showTelviVexTip isManual = " + isManual);
        // A manual refresh closes the number currently on the tip for good, but only if it is
        // already tracked.
        if (isManual) {
            PhoneBean phoneBean = (PhoneBean) telviVexButton.getTag();
            if (phoneBean != null && telviVexStates.containsKey(phoneBean)) {
                telviVexStates.put(phoneBean, 2);
            }
        }

        List<PhoneBean> inActivePhoneList = TelviVexTableOperation.getInactivePhoneList(
                String.valueOf(AppState.getInstance().getUserId()));
        // The adapter shows the private entry whenever any inactive number exists, judged before
        // the filtering below.
        friendAdapter.setShowPrivate(inActivePhoneList != null && !inActivePhoneList.isEmpty());
        updateCallButton();
        // Without a trial call, only numbers with status 4 and a positive expiry stay; the loop
        // runs backwards so removals do not skip entries. If none stay, the tip is hidden and the
        // profile shows the primary number.
        if (!TelviVexTableOperation.hasTrialCall(String.valueOf(AppState.getInstance().getUserId()))) {
            for (int i = inActivePhoneList.size() - 1; i >= 0; --i) {
                PhoneBean phoneBean = inActivePhoneList.get(i);
                if (phoneBean.status != 4) {
                    inActivePhoneList.remove(phoneBean);
                } else if ((long) phoneBean.expireTime <= 0L) {
                    inActivePhoneList.remove(phoneBean);
                }
            }

            if (inActivePhoneList.isEmpty()) {
                privateTipView.setVisibility(View.GONE);
                showProfile(TelviVexTableOperation.getPrimaryPhoneBean(
                        String.valueOf(AppState.getInstance().getUserId())));
                return;
            }
        }
        PhoneBean primaryBean = null;
        if (inActivePhoneList != null && !inActivePhoneList.isEmpty()) {
            // Records the primary number and starts tracking each new number at state 0, keeping
            // the states already stored.
            for (PhoneBean phoneBean : inActivePhoneList) {
                if (phoneBean.primaryFlag) {
                    primaryPhone = phoneBean;
                    primaryBean = phoneBean;
                }
                if (!telviVexStates.containsKey(phoneBean)) {
                    telviVexStates.put(phoneBean, 0);
                }
            }
        }
        showProfile(primaryBean);

        // An automatic refresh leaves a visible tip in place and only updates it.
        if (!isManual && privateTipView.getVisibility() == View.VISIBLE) {
            updateTelviVexTip();
            return;
        }

        privateTipView.setVisibility(View.GONE);
        if (telviVexStates.isEmpty()) {
            return;
        }

        // Take the first number that expires within a week and has not been shown yet
        PhoneBean phoneBean = null;
        // Consumes the list from the front. Example: A with 10 days left is skipped, and B with 3
        // days left in state 0 is taken and then set to 1, so the next refresh passes it over.
        // Expiry values of -0.5 and status 7 are excluded.
        while (inActivePhoneList.size() > 0) {
            PhoneBean candidate = inActivePhoneList.get(0);
            inActivePhoneList.remove(0);
            if (DateFormats.millisToDays((long) candidate.expireTime) <= 7 && candidate.expireTime != -0.5
                    && candidate.status != 7
                    && (!telviVexStates.containsKey(candidate)
                    || telviVexStates.get(candidate).intValue() == 0)) {
                phoneBean = candidate;
                break;
            }
        }

        if (phoneBean == null) {
            return;
        }
        // 0 days or less shows the expired text and a renew button; 1 to 7 shows the count.
        int days = DateFormats.millisToDays((long) phoneBean.expireTime);
        String string = phoneBean.getFormattedNumber();
        telviVexText.setText(string);
        telviVexButton.setText(R.string.private_refill);
        telviVexButton.setTag(phoneBean);

        if (days <= 0) {
            telviVexStates.put(phoneBean, 1);
            expireText.setTextColor(getResources().getColor(R.color.red));
            expireText.setText(R.string.private_text_expired);
            telviVexButton.setText(R.string.private_renew);
            showPrivateTip();
        } else if (days <= 7) {
            telviVexStates.put(phoneBean, 1);
            expireText.setTextColor(getResources().getColor(R.color.color_56));
            expireText.setText(getString(R.string.private_text_expireTime, days));
            showPrivateTip();
        }
    }

    /**
     * After permission, places a private call to the history friend's alias and country code from
     * the given own number; selectedHistoryFriend must be set first. While permission is pending,
     * SearchHistoryCallback keeps the bean.
     */
    public final void callFromHistory(HistoryBean bean) {
        if (!requestPermission("SearchContactFriendActivityClickCall", "microphone",
                true, new String[]{"android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE"},
                new SearchHistoryCallback(this, bean))) {
            return;
        }
        Intent intent = new Intent(this, PrivateCallActivity.class);
        intent.putExtra("phoneNumber", selectedHistoryFriend.historyBean.alias);
        intent.putExtra("targetCountryCode", String.valueOf(selectedHistoryFriend.historyBean.countryCode));
        intent.putExtra("localNumber", bean.number);
        intent.putExtra("localCountryCode", String.valueOf(bean.areaCode));
        startActivity(intent);
    }

    /**
     * Shows error -4 when userInfo.isBusy is false. A friend with unconnected calls opens the VoIP
     * log; otherwise pendingCall is set and the VoIP call starts, reported to analytics once.
     */
    public final void callFriend(Friend friend) {
        AppState state = userInfo;
        if (!state.isBusy) {
            showNetErrorDialog(ERROR_CODE_NEG_FOUR, null);
            return;
        }

        if (friend.unConCall > 0) {
            Intent intent = new Intent(this, FriendVoipLogActivity.class);
            intent.putExtra("kexinId", friend.kID);
            intent.putExtra("nickName", friend.getName());
            startActivity(intent);
        } else {
            state.getSettings().pendingCall = true;
            if (userInfo.isBusy) {
                GaReporter.logInstallOnce(this, "phone_ga", "Friends", "make_call", null);
                PhoneCallUtil.callVoip(this, friend, friend.getName());
            } else {
                CustomDialog dialog = new CustomDialog(this);
                dialog.setTitle(R.string.net_error_title);
                dialog.showMessageResource(R.string.net_error2);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
            }
        }
    }

    /**
     * A single number opens an SMS chat if a SIM is in use; several go to a chooser returning
     * result 8, which repeats the SIM check.
     */
    public final void messageContact(Contact c) {
        List<ContactPhone> numbers = c.numbers;
        if (numbers != null && !numbers.isEmpty()) {
            if (c.numbers.size() == 1) {
                if (PhoneCallUtil.useSimCard) {
                    PhoneCallUtil.openSmsChat(this, c.numbers.get(0).number);
                } else {
                    Toast.makeText(this, R.string.contactsdetailshow_activity_unuse_SIM,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Intent intent = new Intent(this, ChoosePhoneNumberToCallActivity.class);
                intent.putExtra("contactId", c.contactId);
                intent.putExtra("isHidden", c.isLocal);
                startActivityForResult(intent, 8);
                if (Build.VERSION.SDK_INT > 4) {
                    new SearchContactAnimHelper(this).overrideTransition(
                            this, R.anim.zoomin, R.anim.zoomout);
                }
            }
        }
    }

    /**
     * Shows the dialog for an error code: -11 opens NotAllowActivity as result 4, -10 asks whether
     * to find friends, -4 and 1 show net_error2 under different titles, 0 shows net_error, and 2
     * adds a report button. Any other code shows nothing.
     */
    public void showNetErrorDialog(int type, Bundle bundle) {
        switch (type) {
        case -11:
            pendingIntent = new Intent();
            pendingIntent.setClass(this, NotAllowActivity.class);
            startActivityForResult(pendingIntent, 4);
            break;
        case -10: {
            CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(R.string.friends_dialog_find_title);
            dialog.showMessageResource(R.string.friends_dialog_find_message);
            dialog.setPositiveButton(R.string.ok, new SearchContactStartListener(this));
            dialog.setNegativeButton(R.string.friends_dialog_find_cancle, new SearchContactCancelListener(this));
            dialog.show();
            break;
        }
        case -4: {
            CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(R.string.net_error_title);
            dialog.showMessageResource(R.string.net_error2);
            dialog.showSingleButton(R.string.ok, null);
            dialog.show();
            break;
        }
        case 0: {
            CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(R.string.net_error_title);
            dialog.showMessageResource(R.string.net_error);
            dialog.showSingleButton(R.string.ok, null);
            dialog.show();
            break;
        }
        case 1: {
            CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(R.string.net_error_title2);
            dialog.showMessageResource(R.string.net_error2);
            dialog.showSingleButton(R.string.ok, null);
            dialog.show();
            break;
        }
        case 2: {
            CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(R.string.net_error_title2);
            dialog.showMessageResource(R.string.net_error3);
            dialog.setNegativeButton(R.string.ok, null);
            dialog.setPositiveButton(R.string.report, null);
            dialog.show();
            break;
        }
        default:
            break;
        }
    }

    /**
     * Updates the banner only while isStatusVisible: 1 hides it, 2 shows connecting with reconnect
     * disabled, and 3 shows disconnected with reconnect enabled and clears isConnected. A locked
     * app hides the banner afterwards whatever the state.
     */
    public final void updateConnectionState(boolean isBusy, int state) {
        if (!isStatusVisible) {
            return;
        }

        FileLog.logStackTrace();
        if (state == 1) {
            connectStatusLayout.setVisibility(View.GONE);
        } else if (state == 2) {
            connectStatusLayout.setVisibility(View.VISIBLE);
            reconnectLayout.setEnabled(false);
            connectStatusText.setText(R.string.friends_connecting);
        } else if (state == 3) {
            isConnected = false;
            connectStatusLayout.setVisibility(View.VISIBLE);
            reconnectLayout.setEnabled(true);
            connectStatusText.setText(R.string.friends_disconnected);
        }

        if (AppState.getInstance().getLockState().isLocked(this)) {
            connectStatusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Item 0 deletes the history for callee and item 1 cancels; the same dialog object is reused
     * across calls.
     */
    public final void showDeleteHistoryDialog(String callee, String originalName) {
        deleteCallee = callee;
        String[] items = { getString(R.string.private_dialog_message_delete_history, originalName),
                getString(R.string.cancel) };
        if (historyDialog == null) {
            historyDialog = new ListAlertBuilder(this, new DeleteHistoryListener());
        }
        historyDialog.showItems(items);
        historyDialog.show();
    }

    public final void closeSearch() {
    }

    /** The friend found for the tapped row in the matched-friend list and the invite list. */
    public Friend matchedFriend;
    public Friend inviteFriend;
    /** The cookie the last profile request sent, and the photo path stored with it. */
    public String cookie;
    public String cookieData;
    /** Set when the server reports the own profile as updated. */
    public boolean infoUpdated;

    // Accessors and actions the screen's listeners and handlers use.

    public static Intent getPendingIntent(SearchContactFriendActivity activity) {
        return activity.pendingIntent;
    }

    public static Intent setPendingIntent(SearchContactFriendActivity activity, Intent intent) {
        return activity.pendingIntent = intent;
    }

    public static Friend getSelectedItem(SearchContactFriendActivity activity) {
        return activity.selectedHistoryFriend;
    }

    public static Friend setSelectedItem(SearchContactFriendActivity activity, Friend friend) {
        return activity.selectedHistoryFriend = friend;
    }

    public static FriendAdapter getAdapter(SearchContactFriendActivity activity) {
        return activity.friendAdapter;
    }

    /**
     * Returns the same friendAdapter as getAdapter.
     */
    public static FriendAdapter getTelviVexHelper(SearchContactFriendActivity activity) {
        return activity.friendAdapter;
    }

    public static AppState getAppState(SearchContactFriendActivity activity) {
        return activity.userInfo;
    }

    public static UserProfile getProfile(SearchContactFriendActivity activity) {
        return activity.myProfile;
    }

    public static IClientInstance getClient(SearchContactFriendActivity activity) {
        return activity.clientInstance;
    }

    public static ImageView getClearButton(SearchContactFriendActivity activity) {
        return activity.clearSearchButton;
    }

    public static TextView getHintView(SearchContactFriendActivity activity) {
        return activity.noResultText;
    }

    public static TextView getConnectionTextView(SearchContactFriendActivity activity) {
        return activity.connectStatusText;
    }

    public static ProgressBar getProgressBar(SearchContactFriendActivity activity) {
        return activity.progressBar;
    }

    public static Handler getHandler(SearchContactFriendActivity activity) {
        return activity.uiHandler;
    }

    public static LoadingDialog getWaitingDialog(SearchContactFriendActivity activity) {
        return activity.dataHolder;
    }

    public static ContactList getContactsHelper(SearchContactFriendActivity activity) {
        return activity.contactList;
    }

    public static FriendManager getFriendLookup(SearchContactFriendActivity activity) {
        return activity.friendList;
    }

    /**
     * Returns inviteFriendList, the invited friends.
     */
    public static FriendList getFriendMap(SearchContactFriendActivity activity) {
        return activity.inviteFriendList;
    }

    public static ArrayList<Friend> getFriendList(SearchContactFriendActivity activity) {
        return activity.friendItems;
    }

    public static Friend getMatchedFriend(SearchContactFriendActivity activity) {
        return activity.matchedFriend;
    }

    public static Friend setMatchedFriend(SearchContactFriendActivity activity, Friend friend) {
        return activity.matchedFriend = friend;
    }

    public static Friend getInviteFriend(SearchContactFriendActivity activity) {
        return activity.inviteFriend;
    }

    public static Friend setInviteFriend(SearchContactFriendActivity activity, Friend friend) {
        return activity.inviteFriend = friend;
    }

    public static String getSearchText(SearchContactFriendActivity activity) {
        return activity.searchText;
    }

    public static String setSearchText(SearchContactFriendActivity activity, String text) {
        return activity.searchText = text;
    }

    public static List<TaggedValue> getResultList(SearchContactFriendActivity activity) {
        return activity.searchFilterList;
    }

    /**
     * Returns searchText, the same value as getSearchText.
     */
    public static String getResultKey(SearchContactFriendActivity activity) {
        return activity.searchText;
    }

    public static String getCookie(SearchContactFriendActivity activity) {
        return activity.cookie;
    }

    public static String setCookie(SearchContactFriendActivity activity, String cookie) {
        return activity.cookie = cookie;
    }

    public static String getCookieData(SearchContactFriendActivity activity) {
        return activity.cookieData;
    }

    public static boolean setInfoUpdated(SearchContactFriendActivity activity, boolean updated) {
        return activity.infoUpdated = updated;
    }

    public static void startSearch(SearchContactFriendActivity activity, String text) {
        activity.searchContacts(text);
    }

    /** The search text was cleared: the list shows everything again. */
    public static void refreshAfterSearch(SearchContactFriendActivity activity) {
        activity.exitSearchMode();
    }

    /**
     * Repeats the stored search, or leaves search mode when there is no search text.
     */
    public static void retrySearch(SearchContactFriendActivity activity) {
        if (DateTextUtil.isEmpty(activity.searchText)) {
            activity.exitSearchMode();
        } else {
            activity.searchContacts(activity.searchText);
        }
    }

    /** Shows the given result list again (as LoadContactsTask does), or the whole list without one. */
    public static void refreshResults(SearchContactFriendActivity activity, List<TaggedValue> results, String key) {
        // Results are applied only in search mode; a null list or normal mode reloads the full
        // friend list instead.
        if (results == null || !activity.searchMode) {
            activity.reloadFriendList();
            return;
        }
        activity.friendAdapter.setData(results, true);
        activity.friendAdapter.setKeyword(key == null ? "" : key.trim());
        activity.friendAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing once the activity is finishing; the dialog is made on first use and reused.
     */
    public static void showWaiting(SearchContactFriendActivity activity) {
        if (activity.isFinishing()) {
            return;
        }
        if (activity.dataHolder == null) {
            activity.dataHolder = new LoadingDialog(activity);
        }
        activity.dataHolder.show();
    }

    /**
     * Dismisses only a dialog that exists and is showing, so extra calls do nothing.
     */
    public static void closeWaiting(SearchContactFriendActivity activity) {
        if (activity.dataHolder != null && activity.dataHolder.isShowing()) {
            activity.dataHolder.dismiss();
        }
    }

    /** A group was downloaded (message 23): the list redraws. */
    public static void checkUpgrade(SearchContactFriendActivity activity) {
        if (activity.friendAdapter != null) {
            activity.friendAdapter.notifyDataSetChanged();
        }
    }

    /** The server requires a newer version (version verdict 1). */
    public static void showScreenLock(SearchContactFriendActivity activity) {
        activity.showUpgradeDialog();
    }

    /** The version is too low (version verdict 2). */
    public static void hideScreenLock(SearchContactFriendActivity activity) {
        activity.showNotAllowedDialog();
    }

    /** The find-friends dialog was confirmed: the contacts are uploaded to match friends. */
    public static void startQuery(SearchContactFriendActivity activity) {
        activity.startContactUpload();
    }

    public static void reconnectServer(SearchContactFriendActivity activity) {
        activity.connectToServer();
    }

    public static void showSearchEmpty(SearchContactFriendActivity activity) {
        activity.showEmptyOrList(true);
    }

    public static void startCallFromView(SearchContactFriendActivity activity, View view) {
        activity.openCallLogFromView(view);
    }

    public static void callContactFromLog(SearchContactFriendActivity activity, Contact contact) {
        activity.messageContact(contact);
    }

    public static void clickCall(SearchContactFriendActivity activity, HistoryBean bean) {
        activity.callFromHistory(bean);
    }

    /** The permission asked for by callFromHistory was answered: the call goes on. */
    public static void openHistory(SearchContactFriendActivity activity, HistoryBean bean) {
        activity.callFromHistory(bean);
    }

    /** The permission asked for by showUnusableNumberDialog was answered: the dialog goes on. */
    public static void handleSearchResult(SearchContactFriendActivity activity, String number, boolean isCall) {
        activity.showUnusableNumberDialog(number, isCall);
    }

    /**
     * Answers the delete-history list: item 0 deletes the history for deleteCallee and reloads the
     * friend list only if a row was removed; any other item does nothing.
     */
    private class DeleteHistoryListener implements DialogInterface.OnClickListener {
        public DeleteHistoryListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case 0: // delete history
                Logger.info("FriendActivity", " DeleteListener == callee:" + deleteCallee);
                if (HistoryDao.deleteHistoryItem(String.valueOf(AppState.getInstance().getUserId()), deleteCallee)) {
                    reloadFriendList();
                }
                break;
            }
        }
    }

    /**
     * Plain holder for four header views, with no behaviour of its own.
     */
    private class HeaderHolder {
        public TextView primaryView;
        public ImageView secondaryView;
        public ImageView callIcon;
        public TextView callLabel;
    }

    /**
     * Filters the friend and contact entries in the background and shows the outcome on the main
     * thread.
     */
    class LoadContactsTask extends AsyncTask<String, Void, List<TaggedValue>> {
        /**
         * Captured when the task is constructed, so a later search that replaces searchResults
         * does not change this task's input.
         */
        private final List<TaggedValue> source = searchResults;

        public LoadContactsTask() {
        }

        @Override
        public List<TaggedValue> doInBackground(String... params) {
            LinkedList<TaggedValue> results = new LinkedList<>();
            // Filtering runs off the UI thread against the searchResults list this task was
            // created with. Empty text returns no results, so the list shows "no result".
            if (params[0] != null && !params[0].equals("")) {
                FriendSearchFilter.filterFriends(results, params[0], source);
            }
            return results;
        }

        /**
         * Runs on the main thread after filtering. searchMode turns on only here, and the results
         * become searchFilterList for tap handling; an empty result shows the no-result text.
         */
        @Override
        public void onPostExecute(List<TaggedValue> result) {
            friendAdapter.setData(result, true);
            // searchText must be non-null here; its trimmed form is passed to the adapter as the
            // keyword.
            friendAdapter.setKeyword(searchText.trim());
            friendAdapter.notifyDataSetChanged();
            searchMode = true;
            searchFilterList = result;
            if (result.size() == 0) {
                noResultText.setVisibility(View.VISIBLE);
            } else {
                noResultText.setVisibility(View.GONE);
            }
        }
    }
}
