/*
 * Flips a contact's checked state when its row is tapped. The contact comes from the row
 * checkbox's tag, the new state is stored in the adapter by contact id, and the checkbox icon is
 * redrawn.
 */
package app.telvivex.select;

import android.view.View;
import android.widget.ImageView;

import app.choose.list.ChooseItem;

import ws.cysano.sentry.R;

public class SelectContactsClickListener implements View.OnClickListener {

    public final ContactSelectAdapter adapter;

    public SelectContactsClickListener(ContactSelectAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        ImageView checkBox = (ImageView) v.findViewById(R.id.select_contacts_item_select_checkbox);
        // Relies on the checkbox being tagged with a ContactItem; any other tag throws
        // ClassCastException.
        ChooseItem.ContactItem contactItem = (ChooseItem.ContactItem) checkBox.getTag();
        boolean checked = !adapter.isChecked(contactItem);
        ContactSelectAdapter.getCheckedStates(adapter).put(contactItem.id, checked);
        adapter.updateCheckIcon(checkBox, checked);
    }
}
