/*
 * Searches the contact list built by ChooseAllContactsActivity and shows the matches in a
 * highlighting adapter. It borrows that screen's static list rather than copying it, so it must be
 * opened after that list is filled. SearchTask runs the matching in the background, friend items
 * first through searchFriends and then other contacts through ContactSearchHelper. On the UI
 * thread it pushes the result and its counts into the adapter unless the query field has become
 * empty. bindAdapter resets the view to an empty list.
 */
package ws.cysano.im.ui.chat.nativechat;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.core.AppState;
import app.profile.ProfileRecord;
import app.group.session.FriendManager;
import app.chat.adapter.ChooseContactsAdapter;
import app.chat.listener.ContactSearchWatcher;
import app.im.core.ui.chat.search.ContactSearchHelper;
import app.util.CompatStringUtil;
import app.util.DateTextUtil;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ChooseAllContactsActivitySearchActivity extends BaseActivity
        implements View.OnClickListener {

    public ListView resultListView;
    public ChooseContactsAdapter resultAdapter;
    public TextView cancelView;
    public EditText searchEdit;
    public ImageView clearButton;
    public TextWatcher searchWatcher = new ContactSearchWatcher(this);
    /**
     * Same object as ChooseAllContactsActivity.selectedItems, not a copy.
     */
    public ArrayList<ChooseAllContactsActivity.ContactListItem> allItems = null;
    public String query = "";
    public ProfileRecord contactSource;
    public AppState appConfig;
    public int userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat_activity_search);
        appConfig = AppState.getInstance(this);
        contactSource = appConfig.getCurrentUser();
        userId = appConfig.getUserId();
        // Without a current user the screen closes before any view is bound.
        if (contactSource == null) {
            finish();
            return;
        }
        initViews();
        loadItems();
    }

    public final void loadItems() {
        allItems = ChooseAllContactsActivity.getSelectedItems();
        bindAdapter();
    }

    public final void initViews() {

        resultListView = (ListView) findViewById(R.id.chat_search_listview);
        cancelView = (TextView) findViewById(R.id.messages_search_cancel_textview);
        cancelView.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.messages_search_edittext);
        searchEdit.addTextChangedListener(searchWatcher);
        clearButton = (ImageView) findViewById(R.id.messages_search_remove_imageview);
        clearButton.setOnClickListener(this);
    }

    public static void refreshResults(ChooseAllContactsActivitySearchActivity activity) {
        activity.bindAdapter();
    }

    /**
     * Installs a fresh empty adapter with every count at zero, so no rows appear until a search
     * posts results.
     */
    public final void bindAdapter() {
        resultAdapter = new ChooseContactsAdapter(this,
                new ArrayList<ChooseAllContactsActivity.ContactListItem>(), 0, 0, 0, userId);
        resultListView.setAdapter(resultAdapter);
        resultAdapter.setHighlightEnabled(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.messages_search_cancel_textview) {
            finish();
        } else if (id == R.id.messages_search_remove_imageview) {
            if (this.searchEdit != null) {
                // setText fires the attached text watcher like any other edit.
                this.searchEdit.setText("");
            }
        }
    }

    public static ArrayList getAllItems(
            ChooseAllContactsActivitySearchActivity acitivity) {
        return acitivity.allItems;
    }

    public static ChooseContactsAdapter getResultAdapter(
            ChooseAllContactsActivitySearchActivity searchActivity) {
        return searchActivity.resultAdapter;
    }

    public static int findFriends(ChooseAllContactsActivitySearchActivity activity,
            ArrayList list, String query) {
        return activity.searchFriends(list, query);
    }

    public class SearchTask
            extends
            AsyncTask<String, Void, ArrayList<ChooseAllContactsActivity.ContactListItem>> {
        /**
         * Counts from the last doInBackground run, read in onPostExecute on the UI thread.
         */
        public int groupCount = 0;
        public int friendCount = 0;

        @Override
        public ArrayList<ChooseAllContactsActivity.ContactListItem> doInBackground(
                String... queries) {
            ArrayList<ChooseAllContactsActivity.ContactListItem> result = new ArrayList<ChooseAllContactsActivity.ContactListItem>();
            // A null or empty query returns an empty list and leaves both counts as they were.
            if (queries[0] != null && !queries[0].equals("")) {
                friendCount = findFriends(ChooseAllContactsActivitySearchActivity.this, result, queries[0]);
                // Contact matches are appended after the friend matches in the same result list.
                groupCount = ContactSearchHelper.searchContacts(result,
                        queries[0], getAllItems(ChooseAllContactsActivitySearchActivity.this));
            }
            return result;
        }

        @Override
        public void onPostExecute(
                ArrayList<ChooseAllContactsActivity.ContactListItem> result) {
            // A search that ends after the field was cleared leaves the full list shown.
            if (DateTextUtil.isEmpty(query)) {
                return;
            }
            // Uses the activity's current query field, not the string the task ran with.
            ChooseAllContactsActivitySearchActivity.getResultAdapter(
                    ChooseAllContactsActivitySearchActivity.this).setSearchKey(
                    query);
            // Friends come first in the result, so friendCount and groupCount mark the two runs;
            // the third count is always zero here.
            ChooseAllContactsActivitySearchActivity.getResultAdapter(
                    ChooseAllContactsActivitySearchActivity.this).updateData(
                    result, friendCount, groupCount, 0);
        }
    }

    public final int searchFriends(
            ArrayList<ChooseAllContactsActivity.ContactListItem> items,
            String query) {
        FriendManager friendsMatched = new FriendManager();

        // The query is upper-cased; each friend's sortKey is compared to it directly, while the
        // name is compared as it stands.
        query = query.toUpperCase();
        if (query != null && !query.equals("")) {
            FriendManager friendsNotMatched = new FriendManager();
            for (ChooseAllContactsActivity.ContactListItem item : this.allItems) {
                if (item == null) {
                    continue;
                }
                if (1 != item.itemType) {
                    continue;
                }
                Friend friend = item.friend;
                if (friend == null) {
                    continue;
                }
                // A missing sortKey is filled in on the shared Friend object, so later searches
                // and the main list see it too.
                if (DateTextUtil.isEmpty(friend.sortKey)) {
                    friend.sortKey = CompatStringUtil.convertTextAlt(friend
                            .getName());
                }
                // Pass one: a substring of sortKey or name matches, and those friends are listed
                // first.
                if (friend.sortKey.contains(query) || friend.getName().contains(query)) {
                    friendsMatched.add(friend);
                } else {
                    friendsNotMatched.add(friend);
                }
            }
            // Pass two matches initials: query character i must equal the first letter of word i
            // of sortKey.
            for (Friend friend : friendsNotMatched) {
                String[] names = friend.sortKey.split(" ");
                // Example: sortKey "AB CD EF" matches the query "AC" and "ACE" but not "ACX"; a
                // four-letter query is skipped because there are only three words.
                if (names.length < query.length()) {
                    continue;
                }
                boolean match = true;
                for (int i = 0; i < query.length(); ++i) {
                    if (names[i].isEmpty() || query.charAt(i) != names[i].charAt(0)) {
                        match = false;
                        break;
                    }
                }
                if (match) {
                    friendsMatched.add(friend);
                }
            }
        }
        int friendCount = 0;
        // Each matched friend becomes a type 1 item; the returned count is how many were appended.
        for (Friend friend : friendsMatched) {
            if (friend == null) {
                continue;
            }
            ChooseAllContactsActivity.ContactListItem item = new ChooseAllContactsActivity.ContactListItem();
            friendCount++;
            item.friend = friend;
            item.itemType = 1;
            items.add(item);
        }
        return friendCount;
    }

}
