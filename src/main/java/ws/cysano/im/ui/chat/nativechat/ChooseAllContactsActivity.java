/*
 * Builds one flat list of chat targets for a contact-picking screen and keeps it in the static
 * selectedItems so the search screen can read it. loadItems appends four runs in fixed order:
 * friends, external relations, phone contacts from AppState and invite contacts from the system
 * store. It records the length of the first three runs so the adapter and onResume can find where
 * each run ends. Contacts with several numbers are split into one item per number. rebuildList,
 * reachable through reloadList, refills the list and sets a new adapter, and onActivityResult
 * opens an SMS or virtual chat for the contact the adapter reports as chosen.
 */
package ws.cysano.im.ui.chat.nativechat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import app.telvivex.db.TelviVexTableOperation;
import app.core.AppState;
import app.contact.data.Contact;
import app.contact.data.ContactPhone;
import app.contact.data.SystemContactsAccess;
import app.group.session.ChatGroup2;
import app.group.session.ChatGroupList;
import app.group.session.FriendManager;
import app.chat.adapter.ChooseContactsAdapter;
import app.chat.listener.ContactsSelectListener;
import app.ui.country.PhoneNumbers;
import app.util.PhoneCallUtil;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.contacts.QuickAlphabeticBar;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ChooseAllContactsActivity extends BaseActivity implements
        View.OnClickListener {

    public ListView contactsListView;
    public Button topLeftButton;
    public ChooseContactsAdapter contactsAdapter;
    public int userId;
    public AppState appState;
    public FriendManager friendList;
    public ChatGroupList externalContacts;
    public String phoneNumber;
    public RelativeLayout searchLayout;
    public View headerView;
    public QuickAlphabeticBar alphabeticBar;
    /**
     * Static and shared: ChooseAllContactsActivitySearchActivity reads this same list, and every
     * initData or rebuildList empties and refills it in place.
     */
    public static ArrayList<ContactListItem> selectedItems = new ArrayList<ContactListItem>();
    public boolean hasPermission;
    public int accountType;
    /**
     * Length of each run at the head of selectedItems; the invite run that follows has no count of
     * its own.
     */
    public int friendCount = 0;
    public int externalCount = 0;
    public int groupCount = 0;
    public FriendManager friends;

    public static void reloadList(ChooseAllContactsActivity activity) {
        activity.rebuildList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat_choose_all_contacts);
        initViews();
        initData();
        requestContactsPermission();
    }

    @Override
    public void onResume() {
        super.onResume();
        contactsAdapter.resumeLoading();
        // The bar is shown only when invite contacts follow the other items
        if (selectedItems.size() > friendCount + externalCount + groupCount) {
            // Example: 5 friends, 2 external and 10 phone items give a sum of 17, so the bar
            // appears only when the list holds an 18th item, which is an invite contact.
            alphabeticBar.init(this);
            alphabeticBar.setListView(contactsListView);
            alphabeticBar.setHight(alphabeticBar.getHeight());
            alphabeticBar.setVisibility(View.VISIBLE);
        } else {
            alphabeticBar.setVisibility(View.GONE);
        }
    }

    public final void initViews() {
        this.topLeftButton = (Button) findViewById(R.id.choose_all_contacts_top_left_btn);
        topLeftButton.setOnClickListener(this);
        contactsListView = (ListView) findViewById(R.id.choose_all_contacts_listview);

        alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.quickAlphabeticBar1);

        headerView = this.getLayoutInflater().inflate(
                R.layout.chat_choose_all_contacts_headview, null);

        searchLayout = (RelativeLayout) headerView
                .findViewById(R.id.messages_search_relativelayout);
        searchLayout.setOnClickListener(this);
        contactsListView.addHeaderView(headerView);
    }

    public final void initData() {
        appState = AppState.getInstance(this);
        userId = appState.getUserId();
        friendList = appState.getFriends();
        externalContacts = appState.getFriendRelations();
        hasPermission = PhoneCallUtil.isChinaCode(this);
        accountType = TelviVexTableOperation.countActiveNumbers(userId + "");
        this.friends = friendList;
        // Cleared because the static list survives from any earlier instance of this screen.
        selectedItems.clear();
        loadItems();
        // Counts are passed in the order friend, group, external, which differs from the order the
        // runs sit in the list.
        contactsAdapter = new ChooseContactsAdapter(this, selectedItems,
                friendCount, groupCount, externalCount, alphabeticBar, userId, accountType);
        contactsListView.setAdapter(contactsAdapter);
    }

    public final void loadItems() {
        int base = 0;
        int index = 0;
        // Each add method takes the running index and returns it advanced by the items it added,
        // so each count is the difference of two indices; the invite run's return value is not
        // kept.
        index = addFriendItems(index, selectedItems);
        friendCount = index - base;
        base = index;
        index = addExternalItems(index, selectedItems);
        externalCount = index - base;
        base = index;
        index = addGroupItems(index, selectedItems);
        groupCount = index - base;
        addLocalGroupItems(index, selectedItems);
    }

    public final void requestContactsPermission() {
        // Asks for READ_CONTACTS, passing a ContactsSelectListener that holds this activity.
        if (!requestPermission("ChooseAllContactsActivity", "contact", true, new String[]{"android.permission.READ_CONTACTS"}, new ContactsSelectListener(ChooseAllContactsActivity.this))) {

        }
    }

    /**
     * Same refill as initData without re-reading app state; a search screen holding allItems keeps
     * the same list object, now refilled.
     */
    public final void rebuildList() {
        selectedItems.clear();
        loadItems();
        contactsAdapter = new ChooseContactsAdapter(this, selectedItems,
                friendCount, groupCount, externalCount, alphabeticBar, userId, accountType);
        contactsListView.setAdapter(contactsAdapter);
    }

    /**
     * Adds one type 1 item per non-null friend, in the FriendManager's own order.
     */
    public final int addFriendItems(int base, ArrayList<ContactListItem> listItems) {
        for (Friend friend : friends) {
            if (friend == null) {
                continue;
            }
            ContactListItem item = new ContactListItem();
            base++;
            item.friend = friend;
            item.itemType = 1;
            listItems.add(item);
        }
        return base;
    }

    public final int addExternalItems(int base,
                                 ArrayList<ContactListItem> listItems) {

        // Adds one type 4 item per non-null relation entry.
        for (ChatGroup2 externalContact : externalContacts) {
            if (externalContact == null) {
                continue;
            }
            ContactListItem item = new ContactListItem();
            base++;
            item.externalContact = externalContact;
            item.itemType = 4;
            listItems.add(item);
        }
        return base;
    }

    public final int addGroupItems(int base, ArrayList<ContactListItem> listItems) {
        LinkedList<Contact> phoneNumbers = AppState.current()
                .getPhoneNumbers();
        if (phoneNumbers == null || phoneNumbers.isEmpty()) {
            return base;
        }
        // Sorts the list held by AppState in place, so that shared list stays sorted afterwards.
        Collections.sort(phoneNumbers);
        for (Contact rawContact : phoneNumbers) {
            if (rawContact == null) {
                continue;
            }
            // Contacts with a null or empty number list are skipped entirely.
            if (rawContact.numbers != null && rawContact.numbers.size() > 0) {
                int numberCount = rawContact.numbers.size();
                // Example: a contact with three numbers becomes three type 2 items sharing id,
                // name and sort key, each holding one of the numbers; a contact with one number is
                // added as it is, without a copy.
                if (numberCount > 1) {
                    for (int index = 0; index < numberCount; index++) {
                        // These copies do not carry photoId, unlike the invite copies below.
                        Contact newContact = new Contact();
                        newContact.contactId = rawContact.contactId;
                        newContact.isLocal = rawContact.isLocal;
                        newContact.displayName = rawContact.displayName;
                        newContact.sortKey = rawContact.sortKey;
                        newContact.numbers.add(rawContact.numbers.get(index));

                        ContactListItem item = new ContactListItem();
                        base++;
                        item.group = newContact;
                        item.itemType = 2;
                        listItems.add(item);
                    }

                } else {
                    ContactListItem item = new ContactListItem();
                    base++;
                    item.group = rawContact;
                    item.itemType = 2;
                    listItems.add(item);
                }
            }
        }
        return base;
    }

    public final int addLocalGroupItems(int base,
                                    ArrayList<ContactListItem> listItems) {
        // A null or empty result from SystemContactsAccess adds nothing and returns the index
        // unchanged.
        ArrayList<Contact> phoneAndEmailInviteData = SystemContactsAccess
                .getPhoneAndEmailInviteData(getApplicationContext());
        if (phoneAndEmailInviteData == null || phoneAndEmailInviteData.isEmpty()) {
            return base;
        }
        Collections.sort(phoneAndEmailInviteData);
        for (Contact rawContact : phoneAndEmailInviteData) {
            if (rawContact == null) {
                continue;
            }
            if (rawContact.numbers != null && rawContact.numbers.size() > 0) {
                int numberCount = rawContact.numbers.size();
                // Same per-number split as addGroupItems, but items are type 3 and the copies keep
                // photoId.
                if (numberCount > 1) {
                    for (int index = 0; index < numberCount; index++) {
                        Contact newContact = new Contact();
                        newContact.contactId = rawContact.contactId;
                        newContact.photoId = rawContact.photoId;
                        newContact.isLocal = rawContact.isLocal;
                        newContact.displayName = rawContact.displayName;
                        newContact.sortKey = rawContact.sortKey;
                        newContact.numbers.add(rawContact.numbers.get(index));

                        ContactListItem item = new ContactListItem();
                        base++;
                        item.group = newContact;
                        item.itemType = 3;
                        listItems.add(item);
                    }
                } else {
                    ContactListItem item = new ContactListItem();
                    base++;
                    item.group = rawContact;
                    item.itemType = 3;
                    listItems.add(item);
                }
            }
        }
        return base;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.choose_all_contacts_top_left_btn) {
            finish();
        } else if (id == R.id.messages_search_relativelayout) {
            // The search screen works from the static selectedItems filled here.
            Intent intent = new Intent(this,
                    ChooseAllContactsActivitySearchActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On request code 2 with RESULT_OK the contact comes from the adapter, not from the
        // returned intent, which only supplies phone_number.
        if (requestCode == 2
                && resultCode == RESULT_OK) {
            phoneNumber = data.getStringExtra("phone_number");
            final Contact group = contactsAdapter.getContactGroup();
            if (group != null) {
                final String name = group.getDisplayName(this);
                // With no phone_number returned, an SMS chat opens to the contact's first number.
                if (phoneNumber == null || "".equals(phoneNumber)) {
                    // Each contact item this class builds carries at least one number, so index 0
                    // exists for those.
                    ContactPhone number = group.numbers.get(0);
                    PhoneCallUtil.openSmsChat(ChooseAllContactsActivity.this,
                            "" + number.number);
                } else {
                    ContactPhone number;
                    number = group.numbers.get(0);
                    String sipNumber = number.number;
                    // With a phone_number, a chat opens only when the contact's first number
                    // passes isLocalNumber; otherwise nothing opens.
                    if (PhoneNumbers.isLocalNumber(sipNumber)) {
                        PhoneCallUtil.openVirtualChatWithName(ChooseAllContactsActivity.this, sipNumber, phoneNumber, name);
                    }

                }
            }
            // Finishes on any request-code-2 success, even when no contact was chosen.
            this.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static ArrayList<ContactListItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * One row of the list; itemType says which field is set: 1 friend, 4 externalContact, and 2
     * phone contact or 3 invite contact, both held in group.
     */
    public static class ContactListItem implements Serializable {
        public int itemType;
        public Contact group;
        public Friend friend;
        public ChatGroup2 externalContact;
    }

}
