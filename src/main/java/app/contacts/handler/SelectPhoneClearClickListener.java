/*
 * Clears the phone search box when its clear button is tapped. Emptying the text fires any text
 * watchers on the field, which then react to the blank input.
 */
package app.contacts.handler;

import android.view.View;

import ws.cysano.im.ui.contacts.SelectPhoneActivity;

public class SelectPhoneClearClickListener implements View.OnClickListener {
    public final SelectPhoneActivity.SearchHolder holder;
    public final SelectPhoneActivity activity;

    public SelectPhoneClearClickListener(SelectPhoneActivity.SearchHolder holder, SelectPhoneActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        holder.editText.setText("");
    }
}
