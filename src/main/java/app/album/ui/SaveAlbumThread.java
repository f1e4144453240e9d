/*
 * Background copy of the first item in the selection screen's list into another album as a new
 * hidden entry. Under a lock on the activity it returns at once if the moving flag is set,
 * otherwise it takes the item and sets the flag. It copies the main file and its thumbnail to new
 * time-based names, plus a second thumbnail for photos, and then inserts a database row pointing
 * at the copy. Any failure adds the record to the broken list, and message 7 is posted in both
 * cases.
 */
package app.album.ui;

import java.io.File;

import app.core.AppState;
import app.model.net.AppPaths;
import app.telvivex.db.AlbumDataTableOperation;
import app.util.FileUtils;
import app.util.Logger;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.ui.albums.SelectAlbumActivity;

public class SaveAlbumThread  extends Thread {
	public final SelectAlbumActivity activity;
	public final String albumId; 

	
	public SaveAlbumThread(SelectAlbumActivity activity,String albumId){
		this.activity = activity;
		this.albumId=albumId;
	}
	
	@Override
	public void run() {
		AlbumData photoAlbumData;
		// Checking and setting the flag under one lock keeps two save threads from both passing
		// the check.
		synchronized (activity) {
			if (SelectAlbumActivity.isMoving(activity)) {
				return;
			}

			photoAlbumData = SelectAlbumActivity.getAlbumDataList(activity).get(0);
			SelectAlbumActivity.setMoving(activity, true);
		}
		AlbumData copyAlbumData = new AlbumData();
		// The current time in milliseconds gives the copies a shared base name N, giving N.dat for
		// the file and thumbnail and N_2.dat for the second photo thumbnail.
		String photoName = String.valueOf(System.currentTimeMillis());
		File scompressCopy2 = null;
		activity.brokenAlbums.clear();
		try {
			File fcompress;
			File fCopyPath;
			File scompress;
			File scompressCopy;
			if (photoAlbumData.videoFlag == 0) { // photo
				fcompress = new File(photoAlbumData.imageUrl);
				String copyPath = AppPaths.hiddenDataDir + photoName + ".dat";
				fCopyPath = new File(copyPath);

				// The source thumbnail path swaps every "fcompress" for "scompress"; for videos,
				// below, only the first "videos" becomes "videothumb".
				String sCompress = photoAlbumData.imageUrl.replace("fcompress", "scompress");
				scompress = new File(sCompress);
				scompressCopy = new File(AppPaths.hiddenThumbDir + photoName + ".dat");
				scompressCopy2 = new File(AppPaths.hiddenThumbDir + photoName + "_2.dat");

				// A non-numeric albumId throws here and ends in the catch, which adds the partly
				// filled copy record to the broken list.
				copyAlbumData.albumId = Integer.parseInt(albumId);
				copyAlbumData.imageUrl = copyPath;
				copyAlbumData.sendOtherFlag = 0;
				copyAlbumData.albumType = 1;
				copyAlbumData.deleteTimeFlag = 0;
				copyAlbumData.videoFlag = 0;
				copyAlbumData.authorityId = AppState.getInstance().getUserId();
			} else { // video
				fcompress = new File(photoAlbumData.videoUrl);
				String copyPath = AppPaths.hiddenVideoDir + photoName + ".dat";
				fCopyPath = new File(copyPath);

				String sCompress = photoAlbumData.videoUrl.replaceFirst("videos", "videothumb");
				scompress = new File(sCompress);
				scompressCopy = new File(AppPaths.hiddenVideoThumbDir + photoName + ".dat");

				copyAlbumData.albumId = Integer.parseInt(albumId);
				copyAlbumData.videoUrl = copyPath;
				copyAlbumData.sendOtherFlag = 0;
				copyAlbumData.albumType = 4;
				copyAlbumData.deleteTimeFlag = 0;
				copyAlbumData.videoFlag = 1;
				copyAlbumData.videoTime = photoAlbumData.videoTime;
				copyAlbumData.authorityId = AppState.getInstance().getUserId();
			}
			FileUtils.copyFile(fcompress, fCopyPath);
			FileUtils.copyFile(scompress, scompressCopy);
			// For photos, a missing second source thumbnail is first generated through the
			// activity from the main file and then copied.
			if (photoAlbumData.videoFlag == 0 && scompressCopy2 != null) {
				String scompress2 = scompress.getAbsolutePath().replace(".dat", "_2.dat");
				File scompressFile2 = new File(scompress2);
				if (!scompressFile2.exists()) {
					SelectAlbumActivity.accessWriteThumb2PicFile(activity, fcompress.getAbsolutePath(), AppState.getInstance().getUserId());
				}
				FileUtils.copyFile(scompressFile2, scompressCopy2);
			}
			AlbumDataTableOperation.insertAlbumData(copyAlbumData, activity);
		} catch (Exception e) {
			activity.brokenAlbums.add(copyAlbumData);
			e.printStackTrace();
			Logger.info(activity.activityTag, "save failed with:" + e.getMessage());
		}
		activity.handler.obtainMessage(7).sendToTarget();
	}

}
