/*
 * Aborts a video import on a click: it clears the importing flag, closes the progress dialog,
 * empties the selection, refreshes through finishImport, zeroes the selected and processed
 * counters, and shows the zero count.
 */
package app.album.ui;

import android.view.View;
import android.widget.TextView;

import ws.cysano.im.ui.albums.ImportVideosGridActivity;
import ws.cysano.sentry.R;

public class ImportVideosResetListener implements View.OnClickListener {
    public final ImportVideosGridActivity activity;

    public ImportVideosResetListener(ImportVideosGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // reset the import state
        ImportVideosGridActivity.setImporting(activity, false);
        // Unlike the handler, this dismisses with no null check, so a progress dialog must be set
        // when the click arrives.
        ImportVideosGridActivity.getProgressDialog(activity).dismiss();
        ImportVideosGridActivity.setProgressDialog(activity, null);
        if (ImportVideosGridActivity.getSelectedItems(activity) != null) {
            ImportVideosGridActivity.getSelectedItems(activity).clear();
        }
        ImportVideosGridActivity.finishImport(activity);
        ImportVideosGridActivity.setSelectedCount(activity, 0);
        ImportVideosGridActivity.setProcessedCount(activity, 0);
        TextView selectedCountView = ImportVideosGridActivity.getSelectedCountView(activity);
        selectedCountView.setText(activity.getString(R.string.videos_selected, String.valueOf(ImportVideosGridActivity.getSelectedCount(activity))));
        // The delete prompt is still offered after an abort, here with false.
        ImportVideosGridActivity.confirmDeleteOriginals(activity, false);
    }
}
