/*
 * Broadcast receiver for GroupTransferOwnerActivity whose onReceive ignores every intent, whatever
 * its action, so nothing on the screen changes; the stored activity is never read.
 */
package app.group.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ws.cysano.im.ui.group.GroupTransferOwnerActivity;

/**
 * BroadcastReceiver for transfer owner updates.
 */
public class GroupTransferOwnerReceiver extends BroadcastReceiver {
    public final GroupTransferOwnerActivity activity;

    public GroupTransferOwnerReceiver(GroupTransferOwnerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // No-op.
    }
}
