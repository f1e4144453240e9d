package app.contacts.handler;

import android.content.DialogInterface;

import ws.cysano.im.ui.contacts.PullInContactsActivity;

/**
 * Listener that finishes the activity when the dialog is cancelled.
 */
public class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final PullInContactsActivity activity;

    public DialogCancelListener(PullInContactsActivity activity) {
        this.activity = activity;
    }

    /**
     * Cancelling by back or an outside touch closes the whole activity, not just the dialog.
     */
    @Override
    public void onCancel(DialogInterface arg0) {
        activity.finish();
    }
}
