/*
 * Toggles the check mark of a tapped MemberListAdapter row and keeps the adapter's selection state
 * in step. The tag on the row's check image is the key it adds to or removes from
 * checkedPositions. For keys in the selectable range it also notifies the callback and adjusts
 * checkedCount.
 */
package app.contacts.picker;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import ws.cysano.sentry.R;

public class MemberCheckListener implements OnClickListener {
    public final MemberListAdapter adapter;

    public MemberCheckListener(MemberListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        ImageView imageView = (ImageView) v.findViewById(R.id.group_add_member_item_iv);
        // The tag is what bindItem stored, the item's id, and it is used as the checkedPositions
        // key.
        int position = (Integer) imageView.getTag();
        boolean isCheck = !MemberListAdapter.isCheckedAtOf(adapter, position);
        adapter.setCheckImageOf(adapter, imageView, isCheck);
        if (isCheck) {
            adapter.getCheckedPositionsOf(adapter).put(position, position);
        } else {
            adapter.getCheckedPositionsOf(adapter).remove(position);
        }
        if (adapter.isSelectableAt(adapter, position)) {
            // checkedCount is read before this click's increment or decrement below, so both tests
            // see the count from before the click.
            if (adapter.getCheckedCount(adapter) == 0) {
                if (adapter.getCallback(adapter) != null) {
                    adapter.getCallback(adapter).onSelectionCleared();
                }
            } else if (adapter.countCheckedFromSelectionOf(adapter) == 0 && !isCheck) {
                if (adapter.getCallback(adapter) != null) {
                    adapter.getCallback(adapter).onSelectionReduced();
                }
            }
            if (isCheck) {
                adapter.incrementCheckedCount(adapter);
            } else {
                adapter.decrementCheckedCount(adapter);
            }
        }
    }
}
