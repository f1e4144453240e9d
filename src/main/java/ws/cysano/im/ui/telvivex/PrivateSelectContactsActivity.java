/*
 * Builds a pickable contact list from two sources, the app's own contacts first as type 2 entries
 * and then the phone's address book as type 3 entries. Every entry is numbered by one running
 * counter, and the list goes to a ContactSelectAdapter tied to the alphabet bar. A search runs
 * through filterContacts, which either restores the full list or starts a background SearchTask
 * whose result replaces the adapter's data. Done returns the adapter's selected contacts to the
 * caller under the extra "contacts".
 */
package ws.cysano.im.ui.telvivex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import app.core.AppState;
import app.contact.data.Contact;
import app.contact.data.ContactPhone;
import app.contact.data.SystemContactsAccess;
import app.choose.list.ChooseItem;
import app.base.core.ui.choose.search.ContactSearcher;
import app.telvivex.ui.ContactSelectListener;
import app.telvivex.ui.SearchTextWatcher;
import app.telvivex.select.ContactSelectAdapter;
import app.util.ClickGuard;
import app.util.DateTextUtil;

import ws.cysano.im.ui.contacts.QuickAlphabeticBar;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class PrivateSelectContactsActivity extends BaseActivity implements View.OnClickListener {
    public Button backButton;
    public Button doneButton;
    public ImageView clearButton;
    public EditText searchEditText;

    public ListView listView;
    public ContactSelectAdapter adapter;
    /**
     * Number of entries built from the app's own contacts; they fill the first totalCount slots of
     * items, and this count goes to the adapter alongside the list.
     */
    public int totalCount = 0;
    /**
     * Holds the private entries followed by the system entries; loadItems only appends, so the
     * list must be cleared before a rebuild, as reload does.
     */
    public ArrayList<ChooseItem.ContactItem> items = new ArrayList<>();
    public QuickAlphabeticBar alphabeticBar;
    public TextWatcher searchWatcher = new SearchTextWatcher(this);
    public AppState contactManager;

    // Accessors used by the helper classes of this screen
    public static void callReload(PrivateSelectContactsActivity activity) {
        activity.reload();
    }

    /**
     * Hands out the live list itself, not a copy, so a caller that changes it also changes what an
     * empty search later restores.
     */
    public static ArrayList getItems(PrivateSelectContactsActivity activity) {
        return activity.items;
    }

    public static int getTotalCount(PrivateSelectContactsActivity activity) {
        return activity.totalCount;
    }

    public static QuickAlphabeticBar getAlphabeticBar(PrivateSelectContactsActivity activity) {
        return activity.alphabeticBar;
    }

    public static ContactSelectAdapter getAdapter(PrivateSelectContactsActivity activity) {
        return activity.adapter;
    }

    public static void callFilterContacts(PrivateSelectContactsActivity activity, String name) {
        activity.filterContacts(name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, since Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.private_select_contacts);
        // initViews runs first because initAdapter attaches the adapter to listView and passes
        // alphabeticBar to it; in the other order both would still be null.
        initViews();
        initAdapter();
        requestContactsPermission();
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.resumeLoading();
        alphabeticBar.init(this);
        alphabeticBar.setListView(listView);
        // On the first resume the bar has usually not been laid out yet, so getHeight, and with it
        // the value passed to setHight, can be 0.
        alphabeticBar.setHight(alphabeticBar.getHeight());
        alphabeticBar.setVisibility(View.VISIBLE);
    }

    public final void loadItems() {
        // Private entries get positions 1 to k and system entries continue at k+1, so ids stay
        // unique across both sources. For example, 2 private contacts, one with 3 numbers, give 4
        // entries, totalCount 4, and position 5 for the first system entry.
        int position = 0;
        int privateCount = buildPrivateItems(position, items);
        totalCount = privateCount;
        buildSystemItems(privateCount, items);
    }

    public final void initAdapter() {
        this.contactManager = AppState.getInstance(this);
        getIntent();
        loadItems();
        adapter = new ContactSelectAdapter(this, items, totalCount, alphabeticBar);
        listView.setAdapter(adapter);
    }

    public final void initViews() {
        backButton = (Button) findViewById(R.id.private_select_back_btn);
        backButton.setOnClickListener(this);
        doneButton = (Button) findViewById(R.id.private_select_done_btn);
        doneButton.setOnClickListener(this);
        clearButton = (ImageView) findViewById(R.id.private_select_clear_btn);
        clearButton.setOnClickListener(this);
        searchEditText = (EditText) findViewById(R.id.private_select_search_edittext);
        searchEditText.addTextChangedListener(searchWatcher);
        listView = (ListView) findViewById(R.id.private_select_listview);
        alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.private_select_quickAlphabeticBar);
    }

    /**
     * Clearing first matters because loadItems appends; a new adapter then replaces the old one on
     * listView.
     */
    public final void reload() {
        items.clear();
        initAdapter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.private_select_back_btn:
                finish();
                break;
            case R.id.private_select_clear_btn:
                // setText fires the TextWatcher added in initViews, so clearing the field takes
                // the same path as the user deleting the text.
                searchEditText.setText("");
                break;
            case R.id.private_select_done_btn:
                // When ClickGuard.check(1000L) returns true the tap is dropped: no result is set
                // and the screen stays open.
                if (ClickGuard.check(1000L)) {
                    break;
                }
                ArrayList<Contact> contacts = adapter.getSelectedContacts();
                Intent it = new Intent();
                // An ArrayList matches the Serializable overload of putExtra, so the selected
                // contacts travel serialized under "contacts", and the caller gets them only with
                // RESULT_OK.
                it.putExtra("contacts",contacts);
                setResult(Activity.RESULT_OK,it);
                finish();
                break;
        }
    }

    public final void requestContactsPermission() {
        // The list was already built in initAdapter before this request, so the system entries
        // read there reflect the contact access held at that moment; ContactSelectListener
        // receives the outcome.
        if (!requestPermission("PrivateSelectContactsActivity", "contact", true, new String[]{Manifest.permission.READ_CONTACTS}, new ContactSelectListener(this))) {
        }
    }

    private SearchTask searchTask;

    public final void filterContacts(String name) {
        // A search still running is cancelled: its result would replace the list shown now.
        if (searchTask != null) {
            searchTask.cancel(false);
        }
        // An empty name needs no search: the full list and totalCount go back to the adapter at
        // once on the calling thread.
        if (DateTextUtil.isEmpty(name)) {
            adapter.updateData(items, totalCount, alphabeticBar);
        } else {
            // A new task is made each time because an AsyncTask instance can be executed only
            // once.
            searchTask = new SearchTask();
            searchTask.execute(new String[]{name});
        }
    }

    // Contacts with several numbers get one entry per number
    public final int buildSystemItems(int position, ArrayList<ChooseItem.ContactItem> items) {
        // A null or empty result adds nothing and returns position unchanged.
        ArrayList<Contact> cs = SystemContactsAccess.getPhoneAndEmailInviteData(getApplicationContext());
        if (cs != null && !cs.isEmpty()) {
            // Sorted in place by Contact's natural order before numbering, so positions follow
            // that order.
            Collections.sort(cs);
            for (Contact c : cs) {
                if (c == null) {
                    continue;
                }
                List<ContactPhone> numbers = c.numbers;
                if (numbers == null || numbers.size() <= 0) {
                    continue;
                }
                int num = c.numbers.size();
                // A contact with n numbers becomes n copies, each holding one number and sharing
                // the same display fields. For example, 2 numbers add 2 entries and advance position
                // by 2. A single-number contact is added as the original object.
                if (num > 1) {
                    for (int j = 0; j < num; j++) {
                        Contact bc = new Contact();
                        bc.contactId = c.contactId;
                        bc.photoId = c.photoId;
                        bc.isLocal = c.isLocal;
                        bc.displayName = c.displayName;
                        bc.sortKey = c.sortKey;
                        // The copy holds the same ContactPhone object as the original, not a
                        // duplicate of it.
                        bc.numbers.add(c.numbers.get(j));
                        ChooseItem.ContactItem ci = new ChooseItem.ContactItem();
                        position += 1;
                        ci.contact = bc;
                        ci.id = ci.position = position;
                        // Type 3 marks an entry from the system address book, while
                        // buildPrivateItems tags its entries type 2.
                        ci.type = 3;
                        items.add(ci);
                    }
                } else {
                    ChooseItem.ContactItem ci = new ChooseItem.ContactItem();
                    position += 1;
                    ci.contact = c;
                    ci.id = ci.position = position;
                    ci.type = 3;
                    items.add(ci);
                }
            }
        }
        // Returns the last position used, which is the input plus the number of entries added.
        return position;
    }

    // Contacts with several numbers get one entry per number
    public final int buildPrivateItems(int position, ArrayList<ChooseItem.ContactItem> items) {
        AppState custom = AppState.getInstance();
        // This list is sorted in place below, so its order changes.
        LinkedList<Contact> ps = custom.getPhoneNumbers();
        if (ps != null && !ps.isEmpty()) {
            Collections.sort(ps);
            for (Contact c : ps) {
                if (c == null) {
                    continue;
                }
                List<ContactPhone> numbers = c.numbers;
                if (numbers == null || numbers.size() <= 0) {
                    continue;
                }
                int num = c.numbers.size();
                // Same splitting as buildSystemItems, one entry per number, but tagged type 2.
                if (num > 1) {
                    for (int j = 0; j < num; j++) {
                        Contact bc = new Contact();
                        bc.contactId = c.contactId;
                        bc.photoId = c.photoId;
                        bc.isLocal = c.isLocal;
                        bc.displayName = c.displayName;
                        bc.sortKey = c.sortKey;
                        bc.numbers.add(c.numbers.get(j));
                        ChooseItem.ContactItem ci = new ChooseItem.ContactItem();
                        position += 1;
                        ci.contact = bc;
                        ci.type = 2;
                        ci.id = ci.position = position;
                        items.add(ci);
                    }
                } else {
                    ChooseItem.ContactItem ci = new ChooseItem.ContactItem();
                    position += 1;
                    ci.contact = c;
                    ci.id = ci.position = position;
                    ci.type = 2;
                    items.add(ci);
                }
            }
        }
        // loadItems stores this return as totalCount, which equals the private entry count only
        // because it passes a starting position of 0.
        return position;
    }

    /**
     * Searches the activity's full items list on a background thread and hands the matching
     * entries and their count to the adapter on the main thread.
     */
    class SearchTask extends AsyncTask<String, Void, ArrayList<ChooseItem.ContactItem>> {
        /**
         * Count handed to the adapter with the result: what ContactSearcher.search returns, or
         * totalCount when the query is empty.
         */
        public int total = 0;

        public SearchTask() {}

        @Override
        public ArrayList<ChooseItem.ContactItem> doInBackground(String... params) {
            ArrayList<ChooseItem.ContactItem> ret = new ArrayList<>();
            // Repeats the empty check of filterContacts, so executing with an empty query still
            // yields the full list.
            if (params[0] == null || params[0].equals("")) {
                ret.addAll(items);
                total = totalCount;
            } else {
                total = ContactSearcher.search(ret, params[0], items);
            }
            return ret;
        }

        @Override
        public void onPostExecute(ArrayList<ChooseItem.ContactItem> result) {
            // Not reached for a task that filterContacts cancelled, since AsyncTask calls
            // onCancelled instead of onPostExecute once cancel has been called.
            adapter.updateData(result, total, alphabeticBar);
        }
    }
}
