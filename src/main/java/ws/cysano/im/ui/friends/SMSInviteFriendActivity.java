/*
 * Lets the user pick contacts and invite them by SMS. initAdapter fills items with local
 * phone-number contacts as itemType 2 rows, one per number, followed by system invite contacts as
 * itemType 3 rows. It hands these rows to a ChooseItem adapter shown below a search header and
 * beside a QuickAlphabeticBar. searchContacts filters the rows on a background AsyncTask and
 * pushes the result back into the adapter. Pressing done with at least one selection shows a
 * loading dialog and runs inviteRunnable on a new thread. getContactPhones, getContactNames and
 * buildInviteLink give callers the selected numbers and names and the invite link text.
 */
package ws.cysano.im.ui.friends;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.analytics.GaReporter;
import app.telvivex.db.InviteRecorder;
import app.core.AppState;
import app.contact.data.Contact;
import app.contact.data.SystemContactsAccess;
import app.group.session.GroupState;
import app.group.session.HttpUtil;
import app.profile.UserProfile;
import app.ui.dialog2.CustomDialog;
import app.friend.listeners.ContactsPermissionCallback;
import app.friend.listeners.SmsInviteClearClickListener;
import app.friend.listeners.SmsInviteDeviceIdTask;
import app.friend.listeners.SmsInviteFocusListener;
import app.friend.listeners.SmsInviteMessageHandler;
import app.friend.listeners.SmsInviteSearchWatcher;
import app.choose.list.ChooseItem;
import app.base.core.ui.choose.search.ContactSearcher;
import app.util.AppInstalledUtil;
import app.util.ClickGuard;
import app.util.DateTextUtil;
import app.util.LoadingDialog;

import org.apache.http.client.ClientProtocolException;

