/*
 * A click empties the search field, and any `TextWatcher` attached to that field then runs with an
 * empty query.
 */
package app.contacts.listener;

import android.view.View;
import android.view.View.OnClickListener;

import ws.cysano.im.ui.contacts.private_number.DialChooseContactActivity;

public class DialChooseClearListener implements OnClickListener {

    public final DialChooseContactActivity.SearchViewHolder holder;
    public final DialChooseContactActivity activity;

    public DialChooseClearListener(DialChooseContactActivity.SearchViewHolder holder, DialChooseContactActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        holder.searchEditText.setText("");
    }

}
