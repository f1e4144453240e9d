/*
 * Small floating window for an incoming message from one user, whose id comes in the "userId"
 * intent extra. onCreate sizes and places the window, looks up the views and then reads the id.
 * View opens the single-friend chat for that id and closes. Close adds one to that friend's unread
 * count in AppState and closes.
 */
package ws.cysano.im.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.core.AppState;
import app.group.session.FriendManager;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class DialogMessageIn extends BaseActivity implements View.OnClickListener {
    public String userId;
    public Button closeButton;
    public Button viewButton;

    public TextView messageText;

    public AppState manager;
    public FriendManager friendManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat_message_dialog);

        Display d = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();

        // Window height is 26% and width 80% of the display; on a 1080x1920 portrait screen that
        // is 499 by 864 pixels. Alpha 0.9 makes it slightly translucent, and dimAmount 0 leaves
        // the screen behind undimmed.
        p.height = (int) (d.getHeight() * 0.26);
        p.width = (int) (d.getWidth() * 0.8);
        p.alpha = 0.9f;
        p.dimAmount = 0.0f;
        p.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        getWindow().setAttributes(p);
        // This sets the window gravity again after the attributes, replacing LEFT |
        // CENTER_VERTICAL, so the window ends up centered.
        getWindow().setGravity(Gravity.CENTER);

        initViews();
        readUserId();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_message_view_img: {
                Intent intent = new Intent(this, ChatListViewActivity.class);
                intent.putExtra("from", false);
                intent.putExtra("type", "singleFriend");
                // The user id goes in the "groupId" extra, and the type "singleFriend" marks it as
                // a one-to-one chat.
                intent.putExtra("groupId", userId);

                startActivity(intent);
                finish();
            }
            break;
            case R.id.dialog_message_close_img: {
                manager = AppState.getInstance();
                friendManager = manager.getFriends();
                // Long.parseLong throws NumberFormatException if the "userId" extra is absent or
                // not a number.
                Friend friend = friendManager.getFriendById(Long.parseLong(userId));
                if (friend != null) {
                    // Dismissing without viewing leaves the message counted as unread; an id with
                    // no matching friend is ignored.
                    friend.unReadMsg++;
                }
                finish();
            }

            break;
        }
    }

    public final void initViews() {
        closeButton = (Button) findViewById(R.id.dialog_message_close_img);
        closeButton.setOnClickListener(this);

        viewButton = (Button) findViewById(R.id.dialog_message_view_img);
        viewButton.setOnClickListener(this);

        messageText = (TextView) findViewById(R.id.dialog_message_text);
    }

    public final void readUserId() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
    }
}
