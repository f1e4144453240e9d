/*
 * Lets the user pick contacts and then hand their addresses to an email app, either as a plain
 * invite or with attachments named by the intent's "enterType" extra. onCreate builds the views,
 * loads the data and asks for contact permission. Two tabs share one ListView: the
 * contacts_visible tab shows a cursor adapter fed by filterProvider, and the contacts_hidden tab
 * shows a list adapter over contacts, filtered on a background AsyncTask. The done button counts
 * the selections, checks that a device account exists, and then runs inviteRunnable on a new
 * thread. The listener, watcher and handler classes built in the field initializers reach this
 * state through the public fields and the static accessors.
 */
package ws.cysano.im.ui.contacts;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.analytics.GaReporter;
import app.core.AppState;
import app.contact.data.Contact;
import app.contact.data.ContactDetails;
import app.contact.data.ContactList;
import app.contact.data.ContactPhone;
import app.crypto.FileCipher;
import app.model.net.AppPaths;
import app.contacts.handler.AddAccountClickListener;
import app.contacts.handler.ClearTextClickListener;
import app.contacts.handler.ContactFilterQueryProvider;
import app.contacts.handler.ContactItemClickListener;
import app.contacts.handler.ContactSearchTextWatcher;
import app.contacts.handler.InviteDeviceIdRunnable;
import app.contacts.handler.InviteEmailHandler;
import app.contacts.handler.SearchFocusListener;
import app.contacts.handler.SelectContactConfirmListener;
import app.contacts.adapter.ContactCursorAdapter;
import app.main.core.ui.contacts.adapter.ContactListAdapter;
import app.contacts.search.ContactSearchUtils;
import app.ui.dialog2.CustomDialog;
import app.util.AvatarLoader;
import app.util.ClickGuard;
import app.util.DateTextUtil;
import app.util.FileIntents;
import app.util.LoadingDialog;
import app.util.Logger;

