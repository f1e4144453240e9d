/*
 * Row click handler that flips the checked state of the clicked list position in the adapter's
 * shared map and redraws that row's check icon.
 */
package app.syvevia.ui;

import android.view.View;
import android.widget.ImageView;

import ws.cysano.sentry.R;

public class DocItemCheckClickListener implements View.OnClickListener {
    public final SyveViaAdapter adapter;

    public DocItemCheckClickListener(SyveViaAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        final ImageView checkView = (ImageView) v.findViewById(R.id.document_item_checkView);
        // The position comes from the check view's tag, which the adapter sets in getView, so v
        // must be the row view that contains the check view.
        final Integer position = (Integer) checkView.getTag();
        final boolean checked = !adapter.isChecked(position);
        // Only checked positions are stored; unchecking removes the key, and isChecked treats a
        // missing key as false.
        if (checked) {
            SyveViaAdapter.getCheckedStatesOf(adapter).put(position, checked);
        } else {
            SyveViaAdapter.getCheckedStatesOf(adapter).remove(position);
        }
        adapter.setCheckImage(checkView, checked);
    }
}
