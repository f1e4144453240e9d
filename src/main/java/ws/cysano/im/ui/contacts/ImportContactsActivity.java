/*
 * Shows the device's contacts in a list with a search header and a letter index bar, and imports
 * the ones the user selects. Tapping done passes selectedIds to requestPermissionsAndValidate,
 * then to validateSelection, then to showDeleteFromSystemDialog, whose button listeners are given
 * the same list. startImportThread shows a blocking loading dialog and starts
 * ImportContactsThread. importSelectedContacts does the per-contact work and reports to the
 * handler with message 2. The handler, listeners and thread share the activity's state through its
 * public fields and static accessors. finishWithInvitePhones hands the collected numbers back as
 * the activity result.
 */
package ws.cysano.im.ui.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.analytics.GaReporter;
import app.core.AppState;
import app.contact.data.ContactDetails;
import app.telvivex.db.MatchedFriendDao;
import app.contacts.handler.ImportContactsAllClickListener;
import app.contacts.handler.ImportContactsCommitClickListener;
import app.contacts.handler.ImportContactsFocusChangeListener;
import app.contacts.handler.ImportContactsHandler;
import app.contacts.handler.ImportContactsItemClickListener;
import app.contacts.handler.ImportContactsSearchTextWatcher;
import app.contacts.handler.ImportContactsSelectClickListener;
import app.contacts.handler.ImportContactsSelectionCallback;
import app.contacts.handler.ImportContactsThread;
import app.contacts.handler.SearchClearClickListener;
import app.contacts.adapter.ContactsAdapter;
import app.ui.dialog2.CustomDialog;
import app.util.AvatarLoader;
import app.util.ClickGuard;
import app.util.ContactImporter;
import app.util.DateTextUtil;
import app.util.LoadingDialog;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.newfriends.FriendActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ImportContactsActivity extends BaseActivity implements View.OnClickListener {
    public TextView backButton;
    public Button doneButton;
    public ListView contactsListView;
    public AutoCompleteTextView searchEditText;
    public ImageView searchIcon;
    public ImageView cancelSearchButton;
    public LinearLayout searchHintLayout;
    public QuickAlphabeticBar alphaBar;
    public TextView importTextView;
    // contacts
    public ContactsAdapter contactsAdapter;
    /**
     * This is an AvatarLoader, built in initAdapter. onResume calls resume on it and onDestroy
     * calls destroy, so it must exist before the first onResume.
     */
    public AvatarLoader listAdapter;
    public View headView;

    /**
     * Stays null until startImportThread creates it; dismissLoadingDialog accepts null, so
     * onDestroy can call it at any time.
     */
    public LoadingDialog loadingDialog = null;

    /**
     * Contact ids that the done button sends down the permission and validation chain. Nothing in
     * this class adds to it; it is filled through the public field or getSelectedIds.
     */
    public List<Long> selectedIds = new ArrayList<Long>();
    /**
     * importSelectedContacts appends the first number of each imported contact here. Nothing here
     * clears it, so a second import run adds to the same list.
     */
    public ArrayList<String> invitePhones = new ArrayList<String>();

    public SearchViewHolder searchHolder;

    /**
     * Built at field initialization with this activity. initAdapter sends it message 1, and
     * importSelectedContacts sends message 2 with the matched count in arg1 and the delete flag in
     * arg2.
     */
    public Handler handler = new ImportContactsHandler(this);

    public AppState session;
    /**
     * The same watcher instance is attached to both searchEditText and the header's edit text in
     * initViews.
     */
    public TextWatcher searchWatcher = new ImportContactsSearchTextWatcher(this);


    public AdapterView.OnItemClickListener itemClickListener = new ImportContactsItemClickListener(this);


    /**
     * These static methods take the activity as their first argument and only read, set or call
     * the matching member, adding no logic of their own.
     */
    public static ContactsAdapter getContactsAdapter(ImportContactsActivity activity) {
        return activity.contactsAdapter;
    }

    public static AvatarLoader getListAdapter(ImportContactsActivity activity) {
        return activity.listAdapter;
    }

    public static List getSelectedIds(ImportContactsActivity activity) {
        return activity.selectedIds;
    }

    public static QuickAlphabeticBar getAlphaBar(ImportContactsActivity activity) {
        return activity.alphaBar;
    }

    public static ListView getContactsListView(ImportContactsActivity activity) {
        return activity.contactsListView;
    }

    public static LoadingDialog getLoadingDialog(ImportContactsActivity activity) {
        return activity.loadingDialog;
    }

    public static ArrayList getInvitePhones(ImportContactsActivity activity) {
        return activity.invitePhones;
    }

    public static LinearLayout getSearchHintLayout(ImportContactsActivity activity) {
        return activity.searchHintLayout;
    }

    public static ImageView getSearchIcon(ImportContactsActivity activity) {
        return activity.searchIcon;
    }

    /**
     * Returns the adapter it was given, so a caller can store it and use it in one expression.
     */
    public static ContactsAdapter setContactsAdapter(ImportContactsActivity activity, ContactsAdapter adapter) {
        activity.contactsAdapter = adapter;
        return adapter;
    }

    public static void validateSelection(ImportContactsActivity activity, List list) {
        activity.validateSelection(list);
    }

    public static void showDeleteFromSystemDialog(ImportContactsActivity activity, List list) {
        activity.showDeleteFromSystemDialog(list);
    }

    public static void requestPermissionsAndValidate(ImportContactsActivity activity, List list) {
        activity.requestPermissionsAndValidate(list);
    }

    public static void importSelectedContacts(ImportContactsActivity activity, List list, boolean isDeleteContact) {
        activity.importSelectedContacts(list, isDeleteContact);
    }

    public static void startImportThread(ImportContactsActivity activity, List list, boolean isDeleteContact) {
        activity.startImportThread(list, isDeleteContact);
    }

    public static void dismissLoadingDialog(ImportContactsActivity activity, LoadingDialog dialog) {
        activity.dismissLoadingDialog(dialog);
    }

    public static void finishWithInvitePhones(ImportContactsActivity activity, ArrayList list) {
        activity.finishWithInvitePhones(list);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        // ignore rapid repeated clicks
        if(ClickGuard.isRapidClick(1000L)) {
            return;
        }

        // Only the back, done and search-cancel ids are handled; a click from any other view falls
        // through the switch and does nothing.
        int id = v.getId();
        switch (id) {
        case R.id.messages_choose_back_btn: {
            finish();
            break;
        }

        case R.id.messages_choose_done_btn: {
            // Passes the live selectedIds list, not a copy, so later changes to the field are seen
            // by the whole chain.
            requestPermissionsAndValidate(selectedIds);

            break;
        }
        case R.id.contacts_search_cancel_btn: {
            // Setting empty text fires searchWatcher on this field, the same as the user deleting
            // the query.
            searchEditText.setText("");
            break;
        }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to come before setContentView; called after it,
        // the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.import_contacts);
        session = AppState.getInstance(this);
        // initViews runs first so the list, the search fields and the index bar exist before
        // initAdapter and onResume use them.
        initViews();
        initAdapter();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // listAdapter is set in initAdapter during onCreate, so it is present here.
        listAdapter.destroy();
        // close the adapter's cursor
        if ((contactsAdapter != null) && (contactsAdapter.getCursor() != null) && (!contactsAdapter.getCursor().isClosed())) {
            contactsAdapter.getCursor().close();
        }
        // If the activity is destroyed while an import is still showing its loading dialog, the
        // dialog is dismissed here.
        dismissLoadingDialog(loadingDialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the watcher from searchEditText only; the header's edit text keeps its watcher
        // while paused.
        searchEditText.removeTextChangedListener(searchWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        listAdapter.resume();
        // hide the index bar while the search cancel button is shown
        if (cancelSearchButton.getVisibility() == View.VISIBLE) {
            alphaBar.setVisibility(View.GONE);
        } else {
            alphaBar.setVisibility(View.VISIBLE);
        }
        // init is repeated on every resume, so the bar looks up its position text again and gets a
        // new Handler each time.
        alphaBar.init(this);
        alphaBar.setListView(contactsListView);
        // Before the first layout pass getHeight can return 0, but QuickAlphabeticBar.onTouchEvent
        // reads the height again on every touch, so a zero stored here is replaced.
        alphaBar.setHight(alphaBar.getHeight());
        // TextView keeps its watchers in a list and allows duplicates. Removing before adding
        // keeps exactly one registration, even on the first resume after initViews already added
        // it.
        searchEditText.removeTextChangedListener(searchWatcher);
        searchEditText.addTextChangedListener(searchWatcher);
    }


    public final void initAdapter() {
        // sendEmptyMessage only queues message 1. The AvatarLoader below is created in the same
        // call, right after.
        handler.sendEmptyMessage(1);
        listAdapter = new AvatarLoader(this, R.drawable.contact_friend_bg);
    }


    public final void initViews() {
        // initial top bar
        backButton = (TextView) findViewById(R.id.messages_choose_back_btn);
        backButton.setOnClickListener(this);
        doneButton = (Button) findViewById(R.id.messages_choose_done_btn);
        doneButton.setOnClickListener(this);

        // head view holding the search field
        headView = getLayoutInflater().inflate(R.layout.dial_contact_friend_head_search, null);
        cancelSearchButton = (ImageView) headView.findViewById(R.id.contacts_search_cancel_btn);
        cancelSearchButton.setOnClickListener(this);
        searchHintLayout = (LinearLayout) headView.findViewById(R.id.search_middle_hint_ll);
        searchIcon = (ImageView) headView.findViewById(R.id.messages_search_imageview);

        importTextView = (TextView) findViewById(R.id.import_contacts_textview);
        importTextView.setText(R.string.pull_in_contacts_visible);
        // Looked up before headView is added to the list, so this finds the field in the activity
        // layout, not the header's field that uses the same id.
        searchEditText = (AutoCompleteTextView) findViewById(R.id.contacts_search_edittext);
        searchEditText.addTextChangedListener(searchWatcher);
        searchHolder = new SearchViewHolder(headView);
        searchHolder.editText.addTextChangedListener(searchWatcher);
        searchHolder.editText.setHint("");
        searchHolder.editText.setOnFocusChangeListener(new ImportContactsFocusChangeListener(this));
        contactsListView = (ListView) findViewById(R.id.contcats_listview);

        // The header takes list position 0, which shifts every adapter row down by one;
        // QuickAlphabeticBar adds getHeaderViewsCount to compensate.
        contactsListView.addHeaderView(headView);

        contactsListView.setOnItemClickListener(itemClickListener);
        contactsListView.setDivider(null);
        alphaBar = (QuickAlphabeticBar) findViewById(R.id.quickAlphabeticBar1);
    }


    /**
     * A non-static inner class, so its clear listener can be given both the holder and the
     * enclosing activity.
     */
    public class SearchViewHolder {
        public EditText editText;
        public ImageView cancelButton;


        public SearchViewHolder(View view) {
            editText = (EditText) view.findViewById(R.id.contacts_search_edittext);
            cancelButton = (ImageView) view.findViewById(R.id.contacts_search_cancel_btn);
            cancelButton.setOnClickListener(new SearchClearClickListener(this, ImportContactsActivity.this));
        }
    }

    /**
     * Requests the contacts permissions; once granted, validates the selection<br>
     * and continues with the import.
     * @param selectedContacts: Contact ids to be imported.
     */
    public final void requestPermissionsAndValidate(List<Long> selectedContacts) {
        String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        // When requestPermission returns false, the method stops here and the callback built with
        // the same list is left to the base class. When it returns true, validation runs at once.
        if (!requestPermission("ImportContactsActivityConvert", "sms_contact", true, permissions, new ImportContactsSelectionCallback(this, selectedContacts))) {
            return;
        }
        validateSelection(selectedContacts);
    }

    /**
     * Branches in this order: a null list does nothing; an empty list shows an info dialog; a null
     * phone list from the session does nothing; a non-empty phone list reports an event and asks
     * about deletion; an empty phone list shows a warning whose OK button carries the selection.
     * For example, ids [5, 9] with one stored number lead to showDeleteFromSystemDialog.
     */
    public final void validateSelection(List<Long> selectedContacts) {
        if (selectedContacts == null) {
            return;
        }

        if (selectedContacts.isEmpty()) {
            // hint to select contact
            CustomDialog dialog = new CustomDialog(ImportContactsActivity.this);
            dialog.setTitle(R.string.info);
            dialog.showMessageResource(R.string.choose_contact_tip);
            dialog.showSingleButton(R.string.ok, null);
            dialog.show();
            return;
        }
        
        // check if user add phone number
        LinkedList accounts = session.getPhoneNumbers();
        if (accounts == null) {
            return;
        }

        if (!accounts.isEmpty()) {
            GaReporter.reportGaOnce(this, "Validate");
            // show ask delete contact book ui
            showDeleteFromSystemDialog(selectedContacts);
        } else {
            CustomDialog dialog = new CustomDialog(ImportContactsActivity.this);
            dialog.setTitle(R.string.warning);
            dialog.showMessageResource(R.string.pull_in_add_contact_firsttime);
            dialog.alignMessageLeft();
            dialog.showSingleButton(R.string.ok, new ImportContactsCommitClickListener(this, selectedContacts));
            dialog.show();
        }
    }

    // ask user whether delete all contacts or just selected
    public final void showDeleteFromSystemDialog(List<Long> selectedContacts) {
        CustomDialog dialog = new CustomDialog(ImportContactsActivity.this);
        int osVersion = android.os.Build.VERSION.SDK_INT;
        // SDK_INT 19 is KITKAT; lower versions get the other title and message texts.
        if (osVersion < 19) {
            dialog.setTitle(R.string.pull_in_delete_from_syscontacts_title);
            dialog.showMessageResource(R.string.pull_in_delete_from_syscontacts_tip);
        } else {
            // Android 4.4 (API 19) and later
            dialog.setTitle(R.string.pull_in_kitkat_delete_from_syscontacts_title);
            dialog.showMessageResource(R.string.pull_in_kitkat_delete_from_syscontacts_tip);
        }
        dialog.alignMessageLeft();
        // yes means delete from system
        dialog.setNegativeButton(R.string.yes, new ImportContactsAllClickListener(this, selectedContacts));
        dialog.setPositiveButton(R.string.no, new ImportContactsSelectClickListener(this, selectedContacts));
        dialog.show();
    }


    /**
     * The dialog is indeterminate and cannot be cancelled, so it blocks the screen until
     * dismissed. It is stored in loadingDialog, replacing any earlier reference, so onDestroy and
     * code using getLoadingDialog can dismiss it. The thread gets the same list and delete flag.
     */
    public final void startImportThread(List<Long> selectedContacts, boolean isDeleteContact) {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        new ImportContactsThread(this, selectedContacts, isDeleteContact).start();
    }

    /**
     * For each id, the method finds the matched friend, reads the contact's details and imports
     * it; a new id above 0 counts as success. Example: ids [3, 7], where 3 has a matched friend
     * and imports as 42 and 7 has none and imports as 43. The friend gets id 42, arg1 is 1, and
     * both first numbers go to invitePhones if they are not empty. arg1 counts only matched
     * friends, not every imported contact.
     */
    public final void importSelectedContacts(List<Long> selectedContacts, boolean isDeleteContact) {

        // match local contact in friends table
        ArrayList<Friend> friends = MatchedFriendDao.getFriendsByAuthorityId(AppState.getInstance().getUserId(), this);

        Friend friend;
        long newContactId;
        int importedCount = 0;
        for (long contactId : selectedContacts) {
            friend = findFriendByContactId(friends, contactId);
            ContactDetails contactDetails = new ContactDetails(contactId, false, this);
            newContactId = ContactImporter.importContact(contactDetails, this.getApplicationContext(),
                    isDeleteContact);

            if (friend != null && newContactId > 0) {
                MatchedFriendDao.updateMatchedFriend(friend.id, newContactId, true, this);
                importedCount++;
            }

            String number = null;
            // Only the first number of a successfully imported contact is kept for invitations.
            if (newContactId > 0 && contactDetails.numbers != null && !contactDetails.numbers.isEmpty()) {
                number = contactDetails.numbers.get(0).number;
                if (!DateTextUtil.isEmpty(number)) {
                    invitePhones.add(number);
                }
            }
        }

        Message msg = handler.obtainMessage();
        msg.what = 2;
        msg.arg1 = importedCount;
        // The boolean travels as an int: 1 for delete, 0 for keep.
        msg.arg2 = isDeleteContact ? 1 : 0;
        handler.sendMessage(msg);
    }

    /**
     * Find specific friend with contact id from <code>friends</code>
     * @param friends: List of Friends.
     * @param contactId: Contact id to be found.
     * @return The corresponding friend in <code>friends</code>, not null if found,
     *      null if not found.
     */
    public final Friend findFriendByContactId(ArrayList<Friend> friends, long contactId) {
        // A linear scan that returns the first friend whose contactsId matches. friends must not
        // be null, because the loop dereferences it.
        for (Friend f : friends) {
            if (f.contactsId == contactId) {
                return f;
            }
        }
        return null;
    }


    public final void dismissLoadingDialog(LoadingDialog dialog) {
        // isShowing is checked first, so calling this twice or after the dialog has already closed
        // does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    public final void finishWithInvitePhones(ArrayList<String> phones) {
        // The intent names FriendActivity but is only handed to setResult as result data; it is
        // not started here.
        Intent intent = new Intent(this, FriendActivity.class);
        // The InvitePhones extra is added only when there is at least one number; the result code
        // is RESULT_OK either way.
        if (phones != null && !phones.isEmpty()) {
            intent.putStringArrayListExtra("InvitePhones", phones);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
