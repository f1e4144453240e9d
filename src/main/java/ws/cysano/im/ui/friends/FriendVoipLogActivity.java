/*
 * Lists VoIP call history in one of two modes: friend mode when the "kexinId" extra is above 0,
 * contact mode when it is 0 and the contact extras describe the header. initData fills the header,
 * shows a loading dialog and starts FriendVoipLogClearTask on a new thread, while
 * refreshCallHistory rebuilds the shown items from callLogs and sends ACTION_CLEAR to the handler.
 * Swipe menu index 0 deletes one record from the store, the list and the adapter, and the activity
 * finishes with RESULT_OK once the list is empty. The static accessors let the task, handler,
 * receiver and listener classes built with this activity reach callLogs, items, the adapter and
 * the loading dialog.
 */
package ws.cysano.im.ui.friends;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.broadcast.BroadcastActions;
import app.core.AppState;
import app.contact.data.Contact;
import app.contact.data.ContactList;
import app.core.call.CallRecord;
import app.core.call.CallRecordList;
import app.telvivex.db.CallLogDao;
import app.ui.dialog2.CustomDialog;
import app.friend.listeners.FriendVoipLogClearTask;
import app.friend.listeners.FriendVoipLogDeleteClickListener;
import app.friend.listeners.FriendVoipLogHandler;
import app.friend.listeners.FriendVoipLogItemClickListener;
import app.friend.listeners.FriendVoipLogReceiver;
import app.friend.listeners.FriendVoipLogSwipeMenuCreator;
import app.choose.list.CallHistoryAdapter;
import app.util.AvatarLoader;
import app.util.ClickGuard;
import app.util.FriendPhotoLoader;
import app.util.ImageLoader;
import app.util.LoadingDialog;
import app.util.PhoneCallUtil;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.swipeListView.SwipeMenu;
import ws.cysano.im.ui.view.swipeListView.SwipeMenuListView;
import ws.cysano.sentry.R;

public class FriendVoipLogActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {

	public ImageView backImage;
	public Button clearButton;
	public SwipeMenuListView listView;
	public CallHistoryAdapter adapter;
	/**
	 * The filtered, sorted subset of callLogs. deleteItem removes the same position here and in
	 * the adapter, so both must stay in the same order.
	 */
	public List<CallRecord> items;

	public final int MODE_CALL = 1;
	public final int MODE_CLEAR_ONE = 2;
	public final int MODE_CLEAR_ALL = 3;

	/**
	 * These ACTION_ values are used as handler message codes: ACTION_CLEAR is sent by
	 * refreshCallHistory, and onDestroy drops pending ACTION_SMS and ACTION_CLEAR messages.
	 */
	public final int ACTION_DIAL = 1;
	public final int ACTION_SMS = 2;
	public final int ACTION_CLEAR = 3;

	public RelativeLayout dialLayout;
	public RelativeLayout smsLayout;
	public ImageView addPhotoImage;
	public TextView fullnameText;
	public TextView kexinIdText;

	public AppState appState;
	public ContactList contactRepo;
	/**
	 * contactId, contactName, isHidden and photoId are only read from the intent in contact mode.
	 */
	public long contactId;
	public String contactName;
	public boolean isHidden;
	public long photoId;
	public AvatarLoader photoLoader;
	public ImageLoader hiddenPhotoLoader;

	public LoadingDialog loadingDialog;
	/**
	 * Zero selects contact mode; dialing and messaging only act when this is above 0.
	 */
	public long kexinId;
	public Friend friend;
	public String friendName;

	/**
	 * Static pass-throughs for the helper classes constructed with this activity.
	 */
	public static void loadCallHistory(FriendVoipLogActivity activity) {
		activity.loadCallHistory();
	}

	public static void refreshCallHistory(FriendVoipLogActivity activity) {
		activity.refreshCallHistory();
	}

	public static long getKexinId(FriendVoipLogActivity activity) {
		return activity.kexinId;
	}

	public static List getItems(FriendVoipLogActivity activity) {
		return activity.items;
	}

	public static CallHistoryAdapter getAdapter(FriendVoipLogActivity activity) {
		return activity.adapter;
	}

	public static void hideLoading(FriendVoipLogActivity activity) {
		activity.hideLoading();
	}

