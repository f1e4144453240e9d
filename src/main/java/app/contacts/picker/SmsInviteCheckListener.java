/*
 * Flips the checked flag of a tapped invite row: it reads the friend's userId from the check
 * image's tag, stores the inverse of the current state in checkedStates, and redraws the image. It
 * then tells the SelectionListener whether any friend is still checked.
 */
package app.contacts.picker;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import ws.cysano.sentry.R;

public class SmsInviteCheckListener implements OnClickListener {
    public final SmsInviteAdapter adapter;

    public SmsInviteCheckListener(SmsInviteAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        ImageView imageView = (ImageView) v.findViewById(R.id.group_add_member_item_iv);
        Long id = (Long) imageView.getTag();
        boolean isCheck = !SmsInviteAdapter.isChecked(adapter, id);
        adapter.checkedStatesOf(adapter).put(id,isCheck);
        adapter.updateCheckView(adapter,imageView, isCheck);
        boolean bool = adapter.hasCheckedItemsOf(adapter);
        adapter.selectionListenerOf(adapter).onSelectionChanged(bool);
    }
}
