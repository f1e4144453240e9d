/*
 * Shows the app's private contacts followed by the device's contacts in one list so the user can
 * add the "number" extra to a contact, with a search field that filters the list. onCreate binds
 * the views, then initAdapter fills the shared contacts list and builds the adapter. Typing goes
 * through filterContacts: an empty filter restores the full list at once, and any other filter
 * runs a FilterContactsTask off the main thread, cancelling the previous one so that only the
 * newest result reaches the adapter. Image loading and the text watcher follow the
 * pause/resume/destroy lifecycle.
 */
package ws.cysano.im.ui.contacts.private_number;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import app.core.AppState;
import app.contact.data.Contact;
import app.contact.data.SystemContactsAccess;
import app.choose.list.ChooseItem;
import app.base.core.ui.choose.search.ContactSearcher;
import app.contacts.listener.AddNumberTextWatcher;
import app.contacts.listener.NumberItemClickListener;
import app.contacts.adapter2.AddNumberContactAdapter;
import app.util.DateTextUtil;

import ws.cysano.im.ui.contacts.QuickAlphabeticBar;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.StretchListView;
import ws.cysano.sentry.R;

public class AddNumberToContact extends BaseActivity implements View.OnClickListener {
    public Button backButton;

    public StretchListView listView;
    public AddNumberContactAdapter adapter;
    public String number;
    public QuickAlphabeticBar quickAlphabeticBar;
    public ImageView cancelBtn;
    /**
     * Number of private-contact entries at the front of contacts; the system entries after them
     * are not included, and the adapter always receives this count together with the list.
     */
    public int contactCount = 0;
    /**
     * Private entries (type 2) come first, then system entries (type 3), each group sorted on its
     * own; initAdapter fills it once.
     */
    public ArrayList<ChooseItem.ContactItem> contacts = new ArrayList<ChooseItem.ContactItem>();

    public AutoCompleteTextView searchEditText;
    /**
     * Attached in onResume and detached in onPause, so it only receives text changes while the
     * activity is resumed.
     */
    public TextWatcher textWatcher = new AddNumberTextWatcher(this);

    /**
     * Static accessors hand a given instance's fields, and its filterContacts, to code that holds
     * only the activity reference.
     */
    public static String getNumber(AddNumberToContact contact) {
        return contact.number;
    }

    public static ImageView getCancelBtn(AddNumberToContact contact) {
        return contact.cancelBtn;
    }

    public static QuickAlphabeticBar getQuickAlphabeticBar(AddNumberToContact contact) {
        return contact.quickAlphabeticBar;
    }

    public static int getContactCount(AddNumberToContact contact) {
        return contact.contactCount;
    }

    public static ArrayList<ChooseItem.ContactItem> getContacts(AddNumberToContact contact) {
        return contact.contacts;
    }

    public static AddNumberContactAdapter getAdapter(AddNumberToContact contact) {
        return contact.adapter;
    }

    public static void filter(AddNumberToContact contact, String filter) {
        contact.filterContacts(filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.add_number_to_contact_back_btn:
            finish();
            break;
        case R.id.contacts_search_cancel_btn:
            // Setting empty text fires the TextWatcher when it is attached.
            searchEditText.setText("");
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_number_add_number_to_contact);
        // bindViews must run before initAdapter, which uses listView and quickAlphabeticBar.
        bindViews();
        initAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Image loading is stopped in onPause, resumed in onResume and cancelled here when the
        // activity is destroyed.
        adapter.cancelImageLoading();
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.stopImageLoading();
        searchEditText.removeTextChangedListener(textWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.resumeImageLoading();
        setupQuickAlphabeticBar();
        searchEditText.addTextChangedListener(textWatcher);
    }

    public final void setupQuickAlphabeticBar() {
        quickAlphabeticBar.setListView(listView);
        // Feeds the bar its own current height; on the first onResume the view is not laid out
        // yet, so getHeight can return 0.
        quickAlphabeticBar.setHight(quickAlphabeticBar.getHeight());
        quickAlphabeticBar.setVisibility(View.VISIBLE);
    }

    public final void initAdapter() {
        // The extra is only stored here; the shown code reads it back only through getNumber.
        this.number = this.getIntent().getStringExtra("number");
        // Example: 3 non-null private contacts and 5 system contacts give a contacts list of size
        // 8 with contactCount 3.
        contactCount = loadPrivateContacts(0, contacts);
        // System contacts are appended, but only the private contacts are counted
        loadSystemContacts(contactCount, contacts);

        adapter = new AddNumberContactAdapter(this, contacts, contactCount,
                quickAlphabeticBar);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new NumberItemClickListener(this));

    }