	public static CallRecordList getCallLogs(FriendVoipLogActivity activity) {
		return activity.callLogs;
	}

	public static Handler getHandler(FriendVoipLogActivity activity) {
		return activity.handler;
	}

	public static void updateClearButton(FriendVoipLogActivity activity, List list) {
		activity.updateClearButton(list);
	}

	public static void deleteItem(FriendVoipLogActivity activity, int position) {
		activity.deleteItem(position);
	}

	public static int dpToPx(FriendVoipLogActivity activity, int dp) {
		return activity.dpToPx(dp);
	}

	/**
	 * The creator builds each row's swipe menu; onMenuItemClick treats index 0 as delete.
	 */
	public final void setupSwipeMenu() {
		FriendVoipLogSwipeMenuCreator creator = new FriendVoipLogSwipeMenuCreator(this);
		listView.setMenuCreator(creator);
	}

	/**
	 * Skips when the dialog is already up or the activity is finishing, so no dialog window is
	 * added to a closing activity.
	 */
	public final void showLoading() {
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			if (!isFinishing()) {
				loadingDialog.show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Taps that ClickGuard reports as too fast are dropped.
		if (ClickGuard.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.call_history_back_btn:
			finish();
			break;
		case R.id.call_history_clear_btn:
			showClearDialog(MODE_CLEAR_ALL, 0);
			break;
		case R.id.friends_child_dial_rl:
			openDial(friend);
			break;
		case R.id.friends_child_sms_rl:
			openMessage(friend);
			break;
		case R.id.friend_info_add_photo_img:
		case R.id.friend_info_id_layout:
			// Friend mode opens friend details by id. Contact mode opens the contact given by the
			// extras.
			if (kexinId > 0) {
				// getFriend may return null, in which case openFriendDetails starts nothing.
				openFriendDetails(appState.getFriendManager().getFriend(kexinId));
			} else {
				openContactDetails();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friend_voip_call_history);
		bindViews();
		initData();
		bindListeners();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the pending handler messages keeps queued refresh work from running on a
		// destroyed activity.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		try {
			handler.removeMessages(ACTION_SMS);
			handler.removeMessages(ACTION_CLEAR);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any row tap dials the friend, whichever row it was; in contact mode openDial does
		// nothing.
		openDial(friend);
	}

	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		switch (index) {
		case 0:
			deleteItem(position);
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Friend mode keeps records whose friendId equals kexinId with state 1; contact mode keeps
	 * every record with state 0. Both also require a chargeMode equal to the app's current one.
	 * With kexinId 7 and current mode A, the records (7, state 1, A), (7, state 0, A) and (8,
	 * state 1, A) leave only the first.
	 */
	public final void filterCallLogs() {
		// Cleared first so a repeated refresh does not duplicate rows.
		items.clear();
		if (kexinId > 0) {
			for (CallRecord callRecord : callLogs) {
				if (callRecord == null) {
					continue;
				}
				if (callRecord.friendId == kexinId) {
					if (callRecord.state == 1
							&& callRecord.chargeMode == appState.getChargeMode()) {
						items.add(callRecord);
					}
				}
			}
		} else {
			for (CallRecord callRecord : callLogs) {
				if (callRecord == null) {
					continue;
				}
				if (callRecord.state == 0
						&& callRecord.chargeMode == appState.getChargeMode()) {
					items.add(callRecord);
				}
			}
		}
		// Sorted by CallRecord's natural ordering.
		Collections.sort(items);
	}

	public final void initData() {
		appState = AppState.getInstance(this);
		contactRepo = appState.getHiddenContactList();
		items = new ArrayList<CallRecord>();
		// Starts empty; filterCallLogs reads whatever it holds at the moment it runs.
		callLogs = new CallRecordList();

		adapter = new CallHistoryAdapter(this);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		Intent intent = getIntent();
		if (intent != null) {
			photoLoader = new AvatarLoader(this, R.drawable.contact_friend_bg);
			kexinId = intent.getLongExtra("kexinId", 0);
			if (kexinId == 0) {
				contactId = intent.getLongExtra("contactId", 0);
				contactName = intent.getStringExtra("contactName");
				fullnameText.setText(contactName);
				isHidden = intent.getBooleanExtra("isHidden", false);
				photoId = intent.getLongExtra("photoId", 0);
				// For a hidden contact this loads the image by contactId, removes the local copy
				// and drops the contact from the hidden repository when it is unstarred and at
				// version 0, then reports RESULT_OK.
				if (isHidden) {
					hiddenPhotoLoader = new ImageLoader(this, R.drawable.contact_friend_bg);
					hiddenPhotoLoader.loadImageById(addPhotoImage, contactId);
					kexinIdText.setText(R.string.call_history_type_security);
					Contact contact = contactRepo.getById(contactId);
					if (contact != null) {
						contact.removeLocal(this);
						if (contact.starred == 0 && contact.version == 0) {
							// remove contact from repository
							contactRepo.removeById(contactId);
						}
					}
					setResult(RESULT_OK);
				} else {
					photoLoader.load(addPhotoImage, photoId);
				}
			} else {
				friend = appState.getFriendManager().getFriend(kexinId);
				if (friend == null) {
					// friend is null so finish activity
					finish();
					return;
				}
				friendName = friend.getName();
				// The name and security label are set only for a non-empty name; otherwise the
				// layout defaults stay.
				if (friendName != null && !friendName.equals("")) {
					fullnameText.setText(friendName);
					kexinIdText.setText(R.string.call_history_type_security);
				}
				// Unread missed calls are marked read in the call log and the in-memory count is
				// zeroed. The broadcast tells other screens to refresh their bottom count, and
				// RESULT_OK tells the caller something changed.
				if (friend.unConCall > 0) {
					CallLogDao.markMissedCallsReadByKId(this, friend.kID);
					friend.unConCall = 0;
					sendUpdateBroadcast();
					setResult(RESULT_OK);
				}
				loadPhoto(friend);
			}
		}
		// The dialog is shown before the loading thread starts; hideLoading is the matching close.
		showLoading();
		loadCallHistory();
		setupSwipeMenu();
	}

	public final void loadCallHistory() {
		new Thread(new FriendVoipLogClearTask(this)).start();
	}

	public final void bindListeners() {
		backImage.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		dialLayout.setOnClickListener(this);
		smsLayout.setOnClickListener(this);
		addPhotoImage.setOnClickListener(this);
		listView.setOnMenuItemClickListener(this);
		listView.setOnItemClickListener(this);
		// The receiver is registered for this single action and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.ACTION_UPDATE_VOIP_CALL_HISTORY");
		registerReceiver(receiver, filter);
	}

	public final void bindViews() {
		backImage = (ImageView) findViewById(R.id.call_history_back_btn);
		clearButton = (Button) findViewById(R.id.call_history_clear_btn);
		listView = (SwipeMenuListView) findViewById(R.id.call_history_current_listView);

		addPhotoImage = (ImageView) findViewById(R.id.friend_info_add_photo_img);
		fullnameText = (TextView) findViewById(R.id.friend_info_fullname_textview);
		kexinIdText = (TextView) findViewById(R.id.friend_info_kexin_id_text);
		dialLayout = (RelativeLayout) findViewById(R.id.friends_child_dial_rl);
		smsLayout = (RelativeLayout) findViewById(R.id.friends_child_sms_rl);
		loadingDialog = new LoadingDialog(FriendVoipLogActivity.this);
		loadingDialog.setMessage(getString(R.string.loading));
		loadingDialog.setCancelable(false);
	}

	public final void sendUpdateBroadcast() {
		Intent updateIntent = new Intent(BroadcastActions.actionUpdateBottomCount);
		// Setting the package keeps the broadcast inside this app.
		updateIntent.setPackage(this.getPackageName());
		sendBroadcast(updateIntent);
	}

	/**
	 * Scales by display density and truncates: 10dp is 20px at density 2.0 and 15px at 1.5.
	 */
	public final int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * MODE_CLEAR_ONE confirms deletion of the row at clearPosition, MODE_CLEAR_ALL confirms
	 * clearing this person's history, and any other mode shows nothing.
	 */
	public final void showClearDialog(int mode, int clearPosition) {
		switch (mode) {
		case MODE_CLEAR_ONE:
			CustomDialog dialog = new CustomDialog(this);
			dialog.setTitle(R.string.clear_call_history_title);
			dialog.showMessageResource(R.string.loginfailedlist_activity_dialog_clean_one);
			dialog.setPositiveButton(R.string.loginfailedlist_activity_dialog_clean_ok, new FriendVoipLogItemClickListener(
					this, clearPosition));
			dialog.setNegativeButton(R.string.loginfailedlist_activity_dialog_clean_cancel, null);
			dialog.show();
			break;
		case MODE_CLEAR_ALL:
			CustomDialog clearHistoryDialog = new CustomDialog(this);
			clearHistoryDialog.setTitle(R.string.clear_call_history_title);
			clearHistoryDialog.showMessageResource(R.string.are_you_sure_you_want_to_clear_call_history_with_this_person);
			clearHistoryDialog.setPositiveButton(R.string.loginfailedlist_activity_dialog_clean_ok, new FriendVoipLogDeleteClickListener(
					this));
			clearHistoryDialog.setNegativeButton(R.string.loginfailedlist_activity_dialog_clean_cancel, null);
			clearHistoryDialog.show();
			break;
		}
	}

	public CallRecordList callLogs = null;

	public BroadcastReceiver receiver = new FriendVoipLogReceiver(this);

	public final void loadPhoto(Friend friend) {
		FriendPhotoLoader friendPhotoLoader = new FriendPhotoLoader(this,
				R.drawable.contact_friend_bg);
		friendPhotoLoader.load(addPhotoImage, friend.phoId);
	}

	public final void deleteItem(int position) {
		// An empty adapter means there is nothing to delete.
		if (adapter.isEmpty()) {
			// you have no recent call
			return;
		}
		CallRecord item = adapter.getItem(position);
		if (item == null) {
			return;
		}
		// The record is deleted by recordId from the stored call logs first, then the same
		// position is removed from items and from the adapter.
		callLogs.deleteById(item.recordId, this);
		items.remove(position);
		adapter.removeItem(position);
		updateClearButton(items);

		// Removing the last row closes the screen with RESULT_OK so the caller can refresh.
		if (adapter.getCount() == 0) {
			setResult(RESULT_OK);
			finish();
		}
	}

	public Handler handler = new FriendVoipLogHandler(this);

	/**
	 * A null friend starts nothing; otherwise the friend's userId goes as the "friendUserId"
	 * extra.
	 */
	public final void openFriendDetails(Friend friend) {
		Intent intent = new Intent(FriendVoipLogActivity.this, FriendDetailsActivity.class);
		if (friend != null) {
			intent.putExtra("friendUserId", friend.userId);
			startActivity(intent);
		}
	}

	public final void updateClearButton(List<CallRecord> clList) {
		if (clList.isEmpty()) {
			// INVISIBLE keeps the button's space in the layout, unlike GONE.
			clearButton.setVisibility(View.INVISIBLE);
		} else {
			clearButton.setVisibility(View.VISIBLE);
		}
	}

	public final void openMessage(Friend friend) {
		if (kexinId > 0) {
			if (friend != null) {
				PhoneCallUtil.openGroupChat(FriendVoipLogActivity.this, friend.userId);
			}
		}
	}

	public final void openDial(Friend friend) {
		if (kexinId > 0) {
			if (friend != null) {
				PhoneCallUtil.callVoip(FriendVoipLogActivity.this, friend, friendName);
			}
		}
	}

	/**
	 * contactId and isHidden are passed under the keys "contacts_id" and "contacts_from".
	 */
	public final void openContactDetails() {
		Intent intent = new Intent(this, ContactsDetailsShowActivity1.class);
		intent.putExtra("from_friend_activity", false);
		intent.putExtra("contacts_id", contactId);
		intent.putExtra("contacts_from", isHidden);
		startActivity(intent);
	}

	/**
	 * After refiltering, the ACTION_CLEAR message lets FriendVoipLogHandler finish the update on
	 * its looper's thread.
	 */
	public final void refreshCallHistory() {
		filterCallLogs();
		handler.sendEmptyMessage(ACTION_CLEAR);
	}

	public final void hideLoading() {
		// Mirrors showLoading: only a showing dialog on a non-finishing activity is dismissed.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			if (!isFinishing()) {
				loadingDialog.dismiss();
			}
		}
	}

}
