/*
 * Handles the import-complete button, with two outcomes chosen by returnResult. When returnResult
 * is false, it reloads the activity's album images in place. When it is true, it sets RESULT_OK
 * with an intent for PhotosActivity, drops the image list and finishes the activity.
 */
package app.album.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.util.ClickGuard;
import app.util.Logger;
import ws.cysano.im.ui.albums.ImportPhotosGridActivity;
import ws.cysano.im.ui.albums.PhotosActivity;

public class ImportCompleteClickListener implements View.OnClickListener {
    public final ImportPhotosGridActivity activity;
    public final boolean returnResult;

    public ImportCompleteClickListener(ImportPhotosGridActivity activity, boolean returnResult) {
        this.activity = activity;
        this.returnResult = returnResult;
    }

    @Override
    public void onClick(View v) {
        ClickGuard.isFastClick();
        if (!this.returnResult) {
            // refreshAlbumImages can throw. The exception is only logged, and both paths return
            // before the result code below is set, so the activity stays open.
            try {
                ImportPhotosGridActivity.refreshAlbumImages(activity);
                return;
            } catch (Exception e) {
                Logger.info("ImportPhotosGridActivity", "permission err:" + e.getLocalizedMessage());
                return;
            }
        }
        Intent resultIntent = new Intent(activity, PhotosActivity.class);
        // The image list is cleared and nulled before finishing.
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.albumImages.clear();
        activity.albumImages = null;
        activity.finish();
    }
}
