/*
 * Lets the user call a friend, passed in the "friend" extra, by VoIP or by regular phone. Each
 * button closes the screen, except VoIP while offline, which shows an error dialog and keeps the
 * screen open.
 */
package ws.cysano.im.ui.friends;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import core.app.common.data.KexinData;
import core.app.common.ui.call.CallSession;
import app.lock.listeners.MessageDialog;
import app.util.PhoneCallUtil;
import app.util.StringUtil;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ChooseCallActivity extends BaseActivity implements View.OnClickListener {
    public String tag2 = "ChooseCallActivity";

    public Button voipCallButton;
    public Button regularCallButton;
    public Button cancelButton;

    /**
     * Read from the "friend" serializable extra. It is null if the extra is absent.
     */
    public Friend friend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.choosecall);

        bindButtons();

        loadFriendFromIntent();
    }

    public final void bindButtons() {
        voipCallButton = (Button) findViewById(R.id.call_choosetocall_voipcall);
        voipCallButton.setOnClickListener(this);

        regularCallButton = (Button) findViewById(R.id.call_choosetocall_regularcall);
        regularCallButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.call_choosetocall_cancel);
        cancelButton.setOnClickListener(this);
    }

    public final void loadFriendFromIntent() {
        friend = (Friend) getIntent().getSerializableExtra("friend");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.call_choosetocall_voipcall:
            // The call session is reset and set to this friend before the network check, so even
            // offline it holds this friend. The VoIP path calls friend.getName(), so it needs a
            // non-null friend.
            CallSession.reset();
            CallSession.setFriend(friend);
            if (KexinData.get(this).isNetworkConnected) {
                PhoneCallUtil.callVoip(
                        this,
                        friend,
                        friend.getName());
            } else {
                MessageDialog dialog = new MessageDialog(this);
                dialog.setTitle(R.string.net_error_title);
                dialog.setMessage(R.string.net_error2);
                dialog.setPositiveButton(R.string.ok, null);
                dialog.show();
                // The screen stays open under the dialog, which finish() would tear down unseen.
                return;
            }

            finish();

            break;

        case R.id.call_choosetocall_regularcall:
            // A number is dialled only when the friend has one. The screen closes either way.
            if (friend != null && !StringUtil.isEmpty(friend.number)) {
                PhoneCallUtil.callPhone(this, friend.number);
            }

            finish();

            break;

        case R.id.call_choosetocall_cancel:
            finish();

            break;
        }
    }
}
