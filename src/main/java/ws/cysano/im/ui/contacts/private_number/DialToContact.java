/*
 * Lists contacts that can be dialled, friend contacts first and then system contacts, and filters
 * them as the user types. prepareData flattens both sources into contactItems, giving each phone
 * number its own row with a running index. It records in contactCount how many of those rows are
 * friends and passes both to the adapter. The text watcher is registered only between onResume and
 * onPause and drives search, which hands non-empty queries to a ContactSearchTask. That task
 * filters contactItems off the UI thread and pushes the matching rows and their count back into
 * the adapter.
 */
package ws.cysano.im.ui.contacts.private_number;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.common.base.data.FriendsManager;
import app.common.base.data.contacts.ContactInfo;
import app.contact.data.SystemContactsAccess;
import app.common.base.ui.contacts.dial.DialItemClickListener;
import app.common.base.ui.contacts.dial.DialSearchWatcher;
import app.common.base.ui.contacts.dial.adapter.DialContactsAdapter;
import app.choose.list.ChooseItem.ContactItem;
import app.base.core.ui.choose.search.ContactSearcher;
import client.app.main.util.TextUtil;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.StretchListView;
import ws.cysano.sentry.R;

public class DialToContact extends BaseActivity implements OnClickListener {
    public TextView backButton;

