/*
 * Runs the friends tab: one list stacks a circle row, invite friends, friends, the user's private
 * numbers and private contacts, with an add row after each of the last three sections, beside the
 * deactivated-account, friend-request and guide panels. onCreate binds views and the client before
 * any data is loaded. The first onResume calls loadFriends, which builds the adapter and registers
 * the broadcast receivers; later resumes only refresh panels and lists. Listener, handler and
 * receiver classes reach the activity's public fields through the static accessors. Launched
 * screens report back through onActivityResult, and fields such as selectedPhoneNumber,
 * selectedContact, historyFriend and invitePhones carry state from the launch to the result.
 */
package ws.cysano.im.ui.newfriends;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import app.analytics.ActivityTracker;
import app.analytics.GaReporter;
import app.broadcast.BroadcastActions;
import app.telvivex.db.FriendDbHelper;
import app.telvivex.db.HistoryDao;
import app.telvivex.db.MatchedFriendDao;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.core.AppState;
import app.core.base.model.ConnectionManager;
import app.contact.data.Contact;
import app.contact.data.ContactList;
import app.group.session.AutoInviteSender;
import app.group.session.ChatGroup2;
import app.group.session.FriendList;
import app.group.session.FriendManager;
import app.group.session.GroupState;
import app.group.session.MessageRecord;
import app.group.session.RecentFriendList;
import app.group.GroupManager;
import app.core.account.AccountConstants;
import app.core.AlertHelper;
import app.core.base.model.message.MessageMeta;
import app.telvivex.dial.GiftTrialManager;
import app.profile.UserProfile;
import k.a.a.h.push.AppNotifier;
import app.core.session.SessionState;
import app.ui.adapters.FriendAdapter;
import app.ui.dialog2.CustomDialog;
import app.ui.dialog2.ListAlertBuilder;
import app.friends.listeners.AutoAddFriendThread2;
import app.friends.listeners.ContactSyncThread;
import app.friends.listeners.CopyIdClickListener;
import app.friends.listeners.FriendActivityActionListener;
import app.friends.listeners.FriendActivityClickListener;
import app.friends.listeners.FriendActivityClickListener2;
import app.friends.listeners.FriendActivityHandler;
import app.friends.listeners.FriendActivityNoopListener;
import app.friends.listeners.FriendActivityOpenListener;
import app.friends.listeners.FriendActivityReceiver;
import app.friends.listeners.FriendActivitySearchClickListener;
import app.friends.listeners.FriendAgreeReceiver2;
import app.friends.listeners.FriendPhoneCheckTask;
import app.friends.listeners.FriendRefreshTask;
import app.friends.listeners.FriendTransitionHelper;
import app.friends.listeners.InviteNameTextWatcher;
import app.friends.listeners.SubmitProfileNameListener;
import app.friends.listeners.TouchBlockListener2;
import app.guide2.FriendRequestAdapter;
import app.lock.listeners.RemindCommentUtil;
import app.update.ApkDownloadThread;
import app.util.ActivityStateUtil;
import app.util.BitmapUtils;
import app.util.ClickGuard;
import app.util.DateTextUtil;
import app.util.DownloadUrlBuilder;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.PhoneCallUtil;
import app.util.TelviVexUtils;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PingRespond;
import ws.cysano.im.JucoreAdp.Types.DataStructs.UserItem;
import ws.cysano.im.JucoreAdp.Types.DataStructs.UserProfileInfo;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.telvivex.bean.HistoryBean;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.contacts.AddContactsActivity;
import ws.cysano.im.ui.contacts.ContactNavigationActivity;
import ws.cysano.im.ui.contacts.EditHiddenContactsActivity;
import ws.cysano.im.ui.contacts.ImportContactsActivity;
import ws.cysano.im.ui.contacts.PopNeedSendInviteSMSActivity;
import ws.cysano.im.ui.contacts.PrivateContactDetailActivity;
import ws.cysano.im.ui.contacts.PullInContactsActivity;
import ws.cysano.im.ui.friends.AddFriendActivity;
import ws.cysano.im.ui.friends.AutoAddFriendActivity;
import ws.cysano.im.ui.friends.FriendDetailsActivity;
import ws.cysano.im.ui.friends.SearchResultActivity;
import ws.cysano.im.ui.group.GroupActivity;
import ws.cysano.im.ui.group.GroupUpdateGuide;
import ws.cysano.im.ui.guide_page.GuidePageAddCysaNoFriendActivity;
import ws.cysano.im.ui.guide_page.GuidePageTelviVexActivity;
import ws.cysano.im.ui.my_account.FirstLoginActivity;
import ws.cysano.im.ui.my_account.FirstLoginAlertActivity;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;
import ws.cysano.im.ui.my_account.SetSuperPasswordAlertActivity;
import ws.cysano.im.ui.telvivex.PrivateCallActivity;
import ws.cysano.im.ui.telvivex.PrivateGetAPhoneNumberActivity;
import ws.cysano.im.ui.telvivex.PrivatePhoneNumberDetailsActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;
import ws.cysano.im.ui.user.MyProfileEditActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.StretchListView;
import ws.cysano.sentry.R;

/**
 * Acts as its own listener for the buttons that findViews and initViews wire to `this`, and for
 * row clicks on friendsListView, which initViews registers with setOnItemClickListener.
 */
