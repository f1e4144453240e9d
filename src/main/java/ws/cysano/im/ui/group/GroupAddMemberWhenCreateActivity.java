/*
 * Lets the user pick members for a newly named circle from three sections built in order: friends
 * that pass the deleteFriendKey check, address-book contacts with at least one phone number, and
 * phone invite contacts. initViews must run before initData, which fills the shared items list,
 * records the friend and contact section sizes and builds the adapter; searches then filter that
 * list off the UI thread. Tapping done shows a blocking progress dialog and calls
 * ContactSearch.createGroup. submitGroupUsers turns checked friends into GroupContact records and
 * sends them with UpdateGroupUsers, or else starts the background runnable or finishes with the
 * new circle id. The public static accessors expose fields and methods to the handler, runnable,
 * watcher and listener objects built with this activity.
 */
package ws.cysano.im.ui.group;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import app.analytics.GaReporter;
import app.contact.data.Contact;
import app.contact.data.ContactPhone;
import app.contact.data.SystemContactsAccess;
import app.contact.search.ContactSearch;
import app.contacts.picker.MemberListAdapter;
import app.contacts.picker.MemberListAdapter.MemberItem;
import app.core.AppState;
import app.crypto.AesRsaCrypto;
import app.group.callbacks.GroupAddMemberWhenCreateDialogCallback;
import app.group.callbacks.GroupAddMemberWhenCreateFocusListener;
import app.group.callbacks.GroupAddMemberWhenCreateHandler;
import app.group.callbacks.GroupAddMemberWhenCreateLookupRunnable;
import app.group.callbacks.GroupAddMemberWhenCreateSearchWatcher;
import app.group.session.ChatGroup2;
import app.group.session.ChatGroupList;
import app.group.session.FriendManager;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.PhoneCallUtil;
import app.util.StringUtil;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstanceBase;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.JucoreAdp.Types.DataStructs.GroupContact;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.contacts.QuickAlphabeticBar;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Serves as the click listener for the back, done, search-cancel and unselect views, and as the
 * adapter's selection callback that shows or hides the tip bar.
 */
public class GroupAddMemberWhenCreateActivity extends BaseActivity implements View.OnClickListener, MemberListAdapter.MemberSelectionCallback {
    public EditText searchEdit;
    public ImageView searchCancelButton;
    public QuickAlphabeticBar quickAlphabeticBar;
    /**
     * Master list in display order: friend items first, then contact items, then local invite
     * items; an empty-query search hands this same list to the adapter, and clearAndReload empties
     * it before rebuilding.
     */
    public ArrayList<MemberListAdapter.MemberItem> items = new ArrayList<MemberListAdapter.MemberItem>();

    public Button backButton, doneButton;
    public LoadingDialog progressDialog;
    public ListView listView;
    public MemberListAdapter adapter;
    public RelativeLayout noFriendLayout, selectContactTipLayout;
    public View headerView;
    public LinearLayout searchHintLayout;
    public ImageView searchIcon;
    public ImageView unselectContactImgView;
    // 添加到Circle中的所有成员的ID的集合
    public List<Long> selectedUserIds = null;
    /**
     * Rebuilt from scratch on every submitGroupUsers call, so it holds only the friends resolved
     * in the latest submit.
     */
    public Vector<GroupContact> selectedContacts;
    /**
     * Returned to the caller as the NewCircleID intent extra when submitGroupUsers finishes
     * without members to send.
     */
    public long newCircleId;
    public String groupName;
    /**
     * Id of the first item; ids then run on without gaps through all three sections.
     */
    public final int startIndex = 0;
    /**
     * Number of friend items at the head of items; circleItemCount below counts the contact items
     * that follow them, and local invite items are counted by neither.
     */
    public int friendItemCount;
    public int circleItemCount;

    public ChatGroupList contactRepository;
    /**
     * Holds only the friends kept by addFriendItems, while friendList keeps the unfiltered list
     * that collectGroupContacts searches.
     */
    public app.group.session.FriendManager contactList;

    public AppState contactManager;
    public app.group.session.FriendManager friendList;

