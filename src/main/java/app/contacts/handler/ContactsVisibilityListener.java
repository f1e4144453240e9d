/*
 * Shows the activity's lock view while the checkbox is checked. When it is unchecked, the view is
 * set to GONE, which removes it from layout so its space is freed rather than left blank.
 */
package app.contacts.handler;

import android.view.View;

import ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1;
import ws.cysano.im.ui.view.CMCheckBox;

public class ContactsVisibilityListener implements CMCheckBox.OnCheckedChangeListener {
	public final ContactsDetailsShowActivity1 activity;

	public ContactsVisibilityListener(ContactsDetailsShowActivity1 _act) {
		this.activity = _act;
	}

	@Override
	public void onCheckedChanged(CMCheckBox buttonView, boolean isChecked) {
		if (isChecked) {
			ContactsDetailsShowActivity1.getLockView(activity).setVisibility(View.VISIBLE);
		} else {
			ContactsDetailsShowActivity1.getLockView(activity).setVisibility(View.GONE);
		}
	}

}