    public final void bindViews() {
        backButton = (Button) findViewById(R.id.add_number_to_contact_back_btn);
        backButton.setOnClickListener(this);

        listView = (StretchListView) findViewById(R.id.add_number_to_contact_contacts_listView);
        quickAlphabeticBar = (QuickAlphabeticBar) findViewById(R.id.quickAlphabeticBar1);

        cancelBtn = (ImageView) findViewById(R.id.contacts_search_cancel_btn);
        cancelBtn.setVisibility(View.GONE);
        cancelBtn.setOnClickListener(this);
        searchEditText = (AutoCompleteTextView) findViewById(R.id.contacts_search_edittext);
    }

    public final int loadSystemContacts(int offset,
            ArrayList<ChooseItem.ContactItem> data) {
        ArrayList<Contact> contacts;
        contacts = SystemContactsAccess.getPhoneAndEmailInviteData(getApplicationContext());
        int position = offset;
        if (contacts != null && !contacts.isEmpty()) {
            Collections.sort(contacts);
            for (Contact contact : contacts) {
                ChooseItem.ContactItem item = new ChooseItem.ContactItem();
                position++;
                item.contact = contact;
                item.type = 3;
                data.add(item);
            }
        }
        // Returns offset plus the number of entries added; initAdapter discards it.
        return position;
    }

    public final int loadPrivateContacts(int offset,
            ArrayList<ChooseItem.ContactItem> data) {
        LinkedList<Contact> contacts;
        contacts = AppState.getInstance().getPhoneNumbers();
        int position = offset;
        if (contacts != null && !contacts.isEmpty()) {
            // Sorts the list returned by AppState in place, using Contact's natural ordering.
            Collections.sort(contacts);
            for (Contact contact : contacts) {
                // Null entries are skipped and do not advance position, so [A, null, B] from
                // offset 0 returns 2.
                if (null == contact) {
                    continue;
                }
                ChooseItem.ContactItem item = new ChooseItem.ContactItem();
                position++;
                item.contact = contact;
                item.type = 2;
                data.add(item);
            }
        }
        return position;
    }

    private FilterContactsTask filterTask;

    public final void filterContacts(String filter) {
        if (filterTask != null) {
            // cancel(false) lets a running doInBackground finish, but a cancelled AsyncTask does
            // not run onPostExecute, so its result never reaches the adapter.
            filterTask.cancel(false);
        }
        if (DateTextUtil.isEmpty(filter)) {
            // Restores the full list and count synchronously, without starting a task.
            adapter.updateData(contacts, contactCount, quickAlphabeticBar);
        } else {
            // The earlier task is cancelled, so only the latest one replaces the adapter data
            // when it finishes.
            filterTask = new FilterContactsTask();
            filterTask.execute(filter);
        }
    }

    class FilterContactsTask extends AsyncTask<String, Void, ArrayList<ChooseItem.ContactItem>> {
        /**
         * Written in doInBackground and read in onPostExecute; it is passed to the adapter in the
         * place where contactCount goes for the full list.
         */
        public int resultCount = 0;

        public FilterContactsTask() {
        }

        @Override
        public ArrayList<ChooseItem.ContactItem> doInBackground(String... keys) {
            ArrayList<ChooseItem.ContactItem> list = new ArrayList<ChooseItem.ContactItem>();

            // Runs on the background thread and reads the activity's contacts and contactCount
            // fields directly.
            if (null == keys[0] || (keys[0]).equals("")) {
                list.addAll(contacts);
                resultCount = contactCount;
            } else {
                // ContactSearcher.search fills list with matches from contacts, and its return
                // value becomes the count for the adapter.
                resultCount = ContactSearcher.search(list, keys[0], contacts);
            }
            return list;
        }

        @Override
        public void onPostExecute(ArrayList<ChooseItem.ContactItem> list) {
            adapter.updateData(list, resultCount, quickAlphabeticBar);
        }
    }
}