    public Jucore jucore;
    public IClientInstanceBase clientInstance;
    public MyClientInstCallback clientCallback;

    /**
     * Built during construction with a reference to this activity; onResume registers it with
     * clientCallback so client events reach it.
     */
    public Handler handler = new GroupAddMemberWhenCreateHandler(this);

    /**
     * Each startBackgroundTask call runs this on a new Thread, so it must not touch views
     * directly.
     */
    public Runnable backgroundTask = new GroupAddMemberWhenCreateLookupRunnable(this);

    public long[] groupUserIds;

    public long[] friendIds;

    public ChatGroup2 groupInfo;

    public TextWatcher searchWatcher = new GroupAddMemberWhenCreateSearchWatcher(this);

    public static String getGroupName(GroupAddMemberWhenCreateActivity activity) {
        return activity.groupName;
    }

    public static ChatGroupList getContactRepository(GroupAddMemberWhenCreateActivity activity) {
        return activity.contactRepository;
    }

    public static LoadingDialog getProgressDialog(GroupAddMemberWhenCreateActivity activity) {
        return activity.progressDialog;
    }

    public static Handler getHandler(GroupAddMemberWhenCreateActivity activity) {
        return activity.handler;
    }

    public static ImageView getSearchCancelButton(GroupAddMemberWhenCreateActivity activity) {
        return activity.searchCancelButton;
    }

    public static QuickAlphabeticBar getQuickAlphabeticBar(GroupAddMemberWhenCreateActivity activity) {
        return activity.quickAlphabeticBar;
    }

    public static ArrayList getItems(GroupAddMemberWhenCreateActivity activity) {
        return activity.items;
    }

    public static int getFriendItemCount(GroupAddMemberWhenCreateActivity activity) {
        return activity.friendItemCount;
    }

    public static ChatGroup2 getGroupInfo(GroupAddMemberWhenCreateActivity activity) {
        return activity.groupInfo;
    }

    public static int getCircleItemCount(GroupAddMemberWhenCreateActivity activity) {
        return activity.circleItemCount;
    }

    public static EditText getSearchEdit(GroupAddMemberWhenCreateActivity activity) {
        return activity.searchEdit;
    }

    public static LinearLayout getSearchHintLayout(GroupAddMemberWhenCreateActivity activity) {
        return activity.searchHintLayout;
    }

    public static ImageView getSearchIcon(GroupAddMemberWhenCreateActivity activity) {
        return activity.searchIcon;
    }

    public static long getNewCircleId(GroupAddMemberWhenCreateActivity activity) {
        return activity.newCircleId;
    }

    public static List getSelectedUserIds(GroupAddMemberWhenCreateActivity activity) {
        return activity.selectedUserIds;
    }

    public static long[] getFriendIds(GroupAddMemberWhenCreateActivity activity) {
        return activity.friendIds;
    }

    public static long[] getGroupUserIds(GroupAddMemberWhenCreateActivity activity) {
        return activity.groupUserIds;
    }

    public static MemberListAdapter getAdapter(GroupAddMemberWhenCreateActivity activity) {
        return activity.adapter;
    }

    /**
     * Each setter returns the value it stored, so a caller can assign and use it in one
     * expression.
     */
    public static long[] setGroupUserIds(GroupAddMemberWhenCreateActivity activity, long[] lArray) {
        activity.groupUserIds = lArray;
        return lArray;
    }

    public static ChatGroup2 setGroupInfo(GroupAddMemberWhenCreateActivity activity, ChatGroup2 groupInfo) {
        activity.groupInfo = groupInfo;
        return groupInfo;
    }

    public static long setNewCircleId(GroupAddMemberWhenCreateActivity activity, long newCircleId) {
        activity.newCircleId = newCircleId;
        return newCircleId;
    }

    /** The circle's member ids as read back from storage. */
    public static long[] setGroupInfoList(GroupAddMemberWhenCreateActivity activity, long[] lArray) {
        // Sets friendIds, not groupInfo, despite the method name.
        activity.friendIds = lArray;
        return lArray;
    }

