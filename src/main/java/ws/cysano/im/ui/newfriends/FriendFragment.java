/*
 * Drives the friends tab: it binds the header, list, deactivation and friend-request views, fills
 * a FriendAdapter from the lists held in AppState, and turns list taps and button clicks into
 * screens, calls, messages or dialogs. Setup has a fixed order: onActivityCreated binds the views
 * and the Jucore client, the first onResume builds the adapter and registers the broadcast
 * receivers, and later resumes only refresh state. The fields act as shared state between this
 * fragment, its handler, its receivers and its listener objects; the static accessors near the top
 * expose that state to them. Results of launched screens come back through onActivityResult, which
 * reads pending fields set before the launch and clears them afterwards.
 */
package ws.cysano.im.ui.newfriends;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import app.core.ActivityStack;
import app.core.AppState;
import app.core.account.AccountConstants;
import app.core.AlertHelper;
import app.contact.data.Contact;
import app.contact.data.ContactList;
import app.contact.data.ContactPhone;
import app.group.session.AutoInviteSender;
import app.group.session.ChatGroup2;
import app.group.session.FriendList;
import app.group.session.FriendManager;
import app.group.session.GroupState;
import app.group.session.MessageRecord;
import app.group.session.RecentFriendList;
import app.group.GroupManager;
import app.guide.ConsentText;
import kit.app.core.model.meta.FriendMetaBuilder;
import k.a.a.h.push.AppNotifier;
import app.telvivex.dial.GiftTrialManager;
import app.profile.ProfileRequests;
import app.profile.UserProfile;
import app.core.session.SessionState;
import app.perm.PermissionHelper;
import app.ui.adapters.FriendAdapter;
import app.ui.dialog2.CustomDialog;
import app.ui.dialog2.ListAlertBuilder;
import app.friends.listeners.AddFriendCallback;
import app.friends.listeners.AddFriendClickListener;
import app.friends.listeners.AutoAddFriendThread;
import app.friends.listeners.ContactSyncThread;
import app.friends.listeners.CopyFriendNumberListener;
import app.friends.listeners.FragmentResultHelper;
import app.friends.listeners.FriendActionReceiver;
import app.friends.listeners.FriendAgreeReceiver;
import app.friends.listeners.FriendFragmentClickListener;
import app.friends.listeners.FriendFragmentClickListener2;
import app.friends.listeners.FriendMessageHandler;
import app.friends.listeners.FriendNavClickListener;
import app.friends.listeners.FriendNavClickListenerAlt;
import app.friends.listeners.IgnoreClickListener;
import app.friends.listeners.OpenSearchContactListener;
import app.friends.listeners.PhoneNumberCallback;
import app.friends.listeners.PollOrderRunnable;
import app.friends.listeners.RefreshFriendsRunnable;
import app.friends.listeners.SearchTextWatcher;
import app.friends.listeners.TouchBlockListener;
import app.lock.listeners.RemindCommentUtil;
import app.guide2.FriendRequestAdapter;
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
import ws.cysano.im.ui.guide_page_new.GuidePageNewTelviVexActivity;
import ws.cysano.im.ui.my_account.FirstLoginActivity;
import ws.cysano.im.ui.my_account.FirstLoginAlertActivity;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;
import ws.cysano.im.ui.my_account.SetSuperPasswordAlertActivity;
import ws.cysano.im.ui.permission.PermissionContactInfoActivity;
import ws.cysano.im.ui.telvivex.PrivateCallActivity;
import ws.cysano.im.ui.telvivex.PrivateGetAPhoneNumberActivity;
import ws.cysano.im.ui.telvivex.PrivatePhoneNumberDetailsActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;
import ws.cysano.im.ui.user.MyProfileEditActivity;
import ws.cysano.im.ui.view.BaseFragment;
import ws.cysano.im.ui.view.StretchListView;
import ws.cysano.sentry.R;