import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.im.model.record.RecordData;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class SelectContactActivity extends BaseActivity implements
        View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title
        this.setContentView(R.layout.select_contacts);

        // initViews must run first: initData installs adapters on contactsListView and passes them
        // alphabeticBar, and both are only assigned in initViews.
        initViews();
        initData();

        requestContactsPermission();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shuts down the avatar loader and closes the cursor still held by the current cursor
        // adapter. Earlier cursors were already closed when they were replaced.
        avatarLoader.shutdown();
        if (contactsAdapter != null) {
            Cursor cursor = contactsAdapter.getCursor();
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // image load
        avatarLoader.resume();
        // The alphabet bar is re-attached to the list on every resume and stays hidden while the
        // search cancel button is shown.
        this.alphabeticBar.init(this);
        alphabeticBar.setListView(contactsListView);

        if (searchCancelButton.getVisibility() == View.VISIBLE) {
            alphabeticBar.setVisibility(View.GONE);
        } else {
            alphabeticBar.setVisibility(View.VISIBLE);
        }

        alphabeticBar.setHight(alphabeticBar.getHeight());
    }

    /**
     * Adds up only the selected contact ids and the selected emails; the phone and name lists are
     * not counted. Example: 2 ids and 1 email give 3, which is the size buildSelectedAddresses
     * needs.
     */
    public final int countSelected() {
        int count = 0;
        if (selectedContactIds != null) {
            count += selectedContactIds.size();
        }
        if (selectedEmails != null) {
            count += selectedEmails.size();
        }

        return count;
    }


    @Override
    public void onClick(View v) {
        // When ClickGuard reports a fast click, the whole click is dropped, so a double tap on
        // done cannot start two invite threads.
        if (ClickGuard.isFastClick()) return;
        switch (v.getId()) {
            case R.id.contacts_search_cancel_btn:
                // clear the search text
                searchEditText.setText("");
                break;
            case R.id.select_contacts_done_button:// send invites
                // The count is saved in selectedCount before the checks. With zero selections a
                // warning dialog is shown and nothing is sent.
                selectedCount = countSelected();
                if (selectedCount == 0) {
                    CustomDialog dialog = new CustomDialog(this);
                    dialog.setTitle(R.string.warning);
                    dialog.showMessageResource(R.string.choose_contact_tip);
                    dialog.showSingleButton(R.string.ok, null);
                    dialog.show();
                    return;
                }


                Account[] accounts = null;

                try {
                    // Any exception from the account lookup is logged and leaves accounts null,
                    // which leads to the no-account dialog.
                    accounts = AccountManager.get(this).getAccounts();
                } catch (Exception e) {
                    Logger.info("SelectContactActivity", e.getLocalizedMessage());
                }
                if (accounts == null || accounts.length == 0) {  // no email account set up
                    CustomDialog dialog = new CustomDialog(this);
                    dialog.setTitle(R.string.no_email_account);
                    dialog.showMessageResource(R.string.set_email_account);
                    dialog.setPositiveButton(R.string.activation_dialog_ok,
                            new AddAccountClickListener(this));
                    dialog.setNegativeButton(
                            R.string.activation_dialog_cancel, null);

                    dialog.show();
                } else {

                    // The progress dialog is shown before the invite thread starts. inviteRunnable
                    // then runs off the UI thread.
                    GaReporter.logInstallOnce(SelectContactActivity.this,
                            "emailInvite_ga", "Invitation", "invite_via_email", null);
                    progressDialog.show();

                    Thread thread = new Thread(inviteRunnable);
                    thread.start();
                }

                break;
            case R.id.contacts_hidden:

                // Switching to the hidden tab puts searchAdapter on the list and re-runs the
                // current search text through filterContacts. The alphabet bar is changed only
                // when the text is empty: it is shown if there are contacts and hidden otherwise.
                if (isVisibleTab) {
                    setTabSelected(false);
                    isVisibleTab = false;

                    String filter = searchEditText.getText().toString().trim();

                    contactsListView.setAdapter(searchAdapter);
                    filterContacts(filter);

                    if (DateTextUtil.isEmpty(filter)) {
                        if (contacts != null && !contacts.isEmpty()) {
                            alphabeticBar.setVisibility(View.VISIBLE);
                        } else {
                            alphabeticBar.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case R.id.contacts_visible:
                // Switching to the visible tab rebuilds the cursor adapter from an unfiltered
                // query. The current search text is then applied through the adapter's filter,
                // which Android runs asynchronously through filterProvider.
                if (!isVisibleTab) {
                    String filter = searchEditText.getText().toString().trim();
                    contactsListView.setAdapter(contactsAdapter);
                    contactsListView.setOnScrollListener(contactsAdapter);
                    setTabSelected(true);
                    isVisibleTab = true;

                    // The old cursor is kept aside and closed only after the list points at the
                    // new adapter, so the list never holds a closed cursor.
                    Cursor oldCursor = contactsAdapter.getCursor();
                    Cursor cursor = filterProvider.runQuery("");
                    contactsAdapter = new ContactCursorAdapter(this, cursor,
                            avatarLoader, alphabeticBar);
                    contactsListView.setAdapter(contactsAdapter);
                    contactsListView.setOnScrollListener(contactsAdapter);
                    if (oldCursor != null && !oldCursor.isClosed()) {
                        oldCursor.close();
                    }
                    contactsAdapter.setFilterQueryProvider(filterProvider);
                    contactsAdapter.getFilter().filter(filter);

                    if (DateTextUtil.isEmpty(filter)) {
                        alphabeticBar.setVisibility(View.VISIBLE);
                    } else {
                        alphabeticBar.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.top_back_button:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Runs initData again in full, which replaces the contact list and both adapters and starts
     * every selection list empty again.
     */
    public final void reloadData() {
        initData();
    }

    public final void requestContactsPermission() {
        // Asks for READ_CONTACTS through the BaseActivity helper. SelectContactConfirmListener
        // receives the outcome.
        requestPermission("SelectContactActivity", "contact", true, new String[]{Manifest.permission.READ_CONTACTS}, new SelectContactConfirmListener(this));
    }

    public final void initData() {
        // attachments handed over by the calling screen
        Intent it = getIntent();

        // Defaults to 0 when the caller passes no "share_circle" extra.
        shareCircleId = getIntent().getLongExtra("share_circle", 0L);

        if (it != null) {
            Bundle b = it.getExtras();
            if (b != null) {
                // enterType picks where the attachments come from. "1", "3" and "4" read an album
                // list from "datas", "6" reads private docs from "datas", and "7" reads one
                // RecordData from "data". A missing or other value loads no attachments, which
                // makes shareViaEmail send a plain invite.
                enterType = b.getString("enterType");
                if (enterType != null) {
                    if (enterType.equals("1")
                            || enterType.equals("3")
                            || enterType.equals("4")) {
                        albums = b.getParcelableArrayList("datas");
                    } else if (enterType.equals("6")) {
                        privateDocs = b.getParcelableArrayList("datas");
                    } else if (enterType.equals("7")) {
                        recordData = (RecordData) b.getSerializable("data");
                    }
                }
            }
        }


        contactService = AppState.getInstance(this);
        contacts = new ArrayList<ContactDetails>();
        // Every selection list is created fresh here, so reloading drops all earlier selections.
        selectedContactIds = new ArrayList<String>();
        selectedContactNames = new ArrayList<String>();
        selectedEmails = new ArrayList<String>();
        selectedPhones = new ArrayList<String>();

        // If there is no phone-number list, contacts stays empty and both tabs show no entries
        // from it.
        ContactList contactList = contactService.getPhoneNumbers();

        if (contactList != null) {

            contactGroups = ContactList.loadNumberMap(this);

            contacts.addAll(groupContacts(contactList, contactGroups));

            // Uses the natural ordering of ContactDetails, so the alphabet bar sees the entries in
            // that order.
            Collections.sort(contacts);
        }
        avatarLoader = new AvatarLoader(this, R.drawable.contact_friend_bg);

        // searchAdapter wraps the same contacts list instance that FilterContactsTask reads.
        searchAdapter = new ContactListAdapter(this, contacts, alphabeticBar);

        // The cursor adapter starts from an empty query, that is, unfiltered.
        Cursor cursor = filterProvider.runQuery("");
        contactsAdapter = new ContactCursorAdapter(this, cursor, avatarLoader,
                alphabeticBar);
        contactsListView.setAdapter(contactsAdapter);
        contactsListView.setOnScrollListener(contactsAdapter);

        progressDialog = new LoadingDialog(this);
    }

    public final void initViews() {
        visibleButton = (Button) findViewById(R.id.contacts_visible);
        visibleButton.setOnClickListener(this);
        hiddenButton = (Button) findViewById(R.id.contacts_hidden);
        hiddenButton.setOnClickListener(this);
        searchEditText = (AutoCompleteTextView) findViewById(R.id.contacts_search_edittext);
        searchEditText.addTextChangedListener(textWatcher);
        doneButton = (Button) findViewById(R.id.select_contacts_done_button);
        doneButton.setOnClickListener(this);
        searchCancelButton = (ImageView) findViewById(R.id.contacts_search_cancel_btn);
        // The cancel button starts hidden. onResume keys the alphabet bar's visibility off this
        // button.
        searchCancelButton.setVisibility(View.GONE);
        searchCancelButton.setOnClickListener(this);

        headerView = getLayoutInflater().inflate(
                R.layout.dial_contact_friend_head_search, null);

        searchHintLayout = (LinearLayout) headerView
                .findViewById(R.id.search_middle_hint_ll);
        searchImage = (ImageView) headerView
                .findViewById(R.id.messages_search_imageview);

        contactsListView = (ListView) findViewById(R.id.contcats_listview);
        contactsListView.setOnItemClickListener(itemClickListener);

        // Because of the header view, list positions given to itemClickListener count the header
        // as position 0. The header is added here, before initData sets an adapter.
        contactsListView.addHeaderView(headerView);
        contactsListView.setOnItemClickListener(itemClickListener);

        // remove the space in list view
        contactsListView.setDivider(null);

        searchHeader = new SearchHeaderHolder(headerView);
        // The header's edit text shares the same textWatcher as searchEditText, so typing in
        // either one drives the same search.
        searchHeader.editText.addTextChangedListener(textWatcher);
        searchHeader.editText.setHint("");
        searchHeader.editText.setOnFocusChangeListener(new SearchFocusListener(
                this));

        backButton = (Button) findViewById(R.id.top_back_button);
        backButton.setOnClickListener(this);

        // alphabeticBar is assigned last; onResume and initData only use it after initViews has
        // returned.
        alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.quickAlphabeticBar1);
    }

    /**
     * Fills the array with the selected contact ids first, then the selected emails. count must be
     * at least their combined size, or this throws ArrayIndexOutOfBoundsException; any extra slots
     * stay null. Example: 2 ids and 1 email with count 3 give [id1, id2, email].
     */
    // Accessors and actions the screen's listeners, watchers and handler use.

    public static boolean isSearchVisibleTab(SelectContactActivity activity) {
        return activity.isVisibleTab;
    }

    public static List<String> getSelectedEmails(SelectContactActivity activity) {
        // Returns the activity's own list, not a copy, so callers that add or remove entries
        // change what countSelected and buildSelectedAddresses see.
        return activity.selectedEmails;
    }

    public static List<String> getSelectedPhones(SelectContactActivity activity) {
        return activity.selectedPhones;
    }

    public static List<String> getSelectedContactIds(SelectContactActivity activity) {
        return activity.selectedContactIds;
    }

    public static List<String> getSelectedContactNames(SelectContactActivity activity) {
        return activity.selectedContactNames;
    }

    public static ContactCursorAdapter getContactsAdapter(SelectContactActivity activity) {
        return activity.contactsAdapter;
    }

    public static ContactListAdapter getSearchAdapter(SelectContactActivity activity) {
        return activity.searchAdapter;
    }

    public static QuickAlphabeticBar getAlphabeticBar(SelectContactActivity activity) {
        return activity.alphabeticBar;
    }

    public static List<ContactDetails> getContacts(SelectContactActivity activity) {
        return activity.contacts;
    }

    public static FilterQueryProvider getFilterProvider(SelectContactActivity activity) {
        return activity.filterProvider;
    }

    public static LoadingDialog getProgressDialog(SelectContactActivity activity) {
        return activity.progressDialog;
    }

    public static LinearLayout getSearchHintLayout(SelectContactActivity activity) {
        return activity.searchHintLayout;
    }

    public static ImageView getSearchImage(SelectContactActivity activity) {
        return activity.searchImage;
    }

    public static long getShareCircleId(SelectContactActivity activity) {
        return activity.shareCircleId;
    }

    public static int getSelectedCount(SelectContactActivity activity) {
        // Recomputes the count instead of reading the selectedCount field, which is only updated
        // on a done click.
        return activity.countSelected();
    }

    public static String[] getSelectedAddresses(SelectContactActivity activity, int count) {
        return activity.buildSelectedAddresses(count);
    }

    public static boolean sendShareEmail(SelectContactActivity activity, String[] addresses, String subject, String text) {
        // Always yields false, because shareViaEmail returns false after starting the chooser.
        return activity.shareViaEmail(addresses, subject, text);
    }

    public static void searchContacts(SelectContactActivity activity, String text) {
        // A non-empty text finishes asynchronously through FilterContactsTask; an empty one
        // restores the full list at once.
        activity.filterContacts(text);
    }

    public static void refreshData(SelectContactActivity activity) {
        activity.reloadData();
    }

    /**
     * Entries keep their list order, and the two lists are not de-duplicated: a string present in
     * both lists appears twice.
     */
    public final String[] buildSelectedAddresses(int count) {
        String[] mailAddresses = new String[count];
        int addressCount = 0;
        if (null != selectedContactIds && !selectedContactIds.isEmpty()) {
            for (String number : selectedContactIds) {
                mailAddresses[addressCount++] = number;
            }
        }

        if (null != selectedEmails && !selectedEmails.isEmpty()) {
            for (String email : selectedEmails) {
                mailAddresses[addressCount++] = email;
            }
        }

        return mailAddresses;
    }


    public final void setTabSelected(boolean visibleisSelected) {
        int blueColor = getResources().getColor(R.color.title_blue);
        int whiteColor = getResources().getColor(R.color.text_white);

        // The selected tab gets the "_on" background and blue text, and the other tab gets the
        // plain background and white text.
        if (visibleisSelected) {
            // visible tab is selected
            hiddenButton.setBackgroundResource(R.drawable.friend_top_tab2);
            hiddenButton.setTextColor(whiteColor);
            visibleButton
                    .setBackgroundResource(R.drawable.friend_top_tab1_on);
            visibleButton.setTextColor(blueColor);
        } else {
            // hidden tab is selected
            hiddenButton
                    .setBackgroundResource(R.drawable.friend_top_tab2_on);
            hiddenButton.setTextColor(blueColor);
            visibleButton.setBackgroundResource(R.drawable.friend_top_tab1);
            visibleButton.setTextColor(whiteColor);
        }
    }

    public final boolean shareViaEmail(String addresses[], String subject,
                                  String text) {
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        Intent mail_intent = null;
        Uri fileUri = null;

        // With any non-empty enterType, the caller's text is replaced by the invite signature plus
        // a fixed link. The subject is replaced per type, but for album types only when the album
        // list is non-empty.
        if (enterType != null && !enterType.equals("")) {
            text = getString(R.string.invite_email_sign) + "\n" + "http://www.invite-app.example";
            if (enterType.equals("1") || enterType.equals("3")) {
                if (null != albums && albums.size() > 0) {
                    for (int i = 0; i < albums.size(); i++) {
                        // Only album temp files that exist are attached. Missing ones are logged
                        // and skipped, so fewer files than albums can be sent.
                        if (albums.get(i).tempPath != null && new File(albums.get(i).tempPath).exists()) {
                            fileUri = FileIntents.getFileUri(new File(albums.get(i).tempPath));
                            imageUris.add(fileUri);
                        } else {
                            Logger.error("SelectContactActivity",
                                    "decrypt received video or photo fail!");
                        }
                    }
                    subject = getResources().getString(
                            R.string.email_share_photos);
                }
            } else if (enterType.equals("6")) {
                // Each private doc is decrypted into a per-user temp folder under its own name,
                // unless a file is already there. decryptedPath is written back onto the doc
                // object, and the file is attached in either case.
                String docsKey;
                int syveViaCounts = privateDocs.size();
                for (int i = 0; i < syveViaCounts; i++) {

                    docsKey = privateDocs.get(i).filePath;

                    int userId = AppState.getInstance().getUserId();
                    privateDocs.get(i).decryptedPath = AppPaths.privateDocsDir + userId
                            + "/temp/" + privateDocs.get(i).name;

                    File privateDocsFile = new File(privateDocs.get(i).decryptedPath);
                    if (!privateDocsFile.exists()) {

                        // The doc's key is stored Base64 without line wraps, and the decoded bytes
                        // build the FileCipher.
                        byte[] privateDocsStreamByte = Base64.decode(
                                privateDocs.get(i).aesKey,
                                Base64.NO_WRAP);

                        // decrypt the file byte stream and get decrypted file
                        FileCipher fileDecryptCipher = new FileCipher(
                                privateDocsStreamByte);
                        fileDecryptCipher.decryptFile(docsKey,
                                privateDocs.get(i).decryptedPath);
                    }

                    Uri attachment = FileIntents.getFileUri(new File(privateDocs.get(i).decryptedPath));
                    imageUris.add(attachment);
                }
                subject = getResources().getString(R.string.email_share_docs);
            } else if (enterType.equals("4")) {
                if (null != albums && albums.size() > 0) {
                    for (int i = 0; i < albums.size(); i++) {
                        // Same as the photo branch, but missing files are skipped without logging
                        // and the subject names a video.
                        if (albums.get(i).tempPath != null && new File(albums.get(i).tempPath).exists()) {
                            fileUri = FileIntents.getFileUri(new File(albums.get(i).tempPath));
                            imageUris.add(fileUri);
                        }
                    }
                    subject = getResources().getString(
                            R.string.email_share_a_video);
                }
            } else if (enterType.equals("7")) {
            	int userId = AppState.getInstance().getUserId();
                // The recording is decrypted into a per-user temp path named after its fileName,
                // only if that file is not already present, and then attached.
                recordData.tempPath = AppPaths.recordsDir
                        + userId + "/temp/"
                        + recordData.fileName;

                if (recordData != null) {
                	File FILE = new File(recordData.tempPath);
                	if (!FILE.exists()) {
	                	byte[] fileByte = Base64.decode(recordData.key,
	                            Base64.NO_WRAP);

	                	FileCipher fileCipher = new FileCipher(fileByte);
	                	fileCipher.decryptFile(recordData.filePath, recordData.tempPath);
                	}
				}

                fileUri = FileIntents.getFileUri(new File(recordData.tempPath));
                imageUris.add(fileUri);
            }

            // More than one attachment uses ACTION_SEND_MULTIPLE with the URI list, and exactly
            // one uses ACTION_SEND with a single stream. Example: 3 existing album photos give
            // ACTION_SEND_MULTIPLE with 3 URIs. With none, an ACTION_SEND intent with no MIME type
            // is kept.
            boolean isMultiple = imageUris.size() > 1 ? true : false;
            mail_intent = new Intent(isMultiple ? Intent.ACTION_SEND_MULTIPLE
                    : Intent.ACTION_SEND);
            if (isMultiple) {
                mail_intent.setType("application/octet-stream");
                mail_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                        imageUris);
            } else {
                if (imageUris.size() > 0) {
                    mail_intent.setType("application/octet-stream");
                    mail_intent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
                }
            }
        }
        // Reached with no intent only when enterType is null or empty. That path sends a
        // plain-text mail carrying the caller's own subject and text.
        if (mail_intent == null) {
            mail_intent = new Intent(Intent.ACTION_SEND);
            mail_intent.setType("plain/text");
        }

        mail_intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        mail_intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        mail_intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser lets the user pick the sending app; the activity gets no result back from
        // it.
        startActivity(Intent.createChooser(mail_intent,
                getResources().getString(R.string.send)));
        return false;
    }


    /**
     * Holds the header's search field and cancel button. The cancel listener gets both this holder
     * and the outer activity.
     */
    public class SearchHeaderHolder {
        public EditText editText;
        public ImageView cancelButton;

        public SearchHeaderHolder(View headerView) {
            editText = (EditText) headerView
                    .findViewById(R.id.contacts_search_edittext);
            cancelButton = (ImageView) headerView
                    .findViewById(R.id.contacts_search_cancel_btn);
            cancelButton.setOnClickListener(new ClearTextClickListener(this,
                    SelectContactActivity.this));
        }

    }


    /**
     * The most recent filter task, kept so that a newer search can cancel it.
     */
    private FilterContactsTask filterTask;

    public final void filterContacts(String filterString) {
        if (filterTask != null) {
            // cancel(false) does not stop a running doInBackground, but AsyncTask then skips
            // onPostExecute, so an older search never overwrites newer results.
            filterTask.cancel(false);
        }
        // An empty filter, as judged by DateTextUtil.isEmpty, restores the full list on the UI
        // thread without starting a task.
        if (DateTextUtil.isEmpty(filterString)) {
            searchAdapter.setData(contacts, alphabeticBar);
            searchAdapter.notifyDataSetChanged();
        } else {

            filterTask = new FilterContactsTask();
            filterTask.execute(new String[]{filterString});
        }

    }

    class FilterContactsTask extends
            AsyncTask<String, Void, List<ContactDetails>> {

        public FilterContactsTask() {
        }

        @Override
        public List<ContactDetails> doInBackground(String... params) {
            List<ContactDetails> new_contacts = new LinkedList<ContactDetails>();
            if (params[0] == null || params[0].equals("")) {
                new_contacts.addAll(contacts);
            } else {
                ContactSearchUtils.filterContactList(new_contacts,
                        params[0], contacts);
            }

            return new_contacts;
        }

        @Override
        public void onPostExecute(List<ContactDetails> result) {
            searchAdapter.setData(result, alphabeticBar);
            searchAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Turns each local contact into one entry per phone number.
     */
    public final List<ContactDetails> groupContacts(List<Contact> contactList,
                                               Map<Long, List<ContactPhone>> contactGroup) {

        List<ContactDetails> resultContactDetails = new ArrayList<ContactDetails>();
        // A null contact list gives an empty result instead of an exception.
        if (contactList == null) {
            return resultContactDetails;
        }

        for (Contact contact : contactList) {
            if (contact == null) {
                continue;
            }
            // A contact is kept only when the map passed in equals the contactGroups field.
            // initData passes that same field, so the check holds there.
            if (!contactGroup.equals(contactGroups)) {
                continue;
            }

            // Non-local contacts, and contacts with no phone entry in the map, add nothing.
            if (contact.isLocal) {
                List<ContactPhone> phones = contactGroup.get(contact.contactId);
                if (phones != null && phones.size() > 0) {
                    // A contact with several phones is split into one entry per phone. Example: 3
                    // phones give 3 ContactDetails, each holding a one-phone list. With a single
                    // phone, the map's own list is passed through.
                    if (phones.size() > 1) {
                        int size = phones.size();
                        for (int i = 0; i < size; i++) {
                            List<ContactPhone> numbers = new ArrayList<ContactPhone>();
                            numbers.add(phones.get(i));

                            resultContactDetails.add(new ContactDetails(
                                    contact, numbers, 1));

                        }
                    } else {
                        resultContactDetails.add(new ContactDetails(contact,
                                phones, 1));

                    }
                }

            }

        }

        return resultContactDetails;
    }


    public ListView contactsListView;

    public Button visibleButton;

    public Button hiddenButton;

    public AutoCompleteTextView searchEditText;

    public Button doneButton;

    public ImageView searchCancelButton;


    public SearchHeaderHolder searchHeader;

    /**
     * Starts true to match initData, which installs the cursor adapter first.
     */
    public boolean isVisibleTab = true;

    /**
     * Replaced in initData and on every switch to the visible tab. onDestroy closes the cursor of
     * whichever adapter is current.
     */
    public ContactCursorAdapter contactsAdapter;

    // contact service
    public AppState contactService;

    public ArrayList<AlbumData> albums;

    public ArrayList<SyveViaData> privateDocs;

    public AvatarLoader avatarLoader;

    public ContactListAdapter searchAdapter;

    public Button backButton;

    public QuickAlphabeticBar alphabeticBar;

    public LinearLayout searchHintLayout;

    public ImageView searchImage;

    public View headerView;

    /**
     * These helpers are built with this when the activity object is constructed, before onCreate
     * has created any views.
     */
    public FilterQueryProvider filterProvider = new ContactFilterQueryProvider(
            this);

    public AdapterView.OnItemClickListener itemClickListener = new ContactItemClickListener(
            this);

    public TextWatcher textWatcher = new ContactSearchTextWatcher(this);

    public LoadingDialog progressDialog;

    /**
     * One entry per local contact and phone, sorted. searchAdapter and FilterContactsTask both use
     * this list.
     */
    public List<ContactDetails> contacts;

    public Map<Long, List<ContactPhone>> contactGroups;

    /**
     * Together with selectedEmails, its size gives countSelected, and its entries come first in
     * the address array.
     */
    public List<String> selectedContactIds;

    public List<String> selectedContactNames;

    public List<String> selectedEmails;

    public List<String> selectedPhones;

    public int selectedCount;

    /**
     * Only "1", "3", "4", "6" and "7" lead to attachments; any other value gives a text-only mail.
     */
    public String enterType;

    /**
     * Started on a new Thread each time a done click passes the selection and account checks.
     */
    public Runnable inviteRunnable = new InviteDeviceIdRunnable(this);

    public Handler handler = new InviteEmailHandler(this);

    /**
     * share circle id
     */
    public long shareCircleId;

    /**
     * Filled only when enterType is "7".
     */
    public RecordData recordData;
}
