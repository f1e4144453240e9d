/*
 * On a row click, returns the tapped contact's first phone number, normalized by `DialToContact`,
 * as the `phoneNumber` extra with `RESULT_OK`, then closes the screen.
 */
package app.contacts.listener;

import static android.app.Activity.RESULT_OK;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import app.choose.list.ChooseItem.ContactItem;

import ws.cysano.im.ui.contacts.private_number.DialToContact;

public class DialToClickListener implements OnClickListener {

    public final DialToContact contact;

    public DialToClickListener(DialToContact contact) {
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {
        ContactItem item = (ContactItem) v.getTag();
        int type = item.type;
        // Only the first number is taken; the row's tag must be a `ContactItem` with at least one
        // number.
        String number = DialToContact.normalizePhoneNumber(contact, item.contact.numbers.get(0).number);
        Intent intent = new Intent();
        intent.putExtra("phoneNumber", number);
        contact.setResult(RESULT_OK, intent);
        contact.finish();
    }
}
