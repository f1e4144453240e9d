/*
 * On click, clears the edit field of the given SearchHeaderHolder, emptying the search query.
 */
package app.contacts.handler;

import android.view.View;

import ws.cysano.im.ui.contacts.SelectContactActivity;

public class ClearTextClickListener implements View.OnClickListener {
    public final SelectContactActivity.SearchHeaderHolder holder;
    public final SelectContactActivity activity;

    public ClearTextClickListener(SelectContactActivity.SearchHeaderHolder headerHolder,
                           SelectContactActivity selectContactActivity) {
        this.holder = headerHolder;
        this.activity = selectContactActivity;
    }

    @Override
    public void onClick(View v) {
        holder.editText.setText("");
    }
}
