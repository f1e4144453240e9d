/*
 * Manages the app's own list of hidden contacts: it shows them with multi-selection, then moves
 * the chosen ones into system contacts or deletes them. The delete and move buttons open
 * EditHiddenContactsPopActivity for a result, and a RESULT_OK leads into a CustomDialog chain
 * whose listener classes are handed this activity. The static wrappers expose fields and actions
 * to those classes. startMoveTask and startRestoreTask run MoveThread or RestoreThread behind a
 * non-cancelable LoadingDialog, and the threads report back to HiddenContactsHandler with the msg
 * codes. Both buttons start disabled, and refreshAdapter and openContact disable them again.
 */
package ws.cysano.im.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.broadcast.BroadcastActions;
import app.core.AppState;
import app.contact.data.Contact;
import app.contact.data.ContactDetails;
import app.contact.data.ContactList;
import app.telvivex.db.MatchedFriendDao;
import app.call.listeners.CallLogDeleter;
import app.contacts.handler.ContactsPickerOpenClickListener;
import app.contacts.handler.EditHiddenContactsDoneClickListener;
import app.contacts.handler.EditHiddenContactsItemClickListener;
import app.contacts.handler.EditHiddenContactsNextClickListener;
import app.contacts.handler.EditHiddenContactsResetClickListener;
import app.contacts.handler.EditHiddenContactsSubmitClickListener;
import app.contacts.handler.HiddenContactsHandler;
import app.contacts.adapter.HiddenContactsAdapter;
import app.ui.dialog2.CustomDialog;
import app.base.core.ui.friends.helper.ContactNumberSaver;
import app.util.ClickGuard;
import app.util.ContactImporter;
import app.util.DateTextUtil;
import app.util.LoadingDialog;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.StretchListView;
import ws.cysano.sentry.R;

/**
 * edit hidden number activity
 * 
 */
