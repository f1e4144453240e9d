/*
 * Runs the contacts screen, which switches between two lists. One is the hidden list, the
 * ContactList taken from AppState and shown through ContactsAdapter over displayedContacts. The
 * other is the visible list, the device contacts shown through a lazily built cursor adapter. A
 * long press records selectedPosition and opens an options dialog. Its actions start worker
 * threads that convert, import or delete that row and then post messages to uiHandler. The shared
 * flags isVisibleMode and isSearching decide which list selectedPosition and click positions index
 * into. The static methods at the end let the listener and handler classes read and drive this
 * state.
 */
package ws.cysano.im.ui.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.broadcast.BroadcastActions;
import app.telvivex.db.CallLogDao;
import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.ContactStore;
import app.telvivex.db.MatchedFriendDao;
import app.core.AppState;
import app.core.call.CallRecord;
import app.contact.data.Contact;
import app.contact.data.ContactDetails;
import app.contact.data.ContactList;
import app.contact.data.ContactPhone;
import app.contact.data.SystemContactsAccess;
import app.ui.adapters.ContactsAdapter;
import app.call.listeners.CallLogDeleter;
import app.contacts.handler.ContactsActivityDialogOkClickListener;
import app.contacts.handler.ContactsActivityFilterQueryProvider;
import app.contacts.handler.ContactsActivityHandler;
import app.contacts.handler.ContactsAddClickListener;
import app.contacts.handler.ContactsDialogClickListener;
import app.contacts.handler.ContactsEditClickListener;
import app.contacts.handler.ContactsItemClickListener;
import app.contacts.handler.ContactsNavigateRunnable;
import app.contacts.handler.ContactsRefreshClickListener;
import app.contacts.handler.ContactsSearchTextWatcher;
import app.contacts.handler.ContactsStartActivityClickListener;
import app.contacts.handler.ContactsTransitionHelper;
import app.contacts.handler.ContactsUpdateBroadcastReceiver;
import app.im.core.ui.contacts.NetErrorOkClickListener;
import app.contacts.handler.PullInContactsSpan;
import app.contacts.adapter.ContactCursorAdapter2;
import app.contacts.search.ContactSearchUtils;
import app.ui.dialog2.CustomDialog;
import app.base.core.ui.friends.helper.ContactNumberSaver;
import app.util.ActivityStateUtil;
import app.util.AvatarLoader;
import app.util.ClickGuard;
import app.util.ContactImporter;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.profile.UserProfile;
import app.util.Logger;
import app.util.PhoneCallUtil;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PingRespond;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.service.GenericService;
import ws.cysano.im.ui.call.CallLogActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * The activity is its own click, item-click and long-click listener, so onClick and the item
 * callbacks switch on view ids to tell the sources apart.
 */
