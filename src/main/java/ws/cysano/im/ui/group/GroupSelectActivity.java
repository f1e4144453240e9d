/*
 * Lists the user's groups from AppState so one can be picked, then either returns the choice to a
 * known caller or opens that group's chat. loadGroups rebuilds the filtered list and a new adapter
 * on each resume, and item clicks index into that same filtered list. A receiver for the
 * circle-delete broadcast lives from onCreate to onDestroy. Whichever branch a click takes, the
 * activity finishes afterwards.
 */
package ws.cysano.im.ui.group;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Iterator;

import app.group.session.ChatGroup2;
import app.group.session.ChatGroupList;
import app.core.AppState;
import app.group.callbacks.GroupSelectReceiver;
import app.group.callbacks.GroupSelectClickListener;
import app.contacts.picker.GroupSelectAdapter;
import app.broadcast.BroadcastActions;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.friends.MsgChooseFriendActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Group select activity.
 */
public class GroupSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    public Button backButton;
    public TextView emptyTextView;
    public GroupSelectAdapter adapter;
    public ListView listView;
    public ChatGroupList groupList;
    /**
     * Filled as a copy of groupList, so removing groups from it leaves the list held by AppState
     * untouched; its positions match the adapter's rows.
     */
    public ChatGroupList filteredGroups;
    public String fromPage; // calling page, e.g. ChatListViewActivity or ChatActivity
    public BroadcastReceiver receiver = new GroupSelectReceiver(this);
    public View.OnClickListener backClickListener = new GroupSelectClickListener(this);

    /**
     * Static forwarders to the reload and to the current groupList.
     */
    public static void refreshGroups(GroupSelectActivity activity) {
        activity.loadGroups();
    }

    public static ChatGroupList getGroupList(GroupSelectActivity activity) {
        return activity.groupList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.group_select);
        findViews();
        registerGroupReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        // Reloading before super.onResume makes the list current each time the screen comes back
        // to the front.
        loadGroups();
        super.onResume();
    }

    // load friendRelation to the view
    public final void loadGroups() {
        // fromPage is read again from the "from" extra on every load and decides which branch an
        // item click takes.
        fromPage = getIntent().getExtras().getString("from");

        groupList = AppState.getInstance().getFriendRelations();

        // With no groups, the empty text shows and the list below is rebuilt empty.
        emptyTextView.setVisibility(groupList.size() == 0 ? View.VISIBLE : View.GONE);
        filteredGroups = new ChatGroupList(this);
        filteredGroups.clear();
        filteredGroups.addAll(groupList);

        // drop groups without a positive creator id
        Iterator<ChatGroup2> it = filteredGroups.iterator();

        // Example: groups with creator ids 5, 0 and -1 leave only the group with 5.
        while (it.hasNext()) {
            ChatGroup2 group = it.next();

            if (group.creatorId <= 0) {
                it.remove();
            }
        }

        // A new adapter on each load replaces the old one, so the rows always match
        // filteredGroups.
        adapter = new GroupSelectAdapter(this, filteredGroups);
        listView.setAdapter(adapter);
    }

    public final void findViews() {
        backButton = (Button) findViewById(R.id.group_select_back_button);
        backButton.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.group_select_listView);
        listView.setOnItemClickListener(this);
        emptyTextView = (TextView) findViewById(R.id.none_group_tv);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes filteredGroups, the list the adapter shows, not groupList.
        ChatGroup2 group = filteredGroups.get(position);

        // get the current user id
        long groupOwnerId = AppState.getInstance().getAccount().userId;

        // known callers get the chosen group back as result, others open the group chat
        if ((fromPage != null) && (fromPage.equals("ShareActivity") || fromPage.equals("AlbumCameraActivity")
                || fromPage.equals("ChatListViewActivity") || fromPage.equals("PasswordDetalisActivity")
                || fromPage.equals("NewNoteActivity") || fromPage.equals("SyveViaShareActivity") || fromPage
                    .equals("ChatActivity"))) {
            // This intent is handed to setResult, not started; the caller reads its extras, with
            // "to" naming the page that asked.
            Intent msgChooseFriendIntent = new Intent(GroupSelectActivity.this, MsgChooseFriendActivity.class);

            msgChooseFriendIntent.putExtra("to", fromPage);
            // Ids travel as strings: a circleId of 42 becomes "42".
            msgChooseFriendIntent.putExtra("groupId", "" + group.circleId);
            msgChooseFriendIntent.putExtra("groupName", group.title);
            // groupOwnerId carries the current account's user id in both branches.
            msgChooseFriendIntent.putExtra("groupOwnerId", groupOwnerId);
            setResult(RESULT_OK, msgChooseFriendIntent);
        } else {
            // Any other caller gets the chat opened directly, with "from" set to false and
            // groupType 3.
            Intent chatListViewActivityIntent = new Intent(GroupSelectActivity.this, ChatListViewActivity.class);

            chatListViewActivityIntent.putExtra("from", false);
            chatListViewActivityIntent.putExtra("groupType", 3);
            chatListViewActivityIntent.putExtra("groupId", "" + group.circleId);
            chatListViewActivityIntent.putExtra("groupName", group.title);
            chatListViewActivityIntent.putExtra("groupOwnerId", groupOwnerId);
            startActivity(chatListViewActivityIntent);
        }

        // Both branches end here, so the picker leaves the back stack once a group is chosen.
        finish();
    }

    public final void registerGroupReceiver() {
        IntentFilter filter = new IntentFilter(BroadcastActions.actionDeleteCircle);

        // The matching unregister is in onDestroy.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // Only the back button is handled; other ids fall through to nothing.
        switch (viewId) {
        case R.id.group_select_back_button:
            finish();
            break;
        default:
            break;
        }
    }
}
