/*
 * Turns import messages into UI updates for the video import screen on its Looper's thread.
 * Message 2 closes the progress dialog and warns about size, 3 loads the video list into the grid
 * adapter, 4 moves the progress bar to arg1, and 5 ends the import once every selected video is
 * processed. Code 1 and any other code do nothing.
 */
package app.album.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.util.Logger;
import ws.cysano.im.ui.albums.ImportVideosGridActivity;
import ws.cysano.sentry.R;

public class ImportVideosHandler extends Handler {
    public final ImportVideosGridActivity activity;

    public ImportVideosHandler(ImportVideosGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                break;
            case 2:
                // Checking for null and showing lets a late message after a reset pass without
                // touching a dialog.
                if (ImportVideosGridActivity.getProgressDialog(activity) != null
                        && ImportVideosGridActivity.getProgressDialog(activity).isShowing()) {
                    ImportVideosGridActivity.getProgressDialog(activity).dismiss();
                    ImportVideosGridActivity.setProgressDialog(activity, null);
                }
                Toast.makeText(activity, R.string.video_size_overload, Toast.LENGTH_SHORT).show();
                break;
            case 3:
                if (ImportVideosGridActivity.getVideoList(activity) != null) {
                    ImportVideosGridActivity.getGridAdapter(activity).setVideos(ImportVideosGridActivity.getVideoList(activity));
                    ImportVideosGridActivity.getGridAdapter(activity).notifyDataSetChanged();
                }
                break;
            case 4:
                if (ImportVideosGridActivity.getProgressDialog(activity) != null
                        && ImportVideosGridActivity.getProgressDialog(activity).isShowing()) {
                    // The bar only moves while the dialog is showing; the bar is the activity's
                    // field, not read from the dialog.
                    activity.progressBar.setProgress(msg.arg1);
                }
                break;
            case 5:
                Logger.debug("ImportVideosGridActivity", "index:" + ImportVideosGridActivity.getProcessedCount(activity)
                        + " ,count的值:" + ImportVideosGridActivity.getSelectedCount(activity)
                        + "success的值:" + ImportVideosGridActivity.getImportSuccessCount(activity));
                // Message 5 ends the import only when processed equals selected; e.g. with 3
                // selected, only a message arriving while processed is 3 ends it, and earlier ones
                // just log.
                if (ImportVideosGridActivity.getSelectedCount(activity) == ImportVideosGridActivity.getProcessedCount(activity)) {
                    if (ImportVideosGridActivity.getProgressDialog(activity) != null
                            && ImportVideosGridActivity.getProgressDialog(activity).isShowing()) {
                        ImportVideosGridActivity.getProgressDialog(activity).dismiss();
                        ImportVideosGridActivity.setProgressDialog(activity, null);
                    }
                    // Importing is cleared and the processed counter zeroed before finishImport
                    // runs.
                    ImportVideosGridActivity.setImporting(activity, false);
                    ImportVideosGridActivity.setProcessedCount(activity, 0);

                    // refresh
                    ImportVideosGridActivity.finishImport(activity);

                    // After import, ask whether to delete the originals.
                    // The activity may already be finishing at this point.
                    if (activity == null || activity.isFinishing()) {
                        // Leaving here keeps the success count, the selection and the selected
                        // count as they were.
                        break;
                    }
                    // The success count is zeroed only after the delete prompt is opened, and the
                    // selection is cleared only if it exists.
                    ImportVideosGridActivity.confirmDeleteOriginals(activity, true);
                    ImportVideosGridActivity.setImportSuccessCount(activity, 0);
                    if (ImportVideosGridActivity.getSelectedItems(activity) != null) {
                        ImportVideosGridActivity.getSelectedItems(activity).clear();
                    }
                    ImportVideosGridActivity.setSelectedCount(activity, 0);
                }
                break;
        }
    }
}
