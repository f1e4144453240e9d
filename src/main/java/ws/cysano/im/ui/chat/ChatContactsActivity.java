/*
 * Lets the user pick a contact to send in a chat and returns it to the caller with its id, origin
 * flag, name, the Contact itself and, when export works, a vCard file path. Two tabs share one
 * list view. The hidden tab, shown first, uses ContactsAdapter over the sorted contactList. The
 * visible tab uses ContactCursorAdapter2 over a cursor from queryProvider that is filtered by the
 * search text. visibleMode says which tab is on screen, and searchResultMode with searchResults
 * holds a finished background search for the hidden tab. Helper classes created in the field
 * initialisers reach this state through the static accessors.
 */
package ws.cysano.im.ui.chat;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import app.core.AppState;
import app.contact.data.Contact;
import app.contact.data.ContactList;
import app.profile.ProfileRecord;
import app.ui.adapters.ContactsAdapter;
import app.ui.chat.ChatContactsClickListener;
import app.ui.chat.ContactsFilterQueryProvider;
import app.ui.chat.ContactsSearchWatcher;
import app.chat.emoticon.VcardCodec;
import app.contacts.adapter.ContactCursorAdapter2;
import app.contacts.search.ContactSearchUtils;
import app.util.AvatarLoader;
import app.util.ClickGuard;
import app.util.DateTextUtil;

