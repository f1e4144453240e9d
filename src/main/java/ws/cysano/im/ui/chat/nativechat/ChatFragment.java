/*
 * Drives the conversation list screen: it loads chat groups from local tables, adds one secretary
 * entry when there is one, feeds them to a ChatListAdapter and switches between guide, empty,
 * single-item and normal layouts. onActivityCreated builds the views, takes the Jucore client
 * instance and registers one broadcast receiver for nine actions. onStart binds the core service
 * and onStop unbinds it, while onResume rebuilds everything through refreshAll. Timed and event
 * work arrives as messages on SoftHandler: a full or search reload, connection-banner updates,
 * selection counting, search-header toggling and re-enabling the camera. The static accessors and
 * setters give callers holding a fragment reference access to its fields and methods.
 */
package ws.cysano.im.ui.chat.nativechat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.analytics.AnalyticsTracker;
import app.analytics.GaReporter;
import app.broadcast.BroadcastActions;
import app.broadcast.Lockouter;
import app.core.ActivityStack;
import app.core.AppState;
import app.core.account.AccountConstants;
import app.core.AlertHelper;
import app.chat.ChatGroupMessageEntry;
import app.chat.ChatGroupMessageList;
import app.group.session.MessageRecord;
import app.core.main.logic.group.cache.store.ChatGroupCache;
import app.guide.ConsentText;
import app.profile.ProfileRecord;
import app.profile.UserProfile;
import app.telvivex.db.AlbumDataTableOperation;
import app.telvivex.db.AlbumManager;
import app.telvivex.db.ChatGroupDao;
import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.ChatStore;
import app.telvivex.db.SettingDatabase;
import app.chat.adapter.ChatListAdapter;
import app.ui.country.PhoneNumbers;
import app.chat.crypto.ChatFilePaths;
import app.client.core.ui.chat.circle.GroupDeleter;
import app.chat.emoticon.DateUtils2;
import app.chat.emoticon.PhotoSaver;
import app.chat.listener.ChatBroadcastReceiver;
import app.chat.listener.ChatFragmentClickListener;
import app.chat.listener.ChatFragmentItemLongClickListener;
import app.chat.listener.ChatMenuDialogListener;
import app.chat.listener.DeleteMessageConfirmListener;
import app.chat.listener.ForwardDialogListener;
import app.chat.listener.FragmentConfirmListener;
import app.chat.listener.FragmentGroupConfirmListener;
import app.chat.listener.FragmentItemClickListener;
import app.chat.listener.FragmentMessageSyncRunnable;
import app.chat.listener.FragmentServiceConnection;
import app.chat.listener.GroupClickListener;
import app.ui.chat.lock.AppLockController;
import app.chat.secretary.ui.SecretaryItem;
import app.chat.secretary.ui.SecretaryMessageMapper;
import app.chat.sync.ChatFileSync;
import app.ui.dialog2.CustomDialog;
import k.a.a.l.guide.ChatGuidePager;
import app.util.FileUtils;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.albums.ReceivedActivity;
import ws.cysano.im.ui.chat.secretary.SecretaryListViewActivity;
import ws.cysano.im.ui.friends.AddFriendActivity;
import ws.cysano.im.ui.friends.MsgChooseFriendActivity;
import ws.cysano.im.ui.guide_page.GuidePageFriendRequestActivity;
import ws.cysano.im.ui.guide_page_new.GuidePageChooseContactsActivity;
import ws.cysano.im.ui.login_registe.SetupActivity;
import ws.cysano.im.ui.match.MatchFriendActivity;
import ws.cysano.im.ui.my_account.SetSuperPasswordAlertActivity;
import ws.cysano.im.ui.telvivex.PrivateCallActivity;
import ws.cysano.im.ui.view.BaseFragment;
import ws.cysano.im.ui.view.StretchListView;
import ws.cysano.sentry.R;

