/*
 * Lists the friends whose ids arrive as a comma-separated "ids" intent extra and opens a friend's
 * details page on tap. onCreate wires the views and then calls setupList. setupList takes the
 * FriendManager from AppState, resolves the ids through loadFriends and attaches an adapter over
 * the resulting list. Ids with no matching friend are dropped, so list rows line up directly with
 * the friends list.
 */
package ws.cysano.im.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.core.AppState;
import app.group.session.FriendManager;
import app.ui.choosefriend.FriendListAdapter;
import app.util.DateTextUtil;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.friends.FriendDetailsActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class InfoFriendListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    public Button backButton;
    public TextView titleText;
    public ListView friendListView;
    public FriendListAdapter friendAdapter;

    public FriendManager friendManager;
    public ArrayList<Friend> friends;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat_info_friendlist);

        initViews();
        setupList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_info_friendlist_top_back_button:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No header view is added, so the row position is the index into friends, the same list
        // the adapter shows.
        Friend friend = friends.get(position);
        if (friend != null) {
            Intent intent = new Intent(this, FriendDetailsActivity.class);
            intent.putExtra("friendUserId", friend.userId);
            startActivity(intent);
        }
    }

    public final void initViews() {
        backButton = (Button) findViewById(R.id.chat_info_friendlist_top_back_button);
        backButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.chat_info_friendlist_text);

        friendListView = (ListView) findViewById(R.id.chat_info_friendlist_listview);
        friendListView.setOnItemClickListener(this);
    }

    public final void setupList() {
        friendManager = AppState.getInstance().getFriends();

        loadFriends();
        // loadFriends always assigns a new list, so the adapter is set even when no id resolves,
        // and the list is then empty.
        if (friends != null) {
            friendAdapter = new FriendListAdapter(friends, this);
            friendListView.setAdapter(friendAdapter);
        }
    }

    public final void loadFriends() {
        Intent intent = getIntent();
        String ids = intent.getStringExtra("ids");

        friends = new ArrayList<Friend>();
        if (!DateTextUtil.isEmpty(ids)) {
            // For "12, 34,56" the pieces are "12", " 34" and "56", and trimming gives 12, 34 and
            // 56. A blank or non-numeric piece between commas makes Long.parseLong throw.
            String[] s = ids.split(",");

            for (int i = 0; i < s.length; i++) {
                long id = Long.parseLong(s[i].trim());
                Friend friend = friendManager.findFriend(id);
                // Unknown ids are skipped, so the list can be shorter than the number of ids.
                if (friend != null) {
                    friends.add(friend);
                }
            }
        }
    }
}