public class FriendFragment extends BaseFragment implements
	View.OnClickListener, AdapterView.OnItemClickListener,
	AdapterView.OnItemLongClickListener {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; codes 1, 2,
	 * 3 and 7 to 11 are matched there as plain literals instead.
	 */
	public final int requestCodeFriendDetail = 100;
	public final int requestCodeAddFriend = 102;
	public final int requestCodeContactDetail = 103;
	public final int requestCodeEditHidden = 104;
	public final int requestCodePullInContacts = 105;
	public final int requestCodeAddContacts = 106;
	public final int requestCodeImportContacts = 107;
	public final int requestCodeInviteSms = 109;
	public final int requestCodeInviteSmsMulti = 110;
	/**
	 * Mode passed to showNetworkError for the no-network dialog that callFriend shows.
	 */
	public final int noNetworkCode = -4;
	/**
	 * Values returned by getFriendStatus; uploadMyProfile compares the status with the literal 1,
	 * which is modeOne.
	 */
	public final int modeOne = 1;
	public final int modeTwo = 2;
	public final int modeThree = 3;
	public final int modeFour = 4;
	public final int stateTwo = 2;
	public final int stateThree = 3;
	public final int stateFive = 5;
	public final int stateSeven = 7;
	public final int stateEight = 8;
	public final int stateNine = 9;
	public final int stateTen = 10;
	public final int stateEleven = 11;
	public final int requestCodeInviteResult = 111;
	public final int errorCodeReconnect = -10;
	public final int errorCodeAuth = -11;

	// UI components
	public StretchListView friendListView;
	public Button activationButton;
	public TextView deactivatedTipView2;
	public TextView deactivatedTipView3;
	public RelativeLayout deactivatedLayout;
	public RelativeLayout middleLayout;
	public RelativeLayout uploadContactsLayout;
	public RelativeLayout noFriendLayout;
	public RelativeLayout disconnectButtonLayout;
	public TextView disconnectTextView;
	public RelativeLayout friendLayout;
	public Button contactsButton;
	public Button cysanoButton;
	public ImageView headRightImageView;
	public RelativeLayout chooseContacts14Layout;
	public RelativeLayout chooseContacts24Layout;
	public RelativeLayout childRelativeLayout;
	public TextView nameTextView;
	public TextView idTextView;
	public ImageView avatarImageView;
	public RelativeLayout outerLayout1;
	public RelativeLayout outerLayout2;
	public RelativeLayout friendRequestLayout;
	public ListView requestListView;
	public TextView requestMeIdTextView;
	public Button guideButton;
	public View requestFooterView;
	public RelativeLayout guidePage3Layout;

	public View meHeadView;
	public View searchHeadView;
	public Button superPasswordButton;
	public Button reNewButton;
	public View tipView;

	/**
	 * Bound in bindMainViews; showSearchHeader and hideSearchHeader dereference it, so they must
	 * not run before that.
	 */
	public SearchHeaderHolder searchHeaderHolder;
	public LoadingDialog contactHelper;
	public FriendAdapter friendAdapter;

	// JUCore
	public Jucore jucore;
	public IClientInstance clientInstance;
	public AppState appState;
	public UserProfile userProfile;
	public MyClientInstCallback clientCallback;

	/**
	 * Loaded from appState.getGroups(); onItemClick counts its rows before the friendList rows, so
	 * its size shifts every later row index.
	 */
	public FriendList inviteFriends;
	public ContactList otherFriendList;
	public ContactList contactsList;

	public int accountId;
	public FriendManager friendList;
	/**
	 * Set only by reloadFriendLists and read by onItemLongClick, whose range check uses its size.
	 */
	public RecentFriendList friendLookup;
	/**
	 * Active phone entries for the current user id, reloaded in initFriendData, reloadFriendLists
	 * and onPermissionDone and handed to every adapter refresh.
	 */
	public List<PhoneBean> phoneBeans;

	/**
	 * Cleared by the pull-in-contacts result and reset to true by each later onResume, so a false
	 * value makes exactly one resume skip its list reload.
	 */
	public boolean needsRefresh = true;

	/**
	 * Scratch list for the adapter; each caller clears it before appendContacts so contacts are
	 * never added twice.
	 */
	public LinkedList<Contact> filteredContacts = new LinkedList<Contact>();

	/**
	 * Cleared by refreshList; when set, onResume and the contact-detail result call refreshList,
	 * and onItemClick picks contacts from hiddenContactList instead of filteredContacts.
	 */
	public boolean hiddenMode;
	public List<Contact> hiddenContactList = null;

	/**
	 * Filled by the add-contacts and import-contacts results and handed to ContactSyncThread when
	 * the SMS prompt returns with button 1.
	 */
	public ArrayList<String> invitePhones = new ArrayList<String>();// 被邀请的联系人的手机号

	public Friend selectedFriend;

	public long targetId;

	public boolean refreshEnabled = true;

	public HashMap<PhoneBean, Integer> phoneBeanIndexMap = new HashMap<PhoneBean, Integer>();

	/**
	 * The number and contact chosen before a pick screen opens; request cases 9 and 10 read them
	 * and set both to null once handled.
	 */
	public String pendingPhoneNumber;
	public Contact pendingContactRecord;
	public boolean pendingFlag = false;
	public boolean destroyed;
	/**
	 * Read by request case 11 and by startPrivateCallFromPicker; while it is null, case 11 does
	 * nothing.
	 */
	public Friend pendingPrivateFriend;
	/**
	 * Kept in a field because the cached DeleteHistoryListener reads it when the user taps, not
	 * when the dialog is built.
	 */
	public String pendingDeleteCallee;
	public ListAlertBuilder historyDialog;

	/**
	 * Makes only the first onResume run initFriendData, which creates the adapter and registers
	 * the receivers.
	 */
	public boolean firstResume = true;

	/**
	 * Shared by most navigation paths and exposed through getPendingIntent, so it holds whichever
	 * intent was built most recently.
	 */
	public Intent pendingIntent;

	public Set<Long> friendIdSet = new HashSet<Long>();

	public HashMap<Long, Long> contactRecordMap = new HashMap<Long, Long>();

	/**
	 * Attached to the circle row, the disconnect button and, again, by SearchHeaderHolder to the
	 * circle row.
	 */
	public View.OnClickListener circleClickListener = new FriendFragmentClickListener(this);

	/**
	 * Given to the FriendAdapter in initFriendData for clicks inside list rows.
	 */
	public View.OnClickListener adapterClickListener = new FriendFragmentClickListener2(this);

	/**
	 * Registered with the client callback and the list view; this fragment also queues message 18
	 * and message 555819301 on it.
	 */
	public Handler handler = new FriendMessageHandler(this);

	/**
	 * Registered for several actions in registerFriendReceivers and unregistered only in
	 * onDestroy.
	 */
	public BroadcastReceiver contactsReceiver = new FriendActionReceiver(this);

	/**
	 * Registered in every onResume and unregistered in every onPause, so it only receives while
	 * the fragment is resumed.
	 */
	public BroadcastReceiver friendRequestReceiver = new FriendAgreeReceiver(this);

	/**
	 * Posted by checkTradeStatus; removing it before each post keeps at most one copy pending.
	 */
	public Runnable checkPhoneRunnable = new PollOrderRunnable(this);

	/**
	 * Returns a fragment with no arguments attached.
	 */
	public static FriendFragment newInstance() {
		new Bundle();
		return new FriendFragment();
	}

	/**
	 * Static accessors and forwarders that give other classes this fragment's fields and methods;
	 * each setter below returns the value it assigns.
	 */
	public static View.OnClickListener getCircleClickListener(FriendFragment fragment) {
		return fragment.circleClickListener;
	}

	public static Intent getPendingIntent(FriendFragment fragment) {
		return fragment.pendingIntent;
	}

	public static FriendAdapter getFriendAdapter(FriendFragment fragment) {
		return fragment.friendAdapter;
	}

	public static AppState getAppState(FriendFragment fragment) {
		return fragment.appState;
	}

	public static void callCheckConnection(FriendFragment fragment) {
		fragment.checkConnection();
	}

	public static TextView getDisconnectTextView(FriendFragment fragment) {
		return fragment.disconnectTextView;
	}

	public static void callAutoAddFriends(FriendFragment fragment) {
		fragment.autoAddFriends();
	}

	public static FriendManager getFriendList(FriendFragment fragment) {
		return fragment.friendList;
	}

	public static void callShowNameDialog(FriendFragment fragment) {
		fragment.showNameDialog();
	}

	public static Friend getSelectedFriend(FriendFragment fragment) {
		return fragment.selectedFriend;
	}

	public static FriendList getInviteFriends(FriendFragment fragment) {
		return fragment.inviteFriends;
	}

	public static IClientInstance getClientInstance(FriendFragment fragment) {
		return fragment.clientInstance;
	}

	public static ContactList getContactsList(FriendFragment fragment) {
		return fragment.contactsList;
	}

	public static void callInitFriendData(FriendFragment fragment) {
		fragment.initFriendData();
	}

	public static void callShowForceUpgrade(FriendFragment fragment) {
		fragment.showForceUpgrade();
	}

	public static void callShowUpgradeDialog(FriendFragment fragment) {
		fragment.showUpgradeDialog();
	}

	public static void callReloadFriendLists(FriendFragment fragment) {
		fragment.reloadFriendLists();
	}

	public static LoadingDialog getContactHelper(FriendFragment fragment) {
		return fragment.contactHelper;
	}

	public static void callShowMiddleLayout(FriendFragment fragment) {
		fragment.showMiddleLayout();
	}

	public static void callOpenStore(FriendFragment fragment) {
		fragment.openStore();
	}

	public static void callUpdateAvatar(FriendFragment fragment) {
		fragment.updateAvatar();
	}

	public static boolean isRefreshEnabled(FriendFragment fragment) {
		return fragment.refreshEnabled;
	}

	/** The guide's third page, shown while a friend request waits (see FriendAgreeReceiver). */
	public static RelativeLayout getHeaderRightLayout(FriendFragment fragment) {
		return fragment.guidePage3Layout;
	}

	public static RelativeLayout getNoFriendLayout(FriendFragment fragment) {
		return fragment.noFriendLayout;
	}

	public static UserProfile getUserProfile(FriendFragment fragment) {
		return fragment.userProfile;
	}

	public static void callDeactivateAccount(FriendFragment fragment) {
		fragment.deactivateAccount();
	}

	public static Set<Long> getFriendIdSet(FriendFragment fragment) {
		return fragment.friendIdSet;
	}

	public static void callFetchBalance(FriendFragment fragment) {
		fragment.fetchBalance();
	}

	public static void callFetchTelviVexList(FriendFragment fragment) {
		fragment.fetchTelviVexList();
	}

	public static void callCheckTradeStatus(FriendFragment fragment) {
		fragment.checkTradeStatus();
	}

	public static RelativeLayout getOuterLayout2(FriendFragment fragment) {
		return fragment.outerLayout2;
	}

	public static Handler getHandler(FriendFragment fragment) {
		return fragment.handler;
	}

	public static HashMap<Long, Long> getContactRecordMap(FriendFragment fragment) {
		return fragment.contactRecordMap;
	}

	public static void callStartPrivateCallFromPicker(FriendFragment fragment, Intent data) {
		fragment.startPrivateCallFromPicker(data);
	}

	public static Friend setSelectedFriend(FriendFragment fragment, Friend friend) {
		fragment.selectedFriend = friend;
		return friend;
	}

	public static void callCallFriend(FriendFragment fragment, Friend friend) {
		fragment.callFriend(friend);
	}

	public static long setTargetId(FriendFragment fragment, long targetId) {
		fragment.targetId = targetId;
		return targetId;
	}

	public static FriendList setInviteFriends(FriendFragment fragment, FriendList inviteFriends) {
		fragment.inviteFriends = inviteFriends;
		return inviteFriends;
	}

	public static Intent setPendingIntent(FriendFragment fragment, Intent intent) {
		fragment.pendingIntent = intent;
		return intent;
	}

	public static void callAcceptInviteFriend(FriendFragment fragment, long userId) {
		fragment.acceptInviteFriend(userId);
	}

	public static void callShowProfileHeader(FriendFragment fragment, PhoneBean phoneBean) {
		fragment.showProfileHeader(phoneBean);
	}

	public static void callStartPrivateCall(FriendFragment fragment, String localPhone, PhoneBean phoneBean) {
		fragment.startPrivateCall(localPhone, phoneBean);
	}

	public static void callToggleRequestLayout(FriendFragment fragment, boolean hasRequest) {
		fragment.toggleRequestLayout(hasRequest);
	}

	/**
	 * Only inflates; the views are looked up in onActivityCreated, when getView() returns this
	 * layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.new_friends_layout, container, false);
	}

	/**
	 * Order matters. bindHeaderViews sets appState and the avatar, name, id, circle-row and
	 * tip views. initClientInstance, through bindMainViews, SearchHeaderHolder, updateAvatar and
	 * updateMyProfileViews, uses those views, as does bindTouchListener.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindHeaderViews();
		initClientInstance();
		bindTouchListener();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each case handles the result of one screen launched from here; a result for a code not
		// listed does nothing.
		switch (requestCode) {
		// Passes result 2 on to the host activity unchanged.
		case 1:
			if (resultCode == 2) {
				getActivity().setResult(2);
			}
			break;
		// Code 2 is the profile editor opened from the head-right image, so a successful edit
		// redraws the avatar.
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				updateAvatar();
			}
			break;
		// Stores the returned number in pendingPhoneNumber, where request cases 9 and 10 look for
		// it, before asking which phone to use.
		case requestCodeAddFriend:
			if (resultCode == Activity.RESULT_OK) {
				String phoneNumber = data.getStringExtra("phoneNumber");
				pendingPhoneNumber = phoneNumber;

				PhoneCallUtil.selectPhoneToUse(
						accountId,
						"FriendActivity_ContactsSms",
						9,
						pendingPhoneNumber, getActivity());
			}
			break;
		// refreshEnabled is set again by the CysaNo tab button; in hidden mode refreshList both
		// redraws and leaves hidden mode.
		case requestCodeContactDetail:
			if (resultCode == Activity.RESULT_OK && refreshEnabled) {
				if (hiddenMode) {
					refreshList();
				} else {
					contactsList = AppState.getInstance().getPhoneNumbers();
					filteredContacts.clear();
					appendContacts(contactsList);
					friendAdapter.refreshData(friendList, inviteFriends, false,
							filteredContacts, phoneBeans);
					friendAdapter.notifyDataSetChanged();
				}
			}
			break;
		// Runs whatever the result code, so the list is rebuilt even when the hidden-contacts
		// editor is cancelled.
		case requestCodeEditHidden:
			filteredContacts.clear();
			appendContacts(contactsList);
			friendAdapter.refreshData(friendList, inviteFriends, false,
					filteredContacts, phoneBeans);
			friendAdapter.notifyDataSetChanged();
			break;
		// needsRefresh is cleared on both branches, so the next onResume keeps the list as it is;
		// type 1 starts the import flow, type 3 opens AddContactsActivity and any other type opens
		// nothing.
		case requestCodePullInContacts:
			if (data != null) {
				needsRefresh = false;

				int type = data.getIntExtra("type", -1);
				switch (type) {
				case 1:
					startImportContacts();
					break;
				case 3:
					Intent intent = new Intent(getActivity(),
							AddContactsActivity.class);
					intent.putExtra("Contacts", false);
					startActivityForResult(intent, requestCodeAddContacts);
					break;
				default:
					break;
				}
			} else {
				needsRefresh = false;
			}

			break;
		// After refreshing, a non-empty InvitePhone is queued and the SMS prompt opens with
		// requestCodeInviteSms, whose result decides whether invites go out.
		case requestCodeAddContacts:
			if (resultCode == Activity.RESULT_OK) {
				friendAdapter.refreshData(friendList, inviteFriends, false,
						contactsList, phoneBeans);
				friendAdapter.notifyDataSetChanged();
				BroadcastActions
						.sendBroadcast(
								BroadcastActions.actionUpdatePrivateContactInfo,
								getActivity());
				String invitePhone = data.getStringExtra("InvitePhone");
				if (!DateTextUtil.isEmpty(invitePhone)) {
					invitePhones.add(invitePhone);
					Intent smsIntent = new Intent(getActivity(),
							PopNeedSendInviteSMSActivity.class);
					startActivityForResult(smsIntent, requestCodeInviteSms);
				}
			}
			break;
		// A non-empty InvitePhones list is appended to invitePhones, and the temporary list is
		// cleared before the multi-invite prompt opens.
		case requestCodeImportContacts:
			if (resultCode == Activity.RESULT_OK) {
				BroadcastActions
				.sendBroadcast(
						BroadcastActions.actionUpdatePrivateContactInfo,
						getActivity());
				filteredContacts.clear();
				appendContacts(contactsList);
				friendAdapter.refreshData(friendList, inviteFriends, false,
						filteredContacts, phoneBeans);
				friendAdapter.notifyDataSetChanged();
				if (data != null) {
					ArrayList<String> invitePhonesTmp = data
							.getStringArrayListExtra("InvitePhones");

					if (invitePhonesTmp != null && !invitePhonesTmp.isEmpty()) {
						invitePhones.addAll(invitePhonesTmp);
						invitePhonesTmp.clear();
						Intent importSmsIntent = new Intent(getActivity(),
								PopNeedSendInviteSMSActivity.class);
						startActivityForResult(importSmsIntent,
								requestCodeInviteSmsMulti);
					}
				}
			}
			break;
		// Only button 1 starts the ContactSyncThread; any other button, a cancel or missing data
		// sends nothing, and the list is cleared in every case.
		case requestCodeInviteSms:
			if (resultCode == Activity.RESULT_OK && data != null) {
				int whichButton = data.getIntExtra("WhichBtn", 0);
				if (whichButton == 1) {
					ContactSyncThread contactSyncThread = new ContactSyncThread(
							getActivity(), invitePhones);
					contactSyncThread.start();
				}
			}
			// 清空,防止造成invitePhones存留相同的数值
			invitePhones.clear();
			break;
		case requestCodeInviteSmsMulti:
			if (resultCode == Activity.RESULT_OK && data != null) {
				int whichButton = data.getIntExtra("WhichBtn", 0);
				if (whichButton == 1) {
					ContactSyncThread contactSyncThread = new ContactSyncThread(
							getActivity(), invitePhones);
					contactSyncThread.start();
				}
			}
			// 清空,防止造成invitePhones存留相同的数值
			invitePhones.clear();
			break;
		// The friend-detail screen and code 3 need nothing done on return.
		case 3:
		case requestCodeFriendDetail:

			break;

		// Code 7 dials the returned number directly.
		case 7:
			if (resultCode == Activity.RESULT_OK) {
				String phoneNumber = data.getStringExtra("phoneNumber");
				PhoneCallUtil.callPhone(getActivity(), phoneNumber);
			}
			break;
		// Code 8 opens an SMS chat only when PhoneCallUtil.useSimCard is set, and otherwise shows
		// a toast.
		case 8:
			if (resultCode == Activity.RESULT_OK) {
				String phoneNumber = data.getStringExtra("phoneNumber");
				if (PhoneCallUtil.useSimCard) {
					PhoneCallUtil.openSmsChat(getActivity(), phoneNumber);
				} else {
					Toast toast = Toast.makeText(
							getActivity(),
							R.string.contactsdetailshow_activity_unuse_SIM,
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
			break;
		// The target number is the first number of pendingContactRecord when pendingPhoneNumber is
		// empty and that record has a first number, and pendingPhoneNumber otherwise. An empty
		// phone_number extra opens a plain SMS screen; a non-empty one opens a virtual chat sent
		// from that number.
		case 9:
			if (Activity.RESULT_OK == resultCode) {
				String briveTo = data.getStringExtra("phone_number");
				if (briveTo == null || "".equals(briveTo)) {
					// From KitKat on, the SMS path goes through openSmsApp; before it, through
					// openSmsChat.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						if (DateTextUtil.isEmpty(pendingPhoneNumber)
								&& pendingContactRecord != null
								&& pendingContactRecord.numbers != null
								&& pendingContactRecord.numbers.get(0) != null) {
							Contact contact = pendingContactRecord;
							ContactPhone contactPhone = contact.numbers.get(0);
							PhoneCallUtil.openSmsApp(getActivity(), ""
									+ contactPhone.number);

						} else {
							PhoneCallUtil.openSmsApp(getActivity(),
									pendingPhoneNumber);
						}
					} else {
						if (DateTextUtil.isEmpty(pendingPhoneNumber)
								&& pendingContactRecord != null
								&& pendingContactRecord.numbers != null
								&& pendingContactRecord.numbers.get(0) != null) {
							Contact contact = pendingContactRecord;
							ContactPhone contactPhone = contact.numbers.get(0);
							PhoneCallUtil.openSmsChat(getActivity(), ""
									+ contactPhone.number);
						} else {
							PhoneCallUtil.openSmsChat(getActivity(),
									pendingPhoneNumber);
						}
					}

				} else {
					if (DateTextUtil.isEmpty(pendingPhoneNumber)
							&& pendingContactRecord != null
							&& pendingContactRecord.numbers != null
							&& pendingContactRecord.numbers.get(0) != null) {
						Contact contact = pendingContactRecord;
						ContactPhone contactPhone = contact.numbers.get(0);
						PhoneCallUtil
								.openVirtualChatWithName(
										getActivity(),
										"" + contactPhone.number,
										briveTo,
										contact.getDisplayName(getActivity()));
					} else {
						PhoneCallUtil.openVirtualChatWithName(getActivity(),
								pendingPhoneNumber, briveTo,
								pendingPhoneNumber);
					}
				}


				// Cleared only after a successful result, so a cancelled pick keeps both pending
				// values.
				pendingPhoneNumber = null;
				pendingContactRecord = null;
			}
			break;
		// The returned PhoneBean picks the line: filterString "is_show_sim" means the SIM, which
		// needs PhoneCallUtil.useSimCard; any other bean places a private call from that number
		// through startPrivateCall.
		case 10:
			if (Activity.RESULT_OK == resultCode) {
				PhoneBean virtualBean = (PhoneBean) data
						.getParcelableExtra("phone_item");
				String localPhone = null;
				if (DateTextUtil.isEmpty(pendingPhoneNumber)
						&& pendingContactRecord != null) {
					localPhone = pendingContactRecord.numbers.get(0).number;
				} else {
					localPhone = pendingPhoneNumber;
				}
				if (!DateTextUtil.isEmpty(virtualBean.filterString)
						&& virtualBean.filterString.equals("is_show_sim")) {
					if (PhoneCallUtil.useSimCard) {
						PhoneCallUtil.callPhone(getActivity(), localPhone);
					} else {
						Toast toast = Toast.makeText(
								getActivity(),
								R.string.contactsdetailshow_activity_unuse_SIM,
								Toast.LENGTH_SHORT);
						toast.show();
					}
				} else {
					startPrivateCall(localPhone, virtualBean);
				}
				pendingPhoneNumber = null;
				pendingContactRecord = null;
			}
			break;
		// Uses the alias of pendingPrivateFriend's history entry, and clears pendingPrivateFriend
		// only when that entry exists.
		case 11:
			if (Activity.RESULT_OK == resultCode) {
				if(pendingPrivateFriend != null){
					if(pendingPrivateFriend.historyBean != null){
						String briveTo = data.getStringExtra("phone_number");
						if (briveTo == null || "".equals(briveTo)) {
							PhoneCallUtil.openSmsChat(getActivity(),pendingPrivateFriend.historyBean.alias);
						} else {
							PhoneCallUtil.openVirtualChatWithName(getActivity(),
									pendingPrivateFriend.historyBean.alias, briveTo,
									pendingPrivateFriend.historyBean.getDisplayLabel());
						}
						pendingPrivateFriend = null;
					}
				}
			}
			break;
		// startPrivateCallFromPicker needs pendingPrivateFriend and its historyBean to be set
		// before this result arrives.
		case requestCodeInviteResult:
			if (Activity.RESULT_OK == resultCode) {
				startPrivateCallFromPicker(data);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Taps that ClickGuard reports as too fast are dropped, so double taps do not open a
		// screen twice.
		if (ClickGuard.isTooFast()) {
			return;
		}
		switch (v.getId()) {
		case R.id.contacts_guider_button:
			openContactNavigation();
			break;
		case R.id.contacts_top_help_button:
			openContactNavigation();
			break;
		case R.id.contacts_search_relativilayout:
			pendingIntent = new Intent(getActivity(),
					SearchContactFriendActivity.class);
			startActivity(pendingIntent);
			break;
		// Request code 2 brings the avatar refresh in onActivityResult.
		case R.id.conatcts_head_right_imageview:
			ActivityTracker.setPagePrefix("ppnBuy_from_my_profile");
			pendingIntent = new Intent(getActivity(),
					MyProfileEditActivity.class);
			startActivityForResult(pendingIntent, 2);
			break;
		// Re-enables the contact-detail refresh that onActivityResult checks.
		case R.id.cysano_btn:
			showCysaNoTab();
			refreshEnabled = true;
			break;
		case R.id.edit_tv:
			openEditHidden();
			break;
		case R.id.private_contact_add_btn:
			// Saves the InNOFriend setting as true before opening AddFriendActivity.
			pendingIntent = new Intent();
			SettingDatabase.saveSetting("InNOFriend", true,
					getActivity());
			pendingIntent.setClass(getActivity(),
					AddFriendActivity.class);
			startActivity(pendingIntent);
			break;
		case R.id.create_contact_layout:
			Intent pullInIntent = new Intent(getActivity(),
					PullInContactsActivity.class);
			pullInIntent.putExtra("isVisible", false);
			startActivityForResult(pullInIntent, requestCodePullInContacts);
			break;
		case R.id.friends_deactivated_activation_button:
			openActivation(targetId);
			break;
		// Sets the isEnabledDefault and isSwitching flags on AppState only when a network is
		// available; without one only the no-network dialog shows.
		case R.id.friends_deactivated_modify_superpassword_btn:
			if(FileUtils.isNetworkAvailable(getActivity())){
				AppState.getInstance().isEnabledDefault = false;
				Intent modifySuperPasswordIntent = new Intent(getActivity(),
						ReSetSuperPasswordFirstActivity.class);
				AppState.getInstance().isSwitching = true;
				startActivity(modifySuperPasswordIntent);
			}else {
				FileUtils.showNoNetworkDialog(getActivity());
			}
			break;
		// The button's tag carries the PhoneBean to renew; a null tag or a disabled feature does
		// nothing.
		case R.id.btn_re_new:
			if (!TelviVexUtils.isFeatureDisabled(getActivity())) {
				PhoneBean phoneBean = (PhoneBean) v.getTag();
				if (phoneBean != null) {
					TelviVexUtils.openPackageOrRenew(getActivity(), phoneBean);
					GaReporter.logEventIfNotNull(getActivity(), "private_number_refill", "\u79c1\u5bc6\u53f7\u7801\u2014\u597d\u53cb\u754c\u9762\u7eed\u8d39",
							null, 0L);
				}
			}
			break;
		case R.id.choose_contacts_14_relativeLayout:
			Intent addCysaNoFriendIntent = new Intent();
			addCysaNoFriendIntent.setClass(getActivity(),
					GuidePageAddCysaNoFriendActivity.class);
			startActivity(addCysaNoFriendIntent);
			break;
		case R.id.choose_contacts_24_relativeLayout:
			ActivityTracker.setPagePrefix("ppnBuy_from_friend_gp");
			Intent telviVexIntent = new Intent(getActivity(),
					GuidePageTelviVexActivity.class);
			telviVexIntent.putExtra("backBtn", true);
			startActivity(telviVexIntent);
			break;
		case R.id.friend_request_copy_btn:
			CustomDialog copyDialog = new CustomDialog(getActivity());
			copyDialog.setTitle(R.string.Key_6523_copy_id1);
			copyDialog.showMessageResource(R.string.Key_6525_copy_id2);
			copyDialog.showSingleButton(R.string.password_confirm,
					new CopyFriendNumberListener(this));
			copyDialog.show();
			break;
		case R.id.friend_request_add_friend_btn:
			Intent requestAddFriendIntent = new Intent();
			requestAddFriendIntent.setClass(getActivity(),
					GuidePageAddCysaNoFriendActivity.class);
			startActivity(requestAddFriendIntent);
			GaReporter.logEventIfNotNull(getActivity(),
					"Friends", "好友邀请等待—继续添加好友", null, 0L);
			break;
		// With no active phone number, a disabled feature blocks the manager screen; with an
		// active number the screen opens whatever the feature state.
		case R.id.friend_request_footer_private_number_textview:
			if (!TelviVexTableOperation
					.hasActivePhoneNumber(String.valueOf(AppState.getInstance().getUserId()))) {
				if (TelviVexUtils.isFeatureDisabled(getActivity())) {
					return;
				}
			}
			startActivity(new Intent(getActivity(),
					PrivatePhoneNumberManagerActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * Requires searchHeaderHolder, bound in bindMainViews.
	 */
	public void showSearchHeader(){
		searchHeaderHolder.searchLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the id label, a space and publicUserId, and the name with a fallback string when
	 * fullName is empty; it runs from bindMainViews and from every onResume.
	 */
	public final void updateMyProfileViews(){
		idTextView.setText(getString(R.string.my_profile_kexin_id_tip) + " "
				+ String.valueOf(userProfile.publicUserId));
		String fullName = userProfile.fullName;
		if(!DateTextUtil.isEmpty(fullName)){
			nameTextView.setText(fullName);
		}else{
			nameTextView.setText(getString(R.string.friends_me));
		}
	}

	/**
	 * Unlike showForceUpgrade, the cancel button gets an IgnoreClickListener and KexinApp.ready is
	 * left alone.
	 */
	public final void showUpgradeDialog() {
		CustomDialog appVersionDialog = new CustomDialog(getActivity());
		appVersionDialog.setTitle(R.string.warning);
		appVersionDialog.showMessageResource(R.string.appversion_toolow);
		appVersionDialog.setPositiveButton(R.string.ok,
				new FriendNavClickListenerAlt(this));
		appVersionDialog.setNegativeButton(R.string.cancel,
				new IgnoreClickListener(this));

		appVersionDialog.show();

	}

	/**
	 * Both routes use requestCodeImportContacts, so the import result is handled the same whether
	 * the permission screen or the import screen returns.
	 */
	public final void startImportContacts(){
		if(PermissionHelper.isPermissionDenied(getContext(), Manifest.permission.READ_CONTACTS)){
			pendingIntent = new Intent(getActivity(),
					PermissionContactInfoActivity.class);
			startActivityForResult(pendingIntent,
					requestCodeImportContacts);
		}else {
			pendingIntent = new Intent(getActivity(),
					ImportContactsActivity.class);
			startActivityForResult(pendingIntent,
					requestCodeImportContacts);
		}
	}

	/**
	 * Swaps the tab colours and backgrounds so the CysaNo tab looks selected, and shows
	 * friendLayout.
	 */
	public final void showCysaNoTab() {
		Resources resources = getResources();
		int selectedColor = resources.getColor(R.color.title_blue);
		int unselectedColor = resources.getColor(R.color.text_white);
		contactsButton.setTextColor(unselectedColor);
		contactsButton
		.setBackgroundResource(R.drawable.friend_top_tab2);
		cysanoButton.setTextColor(selectedColor);
		cysanoButton
		.setBackgroundResource(R.drawable.friend_top_tab1_on);

		friendLayout.setVisibility(View.VISIBLE);
		// the guide button is never bound to a view
		if (guideButton != null) {
			guideButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Ping runs on the calling thread and its result drives appState.state: 3 while pinging,
	 * 1 when a server answered and Connect starts, 0 on error -1 or -2. Any other error code
	 * leaves state at 3. getFriendStatus counts 1, 2 and 3 alike as modeTwo, so the ping period
	 * itself reports modeTwo.
	 */
	public final void checkConnection() {
		appState.state = 3;
		PingRespond ping = clientInstance.Ping(12000);
		int errorCode = ping.errorCode;
		if (errorCode == 0) {
			appState.state = 1;
			clientInstance.Connect(ping.bestServerPing, ping.nPort);
		} else if (errorCode == -1) {
			// NetWork Error
			appState.state = 0;
			showNetworkError(2, null);
		} else if (errorCode == -2) {
			// Timeout
			appState.state = 0;
			if (!FileUtils.isNetworkAvailable(getActivity()))
				showNetworkError(0, null);
		}
	}

	/**
	 * Runs only while userProfile.hidden is set and getFriendStatus() is 1 (sync done and
	 * appState.isBusy); it is called on every onResume.
	 */
	public final void uploadMyProfile(){
		if(userProfile.hidden && getFriendStatus() == 1){
			// The cookie and tag pair is put in the AppState command map before UpdateMyProfile is
			// sent with the same pair.
			long cookie = CmdCookieAndTag.getIncCmdCookie();
			int tag = CmdCookieAndTag.getIncCmdTag();
			Map<Long, Integer> map = appState.getCommandMap();
			map.put(cookie, tag);
			appState.setCommandMap(map);

			UserProfileInfo up = userProfile.toProfileInfo();
			clientInstance.UpdateMyProfile(cookie, tag, up);
			// An empty photoPath deletes the head image on the server; otherwise the photo bytes
			// are sent as Base64 with NO_WRAP, and nothing is sent when getPhotoBytes returns
			// null.
			if (DateTextUtil.isEmpty(userProfile.photoPath)) {
				clientInstance.DeleteMyHeadImg(0L, 0);
			} else {
				byte[] photoBytes = userProfile.getPhotoBytes();
				if (photoBytes != null) {
					Logger.info("FriendFragment", "upload head img**************");
					String photoB64 = Base64.encodeToString(photoBytes, Base64.NO_WRAP);
					clientInstance.UpdateMyHeadImg(0L, 0, photoB64);
				}
			}
			// Upload profile info to server
			String tGender = ProfileRequests.loadTargetGender(getActivity());
			Logger.info("FriendFragment", "tGender = " + tGender);
			ProfileRequests.updateProfileRemote(userProfile.userId, tGender);

			// Clearing the flag stops the upload from repeating on later resumes until hidden is
			// set again.
			userProfile.hidden = false;
		}
	}

	/**
	 * Reloads the lists from AppState, sorts each non-null list in place, fetches the active phone
	 * list and rebuilds the adapter; it also resets friendLookup, which onItemLongClick uses.
	 */
	public final void reloadFriendLists() {
		friendList = appState.getFriends();
		contactsList = AppState.getInstance().getPhoneNumbers();
		friendLookup = appState.resetFriendFilter(false);

		if (friendList != null) {
			Collections.sort(friendList);
		}
		if (inviteFriends != null) {
			Collections.sort(inviteFriends);
		}
		if (otherFriendList != null) {
			Collections.sort(otherFriendList);
		}
		if(contactsList != null){
			Collections.sort(contactsList);
		}
		phoneBeans = TelviVexTableOperation.getActivePhoneList(String
				.valueOf(AppState.getInstance().getUserId()));
		// This log line reads the sizes of friendList and inviteFriends, so both must be non-null
		// here.
		Logger.info("FriendFragment", "Friend num:" + friendList.size() + " inviteFriend num:" + inviteFriends.size());
		friendAdapter.refreshData(friendList, inviteFriends, false,
				contactsList, phoneBeans);
		hideSearchHeader();
		friendAdapter.notifyDataSetChanged();
	}

	/**
	 * The dialog opens with its positive button disabled; the SearchTextWatcher gets the edit text
	 * and the dialog, and AddFriendClickListener reads the text when the button is pressed.
	 */
	public final void showNameDialog() {
		CustomDialog saveMyNameDialog = new CustomDialog(getActivity());
		EditText editText = saveMyNameDialog.showEditText();
		editText.addTextChangedListener(new SearchTextWatcher(this, editText, saveMyNameDialog));
		editText.requestFocus();
		saveMyNameDialog.setPositiveEnabled(false);
		saveMyNameDialog
		.setTitle(R.string.friends_your_name_title);
		saveMyNameDialog.setEditHint(R.string.friends_your_name_title);
		saveMyNameDialog
		.showMessageResource(R.string.friends_input_your_name);
		saveMyNameDialog.setPositiveButton(
				R.string.activation_continue,
				new AddFriendClickListener(this, editText));
		saveMyNameDialog.setNegativeButton(R.string.cancel,
				null);
		saveMyNameDialog.alignMessageLeft();
		saveMyNameDialog.show();
	}	

	/**
	 * Sets KexinApp.ready before showing the dialog; cancel has no listener, while OK goes to
	 * FriendNavClickListener.
	 */
	public final void showForceUpgrade() {
		KexinApp.ready = true;

		CustomDialog appVersionDialog = new CustomDialog(getActivity());
		appVersionDialog.setTitle(R.string.warning);
		appVersionDialog.showMessageResource(R.string.appversion_toolow);
		appVersionDialog.setPositiveButton(R.string.ok,
				new FriendNavClickListener(this));
		appVersionDialog.setNegativeButton(R.string.cancel,
				null);

		appVersionDialog.show();
	}	

	/**
	 * Only binds the main views; the client fields are set by the caller, initClientInstance.
	 */
	public final void initClientAndMyProfile() {
		bindMainViews();
	}

	/**
	 * Shows the request layout with a list when AlertHelper has pending requests, and restores the
	 * normal layout when the list is null or empty.
	 */
	public final void loadFriendRequests(){
		ArrayList<MessageRecord> recordsList = AlertHelper.getPendingRequests();
		if(recordsList != null && recordsList.size() > 0){
			toggleRequestLayout(true);
			showRequestList(recordsList);
		}else {
			toggleRequestLayout(false);
		}
	}

	/**
	 * One of two paths runs: a bootstrap flag starts the background AutoAddFriendThread, or a
	 * pending AppState.token is resolved on this thread; with neither set nothing happens.
	 */
	public final void autoAddFriends(){
		Logger.debug("AutoAddFriend", "autoAddFriends()");
		if (AppState.isBootstrapped) {
			// The flag is cleared before the thread starts, so a second call does not start a
			// second thread.
			AppState.isBootstrapped = false;
			AutoAddFriendThread autoAddFriendThread = new AutoAddFriendThread(this);
			autoAddFriendThread.start();
			Logger.debug("AutoAddFriend", "auto add friends");
		} else if(AppState.token != null){
			String sessionKey = AppState.sessionKey;
			if(!DateTextUtil.isEmpty(sessionKey) && !sessionKey.equals("0")){
				GroupState groupState = new GroupState();
				// Header values are mapped by key: userID to lastTime, kexinID to sessionId,
				// inviteID to startTime, circleID to endTime and pwID to count. Missing keys give
				// 0, or -1 for count, while a value that is not numeric makes parseLong or
				// parseInt throw NumberFormatException.
				HashMap<String, String> headerParams = AppState.getInstance().getHeaders();
				String lastTime = headerParams.get("userID");
				String kexinIdStr = headerParams.get("kexinID");
				String startTimeStr = headerParams.get("inviteID");
				String endTimeStr = headerParams.get("circleID");
				String countStr = headerParams.get("pwID");
				groupState.lastTime = (lastTime != null) ? Long.parseLong(lastTime) : 0L;
				groupState.sessionId = (kexinIdStr != null) ? Long.parseLong(kexinIdStr) : 0L;
				groupState.startTime = (startTimeStr != null) ? Long.parseLong(startTimeStr) : 0L;
				groupState.endTime = (endTimeStr != null) ? Long.parseLong(endTimeStr) : 0L;
				groupState.count = (countStr != null) ? Integer.parseInt(countStr) : -1;
				Friend friend = FriendDbHelper.getFriendByUserId(groupState.lastTime, getActivity());
				// A user not yet in the local database is added as a friend with an empty
				// nickname, userId from lastTime and kID from sessionId, and an auto invite goes
				// out with lastTime and startTime.
				if(friend == null){
					friend = new Friend();
					friend.nickName = "";
					friend.userId = groupState.lastTime;
					friend.kID = groupState.sessionId;
					AutoAddFriendActivity.addFriend(friend, getActivity());
					Logger.debug("AutoAddFriend", "nickName is null------szp");
					AutoInviteSender.sendAutoInvite(groupState.lastTime, groupState.startTime, getActivity());
				}
				GroupManager.sendProfileUpdate(groupState, getActivity());
			}else {
				// Without a usable session key (empty or "0") the token is sent to SearchUser
				// instead.
				jucore.getClientInstance().SearchUser(
						CmdCookieAndTag.getIncCmdCookie(),
						CmdCookieAndTag.getIncCmdTag(),
						3, AppState.token);
			}
			// The token is cleared on both branches, so each token is acted on once.
			AppState.token = null;
			Logger.debug("AutoAddFriend", "auto add a friend");
		}
	}

	/**
	 * Shows the deactivated layout like applyDeactivatedState, then finishes every activity on the
	 * ActivityStack and starts MainActivity again with CLEAR_TOP and the toFriends extra.
	 */
	public final void deactivateAccount() {
		boolean dieHasSuperPassword = SettingDatabase.getBooleanSetting(
				SettingPrefs.hasSuperPasswordKey, getActivity());
		if (!dieHasSuperPassword) {
			superPasswordButton.setVisibility(View.INVISIBLE);
		}
		toggleRequestLayout(false);
		deactivatedLayout.setVisibility(View.VISIBLE);

		updateLogoutTexts();

		middleLayout.setVisibility(View.GONE);
		noFriendLayout.setVisibility(View.GONE);
		uploadContactsLayout.setVisibility(View.GONE);
		tipView.setVisibility(View.GONE);
		ActivityStack.getInstance().finishAll();
		Intent intent = new Intent(getActivity(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("toFriends", true);
		startActivity(intent);
	}

	/**
	 * Delay in milliseconds for checkPhoneRunnable, here one minute.
	 */
	private static final long CHECK_PHONE_DUETIME = 60000L;

	/**
	 * When the table query returns any trade numbers for the current user, checkPhoneRunnable is
	 * scheduled one minute out; when it returns none, nothing is scheduled.
	 */
	public final void checkTradeStatus(){
		List<?> tradeNos = TelviVexTableOperation.queryNotValidTradeNos(String.valueOf(AppState
				.getInstance().getUserId()));
		if(!tradeNos.isEmpty()){
			Logger.info("FriendFragment", "checkPhoneValid:tradeNos.size:" + tradeNos.size());
			// Removing the runnable first means repeated calls move the single pending run instead
			// of stacking runs.
			handler.removeCallbacks(checkPhoneRunnable);
			handler.postDelayed(checkPhoneRunnable, CHECK_PHONE_DUETIME);
		}
	}

	/**
	 * Leaves hidden mode and gives the adapter the full contactsList rather than filteredContacts.
	 */
	public final void refreshList() {
		hiddenMode = false;
		friendAdapter.refreshData(friendList, inviteFriends, false,
				contactsList, phoneBeans);

		friendAdapter.notifyDataSetChanged();
	}

	/**
	 * SessionState.isRewriteEnabled chooses between two sets of strings for the two deactivation
	 * tip lines.
	 */
	public final void updateLogoutTexts(){
		if (SessionState.isRewriteEnabled()) {
			deactivatedTipView2.setText(getString(R.string.rewrite_Key_5237_be_logout_note_2));
			deactivatedTipView3.setText(getString(R.string.rewrite_Key_5245_be_restore_restore));
		} else {
			deactivatedTipView2.setText(getString(R.string.Key_5237_be_logout_note_2));
			deactivatedTipView3.setText(getString(R.string.Key_5245_be_restore_restore));
		}
	}

	/**
	 * Request cookie and tag are both 0; any exception is printed and logged so the caller carries
	 * on.
	 */
	public final void fetchBalance(){
		try {
			Jucore.getInstance().getBriveToInst().GetMyBalance(0L, 0);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("FriendFragment", e.getMessage());
		}
	}

	/**
	 * Same pattern as fetchBalance: cookie and tag 0, exceptions logged.
	 */
	public final void fetchTelviVexList(){
		try {
			Jucore.getInstance().getBriveToInst()
			.GetTelviVexList(0L, 0);
		} catch (Exception e) {
			e.printStackTrace();

			Logger.error("FriendFragment", e.getMessage());
		}
	}

	/**
	 * For example, with isSyncDone true and isBusy false, state 2 gives modeTwo and state 0 gives
	 * modeThree; with isSyncDone false the result is modeThree whatever the other flags are.
	 */
	public final int getFriendStatus() {
		if (appState.isSyncDone) {
			if (appState.isBusy) {
				return modeOne;
			} else if (!appState.isBusy
					&& (appState.state == 1
					|| appState.state == 3 || appState.state == 2)) {
				return modeTwo;
			} else {
				return modeThree;// Disconnect!
			}
		} else {
			return modeThree;
		}
	}

	/**
	 * Only the market channel GooglePlay opens a VIEW intent on the built download URL, and an
	 * empty URL opens nothing; every other channel starts ApkDownloadThread with the application
	 * context.
	 */
	public final void openStore() {
		if ("GooglePlay".equals(FileUtils.getMarketChannel(getActivity()))) {
			Intent storeIntent = new Intent();
			storeIntent.setAction("android.intent.action.VIEW");
			DownloadUrlBuilder durl = new DownloadUrlBuilder();
			String url = durl.buildDownloadUrl(getActivity(),
					FileUtils.getMarketChannel(getActivity()));
			if (!DateTextUtil.isEmpty(url)) {
				Uri uri = Uri.parse(url);
				storeIntent.setData(uri);
				startActivity(storeIntent);
			}
		} else {
			ApkDownloadThread apkDownloadThread = new ApkDownloadThread(
					getActivity().getApplicationContext());
			apkDownloadThread.start();
		}
	}

	/**
	 * The guide is shown only when the isFirstOpenCircle setting, which defaults to true, holds
	 * and hasOwnerCircle is true; otherwise the circle list opens with the push animation.
	 */
	public final void openCircle() {
		boolean isFirstOpenCircle = SettingPrefs.getBooleanDefaultTrue(
				"isFirstOpenCircle", getActivity());
		if (isFirstOpenCircle && hasOwnerCircle()) {
			startActivity(new Intent(getActivity(), GroupUpdateGuide.class));
			overrideTransition(R.anim.zoomin, R.anim.zoomout);
		} else {
			startActivity(new Intent(getActivity(), GroupActivity.class));
			overrideTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}

	/**
	 * True as soon as one group from appState.getFriendRelations has creatorId 0; an empty list
	 * gives false.
	 */
	public final boolean hasOwnerCircle(){
		for(ChatGroup2 group : appState.getFriendRelations()){
			if(group.creatorId==0L){
				return true;
			}
		}
		return false;
	}

	public final void openEditHidden() {
		startActivityForResult(new Intent(getActivity(),
				EditHiddenContactsActivity.class), requestCodeEditHidden);
	}

	/**
	 * Opened without a request code, so no result comes back to onActivityResult.
	 */
	public final void openContactNavigation() {
		startActivity(new Intent(getActivity(),
				ContactNavigationActivity.class));
		overrideTransition(R.anim.zoomin, R.anim.zoomout);
	}

	/**
	 * Shows only the middle layout and queues message 18 on the handler 1.5 seconds later.
	 */
	public final void showMiddleLayout() {
		deactivatedLayout.setVisibility(View.GONE);
		middleLayout.setVisibility(View.VISIBLE);
		uploadContactsLayout.setVisibility(View.GONE);
		handler.sendEmptyMessageDelayed(18, 1500L);
	}

	/**
	 * Requires searchHeaderHolder, bound in bindMainViews.
	 */
	public void hideSearchHeader(){
		searchHeaderHolder.searchLayout.setVisibility(View.GONE);
	}

	/**
	 * Uses appState, which bindHeaderViews sets; the callback is given the handler here, and
	 * onResume registers it with Jucore.
	 */
	public final void initClientInstance() {
		// Jucore Init
		jucore = Jucore.getInstance();
		clientInstance = jucore.getClientInstance();
		clientCallback = new MyClientInstCallback(getActivity());
		clientCallback.registHandler(handler);
		userProfile = appState.getAccount();

		initClientAndMyProfile();
	}

	/**
	 * Run once, from the first onResume: it sets the client fields again, loads and sorts the
	 * lists, creates the adapter, then applies the deactivated state and registers the receivers.
	 */
	public final void initFriendData() {
		// Jucore Init
		jucore = Jucore.getInstance();
		clientInstance = jucore.getClientInstance();
		clientCallback = new MyClientInstCallback(getActivity());
		clientCallback.registHandler(handler);
		userProfile = appState.getAccount();

		// account
		accountId = appState.getUserId();

		// Friend List
		friendList = appState.getFriends();
		inviteFriends = appState.getGroups();
		contactsList = AppState.getInstance().getPhoneNumbers();
		phoneBeans = TelviVexTableOperation.getActivePhoneList(String
				.valueOf(AppState.getInstance().getUserId()));
		if (friendList != null) {
			Collections.sort(friendList);
		}
		if (inviteFriends != null) {
			Collections.sort(inviteFriends);
		}
		if(contactsList != null){
			Collections.sort(contactsList);
		}

		// The adapter is created only here; refreshList, reloadFriendLists and most result cases
		// call into it, so they depend on the first resume having run.
		friendAdapter = new FriendAdapter(getActivity(), friendList, inviteFriends,
				contactsList, adapterClickListener, phoneBeans);
		friendListView.setAdapter(friendAdapter);

		hideSearchHeader();
		
		boolean isInNOFriend = SettingDatabase.getBooleanSetting(
				"InNOFriend", getActivity());
		// Both branches hide noFriendLayout; pending friend requests are loaded only for an
		// account that is neither linked nor pending and has a non-null, empty invite list.
		if (!AlertHelper.isLinkedAccount() && !AlertHelper.isAccountPending() && inviteFriends != null && inviteFriends.size() == 0) {
			noFriendLayout.setVisibility(View.GONE);
			loadFriendRequests();
		} else {
			noFriendLayout.setVisibility(View.GONE);
			toggleRequestLayout(false);
		}

		applyDeactivatedState();
		registerFriendReceivers();

		// Set here and cleared in onDestroy.
		AppState.isPaused = true;
		AppNotifier.init(getActivity());
	}

	/**
	 * Looks up the list and deactivation views, adds the search header and then fills the profile
	 * row, which needs the avatar, name and id views from bindHeaderViews.
	 */
	public final void bindMainViews() {
		View rootView = getView();
		friendListView = (StretchListView) rootView.findViewById(R.id.friends_listView);
		friendListView.setContactHandler(handler);
		friendListView.setSelected(true);
		friendListView.setOnItemClickListener(this);

		// cover me button activation
		activationButton = (Button) rootView
				.findViewById(R.id.friends_deactivated_activation_button);
		activationButton.setOnClickListener(this);
		superPasswordButton = (Button) rootView.findViewById(R.id.friends_deactivated_modify_superpassword_btn);
		superPasswordButton.setOnClickListener(this);
		deactivatedLayout = (RelativeLayout) rootView
				.findViewById(R.id.friends_deactivated_relativelayout);
		deactivatedTipView2 = (TextView) rootView
				.findViewById(R.id.friends_deactivated_tip_tv2);
		deactivatedTipView3 = (TextView) rootView
				.findViewById(R.id.friends_deactivated_tip_tv3);
		middleLayout = (RelativeLayout) rootView
				.findViewById(R.id.friends_middle_relativelayout);
		uploadContactsLayout = (RelativeLayout) rootView
				.findViewById(R.id.friends_upload_contacts_relativelayout);

		// Replaces the appState that bindHeaderViews fetched with the instance returned for this
		// activity.
		appState = AppState.getInstance(getActivity());

		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		meHeadView = layoutInflater.inflate(R.layout.contact_me_head, null);
		searchHeadView = layoutInflater
				.inflate(R.layout.contact_friend_head_search, null);

		// The added header shifts every list position, which is why onItemClick subtracts one or
		// two before indexing.
		friendListView.addHeaderView(searchHeadView);
		searchHeaderHolder = new SearchHeaderHolder(searchHeadView);
		contactHelper = new LoadingDialog(getActivity());

		userProfile = appState.getAccount();
		updateAvatar();
		updateMyProfileViews();
	}

	/**
	 * tipView is bound in bindHeaderViews, so this must run after it.
	 */
	public final void bindTouchListener(){
		tipView.setOnTouchListener(new TouchBlockListener(this));
	}

	/**
	 * Binds the tab buttons, profile row, disconnect row, tip view and guide layouts; appState is
	 * set at the end of this method.
	 */
	public final void bindHeaderViews() {
		View rootView = getView();
		headRightImageView = (ImageView) rootView
				.findViewById(R.id.conatcts_head_right_imageview);
		headRightImageView.setOnClickListener(this);

		childRelativeLayout = (RelativeLayout) rootView
				.findViewById(R.id.friends_child_relative);
		childRelativeLayout.setOnClickListener(circleClickListener);
		idTextView = (TextView) rootView
				.findViewById(R.id.friends_child_item_id_textview);
		nameTextView = (TextView) rootView
				.findViewById(R.id.friends_child_item_name_textview);
		avatarImageView = (ImageView) rootView
				.findViewById(R.id.friends_child_item_imageView);
		cysanoButton = (Button) rootView
				.findViewById(R.id.cysano_btn);
		contactsButton = (Button) rootView
				.findViewById(R.id.contacts_btn);
		cysanoButton.setOnClickListener(this);
		contactsButton.setOnClickListener(this);
		disconnectTextView = (TextView) rootView
				.findViewById(R.id.myfriend_disconnect_textView);
		disconnectButtonLayout = (RelativeLayout) rootView
				.findViewById(R.id.myfriend_disconnect_btn_relative);
		disconnectButtonLayout.setOnClickListener(circleClickListener);
		friendLayout = (RelativeLayout) rootView
				.findViewById(R.id.friend_layout);

		tipView = rootView.findViewById(R.id.ll_tip);
		reNewButton = (Button) rootView.findViewById(R.id.btn_re_new);
		reNewButton.setOnClickListener(this);

		noFriendLayout =
			(RelativeLayout) rootView.findViewById(R.id.no_friend_layout);
		chooseContacts14Layout = (RelativeLayout) rootView
				.findViewById(R.id.choose_contacts_14_relativeLayout);
		chooseContacts24Layout = (RelativeLayout) rootView
				.findViewById(R.id.choose_contacts_24_relativeLayout);
		chooseContacts14Layout.setOnClickListener(this);
		chooseContacts24Layout.setOnClickListener(this);

		outerLayout1 = (RelativeLayout) rootView.findViewById(R.id.outter_relativelayout_1);
		outerLayout2 = (RelativeLayout) rootView.findViewById(R.id.outter_relativelayout_2);
		friendRequestLayout = (RelativeLayout) rootView.findViewById(R.id.guide_page_friend_request_view);
		guidePage3Layout = (RelativeLayout) rootView.findViewById(R.id.guide_page_3_views);

		appState = AppState.getInstance();

		// This button is optional in the layout, so its listener is only attached when the view
		// exists.
		View copyRequestBtn = rootView.findViewById(R.id.friend_request_copy_btn);

		if (copyRequestBtn != null) {
			copyRequestBtn.setOnClickListener(this);
		}
	}

	/**
	 * Only a deactivated profile changes the UI: it hides the super-password button when no super
	 * password is saved, makes the contacts tab, head image and circle row unclickable, and shows
	 * only the deactivated layout.
	 */
	public final void applyDeactivatedState(){
		if (userProfile.getDeactivated(getActivity())) {
			boolean dieHasSuperPassword = SettingDatabase.getBooleanSetting(
					SettingPrefs.hasSuperPasswordKey, getActivity());
			if (!dieHasSuperPassword) {
				superPasswordButton.setVisibility(View.INVISIBLE);
			}
			contactsButton.setClickable(false);
			headRightImageView.setClickable(false);
			childRelativeLayout.setClickable(false);

			toggleRequestLayout(false);
			deactivatedLayout.setVisibility(View.VISIBLE);
			updateLogoutTexts();

			noFriendLayout.setVisibility(View.GONE);
			middleLayout.setVisibility(View.GONE);
			uploadContactsLayout.setVisibility(View.GONE);
			tipView.setVisibility(View.GONE);
		}
	}

	/**
	 * Falls back to the default drawable when photoPath is empty or the bitmap cannot be loaded.
	 */
	public final void updateAvatar() {
		if (!DateTextUtil.isEmpty(userProfile.photoPath)) {
			Bitmap avatar = userProfile.getPhotoBitmap();
			if (avatar != null) {
				Bitmap cornerBitmap = BitmapUtils.toRoundedCorners(avatar, 2000);
				avatarImageView.setImageBitmap(cornerBitmap);
			} else {
				avatarImageView.setImageDrawable(getResources().getDrawable(R.drawable.contact_friend_bg));
			}
		} else {
			avatarImageView.setImageDrawable(getResources().getDrawable(R.drawable.contact_friend_bg));
		}
	}

	/**
	 * When appState.isBusy is false the no-network dialog shows and the method returns; otherwise
	 * the settings are marked as calling and a VoIP call starts.
	 */
	public final void callFriend(Friend friend) {
		if (!appState.isBusy) {
			showNetworkError(noNetworkCode, null);
			return;
		}

		appState.getSettings().isCalling = true;

		if (appState.isBusy) {
			GaReporter.logInstallOnce(getActivity(), "phone_ga", "Friends", "make_call", null);
			// A friend still flagged new is marked read in the database and in memory, and a
			// broadcast lets other screens update.
			if(friend.isNew == 1){
				FriendDbHelper.markFriendRead(friend.kID,
						getActivity());
				friend.isNew = 0;
				BroadcastActions
				.sendBroadcast(
						BroadcastActions.actionUpdateInvitatefriendData,
						getActivity());
			}
			PhoneCallUtil.callVoip(getActivity(), friend, friend.getName());
		} else {
			CustomDialog callFriendAgainDialog = new CustomDialog(getActivity());
			callFriendAgainDialog.setTitle(R.string.net_error_title);
			callFriendAgainDialog
			.showMessageResource(R.string.net_error2);
			callFriendAgainDialog.showSingleButton(R.string.ok,
					null);
			callFriendAgainDialog.show();

		}
	}

	/**
	 * Modes: noNetworkCode and 0 use the first title, 1 and 2 the second; mode 2 adds a report
	 * button next to OK, and any other mode shows nothing.
	 */
	public void showNetworkError(int mode, Bundle bundle) {
		switch (mode) {
		case noNetworkCode:
			CustomDialog noNetworkDialog = new CustomDialog(getActivity());
			noNetworkDialog.setTitle(R.string.net_error_title);
			noNetworkDialog.showMessageResource(R.string.net_error2);
			noNetworkDialog.showSingleButton(R.string.ok,
					null);
			noNetworkDialog.show();
			break;
		case 0:
			CustomDialog networkErrorDialog = new CustomDialog(getActivity());
			networkErrorDialog.setTitle(R.string.net_error_title);
			networkErrorDialog.showMessageResource(R.string.net_error);
			networkErrorDialog.showSingleButton(R.string.ok,
					null);
			networkErrorDialog.show();
			break;
		case 1:
			CustomDialog networkError2Dialog = new CustomDialog(getActivity());
			networkError2Dialog.setTitle(R.string.net_error_title2);
			networkError2Dialog.showMessageResource(R.string.net_error2);
			networkError2Dialog.showSingleButton(R.string.ok,
					null);
			networkError2Dialog.show();
			break;
		case 2:
			CustomDialog networkError3Dialog = new CustomDialog(getActivity());
			networkError3Dialog.setTitle(R.string.net_error_title2);
			networkError3Dialog.showMessageResource(R.string.net_error3);
			networkError3Dialog.setNegativeButton(R.string.ok,
					null);
			networkError3Dialog.setPositiveButton(R.string.report,
					null);
			networkError3Dialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * A null friend opens nothing; otherwise the detail screen gets friendUserId and the
	 * new-friend flag is cleared first, as in callFriend.
	 */
	public final void openFriendDetail(Friend friend) {
		Intent intent = new Intent(getActivity(),
				FriendDetailsActivity.class);
		if (friend != null) {
			if(friend.isNew == 1){
				FriendDbHelper.markFriendRead(friend.kID,
						getActivity());
				friend.isNew = 0;
				BroadcastActions
				.sendBroadcast(
						BroadcastActions.actionUpdateInvitatefriendData,
						getActivity());
			}
			intent.putExtra("friendUserId", friend.userId);
			startActivity(intent);
			overrideTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * Without a bound email the first-login alert opens; with one the login screen opens with
	 * ReActive set.
	 */
	public final void openActivation(long targetId) {
		if (DateTextUtil.isEmpty(SettingDatabase.getSetting(
				SettingPrefs.bindedEmailKey, getActivity()))) {
			Intent alertIntent = new Intent();
			alertIntent.setClass(getActivity(),
					FirstLoginAlertActivity.class);
			startActivity(alertIntent);
		} else {
			Intent loginIntent = new Intent(getActivity(),
					FirstLoginActivity.class);
			loginIntent.putExtra("ReActive", true);
			startActivity(loginIntent);
		}
	}

	/**
	 * Rows after the headers run in this order: circle, invite friends, friends, add friend, phone
	 * numbers, add number, contacts, create contact. For example, with 2 invites, 3 friends, 1
	 * number and 4 contacts: circle 0, invites 1-2, friends 3-5, add friend 6, number 7, add
	 * number 8, contacts 9-12, create contact 13.
	 */
	@Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		int fIndex;
		// One header is subtracted when the circle header is hidden and two when it is shown, so
		// fIndex counts from the circle row.
		if (adapter.getId() == R.id.friends_listView) {
			if (!AlertHelper.isCircleHeaderShown(getActivity())) {
				fIndex = position - 1;
			} else {
				fIndex = position - 2;
			}
			pendingIntent = new Intent(getActivity(),
					FriendDetailsActivity.class);
			Friend f = null;
			if (fIndex < 0) {// header
				return;
			} else if (fIndex == 0) {// mycircle
				openCircle();
				GaReporter.logEventIfNotNull(getActivity(),
						"Friends", "点击我的圈子行事件", null, 0L);
			} else if (fIndex <= inviteFriends.size()) {// invite friends
				// The invite row is found by the userId in the row's ViewHolder, not by position,
				// and a user missing from inviteFriends opens nothing.
				FriendAdapter.ViewHolder viewHolder = (FriendAdapter.ViewHolder) view.getTag();
				long userId = viewHolder.userId;
				Friend inviteFriend = inviteFriends.getFriendByUserId(userId);
				if(inviteFriend != null){
					Intent intent = new Intent();
					intent.putExtra("kID", inviteFriend.kID);
					intent.putExtra("userID", inviteFriend.userId);
					intent.putExtra("name", inviteFriend.nickName);
					intent.putExtra("from", "inviteFriend");
					intent.setClass(getActivity(),
							SearchResultActivity.class);
					startActivity(intent);
					overrideTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			} else if (fIndex > inviteFriends.size() && fIndex <= friendList.size() + inviteFriends.size()) {
				f = friendList.get(fIndex - 1 - inviteFriends.size());
				openFriendDetail(f);

				GaReporter.logEventIfNotNull(getActivity(),
						"Friends", "点击好友详情行事件", null, 0L);
			} else if (fIndex == friendList.size() + inviteFriends.size() + 1) {
				pendingIntent = new Intent();
				pendingIntent.setClass(getActivity(),
						AddFriendActivity.class);
				startActivity(pendingIntent);
				overrideTransition(R.anim.push_left_in,
						R.anim.push_left_out);

				GaReporter.logEventIfNotNull(getActivity(),
						"Friends", "点击添加好友行事件", null, 0L);

			} else if (fIndex > friendList.size() + inviteFriends.size() + 1 && fIndex <= (friendList.size() + inviteFriends.size() + 1 + phoneBeans.size())) {
				// The PhoneBean comes from the tag on the row's phone view; a row without one
				// opens nothing.
				FriendAdapter.ViewHolder holder = (FriendAdapter.ViewHolder) view.getTag();
				PhoneBean bean = (PhoneBean) holder.phoneView.getTag();

				if (bean != null) {
					pendingIntent = new Intent(getActivity(),
							PrivatePhoneNumberDetailsActivity.class);
					pendingIntent.putExtra("phone_number", bean.phoneNumber);
					startActivity(pendingIntent);
					GaReporter.logEventIfNotNull(getActivity(),
							"Friends", "点击私密号码详情行事件", null, 0L);
				}
			} else if (fIndex == friendList.size() + inviteFriends.size() + 1 + phoneBeans.size() + 1) {
				// When GiftTrialManager's check fails, a toast shows instead; otherwise the guide
				// page opens only while consent text can show, the guide is not skipped and the
				// guideShownKey setting is false.
				if (GiftTrialManager.getInstance().checkState() == false) {
					Logger.info("FriendFragment", "can not enter TelviVex");
					Toast.makeText(getActivity(), getString(R.string.Key_7000), Toast.LENGTH_SHORT).show();
				} else {
					//区分加私密号码
					if (ConsentText.canShowConsentText()
							&& !AlertHelper.isGuideSkipped()
							&& !SettingDatabase.getBooleanSetting(
									AccountConstants.guideShownKey, getActivity())) {
						pendingIntent = new Intent(getActivity(),
								GuidePageNewTelviVexActivity.class);
						startActivity(pendingIntent);
					} else {
						AccountConstants.entryMode=AccountConstants.entryModeDefault;
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								PrivateGetAPhoneNumberActivity.class);
						intent.putExtra("jumpClearTop", true);
						startActivity(intent);
					}

					GaReporter.logEventIfNotNull(getActivity(),
							"Friends", "点击添加私密号码行事件", null, 0L);
				}
			} else if (fIndex > friendList.size() + inviteFriends.size() + 1 + phoneBeans.size() + 1 && fIndex <= (friendList.size() + inviteFriends.size() + 1 + phoneBeans.size() + 1 + contactsList.size()) ) {
				Intent innerIntent = new Intent(getActivity(),
						PrivateContactDetailActivity.class);
				// contactsList is reloaded from AppState before indexing, and an empty or null
				// list ends the tap.
				contactsList = AppState.getInstance().getPhoneNumbers();
				if (contactsList == null || contactsList.isEmpty()) {
					return;
				}
				if (hiddenMode) {
					if(hiddenContactList != null && fIndex > hiddenContactList.size() - 1){
						return;
					}
					// In hidden mode the contact is read from hiddenContactList and must still be
					// found in contactsList by its id.
					Contact contact = hiddenContactList.get(fIndex);
					if(contact != null && contactsList.getById(contact.contactId) != null){
						innerIntent.putExtra("contacts_id", contact.contactId);
						innerIntent.putExtra("contacts_from", contact.isLocal);
						Logger.error("FriendFragment", "start ContactsDetailsShowActivity1 from friendactivity.contact, hidden");
					} else {
						return;
					}
				} else {
					filteredContacts.clear();
					appendContacts(contactsList);
					// For example, with 3 friends, 2 invites and 1 number, fIndex 9 gives 9 - 3 -
					// 1 - 2 - 1 - 1 - 1 = 0, the first contact.
					int index = fIndex - friendList.size() - 1 - inviteFriends.size() - 1 - phoneBeans.size() - 1;
					if(index > filteredContacts.size() - 1){
						return;
					}
					Contact contact = filteredContacts.get(index);

					if(contact != null && contactsList.getById(contact.contactId) != null){
						innerIntent.putExtra("contacts_id", contact.contactId);
						innerIntent.putExtra("contacts_from", contact.isLocal);
						Logger.error("FriendFragment", "start ContactsDetailsShowActivity1 from friendactivity.contact search , hidden");
					} else {
						return;
					}
				}

				startActivityForResult(innerIntent, requestCodeContactDetail);
				overrideTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else if (fIndex == friendList.size() + inviteFriends.size() + 1 + phoneBeans.size() + 1 + contactsList.size() + 1) {// create contacts
				Intent intent = new Intent(getActivity(),
						PullInContactsActivity.class);
				intent.putExtra("isVisible", false);
				startActivityForResult(intent, requestCodePullInContacts);

				GaReporter.logEventIfNotNull(getActivity(),
						"Friends", "添加私密联系人事件", null, 0L);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Positions from friendList.size() + 2 to friendList.size() + 1 + friendLookup.size() are
		// taken as history rows; the friend is looked up by the row's userId, and returning true
		// consumes the long press.
		int historySize = friendLookup.size();
		if (adapterView.getId() == R.id.friends_listView) {
			if (i > friendList.size() + 1
					&& i <= friendList.size() + 1
					+ historySize) {

				FriendAdapter.ViewHolder viewHolder = (FriendAdapter.ViewHolder) view.getTag();
				long userId = viewHolder.userId;
				Friend friend = friendLookup.getFriendById(userId);
				if (friend != null) {
					HistoryBean historyBean = friend.historyBean;
					String callee = historyBean.alias;
					String displayName = historyBean.getDisplayLabel();
					showDeleteHistoryDialog(callee, displayName);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * When requestPermission returns false the call stops; the PhoneNumberCallback receives the
	 * same number and bean.
	 */
	public final void startPrivateCall(String localPhone, PhoneBean phoneBean) {
		if (!requestPermission("FriendFragmentClickCall", "microphone", true, new String[]{
				Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_EXTERNAL_STORAGE}, new PhoneNumberCallback(this, localPhone, phoneBean))) {
			return;
		}
		// Nothing happens when TelviVexUtils reports a network error; otherwise the call screen
		// gets the target number with its country code, and the caller's number and country from
		// phoneBean.
		if (!TelviVexUtils.checkNetworkError(getActivity())) {
			Intent intent = new Intent(getActivity(), PrivateCallActivity.class);
			// Splits localPhone into a country code and the remaining digits. "86" and "+86" are
			// tested before "+1", and a bare leading "1" counts only when the language is English.
			// For example, "86123456" and "+86 123456" both give "86" and "123456"; "+15551234"
			// gives "1" and "5551234", as does "15551234" in English. Any other number keeps code
			// "86" and keeps all of its own digits.
			String targetCountryCode = "86";
			String targetPhone = "+86";
			String fakePhone = "";
			if (localPhone.startsWith(targetCountryCode)) {
				fakePhone = localPhone.substring(2, localPhone.length()).trim();
			} else if (localPhone.startsWith(targetPhone)) {
				fakePhone = localPhone.substring(3, localPhone.length())
						.trim();
			} else if (localPhone.startsWith("+1")) {
				targetCountryCode = "1";
				fakePhone = localPhone.substring(2, localPhone.length()).trim();
			} else {// not China
				if ("en".equals(ActivityStateUtil.getLanguage())
						&& localPhone.startsWith("1")) {
					targetCountryCode = "1";
					fakePhone = localPhone.substring(1, localPhone.length()).trim();
				} else {
					fakePhone = localPhone.trim();
				}
			}

			intent.putExtra("phoneNumber", targetCountryCode + fakePhone);
			intent.putExtra("targetCountryCode", targetCountryCode);
			intent.putExtra("localCountryCode", String.valueOf(phoneBean.countryCode));
			intent.putExtra("localNumber", phoneBean.phoneNumber);
			startActivity(intent);
		}
	}

	/**
	 * Holds the search row of the list header and opens contact search when it is tapped.
	 */
	public class SearchHeaderHolder {

		public RelativeLayout searchLayout;

		/** The fragment the header belongs to (its click listener reaches it through the holder). */
		public final FriendFragment outerFragment = FriendFragment.this;

		public SearchHeaderHolder(View headView) {
			searchLayout = (RelativeLayout) headView
					.findViewById(R.id.contacts_search_relativilayout);
			// Uses childRelativeLayout, so the holder can only be built after bindHeaderViews.
			childRelativeLayout.setOnClickListener(circleClickListener);
			searchLayout.setVisibility(View.VISIBLE);

			searchLayout.setOnClickListener(new OpenSearchContactListener(this, FriendFragment.this));
		}
	}

	/**
	 * Only on SDK levels above 4 are the animations passed on to FragmentResultHelper; below that
	 * nothing happens.
	 */
	public final void overrideTransition(int enterAnim, int exitAnim){
		if (Build.VERSION.SDK_INT > 4) {
			FragmentResultHelper resultHelper = new FragmentResultHelper(this);
			resultHelper.notifyResult(getActivity(), enterAnim, exitAnim);
		}
	}

	/**
	 * The pending message 555819301 is removed first so it cannot run after destruction.
	 */
	@Override
	public void onDestroy() {
		handler.removeMessages(555819301);
		super.onDestroy();
		if (friendAdapter != null) {
			friendAdapter.release();
		}
		destroyed = true;

		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, which happens when the fragment is destroyed before its first onResume.
		try {
			getActivity().unregisterReceiver(contactsReceiver);
		} catch (IllegalArgumentException e) {
		}
		AppState.isPaused = false;

		if (friendAdapter != null) {
			friendAdapter.recycle();
		}
	}

	/**
	 * Reloads AppState, contacts and phone numbers; the adapter is refreshed only if the first
	 * resume has already created it.
	 */
	@Override
	public void onPermissionDone() {
		Logger.info("FriendFragment", "onRestart()");

		appState.reloadState();
		contactsList = appState.getPhoneNumbers();
		phoneBeans = TelviVexTableOperation.getActivePhoneList(String.valueOf(AppState.getInstance().getUserId()));
		if (friendAdapter != null) {
			friendAdapter.refreshData(friendList, inviteFriends,
					false, contactsList, phoneBeans);
			friendAdapter.notifyDataSetChanged();
		}
	}

	public final void registerFriendRequestReceiver(){
		IntentFilter agreeFilter = new IntentFilter("action_guide_page_receive_friend_agree_request");
		getActivity().registerReceiver(friendRequestReceiver, agreeFilter);
	}

	/**
	 * Shows the user's public id and lists the pending requests with a new adapter on each call.
	 */
	public final void showRequestList(ArrayList<MessageRecord> recordList) {
		View rootView = getView();
		GaReporter.logEventIfNotNull(getActivity(),
				"Friends", "好友邀请等待界面", null, 0L);
		requestMeIdTextView = (TextView) rootView
				.findViewById(R.id.friend_request_me_id_textview);

		if (userProfile != null) {
			requestMeIdTextView.setText(getString(R.string.Key_6527_urid)
					+ userProfile.publicUserId);
		}
		requestListView = (ListView) rootView
				.findViewById(R.id.friend_request_listview);

		FriendRequestAdapter requestAdapter = new FriendRequestAdapter(recordList, getActivity());
		requestListView.setAdapter(requestAdapter);
		requestListView.setDivider(null);

		// The footer is added only when the list has none, so repeated calls do not stack footers.
		if (requestListView.getFooterViewsCount() == 0) {
			requestFooterView = getActivity().getLayoutInflater().inflate(
					R.layout.guide_page_friend_request_listview_footer, null);
			requestFooterView.findViewById(R.id.friend_request_add_friend_btn)
			.setOnClickListener(this);
			requestFooterView.findViewById(R.id.friend_request_footer_private_number_textview)
			.setOnClickListener(this);
			requestListView.addFooterView(requestFooterView);
		}
	}

	/**
	 * Showing requests hides guide page 3. Hiding them does nothing while guide page 3 is visible,
	 * so outerLayout2 and the guide stay on screen.
	 */
	public final void toggleRequestLayout(boolean hasRequest) {
		if (hasRequest) {
			outerLayout1.setVisibility(View.GONE);
			outerLayout2.setVisibility(View.VISIBLE);
			friendRequestLayout.setVisibility(View.VISIBLE);
			guidePage3Layout.setVisibility(View.GONE);
		} else {
			if (guidePage3Layout.getVisibility() == View.VISIBLE) {
				return;
			}
			outerLayout1.setVisibility(View.VISIBLE);
			outerLayout2.setVisibility(View.GONE);
		}
	}

	/**
	 * Each touch pushes message 555819301 another five seconds out, so it only arrives after five
	 * seconds with no touch; onPause removes it.
	 */
	@Override
	public boolean onUserTouch(MotionEvent event) {
		if (RemindCommentUtil.shouldRemindComment()){
			handler.removeMessages(555819301);
			handler.sendEmptyMessageDelayed(555819301, 5000L);
		}
		return super.onUserTouch(event);
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			getActivity().unregisterReceiver(friendRequestReceiver);
		} catch (IllegalArgumentException e){
		}
		// Pairs with registInstCallback in onResume, so client events reach this fragment only
		// while it is resumed.
		jucore.unRegistInstCallback();
		if (RemindCommentUtil.shouldRemindComment()){
			handler.removeMessages(555819301);
		}

		if (friendAdapter != null) {
			friendAdapter.pause();
		}
	}

	/**
	 * Registers the request receiver and the client callback before any refresh, so events sent
	 * during the refresh are received.
	 */
	@Override
	public void onResume(){
		super.onResume();
		Logger.info("FriendFragment", "FriendActivity onresume started");
		registerFriendRequestReceiver();

		updateMyProfileViews();

		clientCallback.registHandler(handler);
		jucore.registInstCallback(clientCallback);

		// hiddenMode starts false, so this cannot run on the first resume, before the adapter
		// exists.
		if (hiddenMode) {
			refreshList();
		}

		if (firstResume) {
			initFriendData();
			firstResume = false;
		} else {
			// Skipped once after the pull-in-contacts result clears needsRefresh; otherwise the
			// invite list is reloaded and the request layout decided as in initFriendData.
			if (needsRefresh) {
				hideSearchHeader();
				needsRefresh = true;
				Logger.info("FriendFragment", "FriendActivity SettingTableOperation.getBooleanSetting started");
				SettingDatabase.getBooleanSetting("InNOFriend", getActivity());
				Logger.info("FriendFragment", "FriendActivity SettingTableOperation.getBooleanSetting ended");
				inviteFriends = appState.getGroups();
				if (!AlertHelper.isLinkedAccount() && !AlertHelper.isAccountPending()) {
					if (inviteFriends != null && inviteFriends.size() == 0) {
						noFriendLayout.setVisibility(View.GONE);
						loadFriendRequests();
					} else {
						noFriendLayout.setVisibility(View.GONE);
						toggleRequestLayout(false);
					}
				} else {
					noFriendLayout.setVisibility(View.GONE);
					toggleRequestLayout(false);
				}
			}

			applyDeactivatedState();
			// Reset after every later resume, so each skip applies to one resume only.
			needsRefresh = true;
		}

		// RefreshFriendsRunnable runs two seconds after each resume.
		handler.postDelayed(new RefreshFriendsRunnable(this), 2000L);
		uploadMyProfile();

		if (friendAdapter != null) {
			friendAdapter.resume();
		}

		checkTradeStatus();

		// Any saved contact hides the request layout, overriding what the steps above chose.
		if(contactsList != null && contactsList.size() > 0){
			noFriendLayout.setVisibility(View.GONE);
			toggleRequestLayout(false);
		}

		// The super-password alert opens on resume whenever AlertHelper asks for it, with a close
		// button.
		if(AlertHelper.needsSuperPasswordAlert(getActivity())){
			Intent setSuperPasswordIntent = new Intent(getActivity(),
					SetSuperPasswordAlertActivity.class);
			setSuperPasswordIntent.putExtra("showCloseBtn", true);
			startActivity(setSuperPasswordIntent);
		}
	}

	/**
	 * Routes seven actions to contactsReceiver: the friends-data filter carries two extra order
	 * and phone-number actions.
	 */
	public final void registerFriendReceivers(){
		IntentFilter friendFilter = new IntentFilter(BroadcastActions.actionUpdateFriendsData);
		IntentFilter deactivateFilter = new IntentFilter(BroadcastActions.actionBeDeactivated);

		IntentFilter avatarFilter = new IntentFilter(BroadcastActions.actionUpdateFriendsAvatar);

		IntentFilter privateContactSyncFilter = new IntentFilter(BroadcastActions.actionUpdatePrivateContactInfo);

		IntentFilter filter = new IntentFilter(BroadcastActions.actionUpdateInvitatefriendData);

		IntentFilter updateCircleNewMessageFilter = new IntentFilter(
				BroadcastActions.actionUpdateCircleNewData);

		getActivity().registerReceiver(contactsReceiver, updateCircleNewMessageFilter);
		getActivity().registerReceiver(contactsReceiver, filter);
		getActivity().registerReceiver(contactsReceiver, avatarFilter);
		getActivity().registerReceiver(contactsReceiver, privateContactSyncFilter);

		friendFilter.addAction("ws.cysano.im.model.constant.GET_ORDER_RESULT");
		friendFilter.addAction("ws.cysano.im.model.constant.REFRESH_PHONE_NUMBER");
		getActivity().registerReceiver(contactsReceiver, friendFilter);
		getActivity().registerReceiver(contactsReceiver, deactivateFilter);

		IntentFilter pageViewChangeFilter = new IntentFilter("action_guide_page_friend_view_change");
		getActivity().registerReceiver(contactsReceiver, pageViewChangeFilter);
	}

	/**
	 * Appends without clearing, and ignores a null list.
	 */
	public final void appendContacts(ContactList contactList){
		if(contactList != null){
			filteredContacts.addAll(contactList);
		}
	}

	/**
	 * Caches the list dialog and its listener across calls; item 0 deletes the history entry and
	 * item 1 cancels.
	 */
	public final void showDeleteHistoryDialog(final String callee, final String displayName) {
		pendingDeleteCallee = callee;
		String[] items = new String[] { getString(R.string.private_dialog_message_delete_history, displayName), getString(R.string.cancel) };
		if(historyDialog == null){
			historyDialog = new ListAlertBuilder(getActivity(), new DeleteHistoryListener());
		}
		historyDialog.showItems(items);
		historyDialog.show();
	}

	/**
	 * Deletes the history entry named by pendingDeleteCallee for the current user, and reloads the
	 * lists only when the delete reports success.
	 */
	private class DeleteHistoryListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			if (i == 0) {
				Logger.info("FriendFragment", " DeleteListener == callee:" + pendingDeleteCallee);
				boolean isDeleted = HistoryDao.deleteHistory(String.valueOf(AppState
						.getInstance().getUserId()), pendingDeleteCallee);
				if (isDeleted) {
					callReloadFriendLists(FriendFragment.this);
				}
			}
		}
	}

	/**
	 * Like startPrivateCall it stops when permission is still needed; the callee number and
	 * country come from pendingPrivateFriend's historyBean, and the caller's number from the
	 * phone_item extra.
	 */
	public final void startPrivateCallFromPicker(Intent data){
		if (!requestPermission("FriendFragmentClickCall1", "microphone", true, new String[]{
				Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_EXTERNAL_STORAGE}, new AddFriendCallback(this, data))) {
			return;
		}
		PhoneBean localPhone = (PhoneBean) data
				.getParcelableExtra("phone_item");
		pendingIntent = new Intent(getActivity(), PrivateCallActivity.class);
		pendingIntent.putExtra("phoneNumber",
				pendingPrivateFriend.historyBean.alias);
		pendingIntent.putExtra("targetCountryCode",
				String.valueOf(pendingPrivateFriend.historyBean.countryCode));
		pendingIntent.putExtra("localNumber",
				localPhone.phoneNumber);
		pendingIntent.putExtra("localCountryCode",
				String.valueOf(localPhone.countryCode));
		startActivity(pendingIntent);
	}

	/**
	 * Acts only when phoneBean is null, showing the id label directly followed by publicUserId and
	 * a name shortened by ellipsizeNickname.
	 */
	public final void showProfileHeader(PhoneBean phoneBean) {
		System.out.println("ShowProfile:" + (phoneBean == null));
		if (phoneBean == null) {
			idTextView.setText(getString(R.string.my_profile_kexin_id_tip)
					+ String.valueOf(userProfile.publicUserId));
			String fullName = userProfile.fullName;
			if (!DateTextUtil.isEmpty(fullName)) {
				String name = ellipsizeNickname(fullName);
				nameTextView.setText(name);
			} else {
				nameTextView.setText(getString(R.string.friends_me));
			}
		}
	}

	/**
	 * Copies one char at a time while the text, in the default charset (UTF-8 on Android), is at
	 * most 15 bytes. If it ends up longer, the last char becomes "...". For example,
	 * "abcdefghijklmnopq" gives "abcdefghijklmno...", while a name of exactly 15 ASCII chars is
	 * kept whole.
	 */
	public final String ellipsizeNickname(String orginalName) {
		String originName = orginalName;
		StringBuilder nickname = new StringBuilder();
		while (nickname.toString().getBytes().length <= 15 && originName.length() > 0) {
			nickname.append(originName.substring(0, 1));
			originName = originName.substring(1);
		}
		if (nickname.toString().getBytes().length > 15) {
			nickname = new StringBuilder(nickname.substring(0,
					nickname.length() - 1) + "...");
		}
		return nickname.toString();
	}

	/**
	 * Moves the user from the invite list to the friend cache and friend list, adds them on the
	 * server, sends the acceptance message and removes any matched-friend record; an unknown
	 * userId changes nothing.
	 */
	public final void acceptInviteFriend(long userId) {
		FriendList groups = AppState.getInstance().getGroups();
		Friend friend = groups.getFriendByUserId(userId);
		if (friend == null) {
			return;
		}
		groups.removeFriend(friend, getActivity());
		UserProfile profile = AppState.getInstance().getAccount();
		friend.isInviteFriend = false;
		AppState.getInstance().getFriendCache().addFriend(friend);
		AppState.getInstance().getFriends().addFriend(friend, getActivity());
		Vector<UserItem> userItems = new Vector<UserItem>();
		UserItem item = new UserItem();
		item.displayName = friend.getName();
		item.userId = friend.userId;
		item.publicUserID = friend.kID;
		userItems.add(item);
		Jucore.getInstance().getClientInstance().AddToFriendList(0L, 0, userItems);
		// profile meta sent to the new friend
		FriendMetaBuilder metaBuilder = new FriendMetaBuilder();
		metaBuilder.setAccepted(true);
		metaBuilder.setHeadImageUrl(profile.headImageUrl);
		metaBuilder.setSignature(profile.signature);
		metaBuilder.setNickName(profile.fullName);
		metaBuilder.setPublicUserId(profile.publicUserId);
		metaBuilder.setUserId(profile.userId);
		metaBuilder.setProtocolVersion("1_3_1");
		metaBuilder.setClientVersion("1_4_1");
		metaBuilder.setCapabilityVersion("1_5_1");
		metaBuilder.setStatus(0);
		DtMessage message = new DtMessage();
		message.enumMsgType = 10;
		message.msgSubType = 66;
		message.msgContentLen = 0L;
		message.pUTF8_Content = null;
		// A NUL byte is appended before encoding, so msgMetaLen counts it: meta "abc" gives four
		// bytes.
		message.pUTF8_Meta = (metaBuilder.buildMeta() + "\0").getBytes();
		message.msgMetaLen = message.pUTF8_Meta.length;
		message.msgId = Jucore.getInstance().getMessageInstance().AllocMessageID();
		Jucore.getInstance().getMessageInstance().SendMsgToUser(friend.userId, message, 768, true);
		// The matched-friend record is deleted only when it exists in the stored matched list.
		if (Friend.getMatchedFriendByUserId(MatchedFriendDao.getMatchedFriends(AppState.getInstance().getUserId(), getActivity()), friend.userId) != null) {
			MatchedFriendDao.deleteMatchedFriend(friend.userId, getActivity());
		}
	}

}
