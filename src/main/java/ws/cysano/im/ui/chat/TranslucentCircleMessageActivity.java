/*
 * Choice screen for a circle: send a broadcast, open the circle's group chat, or cancel.
 * loadCircle reads the "circleId" extra, which is 0 when absent, and looks the circle up in
 * AppState's friend relations. Both chat buttons open ChatListViewActivity with the circle id as a
 * string, its title and the current account's record id as owner, then close. They differ only in
 * groupType: 1 for broadcast and 3 for group.
 */
package ws.cysano.im.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import app.core.AppState;
import app.group.session.ChatGroup2;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class TranslucentCircleMessageActivity extends BaseActivity implements View.OnClickListener {
    public Button broadcastButton;
    public Button groupButton;
    public Button cancelButton;

    public AppState manager;
    public ChatGroup2 circle;
    public long circleId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.circle_message);

        initViews();
        loadCircle();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;

        switch (v.getId()) {
            case R.id.circle_message_broadcast_button:
                intent = new Intent(this, ChatListViewActivity.class);
                intent.putExtra("from", false);
                intent.putExtra("groupType", 1);
                // Concatenating with "" turns the long circle id into the String the chat screen
                // receives as groupId.
                intent.putExtra("groupId", "" + circle.circleId);
                intent.putExtra("groupName", circle.title);
                intent.putExtra("groupOwnerId", manager.getAccount().recordId);
                startActivity(intent);
                finish();

                break;
            case R.id.circle_message_group_button:
                intent = new Intent(this, ChatListViewActivity.class);
                intent.putExtra("from", false);
                intent.putExtra("groupType", 3);
                intent.putExtra("groupId", "" + circle.circleId);
                intent.putExtra("groupName", circle.title);
                intent.putExtra("groupOwnerId", manager.getAccount().recordId);
                startActivity(intent);
                finish();

                break;
            case R.id.circle_message_cancel_button:
                finish();
                break;
        }
    }

    public final void initViews() {
        broadcastButton = (Button) findViewById(R.id.circle_message_broadcast_button);
        broadcastButton.setOnClickListener(this);

        groupButton = (Button) findViewById(R.id.circle_message_group_button);
        groupButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.circle_message_cancel_button);
        cancelButton.setOnClickListener(this);
    }

    public final void loadCircle() {
        Intent intent = getIntent();
        circleId = intent.getLongExtra("circleId", 0);

        // onClick reads manager for the account id and circle for its id and title, so loadCircle
        // must run before any button press; onCreate guarantees that order.
        manager = AppState.getInstance(this);
        circle = manager.getFriendRelations().findByCircleId(circleId);
    }
}
