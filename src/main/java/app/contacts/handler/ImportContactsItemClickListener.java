/*
 * Toggles a system contact's selection on the import list, capped at five selections. It keeps the
 * activity's set of selected ids and the adapter's id-to-email map in step.
 */
package app.contacts.handler;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.contacts.ImportContactsActivity;
import ws.cysano.sentry.R;

public class ImportContactsItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    public final ImportContactsActivity activity;

    public ImportContactsItemClickListener(ImportContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
        // The adapter index leaves out list headers: with one header, list position 3 maps to
        // adapter row 2.
        int rawPosition = position - ImportContactsActivity.getContactsListView(activity).getHeaderViewsCount();
        // Taps from any list other than contcats_listview are ignored.
        if (parent.getId() == R.id.contcats_listview) {
            ImageView checkBox = (ImageView) view.findViewById(R.id.select_contacts_item_select_checkbox);
            String email = ((TextView) view.findViewById(R.id.select_contacts_item_email_textView)).getText().toString().trim();
            // The checkbox tag holds the checked state as a Boolean, and it must be set before any
            // tap because it is unboxed here.
            if ((Boolean) checkBox.getTag()) {
                checkBox.setTag(false);
                checkBox.setBackgroundResource(R.drawable.circle_check);
                // Both collections are keyed by the row's contact id, so unchecking removes the id
                // and its email together.
                ImportContactsActivity.getSelectedIds(activity).remove(Long.valueOf(ImportContactsActivity.getContactsAdapter(activity).getItemId(rawPosition)));
                ImportContactsActivity.getContactsAdapter(activity).selectedEmails.remove(Long.valueOf(ImportContactsActivity.getContactsAdapter(activity).getItemId(rawPosition)));
            } else {
                // At most five contacts can be selected for import
                if (ImportContactsActivity.getSelectedIds(activity).size() == 5) {
                    // Example: with five ids already stored, tapping a sixth row shows the warning
                    // and leaves its checkbox and both collections unchanged.
                    CustomDialog alertDialog = new CustomDialog(activity);
                    alertDialog.setTitle(R.string.warning);
                    alertDialog.showMessageResource(R.string.contacts_import_contacts_count_limit);
                    alertDialog.showSingleButton(R.string.ok, null);
                    alertDialog.show();
                } else {
                    checkBox.setTag(true);
                    checkBox.setBackgroundResource(R.drawable.circle_check_on);
                    ImportContactsActivity.getSelectedIds(activity).add(Long.valueOf(ImportContactsActivity.getContactsAdapter(activity).getItemId(rawPosition)));
                    // The row's trimmed email text is stored for this id.
                    ImportContactsActivity.getContactsAdapter(activity).selectedEmails.put(ImportContactsActivity.getContactsAdapter(activity).getItemId(rawPosition), email);
                }
            }
        }
    }
}
