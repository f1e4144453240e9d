/*
 * Click handler for one contact-field row on the edit screen: it removes the row or opens a type
 * picker whose callback writes back into the same row.
 */
package app.contacts.handler;

import android.view.View;
import android.widget.TextView;

import app.util.ClickGuard;
import ws.cysano.im.ui.contacts.ContactsDetailsEditActivity1;
import ws.cysano.sentry.R;

/**
 * Listener for phone field clicks.
 */
public class PhoneFieldClickListener implements View.OnClickListener {
    public final ContactsDetailsEditActivity1.ContactItem viewHolder;

    public PhoneFieldClickListener(ContactsDetailsEditActivity1.ContactItem viewHolder) {
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        // Checked before disabling, so a dropped fast click leaves the view enabled.
        if (ClickGuard.isFastClick()) return;
        // The view stays disabled only while the switch runs; it is re-enabled afterwards for
        // every ID, including unknown ones.
        v.setEnabled(false);
        switch (v.getId()) {
            case R.id.add_contact_item_mobile_Button:
                ContactsDetailsEditActivity1.removeItemFor(viewHolder.activity, viewHolder);
                break;
            case R.id.add_contact_item_mobile_textview:
                // PhoneSetCallback also updates labelId from the picked name and redraws the row.
                ContactsDetailsEditActivity1.showTypePickerFor(viewHolder.activity, viewHolder.type, new PhoneSetCallback(this), null);
                break;
            case R.id.add_contact_item_mobile_textview2:
                // Passes the view's current trimmed text where the label picker passes null;
                // NameSetCallback writes the choice to dateText.
                ContactsDetailsEditActivity1.showTypePickerFor(viewHolder.activity, viewHolder.type, new NameSetCallback(this), ((TextView) v).getText().toString().trim());
                break;
        }
        v.setEnabled(true);
    }
}
