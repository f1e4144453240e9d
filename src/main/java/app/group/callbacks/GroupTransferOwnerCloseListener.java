/*
 * Click listener that closes GroupTransferOwnerActivity by calling finish on it, whatever view was
 * clicked; the view argument is never read.
 */
package app.group.callbacks;

import android.view.View;

import ws.cysano.im.ui.group.GroupTransferOwnerActivity;

/**
 * Click listener that closes the screen.
 */
public class GroupTransferOwnerCloseListener implements View.OnClickListener {
    public final GroupTransferOwnerActivity activity;

    public GroupTransferOwnerCloseListener(GroupTransferOwnerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
