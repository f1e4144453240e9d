/*
 * Shows the friends held by AppState in a stretch list and lets the user open a friend's details
 * or leave. onCreate finds the list, builds a DialFriendAdapter, and binds the row click to this
 * activity. The adapter is handed a FriendDialClickListener for clicks inside rows. A row tap
 * opens FriendDetailsActivity with the friend's userId, and the two left title controls finish the
 * screen.
 */
package ws.cysano.im.ui.call;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import app.core.AppState;
import app.call.listeners.FriendDialClickListener;
import callhistory.adapter.DialFriendAdapter;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.friends.FriendDetailsActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.StretchListView;
import ws.cysano.sentry.R;

public class ChooseVoipDialFriendActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	public StretchListView friendListView;
	public DialFriendAdapter friendAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_choose_dial_friend);
		initViews();
		initAdapter();
		bindListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public final void initViews() {
		friendListView = (StretchListView) findViewById(R.id.friend_listView);
	}

	public final void initAdapter() {
		// clickListener is a field initializer, so it is already built when onCreate reaches this
		// line, even though it is declared further down.
		friendAdapter = new DialFriendAdapter(this, clickListener);
		friendListView.setAdapter(friendAdapter);
		friendListView.setDivider(null);
		// The friend list reaches the adapter only after the adapter is attached to the view.
		friendAdapter.getFriends(AppState.getInstance().getFriends());
	}

	public View.OnClickListener clickListener = new FriendDialClickListener(this);

	public final void bindListeners() {
		friendListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast expects every adapter item to be a Friend.
		Friend friend = (Friend) parent.getItemAtPosition(position);
		openFriendDetails(friend);
	}

	public final void openFriendDetails(Friend friend) {
		Intent intent = new Intent(this, FriendDetailsActivity.class);
		// A null friend starts nothing. The intent carries only the friend's userId.
		if (friend != null) {
			intent.putExtra("friendUserId", friend.userId);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_dial_friend_left_tv:
		// The left text and the left top layout both close the screen.
		case R.id.top_layout_left:
			finish();
			break;
		}

	}
}
