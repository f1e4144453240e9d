/*
 * Lets the user pick phone contacts to invite by SMS, in two list modes: a cursor-backed list
 * filled by a query provider, and an in-memory list built from the session's phone numbers, where
 * a contact with several numbers becomes one row per number. Search text filters whichever list is
 * shown; the in-memory list is filtered by a background task. The four selection lists (phones,
 * names, altPhones, altNames) are only read here and are exposed through static accessors,
 * together with other fields. Pressing done counts the selections and, if there are any, starts
 * sendRunnable on a new thread behind a loading dialog. initViews runs once in onCreate, and
 * initData rebuilds both adapters on every resume.
 */
package ws.cysano.im.ui.contacts;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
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
import android.widget.TextView;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.analytics.GaReporter;
import app.contact.data.Contact;
import app.contact.data.ContactList;
import app.contacts.adapter.ContactCursorAdapter;
import app.contacts.handler.ContactSearchProvider;
import app.contacts.handler.DeviceIdFetchTask;
import app.contacts.handler.InviteResultHandler;
import app.contacts.handler.PhoneItemClickListener2;
import app.contacts.handler.SearchTextWatcher;
import app.contacts.handler.SelectPhoneCallback;
import app.contacts.handler.SelectPhoneClearClickListener;
import app.contacts.handler.SelectPhoneFocusListener;
import app.contacts.search.ContactSearchUtils;
import app.core.AppState;
import app.group.session.GroupState;
import app.group.session.HttpUtil;
import app.telvivex.db.InviteRecorder;
import app.profile.UserProfile;
import app.ui.adapters.SelectContactsAdapter;
import app.ui.dialog2.CustomDialog;
import app.util.AppInstalledUtil;
import app.util.AvatarLoader;
import app.util.ClickGuard;
import app.util.DateTextUtil;
import app.util.LoadingDialog;

import org.apache.http.client.ClientProtocolException;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Helper objects created below each receive this activity at field initialisation, so they exist
 * before onCreate runs.
 */
