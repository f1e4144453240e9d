/*
 * Runs the same sequence as the save listener: it shows a reused non-cancelable loading dialog,
 * then starts MoveContactThread with hasMove, fromType and false. The difference is that it does
 * not reset the screen's loaded flag.
 */
package app.contacts.handler;

import android.view.View;

import app.util.ClickGuard;
import app.util.LoadingDialog;
import ws.cysano.im.ui.contacts.ContactsDetailsEditActivity1;

public class ContactsDetailsEditStartClickListener implements View.OnClickListener
{
    public final ContactsDetailsEditActivity1 activity;
    public final boolean hasMove;
    public final int fromType;

    public ContactsDetailsEditStartClickListener(ContactsDetailsEditActivity1 activity, boolean hasMove, int fromType) {
        this.activity = activity;
        this.hasMove = hasMove;
        this.fromType = fromType;
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }

        if (ContactsDetailsEditActivity1.getSaveDialog(activity) == null) {
            ContactsDetailsEditActivity1.setSaveDialog(activity, new LoadingDialog(activity));
            ContactsDetailsEditActivity1.getSaveDialog(activity).setCancelable(false);
        }

        // The dialog is shown before the thread starts, so it is already on screen before any
        // result message from that thread can reach the handler.
        ContactsDetailsEditActivity1.getSaveDialog(activity).show();
        activity.new MoveContactThread(hasMove, fromType, false).start();
    }
}
