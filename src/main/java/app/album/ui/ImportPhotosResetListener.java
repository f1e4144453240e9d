/*
 * Resets the photo import screen on a click: it clears the importing flag, closes and drops the
 * loading dialog, empties the selection, restores the select-all label, disables the import button
 * and shows a zero count, then reports the result and opens the save prompt.
 */
package app.album.ui;

import android.view.View;
import android.widget.TextView;

import ws.cysano.im.ui.albums.ImportPhotosGridActivity;
import ws.cysano.sentry.R;

public class ImportPhotosResetListener implements View.OnClickListener {
    public final ImportPhotosGridActivity activity;

    public ImportPhotosResetListener(ImportPhotosGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ImportPhotosGridActivity.setImporting(activity, false);
        ImportPhotosGridActivity.getLoadingDialog(activity).dismiss();
        ImportPhotosGridActivity.setLoadingDialog(activity, null);
        ImportPhotosGridActivity.getSelectedItems(activity).clear();
        ImportPhotosGridActivity.getSelectAllView(activity).setText(R.string.albums_select_all);
        // The count is zeroed first so the label built just below reads 0.
        ImportPhotosGridActivity.setSelectedCount(activity, 0);
        ImportPhotosGridActivity.getImportButton(activity).setEnabled(false);
        TextView selectedCountView = ImportPhotosGridActivity.getSelectedCountView(activity);
        selectedCountView.setText(activity.getString(R.string.images_selected,
                String.valueOf(ImportPhotosGridActivity.getSelectedCount(activity))));
        ImportPhotosGridActivity.toastImportResult(activity);
        ImportPhotosGridActivity.promptSaveDialog(activity, false);
        // The processed counter is reset last, after the result toast and the save prompt have
        // run.
        ImportPhotosGridActivity.setProcessedCount(activity, 0);
    }
}
