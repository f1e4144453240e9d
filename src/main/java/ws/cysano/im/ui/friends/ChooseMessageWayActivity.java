/*
 * Reuses the call-choice layout to let the user message a friend taken from the "friend" extra.
 * The first button opens an in-app chat and the second opens the SMS app. Each button closes the
 * screen, except the chat button while offline, which shows an error dialog and keeps the screen
 * open.
 */
package ws.cysano.im.ui.friends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import core.app.common.data.KexinData;
import app.lock.listeners.MessageDialog;
import app.util.PhoneCallUtil;
import app.util.StringUtil;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ChooseMessageWayActivity extends BaseActivity implements View.OnClickListener {
    public String tag3 = "ChooseCallActivity";
    public Button voipCallButton;
    public Button regularCallButton;
    public Button cancelButton;

    public Friend friend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.choosecall);
        bindButtons();
        loadFriendFromIntent();
    }

    public final void bindButtons() {
        voipCallButton = (Button) findViewById(R.id.call_choosetocall_voipcall);
        regularCallButton = (Button) findViewById(R.id.call_choosetocall_regularcall);
        cancelButton = (Button) findViewById(R.id.call_choosetocall_cancel);
        voipCallButton.setOnClickListener(this);
        regularCallButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public final void loadFriendFromIntent() {
        Intent intent = getIntent();
        // The friend is null when the extra is missing. Both message branches check for null
        // before using it.
        friend = (Friend) intent.getSerializableExtra("friend");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.call_choosetocall_voipcall:
            if (KexinData.get(this).isNetworkConnected) {
                // The chat opens only when the friend has a phone number, even though it is opened
                // by userId. Without a number, nothing opens but the screen still finishes.
                if (friend != null && !StringUtil.isEmpty(friend.number))
                    PhoneCallUtil.openGroupChat(this, friend.userId);
            } else {
                MessageDialog dialog = new MessageDialog(this);
                dialog.setTitle(R.string.net_error_title);
                dialog.setMessage(R.string.net_error2);
                // OK sits on the negative button here, while ChooseCallActivity uses the positive
                // one. Either way it only dismisses the dialog.
                dialog.setNegativeButton(R.string.ok, null);
                dialog.show();
                // The screen stays open under the dialog, which finish() would tear down unseen.
                return;
            }
            finish();
            break;
        case R.id.call_choosetocall_regularcall:
            if (friend != null && !StringUtil.isEmpty(friend.number))
                PhoneCallUtil.openSmsApp((Context) this, friend.number);
            finish();
            break;

        case R.id.call_choosetocall_cancel:
            finish();
            break;
        }
    }

}