    public static void dismissProgress(GroupAddMemberWhenCreateActivity activity, LoadingDialog progressDialog) {
        activity.dismissProgress(progressDialog);
    }

    public static void searchContacts(GroupAddMemberWhenCreateActivity activity, String queryText) {
        activity.searchContacts(queryText);
    }

    public static void clearAndReload(GroupAddMemberWhenCreateActivity activity) {
        activity.clearAndReload();
    }

    public static void sendInviteSms(GroupAddMemberWhenCreateActivity activity, String squery) {
        activity.sendInviteSms(squery);
    }

    public static void submitGroupUsers(GroupAddMemberWhenCreateActivity activity) {
        activity.submitGroupUsers();
    }

    public static void startBackgroundTask(GroupAddMemberWhenCreateActivity activity) {
        activity.startBackgroundTask();
    }

    /**
     * No guard against overlapping runs: repeated calls start one thread each.
     */
    public final void startBackgroundTask() {
        new Thread(backgroundTask).start();
    }

    private SearchContactsTask searchTask;

    /**
     * resultPositions is written in doInBackground and read in onPostExecute; AsyncTask makes
     * writes from the background step visible to the UI-thread callback.
     */
    private class SearchContactsTask extends AsyncTask<String, Void, ArrayList<MemberListAdapter.MemberItem>> {
        public int[] resultPositions;

        @Override
        public ArrayList<MemberListAdapter.MemberItem> doInBackground(String... params) {
            ArrayList<MemberListAdapter.MemberItem> resultItems = new ArrayList<MemberListAdapter.MemberItem>();
            // An empty query copies every item and reuses the stored section sizes, so the adapter
            // shows the same layout as the unfiltered list.
            if (params[0] == null || (params[0].equals(""))) {
                resultItems.addAll(items);
                resultPositions = new int[2];
                resultPositions[0] = friendItemCount;
                resultPositions[1] = circleItemCount;
            } else {
                // filterContacts fills resultItems from items and returns the section sizes,
                // element 0 for friends and element 1 for contacts, in the order updateItems takes
                // them.
                resultPositions = ContactSearch.filterContacts(resultItems, params[0], items);
            }
            return resultItems;
        }

        @Override
        public void onPostExecute(ArrayList<MemberListAdapter.MemberItem> result) {
            // Runs only when the task was not cancelled; a task cancelled by a newer search gets
            // onCancelled instead, so a stale result never replaces a newer one.
            adapter.updateItems(result, resultPositions[0], resultPositions[1], quickAlphabeticBar);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.group_add_member);
        // initViews comes first because initData hands listView, quickAlphabeticBar and
        // noFriendLayout to the adapter and empty-state logic.
        initViews();
        initData();
        checkContactPermission();
    }

    @Override
    public void onDestroy() {
        // The progress dialog is dismissed before super.onDestroy so a still-showing dialog is not
        // left attached to a finishing window.
        adapter.releaseLoaders();
        dismissProgress(progressDialog);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes everything onResume registers, so each pause and resume pair leaves exactly one
        // watcher and one client callback in place.
        jucore.unRegistInstCallback();
        searchEdit.removeTextChangedListener(searchWatcher);
        adapter.pauseLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The alphabet bar is rebound to the list on every resume, and its height setting is
        // refreshed from its current measured height.
        quickAlphabeticBar.init(this);
        quickAlphabeticBar.setListView(listView);
        quickAlphabeticBar.setHight(quickAlphabeticBar.getHeight());
        searchEdit.addTextChangedListener(searchWatcher);
        clientCallback.registHandler(handler);
        jucore.registInstCallback(clientCallback);
        adapter.resumeLoading();
    }

    public final void clearAndReload() {
        // items must be cleared first because initData only appends; the old adapter's loaders are
        // released before initData replaces the adapter. initData also recreates selectedUserIds
        // and clientCallback.
        items.clear();
        adapter.releaseLoaders();
        initData();
    }

    public final void checkContactPermission() {
        // Requests READ_CONTACTS; the outcome is handled by
        // GroupAddMemberWhenCreateDialogCallback, not here.
        requestPermission("GroupAddMemberWhenCreateActivity", "contact", true, new String[]{"android.permission.READ_CONTACTS"},
                new GroupAddMemberWhenCreateDialogCallback(this));
    }

