/*
 * Cancels a copy in progress. It sets the saving flag to false, which stops VisibleAlbumCopyThread
 * before its next item, closes and drops the progress dialog, resets the copy and selected counts,
 * empties the selection, updates the count label and redraws the grid.
 */
package app.lock.listeners;

import android.view.View;

import ws.cysano.im.ui.others.VisibleAlbumGridActivity;
import ws.cysano.sentry.R;

public class VisibleAlbumClearClickListener implements View.OnClickListener {
    private final VisibleAlbumGridActivity activity;

    public VisibleAlbumClearClickListener(VisibleAlbumGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        VisibleAlbumGridActivity.setSaving(activity, false);
        // The progress dialog is dismissed without a null check, so this click must only be
        // reachable while that dialog exists.
        VisibleAlbumGridActivity.getProgressDialog(activity).dismiss();
        VisibleAlbumGridActivity.setProgressDialog(activity, null);
        VisibleAlbumGridActivity.setCopyCount(activity, 0);
        VisibleAlbumGridActivity.getSelectedItems(activity).clear();
        VisibleAlbumGridActivity.setSelectedCount(activity, 0);

        // The label is rebuilt from the stored count, now 0, through the images_selected format
        // string.
        VisibleAlbumGridActivity.getSelectedCountText(activity).setText(
                activity.getString(R.string.images_selected,
                String.valueOf(VisibleAlbumGridActivity.getSelectedCount(activity)))
        );

        VisibleAlbumGridActivity.getGridAdapter(activity).notifyDataSetChanged();
    }
}