public class FriendActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	public RelativeLayout noFriendLayout, middleLayout, uploadContactsLayout;
	public RelativeLayout friendLayout;
	public View tipView;

	public Friend selectedFriend;
	public Contact selectedContact;
	/**
	 * Handed to reactivate when the activation button is clicked; other classes set it through
	 * setSelectedUserId.
	 */
	public long selectedUserId;

	public Button cysanoButton;
	public Button contactSearchButton;
	public Button contactsButton;
	public StretchListView friendsListView;
	public TextView childItemIdText, childItemNameText, disconnectText,
			deactivatedTipText2, deactivatedTipText3;
	public ImageView childItemImage;
	public ImageView headRightImage;
	public RelativeLayout childRelativeLayout;
	public RelativeLayout disconnectButtonLayout;
	public Button activationButton;
	public Button modifySuperPasswordButton;
	public RelativeLayout deactivatedLayout;
	public RelativeLayout outerLayout1, outerLayout2;
	public RelativeLayout friendRequestView;
	public TextView friendRequestIdText;
	public ListView friendRequestListView;
	public View requestFooterView;
	public RelativeLayout chooseContacts14Layout, chooseContacts24Layout;
	public RelativeLayout guidePage3Views;
	public Button reNewButton;
	/**
	 * Active private numbers for the current user id, reloaded from the local table in
	 * loadFriends, refreshFriendsView and onRestart. Its size fixes where the number rows end in
	 * onItemClick's position arithmetic, so it must be reloaded whenever the adapter is given new
	 * data.
	 */
	public List<PhoneBean> phoneBeans;
	public AppState appState;
	public UserProfile userProfile;
	public Jucore jucoreInstance;
	public IClientInstance clientInstance;
	public MyClientInstCallback clientCallback;

	/**
	 * Holds appState.getUserId() from loadFriends and is passed as the first argument of
	 * PhoneCallUtil.selectPhoneToUse in the REQUEST_CONTACTS_SMS result.
	 */
	public int sessionType;
	public View meHeadView;
	public View searchHeadView;
	public SearchHeader searchHeader;

	/**
	 * Wraps the search row of the header view. Its constructor also attaches inviteClickListener
	 * to childRelativeLayout, so it can be built only after findViews has bound that layout. The
	 * row starts visible, but loadFriends, refreshFriendsView and onResume hide it through
	 * hideSearchHeader.
	 */
	public class SearchHeader {
		public RelativeLayout searchLayout;

		public SearchHeader(View headView) {
			searchLayout = (RelativeLayout) headView
					.findViewById(R.id.contacts_search_relativilayout);
			// childRelativeLayout is a field of the outer activity; if findViews had not run yet
			// this call would throw, which is why onCreate runs findViews before initClient.
			childRelativeLayout.setOnClickListener(inviteClickListener);
			searchLayout.setVisibility(View.VISIBLE);
			searchLayout
					.setOnClickListener(new FriendActivitySearchClickListener(
							this, FriendActivity.this));
		}
	}

	public LoadingDialog contactsHelper;
	/**
	 * Taken from appState in loadFriends and refreshFriendsView and sorted in place there.
	 * onItemClick indexes friendList and inviteFriendList by row position, so it relies on the
	 * adapter receiving these same sorted objects.
	 */
	public FriendManager friendList;
	public FriendList inviteFriendList;
	public ContactList contactList;

	public ContactList friendSuggestions;
	/**
	 * Rebuilt by appState.resetFriendFilter(false) in refreshFriendsView; onItemLongClick reads
	 * its size and looks friends up in it, so it stays null until the first refresh.
	 */
	public RecentFriendList searchFriends;

	public FriendAdapter friendAdapter;
	/**
	 * When true, onResume and the REQUEST_CONTACT_DETAIL result call exitHiddenMode, which clears
	 * the flag and rebinds the full lists. While it is true, onItemClick reads contacts from
	 * hiddenContactList instead of contactSearchResults.
	 */
	public boolean hiddenMode;

	/**
	 * Scratch copy of the contacts. Each user clears it and refills it through addContacts before
	 * handing it to the adapter or indexing it, so entries from an earlier pass never carry over.
	 */
	public LinkedList<Contact> contactSearchResults = new LinkedList<Contact>();

	public List<Contact> hiddenContactList = null;

	/**
	 * Built once by showDeleteHistoryDialog and reused for every later delete prompt, always with
	 * the same DeleteHistoryListener.
	 */
	public ListAlertBuilder listAlertBuilder;
	public Intent currentIntent;
	/**
	 * Alias of the history entry picked for deletion. showDeleteHistoryDialog stores it and
	 * DeleteHistoryListener reads it when item 0 is chosen, so the dialog and its listener share
	 * it through this field rather than through arguments.
	 */
	public String calleeId;
	/**
	 * Numbers waiting for the invite-SMS prompt. The add and import results fill it, the prompt's
	 * result hands it to ContactSyncThread when button 1 was pressed, and both invite cases clear
	 * it afterwards whatever the outcome.
	 */
	public ArrayList<String> invitePhones = new ArrayList<String>();
	/**
	 * Request codes for startActivityForResult; each picks one case in onActivityResult, so every
	 * value used as a case label there must stay distinct.
	 */
	public final int REQUEST_CONTACT_DETAILS = 100;
	public final int REQUEST_CONTACT_DETAIL = 103;
	public final int REQUEST_EDIT_HIDDEN = 104;
	public final int REQUEST_CONTACTS_SMS = 102;
	public final int REQUEST_PULL_IN = 105;

	public final int REQUEST_ADD_CONTACTS = 106;
	public final int REQUEST_IMPORT_CONTACTS = 107;
	public final int REQUEST_INVITE_SMS = 109;
	public final int REQUEST_INVITE_SMS_IMPORT = 110;
	/**
	 * Dialog type passed to showNetworkDialog by callFriend; showNetworkDialog's first case
	 * matches this value.
	 */
	public final int ERROR_NOT_LOGGED = -4;
	/**
	 * Lets one onResume skip its panel refresh: the REQUEST_PULL_IN result sets it false, and
	 * onResume sets it back to true at the end of every non-first resume.
	 */
	public boolean needsRefresh = true;

	/**
	 * These codes serve three roles: request codes in onActivityResult (TYPE_ONE, TYPE_TWO_ALT,
	 * TYPE_SEVEN to TYPE_ELEVEN), the "type" extra of the pull-in result (TYPE_ONE, TYPE_THREE),
	 * and values compared with appState.state and returned by getConnectionState (TYPE_ONE to
	 * TYPE_THREE). TYPE_TWO_ALT and TYPE_THREE_ALT repeat the values 2 and 3.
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
	public final int REQUEST_PRIVATE_NUMBER = 111;

	/**
	 * Number picked in the REQUEST_CONTACTS_SMS result. The TYPE_NINE and TYPE_TEN results prefer
	 * it over selectedContact's first number and then set both to null, so a previous pick cannot
	 * reach the next call.
	 */
	public String selectedPhoneNumber;
	public final int ERROR_CODE_NEG_TEN = -10;

	public final int ERROR_CODE_NEG_ELEVEN = -11;

	public boolean destroyed;
	/**
	 * Set true when the Cysano tab button is clicked; the REQUEST_CONTACT_DETAIL result rebinds
	 * the list only while it is true.
	 */
	public boolean isVisibleTab = true;

	/**
	 * History entry read by the TYPE_ELEVEN and REQUEST_PRIVATE_NUMBER results; TYPE_ELEVEN sets
	 * it back to null after use.
	 */
	public Friend historyFriend;

	public HashMap<PhoneBean, Integer> phoneCallCounts = new HashMap<PhoneBean, Integer>();

	public boolean isLoading = false;

	/**
	 * True until the first onResume has run loadFriends; later resumes take the lighter refresh
	 * path instead.
	 */
	public boolean firstResume = true;

	public Set<Long> pendingUserIds = new HashSet<Long>();

	public HashMap<Long, Long> contactIdMap = new HashMap<Long, Long>();

	/**
	 * Shared by the "me" row, the search header row and the disconnect bar. Field initialisers run
	 * before onCreate, so the listener already exists when findViews and SearchHeader attach it.
	 */
	public View.OnClickListener inviteClickListener = new FriendActivityClickListener2(this);

	public View.OnClickListener deleteHistoryClickListener = new FriendActivityClickListener(this);

	/*
	 * A handler to update UI
	 */
	public Handler mainHandler = new FriendActivityHandler(this);

	/**
	 * One receiver registered under several filters in registerReceivers; the single
	 * unregisterReceiver in onDestroy drops all of those registrations at once.
	 */
	public BroadcastReceiver friendReceiver = new FriendActivityReceiver(this);
	/**
	 * Registered on every onResume through registerFriendAgreeReceiver and unregistered on every
	 * onPause, so it only receives while the activity is in the foreground.
	 */
	public BroadcastReceiver friendRequestReceiver = new FriendAgreeReceiver2(this);

	/**
	 * Posted by checkPhoneValid 60 seconds ahead while open trade numbers exist.
	 */
	public Runnable refreshRunnable = new FriendPhoneCheckTask(this);

	/**
	 * Static pass-through accessors that let the listener, handler and receiver classes read
	 * fields and call methods of a given activity; each setter returns the value it stored.
	 */
	public static HashMap getContactIdMap(FriendActivity activity) {
		return activity.contactIdMap;
	}

	public static FriendAdapter getFriendAdapter(FriendActivity activity) {
		return activity.friendAdapter;
	}

	public static AppState getAppState(FriendActivity activity) {
		return activity.appState;
	}

	public static void invokePingServer(FriendActivity activity) {
		activity.pingServer();
	}

	public static TextView getDisconnectText(FriendActivity activity) {
		return activity.disconnectText;
	}

	public static FriendManager getFriendList(FriendActivity activity) {
		return activity.friendList;
	}

	public static void invokeAutoAddFriends(FriendActivity activity) {
		activity.autoAddFriends();
	}

	public static UserProfile getUserProfile(FriendActivity activity) {
		return activity.userProfile;
	}

	public static void invokeShowYourNameDialog(FriendActivity activity) {
		activity.showYourNameDialog();
	}

	public static Friend getSelectedFriend(FriendActivity activity) {
		return activity.selectedFriend;
	}

	public static FriendList getInviteFriendList(FriendActivity activity) {
		return activity.inviteFriendList;
	}

	public static IClientInstance getClientInstance(FriendActivity activity) {
		return activity.clientInstance;
	}

	public static ContactList getContactList(FriendActivity activity) {
		return activity.contactList;
	}

	public static void invokeLoadFriends(FriendActivity activity) {
		activity.loadFriends();
	}

	public static void invokeShowVersionTooLowDialog(FriendActivity activity) {
		activity.showVersionTooLowDialog();
	}

	public static void invokeShowUpgradeDialog(FriendActivity activity) {
		activity.showUpgradeDialog();
	}

	public static View.OnClickListener getInviteClickListener(FriendActivity activity) {
		return activity.inviteClickListener;
	}

	public static void invokeRefreshFriendsView(FriendActivity activity) {
		activity.refreshFriendsView();
	}

	public static LoadingDialog getContactsHelper(FriendActivity activity) {
		return activity.contactsHelper;
	}

	public static void invokeShowMiddleLayout(FriendActivity activity) {
		activity.showMiddleLayout();
	}

	public static void invokeOpenGooglePlayOrDownload(FriendActivity activity) {
		activity.openGooglePlayOrDownload();
	}

	public static void invokeUpdateHeadImage(FriendActivity activity) {
		activity.updateHeadImage();
	}

	public static boolean isTabVisible(FriendActivity activity) {
		return activity.isVisibleTab;
	}

	public static RelativeLayout getNoFriendLayout(FriendActivity activity) {
		return activity.noFriendLayout;
	}

	public static void invokeOnAccountDeactivated(FriendActivity activity) {
		activity.onAccountDeactivated();
	}

	public static Intent getCurrentIntent(FriendActivity activity) {
		return activity.currentIntent;
	}

	public static Set getPendingUserIds(FriendActivity activity) {
		return activity.pendingUserIds;
	}

	public static void invokeGetMyBalance(FriendActivity activity) {
		activity.getMyBalance();
	}

	public static void invokeGetTelviVexList(FriendActivity activity) {
		activity.getTelviVexList();
	}

	public static void invokeCheckPhoneValid(FriendActivity activity) {
		activity.checkPhoneValid();
	}

	public static RelativeLayout getOuterLayout2(FriendActivity activity) {
		return activity.outerLayout2;
	}

	public static Handler getMainHandler(FriendActivity activity) {
		return activity.mainHandler;
	}

	public static Friend setSelectedFriend(FriendActivity activity, Friend friend) {
		activity.selectedFriend = friend;
		return friend;
	}

	public static long setSelectedUserId(FriendActivity activity, long userId) {
		activity.selectedUserId = userId;
		return userId;
	}

	public static FriendList setInviteFriendList(FriendActivity activity, FriendList list) {
		activity.inviteFriendList = list;
		return list;
	}

	public static void invokeCallFriend(FriendActivity activity, Friend friend) {
		activity.callFriend(friend);
	}

	public static void invokeAcceptInviteFriend(FriendActivity activity, long userId) {
		activity.acceptInviteFriend(userId);
	}

	public static void invokeShowProfile(FriendActivity activity, PhoneBean bean) {
		activity.showProfile(bean);
	}

	public static void invokeShowFriendRequestView(FriendActivity activity, boolean isRequested) {
		activity.showFriendRequestView(isRequested);
	}

	public static Intent setCurrentIntent(FriendActivity activity, Intent intent) {
		activity.currentIntent = intent;
		return intent;
	}

	/** Open orders (trade numbers) whose receipt is being queried, and when each query began. */
	public Set<Long> queryingTradeNos = new HashSet<Long>();
	public HashMap<Long, Long> queryStartTimes = new HashMap<Long, Long>();
	/** Whether the no-friend guide is on screen, and the user a friend-added broadcast named. */
	public boolean showingGuide;
	public long addedUserId;

	public static Set<Long> getQueryingTradeNos(FriendActivity activity) {
		return activity.queryingTradeNos;
	}

	public static HashMap<Long, Long> getQueryStartTimes(FriendActivity activity) {
		return activity.queryStartTimes;
	}

	public static boolean setShowingGuide(FriendActivity activity, boolean showing) {
		activity.showingGuide = showing;
		return showing;
	}

	public static RelativeLayout getGuideView(FriendActivity activity) {
		return activity.guidePage3Views;
	}

	public static long setAddedUserId(FriendActivity activity, long userId) {
		activity.addedUserId = userId;
		return userId;
	}

	/** A friend was added: the no-friend layout goes and the list is reloaded. */
	public static void onFriendAdded(FriendActivity activity) {
		activity.noFriendLayout.setVisibility(View.GONE);
		activity.refreshFriendsView();
	}

	/** Refreshes the private-number balance and number list (run shortly after each resume). */
	public static void refreshAlertInfo(FriendActivity activity) {
		activity.getMyBalance();
		activity.getTelviVexList();
	}

	/**
	 * Called from onCreate after findViews, which first assigns appState. It binds the client
	 * singletons, creates a callback that posts to mainHandler, reads the account and then builds
	 * the list views through loadUi. The callback is only given to the client in onResume through
	 * registInstCallback.
	 */
	public final void initClient() {
		jucoreInstance = Jucore.getInstance();
		clientInstance = jucoreInstance.getClientInstance();
		clientCallback = new MyClientInstCallback(this);
		clientCallback.registHandler(mainHandler);
		userProfile = appState.getAccount();

		loadUi();
	}

	/**
	 * Runs on the first resume and through invokeLoadFriends. It rebinds the client as initClient
	 * does, then reads friends, invite friends, contacts and private numbers, sorts them, builds a
	 * new adapter, chooses between the friend-request panel and the normal layout, applies the
	 * deactivated state and registers the receivers.
	 */
	public final void loadFriends() {
		jucoreInstance = Jucore.getInstance();
		clientInstance = jucoreInstance.getClientInstance();
		clientCallback = new MyClientInstCallback(this);
		clientCallback.registHandler(mainHandler);
		userProfile = appState.getAccount();
		sessionType = appState.getUserId();
		friendList = appState.getFriends();
		inviteFriendList = appState.getGroups();

		contactList = AppState.getInstance().getPhoneNumbers();
		// 读取本地私密号码。
		phoneBeans = TelviVexTableOperation.getActivePhoneList(String.valueOf(AppState
				.getInstance().getUserId()));

		// Null lists are skipped so an account with nothing loaded yet still gets an adapter; the
		// sorts run in place on the objects appState handed out.
		if (friendList != null) {
			Collections.sort(friendList);
		}
		if (inviteFriendList != null) {
			Collections.sort(inviteFriendList);
		}

		if (contactList != null) {
			Collections.sort(contactList);
		}

		// A new adapter replaces any earlier one each time this method runs, and later setData
		// calls from other methods go to the adapter built here.
		friendAdapter = new FriendAdapter(this, friendList, inviteFriendList,
				contactList, deleteHistoryClickListener, phoneBeans);
		friendsListView.setAdapter(friendAdapter);

		hideSearchHeader();

		SettingDatabase.getBooleanSetting("InNOFriend", this);

		// The friend-request panel is considered only while the guide is neither finished nor
		// skipped and there are no invite friends; every other case restores the normal list
		// layout. Both branches hide the no-friend layout.
		if (!AlertHelper.isGuideFinished() && !AlertHelper.isGuideSkipped()
				&& inviteFriendList != null && inviteFriendList.size() == 0) {
			noFriendLayout.setVisibility(View.GONE);
			showFriendRequests();
		} else {
			noFriendLayout.setVisibility(View.GONE);
			showFriendRequestView(false);
		}
		// Runs after the panel choice so a deactivated account overrides it: the request view is
		// hidden again and the deactivated layout shown.
		checkDeactivated();

		// Registered here rather than in onResume, so the receivers are registered once per
		// activity instance and released together in onDestroy.
		registerReceivers();

		AppState.isPaused = true;
		AppNotifier.clearNotifications(this);
	}

	/**
	 * Binds the list, the deactivated panel and its buttons, and adds the search header. The
	 * header is added before any adapter is set, because older ListView versions reject
	 * addHeaderView once an adapter is attached. updateHeadImage and updateMyInfo at the end use
	 * views bound by findViews.
	 */
	public final void initViews() {
		friendsListView = (StretchListView) findViewById(R.id.friends_listView);
		friendsListView.setContactHandler(mainHandler);
		friendsListView.setSelected(true);
		friendsListView.setOnItemClickListener(this);
		activationButton = (Button) findViewById(R.id.friends_deactivated_activation_button);
		activationButton.setOnClickListener(this);

		modifySuperPasswordButton = (Button) findViewById(R.id.friends_deactivated_modify_superpassword_btn);
		modifySuperPasswordButton.setOnClickListener(this);

		deactivatedLayout = (RelativeLayout) findViewById(R.id.friends_deactivated_relativelayout);
		deactivatedTipText2 = (TextView) findViewById(R.id.friends_deactivated_tip_tv2);
		deactivatedTipText3 = (TextView) findViewById(R.id.friends_deactivated_tip_tv3);
		middleLayout = (RelativeLayout) findViewById(R.id.friends_middle_relativelayout);
		uploadContactsLayout = (RelativeLayout) findViewById(R.id.friends_upload_contacts_relativelayout);

		// Fetched again here with a context; findViews has already assigned it without one.
		appState = AppState.getInstance(this);

		meHeadView = getLayoutInflater().inflate(R.layout.contact_me_head, null);
		searchHeadView = getLayoutInflater().inflate(
				R.layout.contact_friend_head_search, null);
		friendsListView.addHeaderView(searchHeadView);
		searchHeader = new SearchHeader(searchHeadView);

		contactsHelper = new LoadingDialog(this);
		this.userProfile = appState.getAccount();
		updateHeadImage();
		updateMyInfo();
	}

	/**
	 * Relies on tipView bound by findViews, so onCreate calls it after findViews.
	 */
	public final void initTipTouchListener() {
		tipView.setOnTouchListener(new TouchBlockListener2(this));
	}

	/**
	 * Binds the top bar, the "me" row, the tab buttons, the disconnect bar and the guide panels
	 * and wires their clicks to this activity or to inviteClickListener. It must be first in
	 * onCreate, since SearchHeader, initViews, updateHeadImage and updateMyInfo all use views
	 * found here and initClient reads the appState assigned at the end.
	 */
	public final void findViews() {
		headRightImage = (ImageView) findViewById(R.id.conatcts_head_right_imageview);
		headRightImage.setOnClickListener(this);
		childRelativeLayout = (RelativeLayout) findViewById(R.id.friends_child_relative);
		childRelativeLayout.setOnClickListener(inviteClickListener);
		childItemIdText = (TextView) findViewById(R.id.friends_child_item_id_textview);
		childItemNameText = (TextView) findViewById(R.id.friends_child_item_name_textview);
		childItemImage = (ImageView) findViewById(R.id.friends_child_item_imageView);
		cysanoButton = (Button) findViewById(R.id.cysano_btn);
		contactsButton = (Button) findViewById(R.id.contacts_btn);
		cysanoButton.setOnClickListener(this);
		contactsButton.setOnClickListener(this);

		disconnectText = (TextView) findViewById(R.id.myfriend_disconnect_textView);
		disconnectButtonLayout = (RelativeLayout) findViewById(R.id.myfriend_disconnect_btn_relative);
		disconnectButtonLayout.setOnClickListener(inviteClickListener);
		friendLayout = (RelativeLayout) findViewById(R.id.friend_layout);
		tipView = findViewById(R.id.ll_tip);
		reNewButton = (Button) findViewById(R.id.btn_re_new);
		reNewButton.setOnClickListener(this);

		noFriendLayout = (RelativeLayout) findViewById(R.id.no_friend_layout);
		chooseContacts14Layout = (RelativeLayout) findViewById(R.id.choose_contacts_14_relativeLayout);
		chooseContacts24Layout = (RelativeLayout) findViewById(R.id.choose_contacts_24_relativeLayout);
		chooseContacts14Layout.setOnClickListener(this);
		chooseContacts24Layout.setOnClickListener(this);

		outerLayout1 = (RelativeLayout) findViewById(R.id.outter_relativelayout_1);
		outerLayout2 = (RelativeLayout) findViewById(R.id.outter_relativelayout_2);
		friendRequestView = (RelativeLayout) findViewById(R.id.guide_page_friend_request_view);
		guidePage3Views = (RelativeLayout) findViewById(R.id.guide_page_3_views);

		appState = AppState.getInstance();

	}

	/**
	 * Does nothing for an active account. For a deactivated one it disables the tab, head image
	 * and "me" row clicks and replaces every other panel with the deactivated layout;
	 * showFriendRequestView(false) runs before the layout switch.
	 */
	public final void checkDeactivated() {
		if (userProfile.isDeactivated(this)) {
			if (!SettingDatabase.getBooleanSetting(
					SettingPrefs.SuperPasswordSet, this)) {
				// INVISIBLE keeps the button's space in the layout; the button is hidden only when
				// no super password has been stored.
				modifySuperPasswordButton.setVisibility(View.INVISIBLE);
			}
			contactsButton.setClickable(false);
			headRightImage.setClickable(false);
			childRelativeLayout.setClickable(false);
			showFriendRequestView(false);
			deactivatedLayout.setVisibility(View.VISIBLE);
			updateDeactivatedTips();
			noFriendLayout.setVisibility(View.GONE);
			middleLayout.setVisibility(View.GONE);
			uploadContactsLayout.setVisibility(View.GONE);
			tipView.setVisibility(View.GONE);
		}
	}

	/**
	 * A group with circleId 0 counts as having no id. openCircle uses this to decide whether to
	 * show the group update guide first.
	 */
	public final boolean hasGroupWithoutId() {
		for (ChatGroup2 group : appState.getFriendRelations()) {
			if (group.circleId == 0) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Chooses between opening a store page and downloading the package by the channel string from
	 * FileUtils. For the store channel the URL is built for the same channel; when it comes back
	 * empty nothing starts. Any other channel starts ApkDownloadThread with the application
	 * context, so the download is not tied to this activity.
	 */
	public final void openGooglePlayOrDownload() {
		String promotedChannel = FileUtils.getChannel(this);
		if ("GooglePlay".equals(promotedChannel)) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			String url = new DownloadUrlBuilder().getDownloadUrl(this,
					FileUtils.getChannel(this));
			if (!DateTextUtil.isEmpty(url)) {
				intent.setData(Uri.parse(url));
				this.startActivity(intent);
			}
		} else {
			ApkDownloadThread apkDown = new ApkDownloadThread(getApplicationContext());
			apkDown.start();
		}
	}

	/**
	 * Shows the stored avatar when avatarPath is set and getAvatar returns a bitmap, resizing it
	 * through BitmapUtils first. Both fallbacks, an empty path or a null bitmap, show the default
	 * contact drawable.
	 */
	public final void updateHeadImage() {
		if (!DateTextUtil.isEmpty(userProfile.avatarPath)) {
			Bitmap bitmap = userProfile.getAvatar();
			// 如果没有自定义头像，则显示默认头像
			if (bitmap != null) {
				childItemImage.setImageBitmap(BitmapUtils.resize(
						bitmap, 2000));
			} else {
				childItemImage.setImageDrawable(getResources().getDrawable(
						R.drawable.contact_friend_bg));
			}
		} else {
			childItemImage.setImageDrawable(getResources().getDrawable(
					R.drawable.contact_friend_bg));
		}
	}

	/**
	 * Registers friendReceiver under seven filters carrying eight actions, so that receiver has to
	 * tell broadcasts apart by their action.
	 */
	public final void registerReceivers() {

		IntentFilter friendsDataFilter = new IntentFilter(BroadcastActions.actionUpdateFriendsData);
		IntentFilter deactivatedFilter = new IntentFilter(BroadcastActions.actionBeDeactivated);
		IntentFilter friendsAvatarFilter = new IntentFilter(BroadcastActions.actionUpdateFriendsAvatar);
		IntentFilter privateContactInfoFilter = new IntentFilter(BroadcastActions.actionUpdatePrivateContactInfo);
		IntentFilter invitateFriendFilter = new IntentFilter(BroadcastActions.actionUpdateInvitatefriendData);
		IntentFilter circleNewDataFilter = new IntentFilter(BroadcastActions.actionUpdateCircleNewData);
		registerReceiver(friendReceiver, circleNewDataFilter);
		registerReceiver(friendReceiver, invitateFriendFilter);
		registerReceiver(friendReceiver, friendsAvatarFilter);
		registerReceiver(friendReceiver, privateContactInfoFilter);
		// friendsDataFilter carries three actions: actionUpdateFriendsData plus these two
		// order and number-refresh actions.
		friendsDataFilter.addAction("ws.cysano.im.model.constant.GET_ORDER_RESULT");
		friendsDataFilter.addAction("ws.cysano.im.model.constant.REFRESH_PHONE_NUMBER");
		registerReceiver(friendReceiver, friendsDataFilter);
		registerReceiver(friendReceiver, deactivatedFilter);

		IntentFilter guideViewChangeFilter = new IntentFilter(
				"action_guide_page_friend_view_change");
		registerReceiver(friendReceiver, guideViewChangeFilter);
	}

	/**
	 * Paired with onPause, which unregisters this receiver and ignores the
	 * IllegalArgumentException thrown when it was not registered.
	 */
	public final void registerFriendAgreeReceiver() {
		IntentFilter friendAgreeFilter = new IntentFilter(
				"action_guide_page_receive_friend_agree_request");
		registerReceiver(friendRequestReceiver, friendAgreeFilter);
	}

	/**
	 * Builds the name prompt with its positive button disabled; InviteNameTextWatcher receives the
	 * field and the dialog, and SubmitProfileNameListener receives the field so it can read the
	 * entered name.
	 */
	public final void showYourNameDialog() {
		CustomDialog inputYourNameDialog = new CustomDialog(this);
		EditText inputYourNameET = inputYourNameDialog.showEditText();
		inputYourNameET
				.addTextChangedListener(new InviteNameTextWatcher(this, inputYourNameET, inputYourNameDialog));
		inputYourNameET.requestFocus();
		inputYourNameDialog.setPositiveEnabled(false);
		inputYourNameDialog.setTitle(R.string.friends_your_name_title);
		inputYourNameDialog.setEditHint(R.string.friends_your_name_title);
		inputYourNameDialog.showMessageResource(R.string.friends_input_your_name);
		inputYourNameDialog.setPositiveButton(R.string.activation_continue,
				new SubmitProfileNameListener(this, inputYourNameET));
		inputYourNameDialog.setNegativeButton(R.string.cancel, null);
		inputYourNameDialog.alignMessageLeft();
		inputYourNameDialog.show();
	}

	/**
	 * Sets KexinApp.ready before building the dialog; the OK button goes to
	 * FriendActivityOpenListener and Cancel only closes it.
	 */
	public final void showVersionTooLowDialog() {
		KexinApp.ready = true;
		CustomDialog versionDown = new CustomDialog(this);
		versionDown.setTitle(R.string.warning);
		versionDown.showMessageResource(R.string.appversion_toolow);
		versionDown.setPositiveButton(R.string.ok, new FriendActivityOpenListener(this));
		versionDown.setNegativeButton(R.string.cancel, null);
		versionDown.show();
	}

	public final void loadUi() {
		initViews();
	}

	/**
	 * A null or empty request list falls back to the normal layout; otherwise the request panel is
	 * shown and its list bound to these records.
	 */
	public final void showFriendRequests() {
		ArrayList<MessageRecord> requestList = AlertHelper.getFriendRequests();
		if (requestList != null && requestList.size() > 0) {
			showFriendRequestView(true);
			initFriendRequestList(requestList);
		} else {
			showFriendRequestView(false);
		}
	}

	/**
	 * 显示好友Header搜索
	 */
	public void showSearchHeader() {
		searchHeader.searchLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏好友列表Header搜索
	 */
	public void hideSearchHeader() {
		searchHeader.searchLayout.setVisibility(View.GONE);
	}

	/**
	 * Writes the id tip, a space and kexinId; for example an id of 123 gives the tip text followed
	 * by " 123". An empty nickname shows the "me" string instead.
	 */
	public final void updateMyInfo() {
		childItemIdText.setText(getString(R.string.my_profile_kexin_id_tip) + " "
				+ String.valueOf(userProfile.kexinId));
		String userName = userProfile.nickName;
		if (!DateTextUtil.isEmpty(userName)) {
			childItemNameText.setText(userName);
		} else {
			childItemNameText.setText(getString(R.string.friends_me));
		}
	}

	/**
	 * Same message as showVersionTooLowDialog, but both buttons have their own listeners and
	 * KexinApp.ready is left alone.
	 */
	public final void showUpgradeDialog() {
		CustomDialog versionDown = new CustomDialog(this);
		versionDown.setTitle(R.string.warning);
		versionDown.showMessageResource(R.string.appversion_toolow);
		versionDown.setPositiveButton(R.string.ok, new FriendActivityActionListener(this));
		versionDown.setNegativeButton(R.string.cancel, new FriendActivityNoopListener(this));
		versionDown.show();
	}

	/**
	 * Highlights the Cysano tab and shows the friend layout; contactSearchButton is never assigned
	 * in this class, so the null check keeps the call from throwing.
	 */
	public final void selectCysanoTab() {
		int titleColor = getResources().getColor(R.color.title_blue);
		int whiteColor = getResources().getColor(R.color.text_white);
		contactsButton.setTextColor(whiteColor);
		contactsButton.setBackgroundResource(R.drawable.friend_top_tab2);
		cysanoButton.setTextColor(titleColor);
		cysanoButton.setBackgroundResource(R.drawable.friend_top_tab1_on);
		friendLayout.setVisibility(View.VISIBLE);
		if (contactSearchButton != null) {
			contactSearchButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Keeps the existing adapter and the current inviteFriendList, re-reading friends, contacts,
	 * the search filter and private numbers before setData. notifyDataSetChanged runs last so the
	 * list redraws from the new data in one pass.
	 */
	public final void refreshFriendsView() {
		friendList = appState.getFriends();
		contactList = AppState.getInstance().getPhoneNumbers();
		searchFriends = appState.resetFriendFilter(false);
		// 对集合进行排序操作。
		if (friendList != null) {
			Collections.sort(friendList);
		}
		if (inviteFriendList != null) {
			Collections.sort(inviteFriendList);
		}
		if (friendSuggestions != null) {
			Collections.sort(friendSuggestions);
		}
		if (contactList != null) {
			Collections.sort(contactList);
		}

		// 从本地加载私密号码。
		phoneBeans = TelviVexTableOperation.getActivePhoneList(String.valueOf(AppState.getInstance().getUserId()));

		Logger.info("FriendActivity", "Friend num:" + friendList.size() + " inviteFriend num:" + inviteFriendList.size());
		// 更新数据。
		friendAdapter.setData(friendList, inviteFriendList, false, contactList, phoneBeans);
		hideSearchHeader();

		friendAdapter.notifyDataSetChanged();

	}

	/**
	 * Sends the profile only while the hidden flag is set and getConnectionState returns TYPE_ONE,
	 * that is when sync is done and appState.isBusy is true.
	 */
	public final void updateProfileIfNeeded() {
		if (userProfile.hidden && getConnectionState() == TYPE_ONE) {
			// Each command's cookie and tag pair is put into appState's command map before the
			// request goes out; cookie and tag come from incrementing counters in CmdCookieAndTag.
			long cookie = CmdCookieAndTag.getIncCmdCookie();
			int tag = CmdCookieAndTag.getIncCmdTag();
			Map<Long, Integer> commandMap = appState.getCommandMap();
			commandMap.put(cookie, tag);
			appState.setCommandMap(commandMap);

			UserProfileInfo profile = userProfile.toProfileInfo();
			clientInstance.UpdateMyProfile(cookie, tag, profile);
			clientInstance.DeleteMyHeadImg(0, 0);
			// Cleared right after both calls are issued, not on a reply, so later resumes do not
			// send the update again.
			userProfile.hidden = false;
		}
	}

	/**
	 * Sets appState.state to 3 while the ping is in progress, then 1 and Connect to the returned
	 * server and port when errorCode is 0. Error -1 sets 0 and shows dialog type 2; error -2 sets
	 * 0 and shows type 0 only when the network is down. Any other code leaves the state at 3.
	 */
	public final void pingServer() {
		appState.state = 3;
		PingRespond pingRespond = clientInstance.Ping(12000);
		int errorCode = pingRespond.errorCode;
		if (errorCode == 0) {
			appState.state = 1;
			clientInstance.Connect(pingRespond.bestServerPing,
					pingRespond.nPort);

		} else if (errorCode == -1) {
			appState.state = 0;
			showNetworkDialog(2, null);

		} else if (errorCode == -2) {
			appState.state = 0;
			if (!FileUtils.isNetworkAvailable(this)) {
				showNetworkDialog(0, null);
			}
		}
	}

	/**
	 * Chooses the rewrite-version or the standard text pair for both tip lines from
	 * SessionState.isRewriteVersion.
	 */
	public final void updateDeactivatedTips() {
		if (SessionState.isRewriteVersion()) {
			deactivatedTipText2
					.setText(getString(R.string.rewrite_Key_5237_be_logout_note_2));
			deactivatedTipText3
					.setText(getString(R.string.rewrite_Key_5245_be_restore_restore));
		} else {
			deactivatedTipText2.setText(getString(R.string.Key_5237_be_logout_note_2));
			deactivatedTipText3.setText(getString(R.string.Key_5245_be_restore_restore));
		}
	}

	/**
	 * 获取虚拟号码余额。
	 */
	public final void getMyBalance() {
		// Sent with a zero cookie and tag, unlike updateProfileIfNeeded, so no entry goes into the
		// command map; exceptions are logged and not rethrown.
		try {
			Jucore.getInstance().getBriveToInst().GetMyBalance(0L, 0);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("FriendActivity", e.getMessage());
		}
	}

	/**
	 * 获取号码列表。
	 */
	public final void getTelviVexList() {
		// Same pattern as getMyBalance: zero cookie and tag, exceptions logged and not rethrown,
		// so a failure cannot break the delayed refresh that calls both.
		try {
			Jucore.getInstance().getBriveToInst().GetTelviVexList(0L, 0);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("FriendActivity", e.getMessage());
		}
	}

	/**
	 * Reads the open trade numbers for the current user id. When any exist, refreshRunnable is
	 * posted one minute ahead; the earlier removeCallbacks stops repeated resumes from stacking
	 * several pending runs.
	 */
	public final void checkPhoneValid() {
		List tradeNos = TelviVexTableOperation.getTradeNos(String
				.valueOf(AppState.getInstance().getUserId()));
		if (!tradeNos.isEmpty()) {
			Logger.info("FriendActivity", "checkPhoneValid:tradeNos.size:" + tradeNos.size());
			// 60秒后再次检查
			mainHandler.removeCallbacks(refreshRunnable);
			mainHandler.postDelayed(refreshRunnable, 60 * 1000);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (RemindCommentUtil.shouldRemindComment()) {
			mainHandler.removeMessages(555819301);
			mainHandler.sendEmptyMessageDelayed(555819301, 5000);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		// Passes result 2 on to this activity's own caller.
		case TYPE_ONE:
			if (resultCode == 2) {
				setResult(2);
			}
			break;

		// TYPE_TWO_ALT is the request code the head-image click uses to open the profile editor,
		// so a successful edit redraws the avatar here.
		case TYPE_TWO_ALT:
			if (resultCode == RESULT_OK) {
				updateHeadImage();
			}
			break;
		// In hidden mode the normal lists are restored; otherwise the contacts are reloaded from
		// AppState and copied into contactSearchResults, which the adapter then shows in place of
		// contactList.
		case REQUEST_CONTACT_DETAIL:
			if (resultCode == RESULT_OK && isVisibleTab) {
				if (hiddenMode) {
					exitHiddenMode();
				} else {
					contactList = AppState.getInstance().getPhoneNumbers();
					contactSearchResults.clear();
					addContacts(contactList);
					friendAdapter.setData(friendList,
							inviteFriendList, false, contactSearchResults, phoneBeans);
					friendAdapter.notifyDataSetChanged();
				}

			}
			break;

		// Runs whatever resultCode is, rebuilding the contact copy from the current contactList
		// after editing hidden contacts.
		case REQUEST_EDIT_HIDDEN:
			contactSearchResults.clear();
			addContacts(contactList);
			friendAdapter.setData(friendList, inviteFriendList, false,
					contactSearchResults, phoneBeans);
			friendAdapter.notifyDataSetChanged();
			break;
		// Both branches clear needsRefresh so the onResume that follows this result skips its
		// panel refresh. Type 3 opens the add-contact screen and type 1 the import screen, each
		// for its own result code.
		case REQUEST_PULL_IN:
			if (intent != null) {
				needsRefresh = false;
				int type = intent.getIntExtra("type", -1);
				if (type == TYPE_THREE) {
					Intent addContactsIntent = new Intent(this,
							AddContactsActivity.class);
					addContactsIntent.putExtra("Contacts", false);
					startActivityForResult(addContactsIntent, REQUEST_ADD_CONTACTS);
				} else if (type == TYPE_ONE) {
					Intent importIntent = new Intent(this,
							ImportContactsActivity.class);
					startActivityForResult(importIntent, REQUEST_IMPORT_CONTACTS);
				}
			} else {
				needsRefresh = false;
			}
			break;
		// After a successful add the list is rebound and the private-contact broadcast sent. A
		// non-empty "InvitePhone" extra is queued in invitePhones and the invite-SMS prompt
		// opened; its result is handled under REQUEST_INVITE_SMS.
		case REQUEST_ADD_CONTACTS:
			if (resultCode == RESULT_OK) {
				friendAdapter.setData(friendList, inviteFriendList, false,
						contactList, phoneBeans);
				friendAdapter.notifyDataSetChanged();

				BroadcastActions.send(BroadcastActions.actionUpdatePrivateContactInfo,
						this);
				String phonenumber = intent.getStringExtra("InvitePhone");
				if (!DateTextUtil.isEmpty(phonenumber)) {
					invitePhones.add(phonenumber);
					Intent inviteIntent = new Intent(
							this, PopNeedSendInviteSMSActivity.class);
					startActivityForResult(inviteIntent, REQUEST_INVITE_SMS);
				}
			}
			break;
		case REQUEST_IMPORT_CONTACTS:
			if (resultCode == RESULT_OK) {
				BroadcastActions.send(BroadcastActions.actionUpdatePrivateContactInfo, this);
				contactSearchResults.clear();
				addContacts(contactList);
				friendAdapter.setData(friendList, inviteFriendList, false,
						contactSearchResults, phoneBeans);
				friendAdapter.notifyDataSetChanged();
				if (intent != null) {
					// This local list shadows the invitePhones field: its numbers are copied into
					// the field with this.invitePhones.addAll before the local list is cleared, so
					// the field keeps them for the prompt's result.
					ArrayList<String> invitePhones = intent
							.getStringArrayListExtra("InvitePhones");
					if (invitePhones != null && !invitePhones.isEmpty()) {
						this.invitePhones.addAll(invitePhones);
						invitePhones.clear();
						Intent inviteIntent = new Intent(
								this,
								PopNeedSendInviteSMSActivity.class);
						startActivityForResult(inviteIntent,
								REQUEST_INVITE_SMS_IMPORT);
					}
				}
			}
			break;
		// The queued numbers are handed to ContactSyncThread only on RESULT_OK with WhichBtn equal
		// to 1; invitePhones is cleared in every outcome so the next add starts empty.
		case REQUEST_INVITE_SMS:
			if (resultCode == RESULT_OK
					&& intent != null && intent.getIntExtra("WhichBtn", 0) == 1)
				new ContactSyncThread(this, invitePhones)
						.start();
			invitePhones.clear();
			break;
		case REQUEST_INVITE_SMS_IMPORT:
			// 将导入的联系人同步到服务器上，同时通过短信通知他们
			if (resultCode == RESULT_OK
					&& intent != null && intent.getIntExtra("WhichBtn", 0) == 1)
				new ContactSyncThread(this, invitePhones)
						.start();
			invitePhones.clear();
			break;
		// Keeps the chosen number in selectedPhoneNumber so a later call result can use it, then
		// lets PhoneCallUtil pick the line.
		case REQUEST_CONTACTS_SMS:
			if (resultCode == RESULT_OK) {
				selectedPhoneNumber = intent.getStringExtra("phoneNumber");
				PhoneCallUtil.selectPhoneToUse(sessionType,
						"FriendActivity_ContactsSms", 9,
						selectedPhoneNumber, FriendActivity.this);
			}
			break;
		// Dials the returned phoneNumber extra directly.
		case TYPE_SEVEN:
			if (resultCode == RESULT_OK) {
				PhoneCallUtil.callPhone(this, intent.getStringExtra("phoneNumber"));
			}
			break;
		// Shows the SIM number dialog only when PhoneCallUtil.useSimCard is set; otherwise a short
		// toast.
		case TYPE_EIGHT:
			if (resultCode == RESULT_OK) {
				String phoneNumber = intent.getStringExtra("phoneNumber");
				if (PhoneCallUtil.useSimCard) {
					PhoneCallUtil.showSimNumberDialog(this, phoneNumber);
				} else {
					Toast.makeText(this, R.string.contactsdetailshow_activity_unuse_SIM, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		// A non-empty "phone_number" extra means a callback through that number; an empty or
		// missing one means dialling the SIM directly. In both branches the target is
		// selectedPhoneNumber unless it is empty and selectedContact has a first number. Example:
		// selectedPhoneNumber null and the contact's first number "5550100" gives pNumber
		// "5550100" and the contact's display name as pName.
		case TYPE_NINE:
			if (RESULT_OK == resultCode) {
				String strCallBackNumber = intent
						.getStringExtra("phone_number");
				String pNumber = null;
				String pName = null;
				if (strCallBackNumber != null
						&& !"".equals(strCallBackNumber)) {
					// 回拨号码选择，填写的自定义号码
					if (DateTextUtil.isEmpty(selectedPhoneNumber)
							&& selectedContact != null && selectedContact.numbers != null
							&& selectedContact.numbers.get(0) != null) {
						pNumber = "" + selectedContact.numbers.get(0).number;
						pName = selectedContact.getDisplayName(this);
					} else {
						pNumber = selectedPhoneNumber;
						pName = selectedPhoneNumber;
					}
					PhoneCallUtil.callBack(this, pNumber,
							strCallBackNumber, pName);
				} else {
					// 直接选择sim卡拨号
					if (DateTextUtil.isEmpty(selectedPhoneNumber)
							&& selectedContact != null && selectedContact.numbers != null
							&& selectedContact.numbers.get(0) != null) {
						pNumber = "" + selectedContact.numbers.get(0).number;
						// SDK 19 and later call directly; older versions go through the SIM number
						// dialog instead.
						if (Build.VERSION.SDK_INT >= 19) {
							PhoneCallUtil.callPhone(FriendActivity.this, pNumber);
						} else {
							PhoneCallUtil.showSimNumberDialog(FriendActivity.this, pNumber);
						}
					} else {
						if (Build.VERSION.SDK_INT >= 19) {
							PhoneCallUtil.callPhone(FriendActivity.this,
									selectedPhoneNumber);
						} else {
							PhoneCallUtil.showSimNumberDialog(FriendActivity.this,
									selectedPhoneNumber);
						}
					}
				}
				selectedPhoneNumber = null;
				selectedContact = null;
			}
			break;
		// The target is the selected number, or selectedContact's first number when none was
		// picked. A filterString equal to "is_show_sim" dials by SIM, if enabled; any other item
		// opens PrivateCallActivity with the item as the local number, unless TelviVexUtils blocks
		// the call, in which case the method returns and leaves both selections set.
		case TYPE_TEN:
			if (-1 == resultCode) {
				PhoneBean item = (PhoneBean) intent.getParcelableExtra("phone_item");
				String realNumber = null;
				if (DateTextUtil.isEmpty(selectedPhoneNumber) && selectedContact != null) {
					realNumber = selectedContact.numbers.get(0).number;
				} else {
					realNumber = selectedPhoneNumber;
				}
				if(!DateTextUtil.isEmpty(item.filterString) && item.filterString.equals("is_show_sim")){
					if(PhoneCallUtil.useSimCard){
						PhoneCallUtil.callPhone(FriendActivity.this,realNumber);
					}else{
						Toast.makeText(FriendActivity.this,R.string.contactsdetailshow_activity_unuse_SIM,Toast.LENGTH_SHORT).show();

					}

				}else{
					if(TelviVexUtils.isCallBlocked(FriendActivity.this)){
						return;
					}
					// 进入拨号界面。
					Intent callIntent = new Intent(FriendActivity.this,
							PrivateCallActivity.class);
					// Prefix checks run in order and the first match wins, defaulting to "86" with
					// the number unchanged. Example: "+1 2025550100" fails "86" and "+86", matches
					// "+1", becomes "2025550100", and the intent gets phoneNumber "12025550100"
					// with targetCountryCode "1". A bare leading "1" is stripped only when the app
					// language is "en".
					String myCountryCode = "86";
					if(realNumber.startsWith("86")){
						myCountryCode = "86";
						realNumber = realNumber.substring(2,realNumber.length()).trim();
					}else if(realNumber.startsWith("+86")){
						myCountryCode = "86";
						realNumber = realNumber.substring(3,realNumber.length()).trim();
					}else if(realNumber.startsWith("+1")){
						myCountryCode = "1";
						realNumber = realNumber.substring(2,realNumber.length()).trim();
					}else if("en".equals(ActivityStateUtil.getLanguage()) && realNumber.startsWith("1")){
						myCountryCode = "1";
						realNumber = realNumber.substring(1,realNumber.length()).trim();
					}

					callIntent.putExtra("phoneNumber", myCountryCode + realNumber);
					callIntent.putExtra("targetCountryCode", myCountryCode + "");
					callIntent.putExtra("localCountryCode", item.countryCode + "");
					callIntent.putExtra("localNumber", item.phoneNumber);
					startActivity(callIntent);
				}
				selectedPhoneNumber = null;
				selectedContact = null;
			}
			break;

		// Needs historyFriend with a history entry; a returned number means a callback to the
		// history alias through it, an empty one means the SIM dialog for that alias.
		// historyFriend is then reset.
		case TYPE_ELEVEN:
			if (-1 == resultCode) {
				if (historyFriend != null && historyFriend.historyBean != null) {
					String selectNumber = intent.getStringExtra("phone_number");
					if (selectNumber != null && !"".equals(selectNumber)) {
						HistoryBean history = historyFriend.historyBean;
						PhoneCallUtil.callBack(FriendActivity.this, history.alias,
								selectNumber, history.getDisplayLabel());
					} else {
						PhoneCallUtil.showSimNumberDialog(FriendActivity.this, historyFriend.historyBean.alias);
					}
					historyFriend = null;
				}
			}
			break;
		// Opens a private call to historyFriend's alias and country code, using the returned item
		// as the local number and country code.
		case REQUEST_PRIVATE_NUMBER:
			if (-1 == resultCode) {
				PhoneBean item = (PhoneBean) intent.getParcelableExtra("phone_item");
				currentIntent = new Intent(FriendActivity.this,
						PrivateCallActivity.class);
				currentIntent.putExtra("phoneNumber", historyFriend.historyBean.alias);
				currentIntent.putExtra("targetCountryCode", historyFriend.historyBean.countryCode
						+ "");
				currentIntent.putExtra("localNumber", item.phoneNumber);
				currentIntent
						.putExtra("localCountryCode", item.countryCode + "");
				startActivity(currentIntent);
			}
			break;
		case REQUEST_CONTACT_DETAILS:
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		// A second tap inside the ClickGuard window is dropped before any branch runs, so one tap
		// starts at most one screen.
		if (ClickGuard.isFastDoubleClick()) {
			return;
		}

		switch (v.getId()) {

		case R.id.create_contact_layout:
			Intent pullInIntent = new Intent(this, PullInContactsActivity.class);
			pullInIntent.putExtra("isVisible", false);
			startActivityForResult(pullInIntent, REQUEST_PULL_IN);
			break;
		case R.id.edit_tv:
			openEditHiddenContacts();
			break;
		case R.id.private_contact_add_btn:
			currentIntent = new Intent();
			SettingDatabase.saveSetting("InNOFriend", true, this);
			currentIntent.setClass(this, AddFriendActivity.class);
			startActivity(currentIntent);
			break;
		case R.id.contacts_guider_button:
			openContactNavigation();
			break;
		// Sets the page prefix for analytics and opens the profile editor for TYPE_TWO_ALT, whose
		// result redraws the head image.
		case R.id.conatcts_head_right_imageview:
			ActivityTracker.setPagePrefix("ppnBuy_from_my_profile");
			currentIntent = new Intent(this, MyProfileEditActivity.class);
			startActivityForResult(currentIntent, TYPE_TWO_ALT);
			break;
		case R.id.friends_deactivated_activation_button:
			reactivate(selectedUserId);
			break;
		case R.id.friends_deactivated_modify_superpassword_btn:
			// Only with a network: it clears isEnabledDefault and sets isSwitching on AppState
			// before opening the super-password reset screen; offline, a network-unavailable
			// notice is shown.
			if ((FileUtils.isNetworkAvailable(this))) {
				AppState.getInstance().isEnabledDefault = false;
				Intent intent = new Intent(this, ReSetSuperPasswordFirstActivity.class);
				AppState.getInstance().isSwitching = true;
				startActivity(intent);
			} else {
				FileUtils.showNetworkUnavailable(this);
			}
			break;
		case R.id.contacts_search_relativilayout:
			currentIntent = new Intent(this, SearchContactFriendActivity.class);
			startActivity(currentIntent);
			break;
		// Selects the tab visually and marks it visible, which enables the REQUEST_CONTACT_DETAIL
		// refresh.
		case R.id.cysano_btn:
			selectCysanoTab();
			isVisibleTab = true;
			break;

		case R.id.choose_contacts_14_relativeLayout:
			Intent intent = new Intent();
			intent.setClass(this, GuidePageAddCysaNoFriendActivity.class);
			startActivity(intent);
			break;

		case R.id.choose_contacts_24_relativeLayout:
			ActivityTracker.setPagePrefix("ppnBuy_from_friend_gp");
			Intent guideIntent = new Intent(this, GuidePageTelviVexActivity.class);
			guideIntent.putExtra("backBtn", true);
			startActivity(guideIntent);
			break;

		case R.id.friend_request_add_friend_btn:
			Intent addFriendIntent = new Intent();
			addFriendIntent.setClass(this, GuidePageAddCysaNoFriendActivity.class);
			startActivity(addFriendIntent);
			GaReporter.logEventIfNotNull(this, "Friends", "好友邀请等待—继续添加好友", null, 0);
			break;
		case R.id.friend_request_footer_private_number_textview:
			// Opens the manager when the user has a valid number, or when TelviVexUtils reports no
			// block; otherwise the click does nothing.
			if(TelviVexTableOperation.hasValidNumber(String.valueOf(AppState.getInstance().getUserId())) || !TelviVexUtils.isBlocked(this)){
				startActivity(new Intent(FriendActivity.this, PrivatePhoneNumberManagerActivity.class));
			}
			break;

		case R.id.friend_request_copy_btn:
			CustomDialog customDialog = new CustomDialog(this);
			customDialog.setTitle(R.string.Key_6523_copy_id1);
			customDialog.showMessageResource(R.string.Key_6525_copy_id2);
			customDialog.showSingleButton(R.string.password_confirm,
					new CopyIdClickListener(this));
			customDialog.show();
			break;

		case R.id.contacts_top_help_button:
			openContactNavigation();
			break;
		case R.id.btn_re_new:
			// A blocked state stops the renew before the button's tag is read. The tag is the
			// PhoneBean the list set on that row's button; a null tag does nothing.
			if (TelviVexUtils.isBlocked(this)) {
				return;
			}
			PhoneBean bean = (PhoneBean) v.getTag();
			if(bean != null){
				TelviVexUtils.renew(FriendActivity.this, bean);
				GaReporter.logEventIfNotNull(this, "private_number_refill", "私密号码—好友界面续费", null, 0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// When the app is not ready, the activity keeps no layout and binds nothing; onDestroy
		// checks the same flag before unregistering receivers. The steps below keep a fixed order:
		// findViews binds the views that initClient and initTipTouchListener use.
		if (!super.isAppReady()) {
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_friends_layout);
		findViews();
		initClient();
		initTipTouchListener();
	}

	public final void openEditHiddenContacts() {
		startActivityForResult(new Intent(this, EditHiddenContactsActivity.class),REQUEST_EDIT_HIDDEN);
	}

	public final void openContactNavigation() {
		Intent intent = new Intent(FriendActivity.this, ContactNavigationActivity.class);
		this.startActivity(intent);
		startTransition(R.anim.zoomin, R.anim.zoomout);
	}

	/**
	 * Shows only the middle panel and posts message 18 to mainHandler 1500 ms later, for
	 * FriendActivityHandler to act on.
	 */
	public final void showMiddleLayout() {
		deactivatedLayout.setVisibility(View.GONE);
		middleLayout.setVisibility(View.VISIBLE);
		uploadContactsLayout.setVisibility(View.GONE);
		mainHandler.sendEmptyMessageDelayed(18, 1500);
	}

	public final void startTransition(int enter_anim, int out_anim) {
		// Applies the animations through FriendTransitionHelper only when SDK_INT is above 4;
		// older versions keep the default transition.
		if (android.os.Build.VERSION.SDK_INT > 4) {
			FriendTransitionHelper transitionHelper = new FriendTransitionHelper(this);
			transitionHelper.overrideTransition(this, enter_anim, out_anim);
		}

	}

	/**
	 * Handles the two-item delete dialog: item 0 deletes calleeId's history for the current user
	 * and refreshes the list only when HistoryDao reports success; item 1, cancel, does nothing.
	 */
	private class DeleteHistoryListener implements DialogInterface.OnClickListener {

		public DeleteHistoryListener() {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == 0) {
				Logger.info("FriendActivity", " DeleteListener == callee:" + calleeId);
				if (HistoryDao.deleteHistory(String.valueOf(AppState.getInstance()
								.getUserId()),
						calleeId)) {
					refreshFriendsView();
				}
			}
		}
	}

	/**
	 * 监听打开详情的事件。
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions include the header views, so one or two header rows are subtracted first, two
		// when AlertHelper reports an extra header; a click on a header gives a negative position
		// and returns.
		if (parent.getId() == R.id.friends_listView) {
			// 列表头的数量
			int friendHeadSize = 1;
			if (!AlertHelper.hasExtraHeader(this)) {
				friendHeadSize = 1;
			} else {
				friendHeadSize = 2;
			}
			position = position - friendHeadSize;
			currentIntent = new Intent(this, FriendDetailsActivity.class);

			if (position < 0) {
				return;
			}

			if(position == 0) {
				// "我的圈子"项
				openCircle();
				GaReporter.logEventIfNotNull(FriendActivity.this, "Friends", "点击我的圈子行事件", null, 0);
			}else if (position <= inviteFriendList.size()) {
				// 邀请好友项
				FriendAdapter.ViewHolder holder = (FriendAdapter.ViewHolder) view.getTag();
				long userId = holder.userId;
				Friend friend = inviteFriendList.findByUserId(userId);

				if(friend != null){
					Intent intent = new Intent();
					intent.putExtra("kID", friend.kID);
					intent.putExtra("userID", friend.userId);
					intent.putExtra("name", friend.nickName);
					intent.putExtra("from", "inviteFriend");
					intent.setClass(FriendActivity.this,
							SearchResultActivity.class);
					startActivity(intent);
					startTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}else if (position > inviteFriendList.size()
					&& position <= (friendList.size() + inviteFriendList.size())) {
				// 好友项
				position = position - 1;
				position = position - inviteFriendList.size();
				openFriendDetails(friendList.get(position));
				GaReporter.logEventIfNotNull(FriendActivity.this, "Friends", "点击好友详情行事件", null, 0);
			} else if (position == (friendList.size() + inviteFriendList.size() + 1)) {
				// 添加好友项
				currentIntent = new Intent();
				currentIntent.setClass(FriendActivity.this, AddFriendActivity.class);
				startActivity(currentIntent);
				startTransition(R.anim.push_left_in, R.anim.push_left_out);
				GaReporter.logEventIfNotNull(FriendActivity.this, "Friends", "点击添加好友行事件", null, 0);
			} else if (position > (friendList.size() + inviteFriendList.size() + 1)
					&& position <= (friendList.size() + inviteFriendList.size() + 1 + phoneBeans.size())) {
				// 私密号码
				FriendAdapter.ViewHolder holder = (FriendAdapter.ViewHolder) view.getTag();
				// The number row's PhoneBean is read from its renew button's tag rather than from
				// phoneBeans; a null tag opens nothing.
				PhoneBean item = (PhoneBean) holder.renewButton.getTag();
				if(item != null){
					currentIntent = new Intent(this, PrivatePhoneNumberDetailsActivity.class);
					currentIntent.putExtra("phone_number", item.phoneNumber);
					startActivity(currentIntent);
					GaReporter.logEventIfNotNull(FriendActivity.this, "Friends", "点击私密号码详情行事件", null, 0);
				}
			} else if (position == (friendList.size() + inviteFriendList.size() + 1 + phoneBeans.size() + 1)) {
				// 添加私密号码。
				if(GiftTrialManager.getInstance().checkState()){
					AccountConstants.entrance = AccountConstants.ENTRANCE_FRIENDS;
					Intent intent1 = new Intent();
					intent1.setClass(this, PrivateGetAPhoneNumberActivity.class);
					intent1.putExtra("jumpClearTop", true);
					startActivity(intent1);
					GaReporter.logEventIfNotNull(FriendActivity.this, "Friends", "点击添加私密号码行事件", null, 0);
				}else{
					Logger.info("FriendActivity", "can not enter TelviVex");
					Toast.makeText(this, getString(R.string.Key_7000), Toast.LENGTH_SHORT).show();
				}
			}else if(position > (friendList.size() + inviteFriendList.size() + 1 + phoneBeans.size() + 1)
					&& position <= (friendList.size() + inviteFriendList.size() + 1 + phoneBeans.size() + 1 + contactList.size())){
				// 私密联系人
				Intent intent = new Intent(FriendActivity.this, PrivateContactDetailActivity.class);
				// contactList is reloaded before the lookup, and the click is ignored when it is
				// null or empty; each chosen contact must still exist in this reloaded list by
				// contactId, or nothing opens.
				contactList = AppState.getInstance().getPhoneNumbers();
				if(contactList == null || contactList.isEmpty()) {
					return;
				}

				if (hiddenMode) {
					if(hiddenContactList != null && position > (hiddenContactList.size() -1)) {
						return;
					}
					Contact contact = hiddenContactList.get(position);
					if (contact == null || contactList.findById(contact.contactId) == null) {
						return; // 私密联系人列表中没有，则返回
					}
					intent.putExtra("contacts_id", contact.contactId);
					intent.putExtra("contacts_from", contact.source);
					Logger.error("FriendActivity", "start ContactsDetailsShowActivity1 from friendactivity.contact, hidden");
				} else {
					contactSearchResults.clear();

					addContacts(contactList);
					// Converts the row into an index in the rebuilt contact copy: with F=3, I=2,
					// P=1, row 9 gives 9 - 3 - 1 - 2 - 1 - 1 - 1 = 0, the first contact. An index
					// past the copy's end returns.
					int posi = position - friendList.size() - 1 - inviteFriendList.size() - 1 - phoneBeans.size() - 1;
					if(posi > (contactSearchResults.size() -1)){
						return;
					}
					Contact contact = contactSearchResults.get(posi);
					if (contact == null || contactList.findById(contact.contactId) == null) {
						return; // 私密联系人列表中没有，则返回
					}
					intent.putExtra("contacts_id", contact.contactId);
					intent.putExtra("contacts_from", contact.source);
					Logger.error("FriendActivity", "start ContactsDetailsShowActivity1 from friendactivity.contact search , hidden");
				}
				startActivityForResult(intent, REQUEST_CONTACT_DETAIL);
				startTransition(R.anim.push_left_in, R.anim.push_left_out);
			}else if (position == (friendList.size() + inviteFriendList.size()
					+ 1 + phoneBeans.size() + 1 + contactList.size())+1 ) {
				// 添加私密联系人
				Intent intent = new Intent(this, PullInContactsActivity.class);
				intent.putExtra("isVisible", false);
				startActivityForResult(intent, REQUEST_PULL_IN);
				GaReporter.logEventIfNotNull(FriendActivity.this, "Friends", "添加私密联系人事件", null, 0);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// k is the size of the search-filter list. A long press acts only on rows after
		// friendList.size() + 1 up to friendList.size() + k + 1; the row's friend is looked up in
		// searchFriends by the holder's user id, and a match opens the delete-history prompt and
		// consumes the event.
		int k = searchFriends.size();

		if (parent.getId() == R.id.friends_listView
				&& (position > (friendList.size() + 1) && position <= (friendList.size()
						+ k + 1)
				))
		{

			FriendAdapter.ViewHolder holder = (FriendAdapter.ViewHolder) view.getTag();
			Friend friend = searchFriends.getFriendById(holder.userId);
			if (friend == null) {
				return false;
			}
			HistoryBean historyBean = friend.historyBean;
			showDeleteHistoryDialog(historyBean.alias, historyBean.getDisplayLabel());
			return true;
		}

		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			unregisterReceiver(friendRequestReceiver);
		} catch (IllegalArgumentException e) {
			// 接收器可能尚未注册
		}
		jucoreInstance.unRegistInstCallback();

		if (RemindCommentUtil.shouldRemindComment()) {
			mainHandler.removeMessages(555819301);
		}

		if (friendAdapter != null) {
			friendAdapter.pause();
		}
	}

	@Override
	public void onRestart() {
		Logger.info("FriendActivity", "onRestart()");
		super.onRestart();
		appState.reloadContacts();
		contactList = appState.getPhoneNumbers();
		phoneBeans = TelviVexTableOperation.getActivePhoneList(String.valueOf(AppState.getInstance().getUserId()));
		if(friendAdapter != null){
			friendAdapter.setData(friendList, inviteFriendList,
					false, contactList, phoneBeans);
			friendAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.info("FriendActivity", "FriendActivity onresume started");
		registerFriendAgreeReceiver();
		updateMyInfo();
		clientCallback.registHandler(mainHandler);
		jucoreInstance.registInstCallback(clientCallback);
		// 如果是隐藏模式
		if (hiddenMode) {
			exitHiddenMode();
		}

		// The first resume loads everything through loadFriends. Later ones re-read invite friends
		// and choose the panel, unless needsRefresh was cleared by a pull-in result, then reapply
		// the deactivated state and re-arm needsRefresh.
		if (firstResume) {
			loadFriends();
			firstResume = false;
		} else {
			if (needsRefresh) {
				hideSearchHeader();
				needsRefresh = true;

				Logger.info("FriendActivity", "FriendActivity SettingTableOperation.getBooleanSetting started");
				SettingDatabase.getBooleanSetting("InNOFriend", this);
				Logger.info("FriendActivity", "FriendActivity SettingTableOperation.getBooleanSetting ended");

				inviteFriendList = appState.getGroups();
				if (!AlertHelper.isGuideFinished()
						&& !AlertHelper.isGuideSkipped()) {
					if (inviteFriendList != null && inviteFriendList
							.size() == 0) {
						noFriendLayout.setVisibility(View.GONE);
						showFriendRequests();
					} else {
						noFriendLayout.setVisibility(View.GONE);
						showFriendRequestView(false);
					}
				} else {
					noFriendLayout.setVisibility(View.GONE);
					showFriendRequestView(false);
				}
			}
			checkDeactivated();
			needsRefresh = true;
		}
		// 刷新余额和号码列表。
		mainHandler.postDelayed(new FriendRefreshTask(this), 2000);

		updateProfileIfNeeded();

		if (friendAdapter != null) {
			friendAdapter.resume();
		}

		checkPhoneValid();
		// Any stored contact forces the normal list layout, overriding the friend-request panel
		// chosen above.
		if (contactList != null && contactList.size() > 0) {
			noFriendLayout.setVisibility(View.GONE);
			showFriendRequestView(false);
		}

		// Checked on every resume, so the super-password prompt opens again each time while
		// AlertHelper still reports that one is needed.
		if (AlertHelper.needSetSuperPassword(this)) {
			Intent intent = new Intent(FriendActivity.this,
					SetSuperPasswordAlertActivity.class);
			intent.putExtra("showCloseBtn", true);
			startActivity(intent);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	@Override
	public void onDestroy() {
		// The touch-delayed message is removed before anything else so it cannot fire during
		// teardown. The adapter is released first and destroyed last; when the app was not ready,
		// onCreate registered nothing, so the method returns before unregistering.
		mainHandler.removeMessages(555819301);
		super.onDestroy();
		// 释放listview资源
		if (friendAdapter != null) {
			friendAdapter.release();
		}
		destroyed = true;
		if (!super.isAppReady()) {
			return;
		}
		try {
			unregisterReceiver(friendReceiver);
		} catch (IllegalArgumentException exception) {
			// 接收器可能尚未注册
		}

		AppState.isPaused = false;
		if (friendAdapter != null) {
			friendAdapter.destroy();
		}
	}

	/**
	 * Returns TYPE_THREE unless sync is done. After sync, isBusy gives TYPE_ONE, and otherwise an
	 * appState.state of 1, 2 or 3 gives TYPE_TWO. Example: synced, not busy, state 1 after a
	 * successful ping, returns TYPE_TWO.
	 */
	public final int getConnectionState() {

		int connectionState = TYPE_THREE;

		if (appState.isSyncDone) {
			if (appState.isBusy) {
				connectionState = TYPE_ONE;
			} else if (appState.state == TYPE_ONE
					|| appState.state == TYPE_THREE
					|| appState.state == TYPE_TWO) {
				connectionState = TYPE_TWO;
			}
		}

		return connectionState;
	}

	public final void openCircle() {
		// The update guide opens instead of the group screen only when "isFirstOpenCircle" is
		// reported as first time and some group has circleId 0.
		if (SettingPrefs.isFirstTime("isFirstOpenCircle",this) && hasGroupWithoutId()) {
			Intent circleIntent = new Intent(FriendActivity.this, GroupUpdateGuide.class);
			startActivity(circleIntent);
			startTransition(R.anim.zoomin, R.anim.zoomout);
		}else{
			Intent circleIntent = new Intent(FriendActivity.this, GroupActivity.class);
			startActivity(circleIntent);
			startTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	public void hideSearchHeaderIfNeeded() {
	}

	/**
	 * Clears hidden mode and rebinds the full contactList instead of a filtered copy; the adapter
	 * must exist, which holds after the first resume.
	 */
	public final void exitHiddenMode() {
		hiddenMode = false;
		friendAdapter.setData(friendList, inviteFriendList, false,
				contactList, phoneBeans);
		friendAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs once per trigger: the bootstrap flag is cleared before its thread starts, and the token
	 * is nulled after its branch. With a token, an empty or "0" session key sends a user search
	 * with the token; any other key builds a GroupState from the saved headers.
	 */
	public final void autoAddFriends() {
		Logger.debug("AutoAddFriend", "autoAddFriends()");
		if (AppState.isBootstrapped) {
			AppState.isBootstrapped = false;
			new AutoAddFriendThread2(this).start();
			Logger.debug("AutoAddFriend", "auto add friends");
		} else if (AppState.token != null) {
			String sessionKey = AppState.sessionKey;
			if (DateTextUtil.isEmpty(sessionKey) || sessionKey.equals("0")) {
				jucoreInstance.getClientInstance().SearchUser(CmdCookieAndTag.getIncCmdCookie(), CmdCookieAndTag.getIncCmdTag(), 3, AppState.token);
			} else {
				GroupState profile = new GroupState();
				// 获取保存的自动添加信息
				HashMap<String, String> heads = AppState.getInstance().getHeaders();
				String userId = heads.get("userID");
				String kexinId = heads.get("kexinID");
				String inviteId = heads.get("inviteID");
				String circleId = heads.get("circleID");
				String pwId = heads.get("pwID");

				// Missing headers become 0, or -1 for pwID; a header that is present but not
				// numeric makes parseLong or parseInt throw NumberFormatException out of this
				// method.
				profile.lastTime = userId != null ? Long.parseLong(userId) : 0;
				profile.sessionId = kexinId != null ? Long.parseLong(kexinId) : 0;
				profile.startTime = inviteId != null ? Long.parseLong(inviteId) : 0;
				profile.endTime = circleId != null ? Long.parseLong(circleId) : 0;
				profile.count = pwId != null ? Integer.parseInt(pwId) : -1;

				// The placeholder friend is added and the invite sent only when no local friend
				// has that user id; the profile update is sent either way.
				if (FriendDbHelper.getFriendByUserId(profile.lastTime, this) == null) {
					Friend friend_tmp = new Friend();
					friend_tmp.nickName = "";
					friend_tmp.userId = profile.lastTime;
					friend_tmp.kID = profile.sessionId;
					AutoAddFriendActivity.addFriend(friend_tmp, this);
					Logger.debug("AutoAddFriend", "nickName is null------lmn");
					AutoInviteSender.send(profile.lastTime, profile.startTime, this);
				}
				GroupManager.sendProfileUpdate(profile, this);
			}
			AppState.token = null;
			Logger.debug("AutoAddFriend", "auto add a friend");
		}
	}

	/**
	 * Shows the same deactivated panel as checkDeactivated, then logs out through
	 * ConnectionManager and restarts MainActivity with CLEAR_TOP and the "toFriends" extra.
	 */
	public final void onAccountDeactivated() {
		if (!SettingDatabase.getBooleanSetting(SettingPrefs.SuperPasswordSet, this)) {
			modifySuperPasswordButton.setVisibility(View.INVISIBLE);
		}
		showFriendRequestView(false);
		deactivatedLayout.setVisibility(View.VISIBLE);
		updateDeactivatedTips();
		middleLayout.setVisibility(View.GONE);
		noFriendLayout.setVisibility(View.GONE);
		uploadContactsLayout.setVisibility(View.GONE);
		tipView.setVisibility(View.GONE);
		// 注销连接
		ConnectionManager.getInstance().logout();
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("toFriends", true);
		startActivity(intent);
	}

	/**
	 * Showing swaps to the request panel and hides the guide. Hiding is skipped entirely while the
	 * guide panel is visible, so callers that pass false cannot bring the normal layout back over
	 * the guide.
	 */
	public final void showFriendRequestView(boolean isRequested) {
		if (isRequested) {
			outerLayout1.setVisibility(View.GONE);
			outerLayout2.setVisibility(View.VISIBLE);
			friendRequestView.setVisibility(View.VISIBLE);
			guidePage3Views.setVisibility(View.GONE);
		} else {
			if (guidePage3Views.getVisibility() == View.VISIBLE) {
				return;
			}
			outerLayout1.setVisibility(View.VISIBLE);
			outerLayout2.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the id label and the request adapter each time; the footer is added only when the list
	 * has none, so repeated calls do not stack footers.
	 */
	public final void initFriendRequestList(ArrayList<MessageRecord> requestList) {
		GaReporter.logEventIfNotNull(this, "Friends", "好友邀请等待界面", null, 0);
		friendRequestIdText = (TextView) findViewById(R.id.friend_request_me_id_textview);
		if (userProfile != null) {
			friendRequestIdText.setText(getString(R.string.Key_6527_urid) + userProfile.kexinId);
		}
		friendRequestListView = (ListView) findViewById(R.id.friend_request_listview);

		FriendRequestAdapter adapter = new FriendRequestAdapter(requestList, this);
		friendRequestListView.setAdapter(adapter);
		friendRequestListView.setDivider(null);
		if (friendRequestListView.getFooterViewsCount() == 0) {
			requestFooterView = getLayoutInflater().inflate(R.layout.guide_page_friend_request_listview_footer, null);
			friendRequestListView.addFooterView(requestFooterView);
		}
	}

	/**
	 * A null friend opens nothing. A friend marked new has the flag cleared in the database and in
	 * memory, with a broadcast so other lists redraw, before the details screen opens.
	 */
	public final void openFriendDetails(Friend friend) {
		Intent intent = new Intent(this, FriendDetailsActivity.class);
		if (friend != null) {
			if (friend.isNew == 1) {
				FriendDbHelper.clearNewFlag(friend.kID, this);
				friend.isNew = 0;
				BroadcastActions.send(BroadcastActions.actionUpdateInvitatefriendData, this);
			}
			intent.putExtra("friendUserId", friend.userId);
			startActivity(intent);
			startTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * Appends rather than replaces, so callers clear contactSearchResults first; a null list adds
	 * nothing.
	 */
	public final void addContacts(ContactList contacts) {
		if (contacts != null) {
			contactSearchResults.addAll(contacts);
		}
	}

	public final void reactivate(final long userId) {
		// With no stored activation code the alert screen opens; otherwise the login screen opens
		// with "ReActive" set.
		String actCode = SettingDatabase.getSetting(
				SettingPrefs.ActivationCode, this);
		if (DateTextUtil.isEmpty(actCode)) {
			Intent inteAlert = new Intent();
			inteAlert.setClass(this, FirstLoginAlertActivity.class);
			startActivity(inteAlert);
		} else {
			Intent inte = new Intent(this, FirstLoginActivity.class);
			inte.putExtra("ReActive", true);
			startActivity(inte);
		}

	}

	public final void showProfile(PhoneBean bean) {
		// Only the null case changes the row: unlike updateMyInfo, no space follows the id tip and
		// the name goes through truncateName.
		System.out.println("ShowProfile:" + (bean == null));
		if (bean == null) {
			childItemIdText.setText(getString(R.string.my_profile_kexin_id_tip)
					+ String.valueOf(userProfile.kexinId));
			String userName = userProfile.nickName;
			if (!DateTextUtil.isEmpty(userName)) {
				childItemNameText.setText(truncateName(userName));
			} else {
				childItemNameText.setText(getString(R.string.friends_me));
			}
		}
	}

	/**
	 * 名字超过15个字节时截断并加上省略号
	 */
	public final String truncateName(String name) {
		// Copies one character at a time while the copy is at most 15 bytes in the default
		// charset, then drops the last character and adds "..." if it went over. Example:
		// "abcdefghijklmnopq" stops at 16 characters and returns "abcdefghijklmno..."; a
		// 15-character ASCII name returns unchanged.
		StringBuilder builder = new StringBuilder();
		while (builder.toString().getBytes().length <= 15 && name.length() > 0) {
			builder.append(name.substring(0, 1));
			name = name.substring(1);
		}
		if (builder.toString().getBytes().length > 15) {
			return builder.substring(0, builder.length() - 1) + "...";
		}
		return builder.toString();
	}

	public final void callFriend(Friend friend) {
		// Not busy means the not-logged dialog and no call. Past this check, the call flag is set,
		// a new friend's flag is cleared and broadcast, and the VoIP call starts.
		if (!appState.isBusy) {
			showNetworkDialog(ERROR_NOT_LOGGED, null);
			return;
		}
		appState.getCallInfo().isCalling = true;
		if (appState.isBusy) {
			GaReporter.logInstallOnce(this, "phone_ga", "Friends", "make_call", null);
			if (friend.isNew == 1) {
				FriendDbHelper.clearNewFlag(friend.kID, this);
				friend.isNew = 0;
				BroadcastActions.send(BroadcastActions.actionUpdateInvitatefriendData, this);
			}
			PhoneCallUtil.callVoip(this, friend, friend.getName());
		} else {
			CustomDialog cDialog = new CustomDialog(this);
			cDialog.setTitle(R.string.net_error_title);
			cDialog.showMessageResource(R.string.net_error2);
			cDialog.showSingleButton(R.string.ok, null);
			cDialog.show();
		}
	}

	/**
	 * Types -4 and 0 show the first title with different messages; types 1 and 2 show the second
	 * title, and type 2 gets OK and report buttons with no listener. Other values show nothing.
	 */
	public void showNetworkDialog(int type, Bundle bundle) {
		CustomDialog cDialog;
		switch(type){
			case ERROR_NOT_LOGGED:
				cDialog = new CustomDialog(this);
				cDialog.setTitle(R.string.net_error_title);
				cDialog.showMessageResource(R.string.net_error2);
				cDialog.showSingleButton(R.string.ok, null);
				cDialog.show();
				break;
			case 0:
				cDialog = new CustomDialog(this);
				cDialog.setTitle(R.string.net_error_title);
				cDialog.showMessageResource(R.string.net_error);
				cDialog.showSingleButton(R.string.ok, null);
				cDialog.show();
				break;
			case 1:
				cDialog = new CustomDialog(this);
				cDialog.setTitle(R.string.net_error_title2);
				cDialog.showMessageResource(R.string.net_error2);
				cDialog.showSingleButton(R.string.ok, null);
				cDialog.show();
				break;
			case 2:
				cDialog = new CustomDialog(this);
				cDialog.setTitle(R.string.net_error_title2);
				cDialog.showMessageResource(R.string.net_error3);
				cDialog.setNegativeButton(R.string.ok, null);
				cDialog.setPositiveButton(R.string.report, null);
				cDialog.show();
				break;
			default:
				break;
		}
	}

	public final void showDeleteHistoryDialog(String callee, String name) {
		// The alias is stored before the dialog opens, because DeleteHistoryListener reads
		// calleeId when item 0 is chosen; the first item's text includes the entry's name.
		this.calleeId = callee;
		String[] items = {getString(R.string.private_dialog_message_delete_history, name),
				getString(R.string.cancel)};
		if (listAlertBuilder == null) {
			listAlertBuilder = new ListAlertBuilder(this, new DeleteHistoryListener());
		}
		listAlertBuilder.showItems(items);
		listAlertBuilder.show();
	}

	/**
	 * 接受邀请好友，加入好友列表并通知对方
	 */
	public final void acceptInviteFriend(final long userId) {
		// An id missing from the invite list returns without any change.
		FriendList friends = AppState.getInstance().getGroups();
		final Friend friend = friends.findByUserId(userId);
		if (friend == null) {
			return;
		}

		// The friend leaves the invite list and joins the friend list and index before the server
		// is told, so the local lists already show the friend as accepted.
		friends.removeFriend(friend, this);
		UserProfile user = AppState.getInstance().getAccount();
		friend.isInviteFriend = false;

		AppState.getInstance().getFriendIndex().update(friend);
		AppState.getInstance().getFriends().add(friend, this);
		Vector<UserItem> users = new Vector<UserItem>();
		UserItem item = new UserItem();
		item.displayName = friend.getName();
		item.userId = friend.userId;
		item.publicUserID = friend.kID;
		users.add(item);
		Jucore.getInstance().getClientInstance().AddToFriendList(0, 0, users);

		MessageMeta profile = new MessageMeta();
		profile.setConfirm(true);
		profile.setDeviceModel(user.deviceModel);
		profile.setDeviceId(user.deviceId);
		profile.setName(user.nickName);
		profile.setKexinId(user.kexinId);
		profile.setName(user.displayName);
		profile.setVersion("1_3_1");
		profile.setTag("1_4_1");
		profile.setProtocol("1_5_1");
		profile.setType(0);

		DtMessage chatmsg = new DtMessage();
		chatmsg.enumMsgType = 10;
		chatmsg.msgSubType = 66;
		chatmsg.msgContentLen = 0;
		chatmsg.pUTF8_Content = null;
		// The meta string is sent null-terminated and msgMetaLen counts the terminator: a
		// three-byte meta gives four bytes and a length of 4. The byte encoding is the platform
		// default.
		chatmsg.pUTF8_Meta = (profile.toMetaString() + '\0').getBytes();
		chatmsg.msgMetaLen = chatmsg.pUTF8_Meta.length;
		chatmsg.msgId = Jucore.getInstance().getMessageInstance().AllocMessageID();

		Jucore.getInstance().getMessageInstance().SendMsgToUser(friend.userId, chatmsg, 768, true);

		// Any matched-friend record for this user is deleted once the friend has been accepted.
		if (Friend.getMatchedFriendByUserId(MatchedFriendDao.getMatchedFriends(
				AppState.getInstance().getUserId(), this), friend.userId) != null) {
			MatchedFriendDao.deleteMatchedFriend(friend.userId, this);
		}
	}

}
