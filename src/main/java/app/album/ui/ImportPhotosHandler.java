/*
 * Runs on the activity's message loop and reacts to four message codes; any other code is ignored.
 * Message 3 reloads the grid adapter from the album data. Message 5 counts one processed import,
 * and on the last one it closes the loading dialog, resets the import state and shows the result.
 * Messages 7 and 8 arrive from DeleteMediaThread: 7 returns RESULT_OK and finishes the activity,
 * while 8 refreshes the images in place.
 */
package app.album.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.util.Logger;
import ws.cysano.im.ui.albums.ImportPhotosGridActivity;
import ws.cysano.im.ui.albums.PhotosActivity;
import ws.cysano.sentry.R;

public class ImportPhotosHandler extends Handler {
    public final ImportPhotosGridActivity activity;

    public ImportPhotosHandler(ImportPhotosGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 3:
                // The adapter gets the current album data and is then told to redraw, so the grid
                // shows the reloaded list.
                ImportPhotosGridActivity.getAdapter(activity).setItems(ImportPhotosGridActivity.getAlbumData(activity));
                ImportPhotosGridActivity.getAdapter(activity).notifyDataSetChanged();
                break;
            case 5:
                // one more photo has been processed
                Logger.debug("ImportPhotosGridActivity",
                        "index:" + ImportPhotosGridActivity.getProcessedCount(activity) + " ,max:"
                        + ImportPhotosGridActivity.getTotalCount(activity) + " , successCount:"
                        + ImportPhotosGridActivity.getSuccessCount(activity));
                // The count is compared with total minus one because the final message takes this
                // branch before incrementing. For example, with a total of 3, the first two
                // messages raise the count from 0 to 1 to 2. The third message sees 2 >= 2 and
                // completes the import without incrementing.
                if (ImportPhotosGridActivity.getProcessedCount(activity) >= ImportPhotosGridActivity.getTotalCount(activity) - 1) {
                    if (ImportPhotosGridActivity.getLoadingDialog(activity) != null
                            && ImportPhotosGridActivity.getLoadingDialog(activity).isShowing()) {
                        ImportPhotosGridActivity.getLoadingDialog(activity).dismiss();
                        // The dialog field is cleared so later null checks treat the loading
                        // dialog as gone.
                        ImportPhotosGridActivity.setLoadingDialog(activity, null);
                    }
                    // The import flags, counter and selection are reset before the finishing
                    // check. This way the state is cleared even when the activity is already
                    // closing.
                    ImportPhotosGridActivity.setImporting(activity, false);
                    ImportPhotosGridActivity.setProcessedCount(activity, 0);
                    if (ImportPhotosGridActivity.getSelectedItems(activity) != null)
                        ImportPhotosGridActivity.getSelectedItems(activity).clear();
                    ImportPhotosGridActivity.setSelectedCount(activity, 0);
                    // A finishing activity gets no result toast and no save prompt.
                    if (activity.isFinishing())
                        return;
                    ImportPhotosGridActivity.toastImportResult(activity);
                    ImportPhotosGridActivity.promptSaveDialog(activity, true);
                } else {
                    ImportPhotosGridActivity.incrementProcessedCount(activity);
                    if (ImportPhotosGridActivity.getLoadingDialog(activity) != null
                            && ImportPhotosGridActivity.getLoadingDialog(activity).isShowing()) {
                        // The progress bar is updated only while the loading dialog is visible,
                        // and it receives the newly incremented count.
                        activity.progressBar.setProgress(ImportPhotosGridActivity.getProcessedCount(activity));
                    }
                }
                break;
            case 7:
                if ((ImportPhotosGridActivity.getProgressDialog(activity) != null) && (ImportPhotosGridActivity.getProgressDialog(activity).isShowing()))
                    ImportPhotosGridActivity.getProgressDialog(activity).dismiss();
                // Messages 7 and 8 show the same toast text. They differ only in what follows it.
                Toast.makeText(activity, R.string.albums_original_deleted, Toast.LENGTH_SHORT).show();
                Intent resultIntent = new Intent(activity, PhotosActivity.class);
                activity.setResult(Activity.RESULT_OK, resultIntent);
                // This is the same exit sequence as ImportCompleteClickListener with returnResult
                // set: set the result, drop the image list, then finish.
                activity.albumImages.clear();
                activity.albumImages = null;
                activity.finish();
                break;
            case 8:
                if ((ImportPhotosGridActivity.getProgressDialog(activity) != null) && (ImportPhotosGridActivity.getProgressDialog(activity).isShowing()))
                    ImportPhotosGridActivity.getProgressDialog(activity).dismiss();
                Toast.makeText(activity, R.string.albums_original_deleted, Toast.LENGTH_SHORT).show();
                // The refresh runs only when album data exists. Any exception it throws is logged
                // rather than propagated.
                if (ImportPhotosGridActivity.getAlbumData(activity) != null) {
                    try {
                        ImportPhotosGridActivity.refreshAlbumImages(activity);
                    } catch (Exception e) {
                        Logger.info("ImportPhotosGridActivity", "permission err:" + e.getLocalizedMessage());
                    }
                }
                break;
            default:
                break;
        }
    }
}
