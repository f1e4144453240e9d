/*
 * Starts a contact save on the edit screen when the save view is clicked. It marks the screen as
 * not loaded, shows a non-cancelable loading dialog, then starts the activity's MoveContactThread
 * with the stored hasMove and fromType and a false third argument.
 */
package app.contacts.handler;

import android.view.View;

import app.util.ClickGuard;
import app.util.LoadingDialog;
import ws.cysano.im.ui.contacts.ContactsDetailsEditActivity1;

public class ContactsDetailsEditSaveClickListener implements View.OnClickListener
{
    public final ContactsDetailsEditActivity1 activity;
    public final boolean hasMove;
    public final int fromType;

    public ContactsDetailsEditSaveClickListener(ContactsDetailsEditActivity1 activity, boolean hasMove, int fromType) {
        this.activity = activity;
        this.hasMove = hasMove;
        this.fromType = fromType;
    }

    @Override
    public void onClick(View view) {
        if (ClickGuard.isFastClick()) {
            return;
        }

        ContactsDetailsEditActivity1.setLoaded(activity, false);

        // The dialog is built once and reused until the edit handler dismisses it and sets it back
        // to null.
        if (ContactsDetailsEditActivity1.getSaveDialog(activity) == null) {
            ContactsDetailsEditActivity1.setSaveDialog(activity, new LoadingDialog(activity));
            ContactsDetailsEditActivity1.getSaveDialog(activity).setCancelable(false);
        }

        ContactsDetailsEditActivity1.getSaveDialog(activity).show();
        activity.new MoveContactThread(hasMove, fromType, false).start();
    }
}
