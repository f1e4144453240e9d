/*
 * Handles a tap on a photo's check box in the selection grid. For select types 1 and 2, the box
 * toggles itself, and the listener passes the tap to the activity and stores the box's new state.
 * For every other type, the listener first applies the same limit as PhotoCheckClickListener: 10,
 * or 32 for type 5, less the current count.
 */
package app.album.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import ws.cysano.im.ui.albums.SelectSendPhotosActivity;
import ws.cysano.sentry.R;

public class PhotoClickListener implements View.OnClickListener {

    public final SelectSendPhotosActivity.PhotoGridAdapter adapter;
    public final int position;

    public PhotoClickListener(SelectSendPhotosActivity.PhotoGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (SelectSendPhotosActivity.getSelectType((SelectSendPhotosActivity)
                SelectSendPhotosActivity.PhotoGridAdapter.getContext(adapter)) == 1
                || SelectSendPhotosActivity.getSelectType((SelectSendPhotosActivity)
                SelectSendPhotosActivity.PhotoGridAdapter.getContext(adapter)) == 2) {
            // Here the view is the check box itself. A CheckBox has already flipped its state when
            // onClick runs, so the stored value is the new state.
            CheckBox check = (CheckBox) v;
            boolean isChecked = check.isChecked();

            ((SelectSendPhotosActivity) SelectSendPhotosActivity.PhotoGridAdapter.getContext(adapter))
                    .toggleSelection(position);
            adapter.checkedStates.set(position, check.isChecked());
        } else {
            boolean isChecked = adapter.checkedStates.get(position);
            boolean toggleState = true;
            int max = 10;

            if (SelectSendPhotosActivity.getSelectType((SelectSendPhotosActivity)
                    SelectSendPhotosActivity.PhotoGridAdapter.getContext(adapter)) == 5) {
                max = 32;
            }

            if (isChecked || (!isChecked && SelectSendPhotosActivity.getSelectedItems((SelectSendPhotosActivity)
                    SelectSendPhotosActivity.PhotoGridAdapter.getContext(adapter)).size()
                    < max - SelectSendPhotosActivity.getCurrentCount((SelectSendPhotosActivity)
                    SelectSendPhotosActivity.PhotoGridAdapter.getContext(adapter)))) {
                RelativeLayout parent = (RelativeLayout) v.getParent();
                CheckBox check = (CheckBox) parent.findViewById(R.id.select_photo_item_check_image);
                // The box is set to the opposite of the stored state, not to whatever the click
                // itself did to it.
                toggleState = !isChecked;
                check.setChecked(toggleState);
                ((SelectSendPhotosActivity) SelectSendPhotosActivity.PhotoGridAdapter.getContext(adapter))
                        .toggleSelection(position);
                adapter.checkedStates.set(position, check.isChecked());
            } else {
                ((CheckBox) v).setChecked(false);
                ((SelectSendPhotosActivity) SelectSendPhotosActivity.PhotoGridAdapter.getContext(adapter))
                        .toggleSelection(position);
            }
        }
    }
}
