/*
 * On a list item click, opens `ContactsDetailsEditActivity1` for the chosen contact. It passes the
 * contact id and the number being added, plus a `contacts_from` flag taken from the item type,
 * then closes this screen.
 */
package app.contacts.listener;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import app.choose.list.ChooseItem.ContactItem;
import app.contacts.adapter2.AddNumberContactAdapter.AddNumberViewHolder;

import ws.cysano.im.ui.contacts.ContactsDetailsEditActivity1;
import ws.cysano.im.ui.contacts.private_number.AddNumberToContact;

public class NumberItemClickListener implements OnItemClickListener {

    public final AddNumberToContact contact;

    public NumberItemClickListener(AddNumberToContact contact) {
        this.contact = contact;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(contact, ContactsDetailsEditActivity1.class);
        AddNumberViewHolder holder = (AddNumberViewHolder) view.getTag();
        // Rows without a view holder tag are ignored, and nothing is started.
        if (holder != null) {
            // The `ContactItem` is read from the avatar view's tag, not from the row's tag.
            ContactItem itemContact = (ContactItem) holder.avatarView.getTag();
            int type = itemContact.type;
            intent.putExtra("contacts_id", itemContact.contact.contactId);
            intent.putExtra("number", AddNumberToContact.getNumber(contact));
            // Type 2 sends `contacts_from` as true and type 3 as false; any other type sends no
            // `contacts_from` extra.
            if (2 == type) {
                intent.putExtra("contacts_from", true);
            } else if (3 == type) {
                intent.putExtra("contacts_from", false);
            }
            contact.startActivity(intent);
            // The screen finishes right after starting the editor, so going back does not return
            // here.
            contact.finish();
        }
    }
}
