/*
 * Finishes the group delete activity when a dialog is cancelled, such as by the back key or an
 * outside touch, so the screen closes along with it.
 */
package app.group.callbacks;

import android.content.DialogInterface;

import ws.cysano.im.ui.group.GroupDeleteAcitivity;

public class GroupDeleteCancelListener implements DialogInterface.OnCancelListener {

    public final GroupDeleteAcitivity activity;

    public GroupDeleteCancelListener(GroupDeleteAcitivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }

}
