/*
 * Handler bound to a GroupActivity that reacts only to message code 23, refreshing the header
 * visibility and then reloading the circle list; every other message is dropped without effect.
 */
package app.group.callbacks;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.group.GroupActivity;

/**
 * Handler for GroupActivity messages.
 */
public class GroupActivityHandler extends Handler {
    public final GroupActivity activity;

    public GroupActivityHandler(GroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 23) {
            return;
        }

        GroupActivity.refreshHeaderVisibility(this.activity);
        GroupActivity.reloadCircleList(this.activity);
    }
}