public class EditHiddenContactsActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request codes that onActivityResult switches on to tell the delete popup from the move
	 * popup.
	 */
	public final int deleteRequestCode = 1;
	public final int moveRequestCode = 2;

	/**
	 * Values of Message.what that the worker threads send to handler.
	 */
	public final int msgFriendsChanged = 0x333;
	public final int msgMoveDone = 0x444;
	public final int msgRestoreDone = 0x555;

	/**
	 * The only value showDeleteDialog acts on; onActivityResult passes 0.
	 */
	public final int defaultAction = 0;
	/**
	 * The dialog ids showConvertDialog tells apart.
	 */
	public final int convertFirstCode = 0x20000001;
	public final int convertSecondCode = 0x20000002;
	public Button backButton;
	public StretchListView contactsListView;
	public Button deleteButton;
	public Button moveButton;

	/**
	 * Created on the first task and reused by later ones. It is non-cancelable, so the user can't
	 * dismiss it while a thread runs.
	 */
	public LoadingDialog progressDialog = null;

	public ContactList hiddenContacts;
	public HiddenContactsAdapter contactsAdapter;

	public static HiddenContactsAdapter getAdapter(EditHiddenContactsActivity ae) {
		return ae.contactsAdapter;
	}
	
	/**
	 * Read by MoveThread for each number of a moved contact: true calls saveNumber, false calls
	 * removeNumber. It starts true and changes only through setSaveMode.
	 */
	public boolean saveMode = true;
	public static boolean isSaveMode(EditHiddenContactsActivity ae) {
		return ae.saveMode;
	}

	public EditHiddenContactsActivity() {
		super();
	}

	public static void refreshAdapter(EditHiddenContactsActivity ae) {
		ae.refreshAdapter();
	}

	public static Button getMoveButton(EditHiddenContactsActivity ae) {
		return ae.moveButton;
	}

	public static Button getDeleteButton(EditHiddenContactsActivity ae) {
		return ae.deleteButton;
	}

	public static ContactList getHiddenContacts(EditHiddenContactsActivity ae) {
		return ae.hiddenContacts;
	}

	/**
	 * The worker threads post their results to this handler.
	 */
	public Handler handler = new HiddenContactsHandler(this);

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The final int fields with constant initializers count as constants, so they can serve as
		// case labels. Any result other than RESULT_OK from the popup does nothing.
		switch (requestCode) {
		case deleteRequestCode: {
			int which = resultCode;
			if (which == RESULT_OK)
				showDeleteDialog(0);
			break;
		}
		case moveRequestCode: {
			int which = resultCode;
			if (which == RESULT_OK) {
				// A confirmed move does not start MoveThread directly; it opens the first convert
				// dialog.
				showConvertDialog(convertFirstCode, this);
			}
			break;
		}
		}
	}

	/**
	 * Any value other than defaultAction shows no dialog.
	 */
	public void showDeleteDialog(int which) {
		switch (which) {
		case defaultAction:

			CustomDialog dialog = new CustomDialog(this);

			dialog.setTitle(R.string.contacts_context_menu_delete);
			dialog.showMessageResource(R.string.contacts_delete_context);
			dialog.setPositiveButton(R.string.ok,
					new EditHiddenContactsDoneClickListener(this, dialog));
			dialog.setNegativeButton(R.string.cancel, null);
			dialog.show();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_hidden_contacts);
		initViews();
		initAdapter();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		// Drops taps that ClickGuard judges too close together, so one burst of taps can't open
		// several popups.
		if (ClickGuard.isClickTooFast()) {
			return;
		}
		switch (view.getId()) {
		case R.id.back_button:
			// Sets RESULT_OK before finishing so the caller receives a result from a back press.
			setResult(RESULT_OK);

			finish();
			break;
		case R.id.delete_btn: {
			Intent intent = new Intent(this, EditHiddenContactsPopActivity.class);
			// The popup shows its delete options for type 2 and its move options for type 1.
			intent.putExtra("type", 2);			
			startActivityForResult(intent, deleteRequestCode);
			break;
		}

		case R.id.move_btn:
			Intent intent = new Intent(this, EditHiddenContactsPopActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, moveRequestCode);
			break;
		}
	}

	public final void initAdapter() {
		// The adapter is built on this same ContactList object, which both threads later change by
		// removing or deleting entries.
		hiddenContacts = AppState.getInstance().getPhoneNumbers();

		contactsAdapter = new HiddenContactsAdapter(
				EditHiddenContactsActivity.this, hiddenContacts);
		contactsListView.setAdapter(contactsAdapter);

		contactsListView.setOnItemClickListener(itemClickListener);

	}

	public final void initViews() {
		backButton = (Button) findViewById(R.id.back_button);
		deleteButton = (Button) findViewById(R.id.delete_btn);
		moveButton = (Button) findViewById(R.id.move_btn);
		contactsListView = (StretchListView) findViewById(R.id.contcats_listview);
		contactsListView.setDivider(null);

		backButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		moveButton.setOnClickListener(this);
		// Both actions start disabled; refreshAdapter and openContact disable them again after the
		// list changes.
		moveButton.setEnabled(false);
		deleteButton.setEnabled(false);
	}

	public final void startRestoreTask() {
		// Lazily created and shared by the restore and move tasks.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(EditHiddenContactsActivity.this);
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
		// The dialog is shown before the thread starts, so the UI is blocked for the whole run.
		new RestoreThread().start();
	}

	public final void startMoveTask() {
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(EditHiddenContactsActivity.this);
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
		new MoveThread().start();
	}

	public final void refreshAdapter() {
		contactsAdapter.notifyDataSetChanged();
		moveButton.setEnabled(false);
		deleteButton.setEnabled(false);

	}

	public AdapterView.OnItemClickListener itemClickListener = new EditHiddenContactsItemClickListener(
			this);

	public static LoadingDialog getProgressDialog(EditHiddenContactsActivity ae) {
		return ae.progressDialog;
	}

	// Moves the selected hidden contacts into the system contacts
	private class MoveThread extends Thread {
		@Override
		public void run() {
			boolean friendsChanged = false;

			int userId = AppState.getInstance().getUserId();
			ArrayList<Friend> friends = MatchedFriendDao
					.getFriendsByAuthorityId(userId,
							EditHiddenContactsActivity.this);
			ContactNumberSaver cns = new ContactNumberSaver();
			CallLogDeleter cld = new CallLogDeleter();
			long hcid = 0l;
			// Contact objects are collected before any is removed. Removing entries shifts later
			// positions, so reading by index inside the loop below would pick the wrong contacts.
			Iterator<Integer> it = getAdapter(EditHiddenContactsActivity.this).selectedItems
					.keySet().iterator();
			List<Contact> selectedContacts = new ArrayList<Contact>();
			while (it.hasNext()) {
				int index = it.next();
				Contact contact = getHiddenContacts(
						EditHiddenContactsActivity.this).get(index);
				selectedContacts.add(contact);
			}
			// len comes from selectedItems, whose size equals selectedContacts because the list
			// was filled from its keys just above.
			for (int i = 0, len = getAdapter(EditHiddenContactsActivity.this).selectedItems
					.size(); i < len; i++) {
				Contact contact = selectedContacts.get(i);
				ContactDetails detail = new ContactDetails(contact,
						EditHiddenContactsActivity.this, true);
				// The friend is found by the old hidden contact id, before the import assigns a
				// new one.
				Friend friend = findFriend(EditHiddenContactsActivity.this,
						friends, detail.contactId);
				long oldContactsId = detail.contactId;
				// After the loop, hcid holds the old id of the last contact processed, which
				// becomes message.obj. With no selection it stays 0.
				hcid = oldContactsId;

				// A positive return is taken as the new system contact id. Only then is the record
				// index told of the move and the matched friend updated.
				long systemContactsId = ContactImporter.load(detail, false,
						EditHiddenContactsActivity.this);
				if (systemContactsId > 0) {
					// The record index may be absent, so it is checked for null before use.
					if (AppState.getInstance().getRecordIndex() != null) {
						AppState.getInstance().getRecordIndex()
								.onContactMoved(oldContactsId);
					}
				}
				// A matched friend follows the contact to its new system contact id
				if (friend != null && systemContactsId > 0) {
					MatchedFriendDao.updateMatchedFriend(friend.id,
							systemContactsId, true,
							EditHiddenContactsActivity.this);
					friendsChanged = true;
				}

				// Each non-empty number is saved or removed under the old hidden id, as saveMode
				// decides.
				if (detail.numbers != null) {
					for (int j = 0; j < detail.numbers.size(); j++) {
						String number = detail.numbers.get(j).number;
						if (!DateTextUtil.isEmpty(number)) {
							if (isSaveMode(EditHiddenContactsActivity.this)) {
								cns.saveNumber(EditHiddenContactsActivity.this, number,
										userId, hcid);
							} else {
								cns.removeNumber(EditHiddenContactsActivity.this, number,
										userId, hcid);
							}
						}
					}
				}

				// The new id is written back to the contact, and the contact is removed from the
				// hidden list whatever the import returned.
				contact.contactId = systemContactsId;
				getHiddenContacts(EditHiddenContactsActivity.this).remove(
						contact);
			}
			// The friends-changed message is queued before the done message, so the handler
			// receives them in that order.
			if (friendsChanged) {
				Message message = handler.obtainMessage();
				message.what = msgFriendsChanged;
				handler.sendMessage(message);
			}
			Message message = handler.obtainMessage();
			message.what = msgMoveDone;
			// hcid is boxed to a Long for obj; arg1 is always 1 here.
			message.obj = hcid;
			message.arg1 = 1;
			handler.sendMessage(message);
		}
	}

	// Deletes the selected hidden contacts
	private class RestoreThread extends Thread {
		@Override
		public void run() {
			boolean friendsChanged = false;

			int userId = AppState.getInstance().getUserId();
			ContactNumberSaver cns = new ContactNumberSaver();
			CallLogDeleter cld = new CallLogDeleter();
			ArrayList<Friend> friends = MatchedFriendDao
					.getFriendsByAuthorityId(userId,
							EditHiddenContactsActivity.this);
			// A raw Iterator, so each key is cast to Integer and then unboxed.
			Iterator it = getAdapter(EditHiddenContactsActivity.this).selectedItems
					.keySet().iterator();
			List<Contact> selectedContacts = new ArrayList<Contact>();
			while (it.hasNext()) {
				int index = (Integer) it.next();
				Contact contact = getHiddenContacts(
						EditHiddenContactsActivity.this).get(index);
				selectedContacts.add(contact);
			}
			for (int i = 0, len = getAdapter(EditHiddenContactsActivity.this).selectedItems
					.size(); i < len; i++) {
				Contact contact = selectedContacts.get(i);
				// The contact's numbers are still read from the Contact object after it is deleted
				// from the list.
				getHiddenContacts(EditHiddenContactsActivity.this).deleteContact(
						contact, EditHiddenContactsActivity.this);
				if (contact.numbers != null) {
					for (int j = 0; j < contact.numbers.size(); j++) {
						String number = contact.numbers.get(j).number;
						if (!DateTextUtil.isEmpty(number)) {
							cns.removeNumber(EditHiddenContactsActivity.this, number,
									userId, contact.contactId);
						}
					}
				}
				// A matched friend of a deleted contact is removed too
				Friend friend = findFriend(EditHiddenContactsActivity.this,
						friends, contact.contactId);

				if (friend != null) {
					// Deletes by the contact's local id, not by friend.id as the move path does.
					MatchedFriendDao.deleteByLocalId(contact.contactId,
							EditHiddenContactsActivity.this);
					friendsChanged = true;
				}
			}
			if (friendsChanged) {
				Message message = handler.obtainMessage();
				message.what = msgFriendsChanged;
				handler.sendMessage(message);
			}
			// Sent even when nothing was selected, so the handler always gets a completion
			// message.
			Message msg = handler.obtainMessage();
			msg.what = msgRestoreDone;
			handler.sendMessage(msg);
		}
	}

	/**
	 * A linear search that returns the first friend whose contactsId matches, or null. friends
	 * must not be null.
	 */
	public final Friend findFriend(ArrayList<Friend> friends, long contactId) {
		for (Friend friend : friends) {
			if (friend.contactsId == contactId) {
				return friend;
			}
		}
		return null;
	}

	/**
	 * Broadcasts the id under "contact_id", then refreshes the list and disables both buttons, as
	 * refreshAdapter does.
	 */
	public final void openContact(long hiddenContactId) {
		Bundle bundle = new Bundle();
		bundle.putLong("contact_id", hiddenContactId);

		BroadcastActions.sendBroadcastWithBundle(
				BroadcastActions.actionUpdateFriendsContactsCallinfo, this,
				bundle);

		contactsAdapter.notifyDataSetChanged();
		moveButton.setEnabled(false);
		deleteButton.setEnabled(false);
	}

	public static void openContact(EditHiddenContactsActivity ae, long hiddenContactId) {
		ae.openContact(hiddenContactId);
	}
	
	public static void restoreContacts(EditHiddenContactsActivity ae) {
		ae.startRestoreTask();
	}
	
	public static void moveContacts(EditHiddenContactsActivity ae) {
		ae.startMoveTask();
	}
	
	/**
	 * The second activity argument is passed on as edit to ContactsPickerOpenClickListener in the
	 * first convert dialog.
	 */
	public static void showConvertDialog(EditHiddenContactsActivity ae, int which, EditHiddenContactsActivity edit) {
		ae.showConvertDialog(which, edit);
	}
	
	/**
	 * Returns the value of the assignment, which is the new mode.
	 */
	public static boolean setSaveMode(EditHiddenContactsActivity ae, boolean mode) {
		return ae.saveMode = mode;
	}
	
	public static Friend findFriend(EditHiddenContactsActivity ae, ArrayList<Friend> friends, long contactId) {
		return ae.findFriend(friends, contactId);
	}

	/**
	 * The first code offers yes, which goes to EditHiddenContactsNextClickListener, and no, which
	 * opens the picker listener. The second code offers save or delete and routes them to the
	 * submit and reset listeners. Any other code shows nothing.
	 */
	public final void showConvertDialog(int which, EditHiddenContactsActivity edit) {
		CustomDialog dialog;
		switch (which) {
		case convertFirstCode:
			dialog = new CustomDialog(EditHiddenContactsActivity.this);
			dialog.setTitle(R.string.info);
			dialog.showMessageResource(R.string.pull_in_convert_tip1);
			dialog.setPositiveButton(R.string.pull_in_convert_yes,
					new EditHiddenContactsNextClickListener(this));
			dialog.setNegativeButton(
					R.string.pull_in_convert_no,
					new ContactsPickerOpenClickListener(EditHiddenContactsActivity.this,
							edit));
			dialog.show();
			break;
		case convertSecondCode:
			dialog = new CustomDialog(EditHiddenContactsActivity.this);
			dialog.setTitle(R.string.info);
			dialog.showMessageResource(R.string.pull_in_convert_tip2);
			dialog.setPositiveButton(R.string.pull_in_convert_save,
					new EditHiddenContactsSubmitClickListener(EditHiddenContactsActivity.this));
			dialog.setNegativeButton(R.string.pull_in_convert_delete,
					new EditHiddenContactsResetClickListener(this));
			dialog.show();
			break;
		default:
			break;
		}
	}
}