import ws.cysano.im.ui.TempMainUI;
import ws.cysano.im.ui.contacts.QuickAlphabeticBar;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ChatContactsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public Button visibleTabButton;
    public Button hiddenTabButton;
    public Button addButton;
    public ListView contactsListView;
    public ContactsAdapter contactsAdapter;
    public RelativeLayout addContactsLayout;
    public QuickAlphabeticBar alphabeticBar;
    /**
     * Working copy for the hidden tab, refilled from contactList before use, so changes to it
     * never reach contactList.
     */
    public LinkedList<Contact> visibleContacts = new LinkedList<Contact>();
    public final int tagNone = 0;
    public final int tagVisible = 1;
    public final int tagHidden = 2;
    public final int tagAdd = 3;
    public final int tagSearch = 4;
    public final int tagBack = 5;
    public Intent resultIntent = null;
    public AppState appManager;
    public ContactList contactList;
    /**
     * False at start, so the hidden tab with ContactsAdapter is shown first. A tap on
     * contacts_visible sets it to true.
     */
    public boolean visibleMode = false;
    public ProfileRecord profileInfo;
    public EditText searchEdit;
    public ImageView searchCancelIcon;
    /**
     * True while searchResults holds the list the hidden tab is showing. onItemClick then maps the
     * tapped position into searchResults instead of the full list.
     */
    public boolean searchResultMode = false;
    /**
     * Built on the first switch to the visible tab and reused after that; onDestroy closes its
     * cursor.
     */
    public ContactCursorAdapter2 searchCursorAdapter;
    public AvatarLoader avatarLoader;
    public List<Contact> searchResults = null;
    public Button backButton = null;
    
    public View.OnClickListener itemClickListener = new ChatContactsClickListener(this);
    public FilterQueryProvider queryProvider = new ContactsFilterQueryProvider(this);
    public TextWatcher searchTextWatcher = new ContactsSearchWatcher(this);

    public static ContactCursorAdapter2 getSearchCursorAdapter(ChatContactsActivity activity) {
        return activity.searchCursorAdapter;
    }

    public static ImageView getSearchCancelIcon(ChatContactsActivity activity) {
        return activity.searchCancelIcon;
    }

    public static boolean isVisibleMode(ChatContactsActivity activity) {
        return activity.visibleMode;
    }

    public static FilterQueryProvider getQueryProvider(ChatContactsActivity activity) {
        return activity.queryProvider;
    }

    public static QuickAlphabeticBar getAlphabeticBar(ChatContactsActivity activity) {
        return activity.alphabeticBar;
    }

    public static ListView getContactsListView(ChatContactsActivity activity) {
        return activity.contactsListView;
    }

    public static void callResetContactList(ChatContactsActivity activity) {
        activity.resetContactList();
    }

    public static LinkedList getVisibleContacts(ChatContactsActivity activity) {
        return activity.visibleContacts;
    }

    public static ContactList getContactList(ChatContactsActivity activity) {
        return activity.contactList;
    }

    public static ContactsAdapter getContactsAdapter(ChatContactsActivity activity) {
        return activity.contactsAdapter;
    }

    /**
     * Returns the value it stores, for callers in other classes.
     */
    public static boolean setSearchResultMode(ChatContactsActivity activity, boolean searchResultMode) {
        activity.searchResultMode = searchResultMode;
        return searchResultMode;
    }

    public static List setSearchResults(ChatContactsActivity activity, List searchResults) {
        activity.searchResults = searchResults;
        return searchResults;
    }
    
    @Override
    public void onClick(View v) {
        // Rapid repeat taps are ignored.
        if (ClickGuard.isRapidClick()) {
            return;
        }
        
        switch (v.getId()) {
            case R.id.contacts_top_back_button:
                finish();
                break;
            case R.id.contacts_visible:
                // Tapping the tab that is already shown does nothing.
                if (visibleMode) {
                    break;
                }
                String query = searchEdit.getText().toString().trim();
                boolean createAdapter = false;
                // On the first switch, the cursor comes straight from the query for the current
                // search text. The bar is hidden when that cursor has no rows.
                if (searchCursorAdapter == null) {
                    Cursor visibleCursor = queryProvider.runQuery(query);
                    createAdapter = true;
                    searchCursorAdapter = new ContactCursorAdapter2(this, visibleCursor, avatarLoader, alphabeticBar);
                    
                    if (searchCursorAdapter.isEmpty()) {
                        alphabeticBar.setVisibility(View.GONE);
                    } else {
                        if(alphabeticBar.getVisibility() != View.VISIBLE)
                            alphabeticBar.setVisibility(View.VISIBLE);
                    }
                }
                
                contactsListView.setAdapter(searchCursorAdapter);
                contactsListView.setOnScrollListener(searchCursorAdapter);
                
                updateTabs(true);
                visibleMode = true;
                // A new adapter already reflects the query. A reused one is filtered again with
                // the current text through queryProvider.
                if(!createAdapter)
                  {
                    searchCursorAdapter.setFilterQueryProvider(queryProvider);
                    searchCursorAdapter.getFilter().filter(query);
                  }
                if (visibleMode) {
                    // On the visible tab, the bar is hidden while the search cancel icon shows and
                    // visible otherwise.
                    if (searchCancelIcon.getVisibility() == View.VISIBLE) {
                        alphabeticBar.setVisibility(View.GONE);
                    } else {
                        alphabeticBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (searchCancelIcon.getVisibility() == View.VISIBLE || contactList.isEmpty()) {
                        alphabeticBar.setVisibility(View.GONE);
                    } else {
                        alphabeticBar.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.contacts_hidden:
                if (!visibleMode) {
                    break;
                }
                // With search text, the hidden tab is filled by a background search; without it,
                // the full contact list is restored.
                updateTabs(false);
                visibleMode = false;
                String wholeSearchInput = searchEdit.getText().toString().trim();
                if (!DateTextUtil.isEmpty(wholeSearchInput)) {
                    new ContactSearchTask(contactsListView).execute(wholeSearchInput);
                } else {
                    visibleContacts.clear();
                    visibleContacts.addAll(contactList);
                    contactsAdapter.updateData(visibleContacts, visibleMode);
                }
                
                contactsListView.setAdapter(contactsAdapter);
                contactsListView.setOnScrollListener(contactsAdapter);
                
                if (visibleMode) {
                    if (searchCancelIcon.getVisibility() == View.VISIBLE) {
                        alphabeticBar.setVisibility(View.GONE);
                    } else {
                        alphabeticBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On the hidden tab, the bar is also hidden when there are no contacts at all.
                    if (searchCancelIcon.getVisibility() == View.VISIBLE || contactList.isEmpty()) {
                        alphabeticBar.setVisibility(View.GONE);
                    } else {
                        alphabeticBar.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.contacts_search_cancel_btn:
                searchEdit.setText("");
                // Taps now index the full list again rather than the old search results.
                searchResultMode = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The contact list is loaded and sorted in place by Contact's natural order before
        // super.onCreate, so the adapter below starts from sorted data.
        appManager = AppState.getInstance(this);
        profileInfo = appManager.getCurrentUser();
        contactList = appManager.getPhoneNumbers();
        Collections.sort(contactList);

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contacts);
        findViews();
        searchEdit.addTextChangedListener(searchTextWatcher);
        avatarLoader = new AvatarLoader(this, R.drawable.contact_friend_bg);
        contactsAdapter = new ContactsAdapter(this, contactList, alphabeticBar, itemClickListener);
        // With no contacts, the alphabet bar is hidden.
        if (contactList.isEmpty()) {
            alphabeticBar.setVisibility(View.GONE);
        }
        contactsListView.setAdapter(contactsAdapter);
        contactsListView.setOnScrollListener(contactsAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the avatar loader and closes the search cursor if one was created and is still
        // open.
        avatarLoader.release();
        
        if (searchCursorAdapter != null) {
            Cursor cursor = searchCursorAdapter.getCursor();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ClickGuard.isRapidClick()) {
            return;
        }
        
        // Only taps on the contacts list return a result.
        if (parent.getId() == R.id.contcats_listview) {
            Contact contact = null;
            resultIntent = new Intent(this, TempMainUI.class);

            // The position is resolved in one of three ways. On the visible tab, the Contact is
            // built from the cursor row, with contacts_from false. During a hidden-tab search, it
            // comes from searchResults. Otherwise, it comes from visibleContacts refilled from
            // contactList.
            if (visibleMode) {
                contact = new Contact();
                contact.contactId = searchCursorAdapter.getItemId(position);
                contact.isLocal = false;
                Cursor cursor = (Cursor) searchCursorAdapter.getItem(position);
                int columnIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                contact.displayName = cursor.getString(columnIndex);
                resultIntent.putExtra("contacts_id", contact.contactId);
                resultIntent.putExtra("contacts_from", false);
            } else if (searchResultMode) {
                contact = searchResults.get(position);
                resultIntent.putExtra("contacts_id", contact.contactId);
                resultIntent.putExtra("contacts_from", contact.isLocal);
            } else {
                visibleContacts.clear();
                visibleContacts.addAll(contactList);
                contact = visibleContacts.get(position);
                resultIntent.putExtra("contacts_id", contact.contactId);
                resultIntent.putExtra("contacts_from", contact.isLocal);
            }
            resultIntent.putExtra("contacts_name", contact.displayName);
            resultIntent.putExtra("contact", contact);
            try {
                // If vCard export fails, the error is printed and the result is still returned,
                // only without vcardFilePath.
                String vcardFilePath = new VcardCodec().exportVcard(contact, this, profileInfo.recordId);
                resultIntent.putExtra("vcardFilePath", vcardFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }

            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Applies the same bar rules as the tab switches. It then re-initialises the alphabet bar
        // against the list view, using its current height.
        if (visibleMode) {
            if (searchCancelIcon.getVisibility() == View.VISIBLE) {
                alphabeticBar.setVisibility(View.GONE);
            } else {
                alphabeticBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (searchCancelIcon.getVisibility() == View.VISIBLE || contactList.isEmpty()) {
                alphabeticBar.setVisibility(View.GONE);
            } else {
                alphabeticBar.setVisibility(View.VISIBLE);
            }
        }

        avatarLoader.resume();
        alphabeticBar.init(this);
        alphabeticBar.setListView(contactsListView);
        alphabeticBar.setHight(alphabeticBar.getHeight());
    }

    /**
     * Leaves search mode and hands the adapter the full list again.
     */
    public final void resetContactList() {
        searchResultMode = false;
        resetVisibleContacts();
        contactsAdapter.updateData(visibleContacts, alphabeticBar, visibleMode);
    }

    public final void resetVisibleContacts() {
        visibleContacts.clear();
        visibleContacts.addAll(contactList);
    }

    /**
     * Filters contactList off the UI thread and shows the matches in the hidden tab's adapter.
     */
    public class ContactSearchTask extends AsyncTask<String, Void, List<Contact>> {
        public ListView listView;

        public ContactSearchTask(ListView listView) {
            this.listView = listView;
        }

        @Override
        public List<Contact> doInBackground(String... input) {
            List<Contact> result = new LinkedList<Contact>();
            // Null or empty input returns every contact unfiltered; other input is matched by
            // ContactSearchUtils into result.
            if (input[0] == null || input[0].equals("")) {
                result.addAll(contactList);
            } else {
                ContactSearchUtils.filterContacts(result, input[0], contactList);
            }
            return result;
        }

        @Override
        public void onPostExecute(List<Contact> result) {
            // A search that ends after the field was cleared leaves the full list shown.
            if (DateTextUtil.isEmpty(searchEdit.getText().toString().trim())) {
                return;
            }
            // searchResults is stored with the mode flag, so later taps index the same list the
            // adapter shows.
            contactsAdapter.updateData(result, true);
            contactsAdapter.notifyDataSetChanged();
            searchResultMode = true;
            searchResults = result;
        }
    }

    /**
     * The add button and add-contacts panel start hidden, the back button shown, and the search
     * cancel icon hidden.
     */
    public void findViews() {
        visibleTabButton = (Button) findViewById(R.id.contacts_visible);
        visibleTabButton.setOnClickListener(this);
        hiddenTabButton = (Button) findViewById(R.id.contacts_hidden);
        hiddenTabButton.setOnClickListener(this);
        addButton = (Button) findViewById(R.id.contcats_add_btn);
        addButton.setOnClickListener(this);
        contactsListView = (ListView) findViewById(R.id.contcats_listview);
        contactsListView.setOnItemClickListener(this);
        addContactsLayout = (RelativeLayout) findViewById(R.id.contacts_add_contacts_relativilayout);
        addContactsLayout.setVisibility(View.GONE);
        findViewById(R.id.contcats_add_btn).setVisibility(View.GONE);
        backButton = (Button) findViewById(R.id.contacts_top_back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.quickAlphabeticBar1);
        alphabeticBar.setVisibility(View.VISIBLE);
        searchEdit = (EditText) findViewById(R.id.contacts_search_edittext);

        searchCancelIcon = (ImageView) findViewById(R.id.contacts_search_cancel_btn);
        searchCancelIcon.setVisibility(View.GONE);
        searchCancelIcon.setOnClickListener(this);
    }

    /**
     * true highlights the visible tab with the "on" background and blue text and leaves the hidden
     * tab white; false does the reverse.
     */
    public final void updateTabs(boolean visible) {
        int titleBlueColor = getResources().getColor(R.color.title_blue);
        int whiteColor = getResources().getColor(R.color.text_white);
        if (visible) {
            hiddenTabButton.setBackgroundResource(R.drawable.friend_top_tab1);
            hiddenTabButton.setTextColor(whiteColor);
            visibleTabButton.setBackgroundResource(R.drawable.friend_top_tab2_on);
            visibleTabButton.setTextColor(titleBlueColor);
        } else {
            hiddenTabButton.setBackgroundResource(R.drawable.friend_top_tab1_on);
            hiddenTabButton.setTextColor(titleBlueColor);
            visibleTabButton.setBackgroundResource(R.drawable.friend_top_tab2);
            visibleTabButton.setTextColor(whiteColor);
        }
    }
}
