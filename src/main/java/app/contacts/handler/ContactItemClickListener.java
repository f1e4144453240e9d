/*
 * Toggles selection of a row in SelectContactActivity's contact list and copies the choice into
 * the activity's selection lists and an adapter map. The row's checkbox image tag holds the
 * current state and its background shows it. isSearchVisibleTab decides which lists and which
 * adapter are updated. Clicks from any list other than contcats_listview are ignored.
 */
package app.contacts.handler;

import static ws.cysano.im.ui.contacts.SelectContactActivity.getContactsAdapter;
import static ws.cysano.im.ui.contacts.SelectContactActivity.getSearchAdapter;
import static ws.cysano.im.ui.contacts.SelectContactActivity.getSelectedContactIds;
import static ws.cysano.im.ui.contacts.SelectContactActivity.getSelectedContactNames;
import static ws.cysano.im.ui.contacts.SelectContactActivity.getSelectedEmails;
import static ws.cysano.im.ui.contacts.SelectContactActivity.getSelectedPhones;
import static ws.cysano.im.ui.contacts.SelectContactActivity.isSearchVisibleTab;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import ws.cysano.im.ui.contacts.SelectContactActivity;
import ws.cysano.sentry.R;

public class ContactItemClickListener implements AdapterView.OnItemClickListener {
    public final SelectContactActivity activity;

    public ContactItemClickListener(SelectContactActivity selectContactActivity) {
        this.activity = selectContactActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (parent.getId() == R.id.contcats_listview) {
            ImageView imageView = (ImageView) v.findViewById(R.id.select_contacts_item_select_checkbox);
            TextView contactEmail = (TextView) v.findViewById(R.id.select_contacts_item_email_textView);
            TextView contactPhone = (TextView) v.findViewById(R.id.select_contacts_item_name_textView);
            // Both values are trimmed view texts and serve as keys for add and remove, so a row's
            // displayed text must match what was stored when it was selected.
            String email = contactEmail.getText().toString().trim();
            String phone = contactPhone.getText().toString().trim();
            // The name view's tag must hold a Long id and the checkbox tag a Boolean, since the
            // Boolean is unboxed directly.
            Long id_contact = (Long) contactPhone.getTag();
            boolean isSelected = (Boolean) imageView.getTag();
            if (isSelected) {
                imageView.setTag(false);
                imageView.setBackgroundResource(R.drawable.circle_check);
                // When isSearchVisibleTab is true, the email and phone lists and the contacts
                // adapter's selectedNumbers, keyed by contact id, change. Otherwise the id and
                // name lists and the search adapter's checkedPositions, keyed by list position,
                // change.
                if (isSearchVisibleTab(activity)) {
                    getSelectedEmails(activity).remove(email);
                    getSelectedPhones(activity).remove(phone);
                    getContactsAdapter(activity).selectedNumbers.remove(id_contact);
                } else {
                    getSelectedContactIds(activity).remove(email);
                    getSelectedContactNames(activity).remove(phone);
                    getSearchAdapter(activity).checkedPositions.remove(Integer.valueOf(position));
                }
            } else {
                imageView.setTag(true);
                imageView.setBackgroundResource(R.drawable.circle_check_on);
                if (isSearchVisibleTab(activity)) {
                    getSelectedEmails(activity).add(email);
                    getSelectedPhones(activity).add(phone);
                    getContactsAdapter(activity).selectedNumbers.put(id_contact, email);
                } else {
                    getSelectedContactIds(activity).add(email);
                    getSelectedContactNames(activity).add(phone);
                    getSearchAdapter(activity).checkedPositions.put(position, email);
                }
            }
        }
    }
}
