/*
 * Lets the user pick one phone number from private and device contacts and returns it to the
 * caller through setResult, with the number and its region code as extras. onCreate binds the list
 * with a search header, reads an optional country code, builds the adapter from both contact
 * sources, then adds a READ_CONTACTS permission footer or removes the header when access is denied
 * and nothing was loaded. searchContacts runs ContactSearchTask off the main thread; searchTask
 * marks the newest task, and only that task's result updates the adapter. A tapped entry's number
 * is normalized and checked against the country code before the activity finishes.
 */
package ws.cysano.im.ui.contacts.private_number;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.AppState;
import app.contact.data.Contact;
import app.contact.data.ContactPhone;
import app.contact.data.SystemContactsAccess;
import app.perm.PermissionHelper;
import app.choose.list.ChooseItem;
import app.base.core.ui.choose.search.ContactSearcher;
import app.ui.country.PhoneNumbers;
import app.contacts.listener.DialChooseClearListener;
import app.contacts.listener.DialChooseFocusListener;
import app.contacts.listener.DialChooseItemClickListener;
import app.contacts.listener.DialChooseRequestListener;
import app.contacts.listener.DialChooseSearchWatcher;
import app.contacts.adapter2.DialToContactAdapter;
import app.util.DateTextUtil;
import app.util.ToastUtil;

import ws.cysano.im.ui.contacts.QuickAlphabeticBar;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.StretchListView;
import ws.cysano.sentry.R;

