/*
 * Handles a tap on a grid cell of the photo selection screen, choosing behaviour by the activity's
 * select type. Types 1 and 2 open a preview of the tapped photo. Types 3 to 5 toggle its check
 * mark within a limit. Other types do nothing. The adapter's checkedStates list, indexed by
 * position, holds each cell's check state.
 */
package app.album.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import ws.cysano.im.ui.albums.SelectSendPhotosActivity;
import ws.cysano.sentry.R;

public class PhotoCheckClickListener implements View.OnClickListener {

    public final int position;
    public final SelectSendPhotosActivity.PhotoGridAdapter adapter;

    public PhotoCheckClickListener(SelectSendPhotosActivity.PhotoGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        SelectSendPhotosActivity activity =
                (SelectSendPhotosActivity) SelectSendPhotosActivity.PhotoGridAdapter.getContext(adapter);

        if (SelectSendPhotosActivity.getSelectType(activity) == 1
                || SelectSendPhotosActivity.getSelectType(activity) == 2) {
            activity.openPhotoPreview(position);
        } else if (SelectSendPhotosActivity.getSelectType(activity) == 3
                || SelectSendPhotosActivity.getSelectType(activity) == 4
                || SelectSendPhotosActivity.getSelectType(activity) == 5) {
            int selectableCount = 10;

            if (SelectSendPhotosActivity.getSelectType(activity) == 5) {
                selectableCount = 32;
            }

            boolean isChecked = adapter.checkedStates.get(position);
            boolean toggleState = true;

            // Unchecking is always allowed; checking is allowed only while the selected count is
            // below the limit minus the current count. For example, with limit 10, current count 3
            // and 6 selected, 6 < 7, so one more photo can be checked.
            if (isChecked || (!isChecked && SelectSendPhotosActivity.getSelectedItems(activity).size()
                    < selectableCount - SelectSendPhotosActivity.getCurrentCount(activity))) {
                RelativeLayout parent = (RelativeLayout) v.getParent();
                CheckBox check = (CheckBox) parent.findViewById(R.id.select_photo_item_check_image);
                toggleState = !isChecked;
                check.setChecked(toggleState);
                adapter.checkedStates.set(position, check.isChecked());
            }

            // toggleSelection runs even when the limit blocked the check, so the activity is told
            // about every tap in these types.
            activity.toggleSelection(position);
        }
    }
}