    public final void dismissProgress(LoadingDialog progressDialog) {
        // Checks for null and for a showing dialog so it can be called at any time, including from
        // onDestroy before the dialog was ever shown.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View buttonView) {
        switch (buttonView.getId()) {
            case R.id.group_add_member_back_button:
                finish();
                break;

            case R.id.group_add_member_done_btn:
                // With no group name the done button does nothing; a showing dialog means a create
                // is already pending, so a second tap returns early, and the dialog was made
                // non-cancelable in initViews.
                if (!StringUtil.isEmpty(groupName)) {
                    if (progressDialog.isShowing()) {
                        return;
                    } else {
                        progressDialog.show();
                    }
                    ContactSearch.createGroup(groupName);
                    // GA
                    GaReporter.logEventIfNotNull(this, "Friends", "\u65b0\u5efa\u5708\u5b50-\u6dfb\u52a0\u5b8c\u6210", null, 0l);
                }
                break;
            case R.id.contacts_search_cancel_btn:
                // Clearing the text notifies searchWatcher while it is registered, just as typed
                // input would.
                searchEdit.setText("");
                break;
            case R.id.unselect_contact_imgview:
                // Undoes every check mark, then hides the tip bar and removes the bottom space
                // that onSelectionCleared reserved for it.
                adapter.resetSelection();
                selectContactTipLayout.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)listView.getLayoutParams();
                params.bottomMargin = 0;
                listView.setLayoutParams(params);
                break;

        }
    }

    @SuppressWarnings("unchecked")
    public final void initData() {
        contactManager = AppState.getInstance(this);
        friendList = contactManager.getFriendList();
        contactRepository = contactManager.getChatGroupList();
        selectedUserIds = new ArrayList<Long>();
        jucore = Jucore.getInstance();
        clientInstance = jucore.getClientInstance();
        clientCallback = new MyClientInstCallback(this);

        // Example: 3 friends and 2 contacts with phones give friend ids 0 to 2, contact ids 3 and
        // 4, friendItemCount 3, circleItemCount 2, and local invite items starting at id 5.
        int endIndex = addFriendItems(startIndex);
        friendItemCount = items.size();
        endIndex = addGroupItems(endIndex);
        circleItemCount = items.size() - friendItemCount;

        endIndex = addLocalContactGroups(endIndex);

        adapter = new MemberListAdapter(getApplicationContext(), items, friendItemCount, circleItemCount, quickAlphabeticBar);
        adapter.setCallback(this);
        listView.setAdapter(adapter);

        // With nothing to show, the empty-state layout appears and the alphabet bar is hidden.
        if (items.isEmpty()) {
            noFriendLayout.setVisibility(View.VISIBLE);
            quickAlphabeticBar.setVisibility(View.GONE);
        }
        // Read last; a missing extra leaves groupName null, which makes the done button a no-op.
        groupName = getIntent().getStringExtra("NewGroupName");
    }

    public final void initViews() {
        backButton = (Button)findViewById(R.id.group_add_member_back_button);
        backButton.setOnClickListener(this);
        doneButton = (Button)findViewById(R.id.group_add_member_done_btn);
        doneButton.setOnClickListener(this);

        listView = (ListView)findViewById(R.id.group_add_member_listView);
        noFriendLayout = (RelativeLayout)findViewById(R.id.group_add_member_no_friend);
        progressDialog = new LoadingDialog(this);
        progressDialog.setCancelable(false);

        quickAlphabeticBar = (QuickAlphabeticBar)findViewById(R.id.quickAlphabeticBar1);

        // The search box lives in a list header, so ListView positions are one greater than
        // adapter positions.
        headerView = getLayoutInflater().inflate(R.layout.dial_contact_friend_head_search, null);
        searchEdit = (EditText)headerView.findViewById(R.id.contacts_search_edittext);
        searchCancelButton = (ImageView)headerView.findViewById(R.id.contacts_search_cancel_btn);
        searchCancelButton.setOnClickListener(this);
        listView.addHeaderView(headerView);
        searchHintLayout = (LinearLayout)headerView.findViewById(R.id.search_middle_hint_ll);
        searchIcon = (ImageView)headerView.findViewById(R.id.messages_search_imageview);

        // Cleared because searchHintLayout and searchIcon in the header stand in for the hint.
        searchEdit.setHint("");
        searchEdit.setOnFocusChangeListener(new GroupAddMemberWhenCreateFocusListener(this));

        selectContactTipLayout = (RelativeLayout)findViewById(R.id.select_contact_tip);
        unselectContactImgView = (ImageView)findViewById(R.id.unselect_contact_imgview);
        unselectContactImgView.setOnClickListener(this);
    }

    public final void sendInviteSms(String squery) {
        // Only the adapter's checked selection items are messaged; with none, no SMS is sent and
        // nothing is logged.
        ArrayList<MemberItem> selectionItems = adapter.getCheckedSelectionItems();
        if (selectionItems != null && !selectionItems.isEmpty()) {
            List<String> recipients = new ArrayList<String>();

            for (MemberItem item : selectionItems) {
                if (item != null) {
                    // Every non-null number of each contact becomes a recipient, so a contact with
                    // two numbers gets two messages and repeated numbers are not merged.
                    List<ContactPhone> cps = item.contact.numbers;
                    if ((cps != null) && !cps.isEmpty()) {
                        for (ContactPhone cp : cps) {
                            if (cp != null) {
                                recipients.add(cp.number);
                            }
                        }
                    }
                }
            }
            // squery is formatted into the invite_message_content string resource, so that
            // resource must take one format argument.
            PhoneCallUtil.sendGroupSms(this, recipients, String.format(getResources().getString(R.string.invite_message_content), squery));
            // GA for SMS circle invites
            GaReporter.logInstallOnce(this, "firstSendCircleInviteSMS_ga", "Circle",
                    "send_first_invite_sms_in_circle", null);
            // The logged count is the number of selected items, not the number of recipients.
            GaReporter.logEventIfNotNull(this, "Circle", "send_invite_sms_in_circle", null, selectionItems.size());
        }
    }

    public final void searchContacts(String squery) {
        if (searchTask != null) {
            // cancel(false) does not interrupt doInBackground; it only stops the old result from
            // being posted.
            searchTask.cancel(false);
        }
        if (StringUtil.isEmpty(squery)) {
            // Empty queries are handled on the UI thread by restoring the full list and stored
            // section sizes without starting a task.
            adapter.updateItems(items, friendItemCount, circleItemCount, quickAlphabeticBar);
        } else {
            searchTask = new SearchContactsTask();
            searchTask.execute(squery);
        }
    }

    public final void submitGroupUsers() {
        collectSelectedUserIds();
        selectedContacts = new Vector<GroupContact>();
        // An empty reserved array is sent together with its length, 0.
        long[] groupReserved = new long[0];
        collectGroupContacts(selectedContacts, groupReserved);

        // Checked friends found in friendList go straight to the client with the new circle's id
        // from groupInfo.
        if (selectedContacts.size() > 0) {
            clientInstance.UpdateGroupUsers(CmdCookieAndTag.getIncCmdCookie(), CmdCookieAndTag.getIncCmdTag(), groupInfo.circleId, selectedContacts, groupReserved,
                    groupReserved.length);
            Logger.debug("presetcircle", "updateGroupUser 000");
        } else {
            // Example: no friends resolved but 2 other items checked gives 2 - 0 = 2, so the
            // background task runs; with nothing checked the activity finishes with RESULT_OK and
            // the circle id.
            if (adapter.getCheckedTotal() - selectedContacts.size() > 0) {
                Logger.debug("presetcircle", "updateGroupUser 111");
                startBackgroundTask();
            } else {
                Logger.debug("presetcircle", "updateGroupUser 222");
                setResult(RESULT_OK, getIntent().putExtra("NewCircleID", newCircleId));
                finish();
            }
        }
    }

    public final void collectSelectedUserIds() {
        // Cleared first so that repeated submits do not pile up duplicate ids.
        selectedUserIds.clear();

        ArrayList<MemberItem> selectedHeaders = adapter.getCheckedHeaderItems();

        if (selectedHeaders != null && !selectedHeaders.isEmpty()) {
            for (MemberItem item : selectedHeaders) {
                if (item != null) {
                    // Reads friend.userId, so each checked header item must carry a friend.
                    selectedUserIds.add(item.friend.userId);
                }
            }
        }
    }

    @Override
    public void onSelectionReduced() {
        selectContactTipLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)listView.getLayoutParams();
        params.bottomMargin = 0;
        listView.setLayoutParams(params);
    }

    @Override
    public void onSelectionCleared() {
        selectContactTipLayout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)listView.getLayoutParams();
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.space_73);
        listView.setLayoutParams(params);
    }

    public final int addFriendItems(int startIndex) {
        // Returns the id the next section should start at, which is startIndex plus the number of
        // friend items added.
        int itemIndex = startIndex;

        FriendManager friends = new FriendManager();
        AesRsaCrypto ase = new AesRsaCrypto();
        if (friendList != null) {
            for (Friend friend : friendList) {
                if (friend == null) {
                    continue;
                }
                // Only friends for which deleteFriendKey returns true for their userId are kept;
                // the rest never appear in the list.
                boolean judgment = ase.deleteFriendKey(friend.userId);
                if (judgment) {
                    friends.add(friend);
                }
            }
        }
        this.contactList = friends;
        for (Friend friend : friends) {
            if (friend == null) {
                continue;
            }

            MemberItem item = new MemberItem();
            item.id = itemIndex;
            item.friend = friend;
            // Type 1 marks friend items, 2 address-book contacts and 3 local invite contacts, as
            // set in the three add methods.
            item.type = 1;
            items.add(item);
            itemIndex++;
        }

        return itemIndex;
    }

    public final int addGroupItems(int startIndex) {
        int itemIndex = startIndex;

        LinkedList<Contact> contacts = contactManager.getContactList();
        if ((null != contacts) && (!contacts.isEmpty())) {
            // Sorts the list returned by contactManager in place by the natural order of Contact.
            Collections.sort(contacts);
            for (Contact contact : contacts) {
                if (contact != null) {
                    List<ContactPhone> cps = contact.numbers;
                    // only contacts that have at least one phone number
                    if ((cps != null) && !cps.isEmpty()) {
                        MemberItem item = new MemberItem();
                        item.id = itemIndex;
                        item.contact = contact;
                        item.type = 2;
                        items.add(item);
                        itemIndex++;
                    }
                }
            }
        }
        return itemIndex;
    }

    public final int addLocalContactGroups(int startIndex) {
        int itemIndex = startIndex;

        // Invite contacts are sorted and added without the phone-number check applied to
        // address-book contacts.
        ArrayList<Contact> groups = SystemContactsAccess.getPhoneInviteDataByContact(getApplicationContext());
        if ((groups != null) && !groups.isEmpty()) {
            Collections.sort(groups);
            for (Contact group : groups) {
                MemberItem item = new MemberItem();
                item.id = itemIndex;
                item.contact = group;
                item.type = 3;
                items.add(item);
                itemIndex++;
            }
        }

        return itemIndex;
    }

    public void collectGroupContacts(Vector<GroupContact> groupUsers, long[] groupReserved) {
        // Does nothing with groupReserved; it only appends to groupUsers.
        if (selectedUserIds != null && selectedUserIds.size() > 0) {
            for (int k = 0; k < selectedUserIds.size(); k++) {
                long userId = selectedUserIds.get(k);
                // Looks up the unfiltered friendList, and ids with no match are skipped silently,
                // so groupUsers can end up smaller than selectedUserIds.
                Friend friend = friendList.findByUserId(userId);

                if (friend != null) {
                    GroupContact groupContact = new GroupContact();
                    groupContact.displayName = friend.nickName;
                    groupContact.publicUserId = friend.kID;
                    groupContact.userID = friend.userId;
                    groupUsers.add(groupContact);
                }
            }
        }
    }
}
