/*
 * Clears the import screen's search field by setting its text to the empty string, which also
 * fires any TextWatcher attached to that field.
 */
package app.contacts.handler;

import android.view.View;

import ws.cysano.im.ui.contacts.ImportContactsActivity;

public class SearchClearClickListener implements View.OnClickListener
{
    public final ImportContactsActivity.SearchViewHolder holder;
    public final ImportContactsActivity activity;

    public SearchClearClickListener(ImportContactsActivity.SearchViewHolder holder, ImportContactsActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        holder.editText.setText("");
    }
}