public class ContactsActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * hiddenButton and visibleButton are the two tabs; addButton opens PullInContactsActivity,
	 * whose result comes back through REQ_PULL_IN.
	 */
	public Button hiddenButton, visibleButton, addButton;
	public ListView contactsListView;
	public AvatarLoader photoLoader;
	public QuickAlphabeticBar alphaBar;
	public EditText searchEditText;
	public ImageView searchCancelButton;
	public RelativeLayout topLayout;
	public RelativeLayout listLayout;
	/**
	 * showEmptyState swaps this layout with listLayout, always through VISIBLE and INVISIBLE, and
	 * the emptiness checks elsewhere compare against INVISIBLE.
	 */
	public RelativeLayout addContactsLayout; // 当前空view，显示add contacts，而不是empty字样

	/**
	 * Re-read from AppState in onResume, onActivityResult, the hidden-tab click, onItemClick and
	 * syncContacts; only initAdapter replaces a null with an empty list.
	 */
	public ContactList contactList;
	public ContactsAdapter contactsAdapter;
	/**
	 * Null until the visible tab is first clicked, where it is built from queryProvider's cursor;
	 * later clicks on that tab reuse it.
	 */
	public ContactCursorAdapter2 cursorAdapter;

	/**
	 * Set once in initAdapter; when true, onStart and onStop skip the GenericService helper calls.
	 */
	public boolean emulatorMode;
	/**
	 * Set by onItemLongClick and read later by the dialogs and worker threads; depending on the
	 * mode it indexes the cursor adapter, searchResults, displayedContacts or contactList.
	 */
	public int selectedPosition;

	public final int MODE_NONE = 0;
	public final int MODE_SINGLE = 1;
	public final int MODE_MULTI = 3;

	/**
	 * Working copy for the hidden tab, cleared and refilled from searchResults or contactList
	 * before it is indexed, then handed to the adapter's setContacts or refreshContacts.
	 */
	public LinkedList<Contact> displayedContacts = new LinkedList<Contact>();

	public AppState appState;
	/**
	 * What the worker threads send to uiHandler: a list refresh after a friend's contact id
	 * changes, then one of the two done messages at the end of each thread.
	 */
	public final int MSG_REFRESH_LIST = 0x00000333;
	public final int MSG_UPDATE_DONE = 0x00000444;
	public final int MSG_DELETE_DONE = 0x00000555;

	/**
	 * Request codes for onActivityResult. Several share a value (REQ_ADD_ALT and REQ_ADD are both
	 * 2), and 7 and 8 appear there as literals, so two names can reach the same case.
	 */
	public final int REQ_VIEW_CONTACT = 0;
	/**
	 * Despite its name, this is the code AddContactsActivity is started with when the pull-in
	 * result has type 2.
	 */
	public final int REQ_CALL = 1;
	public final int REQ_ADD = 2;
	public final int REQ_PULL_IN = 3;
	public final int REQ_IMPORT = 4;
	public final int REQ_IMPORT_ALT = 6;
	public final int REQ_ADD_ALT = 2;
	public final int REQ_PULL_IN_ALT = 3;
	public final int REQ_IMPORT_ALT2 = 4;
	public final int REQ_DETAIL_ALT = 5;
	/**
	 * The footer's text view; clicking it opens SelectPhoneActivity when some contact has a phone
	 * number.
	 */
	public TextView inviteHiddenView = null;

	/**
	 * True while the device-contacts tab is showing. It is set by the tab clicks and also by
	 * result code 4 from the add screens.
	 */
	public boolean isVisibleMode = false;
	/**
	 * isSearching becomes true when a search task finishes, even for an empty key.
	 * clearSearchText, exitSearchMode and the cancel button set it back to false. searchResults
	 * keeps the last task's list.
	 */
	public boolean isSearching = false;
	public List<Contact> searchResults = null;
	/**
	 * Added to the list in initViews; updateTabBackgrounds removes it on the visible tab and adds
	 * it back on the hidden tab.
	 */
	public RelativeLayout inviteFooter = null;

	/**
	 * Ids understood by showConvertDialog; any other id shows nothing.
	 */
	public final int DIALOG_CONVERT_TIP1 = 536870913;
	public final int DIALOG_CONVERT_TIP2 = 536870914;

	/**
	 * Chooses saveToLocal over saveToAccount for a converted contact's numbers; setSyncing changes
	 * it.
	 */
	public boolean useLocalSave = true;
	/**
	 * Set true at the start of the save thread and of a hidden-mode delete; nothing here clears it
	 * except setLoading.
	 */
	public boolean contactsLoading = false;

	public final void onEmpty() {

	}

	/**
	 * Appends without clearing, so callers clear displayedContacts first or rows would be
	 * duplicated; a null list adds nothing.
	 */
	public final void addContactsToDisplay(ContactList contacts) {
		if (null != contacts) {
			displayedContacts.addAll(contacts);
		}
	}

	/**
	 * The worker threads post their results here, and scheduleNavigation posts onto it as well.
	 */
	public Handler uiHandler = new ContactsActivityHandler(this);

	/**
	 * Given to ContactsAdapter in initAdapter; queryProvider produces the device-contacts cursor
	 * and is also set as the filter provider on reuse.
	 */
	public View.OnClickListener itemClickListener = new ContactsItemClickListener(this);

	public FilterQueryProvider queryProvider = new ContactsActivityFilterQueryProvider(this);

	/**
	 * Created on the first start* call as non-cancelable and then reused; each start method shows
	 * it before launching its thread.
	 */
	public LoadingDialog loadingDialog = null;

	/**
	 * For each contact id with a message count, looks up the stored contact and writes the count
	 * into its version field. For example, counts {12 → 3} give contact 12 with version 3. Ids
	 * with no stored contact are skipped, and the order follows the HashMap's key order.
	 */
	public List<Contact> loadContactsWithCounts() {
		List<Contact> contactsWithCounts = new ArrayList<>();
		HashMap<Long, Integer> counts = ChatGroupMessageTable.getMessageCounts(this);

		for (long contactId : counts.keySet()) {
			Contact contact = ContactStore.findContact("" + contactId, this);
			if (contact != null) {
				contact.version = counts.get(contactId);
				contactsWithCounts.add(contact);
			}
		}

		return contactsWithCounts;
	}

	/**
	 * Opens the navigation screen with the zoom transition.
	 */
	public final void openNavigation() {
		Intent navigationIntent = new Intent(ContactsActivity.this, ContactNavigationActivity.class);
		startActivity(navigationIntent);
		applyTransition();
	}

	/**
	 * Must run after initViews, because it uses searchEditText, alphaBar and contactsListView.
	 * Collections.sort orders the list object AppState returned, in place.
	 */
	public final void initAdapter() {
		appState = AppState.from(this);

		contactList = appState.getContactList();
		if (null != contactList) {
			Collections.sort(contactList);
		} else {
			contactList = new ContactList();
		}
		searchEditText.addTextChangedListener(searchWatcher);
		photoLoader = new AvatarLoader(ContactsActivity.this, R.drawable.friend);
		contactsAdapter = new ContactsAdapter(this, contactList, alphaBar,
				itemClickListener);

		// Load contacts with msgCounts
		contactsAdapter.contactsWithCounts = loadContactsWithCounts();

		// Call records grouped by sessionId; callContact looks this map up by contact id.
		contactsAdapter.callRecordsByContact = loadCallRecordMap();
		contactsListView.setAdapter(contactsAdapter);
		contactsListView.setOnScrollListener(contactsAdapter);

		emulatorMode = ActivityStateUtil.isEmulator();
	}

	/**
	 * Finds and wires the views. The footer is attached here, so the list starts on the hidden tab
	 * with its invite row.
	 */
	public void initViews() {
		Button btn_top_help;
		btn_top_help = (Button) findViewById(R.id.contacts_top_help_button);
		btn_top_help.setVisibility(View.VISIBLE);
		btn_top_help.setOnClickListener(this);

		visibleButton = (Button) findViewById(R.id.contacts_visible);
		visibleButton.setOnClickListener(this);
		hiddenButton = (Button) findViewById(R.id.contacts_hidden);
		hiddenButton.setOnClickListener(this);
		addButton = (Button) findViewById(R.id.contcats_add_btn);
		addButton.setOnClickListener(this);
		contactsListView = (ListView) findViewById(R.id.contcats_listview);
		contactsListView.setOnItemClickListener(this);
		contactsListView.setOnItemLongClickListener(this);
		contactsListView.setDivider(null);
		alphaBar = (QuickAlphabeticBar) findViewById(R.id.quickAlphabeticBar1);
		searchEditText = (EditText) findViewById(R.id.contacts_search_edittext);
		searchCancelButton = (ImageView) findViewById(R.id.contacts_search_cancel_btn);
		searchCancelButton.setVisibility(View.GONE);
		searchCancelButton.setOnClickListener(this);
		listLayout = (RelativeLayout) findViewById(R.id.contacts_list_relativilayout);
		addContactsLayout = (RelativeLayout) findViewById(R.id.contacts_add_contacts_relativilayout);

		// tip1's text gets a clickable image span backed by PullInContactsSpan, and tip2's text
		// gets a plain image span.
		TextView tip1 = (TextView) addContactsLayout
				.findViewById(R.id.navigation_content_tip1);
		PullInContactsSpan add = new PullInContactsSpan(ContactsActivity.this);
		CharSequence spans = ContactSearchUtils.buildClickableImageSpan(tip1.getText()
				.toString(), R.drawable.navigation_tip1,
				R.drawable.navigation_add, add, this, tip1);
		tip1.setText(spans);
		tip1.setMovementMethod(LinkMovementMethod.getInstance());
		// These setters run after setMovementMethod, which turns focusable and clickable on when
		// it installs a movement method; in the other order they would be undone.
		tip1.setFocusable(false);
		tip1.setClickable(false);
		tip1.setLongClickable(false);
		TextView tip2 = (TextView) addContactsLayout
				.findViewById(R.id.navigation_content_tip2);
		tip2.setText(ContactSearchUtils.buildImageSpan(tip2.getText().toString(),
				R.drawable.navigation_tip2, this, tip2));
		topLayout = (RelativeLayout) findViewById(R.id.contcats_top_relativelayout);
		topLayout.setOnClickListener(this);
		// 添加底部label
		inviteFooter = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.contacts_invite_textview, null);
		inviteHiddenView = (TextView) inviteFooter
				.findViewById(R.id.contacts_invite_hidden_contacts_textview_c);
		inviteHiddenView.setOnClickListener(this);
		contactsListView.addFooterView(inviteFooter);
	}

	/**
	 * Converts the selected hidden contact. It rebuilds displayedContacts, builds ContactDetails
	 * and imports them with false. On a positive new id it records the old id and points a
	 * matching friend at the new id. It then saves each non-empty number against the old id and
	 * stores the new id in the contact. Finally it drops the contact from the lists on the UI
	 * thread.
	 */
	private class SaveContactThread extends Thread {
		@Override
		public void run() {
			contactsLoading = true;
			ArrayList<Friend> friends = MatchedFriendDao.getFriends(
					AppState.getInstance().getUserId(), ContactsActivity.this);
			ContactNumberSaver saver = new ContactNumberSaver();
			new CallLogDeleter();

			displayedContacts.clear();
			if (isSearching) {
				if (null != searchResults) {
					displayedContacts.addAll(searchResults);
				}
			} else {
				addContactsToDisplay(contactList);
			}

			// selectedPosition must still be a valid index into the list just rebuilt from the
			// search results or contactList, or get throws.
			Contact tmpContact = displayedContacts.get(selectedPosition);

			ContactDetails contactDetails = new ContactDetails(tmpContact,
					ContactsActivity.this, true);

			Friend friend = findFriendByContactId(friends,
					contactDetails.contactId);
			// Kept because tmpContact.contactId is overwritten below, while the number saving and
			// the done message need the id the contact had before import.
			long oldContactId = contactDetails.contactId;

			long newId = ContactImporter.importContact(contactDetails, false,
					ContactsActivity.this);
			// The record index is notified only on a positive new id, and only when one exists.
			if (newId > 0 && AppState.getInstance().getRecordIndex() != null) {
				AppState.getInstance().getRecordIndex().recordContact(oldContactId);
			}

			if (null != friend && newId > 0) {
				MatchedFriendDao.updateContactId(friend.id, newId, true,
						ContactsActivity.this);
				Message msg = uiHandler.obtainMessage();
				msg.what = MSG_REFRESH_LIST;
				uiHandler.sendMessage(msg);
			}
			if (null != contactDetails.numbers) {
				for (int i = 0; i < contactDetails.numbers.size(); i++) {
					String number = contactDetails.numbers.get(i).number;
					if (!DateTextUtil.isEmpty(number)) {
						// useLocalSave picks where each number goes; empty numbers are skipped.
						if (useLocalSave) {
							saver.saveToLocal(ContactsActivity.this, number,
									appState.getUserId(), oldContactId);
						} else {
							saver.saveToAccount(ContactsActivity.this, number,
									appState.getUserId(), oldContactId);
						}
					}
				}
			}
			tmpContact.contactId = newId;

			// The adapter refresh runs on the UI thread. Removal is by object, so it does not
			// depend on selectedPosition still matching.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					displayedContacts.remove(tmpContact);
					if (isSearching) {
						searchResults.remove(tmpContact);
					}
					contactsAdapter.refreshContacts(displayedContacts, alphaBar);
				}
			});

			// obj carries the old id as a Long, and arg1 = 1 tells this done message apart from
			// the import thread's arg1 = 0.
			Message msg = uiHandler.obtainMessage();
			msg.what = MSG_UPDATE_DONE;
			msg.obj = oldContactId;
			msg.arg1 = 1;
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Shows the loading dialog before starting the thread; the thread itself never dismisses it.
	 */
	public final void startSaveContact() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show();
		SaveContactThread pullInThread = new SaveContactThread();
		pullInThread.start();
	}

	/**
	 * Imports the system contact behind the selected cursor row. If no details come back for that
	 * row id, the thread only sends the done message, which closes the loading dialog.
	 */
	private class ImportContactThread extends Thread {
		/**
		 * Reads the device contact by the cursor adapter's id for selectedPosition and imports it
		 * with true. If a friend was linked to the old contact id and the import gave a positive
		 * id, the friend is re-pointed and the list refreshed. It ends with MSG_UPDATE_DONE, arg1
		 * 0 and no obj.
		 */
		@Override
		public void run() {
			ArrayList<Friend> friends = MatchedFriendDao.getFriends(
					AppState.getInstance().getUserId(), ContactsActivity.this);
			new ContactNumberSaver();
			new CallLogDeleter();
			ContactDetails contactDetails = SystemContactsAccess.getFullContactByContactId(
					ContactsActivity.this, cursorAdapter.getItemId(selectedPosition));
			if (null == contactDetails) {
				uiHandler.sendEmptyMessage(MSG_UPDATE_DONE);
				return;
			}
			Friend friend = findFriendByContactId(friends,
					contactDetails.contactId);
			long newId = ContactImporter
					.importContact(contactDetails, true, ContactsActivity.this);
			if (null != friend && newId > 0) {
				MatchedFriendDao.updateContactId(friend.id, newId, true,
						ContactsActivity.this);
				Message msg = uiHandler.obtainMessage();
				msg.what = MSG_REFRESH_LIST;
				uiHandler.sendMessage(msg);
			}
			Message msg = uiHandler.obtainMessage();
			msg.what = MSG_UPDATE_DONE;
			msg.arg1 = 0;
			uiHandler.sendMessage(msg);
		}
	}

	public final void startImportContact() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show();
		final ImportContactThread importContactThread = new ImportContactThread();
		importContactThread.start();
	}

	/**
	 * Deletes the selected row. On the visible tab it removes the device contact by cursor id. On
	 * the hidden tab it removes the contact from contactList and saves each non-empty number to
	 * the account under the contact's id. A friend linked to that id has its contact id cleared
	 * and the list is refreshed. MSG_DELETE_DONE is sent at the end.
	 */
	private class DeleteContactThread extends Thread {
		@Override
		public void run() {
			// Only a hidden-tab delete sets the loading flag.
			if (!isVisibleMode) {
				contactsLoading = true;
			}
			long id = 0;
			Contact tmpContact = null;

			ContactNumberSaver saver = new ContactNumberSaver();
			new CallLogDeleter();

			ArrayList<Friend> friends = MatchedFriendDao.getFriends(
					AppState.getInstance().getUserId(), ContactsActivity.this);
			if (isVisibleMode) {
				id = cursorAdapter.getItemId(selectedPosition);
				SystemContactsAccess.deleteRawContactsByContactId(ContactsActivity.this, id);
			} else {
				displayedContacts.clear();
				if (isSearching) {
					if (null != searchResults) {
						displayedContacts.addAll(searchResults);
					}
				} else {
					addContactsToDisplay(contactList);
				}
				// As in the save thread, selectedPosition must index the list rebuilt just above.
				tmpContact = displayedContacts.get(selectedPosition);
				contactList.deleteContact(tmpContact, ContactsActivity.this);
				if (null != tmpContact.numbers) {
					for (int i = 0; i < tmpContact.numbers.size(); i++) {
						String number = tmpContact.numbers.get(i).number;
						if (!DateTextUtil.isEmpty(number)) {
							saver.saveToAccount(ContactsActivity.this, number,
									appState.getUserId(), tmpContact.contactId);
						}
					}
				}
			}

			Friend friend = null;

			// The id matched against the friends is the cursor id on the visible tab and the
			// removed contact's id on the hidden tab.
			if (!isVisibleMode) {
				friend = findFriendByContactId(friends, tmpContact.contactId);
			} else {
				friend = findFriendByContactId(friends, id);
			}

			//删除searchResult中联系人。
			if (!isVisibleMode) {
				final Contact removed = tmpContact;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isSearching) {
							searchResults.remove(removed);
						}

						// Removes by position, reading selectedPosition when the Runnable runs,
						// unlike the save path which removes by object.
						displayedContacts.remove(selectedPosition);
						contactsAdapter.refreshContacts(displayedContacts, alphaBar);
					}
				});
			}
			if (null != friend) {
				MatchedFriendDao.clearContactId(isVisibleMode ? id : tmpContact.contactId,
						ContactsActivity.this);
				Message msg = uiHandler.obtainMessage();
				msg.what = MSG_REFRESH_LIST;
				uiHandler.sendMessage(msg);
			}
			Message msg = uiHandler.obtainMessage();
			msg.what = MSG_DELETE_DONE;
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Same lazy, non-cancelable loading dialog as the other start methods.
	 */
	public final void startDeleteContact() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show();
		DeleteContactThread deleteContactThread = new DeleteContactThread();
		deleteContactThread.start();
	}

	/**
	 * Only affects the hidden tab. The empty view is shown when no search is active, the list is
	 * empty and that view is currently INVISIBLE, so a repeat call does nothing.
	 */
	public final void notifyContactsChanged() {
		if (!isVisibleMode) {
			contactsAdapter.notifyDataSetChanged();
			if (!isSearching && contactList.isEmpty()
					&& addContactsLayout.getVisibility() == View.INVISIBLE) {
				showEmptyState(true);
			}
		}
	}

	/**
	 * true highlights the visible tab and drops the footer; false highlights the hidden tab and
	 * re-adds it. The footer count checks keep it from being added twice or removed when absent.
	 */
	public final void updateTabBackgrounds(boolean visible) {
		if (visible) {
			hiddenButton.setBackgroundResource(R.drawable.bt_table_bar_normal_left);
			visibleButton.setBackgroundResource(R.drawable.bt_table_bar_on_right);
			if (contactsListView.getFooterViewsCount() > 0) {
				contactsListView.removeFooterView(inviteFooter);
			}
		} else {
			hiddenButton.setBackgroundResource(R.drawable.bt_table_bar_on_left);
			visibleButton.setBackgroundResource(R.drawable.bt_table_bar_normal_right);
			if (contactsListView.getFooterViewsCount() == 0) {
				contactsListView.addFooterView(inviteFooter);
			}
		}
	}

	/**
	 * Empties the search box and leaves search mode.
	 */
	public final void clearSearchText() {
		searchEditText.setText("");
		isSearching = false;
	}

	/**
	 * initViews must run before initAdapter. One receiver is registered for two actions and
	 * removed once in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contacts);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Logs the screen size and density.
		Logger.error("", "屏幕分辨率为:" + dm.widthPixels + " * " + dm.heightPixels + " density: " + dm.density);
		initViews();
		initAdapter();

		IntentFilter intentFilter = new IntentFilter("action_update_contactslist_from_message");
		registerReceiver(updateReceiver, intentFilter);

		intentFilter = new IntentFilter(BroadcastActions.actionUpdateBottomCount);
		registerReceiver(updateReceiver, intentFilter);

		// Navigation is posted to uiHandler, so it runs after onCreate returns.
		if (FileUtils.isFirstLaunch(this)) {
			scheduleNavigation();
		}
	}

	/**
	 * A field initializer, so it is set at construction, before onCreate registers it.
	 */
	public BroadcastReceiver updateReceiver = new ContactsUpdateBroadcastReceiver(this);

	/**
	 * onStart and onStop tell the service helper the activity started or stopped, except in
	 * emulator mode.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (!emulatorMode) {
			GenericService.helper.activityStarted();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (!emulatorMode) {
			GenericService.helper.activityStopped();
		}
	}

	/**
	 * Releases the avatar loader and unregisters the receiver registered in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		photoLoader.release();
		unregisterReceiver(updateReceiver);
	}

	/**
	 * Opens the detail screen for the tapped row, with request code 5 (REQ_DETAIL_ALT). On the
	 * visible tab the row's cursor id is sent with contacts_from false; otherwise the contact's id
	 * and isLocal are sent.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (ClickGuard.isFastClick()) {
			return;
		}
		switch (parent.getId()) {
		case R.id.contcats_listview:
			Intent intent = new Intent(ContactsActivity.this,
					ContactsDetailsShowActivity1.class);
			if (null != view) {
				View textView = view
						.findViewById(R.id.contacts_item_top_textView);
				if (null != textView) {
					textView.setClickable(true);
					// While the row's top text view is pressed, the tap is left to it and no
					// detail screen opens.
					if (textView.isPressed()) {
						return;
					}
				}
			}
			if (isVisibleMode) {
				intent.putExtra("contacts_id", cursorAdapter.getItemId(position));
				intent.putExtra("contacts_from", false);
			} else if (isSearching) {
				// Positions past the data are dropped. With 5 results, the footer row sits at
				// position 5, 5 > 4, and the method returns.
				if (null != searchResults && position > searchResults.size() - 1) {
					return;
				}
				Contact tmpContact = searchResults.get(position);
				intent.putExtra("contacts_id", tmpContact.contactId);
				intent.putExtra("contacts_from", tmpContact.isLocal);
			} else {
				// The hidden list is rebuilt from a fresh AppState read before indexing, and an
				// empty list ends the click.
				displayedContacts.clear();

				contactList = appState.getContactList();
				if (null == contactList || contactList.isEmpty()) {
					return;
				}
				addContactsToDisplay(contactList);

				if (position > displayedContacts.size() - 1) {
					return;
				}
				Contact tmpContact = displayedContacts.get(position);

				intent.putExtra("contacts_id", tmpContact.contactId);
				intent.putExtra("contacts_from", tmpContact.isLocal);
			}

			startActivityForResult(intent, REQ_DETAIL_ALT);
			break;
		}
	}

	/**
	 * Posts navigation rather than running it, so it happens after the current UI work.
	 */
	public final void scheduleNavigation() {
		uiHandler.post(new ContactsNavigateRunnable(this));
	}

	/**
	 * Stores the row for the options dialog. It returns true (consumed) after a real long press; a
	 * fast repeat returns false.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long arg3) {
		if (ClickGuard.isFastClick()) {
			return false;
		}
		switch (parent.getId()) {
		case R.id.contcats_listview:
			selectedPosition = position;
			// item options dialog
			showContactDialog(1);
		}
		return true;
	}

	/**
	 * Re-initialises the alphabet bar and hides it while the search cancel button is showing. It
	 * then reloads message counts and call records into the adapter and refreshes the empty or
	 * list view.
	 */
	@Override
	public void onResume() {
		super.onResume();

		Logger.error("ContactsActivity", "contacts activity onresume.");

		photoLoader.resume();
		alphaBar.init(this);
		alphaBar.setListView(contactsListView);
		alphaBar.setHight(alphaBar.getHeight());
		alphaBar.setVisibility(View.VISIBLE);
		if (searchCancelButton.getVisibility() == View.VISIBLE) {
			alphaBar.setVisibility(View.GONE);
		} else {
			alphaBar.setVisibility(View.VISIBLE);
		}

		contactList = appState.getContactList();

		// Load contacts with msgCounts
		contactsAdapter.contactsWithCounts = loadContactsWithCounts();

		contactsAdapter.callRecordsByContact = loadCallRecordMap();
		refreshView();
	}

	@Override
	public void onClick(View v) {

		if (ClickGuard.isFastClick())
			return;
		switch (v.getId()) {
		// Tapping the top bar scrolls the list back to its first row.
		case R.id.contcats_top_relativelayout:
			contactsListView.setSelection(0);
			break;
		case R.id.contacts_top_help_button:
			openNavigation();
			break;
		case R.id.contacts_search_cancel_btn:
			searchEditText.setText("");
			isSearching = false;
			break;
		// The pull-in screen learns which tab is active through the isVisible extra.
		case R.id.contcats_add_btn: {
			Intent intent = new Intent(ContactsActivity.this,
					PullInContactsActivity.class);
			intent.putExtra("isVisible", isVisibleMode);
			startActivityForResult(intent, REQ_PULL_IN);
			break;
		}
		// The first switch to the visible tab builds the cursor adapter from the current search
		// text, and the alphabet bar is hidden when that cursor is empty.
		case R.id.contacts_visible:
			if (isVisibleMode) {
				return;
			}
			String visibleSearch = searchEditText.getText().toString().trim();
			boolean adapterCreated = false;
			if (null == cursorAdapter) {
				adapterCreated = true;
				Cursor cursor = queryProvider.runQuery(visibleSearch);
				cursorAdapter = new ContactCursorAdapter2(this, cursor,
						photoLoader, alphaBar);
				if (cursorAdapter.isEmpty()) {
					alphaBar.setVisibility(View.GONE);
				} else {
					if (alphaBar.getVisibility() != View.VISIBLE) {
						alphaBar.setVisibility(View.VISIBLE);
					}
				}
			}
			contactsListView.setAdapter(cursorAdapter);
			contactsListView.setOnScrollListener(cursorAdapter);
			// The visible tab never shows the add-contacts view.
			showEmptyState(false);
			isVisibleMode = true;
			updateTabBackgrounds(isVisibleMode);

			// a freshly created adapter already holds the filtered cursor and gave the bar its index;
			// a reused one gives it back, as the hidden tab's list replaced it
			if (!adapterCreated) {
				alphaBar.setAlphaIndexer(cursorAdapter.alphaIndex);
				cursorAdapter.setFilterQueryProvider(queryProvider);
				cursorAdapter.getFilter().filter(visibleSearch);
			}
			break;
		// Re-reads the list, then either runs the async search for a non-empty search text or
		// rebuilds the full hidden list. An empty list hides the keyboard and shows the
		// add-contacts view.
		case R.id.contacts_hidden:
			if (!isVisibleMode) {
				return;
			}

			contactList = appState.getContactList();
			updateTabBackgrounds(false);
			isVisibleMode = false;
			String hiddenSearch = searchEditText.getText().toString().trim();
			if (!DateTextUtil.isEmpty(hiddenSearch)) {
				searchContacts(hiddenSearch);
			} else {
				displayedContacts.clear();
				addContactsToDisplay(contactList);

				if (displayedContacts.isEmpty()) {
					hideSoftKeyboard(this, searchEditText);
					showEmptyState(true);
				}
				contactsAdapter.setContacts(displayedContacts, alphaBar, isVisibleMode);
			}
			// The hidden adapter is re-attached in both branches; the search branch fills it later
			// when the task's onPostExecute runs.
			contactsListView.setAdapter(contactsAdapter);
			contactsListView.setOnScrollListener(contactsAdapter);
			break;
		case R.id.contacts_invite_hidden_contacts_textview_c:
			// A null or empty contact list leaves this click with no effect.
			if (null != contactList && !contactList.isEmpty()) {
				// only open the selector when some contact has a phone number
				boolean hasNumbers = false;
				Iterator<Contact> iterator = contactList.iterator();
				while (iterator.hasNext()) {
					List<ContactPhone> numbers = iterator.next().numbers;
					if (null != numbers && !numbers.isEmpty()) {
						hasNumbers = true;
						break;
					}
				}
				if (hasNumbers) {
					Intent intent = new Intent(ContactsActivity.this,
							SelectPhoneActivity.class);
					intent.putExtra("from", "ContactsActivity");
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/* 不消费物理键退出键处理 */
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * contactList is re-read from AppState before any request code is handled.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		contactList = appState.getContactList();
		switch (requestCode) {
		// Result 3 is passed on as this activity's own result. Result 4 needs data with extras: it
		// leaves search, picks the tab from isHidden, refreshes and scrolls to the returned id.
		case REQ_VIEW_CONTACT:
			if (resultCode == 3) {
				setResult(3);
				return;
			}
			if (resultCode != 4) {
				return;
			}
			clearSearchText();
			long newId = data.getExtras().getLong("contactId");
			isVisibleMode = !data.getExtras().getBoolean("isHidden");
			updateTabBackgrounds(isVisibleMode);
			// refreshView rebuilds displayedContacts only on the hidden tab, and the index search
			// below runs over it as it then stands.
			refreshView();

			if (null != displayedContacts && displayedContacts.size() > 0) {
				// Finds the index of the returned id. With ids [7, 9, 12] and newId 12 the loop
				// stops at i = 2; with no match, i ends equal to the list size.
				int i = 0;
				for (Iterator<Contact> iterator = displayedContacts.iterator(); iterator
						.hasNext();) {
					Contact contact = iterator.next();
					if (newId == contact.contactId) {
						break;
					}
					i++;
				}

				contactsListView.setSelection(i);
			} else {
				showEmptyState(true);
			}
			break;
		// The AddContactsActivity opened for pull-in type 2 returns here. Result 4 switches the
		// tab as above without scrolling, and result 3 rebuilds the hidden list.
		case REQ_CALL:
			if (resultCode == 4) {
				data.getExtras().getLong("contactId");
				isVisibleMode = !data.getExtras().getBoolean("isHidden");
				updateTabBackgrounds(isVisibleMode);
				refreshView();
			} else if (resultCode == 3) {
				if (!isVisibleMode) {
					displayedContacts.clear();
					addContactsToDisplay(contactList);
					contactsAdapter.setContacts(displayedContacts, alphaBar, isVisibleMode);
				}
			}
			break;
		// Only the hidden tab's adapter is told to redraw.
		case REQ_ADD:
			if (!isVisibleMode) {
				contactsAdapter.notifyDataSetChanged();
			}
			break;
		case REQ_PULL_IN:
			if (null != data) {
				// Each type starts the next screen with a request code that returns through
				// another case here. A missing "type" extra reads as -1 and ends in the toast.
				int dataType = data.getIntExtra("type", -1);
				// Types 3 and 2 open AddContactsActivity with codes 0 and 1; types 1 and 4 open
				// ImportContactsActivity with codes 4 and 6.
				if (dataType == 3) {
					Intent intent = new Intent(this, AddContactsActivity.class);
					intent.putExtra("Contacts", isVisibleMode);
					startActivityForResult(intent, REQ_VIEW_CONTACT);
				} else if (dataType == 2) {
					Intent intent = new Intent(this, AddContactsActivity.class);
					intent.putExtra("Contacts", isVisibleMode);
					startActivityForResult(intent, REQ_CALL);
				} else if (dataType == 1) {
					Intent intent = new Intent(this, ImportContactsActivity.class);
					intent.putExtra("Contacts", isVisibleMode);
					startActivityForResult(intent, REQ_IMPORT);
				} else if (dataType == 4) {
					Intent intent = new Intent(this, ImportContactsActivity.class);
					intent.putExtra("Contacts", isVisibleMode);
					startActivityForResult(intent, REQ_IMPORT_ALT);
				} else {
					Toast.makeText(this, "type is not find", Toast.LENGTH_LONG)
							.show();
				}
			}
			break;
		// Result 3 brings the empty view in line with the list: it is shown for an empty list and
		// hidden for a non-empty one. The hidden tab then leaves search and rebuilds, while the
		// visible tab only empties the search text.
		case REQ_IMPORT:
		case REQ_IMPORT_ALT:
			int result = resultCode;
			if (result == 3) {
				if (!isVisibleMode
						&& contactList.isEmpty()
						&& addContactsLayout.getVisibility() == View.INVISIBLE) {
					showEmptyState(true);
				}
				if (!isVisibleMode
						&& !contactList.isEmpty()
						&& addContactsLayout.getVisibility() == View.VISIBLE) {
					showEmptyState(false);
				}
				if (!isVisibleMode) {
					clearSearchText();
					displayedContacts.clear();
					addContactsToDisplay(contactList);
					contactsAdapter.setContacts(displayedContacts, alphaBar, isVisibleMode);
				} else {
					searchEditText.setText("");
				}
			}
			break;
		// The detail screen opened by onItemClick returns here. RESULT_OK clears the avatar cache
		// on both tabs, and on the hidden tab it ends search or rebuilds the list. The hidden
		// adapter is redrawn whatever the result.
		case REQ_DETAIL_ALT:
			if (resultCode == RESULT_OK) {
				if (!isVisibleMode) {
					if (isSearching) {
						updateTabBackgrounds(isVisibleMode);
						clearSearchText();
					} else {
						contactList = appState.getContactList();
						displayedContacts.clear();
						addContactsToDisplay(contactList);
						contactsAdapter.setContacts(displayedContacts, alphaBar, isVisibleMode);
					}
				}

				photoLoader.clearCache();
				contactsAdapter.setPhotoLoader(photoLoader);
			}
			if (!isVisibleMode) {
				contactsAdapter.notifyDataSetChanged();
			}
			break;
		// Request code 7 is used by callContact when a contact has several numbers. The chosen
		// number comes back as the "phoneNumber" extra.
		case 7:
			if (resultCode == RESULT_OK) {
				String phoneNumber = data.getStringExtra("phoneNumber");
				if (PhoneCallUtil.useSimCard == true) {
					PhoneCallUtil.callPhone(this, phoneNumber);
				} else {
					Toast.makeText(this, R.string.contactsdetailshow_activity_unuse_SIM,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		// Request code 8 comes from sendSmsToContact for contacts with several numbers; the chosen
		// number opens an SMS chat when SIM use is enabled.
		case 8:
			if (resultCode == RESULT_OK) {
				String phoneNumber = data.getStringExtra("phoneNumber");
				if (PhoneCallUtil.useSimCard == true) {
					PhoneCallUtil.openSmsChat(this, phoneNumber);
				} else {
					Toast.makeText(this,
							R.string.contactsdetailshow_activity_unuse_SIM,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps each layout's space; the emptiness checks elsewhere test
	 * for INVISIBLE.
	 */
	public final void showEmptyState(boolean empty) {
		if (empty) {
			listLayout.setVisibility(View.INVISIBLE);
			addContactsLayout.setVisibility(View.VISIBLE);
		} else {
			listLayout.setVisibility(View.VISIBLE);
			addContactsLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Leaves search and puts the full hidden list back into the adapter.
	 */
	public final void exitSearchMode() {
		isSearching = false;
		reloadDisplayedContacts();
		contactsAdapter.setContacts(displayedContacts, alphaBar, isVisibleMode);
	}

	public final void reloadDisplayedContacts() {
		displayedContacts.clear();
		addContactsToDisplay(contactList);
	}

	/**
	 * Filters contactList on a worker thread and hands the result to the hidden adapter on the UI
	 * thread.
	 */
	class SearchContactsTask extends AsyncTask<String, Void, List<Contact>> {
		public ListView listView;

		public SearchContactsTask(ListView listView) {
			this.listView = listView;
		}

		@Override
		public List<Contact> doInBackground(String... strings) {
			LinkedList<Contact> searchResults = new LinkedList<Contact>();
			// A non-empty key is matched by ContactSearchUtils; a null or empty key copies the
			// whole contact list.
			if (null != strings[0] && !(strings[0].equals(""))) {
				ContactSearchUtils.filterContacts(searchResults, strings[0], contactList);

			} else {
				if (null != contactList) {
					searchResults.addAll(contactList);
				}
			}
			return searchResults;
		}

		@Override
		public void onPostExecute(List<Contact> result) {
			// Runs on the UI thread, so the adapter, isSearching and searchResults are updated
			// there together.
			contactsAdapter.setFilteredContacts(result, true);
			isSearching = true;
			ContactsActivity.this.searchResults = result;
		}
	}

	//generic search
	public final void searchContacts(String key) {

		// Each call starts a new task, and earlier tasks are not cancelled.
		SearchContactsTask searchContactsTask = new SearchContactsTask(
				contactsListView);
		String[] strings = new String[] { key };
		searchContactsTask.execute(strings);
	}

	/**
	 * Attached to the search box in initAdapter.
	 */
	public TextWatcher searchWatcher = new ContactsSearchTextWatcher(this);

	/**
	 * On the hidden tab, rebuilds displayedContacts and shows the empty view when it has no rows;
	 * the visible tab always shows the list.
	 */
	public final void refreshView() {
		if (isVisibleMode) {
			showEmptyState(false);

		} else {
			reloadDisplayedContacts();
			if (displayedContacts.size() > 0) {
				showEmptyState(false);
			} else {
				showEmptyState(true);
			}
		}
	}

	/**
	 * Groups call records by sessionId in the DAO's order. For example, sessions 5, 5 and 9 give
	 * {5: [r1, r2], 9: [r3]}.
	 */
	public HashMap<Long, List<CallRecord>> loadCallRecordMap() {
		HashMap<Long, List<CallRecord>> map = new HashMap<Long, List<CallRecord>>();
		List<CallRecord> records = CallLogDao.getCallRecords(
				this, appState.getUserId());

		for (CallRecord record : records) {
			if (!map.containsKey(record.sessionId)) {
				List<CallRecord> list = new ArrayList<CallRecord>();
				list.add(record);
				map.put(record.sessionId, list);
			} else {
				List<CallRecord> list = map.get(record.sessionId);
				list.add(record);
			}
		}
		return map;
	}

	/**
	 * Shows a dialog chosen by number. Cases 3, 6, 7 and 8 report network states, 0 handles delete
	 * and 1 shows the row's options; any other value builds a dialog but never shows it.
	 */
	public void showContactDialog(int dialogType) {
		CustomDialog dialog = new CustomDialog(ContactsActivity.this);
		switch (dialogType) {
		case 3: // update error
			dialog.setTitle(R.string.net_error_title);
			dialog.showMessageResource(R.string.net_error2);
			dialog.showSingleButton(R.string.ok, new NetErrorOkClickListener(this));
			dialog.show();
			break;
		case 6: // no network connection
			dialog = new CustomDialog(ContactsActivity.this);
			dialog.setTitle(R.string.net_error_title);
			dialog.showMessageResource(R.string.net_error);
			dialog.showSingleButton(R.string.ok, null);
			dialog.show();
			break;
		case 7: // server not trusted
			dialog = new CustomDialog(ContactsActivity.this);
			dialog.setTitle(R.string.net_error_title2);
			dialog.showMessageResource(R.string.net_error2);
			dialog.showSingleButton(R.string.ok, null);
			dialog.show();
			break;
		case 8: // server timeout
			dialog = new CustomDialog(ContactsActivity.this);
			dialog.setTitle(R.string.net_error_title2);
			dialog.showMessageResource(R.string.net_error3);
			dialog.setNegativeButton(R.string.ok, null);
			dialog.setPositiveButton(R.string.report, null);
			dialog.show();
			break;
		case 0: // delete contact
			// A visible-tab delete starts at once; a hidden-tab delete first asks, naming the
			// contact.
			if (isVisibleMode) {
				startDeleteContact();
			} else {
				dialog = new CustomDialog(this);
				String notice = String.format(getResources().getString(
						R.string.contacts_delete_context),
						getSelectedDisplayName());
				dialog.showMessage(notice);
				dialog.setPositiveButton(R.string.ok,
						new ContactsActivityDialogOkClickListener(this,
								dialog));
				dialog.setNegativeButton(R.string.cancel, null);
				dialog.show();
			}
			break;
		case 1: // item options
			// The option list depends on the tab. The title checks search before the visible tab,
			// while getSelectedDisplayName checks the visible tab first. An empty name falls back
			// to the no_name string.
			int arrayRes = isVisibleMode ? R.array.contact_visible_item_array
					: R.array.contact_hidden_item_array;
			String name;
			if (isSearching) {
				name = searchResults.get(selectedPosition).displayName;
			} else if (isVisibleMode) {
				Cursor cursor = (Cursor) cursorAdapter.getItem(selectedPosition);
				name = cursor.getString(cursor.getColumnIndex("display_name"));
			} else {
				name = contactList.get(selectedPosition).displayName;
			}
			String title = DateTextUtil.isEmpty(name)
					? getResources().getString(R.string.no_name) : name;
			new AlertDialog.Builder(this)
					.setTitle(title)
					.setItems(arrayRes, new ContactsDialogClickListener(this))
					.setNegativeButton(R.string.cancel, null).show();
			break;
		}
	}

	/**
	 * Sets AppState.state to 3, pings with 10000 and acts on errorCode. 0 sets state 1 and
	 * connects to the returned server and port; -1 and -2 set 0 and show dialogs 8 and 7. Any
	 * other code leaves state at 3.
	 */
	public final void connectServer() {
		IClientInstance instance = Jucore.getInstance().getClientInstance();
		AppState.getInstance().state = 3;
		PingRespond pr = instance.Ping(10000);
		int pingResult = pr.errorCode;
		if (pingResult == 0) {
			AppState.getInstance().state = 1;
			instance.Connect(pr.bestServerPing, pr.nPort);
		} else if (pingResult == -1) {// time out
			AppState.getInstance().state = 0;

			showContactDialog(8);
		} else if (pingResult == -2) {// untrust the server
			AppState.getInstance().state = 0;

			showContactDialog(7);
		}
	}

	/**
	 * Same as connectServer but pings with 12000. On -2 it calls connectServer, which pings again,
	 * if the network is up; otherwise it sets state 0 and shows dialog 6.
	 */
	public final void reconnectServer() {
		AppState.getInstance().state = 3;
		IClientInstance instance = Jucore.getInstance().getClientInstance();
		PingRespond pr = instance.Ping(12000);
		int pingResult = pr.errorCode;
		if (pingResult == 0) {
			AppState.getInstance().state = 1;
			instance.Connect(pr.bestServerPing, pr.nPort);
		} else if (pingResult == -1) {
			AppState.getInstance().state = 0;
			showContactDialog(8);
		} else if (pingResult == -2) {
			if (FileUtils.isNetworkConnected(this)) {
				connectServer();
			} else {
				AppState.getInstance().state = 0;
				showContactDialog(6);
			}
		}
	}

	/**
	 * Reads the name from the cursor, the search results or contactList for selectedPosition, and
	 * returns an empty string in place of null.
	 */
	public final String getSelectedDisplayName() {
		String name = null;
		if (isVisibleMode) {
			Cursor cursor = (Cursor) cursorAdapter.getItem(selectedPosition);
			name = cursor.getString(cursor
					.getColumnIndex("display_name"));
		} else if (isSearching) {
			name = searchResults.get(selectedPosition).displayName;
		} else {
			name = contactList.get(selectedPosition).displayName;
		}
		if (null == name) {
			name = "";
		}

		return name;
	}

	/**
	 * Works only on the hidden tab, with the row index taken from the view's Integer tag. One
	 * number opens an SMS chat directly. Several numbers open the chooser with code 8. No numbers
	 * does nothing.
	 */
	public final void sendSmsToContact(View v) {

		if (!isVisibleMode) {

			int position = (Integer) v.getTag();

			Contact contact = null;

			if (isVisibleMode) {
				contact = SystemContactsAccess.getSimpleContactByContactId(this,
						cursorAdapter.getItemId(position));
				if (null != contact) {
					contact.loadNumbers(this);
				}
			} else if (isSearching) {
				if (null != searchResults && position > searchResults.size() - 1) {
					return;
				}
				contact = searchResults.get(position);
			} else {
				contact = contactList.get(position);
			}

			if (null != contact) {
				List<ContactPhone> numbers = contact.numbers;
				if (null != numbers && !numbers.isEmpty()) {
					if (contact.numbers.size() == 1) {
						if (PhoneCallUtil.useSimCard) {
							PhoneCallUtil.openSmsChat(this, contact.numbers.get(0).number);
						} else {
							Toast.makeText(
									this,
									R.string.contactsdetailshow_activity_unuse_SIM,
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Intent intent = new Intent(this,
								ChoosePhoneNumberToCallActivity.class);
						intent.putExtra("contactId", contact.contactId);
						intent.putExtra("isHidden", contact.isLocal);
						startActivityForResult(intent, 8);
						applyTransition();
					}
				}
			}

		}
	}

	/**
	 * Works only on the hidden tab, with the row index taken from the view's Integer tag. One
	 * number is dialled directly, and several open the chooser with code 7.
	 */
	public final void callContact(View v) {
		if (!isVisibleMode) {
			int position = (Integer) v.getTag();

			Contact contact = null;

			if (isVisibleMode) {
				contact = SystemContactsAccess.getSimpleContactByContactId(this,
						cursorAdapter.getItemId(position));
				if (null != contact) {
					contact.loadNumbers(this);
				}
			} else if (isSearching) {
				if (null != searchResults && position > searchResults.size() - 1) {
					return;
				}
				contact = searchResults.get(position);
			} else {
				contact = contactList.get(position);
			}

			// contacts with call history open their call log instead of dialing
			HashMap<Long, List<CallRecord>> callRecords = contactsAdapter.callRecordsByContact;
			// The lookup uses the contact's id against a map keyed by the records' sessionId.
			if (null != callRecords && callRecords.containsKey(contact.contactId)) {
				Intent openIntent = new Intent();
				openIntent.setClass(this, CallLogActivity.class);
				openIntent.putExtra("contactId", contact.contactId);
				openIntent.putExtra("contactName", contact.displayName);
				openIntent.putExtra("isHidden", contact.isLocal);
				openIntent.putExtra("photoId", contact.photoId);
				startActivity(openIntent);
			} else {
				if (null != contact) {
					List<ContactPhone> numbers = contact.numbers;
					if (null != numbers && !numbers.isEmpty()) {
						if (contact.numbers.size() == 1) {
							if (PhoneCallUtil.useSimCard) {
								PhoneCallUtil.callPhone(this, contact.numbers.get(0).number);
							} else {
								Toast.makeText(
										this,
										R.string.contactsdetailshow_activity_unuse_SIM,
										Toast.LENGTH_SHORT).show();
							}

						} else {
							Intent intent = new Intent(this,
									ChoosePhoneNumberToCallActivity.class);
							intent.putExtra("contactId", contact.contactId);
							intent.putExtra("isHidden", contact.isLocal);
							startActivityForResult(intent, 7);
							applyTransition();
						}
					}
				}
			}
		}
	}

	/**
	 * Hides the keyboard only when the input method manager reports itself active and an input
	 * view is given.
	 */
	public static void hideSoftKeyboard(Activity activity, EditText input) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			if (input != null) {
				imm.hideSoftInputFromWindow(input.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * The zoom animations are applied only when the SDK level is above 4.
	 */
	public final void applyTransition() {
		if (android.os.Build.VERSION.SDK_INT > 4) {
			new ContactsTransitionHelper(this).overrideTransition(this, R.anim.zoomin, R.anim.zoomout);
		}
	}

	/**
	 * Broadcasts the id under "contact_id", then shows the empty view when the list has become
	 * empty and that view is still INVISIBLE.
	 */
	public final void broadcastContactId(long contactId) {
		Bundle bundle = new Bundle();
		bundle.putLong("contact_id", contactId);
		BroadcastActions.sendBroadcastWithBundle(
				BroadcastActions.actionUpdateFriendsContactsCallinfo,
				this, bundle);
		if (contactList.isEmpty() && addContactsLayout.getVisibility() == View.INVISIBLE) {
			showEmptyState(true);
		}
	}

	/**
	 * Linear scan that returns the first friend whose contactsId matches, or null; friends must
	 * not be null.
	 */
	public final Friend findFriendByContactId(ArrayList<Friend> friends, long contactId) {
		for (Friend friend : friends) {
			if (friend.contactsId == contactId) {
				return friend;
			}
		}
		return null;
	}

	// Accessors and actions the screen's listeners and handler use.

	public static ContactsAdapter getAdapter(ContactsActivity activity) {
		return activity.contactsAdapter;
	}

	/**
	 * Null until the visible tab has been opened once.
	 */
	public static ContactCursorAdapter2 getContactsAdapter(ContactsActivity activity) {
		return activity.cursorAdapter;
	}

	public static FilterQueryProvider getQueryProvider(ContactsActivity activity) {
		return activity.queryProvider;
	}

	public static RelativeLayout getAddContactsLayout(ContactsActivity activity) {
		return activity.addContactsLayout;
	}

	public static ImageView getClearButton(ContactsActivity activity) {
		return activity.searchCancelButton;
	}

	public static ListView getContactsListView(ContactsActivity activity) {
		return activity.contactsListView;
	}

	public static RelativeLayout getFooterView(ContactsActivity activity) {
		return activity.inviteFooter;
	}

	public static ContactList getContactList(ContactsActivity activity) {
		return activity.contactList;
	}

	public static int getCurrentIndex(ContactsActivity activity) {
		return activity.selectedPosition;
	}

	public static LoadingDialog getLoadingDialog(ContactsActivity activity) {
		return activity.loadingDialog;
	}

	public static boolean isVisibleMode(ContactsActivity activity) {
		return activity.isVisibleMode;
	}

	public static boolean isRefreshing(ContactsActivity activity) {
		return activity.contactsLoading;
	}

	/**
	 * Returns the value just assigned.
	 */
	public static boolean setLoading(ContactsActivity activity, boolean loading) {
		return activity.contactsLoading = loading;
	}

	/** false: a converted contact's numbers are saved to the account instead of locally. */
	public static boolean setSyncing(ContactsActivity activity, boolean local) {
		return activity.useLocalSave = local;
	}

	/** The user whose contacts these are, as the adapter marks them. */
	public final long getOwnerId() {
		return appState.getUserId();
	}

	/**
	 * Null when AppState has no account.
	 */
	public final String getOwnerName() {
		UserProfile account = appState.getAccount();
		return account == null ? null : account.fullName;
	}

	/** Moves the selected hidden contact to the device contacts (the convert dialogs' yes). */
	public static void openAddContacts(ContactsActivity activity) {
		activity.startSaveContact();
	}

	/** Imports the selected device contact into the hidden contacts. */
	public static void openImportPage(ContactsActivity activity) {
		activity.startImportContact();
	}

	/**
	 * Starts the delete thread for selectedPosition.
	 */
	public static void submitContacts(ContactsActivity activity) {
		activity.startDeleteContact();
	}

	/**
	 * Re-reads the list from AppState and refreshes the empty or list view.
	 */
	public static void syncContacts(ContactsActivity activity) {
		activity.contactList = activity.appState.getContactList();
		activity.refreshView();
	}

	/** A contact was moved out (its old id): the others are told and the list may become empty. */
	public static void openContact(ContactsActivity activity, long contactId) {
		activity.broadcastContactId(contactId);
	}

	/** A device contact was imported: the hidden list is shown again. */
	public static void showNoResult(ContactsActivity activity) {
		activity.refreshView();
	}

	/** A hidden contact was deleted. */
	public static void onSyncFinished(ContactsActivity activity) {
		activity.notifyContactsChanged();
	}

	public static void onNavigated(ContactsActivity activity) {
		activity.applyTransition();
	}

	public static void filterContacts(ContactsActivity activity, String keyword) {
		activity.searchContacts(keyword);
	}

	/**
	 * Ends search mode and puts the full hidden list back.
	 */
	public static void showEmptySearch(ContactsActivity activity) {
		activity.exitSearchMode();
	}

	public static void onCallClick(ContactsActivity activity, View v) {
		activity.callContact(v);
	}

	public static void onMessageClick(ContactsActivity activity, View v) {
		activity.sendSmsToContact(v);
	}

	/**
	 * TIP1 offers yes and no buttons, and TIP2 offers save and delete; the activity argument goes
	 * only to TIP1's no listener.
	 */
	public final void showConvertDialog(int dialogId, final ContactsActivity activity) {
		switch (dialogId) {
			case DIALOG_CONVERT_TIP1:
				CustomDialog dialog = new CustomDialog(this);
				dialog.setTitle(R.string.info);
				dialog.showMessageResource(R.string.pull_in_convert_tip1);
				dialog.setPositiveButton(R.string.pull_in_convert_yes, new ContactsAddClickListener(this));
				dialog.setNegativeButton(R.string.pull_in_convert_no, new ContactsStartActivityClickListener(this, activity));
				dialog.show();
				break;

			case DIALOG_CONVERT_TIP2:
				dialog = new CustomDialog(this);
				dialog.setTitle(R.string.info);
				dialog.showMessageResource(R.string.pull_in_convert_tip2);
				dialog.setPositiveButton(R.string.pull_in_convert_save, new ContactsEditClickListener(this));
				dialog.setNegativeButton(R.string.pull_in_convert_delete, new ContactsRefreshClickListener(this));
				dialog.show();
				break;
		}

	}

}