import ws.cysano.im.ui.contacts.QuickAlphabeticBar;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class SMSInviteFriendActivity extends BaseActivity implements
        View.OnClickListener {

    public LinearLayout hintLayout;

    public ListView contactList;
    public ChooseItem adapter;
    public ArrayList<ChooseItem.ContactItem> items = new ArrayList<ChooseItem.ContactItem>();
    public Button doneButton;
    public ImageView cancelButton;
    public AutoCompleteTextView searchEdit;
    public LoadingDialog progressDialog;
    public Button backButton;
    public RelativeLayout searchLayout;
    /**
     * Position given to the next local contact row. After initAdapter it equals the number of
     * itemType 2 rows, and it is passed to the adapter and to the search as the row count.
     */
    public int nextIndex = 0;

    /**
     * Taken from the share_circle intent extra and set to 0 when the extra is absent.
     */
    public long shareCircleId = 0;
    public AppState manager = null;

    public View headerView;
    public SearchHolder searchHolder;
    public ImageView searchImage;
    public String searchText;
    public TextWatcher searchWatcher = new SmsInviteSearchWatcher(this);
    public QuickAlphabeticBar alphabeticBar;

    /**
     * Copied from the adapter when done is pressed, so getSelectedCount reports the count from
     * that press rather than a live value.
     */
    public int selectedCount;

    /**
     * These static helpers give code outside the activity access to its fields and steps.
     * reloadContacts clears the whole list and builds it again.
     */
    public static void reloadContacts(SMSInviteFriendActivity activity) {
        activity.clearAndInit();
    }

    public static LinearLayout getHintLayout(SMSInviteFriendActivity activity) {
        return activity.hintLayout;
    }

    public static LoadingDialog getProgressDialog(SMSInviteFriendActivity activity) {
        return activity.progressDialog;
    }

    public static int getSelectedCount(SMSInviteFriendActivity activity) {
        return activity.selectedCount;
    }

    public static ImageView getSearchImage(SMSInviteFriendActivity activity) {
        return activity.searchImage;
    }

    public static String getSearchText(SMSInviteFriendActivity activity) {
        return activity.searchText;
    }

    public static QuickAlphabeticBar getAlphabeticBar(SMSInviteFriendActivity activity) {
        return activity.alphabeticBar;
    }

    public static int getNextIndex(SMSInviteFriendActivity activity) {
        return activity.nextIndex;
    }

    public static ArrayList getItems(SMSInviteFriendActivity activity) {
        return activity.items;
    }

    public static ChooseItem getAdapter(SMSInviteFriendActivity activity) {
        return activity.adapter;
    }

    public static long getShareCircleId(SMSInviteFriendActivity activity) {
        return activity.shareCircleId;
    }

    public static String setSearchText(SMSInviteFriendActivity activity, String text) {
        activity.searchText = text;
        return text;
    }

    public static void startSearch(SMSInviteFriendActivity activity, String searchKey) {
        activity.searchContacts(searchKey);
    }

    /**
     * initViews must run before initAdapter, because the adapter is built with alphabeticBar and
     * set on contactList. The contacts permission is requested only after both have run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.smsinvitefriend_layout);
        initViews();
        initAdapter();
        checkContactsPermission();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The watcher is removed from searchEdit here and added back in onResume, so typing in
        // that field starts no search while the activity is paused.
        adapter.pause();
        searchEdit.removeTextChangedListener(searchWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.resume();
        alphabeticBar.init(this);
        alphabeticBar.setListView(contactList);
        contactList.setAdapter(adapter);

        // Row 0 is the search header added in initViews, so selecting 1 scrolls to the first
        // contact row.
        contactList.setSelection(1);
        adapter.notifyDataSetChanged();
        // A visible cancel button marks an active search, so the alphabetic bar is hidden.
        // updateEmptyState runs last and hides the bar again when there are no rows.
        if (cancelButton.getVisibility() == View.VISIBLE) {
            alphabeticBar.setVisibility(View.GONE);
        } else {
            alphabeticBar.setVisibility(View.VISIBLE);
        }
        // Passes the bar's current height to setHight. Before the first layout pass getHeight
        // returns 0.
        alphabeticBar.setHight(alphabeticBar.getHeight());
        searchEdit.addTextChangedListener(searchWatcher);
        updateEmptyState();
    }

    public final int countSelected() {
        return adapter.getSelectedCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 with RESULT_OK passes RESULT_OK on to this activity's caller and closes
        // the screen. Any other result leaves it open.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public final void initAdapter() {
        // Reads the circle id, then adds local contacts from nextIndex and system invite contacts
        // after them.
        shareCircleId = getIntent().getLongExtra("share_circle", 0L);
        manager = AppState.getInstance(this);
        // add local contact
        List<Contact> list = manager.getPhoneNumbers();
        nextIndex = addContacts(list, nextIndex);

        // The returned index is not stored, so nextIndex stays at the end of the local rows and
        // only those rows are counted.
        addLoadedContacts(nextIndex);

        // Each call builds a new adapter and a new LoadingDialog, so clearAndInit replaces both.
        adapter = new ChooseItem(this, items, nextIndex, alphabeticBar);
        contactList.setAdapter(adapter);

        // create the loading progressDialog
        progressDialog = new LoadingDialog(this);
    }

    public final void initViews() {
        // searchEdit and cancelButton come from the activity layout. The header's own edit text
        // and clear button, which use the same ids, are found inside headerView by SearchHolder.
        searchEdit = (AutoCompleteTextView) this.findViewById(R.id.contacts_search_edittext);
        doneButton = (Button) this.findViewById(R.id.select_contacts_done_button);
        doneButton.setOnClickListener(this);
        cancelButton = (ImageView) this.findViewById(R.id.contacts_search_cancel_btn);
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(this);

        headerView = getLayoutInflater().inflate(R.layout.dial_contact_friend_head_search, null);
        searchLayout = (RelativeLayout) headerView.findViewById(R.id.contacts_search_relativilayout);
        hintLayout = (LinearLayout) headerView.findViewById(R.id.search_middle_hint_ll);
        searchImage = (ImageView) headerView.findViewById(R.id.messages_search_imageview);

        contactList = (ListView) findViewById(R.id.contcats_listview);
        // Adding the header makes it row 0 of the list, ahead of every contact row.
        contactList.addHeaderView(headerView);
        searchHolder = new SearchHolder(headerView);
        // Both search fields share the single searchWatcher instance.
        searchHolder.editText.addTextChangedListener(searchWatcher);
        searchHolder.editText.setHint("");
        searchHolder.editText.setOnFocusChangeListener(new SmsInviteFocusListener(this));

        backButton = (Button) this.findViewById(R.id.top_back_button);
        backButton.setOnClickListener(this);

        alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.quickAlphabeticBar1);
    }

    public final void clearAndInit() {
        // Resets items and nextIndex first. Without this, initAdapter would append a second copy
        // of every contact and continue numbering from the old end.
        items.clear();
        nextIndex = 0;
        initAdapter();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // When ClickGuard reports a rapid click, the click is ignored for every button.
        if (ClickGuard.isRapidClick()) {
            return;
        }
        switch (vid) {
            case R.id.contacts_search_cancel_btn:
                searchEdit.setText("");
                break;
            case R.id.select_contacts_done_button:
                selectedCount = countSelected();
                // With nothing selected, a warning dialog is shown and no invite starts.
                if (selectedCount == 0) {
                    CustomDialog customDialog = new CustomDialog(this);
                    customDialog.setTitle(R.string.warning);
                    customDialog.showMessageResource(R.string.choose_contact_tip);
                    customDialog.showSingleButton(R.string.ok, null);
                    customDialog.show();
                    return;
                }

                GaReporter.logInstallOnce(
                        this,
                        "sMSInvite_ga",
                        "Invitation",
                        "invite_via_sms",
                        null);
                //show the progress circle
                progressDialog.show();
                // inviteRunnable runs off the main thread. The progress dialog shown just before
                // it is not dismissed in this method.
                new Thread(inviteRunnable).start();

                GaReporter.logEventIfNotNull(this, "Friends", "选择邀请联系人，点击对勾事件", null, 0);
                break;
            case R.id.top_back_button:
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * Asks the base class for READ_CONTACTS and passes a ContactsPermissionCallback bound to this
     * activity to handle the outcome.
     */
    public final void checkContactsPermission() {
        if (!requestPermission("SmsInviteFriendActivity",
                "contact",
                true,
                new String[]{Manifest.permission.READ_CONTACTS},
                new ContactsPermissionCallback(this))) {
            return;
        }
    }

    public final void updateEmptyState() {
        // Returns without changing anything if the list or any of the three views is not yet set.
        if (items == null || alphabeticBar == null || doneButton == null || searchLayout == null) {
            return;
        }
        // An empty list hides the search header, the alphabetic bar and the done button together,
        // and any rows show all three.
        if (items.size() == 0) {
            alphabeticBar.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
        } else {
            searchLayout.setVisibility(View.VISIBLE);
            alphabeticBar.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Filters items on a background thread and applies the result on the UI thread. count is
     * written in doInBackground and read in onPostExecute, which AsyncTask runs after it.
     */
    class ContactSearchTask extends AsyncTask<String, Void, ArrayList<ChooseItem.ContactItem>> {
        public int count = 0;

        public ContactSearchTask() {}

        @Override
        public ArrayList<ChooseItem.ContactItem> doInBackground(String... searchKey) {
            ArrayList<ChooseItem.ContactItem> filterItemList = new ArrayList<ChooseItem.ContactItem>();
            // A null or empty key copies every row and uses nextIndex as the count. Otherwise
            // ContactSearcher fills filterItemList and its return value becomes the count.
            if ((searchKey[0] != null) && !searchKey[0].equals("")) {
                count = ContactSearcher
                        .search(filterItemList, searchKey[0], items);
            } else {
                filterItemList.addAll(items);
                count = nextIndex;
            }
            return filterItemList;
        }

        @Override
        public void onPostExecute(ArrayList<ChooseItem.ContactItem> filterItemList) {
            // Runs on the UI thread. AsyncTask skips this step for a task that searchContacts has
            // cancelled.
            adapter.setSearchText(searchText);
            adapter.updateItems(filterItemList, count, alphabeticBar, true);
        }
    }

    /**************************************************************************
     * Inner Class
     ***************************************************************************/
    public class SearchHolder {
        public ImageView clearButton;
        public EditText editText;

        /**
         * Binds the header's edit text and clear button. The clear listener receives both this
         * holder and the outer activity.
         */
        public SearchHolder(View view) {
            editText = (EditText) view.findViewById(R.id.contacts_search_edittext);
            clearButton = (ImageView) view.findViewById(R.id.contacts_search_cancel_btn);
            clearButton.setOnClickListener(new SmsInviteClearClickListener(this,
                    SMSInviteFriendActivity.this));
        }
    }

    /**
     * Appends one itemType 2 row per phone number, numbering rows from startIndex and returning
     * the next free position. Contacts that are null or have no numbers are skipped, and a null or
     * empty list returns 0. For example, startIndex 0 with contact A holding two numbers and
     * contact B holding one gives rows 0 and 1 for A and row 2 for B, and returns 3.
     */
    public final int addContacts(List<Contact> lstContacts, int startIndex) {
        int index = startIndex;
        if (lstContacts == null || lstContacts.isEmpty()) {
            return 0;
        } else {
            // Sorts the caller's list in place using Contact's natural ordering.
            Collections.sort(lstContacts);
            for (Contact contact : lstContacts) {
                if (contact != null && contact.numbers != null && contact.numbers.size() > 0) {
                    int contactsCount = contact.numbers.size();
                    if (contactsCount > 1) {
                        // one list item per phone number of the contact
                        for (int j = 0; j < contactsCount; j++) {
                            // The copy carries a single number, so each row stands for one number
                            // while the original contact stays unchanged.
                            Contact tempContact = new Contact();
                            tempContact.isLocal = contact.isLocal;
                            tempContact.displayName = contact.displayName;
                            tempContact.sortKey = contact.sortKey;
                            tempContact.numbers.add(contact.numbers.get(j));

                            ChooseItem.ContactItem item = new ChooseItem.ContactItem();
                            item.position = index++;
                            item.contact = tempContact;
                            item.itemType = 2;
                            items.add(item);
                        }
                    } else {
                        ChooseItem.ContactItem item = new ChooseItem.ContactItem();
                        item.position = index++;
                        item.contact = contact;
                        item.itemType = 2;
                        items.add(item);
                    }
                }
            }
        }
        return index;
    }

    /**
     * Appends every system invite contact as an itemType 3 row, continuing positions from
     * startIndex, and returns the next free position. A null or empty result adds nothing and
     * returns startIndex unchanged.
     */
    public final int addLoadedContacts(int startIndex) {
        ArrayList<Contact> lstSyncContacts = SystemContactsAccess.getPhoneInviteData(getApplicationContext());
        if (lstSyncContacts != null && !lstSyncContacts.isEmpty()) {
            Collections.sort(lstSyncContacts);

            for (Contact contact : lstSyncContacts) {
                ChooseItem.ContactItem item = new ChooseItem.ContactItem();
                item.position = startIndex++;
                item.contact = contact;
                item.itemType = 3;
                items.add(item);
            }
        }
        return startIndex;
    }

    /**
     * The search task started most recently, kept so that the next search can cancel it.
     */
    private ContactSearchTask searchTask;

    public final void searchContacts(String searchKey) {
        // A search still running is cancelled: its result would replace the list shown now.
        if (searchTask != null) {
            searchTask.cancel(false);
        }
        // An empty key restores the full list at once, using nextIndex as the count and false as
        // the last flag.
        if (DateTextUtil.isEmpty(searchKey)) {
            adapter.updateItems(items, nextIndex, alphabeticBar, false);
        } else {
            searchTask = new ContactSearchTask();
            searchTask.execute(searchKey);
        }
    }

    /**
     * Both are created by the field initializers, before onCreate, and each holds this activity.
     */
    public Runnable inviteRunnable = new SmsInviteDeviceIdTask(this);
    public Handler inviteHandler = new SmsInviteMessageHandler(this);

    /**
     * When isPlayStoreBuild is true, returns a fixed store address without any network call.
     * Otherwise it draws random invite ids until InviteRecorder reports one unused for this user,
     * then posts the ids and waits on HttpUtil.postForm. Because it blocks on that call, it must
     * run off the main thread.
     */
    public static String buildInviteLink(long shareCircleId, Context context) {
        if (AppInstalledUtil.isPlayStoreBuild(context)) {
            return "https://play.google.com/store/apps/details?id=app.example.messenger";
        }

        Random random = new SecureRandom();
        long inviteId = Math.abs(random.nextLong());
        // Reads the signed-in account and the user id from the AppState singleton.
        UserProfile userProfile = AppState.getInstance().getAccount();
        int userId = AppState.getInstance().getUserId();

        while (InviteRecorder.isInviteIdUsed(inviteId, userId, context)) {
            inviteId = Math.abs(random.nextLong());
        }

        // Upload invite info to our server
        String urlRequest = System.getProperty("cysano.web", "http://invite-service.example") + "/i/a/s";
        Map<String, String> parameters = new HashMap<String, String>();

        String result = "";
        // Puts all five ids into one slash-separated string of name:value pairs, which is sent as
        // form field r.
        String parametersString = String.format("kexinId:%s/userId:%s/inviteId:%s/circleId:%s/pwId:%s",
                userProfile.publicUserId + "", userProfile.userId + "", inviteId + "", shareCircleId + "", userId + "");

        // The same values are kept in a GroupState that is recorded only after a marked response
        // arrives. An id from a failed request is therefore never recorded and can be drawn again.
        GroupState groupState = new GroupState();
        groupState.sessionId = userProfile.publicUserId;
        groupState.lastTime = userProfile.userId;
        groupState.startTime = inviteId;
        groupState.endTime = shareCircleId;
        groupState.count = userId;

        parameters.put("r", parametersString);

        // Network errors are printed and leave result as the empty string.
        try {
            result = HttpUtil.postForm(urlRequest, parameters);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // When both markers are present, the text between them is returned, so
        // xcysano_beginABCcysano_endy gives ABC. Otherwise the raw response, or the empty string,
        // is returned and nothing is recorded.
        if (result != null && result.contains("cysano_begin")
                && result.contains("cysano_end")) {
            result = result.substring(
                    result.indexOf("cysano_begin") + "cysano_begin".length(),
                    result.indexOf("cysano_end"));
            InviteRecorder.record(groupState, context);
        }

        return result;
    }

    public static String[] fetchContactPhones(SMSInviteFriendActivity smsInviteFriendActivity, int smsCount) {
        return smsInviteFriendActivity.getContactPhones(smsCount);
    }

    /**
     * Fills an array of smsCount slots from the selected rows in selection order and stops once
     * the array is full. Slots that are not filled stay null, and each selected row must hold at
     * least one number.
     */
    public final String[] getContactPhones(int smsCount) {
        String[] items = new String[smsCount];
        // get the selected contacts' phone
        ArrayList<ChooseItem.ContactItem> selectedItemContacts = adapter.getSelectedItems();
        if (selectedItemContacts != null && !selectedItemContacts.isEmpty()) {
            int pos = 0;
            for (ChooseItem.ContactItem contactItem : selectedItemContacts) {
                // only the first number of each contact is used
                items[pos++] = contactItem.contact.numbers.get(0).number;
                if (smsCount == pos) {
                    break;
                }
            }
        }
        return items;
    }

    public static String[] fetchContactNames(SMSInviteFriendActivity smsInviteFriendActivity, int smsCount) {
        return smsInviteFriendActivity.getContactNames(smsCount);
    }

    /**
     * Fills display names of the selected rows, in order, into smsCount slots. The loop does not
     * stop at smsCount, so smsCount must be at least the number of selected rows.
     */
    public final String[] getContactNames(int smsCount) {
        // get the selected contacts' name
        String[] items = new String[smsCount];
        ArrayList<ChooseItem.ContactItem> selectedItemContacts = adapter.getSelectedItems();
        if (selectedItemContacts != null && !selectedItemContacts.isEmpty()) {
            int pos = 0;
            for (ChooseItem.ContactItem contactItem : selectedItemContacts) {
                // get the contact name
                items[pos++] = contactItem.contact.displayName;
            }
        }
        return items;
    }

}
