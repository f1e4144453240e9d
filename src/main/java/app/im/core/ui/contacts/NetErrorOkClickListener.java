package app.im.core.ui.contacts;

import android.view.View;

import ws.cysano.im.ui.contacts.ContactsActivity;

/**
 * OK of the contacts screen's update-error dialog: tries the server connection again.
 */
public class NetErrorOkClickListener implements View.OnClickListener {
	public final ContactsActivity activity;

	public NetErrorOkClickListener(ContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.reconnectServer();
	}
}