public class DialChooseContactActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    public Button backBtn;
    public StretchListView listView;
    public DialToContactAdapter adapter;
    public QuickAlphabeticBar quickAlphabeticBar;
    public View headerView;
    public SearchViewHolder searchHolder;
    public String query;
    /**
     * Private entries (type 2) come first, then system entries (type 3); a contact with several
     * numbers appears once per number.
     */
    public ArrayList<ChooseItem.ContactItem> contacts = new ArrayList<ChooseItem.ContactItem>();
    /**
     * Set to true by hideHeaderIfEmpty when it removes the header; showHeader re-adds the header
     * only while this is true.
     */
    public boolean headerAdded;
    /**
     * Number of private entries at the front of contacts, passed to the adapter together with the
     * list.
     */
    public int contactCount = 0;
    public int headerCount = 0;
    /**
     * Stays empty unless the "country_code" extra is non-empty; when set, it must parse as a
     * short, or Short.valueOf in onItemClick throws NumberFormatException.
     */
    public String countryCode = "";
    public Button addContactBtn;
    public RelativeLayout rootLayout;
    public LinearLayout hintLayout;
    public ImageView searchIcon;
    /**
     * Null until addPermissionFooter adds a footer, so removePermissionFooter does nothing when no
     * footer was added.
     */
    public LinearLayout footerLayout = null;

    public TextWatcher textWatcher = new DialChooseSearchWatcher(this);
    /**
     * The newest task started by searchContacts, or null after an empty filter; onPostExecute
     * compares itself against it to drop the results of older tasks.
     */
    private ContactSearchTask searchTask;
    private static final String TAG = "DialChooseContactActivity";

    /**
     * Static accessors expose a given instance's fields and methods to code that holds only the
     * activity reference.
     */
    public static LinearLayout getHintLayout(DialChooseContactActivity activity) {
        return activity.hintLayout;
    }

    public static ImageView getSearchIcon(DialChooseContactActivity activity) {
        return activity.searchIcon;
    }

    public static QuickAlphabeticBar getQuickAlphabeticBar(DialChooseContactActivity activity) {
        return activity.quickAlphabeticBar;
    }

    public static void removeFooter(DialChooseContactActivity activity) {
        activity.removePermissionFooter();
    }

    public static ArrayList<ChooseItem.ContactItem> getContacts(DialChooseContactActivity activity) {
        return activity.contacts;
    }

    public static void reloadAdapter(DialChooseContactActivity activity) {
        activity.setupAdapter();
    }

    public static void restoreHeader(DialChooseContactActivity activity) {
        activity.showHeader();
    }

    public static int getContactCount(DialChooseContactActivity activity) {
        return activity.contactCount;
    }

    public static String getQuery(DialChooseContactActivity activity) {
        return activity.query;
    }

    public static DialToContactAdapter getAdapter(DialChooseContactActivity activity) {
        return activity.adapter;
    }

    public static void search(DialChooseContactActivity activity, String filter) {
        activity.searchContacts(filter);
    }

    public static String normalize(DialChooseContactActivity activity, String src) {
        return activity.normalizeNumber(src);
    }

    /**
     * Stores the query on the activity and returns the same string.
     */
    public static String setQuery(DialChooseContactActivity activity, String query) {
        activity.query = query;
        return query;
    }

    class ContactSearchTask extends AsyncTask<String, Void, ArrayList<ChooseItem.ContactItem>> {
        public int resultCount = 0;

        public ContactSearchTask() {
        }

        @Override
        public ArrayList<ChooseItem.ContactItem> doInBackground(String... keys) {
            ArrayList<ChooseItem.ContactItem> list = new ArrayList<ChooseItem.ContactItem>();
            // Runs on the background thread and reads contacts and contactCount directly; a null
            // or empty key copies the whole list.
            if (null == keys[0] || (keys[0]).equals("")) {
                list.addAll(contacts);
                resultCount = contactCount;
            } else {
                // ContactSearcher.search fills list with matches from contacts and returns the
                // count passed to the adapter.
                resultCount = ContactSearcher.search(list, keys[0], contacts);
            }
            return list;
        }

        @Override
        public void onPostExecute(ArrayList<ChooseItem.ContactItem> list) {
            // Earlier tasks are not cancelled and still finish; this check drops their results,
            // and a null searchTask after an empty filter drops every result.
            if (this != searchTask) {
                return;
            }
            // The keyword is the query held when the task finishes: only the latest task gets here.
            adapter.setKeyword(query.trim());
            adapter.updateData(list, resultCount, quickAlphabeticBar);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dial_to_choose_contact);
        // bindViews must come first, because readCountryCode builds the adapter into listView and
        // the footer and header steps use listView, headerView and rootLayout.
        bindViews();
        readCountryCode();
        addPermissionFooter();
        // Runs after the adapter is built, so contacts.size() reflects what was loaded.
        hideHeaderIfEmpty();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_back_btn:
            finish();
            break;
        case R.id.permission_contact_add_btn:
            requestContactPermission();
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The search header is list position 0, so list position 1 is adapter index 0.
        ChooseItem.ContactItem item = adapter.getContacts().get(position - 1);
        int type = item.type;

        // The loaders add only entries with at least one number and give each split entry exactly
        // one, so get(0) is that entry's own number.
        String phoneNumber = normalizeNumber(item.contact.numbers.get(0).number);

        // With a special country code, the picked number must match that country; with any other
        // non-empty code, a number whose own region code is special is refused; with no code, any
        // number passes.
        if (!DateTextUtil.isEmpty(countryCode)
                && PhoneNumbers.isSpecialCountry(Short.valueOf(countryCode))) {
            if (!PhoneNumbers.matchesCountry(phoneNumber, Short.valueOf(countryCode))) {
                ToastUtil.showToast(this, R.string.contact_phone_number_error);
                return;
            }
        } else {
            if (!DateTextUtil.isEmpty(countryCode)
                    && !PhoneNumbers.isSpecialCountry(Short.valueOf(countryCode))) {
                String regionCode = PhoneNumbers.getRegionCode(phoneNumber);
                if (!DateTextUtil.isEmpty(regionCode)
                        && PhoneNumbers.isSpecialCountryCode(Integer.valueOf(regionCode).intValue())) {
                    ToastUtil.showToast(this, R.string.contact_phone_number_error);
                    return;
                }
            }
        }
        Intent intent = new Intent();
        intent.putExtra("phoneNumber", phoneNumber);
        // The returned countryCode is derived from the number itself, not from the country_code
        // extra.
        intent.putExtra("countryCode", PhoneNumbers.getRegionCode(phoneNumber));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            // Image loading pauses here, resumes in refreshQuickAlphabeticBar from onResume, and
            // is cancelled in onStop.
            adapter.stopImageLoading();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshQuickAlphabeticBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.cancelImageLoading();
        }
    }

    public final void requestContactPermission() {
        String[] permissions = new String[] {
                Manifest.permission.READ_CONTACTS
        };
        // The request covers READ_CONTACTS only, and DialChooseRequestListener receives its
        // outcome.
        requestPermission(TAG, "contact", true, permissions,
                new DialChooseRequestListener(this));
    }

    public final void showHeader() {
        // Restores the background colour that hideHeaderIfEmpty set to white.
        rootLayout.setBackgroundColor(getResources().getColor(R.color.new_circle_bg));
        if (listView != null && headerView != null && headerAdded) {
            listView.addHeaderView(headerView);
        }
    }

    public final void addPermissionFooter() {
        if ( PermissionHelper.isPermissionDenied(this, "android.permission.READ_CONTACTS")) {
            View parent = getLayoutInflater().inflate(R.layout.permission_sys_contact_footer, null);
            footerLayout = new LinearLayout(this);
            // The inflated footer gets AbsListView layout params so that it spans the list width
            // inside the wrapper.
            parent.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            footerLayout.addView(parent);
            // The wrapper is kept in footerLayout so that removePermissionFooter can remove this
            // same view.
            listView.addFooterView(footerLayout);

            addContactBtn = (Button) parent.findViewById(R.id.permission_contact_add_btn);
            addContactBtn.setOnClickListener(this);
        }
    }

    public final void removePermissionFooter() {
        if (listView != null && footerLayout != null) {
            listView.removeFooterView(footerLayout);
        }
    }
    public final void hideHeaderIfEmpty() {
        // Applies only when READ_CONTACTS is denied and no entry was loaded, leaving a white page
        // without the search header.
        if (PermissionHelper.isPermissionDenied(this, "android.permission.READ_CONTACTS")
                && contacts != null
                && contacts.size() == 0) {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
            if (listView != null && headerView != null) {
                listView.removeHeaderView(headerView);
                headerAdded = true;
            }
        }
    }

    public final void readCountryCode() {
        if (getIntent() != null
                && !DateTextUtil.isEmpty(getIntent().getStringExtra("country_code"))) {
            countryCode = getIntent().getStringExtra("country_code");
        }
        // setupAdapter runs whether or not the extra was present.
        setupAdapter();
    }

    public final void bindViews() {
        backBtn = (Button) findViewById(R.id.top_back_btn);
        backBtn.setOnClickListener(this);
        listView = (StretchListView) findViewById(R.id.dial_to_contact_contacts_listView);
        headerView = getLayoutInflater().inflate(R.layout.dial_contact_friend_head_search, null);
        hintLayout = (LinearLayout) headerView.findViewById(R.id.search_middle_hint_ll);
        searchIcon = (ImageView) headerView.findViewById(R.id.messages_search_imageview);
        listView.addHeaderView(headerView);
        listView.setOnItemClickListener(this);
        quickAlphabeticBar = (QuickAlphabeticBar) findViewById(R.id.quickAlphabeticBar1);

        searchHolder = new SearchViewHolder(headerView);
        searchHolder.searchEditText.addTextChangedListener(textWatcher);
        searchHolder.searchEditText.setHint("");
        searchHolder.searchEditText.setOnFocusChangeListener(new DialChooseFocusListener(this));

        rootLayout = (RelativeLayout) findViewById(R.id.choose_contact_relativelayout);
    }

    public final void setupAdapter() {
        // Entries are appended to contacts, which this method does not clear first; a private
        // contact with 2 numbers plus one with 1 number give 3 entries and contactCount 3.
        contactCount = loadPrivateContacts(0, contacts);
        // System contacts are appended, but only the private contacts are counted
        loadSystemContacts(contactCount, contacts);

        adapter = new DialToContactAdapter(this, contacts, contactCount, quickAlphabeticBar);
        listView.setAdapter(adapter);
        adapter.setClickListener(new DialChooseItemClickListener(this));
    }

    public final void refreshQuickAlphabeticBar() {
        quickAlphabeticBar.init(this);
        quickAlphabeticBar.setListView(listView);
        // A visible cancel button marks an active search and hides the bar; the permission check
        // below runs last and sets the final visibility.
        if (searchHolder.cancelBtn.getVisibility() == View.VISIBLE) {
            quickAlphabeticBar.setVisibility(View.GONE);
        } else {
            quickAlphabeticBar.setVisibility(View.VISIBLE);
        }
        // Feeds the bar its own current height, which can be 0 before the first layout.
        quickAlphabeticBar.setHight(quickAlphabeticBar.getHeight());
        if (adapter != null) {
            adapter.resumeImageLoading();
        }

        if ( PermissionHelper.isPermissionDenied(this, "android.permission.READ_CONTACTS")) {
            quickAlphabeticBar.setVisibility(View.GONE);
        } else {
            quickAlphabeticBar.setVisibility(View.VISIBLE);
        }
    }

    public final int loadPrivateContacts(int offset, ArrayList<ChooseItem.ContactItem> data) {
        // Sorts the list returned by AppState in place, by Contact's natural ordering.
        LinkedList<Contact> contacts = AppState.getInstance().getPhoneNumbers();
        int position = offset;
        if (contacts != null && !contacts.isEmpty()) {
            Collections.sort(contacts);
            for (Contact contact : contacts) {
                if (null == contact) {
                    continue;
                }
                List<ContactPhone> cp = contact.numbers;

                // Contacts with a null or empty number list are skipped and do not advance
                // position.
                if (null != cp && cp.size() > 0) {
                    int numberSize = contact.numbers.size();

                    // A contact with several numbers gets one entry per number
                    if (numberSize > 1) {
                        for (int i = 0; i < numberSize; i++) {
                            // Each per-number copy carries the id, local flag, display name and
                            // sort key, but holds only number i.
                            Contact subContact = new Contact();
                            subContact.contactId = contact.contactId;
                            subContact.isLocal = contact.isLocal;
                            subContact.displayName = contact.displayName;
                            subContact.sortKey = contact.sortKey;
                            subContact.numbers.add(contact.numbers.get(i));

                            ChooseItem.ContactItem item = new ChooseItem.ContactItem();
                            // index records the entry's position in contacts before position
                            // advances; from offset 0, a two-number contact gets indexes 0 and 1,
                            // and the next contact gets 2.
                            item.index = position;
                            item.contact = subContact;
                            item.type = 2;
                            data.add(item);
                            position++;
                        }
                    } else {
                        ChooseItem.ContactItem item = new ChooseItem.ContactItem();
                        item.index = position;
                        item.contact = contact;
                        item.type = 2;
                        data.add(item);
                        position++;
                    }
                }
            }
        }
        // Returns offset plus the number of entries added, which setupAdapter stores as
        // contactCount.
        return position;
    }

    public final int loadSystemContacts(int offset, ArrayList<ChooseItem.ContactItem> data) {
        ArrayList<Contact> contacts;
        contacts = SystemContactsAccess.getPhoneAndEmailInviteData(getApplicationContext());
        int position = offset;
        if (contacts != null && !contacts.isEmpty()) {
            Collections.sort(contacts);
            for (Contact contact : contacts) {
                if (null == contact) {
                    continue;
                }
                List<ContactPhone> cp = contact.numbers;
                if (null != cp && cp.size() > 0) {
                    int numberSize = contact.numbers.size();

                    if (numberSize > 1) {
                        for (int i = 0; i < numberSize; i++) {
                            Contact subContact = new Contact();
                            subContact.contactId = contact.contactId;
                            // photoId is copied here along with the id, flag, name and sort key.
                            subContact.photoId = contact.photoId;
                            subContact.isLocal = contact.isLocal;
                            subContact.displayName = contact.displayName;
                            subContact.sortKey = contact.sortKey;
                            subContact.numbers.add(contact.numbers.get(i));

                            ChooseItem.ContactItem item = new ChooseItem.ContactItem();
                            item.index = position;
                            item.contact = subContact;
                            item.type = 3;
                            data.add(item);
                            position++;
                        }
                    } else {
                        ChooseItem.ContactItem item = new ChooseItem.ContactItem();
                        item.index = position;
                        item.contact = contact;
                        item.type = 3;
                        data.add(item);
                        position++;
                    }
                }
            }
        }
        // setupAdapter discards this return value.
        return position;
    }

    public final String normalizeNumber(String src) {
        // Drops every character other than digits, *, # and +; for example "+1 (555) 010-0000"
        // becomes "+15550100000".
        Pattern numberPattern = Pattern.compile("[^0-9*#+]");
        Matcher matcher = numberPattern.matcher(src);
        String dest = matcher.replaceAll("");
        return dest.trim();
    }

    public final void searchContacts(String filter) {
        if (DateTextUtil.isEmpty(filter)) {
            // Clearing searchTask makes any running task's onPostExecute return early, and the
            // full list is shown at once.
            searchTask = null;
            adapter.updateData(contacts, contactCount, quickAlphabeticBar);
        } else {
            searchTask = new ContactSearchTask();
            searchTask.execute(filter);
        }
    }

    /**
     * Looks up the search field and cancel button inside the header view rather than the activity
     * layout, and hands itself and the activity to the cancel button's listener.
     */
    public class SearchViewHolder {
        public EditText searchEditText;
        public ImageView cancelBtn;

        public SearchViewHolder(View v) {
            searchEditText = (EditText) v.findViewById(R.id.contacts_search_edittext);
            cancelBtn = (ImageView) v.findViewById(R.id.contacts_search_cancel_btn);
            cancelBtn.setOnClickListener(new DialChooseClearListener(this,
                    DialChooseContactActivity.this));
        }
    }
}
