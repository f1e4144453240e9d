/*
 * Returns the tapped contact to the caller. The view's tag supplies the contact, and its first
 * number is normalized. The result Intent carries that number as "phoneNumber" with RESULT_OK
 * before the activity finishes.
 */
package app.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.choose.list.ChooseItem;

import ws.cysano.im.ui.chat.ChooseChatContactsActivity;

public class ContactClickListener implements View.OnClickListener {

	public final ChooseChatContactsActivity activity;

	public ContactClickListener(ChooseChatContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The tag must be a ContactItem with at least one number; otherwise the cast or get(0)
		// throws.
		ChooseItem.ContactItem item = (ChooseItem.ContactItem) (v.getTag());
		int pos = item.position;
		String number = ChooseChatContactsActivity.callNormalizePhone(activity, item.contact.numbers.get(0).number);

		Intent data = new Intent();
		data.putExtra("phoneNumber", number);

		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}

}