public class SelectPhoneActivity extends BaseActivity implements View.OnClickListener {
    public AppState sessionManager;
    public TextView titleView;
    public LinearLayout titleLayout;
    public Button visibleTabButton;
    public Button hiddenTabButton;
    /**
     * True shows cursorAdapter and false shows contactAdapter; both the tab clicks and initData
     * use this flag to choose the list adapter.
     */
    public boolean visibleMode = true;
    public AutoCompleteTextView searchEditText;
    public Button doneButton;
    public ListView contactsListView;
    public QuickAlphabeticBar alphabeticBar; // sorting letters bar
    public LoadingDialog progressDialog;
    /**
     * Set only when done is clicked, from countSelected, and read back through getSelectedCount.
     */
    public int selectedCount;
    /**
     * Read from the "share_circle" intent extra on each initData call; it is 0 when the extra is
     * absent.
     */
    public long shareCircleId;
    public List<Contact> allContacts;
    /**
     * phones and names are counted together by countSelected and joined in that order by
     * buildPhoneArray; altPhones and altNames are joined in the same order by buildNameArray, so
     * index i lines up across the two arrays.
     */
    public List<String> phones;
    public List<String> altPhones;
    public List<String> names;
    public List<String> altNames;
    public ContactCursorAdapter cursorAdapter;
    public SelectContactsAdapter contactAdapter;
    public View headerView;
    public SearchHolder searchHolder;
    public LinearLayout hintLayout;
    public ImageView searchImage;
    public FilterQueryProvider queryProvider = new ContactSearchProvider(this);
    public AdapterView.OnItemClickListener itemClickListener = new PhoneItemClickListener2(this);
    public TextWatcher searchTextWatcher = new SearchTextWatcher(this);
    public Button backButton;
    /**
     * Runs on a fresh Thread each time done is clicked with at least one selection.
     */
    public Runnable sendRunnable = new DeviceIdFetchTask(this);
    public Handler handler = new InviteResultHandler(this);
    public ImageView searchCancelButton;
    public AvatarLoader avatarLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_contacts);
        // Views are bound here so that initData, which onResume calls after onCreate, can write
        // into them.
        initViews();
        requestContactsPermission();
    }

    public final void initViews() {
        titleLayout = (LinearLayout) findViewById(R.id.select_contact_title_rl);
        titleView = (TextView) findViewById(R.id.select_contacts_title_textview);
        visibleTabButton = (Button) findViewById(R.id.contacts_visible);
        visibleTabButton.setOnClickListener(this);
        hiddenTabButton = (Button) findViewById(R.id.contacts_hidden);
        hiddenTabButton.setOnClickListener(this);
        searchEditText = (AutoCompleteTextView) findViewById(R.id.contacts_search_edittext);
        doneButton = (Button) findViewById(R.id.select_contacts_done_button);
        doneButton.setOnClickListener(this);
        searchCancelButton = (ImageView) findViewById(R.id.contacts_search_cancel_btn);
        searchCancelButton.setVisibility(View.GONE);
        searchCancelButton.setOnClickListener(this);

        // initializes header search and list item click lister
        headerView = getLayoutInflater().inflate(R.layout.dial_contact_friend_head_search, null);
        hintLayout = (LinearLayout) headerView.findViewById(R.id.search_middle_hint_ll);
        searchImage = (ImageView) headerView.findViewById(R.id.messages_search_imageview);
        contactsListView = (ListView) findViewById(R.id.contcats_listview);
        contactsListView.addHeaderView(headerView);
        contactsListView.setOnItemClickListener(itemClickListener);

        // initializes search edit text and listener
        searchHolder = new SearchHolder(headerView);
        searchHolder.editText.addTextChangedListener(searchTextWatcher);
        searchHolder.editText.setHint("");
        searchHolder.editText.setOnFocusChangeListener(new SelectPhoneFocusListener(this));

        backButton = (Button) findViewById(R.id.top_back_button);
        backButton.setOnClickListener(this);

        alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.quickAlphabeticBar1);
    }

    public final void requestContactsPermission() {
        // Asks BaseActivity for READ_CONTACTS and hands it a SelectPhoneCallback bound to this
        // activity.
        boolean result = requestPermission("SelectPhoneActivity", "contact", true,
                new String[]{Manifest.permission.READ_CONTACTS}, new SelectPhoneCallback(this));
        if (result) {
        } else {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // avatarLoader is created in initData during the first onResume.
        avatarLoader.release();
        // Closes the cursor of the current adapter; any Throwable from close is swallowed so that
        // teardown carries on.
        if (cursorAdapter != null) {
            Cursor cursor = cursorAdapter.getCursor();
            if (cursor != null) {
                try {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Throwable e) {
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The watcher is removed here and added again in onResume, so at most one copy is attached
        // while the activity is resumed.
        searchEditText.removeTextChangedListener(searchTextWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume makes the lists reflect the session's current phone numbers.
        initData();
        avatarLoader.resume();
        alphabeticBar.init(this);
        alphabeticBar.setListView(contactsListView);
        alphabeticBar.setHight(alphabeticBar.getHeight());
        // A visible cancel button means a search is active, so the alphabet bar is hidden to match
        // the filtered list.
        if (searchCancelButton.getVisibility() == View.VISIBLE) {
            alphabeticBar.setVisibility(View.GONE);
        } else {
            alphabeticBar.setVisibility(View.VISIBLE);
        }
        searchEditText.addTextChangedListener(searchTextWatcher);
    }

    /**
     * Skips null and already closed cursors, so it is harmless to call on an adapter's first,
     * missing cursor.
     */
    private static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public final void clearState() {

    }

    public final void initData() {
        shareCircleId = getIntent().getLongExtra("share_circle", 0);
        sessionManager = AppState.getInstance(this);
        allContacts = new ArrayList<>();
        // The selection lists are created only once, so selections survive the rebuild on later
        // resumes, while allContacts is replaced every time.
        if (phones == null) {
            phones = new ArrayList<>();
            altPhones = new ArrayList<>();
            names = new ArrayList<>();
            altNames = new ArrayList<>();
        }
        String from = getIntent().getStringExtra("from");
        // When opened from ContactsActivity, the plain title shows and the tab layout is hidden.
        if (from != null && from.equals("ContactsActivity")) {
            titleView.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
        }

        ContactList contactList = sessionManager.getPhoneNumbers();
        // Flattens multi-number contacts, then sorts by Contact's natural ordering.
        allContacts.addAll(expandMultiplePhones(contactList));
        Collections.sort(allContacts);

        if (avatarLoader == null) {
            avatarLoader = new AvatarLoader(this, R.drawable.contact_friend_bg);
        }
        contactAdapter = new SelectContactsAdapter(this, allContacts, alphabeticBar);

        // The old cursor is kept and closed only after the new adapter is attached, so the list
        // never points at a closed cursor.
        Cursor oldCursor = cursorAdapter != null ? cursorAdapter.getCursor() : null;
        // An empty query string is passed here to get the unfiltered cursor.
        Cursor cursor = queryProvider.runQuery("");
        cursorAdapter = new ContactCursorAdapter(this, cursor, avatarLoader, alphabeticBar);
        contactsListView.setAdapter(visibleMode ? cursorAdapter : contactAdapter);
        closeCursor(oldCursor);
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.contacts_visible:
                // Acts only when switching from the in-memory list. A fresh cursor adapter
                // replaces the old one, the old cursor is closed after the swap, and the current
                // search text is applied again through queryProvider.
                if (visibleMode == false) {
                    String queryText = searchEditText.getText().toString().trim();
                    contactsListView.setAdapter(cursorAdapter);
                    setTabState(true);
                    visibleMode = true;
                    Cursor oldCursor = cursorAdapter.getCursor();
                    Cursor cursor = queryProvider.runQuery("");
                    cursorAdapter = new ContactCursorAdapter(this, cursor, avatarLoader, alphabeticBar);
                    contactsListView.setAdapter(cursorAdapter);
                    closeCursor(oldCursor);
                    cursorAdapter.setFilterQueryProvider(queryProvider);
                    cursorAdapter.getFilter().filter(queryText);
                    if (DateTextUtil.isEmpty(queryText)) {
                        alphabeticBar.setVisibility(View.VISIBLE);
                    } else {
                        alphabeticBar.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.contacts_hidden:
                // Acts only when leaving cursor mode. With no query, the bar shows only if there
                // are contacts; with a query, its visibility is left as the watcher set it.
                if (visibleMode == true) {
                    setTabState(false);
                    visibleMode = false;
                    String queryText = searchEditText.getText().toString().trim();
                    contactsListView.setAdapter(contactAdapter);
                    filterContacts(queryText);
                    if (DateTextUtil.isEmpty(queryText)) {
                        if (allContacts != null && !allContacts.isEmpty()) {
                            alphabeticBar.setVisibility(View.VISIBLE);
                        } else {
                            alphabeticBar.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case R.id.select_contacts_done_button:
                // With nothing selected, a warning dialog is shown and nothing is sent; otherwise
                // an analytics event is logged before the background send starts.
                selectedCount = countSelected();
                if (selectedCount == 0) {
                    CustomDialog messageDialog = new CustomDialog(this);
                    messageDialog.setTitle(R.string.warning);
                    messageDialog.showMessageResource(R.string.choose_contact_tip);
                    messageDialog.showSingleButton(R.string.ok, null);
                    messageDialog.show();
                    return;
                }
                GaReporter.logInstallOnce(this, "sMSInvite_ga", "Invitation", "invite_via_sms", null);
                progressDialog.show();
                new Thread(sendRunnable).start();
                break;
            case R.id.top_back_button:
                finish();
                break;
            case R.id.contacts_search_cancel_btn:
                // Clearing the text fires the attached text watcher, which resets the search.
                searchEditText.setText("");
                break;
        }
    }

    /**
     * Sums the sizes of phones and names only; altPhones and altNames are not counted. For
     * example, 2 phones and 1 name give 3.
     */
    public final int countSelected() {
        int count = 0;
        if (this.phones != null) {
            count += phones.size();
        }
        if (this.names != null) {
            count += names.size();
        }
        return count;
    }

    public static void searchContacts(SelectPhoneActivity activity, String queryText) {
        activity.filterContacts(queryText);
    }

    private ContactSearchTask searchTask;

    /**
     * The previous search is cancelled without interruption; AsyncTask then skips its
     * onPostExecute, so a stale result cannot overwrite a newer one. An empty query restores the
     * full list at once, without a task.
     */
    public final void filterContacts(String queryText) {
        if (searchTask != null) {
            searchTask.cancel(false);
        }
        if (DateTextUtil.isEmpty(queryText)) {
            contactAdapter.updateContacts(allContacts, alphabeticBar);
            contactAdapter.notifyDataSetChanged();
        } else {
            searchTask = new ContactSearchTask();
            searchTask.execute(queryText);
        }
    }

    /**
     * Copies phones and then names into an array of the given size. The size must be at least
     * their combined length; extra slots stay null. For example, size 3 with phones [a] and names
     * [b] gives [a, b, null].
     */
    public final String[] buildPhoneArray(int size) {
        String[] phoneArray = new String[size];
        int count = 0;
        if (phones != null && !phones.isEmpty()) {
            for (String string : phones) {
                phoneArray[count] = string;
                ++count;
            }
        }
        if (names != null && !names.isEmpty()) {
            for (String string : names) {
                phoneArray[count] = string;
                ++count;
            }
        }
        return phoneArray;
    }

    /**
     * Same layout as buildPhoneArray, using altPhones and then altNames, so each index pairs with
     * the phone array entry of the same index.
     */
    public final String[] buildNameArray(int size) {
        String[] nameArray = new String[size];
        int count = 0;
        if (altPhones != null && !altPhones.isEmpty()) {
            for (String string : altPhones) {
                nameArray[count] = string;
                ++count;
            }
        }
        if (altNames != null && !altNames.isEmpty()) {
            for (String string : altNames) {
                nameArray[count] = string;
                ++count;
            }
        }
        return nameArray;
    }

    public class SearchHolder {
        public EditText editText;
        public ImageView cancelButton;

        public SearchHolder(View view) {
            this.editText = (EditText) view.findViewById(R.id.contacts_search_edittext);
            this.cancelButton = (ImageView) view.findViewById(R.id.contacts_search_cancel_btn);
            this.cancelButton.setOnClickListener(new SelectPhoneClearClickListener(this, SelectPhoneActivity.this));
        }
    }

    /**
     * Filters allContacts off the UI thread; onPostExecute pushes the matches into contactAdapter
     * on the UI thread.
     */
    class ContactSearchTask extends AsyncTask<String, Void, List<Contact>> {
        public ContactSearchTask() {
        }

        @Override
        public List<Contact> doInBackground(String... params) {
            List<Contact> result = new LinkedList<>();
            String queryText = params[0];
            // A null or empty query returns a copy of every contact.
            if (queryText == null || queryText.equals("")) {
                result.addAll(allContacts);
            } else {
                matchContacts(result, queryText, allContacts);
            }
            return result;
        }

        @Override
        public void onPostExecute(List<Contact> result) {
            contactAdapter.updateContacts(result, alphabeticBar);
            contactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds each contact from choiceList to result at most once, using an else-if chain. The sort
     * key is upper-cased and split on spaces, empty pieces are skipped, and the initials and the
     * joined pieces are collected. For example, "zhang san" gives "ZS" and "ZHANGSAN", so the
     * query "zs" matches by initials and "gsa" matches the joined text. displayName is compared
     * with the query in its original case.
     */
    public static void matchContacts(List<Contact> result, String queryText, List<Contact> choiceList) {
        if (choiceList == null || queryText == null) {
            return;
        }
        String upperQuery = queryText.toUpperCase();
        for (Contact c : choiceList) {
            String[] temp = c.sortKey.toUpperCase().split(" ");
            String firstLetters = "";
            String completeStr = "";
            for (int i = 0; i < temp.length; ++i) {
                if (DateTextUtil.isEmpty(temp[i])) {
                    continue;
                }
                firstLetters += temp[i].charAt(0);
                completeStr += temp[i];
            }
            if (firstLetters.contains(upperQuery)) {
                result.add(c);
            } else if (c.displayName.contains(queryText)
                    || c.sortKey.contains(upperQuery)
                    || completeStr.contains(upperQuery)
                    || ContactSearchUtils.containsKeyword(c, queryText)) {
                result.add(c);
            }
        }
    }

    /**
     * For one package check, a fixed address is returned without any server call.
     */
    public static String buildInviteLink(long circleID, Context context) {
        if (AppInstalledUtil.isSafetexPackage(context)) {
            return "https://play.google.com/store/apps/details?id=ws.cysano.safetex";
        }
        // Draws random ids until InviteRecorder reports the id as unused for this user id.
        Random random = new SecureRandom();
        long inviteID = Math.abs(random.nextLong());
        UserProfile userProfile = AppState.getInstance().getAccount();
        int pwUserId = AppState.getInstance().getUserId();
        while (InviteRecorder.isInviteIdUsed(inviteID, pwUserId, context)) {
            inviteID = Math.abs(random.nextLong());
        }

        String result = "";
        Map<String, String> parameters = new HashMap<>();
        // Five values are packed into one slash-separated descriptor, sent as form field "r".
        String uid = String.format("kexinId:%s/userId:%s/inviteId:%s/circleId:%s/pwId:%s", userProfile.publicUserId + "", userProfile.userId + "", inviteID + "", circleID + "", pwUserId + "");
        // GroupState is used here only as a record holder; go by the assignments, not the field
        // names: public user id, user id, invite id, circle id and the user id from AppState.
        GroupState inviteItem = new GroupState();
        inviteItem.sessionId = userProfile.publicUserId;
        inviteItem.lastTime = userProfile.userId;
        inviteItem.startTime = inviteID;
        inviteItem.endTime = circleID;
        inviteItem.count = pwUserId;

        parameters.put("r", uid);
        try {
            // The base comes from the "cysano.web" system property, with a built-in fallback.
            // Protocol and IO errors are printed, and result then stays empty.
            result = HttpUtil.postForm(System.getProperty("cysano.web", "http://invite.example") + "/i/a/s", parameters);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The link is the text between the two markers; for example, "xcysano_beginABCcysano_endy"
        // gives "ABC". The invite is recorded only in this case; otherwise the raw response is
        // returned and nothing is saved.
        if (result != null && result.contains("cysano_begin") && result.contains("cysano_end")) {
            String link = result.substring(result.indexOf("cysano_begin") + "cysano_begin".length(), result.indexOf("cysano_end"));
            InviteRecorder.saveInvite(inviteItem, context);
            return link;
        }
        return result;
    }

    /**
     * Skips null contacts, contacts with a non-zero createdTime and contacts without numbers. A
     * contact with 3 numbers becomes 3 new contacts of one number each, copying only isLocal,
     * displayName and sortKey; a single-number contact is passed through as the same object.
     */
    public final List<Contact> expandMultiplePhones(List<Contact> contacts) {
        List<Contact> expandedList = new ArrayList<>();
        if (contacts == null || contacts.isEmpty()) {
            return expandedList;
        }
        for (Contact contact : contacts) {
            if (contact == null) {
                continue;
            }
            if (contact.createdTime != 0) {
                continue;
            }
            if (contact.numbers == null || contact.numbers.size() <= 0) {
                continue;
            }
            int phoneNumberSize = contact.numbers.size();
            if (phoneNumberSize > 1) {
                // one entry per phone number
                for (int i = 0; i < phoneNumberSize; ++i) {
                    Contact newContact = new Contact();
                    newContact.isLocal = contact.isLocal;
                    newContact.displayName = contact.displayName;
                    newContact.sortKey = contact.sortKey;
                    newContact.numbers.add(contact.numbers.get(i));
                    expandedList.add(newContact);
                }
            } else {
                expandedList.add(contact);
            }
        }
        return expandedList;
    }

    /**
     * True highlights the cursor-list tab and false the in-memory tab, by swapping backgrounds and
     * text colours.
     */
    public final void setTabState(boolean isDisplay) {
        int selectTextColor = getResources().getColor(R.color.title_blue);
        int unSelectTextColor = getResources().getColor(R.color.text_white);
        if (isDisplay) {
            hiddenTabButton.setBackgroundResource(R.drawable.friend_top_tab2);
            hiddenTabButton.setTextColor(unSelectTextColor);
            visibleTabButton.setBackgroundResource(R.drawable.friend_top_tab1_on);
            visibleTabButton.setTextColor(selectTextColor);
        } else {
            hiddenTabButton.setBackgroundResource(R.drawable.friend_top_tab2_on);
            hiddenTabButton.setTextColor(selectTextColor);
            visibleTabButton.setBackgroundResource(R.drawable.friend_top_tab1);
            visibleTabButton.setTextColor(unSelectTextColor);
        }
    }

    public static void refreshContacts(SelectPhoneActivity activity) {
        activity.clearState();
    }

    /**
     * The static accessors below let the handler classes built with this activity read its fields
     * and helpers.
     */
    public static LinearLayout getHintLayout(SelectPhoneActivity activity) {
        return activity.hintLayout;
    }

    public static SelectContactsAdapter getContactAdapter(SelectPhoneActivity activity) {
        return activity.contactAdapter;
    }

    public static FilterQueryProvider getQueryProvider(SelectPhoneActivity activity) {
        return activity.queryProvider;
    }

    public static boolean isVisibleMode(SelectPhoneActivity activity) {
        return activity.visibleMode;
    }

    public static ListView getContactsListView(SelectPhoneActivity activity) {
        return activity.contactsListView;
    }

    public static ContactCursorAdapter getCursorAdapter(SelectPhoneActivity activity) {
        return activity.cursorAdapter;
    }

    public static ImageView getSearchImage(SelectPhoneActivity activity) {
        return activity.searchImage;
    }

    public static int getSelectedCount(SelectPhoneActivity activity) {
        return activity.selectedCount;
    }

    public static LoadingDialog getProgressDialog(SelectPhoneActivity activity) {
        return activity.progressDialog;
    }

    public static long getShareCircleId(SelectPhoneActivity activity) {
        return activity.shareCircleId;
    }

    public static List<Contact> getAllContacts(SelectPhoneActivity activity) {
        return activity.allContacts;
    }

    public static QuickAlphabeticBar getAlphabeticBar(SelectPhoneActivity activity) {
        return activity.alphabeticBar;
    }

    public static List<String> getPhones(SelectPhoneActivity activity) {
        return activity.phones;
    }

    public static String[] getPhoneArray(SelectPhoneActivity activity, int size) {
        return activity.buildPhoneArray(size);
    }

    public static List<String> getNames(SelectPhoneActivity activity) {
        return activity.names;
    }

    public static List<String> getAltPhones(SelectPhoneActivity activity) {
        return activity.altPhones;
    }

    public static String[] getNameArray(SelectPhoneActivity activity, int size) {
        return activity.buildNameArray(size);
    }

    public static List<String> getAltNames(SelectPhoneActivity activity) {
        return activity.altNames;
    }
}
