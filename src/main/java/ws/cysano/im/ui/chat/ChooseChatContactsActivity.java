/*
 * Shows a searchable list of contacts and returns the tapped one to the calling screen as its
 * result. onCreate builds the views and then the list: contacts linked in AppState come first,
 * then system contacts, with one entry per phone number. After that it asks for the contacts
 * permission. A non-empty search text goes through filterContacts, which runs a background search
 * over a snapshot and hands the matches to the adapter; an empty text restores the full list.
 * Static accessors give the separate listener and watcher classes of this screen access to its
 * fields and methods. A tap packs the contact, its id, source and name, and a vCard file path when
 * export succeeds, into the result intent and closes the screen.
 */
package ws.cysano.im.ui.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import app.core.AppState;
import app.contact.data.Contact;
import app.contact.data.ContactPhone;
import app.contact.data.SystemContactsAccess;
import app.profile.ProfileRecord;
import app.ui.chat.ClearSearchClickListener;
import app.ui.chat.ContactClickListener;
import app.ui.chat.ContactSelectionListener;
import app.ui.chat.ContactsSearchTextWatcher;
import app.ui.chat.SearchFocusListener;
import app.chat.emoticon.VcardCodec;
import app.contacts.adapter2.DialToContactAdapter;
import app.base.core.ui.choose.search.ContactSearcher;
import app.choose.list.ChooseItem;
import app.choose.list.ChooseItem.ContactItem;
import app.util.DateTextUtil;

import ws.cysano.im.ui.contacts.QuickAlphabeticBar;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.StretchListView;
import ws.cysano.sentry.R;

/**
 * @Description: choose contacts
 */
