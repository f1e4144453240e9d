/*
 * Deletes the album entry currently open in SinglePhotoActivity1 when that entry is tied to a chat
 * message. The entry's msgId keys three removals: the chat message row, the album row and a
 * ChatGroupSaveHelper.handleSaveRequest call. The media files are deleted by path in between.
 * Finally the entry leaves the view and the album list is flagged for reload.
 */
package app.album.ui;

import android.view.View;

import java.io.File;

import app.telvivex.db.AlbumDataTableOperation;
import app.telvivex.db.ChatGroupMessageTable;
import chat.save.ChatGroupSaveHelper;
import app.util.ClickGuard;
import app.util.FileUtils;
import ws.cysano.im.ui.albums.AlbumDataListActivity;
import ws.cysano.im.ui.albums.SinglePhotoActivity1;

public class MediaDeleteListener implements View.OnClickListener {
    public final SinglePhotoActivity1 activity;

    public MediaDeleteListener(SinglePhotoActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        // A tap that ClickGuard reports as too fast is dropped before anything is deleted.
        if (ClickGuard.isFastClick()) {
            return;
        }

        // Acts on the album already set as current; unlike PhotoDeleteListener it does not re-read
        // the pager position first.
        ChatGroupMessageTable.deleteMessageById(SinglePhotoActivity1.getCurrentAlbum(activity).msgId,
                activity);
        // videoFlag 0 is a photo under fcompress with its thumbnail under scompress. Any other
        // type is a video: "/a/videos/v.mp4" also has "/a/videothumb/v.mp4" and "/a/tmp/v.mp4".
        if (SinglePhotoActivity1.getCurrentAlbum(activity).videoFlag == 0) {
            String filePath = SinglePhotoActivity1.getCurrentAlbum(activity).imageUrl;
            File file = new File(filePath);

            // String.replace swaps every occurrence, so "/a/fcompress/p.jpg" becomes
            // "/a/scompress/p.jpg".
            String thumFilePath = filePath.replace("fcompress", "scompress");
            File thumFile = new File(thumFilePath);

            FileUtils.deleteFile(file);
            FileUtils.deleteFile(thumFile);
            SinglePhotoActivity1.getController(activity).clearNotifications();
        } else {
            String filePath = SinglePhotoActivity1.getCurrentAlbum(activity).videoUrl;
            File file = new File(filePath);

            // replaceFirst takes a regex, but "videos" has no special characters, so it matches
            // literally and changes only the first occurrence.
            String thumFilePath = filePath.replaceFirst("videos", "videothumb");
            File thumFile = new File(thumFilePath);

            String tempFilePath = filePath.replaceFirst("videos", "tmp");
            File tempFile = new File(tempFilePath);

            FileUtils.deleteFile(file);
            FileUtils.deleteFile(thumFile);
            FileUtils.deleteFile(tempFile);
            SinglePhotoActivity1.getController(activity).clearMessages();
        }

        AlbumDataTableOperation.deleteAlbumDataByMsgId(SinglePhotoActivity1.getCurrentAlbum
                (activity).msgId, activity);

        ChatGroupSaveHelper.handleSaveRequest(SinglePhotoActivity1.getCurrentAlbum(activity).msgId,
                activity);

        activity.removeCurrentPhoto();

        AlbumDataListActivity.needReload = true;
    }
}
