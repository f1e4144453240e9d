/*
 * Activity that works as a manual test panel. onCreate binds each button in the mainui layout to
 * this activity as its click listener. onClick then dispatches on the view id to one test action,
 * such as opening another screen, writing album, friend or call-log rows, changing the connection
 * state, or bumping counters. Results from screens started with request codes 3 and 4, and any
 * result with codes 1 or 2, are shown as a toast in onActivityResult. The progressDialog,
 * contactIds and handler fields are shared through static accessors, and they are set only in
 * onCreate, in the add-test-contacts case or when the object is built.
 */
package ws.cysano.im.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.telvivex.db.AlbumDataTableOperation;
import app.telvivex.db.AlbumManager;
import app.telvivex.db.CallLogDao;
import app.core.AppState;
import app.core.lib.model.album.AlbumTempData;
import app.core.call.CallRecord;
import app.contact.data.Contact;
import app.model.net.ActivityContextHolder;
import app.model.net.AppPaths;
import app.group.session.GroupCreator;
import app.profile.UserProfile;
import app.net.task.UsageStats;
import app.ui.dialog.DelayedDismissThread;
import app.ui.dialog.HighRangeIdGenerator;
import app.ui.dialog.LowRangeIdGenerator;
import app.ui.dialog.SearchByIdClickListener;
import app.ui.dialog.TempMainHandler;
import app.ui.dialog.TimeoutDialogCallback;
import app.ui.dialog.TransitionHelper;
import app.ui.dialog2.CustomDialog;
import app.util.ActivityStateUtil;
import app.util.DateFormats;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.core.lib.util.TextCache;
import app.core.lib.util.TextStore;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.TestStub.TestServiceApi;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PingRespond;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.albums.AlbumsActivity1;
import ws.cysano.im.ui.call.CallActivity;
import ws.cysano.im.ui.chat.AddVideoActivity;
import ws.cysano.im.ui.chat.ChatContactsActivity;
import ws.cysano.im.ui.chat.InfoFriendListActivity;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.login_registe.SignInCameraActivity;
import ws.cysano.im.ui.others.LockoutActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class TempMainUI extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds the value AppState.getUserId returns, read once in onCreate and not refreshed
	 * afterwards.
	 */
	public int accountState;

	public Button messageComeButton;
	public Button receivedAlbumButton;
	public Button friendRequestButton;
	public Button friendAcceptRequestButton;
	public Button dbThreadButton;
	public Button addLoginLogButton;
	public Button infoFriendListButton;
	public Button currentKexinIdButton;
	public Button lockoutButton;
	public Button addTestContactsButton;
	public Button queryNamesButton;
	public Button queryPhonesButton;
	public Button queryImsButton;
	public Button queryEventsButton;
	public Button queryEmailsButton;
	public Button testChatButton;
	public Button undeactivateButton;
	public Button sendDeactivateButton;
	public Button addMissCallButton;
	public Button skipPhoneButton;
	public Button uploadContactButton;

	public Button chatButton;
	public Button callButton;
	public Button callHistoryButton;
	public Button testAlbumButton;
	public Button onlineButton;
	public Button offlineButton;
	public Button thieveCameraButton;
	public Button addChatButton;
	public Button addChatFriendButton;
	public Button addChatContactButton;
	public Button addVideoButton;
	public Button inBackgroundButton;
	public Button deleteReceivedAlbumButton;
	public Button misscallButton;
	public Button unreadMessageButton;
	public Button mapPathButton;
	public Button annyDialogButton;

	/**
	 * Stays null until the add-test-contacts button is clicked, and each click replaces it with a
	 * new dialog.
	 */
	public LoadingDialog progressDialog;

	/**
	 * Null until the add-test-contacts case runs, and reset to a fresh empty list on every such
	 * click.
	 */
	public List<Long> contactIds;

	/**
	 * Built when the object is created, before onCreate, and handed this activity so it can reach
	 * it later.
	 */
	public Handler handler = new TempMainHandler(this);

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1 and 2 share one branch, and code 3 comes from ChatContactsActivity and code 4
		// from AddVideoActivity. Code 5, used by the chat button, has no case, so its result is
		// dropped.
		switch (requestCode) {
		case 1:
		case 2:
			if (resultCode == RESULT_OK) {
				String type = data.getStringExtra("type");
				// A missing, empty or unrecognised type shows no toast at all.
				if (!DateTextUtil.isEmpty(type)) {
					if (type.equals("singleCircle")) {
						// A missing extra falls back to 0, so a toast of circleId0 can mean the
						// extra was absent.
						long circleId = data.getLongExtra("circleId", 0);
						Toast.makeText(TempMainUI.this, "circleId" + circleId, Toast.LENGTH_SHORT).show();
					} else if (type.equals("singleFriend")) {
						int kexinId = data.getIntExtra("kexinId", 0);
						Toast.makeText(TempMainUI.this, "kexinId" + kexinId, Toast.LENGTH_SHORT).show();
					} else if (type.equals("many")) {
						String ids = data.getStringExtra("ids");
						String names = data.getStringExtra("names");
						Toast.makeText(TempMainUI.this, "kexinids:" + ids + "\n names:" + names, Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				// Both extras have defaults, 0 and false, so an absent value shows up as those
				// values in the toast.
				long contactId = data.getLongExtra("contacts_id", 0);
				boolean isHidden = data.getBooleanExtra("contacts_from", false);
				Toast.makeText(TempMainUI.this, "contactId=" + contactId + "----isHidden=" + isHidden, Toast.LENGTH_SHORT).show();
			}
			break;
		case 4:
			if (resultCode == RESULT_OK) {
				String path = data.getStringExtra("result");
				Toast.makeText(TempMainUI.this, "result=" + path, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call must come before setContentView, because Android rejects window feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mainui);

		// Both static holder fields point at this activity from here on, before any button is
		// bound.
		ActivityContextHolder.currentActivity = this;
		ActivityContextHolder.topActivity = this;

		// initialize userId
		AppState appState = AppState.getInstance(this);
		accountState = appState.getUserId();

		// Every id looked up here must exist in mainui, since a null result would fail at
		// setOnClickListener.
		chatButton = (Button) findViewById(R.id.main_chat_button);
		chatButton.setOnClickListener(this);
		callButton = (Button) findViewById(R.id.main_call_button);
		callButton.setOnClickListener(this);
		callHistoryButton = (Button) findViewById(R.id.main_call_history_button);
		callHistoryButton.setOnClickListener(this);

		testAlbumButton = (Button) findViewById(R.id.main_test_album_button);
		testAlbumButton.setOnClickListener(this);
		thieveCameraButton = (Button) findViewById(R.id.main_test_thieve_camera);
		thieveCameraButton.setOnClickListener(this);
		receivedAlbumButton = (Button) findViewById(R.id.main_test_receivedAlbum_button);
		receivedAlbumButton.setOnClickListener(this);
		onlineButton = (Button) findViewById(R.id.main_test_online_button);
		onlineButton.setOnClickListener(this);
		offlineButton = (Button) findViewById(R.id.main_test_offline_button);
		offlineButton.setOnClickListener(this);
		addChatButton = (Button) findViewById(R.id.main_test_add_chat_button);
		addChatButton.setOnClickListener(this);
		addChatFriendButton = (Button) findViewById(R.id.main_test_add_chat_friend_button);
		addChatFriendButton.setOnClickListener(this);
		addChatContactButton = (Button) findViewById(R.id.main_test_add_chat_contact_button);
		addChatContactButton.setOnClickListener(this);
		addVideoButton = (Button) findViewById(R.id.main_test_add_video_button);
		addVideoButton.setOnClickListener(this);
		deleteReceivedAlbumButton = (Button) findViewById(R.id.main_test_delete_receivedAlbum_button);
		deleteReceivedAlbumButton.setOnClickListener(this);
		inBackgroundButton = (Button) findViewById(R.id.main_test_inbackground_button);
		inBackgroundButton.setOnClickListener(this);
		messageComeButton = (Button) findViewById(R.id.main_test_message_come_button);
		messageComeButton.setOnClickListener(this);
		currentKexinIdButton = (Button) findViewById(R.id.main_test_current_kexind_button);
		currentKexinIdButton.setOnClickListener(this);
		misscallButton = (Button) findViewById(R.id.main_test_misscall_button);
		misscallButton.setOnClickListener(this);
		unreadMessageButton = (Button) findViewById(R.id.main_test_unreadmessage_button);
		unreadMessageButton.setOnClickListener(this);
		mapPathButton = (Button) findViewById(R.id.main_test_map_path_button);
		mapPathButton.setOnClickListener(this);
		annyDialogButton = (Button) findViewById(R.id.main_test_anny_dialog_button);
		annyDialogButton.setOnClickListener(this);
		friendRequestButton = (Button) findViewById(R.id.main_test_friend_request_button);
		friendRequestButton.setOnClickListener(this);
		friendAcceptRequestButton = (Button) findViewById(R.id.main_test_friend_accept_my_request_button);
		friendAcceptRequestButton.setOnClickListener(this);

		dbThreadButton = (Button) findViewById(R.id.main_test_db_thread_button);
		dbThreadButton.setOnClickListener(this);
		addLoginLogButton = (Button) findViewById(R.id.main_test_add_loginlog_messgecount_button);
		addLoginLogButton.setOnClickListener(this);
		infoFriendListButton = (Button) findViewById(R.id.main_test_info_friendlist_button);
		infoFriendListButton.setOnClickListener(this);
		lockoutButton = (Button) findViewById(R.id.main_test_lockout_button);
		lockoutButton.setOnClickListener(this);

		addTestContactsButton = (Button) findViewById(R.id.main_test_add_testcontacts_button);
		addTestContactsButton.setOnClickListener(this);
		testChatButton = (Button) findViewById(R.id.main_test_chat_button);
		testChatButton.setOnClickListener(this);
		queryEmailsButton = (Button) findViewById(R.id.main_test_query_emails_button);
		queryEmailsButton.setOnClickListener(this);
		queryPhonesButton = (Button) findViewById(R.id.main_test_query_phones_button);
		queryPhonesButton.setOnClickListener(this);
		queryImsButton = (Button) findViewById(R.id.main_test_query_ims_button);
		queryImsButton.setOnClickListener(this);
		queryEventsButton = (Button) findViewById(R.id.main_test_query_events_button);
		queryEventsButton.setOnClickListener(this);
		queryEmailsButton = (Button) findViewById(R.id.main_test_query_emails_button);
		queryEmailsButton.setOnClickListener(this);
		queryNamesButton = (Button) findViewById(R.id.main_test_query_names_button);
		queryNamesButton.setOnClickListener(this);
		undeactivateButton = (Button) findViewById(R.id.main_undeactivate_button);
		undeactivateButton.setOnClickListener(this);
		sendDeactivateButton = (Button) findViewById(R.id.main_senddeactivate_button);
		sendDeactivateButton.setOnClickListener(this);
		addMissCallButton = (Button) findViewById(R.id.main_addmisscall_button);
		addMissCallButton.setOnClickListener(this);
		skipPhoneButton = (Button) findViewById(R.id.main_skip_phone_button);
		skipPhoneButton.setOnClickListener(this);
		uploadContactButton = (Button) findViewById(R.id.main_upload_contact_button);
		uploadContactButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatch uses the view id, and any id without a case, or with an empty case, does
		// nothing.
		switch (v.getId()) {
		case R.id.main_addmisscall_button:
			List<Contact> contacts = AppState.getInstance().getPhoneNumbers();
			// Contacts with no numbers are skipped. Each other contact gets saveMissedCall three
			// times with its first number, so one contact can gain up to three call-log rows and a
			// missedCallCount that is up to 3 higher.
			for (Contact contact : contacts) {
				if (contact.numbers.size() > 0) {
					saveMissedCall(contact.numbers.get(0).number, contact, this);
					saveMissedCall(contact.numbers.get(0).number, contact, this);
					saveMissedCall(contact.numbers.get(0).number, contact, this);
				}
			}
			break;
		case R.id.main_chat_button:
			Intent chatAlbumIntent = new Intent();
			chatAlbumIntent.putExtra("chat", "chat");
			chatAlbumIntent.setClass(TempMainUI.this, AlbumsActivity1.class);
			this.startActivityForResult(chatAlbumIntent, 5);
			break;
		case R.id.main_call_button:
			Intent intent = new Intent();
			intent.setClass(this, CallActivity.class);
			startActivity(intent);
			break;

		case R.id.main_call_history_button:
			break;
		case R.id.main_test_chat_button:
			startActivity(new Intent(this, ChatListViewActivity.class));
			break;
		case R.id.main_test_album_button:
			Intent albumIntent = new Intent(this, AlbumsActivity1.class);
			albumIntent.putExtra("chat", "chat");
			this.startActivity(albumIntent);
			break;
		case R.id.main_test_thieve_camera:
			Intent cameraIntent = new Intent();
			cameraIntent.setClass(this, SignInCameraActivity.class);
			startActivity(cameraIntent);

			break;
		case R.id.main_test_receivedAlbum_button:
			String pId = AppPaths.rootDir + "";
			long friendKexinId = 10001;
			long id;
			// Looks up the album row by an empty message id and friend 10001, and inserts one with
			// type 2 and state 1 only when none exists. In both branches the id is read from
			// albumTempData, after insertAlbum in the insert branch.
			AlbumTempData albumTempData = AlbumManager.getAlbumDataByMsgId("",
			        friendKexinId, this);
			if (albumTempData == null) {
				albumTempData = new AlbumTempData();
				albumTempData.msgId = "";
				albumTempData.type = 2;
				albumTempData.friendKexinId = friendKexinId;
				albumTempData.state = 1;
				AlbumManager.insertAlbum(albumTempData, this);
				id = albumTempData.id;
			}else{
				id = albumTempData.id;
			}
			
			AlbumData albumData = new AlbumData();
			// The long id is narrowed to int, so values above Integer.MAX_VALUE would wrap.
			albumData.albumId = (int) id;
			albumData.albumType = 2;
			albumData.imageUrl = pId;
			albumData.receiveTime = DateFormats.today();
			albumData.sendOtherFlag = 0;
			albumData.deleteTimeFlag = 0;
			albumData.msgId = 111;
			AlbumDataTableOperation.insertAlbumData(albumData, this);
			break;
		case R.id.main_test_online_button:
			IClientInstance clientInstance = Jucore.getInstance().getClientInstance();
			// connectionState is set to 3 before the ping and becomes 1 only when errorCode is 0,
			// in which case Connect is called with the returned best server and port. If the ping
			// fails, the state stays 3.
			AppState.getInstance().connectionState = 3;
			PingRespond pr = clientInstance.Ping(10000);
			if (pr.errorCode == 0) {
				AppState.getInstance().connectionState = 1;
				clientInstance.Connect(pr.bestServerPing, pr.nPort);
			}
			break;
		case R.id.main_test_offline_button:
			new LoadingDialog(this).show();
			Jucore.getInstance().getClientInstance().Disconnect();
			// The client is disconnected before the shared state is set to 0.
			AppState.getInstance().connectionState = 0;
			break;
		case R.id.main_test_db_thread_button:
			// Both threads start at once and each gets this activity, so any work they share runs
			// concurrently.
			new LowRangeIdGenerator(this).start();
			new HighRangeIdGenerator(this).start();
			break;
		case R.id.main_test_add_loginlog_messgecount_button:
			UsageStats stats = AppState.getInstance().getNetworkHandler();
			// Each of the six counters goes up by one per click, and save persists the whole
			// object afterwards.
			stats.phoneCallTime++;
			stats.messageSendNum++;
			stats.callCount++;
			stats.loginCount++;
			stats.photoReceiveNum++;
			stats.photoSendNum++;
			stats.save(this);
			break;
		case R.id.main_test_info_friendlist_button:
			Intent friendListIntent = new Intent(this, InfoFriendListActivity.class);
			startActivity(friendListIntent);
			break;
		case R.id.main_test_lockout_button:
			Intent lockoutIntent = new Intent(this, LockoutActivity.class);
			// With NO_HISTORY the lockout screen is left out of the back stack once the user
			// leaves it. The two store writes below run right after the launch is queued, not
			// after that screen closes.
			lockoutIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(lockoutIntent);
			TextStore.save("");
			TextCache.put("");
			break;
		case R.id.main_test_query_emails_button:
		    // Builds a friend with a fixed kID and default field values and writes it through
		    // writeDb. Each click repeats the write with the same kID.
		    Friend friend = new Friend();
		    friend.kID = 989989898;
		    friend.nickName = "";
		    friend.isInviteFriend = false;
		    friend.authorityId = 1;
		    friend.sortKey = "";
		    friend.number = "";
		    friend.writeDb(this);
	        break;
		case R.id.main_test_add_chat_contact_button:
			Intent chatContactsIntent = new Intent(this, ChatContactsActivity.class);
			startActivityForResult(chatContactsIntent, 3);
			break;
		case R.id.main_test_add_testcontacts_button:
			// Both fields are assigned before the thread starts, so code on that thread that reads
			// them through getContactIds or getProgressDialog sees these objects.
			contactIds = new ArrayList<Long>();
			progressDialog = new LoadingDialog(this);
			progressDialog.setMessage("");
			progressDialog.show();
			new DelayedDismissThread(this).start();
			break;
		case R.id.main_test_add_video_button:
			Intent addVideoIntent = new Intent(this, AddVideoActivity.class);
			startActivityForResult(addVideoIntent, 4);
			// SDK_INT above 4 means API level 5 or later, and the transition override is made
			// right after the launch it applies to.
			if (Build.VERSION.SDK_INT  > 4) {
				TransitionHelper transitionHelper = new TransitionHelper(this);
				transitionHelper.overrideTransition(this, R.anim.zoomin, R.anim.zoomout);
			}
			break;
		case R.id.main_test_message_come_button:
			// Passes the fixed id 10000 to the test message-in hook.
			TestServiceApi.testOnMsgIn(10000L);
			break;
		case R.id.main_test_misscall_button:
			// Both friends 10001 and 10002 must be in the friend list, because a null result would
			// fail at the increment below.
			Friend f1 = AppState.getInstance().getFriends()
			        .findFriend(10001L);
			Friend f2 = AppState.getInstance().getFriends()
			        .findFriend(10002L);
			f1.unConCall += 1;
			f2.unConCall += 1;

			// isPending is set only after both missed-call counters have gone up.
			AppState.getInstance().isPending = true;
			break;
		case R.id.main_test_unreadmessage_button:
			Friend f3 = AppState.getInstance().getFriends()
			        .findFriend(10001L);
			Friend f4 = AppState.getInstance().getFriends()
			        .findFriend(10002L);
			// Each click raises the unread count of both friends by one, and needs both to exist,
			// as in the missed-call case.
			f3.unReadMsg += 1;
			f4.unReadMsg += 1;
			break;
		case R.id.main_test_friend_accept_my_request_button:
			long p4pAgreeKexinId = 100;
			TestServiceApi.testOnMsgIn(p4pAgreeKexinId);
			break;

		case R.id.main_test_delete_receivedAlbum_button:
			// The current date, formatted by DateFormats, is passed as the cutoff to
			// purgeExpiredChatAlbums.
			String date = DateFormats.formatDate(new Date());
			AlbumDataTableOperation.purgeExpiredChatAlbums(date, TempMainUI.this);
			break;
		case R.id.main_test_inbackground_button:
			// The boolean result is thrown away, so the click has no visible effect from this
			// class.
			ActivityStateUtil.isAppProcessRunning(this, "TempMainUI");
			break;
		case R.id.main_undeactivate_button:
			// All three deactivation settings are cleared before finish closes this activity.
			UserProfile userProfile = AppState.getInstance().getAccount();
			userProfile.setLaunchDeactivated(false, this);
			userProfile.setDeactivated(false, this);
			userProfile.setDeactivateUserId(0L, this);
			finish();
			break;
		case R.id.main_senddeactivate_button:
			final CustomDialog customDialog = new CustomDialog(this);
			// The edit text comes from the dialog itself and is handed to the positive-button
			// listener, which reads it when OK is pressed. Cancel has a null listener.
			EditText userInputEditText = customDialog.showEditText();
			customDialog.setPositiveButton(R.string.ok,
                    new SearchByIdClickListener(this, userInputEditText));
			customDialog.setNegativeButton(R.string.cancel, null);
			customDialog.show();
			break;
		case R.id.main_test_query_ims_button:
			GroupCreator groupCreator = new GroupCreator(this);
			List<Friend> friends = new ArrayList<Friend>();
			// get(0) needs at least one friend in the list. The group is then created with that
			// single friend, and its outcome goes to TimeoutDialogCallback.
			friends.add(AppState.getInstance().getFriends().get(0));
			groupCreator.createGroup(friends, new TimeoutDialogCallback(this));
			break;
		default:
			break;
		}
	}

	/**
	 * The static accessors take the instance as an argument, so code that holds only a TempMainUI
	 * reference can reach its fields.
	 */
	public static LoadingDialog getProgressDialog(TempMainUI tempMainUI) {
		return tempMainUI.progressDialog;
	}

	/**
	 * Returns the raw List, which is null until the add-test-contacts button has been clicked.
	 */
	public static List getContactIds(TempMainUI tempMainUI) {
		return tempMainUI.contactIds;
	}

	/**
	 * The argument is stored and also returned, so the call can be used inside an expression.
	 */
	public static List setContactIds(TempMainUI tempMainUI,
	        List contactIds) {
		tempMainUI.contactIds = contactIds;
		return contactIds;
	}

	/**
	 * Returns the handler created at construction, which is never reassigned in this class.
	 */
	public static Handler getHandler(TempMainUI tempMainUI) {
		return tempMainUI.handler;
	}

	/**
	 * Writes one incoming missed-call row for the given number, stamped with the current local
	 * time to the second. Only when the insert returns a positive result does it raise the
	 * contact's missed-call count and add the contact to the record index.
	 */
	public final void saveMissedCall(String number, Contact contact, Context context) {
		AppState appState = AppState.getInstance(context);
		// The user id is fetched but its return value is not used.
		appState.getUserId();
		// A new formatter is made on each call, because SimpleDateFormat is not thread-safe and so
		// must not be shared.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		CallRecord record = new CallRecord();
		record.sessionId = contact.contactId;
		record.displayName = contact.name;
		record.timestamp = sdf.format(new Date());
		record.status = "";
		record.callType = 1;
		record.direction = 1;
		record.phoneNumber = number;
		// The record's state copies the contact's type field.
		record.state = contact.type;
		long result = CallLogDao.insertCallLog(record, context);
		// A result of zero or less leaves the contact and the index unchanged.
		if (result > 0) {
			contact.missedCallCount++;
			// The lookup narrows contactId to int, and store runs only when no entry is found, so
			// repeated calls for the same contact add it once.
			Contact existContact = appState.getRecordIndex().find(
			        (int) contact.contactId);
			if (existContact == null) {
				appState.getRecordIndex().store(contact);
			}
		}
	}

}
