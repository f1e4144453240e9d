/*
 * Toggles the selection of a hidden contact on each tap. It stores list position mapped to contact
 * id in the adapter's selectedItems map, and enables the move and delete buttons whenever any item
 * is selected.
 */
package app.contacts.handler;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import app.contacts.adapter.HiddenContactsAdapter;
import ws.cysano.im.ui.contacts.EditHiddenContactsActivity;
import ws.cysano.sentry.R;

public class EditHiddenContactsItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    public final EditHiddenContactsActivity activity;

    public EditHiddenContactsItemClickListener(EditHiddenContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's tag must be a HiddenContactsAdapter.ViewHolder, which supplies both the
        // check image and the contact id.
        HiddenContactsAdapter.ViewHolder holder = (HiddenContactsAdapter.ViewHolder) view.getTag();
        ImageView checkBox = holder.checkView;
        long contactId = holder.contactId;
        boolean isSelected = EditHiddenContactsActivity.getAdapter(activity).selectedItems.containsKey(position);
        // The count is read before the change, so 5 means the limit was already full and 4 means
        // this tap fills it.
        int count = EditHiddenContactsActivity.getAdapter(activity).selectedItems.size();
        // At most five items can be selected; the list is refreshed whenever that limit is reached or left
        if (isSelected) {
            checkBox.setBackgroundResource(R.drawable.circle_check);
            EditHiddenContactsActivity.getAdapter(activity).selectedItems.remove(position);
            // Example: with five selected, unselecting one leaves four, and the whole list is
            // redrawn because the limit was just left.
            if (count == 5) {
                EditHiddenContactsActivity.getAdapter(activity).notifyDataSetChanged();
            }
        } else {
            // A sixth item is ignored without feedback. Selecting the fifth item (count 4
            // beforehand) redraws the whole list.
            if (count != 5) {
                checkBox.setBackgroundResource(R.drawable.circle_check_on);
                EditHiddenContactsActivity.getAdapter(activity).selectedItems.put(position, contactId);

                if (count == 4) {
                    EditHiddenContactsActivity.getAdapter(activity).notifyDataSetChanged();
                }
            }
        }

        if (EditHiddenContactsActivity.getAdapter(activity).selectedItems.size() == 0) {
            EditHiddenContactsActivity.getMoveButton(activity).setEnabled(false);
            EditHiddenContactsActivity.getDeleteButton(activity).setEnabled(false);
        } else {
            EditHiddenContactsActivity.getMoveButton(activity).setEnabled(true);
            EditHiddenContactsActivity.getDeleteButton(activity).setEnabled(true);
        }
    }
}