    /**
     * Number of friend rows at the front of contactItems; it is passed to the adapter with the
     * list and restored with the full list when the search text is cleared.
     */
    public int contactCount = 0;
    /**
     * Filled once by prepareData and only read afterwards, including from ContactSearchTask's
     * background thread.
     */
    public ArrayList<ContactItem> contactItems = new ArrayList<ContactItem>(); // All dial contacts
    public DialContactsAdapter adapter;
    public StretchListView contactsListView;
    public ImageView searchCancelButton; // Quit search button
    public AutoCompleteTextView searchEditText;

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.dial_to_contact_back_btn) {
            finish();
        }
        else if (id == R.id.contacts_search_cancel_btn) {
            // setText fires any registered TextWatcher, so clearing the box takes the same path as
            // deleting the text by hand.
            searchEditText.setText("");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_number_dial_to_contact);

        // getComponents must run before prepareData, which attaches the adapter to the list view
        // found there; onResume, which follows onCreate, then relies on that adapter existing.
        getComponents();

        prepareData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Counterpart to the adapter creation in prepareData, just as pause and resume bracket the
        // visible period.
        adapter.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.pause();
        // Removing the watcher here and adding it in onResume keeps at most one registration;
        // without the removal, each resume would stack another watcher and every keystroke would
        // search several times.
        searchEditText.removeTextChangedListener(searchWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.resume();
        searchEditText.addTextChangedListener(searchWatcher);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Prepare data.
     */
    public final void prepareData() {
        // Only the friend contacts are counted, system contacts follow them in the list
        contactCount = addFriendContacts(0, contactItems);
        // System rows continue numbering from contactCount, and the returned total is not kept.
        // Example: friend A with two numbers and friend B with one give rows 0 and 1 for A and row
        // 2 for B, so contactCount is 3 and the first system row gets index 3.
        addSystemContacts(contactCount, contactItems);
        adapter = new DialContactsAdapter(this, contactItems, contactCount, null);
        contactsListView.setAdapter(adapter);
        adapter.setOnContactClickListener(new DialItemClickListener(this));
    }


    public final void getComponents() {
        backButton = (TextView) findViewById(R.id.dial_to_contact_back_btn);
        backButton.setOnClickListener(this);
        contactsListView = (StretchListView) findViewById(R.id.dial_to_contact_contacts_listView);
        searchCancelButton = (ImageView) findViewById(R.id.contacts_search_cancel_btn);
        // Starts hidden; outside classes reach the button through getSearchCancelButton.
        searchCancelButton.setVisibility(View.GONE);
        searchCancelButton.setOnClickListener(this);
        searchEditText = (AutoCompleteTextView) findViewById(R.id.contacts_search_edittext);
    }

    /**
     * Appends one row per phone number of each system contact to datas, starting at index
     * localCount, and returns the next free index; a null or empty query result returns localCount
     * unchanged.
     */
    public final int addSystemContacts(int localCount, final ArrayList<ContactItem> datas) {
        ArrayList<ContactInfo> systemContacts = SystemContactsAccess.queryContacts(getApplicationContext());

        if (systemContacts == null || systemContacts.isEmpty()) {
            return localCount;
        }

        // Sorts the result in place, so rows follow ContactInfo's ordering rather than query
        // order.
        Collections.sort(systemContacts);

        for (ContactInfo c : systemContacts) {
            // Contacts that are null or have no numbers produce no row and use up no index.
            if (c == null || c.numbers == null || c.numbers.size() <= 0) {
                continue;
            }
            int count = c.numbers.size();
            // A contact with several numbers is split into one copy per number, each with the same
            // name, photo, sort key, id and initial but a single number, so each row dials exactly
            // one number; three numbers add three rows with consecutive indexes.
            if (count > 1) {
                for (int i = 0; i < count; i++) {
                    ContactInfo copy = new ContactInfo();
                    copy.displayName = c.displayName;
                    copy.photoId = c.photoId;
                    copy.sortKey = c.sortKey;
                    copy.contactId = c.contactId;
                    copy.initial = c.initial;
                    copy.numbers.add(c.numbers.get(i));
                    ContactItem d = new ContactItem();
                    d.index = localCount;
                    d.contact = copy;
                    d.type = 3;// system
                    datas.add(d);
                    localCount++;
                }
            }
            else {
                // A single-number contact is added without copying, so the row holds the very
                // object from the query result.
                ContactItem d = new ContactItem();
                d.index = localCount;
                d.contact = c;// system
                d.type = 3;
                datas.add(d);
                localCount++;
            }
        }
        return localCount;
    }

    /**
     * Same flattening as addSystemContacts, but over the FriendsManager list and with row type 2;
     * prepareData calls it first with 0, so its return value is the friend row count.
     */
    public final int addFriendContacts(int localCount, final ArrayList<ContactItem> datas) {
        LinkedList<ContactInfo> friendContacts = FriendsManager.getInstance().getFriendContacts();

        if (friendContacts == null || friendContacts.isEmpty()) {
            return localCount;
        }

        // Sorted in place before numbering, so indexes follow ContactInfo's ordering.
        Collections.sort(friendContacts);

        for (ContactInfo c : friendContacts) {
            if (c == null || c.numbers == null || c.numbers.size() <= 0) {
                continue;
            }
            int count = c.numbers.size();
            if (count > 1) {
                for (int i = 0; i < count; i++) {
                    ContactInfo copy = new ContactInfo();
                    copy.displayName = c.displayName;
                    copy.photoId = c.photoId;
                    copy.sortKey = c.sortKey;
                    copy.contactId = c.contactId;
                    copy.initial = c.initial;
                    copy.numbers.add(c.numbers.get(i));
                    ContactItem d = new ContactItem();
                    d.index = localCount;
                    d.contact = copy;
                    d.type = 2;// friend
                    datas.add(d);
                    localCount++;
                }
            }
            else {
                ContactItem d = new ContactItem();
                d.index = localCount;
                d.contact = c;// friend
                d.type = 2;
                datas.add(d);
                localCount++;
            }
        }
        return localCount;
    }

    /**
     * Search input change listener.
     */
    public TextWatcher searchWatcher = new DialSearchWatcher(this);

    /**
     * Filters contactItems for one query on a background thread; count is written in
     * doInBackground and read in onPostExecute, which AsyncTask runs on the UI thread after the
     * background step completes.
     */
    class ContactSearchTask extends AsyncTask<String, Void, ArrayList<ContactItem>> {
        public int count = 0;

        @Override
        public ArrayList<ContactItem> doInBackground(String... word) {
            ArrayList<ContactItem> tempList = new ArrayList<ContactItem>();

            if (word[0] == null || word[0].equals("")) {// search keyword is
                                                        // null, show dials
                                                        // contacts
                tempList.addAll(contactItems);
                count = contactCount;
            }
            else {
                // ContactSearcher fills tempList, and its return value becomes the count handed to
                // the adapter along with the matches.
                count = ContactSearcher.search(tempList, word[0], contactItems);
            }
            return tempList;
        }

        @Override
        public void onPostExecute(ArrayList<ContactItem> result) {
            // AsyncTask calls onCancelled instead of this method once cancel has been requested,
            // so a superseded task never replaces the adapter's data.
            adapter.updateData(result, count, null);
        }
    }

    private ContactSearchTask searchTask;

    public final void search(String s) {
        // Empty text updates the adapter directly without starting a task; each non-empty call
        // starts a new task. Any earlier task is cancelled so its result is not shown.
        if (searchTask != null) {
            // Passing false lets a doInBackground that is already running finish without
            // interruption.
            searchTask.cancel(false);
        }
        if (TextUtil.isEmpty(s)) {
            // Restores the full list and friend count synchronously on the UI thread.
            adapter.updateData(contactItems, contactCount, null);
        }
        else {
            // start new task
            searchTask = new ContactSearchTask();
            // An AsyncTask instance can be executed only once, so each query builds a fresh task.
            searchTask.execute(s);
        }
    }

    /**
     * Keeps only digits, '*', '#' and '+'. For example, "+1 (555) 123-4567" becomes
     * "+15551234567".
     */
    // Accessors and actions the screen's watcher and listener use.

    public static ImageView getSearchCancelButton(DialToContact contact) {
        return contact.searchCancelButton;
    }

    public static void searchFor(DialToContact contact, String query) {
        contact.search(query);
    }

    public static String normalizePhoneNumber(DialToContact contact, String number) {
        return contact.formatNumber(number);
    }

    public final String formatNumber(String number) {
        // Every character outside the class is removed, including spaces, letters and brackets;
        // for example "(02) 9-8#" becomes "0298#".
        Pattern p = Pattern.compile("[^0-9*#+]");
        Matcher m = p.matcher(number);
        return m.replaceAll("").trim();
    }
}
