/*
 * Deletes the video shown in the SinglePhotoActivity1 pager. It syncs the stored position and
 * current album with the visible page, deletes the encrypted video, its thumbnail and a temp .mp4,
 * then removes the album row by id. The view drops the entry, the album list is flagged for reload
 * and the controller's messages are cleared.
 */
package app.album.ui;

import android.view.View;

import java.io.File;

import app.telvivex.db.AlbumDataTableOperation;
import app.util.ClickGuard;
import app.util.FileUtils;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.ui.albums.AlbumDataListActivity;
import ws.cysano.im.ui.albums.SinglePhotoActivity1;

public class VideoDeleteListener implements View.OnClickListener {
    public final SinglePhotoActivity1 activity;

    public VideoDeleteListener(SinglePhotoActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        if (ClickGuard.isFastClick()) {
            return;
        }

        SinglePhotoActivity1.setPosition(activity,
                SinglePhotoActivity1.getPager(activity).getCurrentItem());
        SinglePhotoActivity1.setCurrentAlbum(activity,
                activity.albumList.get(SinglePhotoActivity1.getPosition(activity)));
        AlbumData currentAlbum = SinglePhotoActivity1.getCurrentAlbum(activity);
        String filePath = currentAlbum.videoUrl;
        File oldFile = new File(filePath);
        // replace changes every "hidden" in the path, but the temp path below changes only the
        // first.
        String oldThumbnailPath = filePath.replace("hidden", "hidden/thumbnails");
        File oldThumbnailFile = new File(oldThumbnailPath);
        String tempName = filePath.replaceFirst("hidden", "temp");
        // The regex is anchored, so only a trailing .dat becomes .mp4: "/v/hidden/42.dat" maps to
        // "/v/temp/42.mp4".
        String tempFileName = tempName.replaceFirst("\\.dat$", ".mp4");
        File tempFile = new File(tempFileName);
        FileUtils.deleteFile(oldFile);
        FileUtils.deleteFile(oldThumbnailFile);
        FileUtils.deleteFile(tempFile);
        AlbumDataTableOperation.deleteAlbumDataByKey(String.valueOf(currentAlbum.id), activity);
        activity.removeCurrentPhoto();
        AlbumDataListActivity.needReload = true;
        SinglePhotoActivity1.getController(activity).clearMessages();
    }
}
