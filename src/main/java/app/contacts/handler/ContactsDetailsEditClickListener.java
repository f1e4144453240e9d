/*
 * Starts a MoveContactThread from ContactsDetailsShowActivity1 with the stored toHidden and
 * fromType and false as the third argument. It reuses the activity's loading dialog when one
 * exists.
 */
package app.contacts.handler;

import static ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1.getLoadingDialog;
import static ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1.setLoadingDialog;
import static ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1.setSendFlag;

import android.view.View;

import app.util.ClickGuard;
import app.util.LoadingDialog;
import ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1;

/**
 * Clears the send flag, shows a loading dialog that cannot be cancelled, and starts MoveContactThread.
 */
public class ContactsDetailsEditClickListener implements View.OnClickListener {
	public final ContactsDetailsShowActivity1 activity;
	public final boolean toHidden;
	public final int fromType;

	public ContactsDetailsEditClickListener(
			ContactsDetailsShowActivity1 contactsDetailsShowActivity, boolean toHidden, int fromType) {
		this.activity = contactsDetailsShowActivity;
		this.toHidden = toHidden;
		this.fromType = fromType;
	}

	@Override
	public void onClick(View v) {
		if (ClickGuard.isDoubleClick()) return;
		setSendFlag(activity, false);
		// A dialog is created only when none is stored. ContactsDetailsHandler's -2, -1 and 1365
		// branches dismiss it and set it back to null, so a later click builds a new one.
		if (getLoadingDialog(activity) == null) {
			setLoadingDialog(activity, new LoadingDialog(activity));
			getLoadingDialog(activity).setCancelable(false);
		}
		getLoadingDialog(activity).show();
		// The thread starts after show(), so the dialog is visible before the work begins.
		activity.new MoveContactThread(toHidden, fromType, false).start();
	}
}
