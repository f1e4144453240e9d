/*
 * Runs off the UI thread and deletes each album item's stored file, thumbnail and list image, then
 * its database row. When every item is done it posts message 9 to the activity's handler.
 */
package app.album.ui;

import java.io.File;
import java.util.ArrayList;

import app.telvivex.db.AlbumDataTableOperation;
import app.util.FileUtils;
import app.util.Logger;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.ui.albums.PhotosActivity;

public class DeleteHiddenThread extends Thread {
    public final DeleteConfirmListener owner;

    public DeleteHiddenThread(DeleteConfirmListener deleteConfirmListener) {
        owner = deleteConfirmListener;
    }

    @Override
    public void run() {
        File thumbnailFile;
        File thumbnailDataFile;
        for (AlbumData data : PhotosActivity.getAllAlbums(owner.activity)) {
            String delFile = data.imageUrl;
            // 删除缩略图
            String thumbnailPath = delFile;// hidden相册文件的绝对路径
            // For '/x/hidden/a.dat' this gives '/x/hidden/thumbnails/a.dat'. Dropping the last
            // four characters then gives '/x/hidden/thumbnails/a_2.dat'. Every 'hidden' in the
            // path is replaced.
            String thumbnailPath1 = thumbnailPath.replace("hidden", "hidden/thumbnails");// 获取hidden相册的缩略图路径
            thumbnailFile = new File(thumbnailPath1);// 获取hidden相册的缩略图文件

            String thumbnailDataPath = thumbnailPath1.substring(0, thumbnailPath1.length() - 4) +
                    "_2.dat";// 获取hidden相册的可见列表图路径
            thumbnailDataFile = new File(thumbnailDataPath);// 获取hidden相册的可见列表图文件

            Logger.debug("PhotosActivity", "delFile:" + delFile);
            FileUtils.deleteFile(thumbnailFile);// hidden相册 缩略图
            FileUtils.deleteFile(thumbnailDataFile);// hidden相册  可见列表图
            FileUtils.deleteFile(new File(delFile));//  hidden相册 原图的dat文件

            // The row is removed after its files, using the item's id as a string.
            AlbumDataTableOperation.deleteAlbumDataByKey(String.valueOf(data.id),
                    owner.activity.getApplicationContext());
        }
        Logger.debug("PhotosActivity", "del HiddenPhotoDlg over");
        // Sent once, after the whole list, from this background thread.
        owner.activity.handler.obtainMessage(9)
                .sendToTarget();
    }
}
