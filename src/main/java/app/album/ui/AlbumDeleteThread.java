/*
 * Background deletion of the selected album items. It copies the activity's selected-item map into
 * a fresh list. For each item it removes the stored file and its derived files, deletes the
 * database row, drops the item from the activity's list and posts message 12 to the handler. The
 * deleting flag, cleared by the cancel listener, is checked before every item, so clearing it
 * skips the rest. The data manager's notifications and messages are cleared after the loop, even
 * after a cancel.
 */
package app.album.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import app.telvivex.db.AlbumDataTableOperation;
import app.util.FileUtils;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.ui.albums.AlbumDataListActivity;

/**
 *  delete hidden files
 *
 */
public class AlbumDeleteThread extends Thread {
	public final AlbumDataListActivity activity;

	public AlbumDeleteThread(AlbumDataListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		AlbumDataListActivity.setSelectedData(activity, new ArrayList<AlbumData>());

		for (Map.Entry<Integer, Object> entry : AlbumDataListActivity.getSelectedItems(activity).entrySet()) {
			AlbumDataListActivity.getSelectedData(activity).add((AlbumData) entry.getValue());
		}

		for (AlbumData albumData : AlbumDataListActivity.getSelectedData(activity)) {
			if (!AlbumDataListActivity.isDeleting(activity)) {// reflect user stop delete
				continue;
			}

			if (AlbumDataListActivity.getEntryType(activity).equals("1")) {// photo
				String dataPath = albumData.imageUrl;
				File deleteFile = new File(dataPath);

				// Every "hidden" in the path is replaced, so /x/hidden/a.dat gives
				// /x/hidden/thumbnails/a.dat, and the second thumbnail inserts _2 before .dat.
				String shrinkImgPath = dataPath.replace("hidden", "hidden/thumbnails");
				File deleteShrinkImg = new File(shrinkImgPath);

				String shrinkImgPath2 = shrinkImgPath.replace(".dat", "_2.dat");
				File deleteShrinkImg2 = new File(shrinkImgPath2);

				FileUtils.deleteFile(deleteFile);
				FileUtils.deleteFile(deleteShrinkImg);
				FileUtils.deleteFile(deleteShrinkImg2);
			} else {// video
				String dataPath = albumData.videoUrl;
				File deleteFile = new File(dataPath);

				String shrinkImgPath = dataPath.replace("hidden", "hidden/thumbnails");
				File deleteShrinkImg = new File(shrinkImgPath);

				// Only the first "hidden" becomes "temp" here, unlike the thumbnail path above,
				// which replaces every occurrence.
				String tempPath = dataPath.replaceFirst("hidden", "temp");
				File temp = new File(tempPath);

				FileUtils.deleteFile(deleteFile);
				FileUtils.deleteFile(deleteShrinkImg);
				FileUtils.deleteFile(temp);
			}

			AlbumDataTableOperation.deleteAlbumDataByKey(String.valueOf(albumData.id), activity);
			AlbumDataListActivity.getAlbumDataList(activity).remove(albumData);
			activity.handler.obtainMessage(12).sendToTarget();
		}

		AlbumDataListActivity.getDataManager(activity).clearNotifications();
		AlbumDataListActivity.getDataManager(activity).clearMessages();
	}
}
