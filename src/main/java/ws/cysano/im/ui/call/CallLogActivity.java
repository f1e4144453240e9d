/*
 * Shows call history in two tabs: one for a single contact named in the launching intent, and one
 * for all records. On each resume it reads the intent, fills the header row, clears both lists,
 * shows a non-cancelable loading dialog and starts two threads. One thread loads a CallRecordCache
 * and the other a CallRecordList. refreshLogs filters the contact's records into contactLogs,
 * merges both sources into allLogs and sends message 3 to the CallLogHandler. The listener,
 * runnable and handler classes reach this activity's state through the static accessors at the
 * end. onPause clears the three loaded flags.
 */
package ws.cysano.im.ui.call;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.telvivex.db.CallLogDao;
import app.core.AppState;
import app.core.call.CallRecord;
import app.contact.data.Contact;
import app.contact.data.ContactList;
import app.contact.data.SystemContactsAccess;
import app.ui.adapters.CallLogAdapter;
import app.call.listeners.CallLogActionClickListener;
import app.call.listeners.CallLogAvatarUpdater;
import app.call.listeners.CallLogCallbackClickListener;
import app.call.listeners.CallLogEntryClickListener;
import app.call.listeners.CallLogHandler;
import app.call.listeners.CallLogItemLongClickListener;
import app.call.listeners.CallLogRefreshRunnable;
import app.call.listeners.CallLogReloadRunnable;
import app.ui.dialog2.CustomDialog;
import app.util.AvatarLoader;
import app.util.ClickGuard;
import app.util.ImageLoader;
import app.util.LoadingDialog;
import app.util.Logger;
import app.ui.country.PhoneNumbers;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class CallLogActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	public ContactList contactDataManager;
	public Button cocoTabButton;
	public Button allTabButton;
	public Button backButton;
	public TextView clearButton;

	/**
	 * One of three loaded flags (with allLoaded and dataLoaded) that outside classes read and set
	 * through the accessors below. onPause resets all three to false.
	 */
	public boolean currentLoaded = false;
	public long photoId;
	public AvatarLoader photoLoader;
	public ImageLoader hiddenPhotoLoader;
	public String nickName;
	public long kexinId;
	public Friend friend;
	/**
	 * Created fresh on every resume. mergeAllLogs always iterates it, and filterCurrentLogs uses
	 * it only for a contact that is not hidden.
	 */
	public app.core.call.CallRecordCache currentLogSource = null;
	/**
	 * Records that match the contact, sorted by CallRecord's natural order. Cleared and refilled
	 * on each filter pass.
	 */
	public List<CallRecord> contactLogs;
	/**
	 * Records from both sources, sorted. Its emptiness decides whether the clear button shows on
	 * the all tab.
	 */
	public List<CallRecord> allLogs;
	public boolean allLoaded = false;
	public app.core.call.CallRecordList allLogSource = null;
	public boolean dataLoaded = false;
	public boolean isHidden;
	public ListView currentListView;
	public ListView allListView;
	/**
	 * True while the all tab is visible. It decides which clear dialog kind the clear button
	 * opens.
	 */
	public boolean showAll = false;
	public CallLogAdapter allAdapter;
	public CallLogAdapter currentAdapter;
	public RelativeLayout searchLayout;
	public View headerView;
	public ImageView headIcon;
	public TextView headName;
	public TextView headExplain;
	public String contactName;
	public long contactId;
	/**
	 * Starts at -1 and is read and written only through getPendingAction and setPendingAction.
	 */
	public int selectedPosition = -1;
	/**
	 * Receives message 3 at the end of refreshLogs.
	 */
	public Handler uiHandler = new CallLogHandler(this);
	public AppState dataManager;
	public LoadingDialog loadingDialog;
	public ImageView lockIcon;

	public AdapterView.OnItemLongClickListener itemLongClickListener = new CallLogItemLongClickListener(this);

	public void onClick(View view) {
		// Rapid repeated taps are dropped before any tab switch, finish or dialog.
		if (ClickGuard.isFastClick()) {
			return;
		}
		switch (view.getId()) {
		case R.id.call_history_title_coco_btn:
			switchTab(false);
			currentListView.setVisibility(View.VISIBLE);
			allListView.setVisibility(View.GONE);
			showAll = false;
			// The clear button is hidden while the visible tab's list is empty, so no clear dialog
			// can be opened for an empty list.
			if (contactLogs.isEmpty()) {
				clearButton.setVisibility(View.INVISIBLE);
			} else {
				clearButton.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.call_history_title_all_btn:
			switchTab(true);
			currentListView.setVisibility(View.GONE);
			allListView.setVisibility(View.VISIBLE);
			showAll = true;
			if (allLogs.isEmpty()) {
				clearButton.setVisibility(View.INVISIBLE);
			} else {
				clearButton.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.call_history_back_btn:
			finish();
			break;
		case R.id.call_history_clear_btn:
			// The contact tab asks to clear history with this person (kind 3). The all tab asks to
			// clear all history (kind 1).
			if (!showAll)
				showClearDialog(3);
			else
				showClearDialog(1);
			break;
		}
	}

	/**
	 * Kinds 1, 2 and 3 each build a confirm dialog with a different message and positive listener.
	 * Any other kind shows nothing. Each positive action lives in its own listener class, and the
	 * negative button gets no listener.
	 */
	public final void showClearDialog(int kind) {
		switch (kind) {
		case 1:
			CustomDialog clearDialog = new CustomDialog(this);
			clearDialog.setTitle(R.string.clear_call_history_title);
			clearDialog.showMessageResource(R.string.clear_call_history_message);
			clearDialog.setPositiveButton(
					R.string.loginfailedlist_activity_dialog_clean_ok,
					new CallLogActionClickListener(this));
			clearDialog
					.setNegativeButton(
							R.string.loginfailedlist_activity_dialog_clean_cancel,
							null);
			clearDialog.show();
			break;
		case 2:
			CustomDialog deleteDialog = new CustomDialog(this);
			deleteDialog.setTitle(R.string.clear_call_history_title);
			deleteDialog
					.showMessageResource(R.string.loginfailedlist_activity_dialog_clean_one);
			deleteDialog.setPositiveButton(
					R.string.loginfailedlist_activity_dialog_clean_ok,
					new CallLogEntryClickListener(this));
			deleteDialog
					.setNegativeButton(
							R.string.loginfailedlist_activity_dialog_clean_cancel,
							null);
			deleteDialog.show();
			break;
		case 3:
			CustomDialog clearOneDialog = new CustomDialog(this);
			clearOneDialog.setTitle(R.string.clear_call_history_title);
			clearOneDialog
					.showMessageResource(R.string.are_you_sure_you_want_to_clear_call_history_with_this_person);
			clearOneDialog.setPositiveButton(
					R.string.loginfailedlist_activity_dialog_clean_ok,
					new CallLogCallbackClickListener(this));
			clearOneDialog
					.setNegativeButton(
							R.string.loginfailedlist_activity_dialog_clean_cancel,
							null);
			clearOneDialog.show();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.call_history);
		// Only views are set up here. Data loading happens in onResume, so it reruns each time the
		// screen returns.
		initViews();
	}

	public final void initViews() {
		// title button
		cocoTabButton = (Button) findViewById(R.id.call_history_title_coco_btn);
		cocoTabButton.setOnClickListener(this);
		allTabButton = (Button) findViewById(R.id.call_history_title_all_btn);
		allTabButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.call_history_back_btn);
		backButton.setOnClickListener(this);
		clearButton = (TextView) findViewById(R.id.call_history_clear_btn);
		clearButton.setOnClickListener(this);
		// list view
		currentListView = (ListView) findViewById(R.id.call_history_current_listView);
		currentListView
				.setOnItemLongClickListener(itemLongClickListener);
		allListView = (ListView) findViewById(R.id.call_history_listView);
		allListView.setOnItemLongClickListener(itemLongClickListener);
		// search layout
		searchLayout = (RelativeLayout) findViewById(R.id.call_history_search_relativelayout);
		// The search bar is hidden on this screen.
		searchLayout.setVisibility(View.GONE);
		// add head
		headerView = getLayoutInflater()
				.inflate(R.layout.call_history_detail_head_item, null);
		headIcon = (ImageView) headerView
				.findViewById(R.id.call_history_detail_head_item_icon_imageview);
		headName = (TextView) headerView
				.findViewById(R.id.call_history_detail_head_item_name_textview);
		headExplain = (TextView) headerView
				.findViewById(R.id.call_history_detail_head_item_explain_textview);
		// Only the contact list gets this header. ListView counts a header as position 0 there, so
		// item positions in that list start at 1, while the all list starts at 0.
		currentListView.addHeaderView(headerView);

		lockIcon = (ImageView) findViewById(R.id.contacts_lock_imageView);
		// start show default list
		currentListView.setVisibility(View.VISIBLE);
		allListView.setVisibility(View.GONE);
		// init progress dialog
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(getString(R.string.loading));
		loadingDialog.setCancelable(false);
	}

	public void onResume() {
		super.onResume();
		loadIntentData();
	}
	
    public void onPause() {
        super.onPause();
        dataLoaded = false;
        currentLoaded = false;
        allLoaded = false;
    }

	public final void loadIntentData() {
		// Both managers are fetched again on every resume, before the intent is read.
		dataManager = AppState.getInstance(this);
		contactDataManager = dataManager.getRecordIndex();
		Intent intent = getIntent();
		if (intent != null) {
			photoLoader = new AvatarLoader(this,R.drawable.friend);
			kexinId = intent.getLongExtra("kexinId", 0);
			// The extra is overwritten with 0 right after it is read, so the test below takes the
			// contact branch.
			kexinId = 0;
			if (kexinId == 0) {
				contactId = intent.getLongExtra("contactId", 0);
				contactName = intent.getStringExtra("contactName");
				headName.setText(contactName);
				isHidden = intent.getBooleanExtra("isHidden", false);
				photoId = intent.getLongExtra("photoId", 0);
				// For a hidden contact, the header gets a lock icon, an image loaded by contactId
				// and the security label. The local contact copy is then removed, and the contact
				// leaves the index only when both starred and version are 0.
				if (isHidden) {
					lockIcon.setVisibility(View.VISIBLE);

					hiddenPhotoLoader = new ImageLoader(this,R.drawable.friend);
					hiddenPhotoLoader.loadImageById(headIcon, contactId);
					headExplain.setText(R.string.call_history_type_security);
					if (contactDataManager != null) {
						Contact contact = contactDataManager
								.getById(contactId);
						if (contact != null) {
							contact.removeLocal(this);
							if (contact.starred == 0 && contact.version == 0) {
								contactDataManager.removeById(contactId);
							}
						}
					}
					// Tells the caller a change was made, after the removal above.
					setResult(RESULT_OK);

				} else {
					lockIcon.setVisibility(View.GONE);
					photoLoader.loadAvatar(headIcon, photoId);
				}
			} else {

				nickName = intent.getStringExtra("nickName");
				if (nickName != null && !nickName.equals("")) {
					headName.setText(nickName);
					headExplain.setText(R.string.call_history_type_security);
				}
				friend = dataManager.getFriends().getFriendById(kexinId);
				// A positive unConCall count is marked read in the database and reset to 0, and
				// the caller is told via RESULT_OK.
				if (friend.unConCall > 0) {
					CallLogDao.markMissedCallsReadByKId(
							this, friend.kID);
					friend.unConCall = 0;
					setResult(RESULT_OK);
				}
				showFriendPhoto(friend);
			}
		}

		// Existing list objects are cleared rather than replaced, so any reference already held to
		// them stays the same object.
		if (allLogs == null) {
			allLogs = new ArrayList<CallRecord>();
		} else {
			allLogs.clear();
		}
		if (contactLogs == null) {
			contactLogs = new ArrayList<CallRecord>();
		} else {
			contactLogs.clear();
		}
		// The dialog is shown before either thread starts. Each source is created just before its
		// own thread, and the two threads run at the same time.
		loadingDialog.show();
		currentLogSource = new app.core.call.CallRecordCache(this);
		loadCurrentLogsAsync();
		allLogSource = new app.core.call.CallRecordList();
		loadAllLogsAsync();
	}

	public final void switchTab(boolean selectAll) {
		// The selected tab gets its _on background and blue text, and the other tab gets the plain
		// background and white text.
		int blue = getResources().getColor(R.color.title_blue);
		int white = getResources().getColor(R.color.text_white);

		if (selectAll) {
			cocoTabButton.setBackgroundResource(R.drawable.friend_top_tab1);
			cocoTabButton.setTextColor(white);
			allTabButton
					.setBackgroundResource(R.drawable.friend_top_tab2_on);
			allTabButton.setTextColor(blue);
		} else {
			cocoTabButton
					.setBackgroundResource(R.drawable.friend_top_tab1_on);
			cocoTabButton.setTextColor(blue);
			allTabButton.setBackgroundResource(R.drawable.friend_top_tab2);
			allTabButton.setTextColor(white);
		}
	}

	public final void showFriendPhoto(Friend friend) {
		byte[] photoBytes = friend.getPhoto(this);
		// When the friend has no photo bytes, the header icon is left as is. The decoded bitmap is
		// set through post, so the view is updated on the UI thread.
		if (photoBytes != null) {
			Bitmap avatar = BitmapFactory.decodeByteArray(photoBytes, 0,
					photoBytes.length);
			headIcon.post(new CallLogAvatarUpdater(this, avatar));
		}
	}

	public final void loadAllLogsAsync() {
		Thread runnable = new Thread(new CallLogReloadRunnable(this));
		runnable.start();
	}

	public final void loadCurrentLogsAsync() {
		Thread runnable = new Thread(new CallLogRefreshRunnable(this));
		runnable.start();
	}

	public final void refreshLogs() {
		// Filtering runs first, then merging, then message 3 is sent. Both lists are therefore
		// rebuilt before the handler runs.
		filterCurrentLogs();
		mergeAllLogs();
		uiHandler.sendEmptyMessage(3);
	}

	public final void mergeAllLogs() {
		try {
			allLogs.clear();
			// Raw status words are replaced in place on the shared record objects. For example, a
			// record with status "missed" ends with the localized missed text, which no longer
			// equals "missed" on a later merge.
			for (CallRecord record : currentLogSource) {
				if (record.status.equals("Declined")) {
					record.status = getString(R.string.declined);
				} else if (record.status.equals("Unanswered")) {
					record.status = getString(R.string.unanswer);
				} else if (record.status.equals("missed")) {
					record.status = getString(R.string.missed);
				}
				allLogs.add(record);
			}
			for (CallRecord record : allLogSource) {
				if (record.status.equals("Declined")) {
					record.status = getString(R.string.declined);
				} else if (record.status.equals("Unanswered")) {
					record.status = getString(R.string.unanswer);
				} else if (record.status.equals("missed")) {
					record.status = getString(R.string.missed);
				}
				allLogs.add(record);
			}
			// Sorting uses CallRecord's own compareTo, and the cache's records are added before
			// the list's.
			Collections.sort(allLogs);
		} catch (Exception e) {
			Logger.info("CallLogActivity", "getAll(all)-exception:" + e.toString());
		}
	}

	public final void filterCurrentLogs() {
		contactLogs.clear();
		// There are three cases. A friend id keeps records from the list source with that
		// friendId, state 1 and chargeMode equal to the user id. A hidden contact keeps
		// list-source records matching sessionId or display name. Otherwise, cache records are
		// matched by sessionId, display name or phone number.
		if (kexinId > 0) {
			for (CallRecord record : allLogSource) {
				if (record.friendId == kexinId) {
					if (record.state == 1) {
						if (record.chargeMode == dataManager.getUserId()) {
							contactLogs.add(record);
						}
					}
				}
			}
		} else if (isHidden) {
			for (CallRecord record : allLogSource) {
				if (record.sessionId == contactId || contactName.equals(record.displayName)) {
					contactLogs.add(record);
				}
			}
		} else {
			// This stays null when the contact has no stored numbers, and containsContact then
			// returns false for every record.
			String[] contactNumbers = null;
			ArrayList<String> contactNumberList = SystemContactsAccess
					.getPhoneNumbersByContactId(CallLogActivity.this,
							contactId);
			if (contactNumberList != null && !contactNumberList.isEmpty()) {
				contactNumbers = new String[contactNumberList.size()];
				for (int i = 0; i < contactNumbers.length; i++) {
					// Each stored number goes through digitsOnly here, and containsContact applies
					// the same step to the record's number, so both sides are compared in one
					// form.
					contactNumbers[i] = PhoneNumbers.digitsOnly(contactNumberList
                            .get(i));
				}
			}

			for (CallRecord record : currentLogSource) {
				// A match on sessionId or exact display name is enough. The number check runs only
				// when both miss.
				if (record.sessionId == contactId || contactName.equals(record.displayName)) {
					contactLogs.add(record);
				} else if (containsContact(contactNumbers,
						record.phoneNumber)) {
					contactLogs.add(record);
				}
			}
		}

		Collections.sort(contactLogs);
	}

	public final void handleKexinId(long kexinId) {
	}

	public final boolean containsContact(String[] contactNumbers, String phoneNumber) {
		// A null number array or a null record number gives false. Otherwise the first equal entry
		// returns true.
		if (contactNumbers != null && phoneNumber != null) {
			phoneNumber = PhoneNumbers.digitsOnly(phoneNumber);
			for (int i = 0; i < contactNumbers.length; i++) {
				if (phoneNumber.equals(contactNumbers[i])) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed only when it is still showing. Only in that case is the field
		// set to null.
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}
	}

	public void onStop() {
		super.onStop();
	}

	// Accessors for this screen's listeners and handler (app.call.listeners).

	public static List<CallRecord> getAllLogs(CallLogActivity activity) {
		return activity.allLogs;
	}

	public static List<CallRecord> getContactLogs(CallLogActivity activity) {
		return activity.contactLogs;
	}

	public static app.core.call.CallRecordList getAllLogSource(CallLogActivity activity) {
		return activity.allLogSource;
	}

	public static CallLogAdapter getAllAdapter(CallLogActivity activity) {
		return activity.allAdapter;
	}

	public static void setAllAdapter(CallLogActivity activity, CallLogAdapter value) {
		activity.allAdapter = value;
	}

	public static CallLogAdapter getCurrentAdapter(CallLogActivity activity) {
		return activity.currentAdapter;
	}

	public static void setCurrentAdapter(CallLogActivity activity, CallLogAdapter value) {
		activity.currentAdapter = value;
	}

	public static ListView getAllListView(CallLogActivity activity) {
		return activity.allListView;
	}

	public static ListView getCurrentListView(CallLogActivity activity) {
		return activity.currentListView;
	}

	public static boolean getAllLoaded(CallLogActivity activity) {
		return activity.allLoaded;
	}

	public static void setAllLoaded(CallLogActivity activity, boolean value) {
		activity.allLoaded = value;
	}

	public static boolean getCurrentLoaded(CallLogActivity activity) {
		return activity.currentLoaded;
	}

	public static void setCurrentLoaded(CallLogActivity activity, boolean value) {
		activity.currentLoaded = value;
	}

	public static boolean getDataLoaded(CallLogActivity activity) {
		return activity.dataLoaded;
	}

	public static void setDataLoaded(CallLogActivity activity, boolean value) {
		activity.dataLoaded = value;
	}

	public static boolean getShowAll(CallLogActivity activity) {
		return activity.showAll;
	}

	public static LoadingDialog getLoadingDialog(CallLogActivity activity) {
		return activity.loadingDialog;
	}

	public static AvatarLoader getPhotoLoader(CallLogActivity activity) {
		return activity.photoLoader;
	}

	public static TextView getClearButton(CallLogActivity activity) {
		return activity.clearButton;
	}

	public static ImageView getHeadIcon(CallLogActivity activity) {
		return activity.headIcon;
	}

	public static boolean getHidden(CallLogActivity activity) {
		return activity.isHidden;
	}

	public static long getKexinId(CallLogActivity activity) {
		return activity.kexinId;
	}

	public static long getContactId(CallLogActivity activity) {
		return activity.contactId;
	}

	public static Handler getUiHandler(CallLogActivity activity) {
		return activity.uiHandler;
	}

	/** The list position the last long click chose (selectedPosition). */
	public static int getPendingAction(CallLogActivity activity) {
		// Returns the stored value unchanged. Its -1 start value is what callers see before
		// anything sets it.
		return activity.selectedPosition;
	}

	public static void setPendingAction(CallLogActivity activity, int value) {
		activity.selectedPosition = value;
	}

	public static void refreshFromOutside(CallLogActivity activity) {
		// Runs refreshLogs on whatever thread calls this.
		activity.refreshLogs();
	}

	public static void showClearDialogFor(CallLogActivity activity, int kind) {
		// Passes the kind straight through, so kinds outside 1 to 3 show no dialog.
		activity.showClearDialog(kind);
	}

	public static void handleKexinIdFor(CallLogActivity activity, long kexinId) {
		activity.handleKexinId(kexinId);
	}
}
