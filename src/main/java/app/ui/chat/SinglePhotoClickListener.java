/*
 * Deletes the album item currently shown in the single-photo viewer. After the click guard, it
 * derives the media and thumbnail paths. It removes the chat message row, both files and the album
 * row, and passes the message id to the save helper. Finally it drops the item from the viewer.
 */
package app.ui.chat;

import android.view.View;

import java.io.File;

import app.telvivex.db.AlbumDataTableOperation;
import app.telvivex.db.ChatGroupMessageTable;
import chat.save.ChatGroupSaveHelper;
import app.util.ClickGuard;
import app.util.FileUtils;

import ws.cysano.im.ui.chat.ChatSinglePhotoActivity;

public class SinglePhotoClickListener implements View.OnClickListener {

	public final ChatSinglePhotoActivity activity;

	public SinglePhotoClickListener(ChatSinglePhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (ClickGuard.isBlocked()) {
			return;
		}
		String pathTmp;
		String thumbTmp;
		// videoFlag 0 means a photo whose thumbnail path uses "scompress". Any other type is a
		// video whose thumbnail lives under "videothumb".
		if (activity.getCurrentAlbum().videoFlag == 0) {
			pathTmp = activity.getCurrentAlbum().imageUrl;
			// For example, fcompress/a.jpg gives the thumbnail path scompress/a.jpg, and for a
			// video, videos/v.mp4 gives videothumb/v.mp4.
			thumbTmp = pathTmp.replace("fcompress", "scompress");
		} else {
			pathTmp = activity.getCurrentAlbum().videoUrl;
			thumbTmp = pathTmp.replace("videos", "videothumb");
		}

		// Every read of getCurrentAlbum() happens before removeCurrentPhoto() at the end, so all
		// steps act on the same item.
		ChatGroupMessageTable.deleteMessageById(activity.getCurrentAlbum().msgId, activity);

		File fileToDelete = new File(pathTmp);
		File thumbToDelete = new File(thumbTmp);
		FileUtils.deleteFile(fileToDelete);
		FileUtils.deleteFile(thumbToDelete);
		AlbumDataTableOperation.deleteAlbumDataByKey(String.valueOf(activity.getCurrentAlbum().id), activity);
		ChatGroupSaveHelper.handleSaveRequest(activity.getCurrentAlbum().msgId, activity);

		activity.removeCurrentPhoto();
	}

}
