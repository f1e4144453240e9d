/*
 * Routes clicks on one contact-entry row to its activity. The label and value views each open a
 * picker whose callback writes back into this same row holder, and the remove button drops the
 * row; taps that ClickGuard reports as too fast are ignored.
 */
package app.contacts.handler;

import android.view.View;
import android.widget.TextView;

import app.util.ClickGuard;
import ws.cysano.im.ui.contacts.AddContactsActivity;
import ws.cysano.sentry.R;

public class AddContactClickListener implements View.OnClickListener {
	public final AddContactsActivity.ContactItem holder;

	public AddContactClickListener(AddContactsActivity.ContactItem _holder) {
		this.holder=_holder;
	}

	@Override
	public void onClick(final View v) {
		if (ClickGuard.isFastClick()) {
			return;
		}
		int item = v.getId();
		switch (item) {
		case R.id.add_contact_item_mobile_textview2:
			// The trimmed current value is passed as the preselected entry, while the label picker
			// below opens with none.
			String selected = ((TextView) v).getText().toString().trim();
			AddContactsActivity.showPickerOf(holder.activity, holder.type,
					new ContactPhoneCallback(this), selected);
			break;

		case R.id.add_contact_item_mobile_textview:
			AddContactsActivity.showPickerOf(holder.activity, holder.type,
					new ContactNameCallback(this), null);
			break;
		case R.id.add_contact_item_mobile_Button:
			AddContactsActivity.removeItemOf(holder.activity, holder);
			break;

		default:
			break;
		}
	}
}
