/*
 * Handles the confirm button of the delete-originals dialog on the video import screen. For each
 * video in the activity's album list marked imported (imported == 1), it deletes the source file
 * and that video's MediaStore thumbnail and media rows, then dismisses the dialog. Afterwards it
 * either returns RESULT_OK and finishes, dropping the list, or reloads the grid, as returnToVideos
 * decides.
 */
package app.album.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import app.ui.dialog2.CustomDialog;
import app.util.FileUtils;
import app.util.Logger;
import ws.cysano.im.model.albums.VisibleAlbumData;
import ws.cysano.im.ui.albums.ImportVideosGridActivity;
import ws.cysano.im.ui.albums.VideosActivity;
import ws.cysano.sentry.R;

public class DeleteVideosClickListener implements View.OnClickListener {
    public final ImportVideosGridActivity activity;
    public final CustomDialog dialog;
    public final boolean returnToVideos;

    public DeleteVideosClickListener(ImportVideosGridActivity activity, CustomDialog dialog, boolean returnToVideos) {
        this.activity = activity;
        this.dialog = dialog;
        this.returnToVideos = returnToVideos;
    }

    @Override
    public void onClick(View v) {
        ContentResolver cr = activity.getContentResolver();
        // Thumbnail rows are matched on video_id and media rows on _id; both selections bind the
        // same item id as their single argument.
        StringBuffer buff = new StringBuffer();
        buff.append("video_id").append("  = ?");
        StringBuffer buffer = new StringBuffer();
        buffer.append("_id").append("  = ?");

        // With no album list there is nothing to delete, and the dialog is left open with no
        // toast.
        if (ImportVideosGridActivity.getAlbumVideos(activity) == null) {
            return;
        }
        for (VisibleAlbumData item : (ArrayList<VisibleAlbumData>) ImportVideosGridActivity.getAlbumVideos(activity)) {
            // Only items flagged imported are touched, so videos whose import failed keep their
            // originals.
            if (item.imported == 1) {
                File f = new File(item.filePath);
                FileUtils.deleteFile(f);
                try {
                    // The file is removed before the provider rows; if a delete throws, it is only
                    // logged and the loop goes on to the next item.
                    cr.delete(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, buff.toString(), new String[]{String.valueOf(item.id)});
                    cr.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, buffer.toString(), new String[]{String.valueOf(item.id)});
                } catch (Exception e) {
                    Logger.info("ImportVideosGridActivity", "permission err:" + e.getLocalizedMessage());
                }
            }
        }
        Toast.makeText(activity, R.string.albums_original_deleted, Toast.LENGTH_SHORT).show();
        dialog.dismiss();
        // Returning sets RESULT_OK with an intent naming VideosActivity, drops the album list,
        // then finishes; otherwise the activity stays and reloads.
        if (returnToVideos) {
            Intent resultIntent = new Intent(activity, VideosActivity.class);
            activity.setResult(Activity.RESULT_OK, resultIntent);
            ImportVideosGridActivity.getAlbumVideos(activity).clear();
            ImportVideosGridActivity.setAlbumVideos(activity, null);
            activity.finish();
        } else {
            ImportVideosGridActivity.refreshVideos(activity);
        }

    }
}