public class ChooseChatContactsActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    public SearchBarHolder searchBarHolder;
    public Button backButton;

    public StretchListView contactListView;
    public DialToContactAdapter contactAdapter;
    public QuickAlphabeticBar alphabeticBar;
    /**
     * Shared by the adapter; the search task works on a copy. contactCount counts only the linked
     * entries at the front, not the whole list.
     */
    public ArrayList<ChooseItem.ContactItem> contactItems = new ArrayList<ChooseItem.ContactItem>();
    public int contactCount = 0;
    public TextWatcher searchTextWatcher;
    public ProfileRecord accountSettings;
    public String searchText;
    public int searchState = 0;

    public LinearLayout searchHintLayout;
    public ImageView searchImageView;

    public View headerView;

    public ChooseChatContactsActivity() {
        // Created in the constructor, before onCreate, so the watcher already exists when
        // initViews attaches it to the search field.
        searchTextWatcher = new ContactsSearchTextWatcher(this);
    }

    // Static accessors for the helper classes of this screen.
    public static void callRefreshList(ChooseChatContactsActivity activity) {
        activity.refreshList();
    }

    public static LinearLayout getSearchHintLayout(ChooseChatContactsActivity activity) {
        return activity.searchHintLayout;
    }

    public static ImageView getSearchImageView(ChooseChatContactsActivity activity) {
        return activity.searchImageView;
    }

    public static ArrayList getContactItems(ChooseChatContactsActivity activity) {
        return activity.contactItems;
    }

    public static int getContactCount(ChooseChatContactsActivity activity) {
        return activity.contactCount;
    }

    public static String getSearchText(ChooseChatContactsActivity activity) {
        return activity.searchText;
    }

    public static DialToContactAdapter getContactAdapter(ChooseChatContactsActivity activity) {
        return activity.contactAdapter;
    }

    public static QuickAlphabeticBar getAlphabeticBar(ChooseChatContactsActivity activity) {
        return activity.alphabeticBar;
    }

    public static String callNormalizePhone(ChooseChatContactsActivity activity, String phone) {
        return activity.normalizePhone(phone);
    }

    /**
     * Returns the stored value, so a caller can set the text and use it in the same expression.
     */
    public static String setSearchText(ChooseChatContactsActivity activity, String searchText) {
        activity.searchText = searchText;
        return searchText;
    }

    public static void callFilterContacts(ChooseChatContactsActivity activity, String filter) {
        activity.filterContacts(filter);
    }

    public class SearchBarHolder {
        public EditText searchEdit;
        public ImageView cancelButton;

        public SearchBarHolder(View view) {
            searchEdit = (EditText) view.findViewById(R.id.contacts_search_edittext);
            cancelButton = (ImageView) view.findViewById(R.id.contacts_search_cancel_btn);
            cancelButton.setOnClickListener(new ClearSearchClickListener(this, ChooseChatContactsActivity.this));

        }
    }

    private SearchContactsTask searchTask;

    /**
     * Emptiness is judged by DateTextUtil.isEmpty. An empty filter puts the full list back at once
     * on the calling thread, with contactCount as the linked count. Any other text starts a fresh
     * search task.
     */
    public final void filterContacts(String filter) {
        // A search still running is cancelled: its result would replace the list shown now.
        if (searchTask != null) {
            searchTask.cancel(false);
        }
        if (DateTextUtil.isEmpty(filter)) {
            contactAdapter.updateData(contactItems, contactCount, alphabeticBar);
        } else {
            searchTask = new SearchContactsTask();
            searchTask.execute(filter);
        }
    }

    class SearchContactsTask extends AsyncTask<String, Void, ArrayList<ChooseItem.ContactItem>> {
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs after it. It holds
         * the count ContactSearcher.search returns, or the snapshot's linked count when the query
         * is empty.
         */
        public int resultCount = 0;
        // Taken on the creating (UI) thread so the background search never reads the live list.
        private final ArrayList<ChooseItem.ContactItem> items = new ArrayList<ChooseItem.ContactItem>(contactItems);
        private final int itemsCount = contactCount;

        public SearchContactsTask() {}

        @Override
        public ArrayList<ChooseItem.ContactItem> doInBackground(String... params) {
            ArrayList<ChooseItem.ContactItem> searchResult = new ArrayList<ChooseItem.ContactItem>();
            // A null or empty query copies the snapshot unchanged and keeps its linked count.
            if (params[0] == null || params[0].equals("")) {
                searchResult.addAll(items);
                resultCount = itemsCount;
            } else {
                resultCount = ContactSearcher.search(searchResult, params[0], items);
            }
            return searchResult;
        }

        @Override
        public void onPostExecute(ArrayList<ChooseItem.ContactItem> result) {
            // A task cancelled by filterContacts before it finishes gets onCancelled instead of
            // this callback, so a stale search does not overwrite a newer one. The keyword is read
            // from searchText at delivery time and trimmed.
            contactAdapter.setKeyword(searchText.trim());
            contactAdapter.updateData(result, resultCount, alphabeticBar);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_back_btn) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dial_to_choose_contact);
        AppState manager = AppState.getInstance();
        accountSettings = manager.getCurrentUser();
        // initViews must run before initAdapter, which sets the adapter on contactListView and
        // passes it alphabeticBar.
        initViews();
        initAdapter();
        requestContactsPermission();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The search header added with addHeaderView takes list position 0, so adapter index is
        // position minus one: tapping the first contact gives position 1 and reads index 0.
        ContactItem data = contactAdapter.getContacts().get(position - 1);
        intent.putExtra("contacts_id", data.contact.contactId);
        intent.putExtra("contacts_from", data.contact.isLocal);
        intent.putExtra("contacts_name", data.contact.displayName);
        intent.putExtra("contact", data.contact);

        try {
            // The vCard is exported under the current user's recordId. If export throws, the error
            // is only logged and the result is still returned, without the vcardFilePath extra.
            String filePath = new VcardCodec().exportVcard(data.contact, this, accountSettings.recordId);
            intent.putExtra("vcardFilePath", filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (contactAdapter != null) {
            contactAdapter.stopImageLoading();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        alphabeticBar.init(this);
        alphabeticBar.setListView(contactListView);

        // The alphabet bar is hidden while the search cancel button is visible and shown
        // otherwise.
        if (searchBarHolder.cancelButton.getVisibility() == View.VISIBLE) {
            alphabeticBar.setVisibility(View.GONE);
        } else {
            alphabeticBar.setVisibility(View.VISIBLE);
        }

        alphabeticBar.setHight(alphabeticBar.getHeight());

        if (contactAdapter != null) {
            contactAdapter.resumeImageLoading();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (contactAdapter != null) {
            contactAdapter.cancelImageLoading();
        }
    }

    public final void initAdapter() {
        // Linked contacts take positions from 0, and their count becomes both contactCount and the
        // first position for system contacts, so positions run on without a gap. With 3 linked
        // contacts, system entries start at 3. The total returned by appendGroupedContacts is not
        // kept.
        contactCount = appendLinkedContacts(0, contactItems);
        appendGroupedContacts(contactCount, contactItems);
        contactAdapter = new DialToContactAdapter(this, contactItems, contactCount, alphabeticBar);
        contactListView.setAdapter(contactAdapter);
        contactAdapter.setClickListener(new ContactClickListener(this));
    }

    public final void initViews() {
        backButton = (Button) findViewById(R.id.top_back_btn);
        backButton.setOnClickListener(this);

        contactListView = (StretchListView) findViewById(R.id.dial_to_contact_contacts_listView);

        // This header holds the search bar and becomes row 0 of the list, which onItemClick allows
        // for.
        headerView = getLayoutInflater().inflate(R.layout.dial_contact_friend_head_search, null);
        searchHintLayout = (LinearLayout) headerView.findViewById(R.id.search_middle_hint_ll);
        searchImageView = (ImageView) headerView.findViewById(R.id.messages_search_imageview);

        contactListView.addHeaderView(headerView);
        contactListView.setOnItemClickListener(this);

        alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.quickAlphabeticBar1);

        searchBarHolder = new SearchBarHolder(headerView);
        searchBarHolder.searchEdit.addTextChangedListener(searchTextWatcher);
        searchBarHolder.searchEdit.setHint("");
        searchBarHolder.searchEdit.setOnFocusChangeListener(new SearchFocusListener(this));
    }

    public final void refreshList() {
        // Cleared first because initAdapter only appends; without it each refresh would add a
        // second copy of every contact. A new adapter is built each time.
        contactItems.clear();
        initAdapter();
    }

    public final void requestContactsPermission() {
        final String[] neededPermissions = new String[]{
                Manifest.permission.READ_CONTACTS
        };

        requestPermission(
                "ChooseChatContactsActivity",
                "contact",
                true,
                neededPermissions,
                new ContactSelectionListener(this));
    }

    /**
     * Sorts the list from AppState in place and appends one type 2 item per non-null contact.
     * A null entry takes no position. Returns the next free position: starting at 0 with three
     * contacts gives positions 0, 1, 2 and returns 3.
     */
    public final int appendLinkedContacts(int count, ArrayList<ContactItem> contactItems) {
        AppState manger = AppState.getInstance();
        LinkedList<Contact> linkContacts = manger.getPhoneNumbers();
        if (linkContacts != null && !linkContacts.isEmpty()) {
            Collections.sort(linkContacts);
            for (Contact data : linkContacts) {
                if (data != null) {
                    int j = data.numbers.size();
                    ContactItem item = new ChooseItem.ContactItem();
                    item.position = count;
                    item.contact = data;
                    item.type = 2;
                    contactItems.add(item);
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Appends system contacts as type 3 items. Contacts with a null or empty number list are
     * skipped. A contact with several numbers becomes one item per number. Starting at 5, a
     * contact with two numbers takes positions 5 and 6 and returns 7.
     */
    public final int appendGroupedContacts(int count, ArrayList<ContactItem> contactItems) {
        // Runs on the calling thread; when called from onCreate that is the main thread.
        ArrayList<Contact> _contacts = SystemContactsAccess.getPhoneAndEmailInviteData(getApplicationContext());
        if (_contacts != null && !_contacts.isEmpty()) {
            Collections.sort(_contacts);
            for (Contact data : _contacts) {
                if (data != null) {
                    List<ContactPhone> numbers = data.numbers;
                    if (numbers != null && numbers.size() > 0) {
                        int j = data.numbers.size();
                        if (j > 1) {
                            // One list entry per number of the contact
                            for (int i = 0; i < j; i++) {
                                // Each copy keeps the id, photo, local flag, name and sort key but
                                // holds only the one number, so search and display treat each
                                // number as its own entry. The original multi-number contact
                                // itself is not added.
                                Contact newData = new Contact();
                                newData.contactId = data.contactId;
                                newData.photoId = data.photoId;
                                newData.isLocal = data.isLocal;
                                newData.displayName = data.displayName;
                                newData.sortKey = data.sortKey;
                                newData.numbers.add(data.numbers.get(i));
                                ContactItem item = new ContactItem();
                                item.position = count;
                                item.contact = newData;
                                item.type = 3;
                                contactItems.add(item);

                                count++;
                            }
                        } else {
                            // A single-number contact is added as it is, without a copy.
                            ContactItem item = new ContactItem();
                            item.position = count;
                            item.contact = data;
                            item.type = 3;
                            contactItems.add(item);
                            count++;
                        }
                    }
                }
            }
        }

        return count;
    }

    public final String normalizePhone(String phone) {
        // Removes every character except digits, '*', '#' and '+': "+1 (555) 12-34" becomes
        // "+15551234".
        String DIALABLE_CHARS = "[^0-9*#+]";
        return Pattern.compile(DIALABLE_CHARS).matcher(phone).replaceAll("").trim();
    }
}
