/*
 * Deletes the photo shown in the SinglePhotoActivity1 pager. It first syncs the stored position
 * and current album with the visible page, then removes the encrypted image, its two thumbnails
 * and its album row by id. The view then drops the photo, and the album list is flagged for
 * reload.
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

public class PhotoDeleteListener implements View.OnClickListener {
    public final SinglePhotoActivity1 activity;

    public PhotoDeleteListener(SinglePhotoActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        if (ClickGuard.isFastClick()) {
            return;
        }

        // Re-reading the pager keeps the deletion on the page the user sees rather than on a stale
        // current album.
        SinglePhotoActivity1.setPosition(activity, SinglePhotoActivity1.getPager(activity).getCurrentItem());
        SinglePhotoActivity1.setCurrentAlbum(activity,
                activity.albumList.get(SinglePhotoActivity1.getPosition(activity)));
        AlbumData currentAlbum = SinglePhotoActivity1.getCurrentAlbum(activity);
        String originPath = currentAlbum.imageUrl;
        File oldFile = new File(originPath);

        // For "/v/hidden/7.dat" this gives "/v/hidden/thumbnails/7.dat" and then
        // "/v/hidden/thumbnails/7_2.dat", the .dat and _2.dat pair that PhotoImportThread names.
        String oldThumbnailPath = originPath.replace("hidden", "hidden/thumbnails");
        File oldThumbnailFile = new File(oldThumbnailPath);
        String thumbnailPath2 = oldThumbnailPath.replace(".dat", "_2.dat");
        File oldThumbnailFile2 = new File(thumbnailPath2);
        FileUtils.deleteFile(oldFile);
        FileUtils.deleteFile(oldThumbnailFile);
        FileUtils.deleteFile(oldThumbnailFile2);
        AlbumDataTableOperation.deleteAlbumDataByKey(String.valueOf(currentAlbum.id), activity);
        activity.removeCurrentPhoto();
        AlbumDataListActivity.needReload = true;
        SinglePhotoActivity1.getController(activity).clearNotifications();
    }
}