public class ChatFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "ChatFragment";
	public MainActivity mainActivity;
	public StretchListView listView;
	public View headerView;
	public ImageButton writeButton;
	public TextView receivedButton;
	public TextView sentButton;
	public RelativeLayout firstLayout;
	public RelativeLayout noFirstLayout;
	public RelativeLayout firstItemLayout;
	public Button firstInfoButton;
	public RelativeLayout searchLayout;
	public LinearLayout sendReceiveLayout;
	public ImageView blankImage;
	public GridView gridView;
	public ImageButton cameraButton;
	public ChatListAdapter adapter;
	public TextView itemTimeText;
	public TextView itemCountText;
	public TextView itemMessageText;
	public ProfileRecord account;
	/**
	 * Rows shown in the list. It stays null until loadGroups runs, and handler message 1 replaces
	 * it wholesale.
	 */
	public List<ChatGroupMessageEntry> chatGroups = null;
	/**
	 * Unread counts keyed by group id. The key -1 holds the secretary unread count, which
	 * computeUnreadCount writes.
	 */
	public HashMap<Integer, Integer> groupCounts;
	public AppState session;

	/**
	 * When true, the next full reload (message 1) clears the adapter selection and broadcasts the
	 * exit-edit and selection-cleared actions. Most layout paths reset it to false.
	 */
	public boolean firstShown = false;
	public long searchMsgId;
	public String searchContent;

	/**
	 * Read through isResumedOf. When true, message 1 reloads rows by searching for searchContent
	 * instead of doing a full reload.
	 */
	public boolean pendingRefresh = false;
	public boolean initialized = false;
	/**
	 * Gates onCameraClick. A RESULT_OK from request 1 clears it, and handler message 6 sets it
	 * back to true 2000 ms later.
	 */
	public boolean needsReload = true;
	/**
	 * Ensures the guide-shown setting is written at most once for each fragment instance.
	 */
	public boolean firstVisit = true;

	/**
	 * Receives every internal message. It is also handed to the list view, the adapter and the
	 * client callback.
	 */
	public Handler handler = new SoftHandler(this);
	public BroadcastReceiver receiver = new ChatBroadcastReceiver(this);
	public Intent serviceIntent;
	public ServiceConnection serviceConnection;
	public CMCoreService.ListenerBinder coreBinder;
	public Jucore jucore;
	public IClientInstance clientInstance;

	/**
	 * Photo paths returned by PhotoSaver.requestPhoto. sendPhotoToFriends uses them when result
	 * 65280 arrives.
	 */
	public ChatFilePaths pendingPhoto = null;
	/**
	 * Holds session.getUserId() after setupList. It is passed to PhotoSaver and stored as
	 * authorityId on new album rows.
	 */
	public int albumType = 0;
	public int screenShort = 0;
	public int screenLong = 0;
	/**
	 * Reused list that holds exactly one AlbumData after a photo is taken. It is sent as the
	 * "datas" extra to the friend chooser and then to the chat list.
	 */
	public ArrayList<AlbumData> photoAlbums;
	public RelativeLayout connectingLayout;
	public TextView connectingTitle;
	public ProgressBar connectingBar;
	public RelativeLayout firstInfoLayout;
	public RelativeLayout masterPasswordLayout;
	/**
	 * Built lazily by showNetworkError and reused for every later disconnect.
	 */
	public CustomDialog warningDialog;
	public RelativeLayout outerLayout;
	public RelativeLayout emptyLayout;
	public ViewStub emptyStub;
	public ChatGuidePager guideView;
	public RelativeLayout guideLayout;
	public ViewStub guideStub;
	public MyClientInstCallback clientCallback;
	/**
	 * Session account, queried by refreshAll for the deactivated state.
	 */
	public UserProfile groupFilter;
	/**
	 * Snapshot of the adapter selection, taken by handler message 3.
	 */
	public ConcurrentHashMap<Integer, ChatGroupMessageEntry> chatMap;

	/**
	 * Most recent long-press menu. createLongClickDialog returns it.
	 */
	public AlertDialog actionDialog;

	/**
	 * The fragment takes no arguments, so an empty Bundle is attached.
	 */
	public static ChatFragment newInstance() {
		final Bundle args = new Bundle();
		final ChatFragment fragment = new ChatFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public static void requestRefreshOf(ChatFragment fragment) {
		fragment.requestRefresh();
	}

	public static ChatListAdapter getEntryAdapter(ChatFragment fragment) {
		return fragment.adapter;
	}

	public static void sendRefreshMessageOf(ChatFragment fragment) {
		fragment.sendRefreshMessage();
	}

	public static AppState getSessionOf(ChatFragment fragment) {
		return fragment.session;
	}

	/**
	 * Returns pendingRefresh, not any lifecycle state. Message 1 uses the value to choose between
	 * a search and a full reload.
	 */
	public static boolean isResumedOf(ChatFragment fragment) {
		return fragment.pendingRefresh;
	}

	public static List<ChatGroupMessageEntry> getChatGroupsOf(ChatFragment fragment) {
		return fragment.chatGroups;
	}

	public static String getSearchContentOf(ChatFragment fragment) {
		return fragment.searchContent;
	}

	public static void disableComposeOf(ChatFragment fragment) {
		fragment.disableCompose();
	}

	public static ProfileRecord getAccountOf(ChatFragment fragment) {
		return fragment.account;
	}

	public static HashMap<Integer, Integer> getGroupCountsOf(ChatFragment fragment) {
		return fragment.groupCounts;
	}

	public static void insertPendingGroupOf(ChatFragment fragment) {
		fragment.insertPendingGroup();
	}

	public static void refreshEmptyStateOf(ChatFragment fragment) {
		fragment.refreshEmptyState();
	}

	public static void onCameraClickOf(ChatFragment fragment) {
		fragment.onCameraClick();
	}

	public static int computeModeOf(ChatFragment fragment) {
		return fragment.computeMode();
	}

	public static ImageButton getWriteButtonOf(ChatFragment fragment) {
		return fragment.writeButton;
	}

	public static CMCoreService.ListenerBinder getCoreBinderOf(ChatFragment fragment) {
		return fragment.coreBinder;
	}

	public static Handler getHandlerOf(ChatFragment fragment) {
		return fragment.handler;
	}

	public static boolean isFirstShown(ChatFragment fragment) {
		return fragment.firstShown;
	}

	public static void openChatListOf(ChatFragment fragment, ChatGroup group, boolean bIsSearch, long searchMessageId) {
		fragment.openChatList(group, bIsSearch, searchMessageId);
	}

	public static void onSelectedCountChangedOf(ChatFragment fragment, int count) {
		fragment.onSelectedCountChanged(count);
	}

	public static void onConnectionStateOf(ChatFragment fragment, int mode) {
		fragment.onConnectionState(mode);
	}

	/**
	 * Each static setter returns the value it assigned, so a call can sit inside an expression.
	 */
	public static long setSearchMsgId(ChatFragment fragment, long searchMsgId) {
		fragment.searchMsgId = searchMsgId;
		return searchMsgId;
	}

	public static void setGuideVisibleOf(ChatFragment fragment, boolean visible) {
		fragment.setGuideVisible(visible);
	}

	public static boolean setFirstShown(ChatFragment fragment, boolean firstShown) {
		fragment.firstShown = firstShown;
		return firstShown;
	}

	public static void showDeleteConfirmOf(ChatFragment fragment, ChatGroupMessageEntry chatMesEntry, String contentMsg) {
		fragment.showDeleteConfirm(chatMesEntry, contentMsg);
	}

	public static void callGroupOf(ChatFragment fragment, ChatGroupMessageEntry chatMesEntry) {
		fragment.callGroup(chatMesEntry);
	}

	public static void deleteGroupOf(ChatFragment fragment, int groupId) {
		fragment.deleteGroup(groupId);
	}

	public static List<ChatGroupMessageEntry> setChatGroups(ChatFragment fragment, List<ChatGroupMessageEntry> chatGroups) {
		fragment.chatGroups = chatGroups;
		return chatGroups;
	}

	public static HashMap<Integer, Integer> setGroupCounts(ChatFragment fragment, HashMap<Integer, Integer> groupCounts) {
		fragment.groupCounts = groupCounts;
		return groupCounts;
	}

	public static boolean setNeedsReload(ChatFragment fragment, boolean needsReload) {
		fragment.needsReload = needsReload;
		return needsReload;
	}

	public static CMCoreService.ListenerBinder setCoreBinder(ChatFragment fragment, CMCoreService.ListenerBinder coreBinder) {
		fragment.coreBinder = coreBinder;
		return coreBinder;
	}

	/**
	 * Order matters here. session must exist before initViews, which reads session.getGridView().
	 * clientCallback is created by initJucore before refreshAll registers it in onResume. The
	 * receiver is registered only after the views and client objects exist.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		session = AppState.getInstance(getActivity());
		initViews();

		initJucore();
		registerReceivers();
		AppLockController.checkLock();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 comes from openChatList and from the photo forward in case 9. Request 9 comes
		// from the friend chooser opened by sendPhotoToFriends. Request 65280 is the camera
		// launched by onCameraClick.
		switch (requestCode) {
		case 1:
			if (Activity.RESULT_OK == resultCode) {
				if (handler != null) {
					// Blocks the camera button for 2 s after a chat returns OK. Message 6 restores
					// needsReload when the delay ends.
					needsReload = false;
					handler.sendEmptyMessageDelayed(6, 2000L);
				}
			}
			break;
		case 9: // from resend photo
			if (data == null || resultCode != Activity.RESULT_OK) {
				break;
			}
			// Retargets the chooser's result intent to the chat list, so the chosen group extras
			// travel with it. The group extras are read and put back, so a missing groupType is
			// written explicitly as 0.
			data.setClass(getActivity(), ChatListViewActivity.class);
			data.putExtra("albumType", "5");
			data.putParcelableArrayListExtra("datas", photoAlbums);
			int groupType = data.getIntExtra("groupType", 0);
			String groupId = data.getStringExtra("groupId");
			String groupName = data.getStringExtra("groupName");
			data.putExtra("groupType", groupType);
			data.putExtra("groupId", groupId);
			data.putExtra("groupName", groupName);
			startActivityForResult(data, 1);
			break;
		case 65280: // from take photo
			// Undoes the false set in onCameraClick whatever the camera result was.
			Lockouter.needLockInBackground = true;
			if (resultCode == Activity.RESULT_OK) {
				// Without paths from requestPhoto there is nothing to save, so no album row or
				// forward happens.
				if (pendingPhoto == null) {
					break;
				}
				sendPhotoToFriends();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = (MainActivity) activity;
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.messages_camera_btn:
			onCameraClick();
			break;

		case R.id.messages_search_relativelayout:
			startActivity(new Intent(getActivity(), ChatActivitySearchActivity.class));
			break;

		case R.id.messages_write_btn:
			Intent intent = new Intent(getActivity(), MsgChooseFriendActivity.class);
			intent.putExtra("needMixGroupEntry", true);
			startActivity(intent);
			// Clearing firstShown here stops the next reload from wiping the selection and
			// broadcasting exit-edit mode.
			firstShown = false;
			break;

		case R.id.msg_first_info_4_button:
			// If the guide is hidden or was skipped, this opens the friend chooser. Otherwise it
			// opens the pending friend-request page when any requests exist, or else the
			// contact-choosing guide.
			if (AlertHelper.isGuideHidden() || AlertHelper.hasSkippedGuide()) {
				Intent mIntent = new Intent(getActivity(), MsgChooseFriendActivity.class);
				mIntent.putExtra("needMixGroupEntry", true);
				startActivity(mIntent);
			} else {
				ArrayList<MessageRecord> friendRequests = AlertHelper.getFriendRequests();
				if (friendRequests != null && friendRequests.size() > 0) {
					Intent friendRequestIntent = new Intent(getActivity(), GuidePageFriendRequestActivity.class);
					friendRequestIntent.putExtra("showBackBtn", true);
					startActivity(friendRequestIntent);
				} else {
					startActivity(new Intent(getActivity(), GuidePageChooseContactsActivity.class));
				}
			}
			firstShown = false;
			break;

		case R.id.friends_deactivated_activation_button:
			openSetup();
			break;
		case R.id.chat_activity_my_received_btn:
			// Each button opens ReceivedActivity only when hasStorageAccess returns true. Received
			// passes entry 1 and sent passes entry 2.
			if (FileUtils.hasStorageAccess(getActivity(), true)) {
				Intent i = new Intent();
				i.putExtra("entry", 1);
				i.setClass(getActivity(), ReceivedActivity.class);
				startActivity(i);
			}

			break;
		case R.id.chat_activity_my_sent_btn:
			if (FileUtils.hasStorageAccess(getActivity(), true)) {
				Intent receivedIntent = new Intent();
				receivedIntent.putExtra("entry", 2);
				receivedIntent.setClass(getActivity(), ReceivedActivity.class);
				startActivity(receivedIntent);
			}
			break;
		case R.id.chat_btn_delete:
			deleteSelectedGroups();
			break;
		case R.id.no_friend_add_btn:
			startActivity(new Intent(getActivity(), AddFriendActivity.class));
			break;
		case R.id.set_master_password_relative:
			Intent intentWarning = new Intent(getActivity(), SetSuperPasswordAlertActivity.class);
			intentWarning.putExtra("showCloseBtn", true);
			startActivity(intentWarning);
			GaReporter.logEventIfNotNull(getActivity(), "master password", "click red text guide from chatactivity", null, 0L);
			break;

		case R.id.message_item_layout:
			startActivity(new Intent(getActivity(), SecretaryListViewActivity.class));
			break;

		case R.id.chat_match_friend_rl:
			AnalyticsTracker.logSimpleEvent("match_friend_ad", "message_view_match_friend_enter");
			if (getActivity() != null) {
				MatchFriendActivity.launch(getActivity());
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Holds the fragment through a SoftReference, so queued or delayed messages do not keep it
	 * reachable. A message is dropped when the referent is gone, the fragment is being removed or
	 * it is detached from its activity.
	 */
	private static class SoftHandler extends Handler {
		public SoftReference<ChatFragment> fragmentRef;

		public SoftHandler(ChatFragment fragment) {
			this.fragmentRef = new SoftReference<ChatFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ChatFragment thisFragment = fragmentRef.get();
			if (thisFragment == null || thisFragment.isRemoving() || thisFragment.getActivity() == null)
				return;

			switch (msg.what) {
			case 1:
				if (isResumedOf(thisFragment)) {
					// Search path: the rows are replaced by matches for searchContent, and counts
					// and the secretary entry are left untouched.
					setChatGroups(thisFragment, ChatGroupMessageTable.searchMessages(thisFragment.getActivity(), getSearchContentOf(thisFragment)));
					getEntryAdapter(thisFragment).setGroups(getChatGroupsOf(thisFragment));
					getEntryAdapter(thisFragment).notifyDataSetChanged();
				} else {
					// A full reload needs the account id for the message list, so it is skipped
					// until refreshAll has set account.
					if (getAccountOf(thisFragment) == null) {
						break;
					}
					// Same data as loadGroups. The join-table rows come first, then the entries
					// that are not soft-deleted are appended.
					setChatGroups(thisFragment, ChatGroupMessageTable.getMessagesFromJoinTable(thisFragment.getActivity().getApplicationContext()));
					List<ChatGroupMessageEntry> mixEntrys = ChatGroupMessageTable.getMessagesNotSoftDeleted(thisFragment.getActivity().getApplicationContext());
					getChatGroupsOf(thisFragment).addAll(mixEntrys);

					ChatGroupMessageList messageList = new ChatGroupMessageList();
					messageList.loadMessagesOfType(thisFragment.getActivity(), getAccountOf(thisFragment).recordId);
					// Counts must be replaced before insertPendingGroupOf, because that call
					// writes the secretary count under key -1 into this map.
					setGroupCounts(thisFragment, ChatGroupMessageTable.getUnreadCountsByGroup(thisFragment.getActivity()));
					getEntryAdapter(thisFragment).setGroupCounts(getGroupCountsOf(thisFragment));
					insertPendingGroupOf(thisFragment);
					// An empty map is used because an explicit selection reset must reach the
					// adapter and the listening screens.
					if (isFirstShown(thisFragment)) {
						getEntryAdapter(thisFragment).setSelectedItems(new ConcurrentHashMap<Integer, ChatGroupMessageEntry>());
						onSelectedCountChangedOf(thisFragment, 0);
						BroadcastActions.sendBroadcast(BroadcastActions.EXIT_EDIT_MODE, thisFragment.getActivity());
						BroadcastActions.sendBroadcast(BroadcastActions.CHAT_SELECTION_CLEARED, thisFragment.getActivity());
					}

					// Runs before the adapter gets the new list, so the layout matches the row
					// count. For example, 0 rows shows the guide and 1 row of type 50 shows the
					// single-item layout.
					refreshEmptyStateOf(thisFragment);
					getEntryAdapter(thisFragment).setMessageList(messageList);
					getEntryAdapter(thisFragment).setGroups(getChatGroupsOf(thisFragment));
					getEntryAdapter(thisFragment).notifyDataSetChanged();
				}
				break;
			case 100000:
				// Both codes recompute the banner from session state. 555819300 is scheduled 5000
				// ms after each registerCallbacks.
				onConnectionStateOf(thisFragment, computeModeOf(thisFragment));
				break;
			case 555819300:
				onConnectionStateOf(thisFragment, computeModeOf(thisFragment));
				break;
			case 3:
				// Counts keys whose entry is still present when read. A key removed between
				// keySet() and get() is not counted.
				thisFragment.chatMap = getEntryAdapter(thisFragment).getSelectedItems();
				int count = 0;
				Set<Integer> keys = thisFragment.chatMap.keySet();
				for (Integer id : keys) {
					ChatGroupMessageEntry groupEntry = thisFragment.chatMap.get(id);
					if (groupEntry != null) {
						count++;
					}
				}
				onSelectedCountChangedOf(thisFragment, count);
				break;
			case 4:
				thisFragment.showSearchLayout();
				break;
			case 5:
				thisFragment.hideSearchLayout();
				break;
			case 6:
				// Fires 2000 ms after a chat returns OK, and lets onCameraClick launch the camera
				// again.
				setNeedsReload(thisFragment, true);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs after the camera returns OK. It saves the photo at the current screen size, records it
	 * as a single album entry with albumType 1 and authorityId equal to the user id, then forwards
	 * it. When the user has at least one friend, the chooser opens with request 9, which leads
	 * back into onActivityResult. Otherwise a warning dialog with one button is shown.
	 */
	public final void sendPhotoToFriends() {
		// isValid is only logged, and the album record below is written whatever value it holds.
		boolean isValid = PhotoSaver.savePhoto(getActivity(), screenLong, screenShort, albumType, pendingPhoto, false);
		Logger.info(TAG, "Taking photo,then save photo isValid = " + isValid);

		AlbumData data = new AlbumData(); // add to database
		data.imageUrl = pendingPhoto.photoDataName;
		data.sendOtherFlag = 0;
		data.albumType = 1;
		data.deleteTimeFlag = 0;
		data.authorityId = albumType;
		// The list is cleared first, so only this photo is forwarded even though the list object
		// is reused.
		photoAlbums.clear();
		photoAlbums.add(data);

		saveAlbumData(data);
		if (AppState.getCurrent().getFriends().size() > 0) {// send to friends
			Intent intent = new Intent(getActivity(), MsgChooseFriendActivity.class);
			intent.putExtra("from", "ChatActivity");
			intent.putParcelableArrayListExtra("datas", photoAlbums);
			startActivityForResult(intent, 9);
		} else {
			CustomDialog warnDia = new CustomDialog(getActivity());
			warnDia.setTitle(R.string.warning);
			warnDia.showMessageResource(R.string.any_cysano_friends_photos);
			warnDia.showSingleButton(R.string.ok, new ChatFragmentClickListener(this));
			warnDia.show();
		}
	}

	/**
	 * Only builds and configures the dialog. showDisconnectDialog decides when to show it.
	 */
	public final void showNetworkError() {
		warningDialog = new CustomDialog(getActivity());
		warningDialog.setTitle(R.string.net_error_title);
		warningDialog.showMessageResource(R.string.friends_disconnected);
		warningDialog.showSingleButton(R.string.ok, null);
	}

	public final void showDisconnectDialog() {
		// disconnectTipShown is set by onConnectionState mode 3 and cleared by mode 1, so the
		// dialog appears at most once per disconnect.
		if (session.disconnectTipShown) {
			return;
		}
		if (warningDialog == null) {
			showNetworkError();
		}
		// Showing while the activity is finishing is skipped, as is showing a second time.
		if (!warningDialog.isShowing() && !getActivity().isFinishing()) {
			warningDialog.show();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rotation swaps width and height, so the short and long sides are recomputed for later
		// photo saves.
		computeScreenSize();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_messages, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			try {
				// unregisterReceiver throws IllegalArgumentException when the receiver is not
				// registered. That case is swallowed, and receiver is nulled only after a
				// successful unregister.
				getActivity().unregisterReceiver(receiver);
				receiver = null;
			} catch (IllegalArgumentException e) {
			}
		}
		if (adapter != null) {
			adapter.release();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adapter != null) {
			adapter.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshAll();
	}

	@Override
	public void onStart() {
		super.onStart();
		// A fresh intent and connection are built on every start. onStop unbinds the connection
		// created here.
		createServiceConnection();
		bindCoreService();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (coreBinder != null) {
			// The listener is detached before unbinding, so callbacks stop reaching a stopped
			// fragment.
			coreBinder.setListener(null);
		}
		unbindCoreService();
		firstShown = false;
	}

	public final void initJucore() {
		jucore = Jucore.getInstance();
		clientInstance = jucore.getClientInstance();
		// The callback is registered with the handler and with jucore later, in registerCallbacks
		// on each resume.
		clientCallback = new MyClientInstCallback(getActivity());
	}

	/**
	 * A ViewStub can be inflated only once, so the first call inflates it and later calls only
	 * make the inflated layout visible.
	 */
	public final void showEmptyView() {
		if (emptyLayout == null) {
			emptyStub = (ViewStub) getView().findViewById(R.id.message_empty_stub);
			emptyLayout = (RelativeLayout) emptyStub.inflate();
		} else if (emptyLayout.getVisibility() != View.VISIBLE) {
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	public final void initFirstItemViews() {
		View view = getView();
		itemTimeText = (TextView) view.findViewById(R.id.messages_item_time_textView);
		itemCountText = (TextView) view.findViewById(R.id.messages_item_count_textView);
		itemMessageText = (TextView) view.findViewById(R.id.messages_item_message_textView);
		firstItemLayout = (RelativeLayout) view.findViewById(R.id.message_item_layout);
		firstItemLayout.setOnClickListener(this);
		firstInfoButton = (Button) view.findViewById(R.id.msg_first_info_4_button);
		firstInfoButton.setOnClickListener(this);
	}

	/**
	 * Needs getView() to be non-null, which holds from onActivityCreated onward. Every view that
	 * onClick handles gets this fragment as its listener.
	 */
	public void initViews() {
		View view = getView();

		cameraButton = (ImageButton) view.findViewById(R.id.messages_camera_btn);
		cameraButton.setOnClickListener(this);
		writeButton = (ImageButton) view.findViewById(R.id.messages_write_btn);
		writeButton.setOnClickListener(this);

		firstLayout = (RelativeLayout) view.findViewById(R.id.messages_first_relativelayout);
		noFirstLayout = (RelativeLayout) view.findViewById(R.id.messages_nofirst_relativelayout);
		listView = (StretchListView) view.findViewById(R.id.messages_listview);
		listView.setChatHandler(this.handler);
		gridView = session.getGridView();

		headerView = getActivity().getLayoutInflater().inflate(R.layout.chat_activity_headview, null);
		// The header is added here, before loadGroups sets the adapter. On older Android releases,
		// ListView accepts headers only before an adapter is set.
		listView.addHeaderView(headerView);
		receivedButton = (TextView) headerView.findViewById(R.id.chat_activity_my_received_btn);
		sentButton = (TextView) headerView.findViewById(R.id.chat_activity_my_sent_btn);
		sentButton.setOnClickListener(this);
		receivedButton.setOnClickListener(this);

		searchLayout = (RelativeLayout) headerView.findViewById(R.id.messages_search_relativelayout);
		searchLayout.setOnClickListener(this);
		sendReceiveLayout = (LinearLayout) headerView.findViewById(R.id.message_send_receive_linearlayout);
		blankImage = (ImageView) headerView.findViewById(R.id.chat_activity_blank_imageview);
		initFirstItemViews();

		// gets screen size
		computeScreenSize();

		// creates photo album data list
		photoAlbums = new ArrayList<AlbumData>();

		connectingLayout = (RelativeLayout) view.findViewById(R.id.top_layout_connecting);
		connectingTitle = (TextView) view.findViewById(R.id.connectting_title_tv);
		connectingBar = (ProgressBar) view.findViewById(R.id.connecting_bar);
		firstInfoLayout = (RelativeLayout) view.findViewById(R.id.msg_first_info_relativelayout);
		masterPasswordLayout = (RelativeLayout) view.findViewById(R.id.set_master_password_relative);
		masterPasswordLayout.setOnClickListener(this);
		outerLayout = (RelativeLayout) view.findViewById(R.id.messages_outter_layout);
		guideStub = (ViewStub) view.findViewById(R.id.messages_guide_stub);

		view.findViewById(R.id.chat_match_friend_rl).setOnClickListener(this);
	}

	/**
	 * Builds the rows in a fixed order: join-table rows, then entries that are not soft-deleted,
	 * then unread counts, then the secretary entry. insertPendingGroup must follow the counts
	 * because it writes key -1. The adapter is created once and then updated in place. The list is
	 * re-attached if it lost the adapter.
	 */
	public final void loadGroups() {
		chatGroups = ChatGroupMessageTable.getMessagesFromJoinTable(getActivity().getApplicationContext());

		List<ChatGroupMessageEntry> caoNotSoftDeletedGroups = ChatGroupMessageTable.getMessagesNotSoftDeleted(getActivity().getApplicationContext());
		chatGroups.addAll(caoNotSoftDeletedGroups);
		groupCounts = ChatGroupMessageTable.getUnreadCountsByGroup(getActivity());

		insertPendingGroup();

		ChatGroupMessageList messageList = new ChatGroupMessageList();
		messageList.loadMessagesOfType(getActivity(), account.recordId);

		if (adapter == null) {
			adapter = new ChatListAdapter(getActivity(), groupCounts, messageList, account.recordId, handler, chatGroups);
			listView.setAdapter(adapter);
			listView.setDivider(null);
		} else {
			if (listView.getAdapter() == null) {
				listView.setAdapter(adapter);
			}
			adapter.updateAll(groupCounts, messageList, chatGroups);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs on every resume. A missing account finishes the host activity. setupList must come
	 * before the deactivation check because it sets groupFilter. The messages deleted by
	 * deleteMessageByKexinId are handed to a background thread, and the camera and write buttons
	 * are enabled only when the account is not deactivated.
	 */
	public final void refreshAll() {
		account = session.getCurrentUser();
		if (account == null) {
			getActivity().finish();
			return;
		}
		registerCallbacks();
		setupList();
		updateActivationViews();

		processMessages(ChatGroupMessageTable.deleteMessageByKexinId(account.recordId, getActivity()));
		refreshEmptyState();
		if (groupFilter.getDeactivated(getActivity())) {
			disableCompose();
		} else {
			writeButton.setClickable(true);
			cameraButton.setClickable(true);
		}
		if (adapter != null) {
			adapter.resume();
		}
		if (!AlertHelper.isPhoneBound(getActivity()) && masterPasswordLayout != null) {
			masterPasswordLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * All nine filters share one receiver object. The single unregisterReceiver call in onDestroy
	 * removes every registration.
	 */
	public final void registerReceivers() {
		IntentFilter serviceStateFilter = new IntentFilter(BroadcastActions.SERVICE_STATE);
		IntentFilter updateMsgFilter = new IntentFilter(BroadcastActions.UPDATE_MSG);
		IntentFilter updateFriendsDataFilter = new IntentFilter(BroadcastActions.UPDATE_FRIENDS_DATA);
		IntentFilter beDeactivatedFilter = new IntentFilter(BroadcastActions.BE_DEACTIVATED);
		IntentFilter DeleteCircleFilter = new IntentFilter(BroadcastActions.DELETE_CIRCLE);
		IntentFilter NormalSmsFilter = new IntentFilter(BroadcastActions.NORMAL_SMS);
		IntentFilter guideFilter = new IntentFilter(AccountConstants.guidePageAction);

		getActivity().registerReceiver(receiver, serviceStateFilter);
		getActivity().registerReceiver(receiver, updateMsgFilter);
		getActivity().registerReceiver(receiver, updateFriendsDataFilter);
		getActivity().registerReceiver(receiver, beDeactivatedFilter);
		getActivity().registerReceiver(receiver, DeleteCircleFilter);
		getActivity().registerReceiver(receiver, NormalSmsFilter);
		getActivity().registerReceiver(receiver, new IntentFilter("action_update_secretary"));
		getActivity().registerReceiver(receiver, new IntentFilter("action_guide_page_chat_view_change"));
		getActivity().registerReceiver(receiver, guideFilter);
	}

	/**
	 * The data URI and action are part of the intent that Android compares when matching bindings
	 * to this service.
	 */
	public final void createServiceConnection() {
		serviceIntent = new Intent(getActivity(), CMCoreService.class);
		Uri data = Uri.parse("MessagesActivityClass");
		serviceIntent.setData(data);

		serviceIntent.setAction("ws.cysano.im.JUCORESERVICE");
		serviceConnection = new FragmentServiceConnection(this);
	}

	public final void unbindCoreService() {
		if (serviceConnection != null) {
			// Unbinds through the application context because bindCoreService binds through it.
			// The two must use the same context.
			getActivity().getApplicationContext().unbindService(serviceConnection);
		}
	}

	/**
	 * Picks the layout from the row count. Exactly one row of type 50 shows the single-item
	 * layout, and one row of any other type shows the normal list. Zero rows shows the guide or
	 * empty view, and null or more than one row shows the normal list. The first two branches
	 * clear firstShown, so the grid is always made visible after them.
	 */
	public final void refreshEmptyState() {
		if (chatGroups != null && chatGroups.size() == 1) {
			setGuideVisible(false);
			firstLayout.setVisibility(View.VISIBLE);
			noFirstLayout.setVisibility(View.GONE);
			firstShown = false;
			if (50 == chatGroups.get(0).message.messageType) {
				showFirstItem();
			} else {
				firstLayout.setVisibility(View.GONE);
				noFirstLayout.setVisibility(View.VISIBLE);
			}

		} else if (chatGroups != null && chatGroups.size() == 0) {
			firstShown = false;
			// 添加各用户指南

			showGuideEmpty();
		} else {
			setGuideVisible(false);
			firstLayout.setVisibility(View.GONE);
			noFirstLayout.setVisibility(View.VISIBLE);
		}

		if (!firstShown) {
			gridView.setVisibility(View.VISIBLE);
		}

		// The first time any row exists, the guide is marked as shown. From then on,
		// setGuideVisible(true) falls back to the empty view.
		if (chatGroups != null && chatGroups.size() >= 1) {
			if (firstVisit) {
				SettingDatabase.saveSetting(AccountConstants.guideShownKey, true, getActivity());
				firstVisit = false;
			}
		}
	}

	public final void updateActivationViews() {
		// Both compose buttons stay hidden until the account is activated or the guide was
		// skipped.
		if (!AlertHelper.isActivated() && !AlertHelper.hasSkippedGuide()) {// Not active
			cameraButton.setVisibility(View.GONE);
			writeButton.setVisibility(View.GONE);
		} else {
			cameraButton.setVisibility(View.VISIBLE);
			writeButton.setVisibility(View.VISIBLE);
		}
	}

	public final void processMessages(final List<ChatGroupMessage> messages) {
		// Each call starts a new thread, so the deletion work stays off the UI thread.
		new Thread(new FragmentMessageSyncRunnable(this, messages)).start();
	}

	/**
	 * Mode 1 hides the banner and clears the disconnect-tip flag. Mode 2 shows the banner with a
	 * spinner. Mode 3 shows it without a spinner, raises the disconnect dialog once and sets the
	 * flag. Whatever the mode, a deactivated account or a busy session hides the banner and the
	 * dialog again.
	 */
	public final void onConnectionState(int mode) {
		if (mode == 1) {
			connectingLayout.setVisibility(View.GONE);
			dismissWarningDialog();
			session.disconnectTipShown = false;
		} else if (mode == 2) {
			connectingLayout.setVisibility(View.VISIBLE);
			connectingBar.setVisibility(View.VISIBLE);
			connectingTitle.setText(R.string.friends_connecting);
			dismissWarningDialog();
		} else if (mode == 3) {
			connectingLayout.setVisibility(View.VISIBLE);
			connectingBar.setVisibility(View.GONE);
			connectingTitle.setText(R.string.Key_6078_disconnected);
			showDisconnectDialog();
			session.disconnectTipShown = true;
		}
		if (session == null) {
			return;
		}
		if (session.getAccount().getDeactivated(getActivity()) || session.isBusy) {
			connectingLayout.setVisibility(View.GONE);
			dismissWarningDialog();
		}
	}

	public final void openSetup() {
		ActivityStack.getInstance().finishAll();
		Intent intent = new Intent(getActivity(), SetupActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putBoolean("activate", true);
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	/**
	 * Adds at most one secretary row. The stored secretary item is used when its messageId is
	 * nonzero. Otherwise a placeholder with the current time and empty text is built when the
	 * secretary count is above 0. The row is inserted at index 0 and then sorted into the entries'
	 * natural order. computeUnreadCount stores its unread total under key -1. chatGroups must be
	 * non-null.
	 */
	public final void insertPendingGroup() {
		SecretaryItem mySecretary = ChatStore.getSecretaryItem(getActivity());
		if (mySecretary != null && 0L != mySecretary.messageId) {
			SecretaryMessageMapper mapper = new SecretaryMessageMapper();
			ChatGroupMessageEntry caoGroupMessageEntry = new ChatGroupMessageEntry();
			mapper.fillGroupMessage(caoGroupMessageEntry, mySecretary);
			chatGroups.add(0, caoGroupMessageEntry);
			Collections.sort(chatGroups);
			computeUnreadCount();
			return;
		}

		if (ChatStore.getSecretaryCount(getActivity()) > 0) {
			SecretaryMessageMapper mapper = new SecretaryMessageMapper();
			ChatGroupMessageEntry caoGroupMessageEntry = new ChatGroupMessageEntry();
			mapper.fillGroupMessage(caoGroupMessageEntry, new SecretaryItem(DateUtils2.currentDateTime(), ""));
			chatGroups.add(0, caoGroupMessageEntry);
			Collections.sort(chatGroups);
			computeUnreadCount();
		}
	}

	public final void disableCompose() {
		writeButton.setClickable(false);
		cameraButton.setClickable(false);
	}

	/**
	 * Binds only after createServiceConnection has built both the intent. BIND_AUTO_CREATE starts
	 * the service when it is not running.
	 */
	public final void bindCoreService() {
		if (serviceIntent == null) {
			return;
		}

		if (serviceConnection == null) {
			return;
		}

		getActivity().getApplicationContext().bindService(serviceIntent, serviceConnection, Service.BIND_AUTO_CREATE);
	}

	public final void onCameraClick() {
		String[] permissions = new String[] { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE };
		// When requestPermission returns false, the camera is not launched from here and the
		// listener carries the follow-up.
		if (!requestPermission("ChatFragmentClickCamera", "camera", true, permissions, new FragmentConfirmListener(this)))
			return;
		if (needsReload) {
			// Disables the background lock while the camera app is in front. onActivityResult case
			// 65280 restores it.
			Lockouter.needLockInBackground = false;
			pendingPhoto = PhotoSaver.requestPhoto(getActivity(), 65280);
		}
	}

	public final void registerCallbacks() {
		clientCallback.registHandler(handler);
		jucore.registInstCallback(clientCallback);
		connectingLayout.setVisibility(View.GONE);
		// The banner stays hidden for the first 5000 ms, then message 555819300 recomputes it from
		// session state.
		handler.sendEmptyMessageDelayed(555819300, 5000L);
	}

	/**
	 * Deletes every selected group. Key -1 is the secretary row and only clears secretary
	 * messages. For every other key, the remote delete needs numeric group and owner ids. When
	 * they do not parse, the failure is logged and the local deletion still runs. Afterwards the
	 * selection is replaced with an empty map and a full reload is queued.
	 */
	public final void deleteSelectedGroups() {
		GroupDeleter deleter = new GroupDeleter();
		ConcurrentHashMap<Integer, ChatGroupMessageEntry> groups = adapter.getSelectedItems();
		Set<Integer> keys = groups.keySet();
		for (Integer id : keys) {
			if (-1 == id) {
				ChatStore.deleteSecretaryMessages(getActivity());
				continue;
			}
			ChatGroupMessageEntry map = groups.get(id);
			try {
				long groupId = Long.parseLong(map.group.groupId);
				long groupOwnerId = Long.parseLong(map.group.groupOwnerId);
				deleter.delete(getActivity(), map.group.groupType, groupId, groupOwnerId);

			} catch (NumberFormatException e) {
				Logger.info(TAG, "number format exception groupId = " + map.group.groupId + " groupOwnerId = " + map.group.groupOwnerId + " type = " + map.group.groupType);
			}

			// Must run before the group row and its messages are removed below, because
			// deleteGroup reads both to build the sync lists.
			deleteGroup(id);

			ChatGroupDao.deleteChatGroup(id, getActivity());
			ChatGroupMessageTable.deleteMessagesOfGroup(id, getActivity());
		}
		groups = new ConcurrentHashMap<Integer, ChatGroupMessageEntry>();
		adapter.setSelectedItems(groups);

		sendRefreshMessage();

	}

	/**
	 * Removes the group from ChatGroupCache. For types other than 9 and 10, it then splits the
	 * group's messages by sender for the deletion sync. For example, messages A (own), B from x
	 * and C from x give sentIds [A] and receivedIds {x: [B, C]}. Files are deleted only for
	 * received messages of type 2, because own messages skip the rest of the loop.
	 */
	public final void deleteGroup(int groupId) {
		ChatGroup group = ChatGroupDao.getChatGroup(getActivity(), groupId);
		ChatGroupCache.remove(groupId);
		if (group != null) {
			int groupType = group.groupType;
			// groups of type 9 and 10 are left out of the message sync
			if (9 != groupType && 10 != groupType) {
				List<ChatGroupMessage> messages = ChatGroupMessageTable.getMessagesOfGroup(getActivity(), groupId);
				List<Long> sentIds = new ArrayList<Long>();
				HashMap<String, ArrayList<Long>> receivedIds = new HashMap<String, ArrayList<Long>>();
				for (ChatGroupMessage message : messages) {
					if (1 == message.isSelf) {
						sentIds.add(message.jucoreMsgId);
						continue;
					}
					if (receivedIds.containsKey(message.kexinId)) {
						receivedIds.get(message.kexinId).add(message.jucoreMsgId);
					} else {
						ArrayList<Long> ids = new ArrayList<Long>();
						ids.add(message.jucoreMsgId);
						receivedIds.put(message.kexinId, ids);
					}
					if (2 == message.messageType) {
						ChatGroupMessageTable.deleteMessageFile(message, getActivity());
					}
				}
				ChatFileSync.syncReceivedDeletion(receivedIds);
				try {
					// A groupId that is not numeric skips only the sent-side sync. The
					// received-side sync above has already run.
					ChatFileSync.syncSentDeletion(Long.parseLong(group.groupId), sentIds, group.groupType);
				} catch (NumberFormatException e) {
					Logger.info(TAG, "number format exception groupId = " + group.groupId + " type = " + group.groupType);
				}
			}
		}
	}

	/**
	 * Always queues a full reload, even when one is already pending.
	 */
	public final void sendRefreshMessage() {
		Message myMessage = new Message();
		myMessage.what = 1;
		myMessage.arg1 = 0;
		handler.sendMessage(myMessage);
	}

	public final void dismissWarningDialog() {
		if (warningDialog != null && warningDialog.isShowing()) {
			if (!getActivity().isFinishing()) {
				warningDialog.dismiss();
			}
		}
	}

	/**
	 * Returns 3 when there is no session or sync is not done, and 1 when the session is busy.
	 * Otherwise states 1, 2 and 3 give 2 and any other state gives 3. For example, sync done, not
	 * busy and state 2 gives 2, which shows the connecting banner.
	 */
	public final int computeMode() {
		int result = 3;
		if (session == null) {
			return result;
		}

		if (!session.isSyncDone) {
			return result;
		}

		if (session.isBusy) {
			return 1;
		}

		if (!session.isBusy) {
			switch (session.state) {
			case 1:
			case 3:
			case 2:
				result = 2;
				break;
			default:
				result = 3;
				break;
			}
		}

		return result;
	}

	/**
	 * Secretary unread count goes under the reserved key -1. showFirstItem and the adapter's count
	 * map read it there.
	 */
	public final void computeUnreadCount() {
		int unreadSMSCount = ChatStore.getUnreadSecretaryCount(getActivity());
		if (groupCounts != null) {
			groupCounts.put(-1, unreadSMSCount);
		}
	}

	/**
	 * Orders the sides regardless of orientation. A 1080x1920 display and a 1920x1080 display both
	 * give screenShort 1080 and screenLong 1920.
	 */
	public final void computeScreenSize() {
		Display currentDisplay = getActivity().getWindowManager().getDefaultDisplay();
		int dw = currentDisplay.getWidth();
		int dh = currentDisplay.getHeight();
		if (dh < dw) {
			screenShort = dh;
			screenLong = dw;
		} else {
			screenShort = dw;
			screenLong = dh;
		}
	}

	public final void requestRefresh() {
		// Coalesces bursts, so many requests while message 1 is queued cause only one reload.
		if (!handler.hasMessages(1)) {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * blankImage is assigned alongside the two checked views in initViews, so those checks also
	 * cover it.
	 */
	public void showSearchLayout() {
		if (searchLayout != null && sendReceiveLayout != null) {
			searchLayout.setVisibility(View.VISIBLE);
			sendReceiveLayout.setVisibility(View.VISIBLE);
			blankImage.setVisibility(View.VISIBLE);
		}
	}

	public void hideSearchLayout() {
		if (searchLayout != null && sendReceiveLayout != null) {
			searchLayout.setVisibility(View.GONE);
			sendReceiveLayout.setVisibility(View.GONE);
			blankImage.setVisibility(View.GONE);
		}

	}

	/**
	 * Listeners are replaced on every resume. groupFilter is set here and read later by
	 * refreshAll.
	 */
	public final void setupList() {
		albumType = session.getUserId();
		groupFilter = session.getAccount();
		loadGroups();
		listView.setOnItemClickListener(new FragmentItemClickListener(this));
		listView.setOnItemLongClickListener(new ChatFragmentItemLongClickListener(this));
	}

	/**
	 * Fills the single-item layout from row 0. The badge shows the key -1 unread count when it is
	 * nonzero and hides it when it is zero. When the key is missing, the badge is left as it was.
	 */
	public final void showFirstItem() {
		ChatGroupMessageEntry item = chatGroups.get(0);
		if (item != null) {
			firstItemLayout.setVisibility(View.VISIBLE);
			String time = DateUtils2.formatChatTime(item.message.time, getActivity());
			itemTimeText.setText(time);
			itemMessageText.setText(item.message.message);

			if (groupCounts != null && groupCounts.containsKey(-1)) {
				int count = groupCounts.get(-1);
				if (count != 0) {
					itemCountText.setVisibility(View.VISIBLE);
					itemCountText.setText(count + "");

				} else {
					itemCountText.setVisibility(View.GONE);
				}
			}

		}
	}

	public final void showDeleteConfirm(final ChatGroupMessageEntry chatMesEntry, String contentMsg) {
		CustomDialog dialog = new CustomDialog(getActivity());
		dialog.setTitle(R.string.chat_long_click_delete_msg_confirm_title);
		dialog.showMessage(contentMsg);
		// "yes" goes in the negative slot with GroupClickListener, and "no" goes in the positive
		// slot with no listener.
		dialog.setNegativeButton(R.string.yes, new GroupClickListener(this, chatMesEntry));
		dialog.setPositiveButton(R.string.no, null);
		dialog.show();
	}

	/**
	 * Uses the group id as the dialed number and the owner id as the local number, with local
	 * country code "1". When requestPermission returns false, the entry goes to
	 * FragmentGroupConfirmListener instead.
	 */
	public final void callGroup(ChatGroupMessageEntry chatMesEntry) {
		String[] permissions = new String[] { Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE };
		if (!requestPermission("ChatFragmentClickCall", "microphone", true, permissions, new FragmentGroupConfirmListener(this, chatMesEntry)))
			return;

		Intent intent = new Intent(getActivity(), PrivateCallActivity.class);
		intent.putExtra("phoneNumber", chatMesEntry.group.groupId);
		intent.putExtra("targetCountryCode", PhoneNumbers.getRegionCode(chatMesEntry.group.groupId));
		intent.putExtra("localNumber", chatMesEntry.group.groupOwnerId);
		intent.putExtra("localCountryCode", "1");
		startActivity(intent);
	}

	/**
	 * Opens a chat with request code 1, and the OK result is handled in onActivityResult. A
	 * non-numeric groupOwnerId is logged and nothing opens. The type-10 parse below repeats that
	 * check, so it cannot throw. Search extras are added only in search mode when searchContent is
	 * non-empty.
	 */
	public final void openChatList(ChatGroup group, boolean bIsSearch, long searchMessageId) {
		Intent intent = new Intent(getActivity(), ChatListViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("chatGroupId", group.id);
		bundle.putString("groupId", group.groupId);
		bundle.putBoolean("from", true);
		bundle.putString("groupName", group.groupName);
		bundle.putInt("groupType", group.groupType);
		try {
			bundle.putLong("groupOwnerId", Long.parseLong(group.groupOwnerId));
		} catch (NumberFormatException e) {
			Logger.info(TAG, "NumberFormatException groupOwnerId = " + group.groupOwnerId);
			return;
		}

		bundle.putInt("lastLockLevel", group.lastLockLevel);
		bundle.putInt("lastLockTime", group.lastLockTime);
		if (bIsSearch) {
			if (searchContent != null && !"".equals(searchContent)) {
				bundle.putString("searchContent", searchContent);
				bundle.putLong("searchCgmId", searchMessageId);
			}
		}
		if (10 == group.groupType) {
			bundle.putLong("myBriveTo", Long.parseLong(group.groupOwnerId));
			bundle.putString("contactBriveToName", adapter.getContactName(group.groupId));
		}
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}

	/**
	 * Takes the album id from column 0 of the first row matching type "1" and this authorityId.
	 * When no row matches, albumId keeps its existing value. The cursor is closed before the
	 * insert, which runs in both cases.
	 */
	public final void saveAlbumData(AlbumData info) {
		Cursor cursor = null;
		cursor = AlbumManager.queryAlbumsByType("1", String.valueOf(info.authorityId), getActivity());

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int albumId = cursor.getInt(0);
				info.albumId = albumId;
			}
			cursor.close();
		}

		AlbumDataTableOperation.insertAlbumData(info, getActivity());
	}

	/**
	 * Option 3 offers call, delete and cancel. The name comes from the adapter's contact for type
	 * 10, or from the bundle otherwise. Option 2 offers delete and cancel. Option 1 builds a menu
	 * only for group types 2 and 3. When an option builds nothing, the returned dialog is
	 * actionDialog as left by an earlier call, or null.
	 */
	public Dialog createLongClickDialog(int option, Bundle bundle) {
		Dialog dialog = null;
		ChatGroupMessageEntry chatMesEntry = (ChatGroupMessageEntry) bundle.getSerializable("chatMessage");
		switch (option) {
		case 3:
			String[] items;
			String name;
			if (10 == chatMesEntry.group.groupType) {
				name = adapter.getContactName(chatMesEntry.group.groupId);
			} else {
				name = bundle.getString("name");
			}
			String callName = getActivity().getResources().getString(R.string.chat_long_click_call, name);
			String deleteItemName = getActivity().getResources().getString(R.string.chat_long_click_delete_msg, name);
			String deleteItemConfirmInfo = getActivity().getResources().getString(R.string.chat_long_click_delete_msg_confirm_content, name);
			items = new String[] { callName, deleteItemName, getActivity().getResources().getString(R.string.cancel) };
			AlertDialog.Builder menuBuilder = new AlertDialog.Builder(getActivity()).setItems(items, new ChatMenuDialogListener(this, chatMesEntry, deleteItemConfirmInfo));
			menuBuilder.create();
			actionDialog = menuBuilder.show();

			break;
		case 2:
			items = new String[] { getActivity().getResources().getString(R.string.chat_long_click_delete_msg_confirm_title),
					getActivity().getResources().getString(R.string.cancel) };
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setItems(items, new DeleteMessageConfirmListener(this));
			builder.create();
			actionDialog = builder.show();

			break;
		case 1:
			String titleInfo;
			String contentInfo;
			if (2 == chatMesEntry.group.groupType) {
				titleInfo = getActivity().getResources().getString(R.string.chat_long_click_delete_msg_confirm_title);
				contentInfo = getActivity().getResources().getString(R.string.chat_long_click_delete_msg_confirm_content_mix);
			} else if (3 == chatMesEntry.group.groupType) {
				titleInfo = getActivity().getResources().getString(R.string.chat_long_click_delete_msg, bundle.getString("name"));
				contentInfo = getActivity().getResources().getString(R.string.chat_long_click_delete_msg_confirm_content, bundle.getString("name"));
			} else {
				break;
			}
			items = new String[] { titleInfo, getActivity().getResources().getString(R.string.cancel) };
			AlertDialog.Builder forwardBuilder = new AlertDialog.Builder(getActivity()).setItems(items, new ForwardDialogListener(this, chatMesEntry, contentInfo));
			forwardBuilder.create();
			actionDialog = forwardBuilder.show();
			break;
		default:
			break;
		}

		if (actionDialog != null) {
			actionDialog.setCanceledOnTouchOutside(true);
		}
		dialog = actionDialog;
		return dialog;
	}

	public final void onSelectedCountChanged(int value) {

	}

	/**
	 * true hides the outer layout. It shows the empty view when the guide was shown before, was
	 * skipped or cannot show consent text, and the interactive pager otherwise. In the fallback,
	 * showEmptyFirst calls this with false, so the outer layout becomes visible again before
	 * showEmptyView shows the empty layout. false shows the outer layout and hides both the guide
	 * and the empty layout.
	 */
	public final void setGuideVisible(boolean visible) {
		if (visible) {
			outerLayout.setVisibility(View.GONE);
			if (SettingDatabase.getBooleanSetting(AccountConstants.guideShownKey, getActivity()) || AlertHelper.hasSkippedGuide() || !ConsentText.canShowConsentText()) {
				showEmptyFirst();
				showEmptyView();
			} else {
				if (guideLayout == null) {
					// Inflated only on first use, since a ViewStub cannot be inflated twice. A new
					// pager is built each time the guide is shown.
					guideLayout = (RelativeLayout) guideStub.inflate();
				}
				if (guideLayout.getVisibility() != View.VISIBLE) {
					guideLayout.setVisibility(View.VISIBLE);
				}
				guideView = new ChatGuidePager(getActivity(), guideLayout, 0);
				guideView.showPages();
				// hide empty
				if (emptyLayout != null) {
					emptyLayout.setVisibility(View.GONE);
				}
			}
		} else {
			outerLayout.setVisibility(View.VISIBLE);
			if (guideLayout != null) {
				guideLayout.setVisibility(View.GONE);
			}
			if (emptyLayout != null) {
				emptyLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the first layout with its single item hidden, and clears firstShown so
	 * refreshEmptyState shows the grid.
	 */
	public final void showEmptyFirst() {
		setGuideVisible(false);
		firstLayout.setVisibility(View.VISIBLE);
		noFirstLayout.setVisibility(View.GONE);
		firstShown = false;
		firstItemLayout.setVisibility(View.GONE);
	}

	public final void showGuideEmpty() {
		setGuideVisible(true);
	}

}
