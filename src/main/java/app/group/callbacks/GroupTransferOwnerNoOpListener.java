/*
 * Click listener for GroupTransferOwnerActivity whose onClick ignores both the click and the view;
 * it only holds a reference to the activity.
 */
package app.group.callbacks;

import android.view.View;

import ws.cysano.im.ui.group.GroupTransferOwnerActivity;

/**
 * Click listener that does nothing.
 */
public class GroupTransferOwnerNoOpListener implements View.OnClickListener {
    public final GroupTransferOwnerActivity activity;

    public GroupTransferOwnerNoOpListener(GroupTransferOwnerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // No-op.
    }
}
