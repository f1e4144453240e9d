/*
 * Handler that reacts only to message code 9, refreshing GroupRequestActivity's request list and
 * then hiding its loading dialog; every other message is ignored and leaves the dialog up.
 */
package app.group.callbacks;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.group.GroupRequestActivity;

/**
 * Handler for Group request messages.
 */
public class GroupRequestHandler extends Handler {
    public final GroupRequestActivity activity;

    public GroupRequestHandler(GroupRequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 9) {
            return;
        }

        GroupRequestActivity.refreshRequests(this.activity);
        GroupRequestActivity.hideLoadingDialog(this.activity);
    }
}
