/*
 * Handler for GroupTransferOwnerActivity that passes every message to the base
 * Handler.handleMessage, which does nothing, so no message changes the screen.
 */
package app.group.callbacks;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.group.GroupTransferOwnerActivity;

/**
 * Handler for transfer owner callbacks.
 */
public class GroupTransferOwnerHandler extends Handler {
    public final GroupTransferOwnerActivity activity;

    public GroupTransferOwnerHandler(GroupTransferOwnerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
