/*
 * Downloads one remote file to a local path on a background thread, mirrors its byte progress into
 * a DocRecord row, and post-processes the file according to mode once it finishes.
 * onProgressUpdate stores each published byte count as state 3 and forwards a percentage to the
 * callback. onPostExecute either imports the file into the album tables as an encrypted image
 * (mode 3) or video (mode 2), or marks a plain download done and hands it to a mover thread, or
 * only closes out (mode 1). Apart from the early returns, every branch then removes the
 * TransferManager queue head, and every branch except mode 1 starts the next queued download with
 * the same callback.
 */
package app.dropbox.transfer;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.secure.client.core.doc.DocRecord;
import app.model.net.AppPaths;
import app.telvivex.db.AlbumDataTableOperation;
import app.telvivex.db.AlbumManager;
import app.telvivex.db.DocDao;
import app.call.listeners.CallPlusManager;
import app.media.VideoUtil;
import app.syvevia.ui.SyveViaUtils;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.FileUtils;
import app.util.Logger;
import ws.cysano.im.model.albums.AlbumData;

@SuppressWarnings("rawtypes")
public class DropboxDownloadTask extends AsyncTask<Void, Long, Boolean> {

	public DropboxAPI<?> api;
	public Long totalSize;
	public String remotePath;
	public String localPath;
	public String rev;
	public DownloadHelper.ProgressCallback callback; // activity的回调；
	public FileOutputStream outputStream;
	public int taskId;
	public String logTag = "DropboxDownloadFile";
	/**
	 * mode selects the onPostExecute branch: 1 closes out without post-processing, 2 imports a
	 * video, 3 imports an image, and any other value, including the default 0, takes the plain
	 * document path; 2 and 3 apply only when the download succeeded.
	 */
	public int mode = 0;
	/**
	 * An albumId of 0 makes the import look the album up by user id and type; any other value is
	 * used as is.
	 */
	public int albumId = 0;
	public Context context;
	/**
	 * The shorter display side in pixels, used to size image thumbnails.
	 */
	public int screenMinSize;

	public DropboxDownloadTask(DropboxAPI<?> api, String remotePath,
			String rev, int taskId, long totalSize, String localPath,
			DownloadHelper.ProgressCallback callback) {
		this.api = api;
		this.remotePath = remotePath;
		this.localPath = localPath;
		this.rev = rev;
		this.taskId = taskId;
		this.totalSize = totalSize;
		this.callback = callback;
		this.mode = 0;// 默认
		this.albumId = 0;// 默认
		context = AppState.getInstance().getContext();

		// Takes the shorter side whatever the orientation: both 1080 x 1920 and 1920 x 1080 give
		// 1080.
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		if ((wm.getDefaultDisplay().getWidth() > wm.getDefaultDisplay()
				.getHeight())) {
			screenMinSize = wm.getDefaultDisplay().getHeight();
		} else {
			screenMinSize = wm.getDefaultDisplay().getWidth();
		}
	}

	/**
	 * Static bridge so the progress listener can reach the protected publishProgress; values must
	 * really be a Long[], or the cast throws ClassCastException.
	 */
	public static void publishProgressFor(DropboxDownloadTask task, Object[] values) {
		task.publishProgress((Long[]) values);
	}

	public static String getLocalPath(DropboxDownloadTask task) {
		return task.localPath;
	}

	public void setScreenMinSize(int screenMinSize) {
		this.screenMinSize = screenMinSize;
	}

	public static String getRemotePath(DropboxDownloadTask task) {
		return task.remotePath;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Returns the task id in decimal; TransferManager uses this string as the duplicate key and to
	 * find tasks to cancel.
	 */
	public String getTaskId() {
		return taskId + "";
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	/**
	 * onPostExecute uses this to release the file, and TransferManager uses it to stop a running
	 * download; it does not cancel the AsyncTask, and closing the same stream again has no effect.
	 */
	public void abortDownload() {

		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				Logger.info(logTag, "abortDownload exception:" + e.getMessage());
			}
		}
	}

	public void setCallback(DownloadHelper.ProgressCallback callback) {
		this.callback = callback;
	}

	@Override
	public Boolean doInBackground(Void... arg0) {
		try {
			// Marks the record as in progress (state 3) with zero bytes before the file is opened.
			DocRecord record = new DocRecord();
			record.state = 3;
			record.bytes = 0;
			record.taskId = taskId;
			DocDao.updateRecord(record, AppState.getInstance().getContext());
			try {
				// Opening the stream truncates any existing file at localPath, so every run writes
				// from byte zero; a path that cannot be opened ends the task with false.
				outputStream = new FileOutputStream(localPath);
			} catch (FileNotFoundException e) {
				Logger.error(logTag, e.getMessage());
				return false;
			}
			Logger.info(logTag, "begin download");
			// getFile blocks until the file is written; a DropboxException ends the task with
			// false. The listener is built around this task.
			api.getFile(remotePath, rev, outputStream,
					new DownloadProgressListener(DropboxDownloadTask.this));
			return true;
		} catch (DropboxException e) {
			Logger.info(logTag, "doInBackground exeption:" + e.getMessage());
			return false;
		}
	}

	/**
	 * Runs on the UI thread for each published value: 512 of 2048 bytes gives 25. A totalSize of
	 * zero makes the quotient infinite or NaN, which the int cast turns into Integer.MAX_VALUE or
	 * 0.
	 */
	@Override
	public void onProgressUpdate(Long... progress) {
		// 更新下载进度信息
		int percent = (int) (100.0 * (double) progress[0] / totalSize);

		// Every tick also stores the byte count with state 3, so the saved progress follows the
		// UI.
		DocRecord record = new DocRecord();
		record.state = 3;
		record.bytes = progress[0];
		record.taskId = taskId;

		DocDao.updateRecord(record, AppState.getInstance().getContext());
		if (callback != null)
			callback.onTransferProgress(taskId, percent);
	}

	@Override
	public void onPostExecute(Boolean result) {
		// Mode 1 closes the stream, removes the queue head and reports status 2 whatever the
		// result; it does not start the next download.
		if (mode == 1) {
			abortDownload();

			TransferManager transMgr = TransferManager.getInstance();
			transMgr.finishDownload();

			if (callback != null) {
				callback.onTransferStatus(taskId, 2);
			}

		} else if (mode == 3
				&& result) {
			// Image import runs only for mode 3 with a successful download; a failed mode 3 or
			// mode 2 download falls through to the failure branch at the end.
			LocalCrypto localCrypto = new LocalCrypto();
			String destPath = localPath;

			File file = new File(destPath);

			// A missing file returns before the record, the callback or the queue are touched, so
			// this task stays at the queue head.
			if (!file.exists()) {
				return;
			}
			long time = System.currentTimeMillis();
			// The current millis name every output of this import: a time of 123 gives thumbnails
			// 123.dat and 123_2.dat and the data file 123.dat, each in its own directory.
			String fileName = time + "";
			Bitmap bmp = null;
			Bitmap bmp2 = null;
			// Thumbnail width is a quarter of the shorter screen side minus 5: 1080 gives 265.
			@SuppressWarnings("deprecation")
			int width = screenMinSize / 4 - 5;
			bmp = BitmapUtils2.decodeThumbnail(destPath, width);
			if (bmp == null) {
				Logger.error(logTag, "get thumbnail bmp fail " + destPath);
			}
			bmp2 = BitmapUtils2.decodeSampledFile(destPath, width);
			if (bmp2 == null) {
				Logger.error(logTag, "get thumbnail bmp2 fail " + destPath);
			}

			// Encryption and the album insert need at least one decoded bitmap; if both are null,
			// the record is still marked done below, but no album row is written.
			if (bmp != null || bmp2 != null) {
				byte[] thumbBuf = BitmapUtils.bitmapToJpegBytes(bmp);
				byte[] thumbBuf2 = BitmapUtils.bitmapToJpegBytes(bmp2);

				String dataThumbPath = AppPaths.THUMB_DIR + fileName
						+ ".dat";
				String dataThumbPath2 = AppPaths.THUMB_DIR + fileName
						+ "_2.dat";

				if (!localCrypto.encryptThumbWithId(thumbBuf, dataThumbPath,
						AppState.getInstance().getUserId())) {
					Logger.error(logTag, "encryptThumb thumbnail fail "
							+ destPath);
				}

				if (!localCrypto.encryptThumbWithId(thumbBuf2, dataThumbPath2,
						AppState.getInstance().getUserId())) {
					Logger.error(logTag, "encryptThumb thumbnail2 fail "
							+ destPath);
				}

				BitmapUtils2.recycleBitmap(bmp);
				BitmapUtils2.recycleBitmap(bmp2);

				String dataFilePath = AppPaths.DATA_DIR + fileName
						+ ".dat";
				// The album row is inserted only when the full file was encrypted; failed
				// thumbnail encryption is only logged.
				if (localCrypto.encryptFileWithId(destPath, dataFilePath,
						AppState.getInstance().getUserId())) {
					AlbumData albumData = new AlbumData();
					// Album 0 asks AlbumManager for the user's type 1 album; the row is given
					// album type 1.
					if (albumId == 0)
						albumData.albumId = AlbumManager.getAlbumId(String.valueOf(AppState.getInstance().getUserId()),
								1, context);
					else {
						albumData.albumId = albumId;
					}
					albumData.imageUrl = dataFilePath;
					albumData.sendOtherFlag = 0;
					albumData.albumType = 1;
					albumData.deleteTimeFlag = 0;
					albumData.authorityId = AppState.getInstance().getUserId();

					AlbumDataTableOperation.insertAlbumData(albumData,
							context);
				}
			}
			// State 1 with totalSize bytes marks the record complete.
			DocRecord record = new DocRecord();
			record.state = 1;
			record.bytes = totalSize;
			record.taskId = taskId;
			DocDao.updateRecord(record, AppState.getInstance().getContext());
			abortDownload();

			if (callback != null) {
				callback.onTransferStatus(taskId, 2);
			}

			TransferManager transMgr = TransferManager.getInstance();
			transMgr.finishDownload();
			// The new queue head is started here and takes over this task's callback.
			DropboxDownloadTask nextTask = transMgr.startNextDownload();
			if (nextTask != null)// 下载任务；
				nextTask.setCallback(callback);
		} else if (mode == 2
				&& result) {
			String destPath = localPath;
			long time = System.currentTimeMillis();
			String fileName = time + "";

			File file = new File(destPath);
			if (!file.exists()) {
				return;
			}

			MediaPlayer mediaPlayer = null;
			int dataDuration = 0;
			// Without a video thumbnail nothing is encrypted or inserted, yet the record is still
			// completed below.
			Bitmap bmp = VideoUtil.getVideoThumbnail(null, destPath);
			String fileThumbPath = AppPaths.VIDEO_DIR + fileName + ".dat";
			if (bmp != null) {
				byte[] thumbBuf = BitmapUtils.bitmapToJpegBytes(bmp);
				LocalCrypto localCrypto = new LocalCrypto();
				localCrypto.encryptThumbWithId(thumbBuf, fileThumbPath, AppState.getInstance().getUserId());
				BitmapUtils2.recycleBitmap(bmp);
				String filePath = AppPaths.DATA_DIR + fileName + ".dat";

				// If the full encryption fails, the thumbnail already written is deleted, so no
				// thumbnail is left without its data file.
				if (localCrypto.encryptFileWithIdAndCallback(destPath, filePath,
						AppState.getInstance().getUserId(), null)) {

					mediaPlayer = new MediaPlayer();
					try {
						mediaPlayer.setDataSource(destPath);
						mediaPlayer.prepare();
						// Duration is rounded up to whole seconds, so 61500 ms gives 62; if setup
						// or prepare throws, it stays 0, and release runs either way.
						dataDuration = (int) Math.ceil(mediaPlayer
								.getDuration() / 1000.0f);
					} catch (Throwable t) {
						t.printStackTrace();
					} finally {
						mediaPlayer.release();
						mediaPlayer = null;
					}

					AlbumData albumData = new AlbumData();
					// An unset album id falls back to the user's type 2 album, while the row
					// itself gets album type 4 and videoFlag 1.
					if (albumId == 0)
						albumData.albumId = AlbumManager.getAlbumId(
								String.valueOf(AppState.getInstance().getUserId()),
								2, context);
					else {
						albumData.albumId = albumId;
					}
					albumData.videoTime = CallPlusManager.formatDuration(dataDuration);
					albumData.videoUrl = filePath;
					albumData.sendOtherFlag = 0;
					albumData.field3 = SyveViaUtils.extension(remotePath);
					albumData.albumType = 4;
					albumData.deleteTimeFlag = 0;
					albumData.videoFlag = 1;
					albumData.authorityId = AppState.getInstance().getUserId();

					AlbumDataTableOperation.insertAlbumData(albumData,
							context);
				} else {
					FileUtils.deleteFile(new File(fileThumbPath));
				}
			}

			DocRecord record = new DocRecord();
			record.state = 1;
			record.bytes = totalSize;
			record.taskId = taskId;
			DocDao.updateRecord(record, AppState.getInstance().getContext());
			abortDownload();

			if (callback != null) {
				callback.onTransferStatus(taskId, 2);
			}

			// 这里需要把任务出队列
			TransferManager transMgr = TransferManager.getInstance();
			transMgr.finishDownload();
			DropboxDownloadTask nextTask = transMgr.startNextDownload();
			if (nextTask != null)
				nextTask.setCallback(callback);

		} else {

			// Handles plain documents, and failed downloads in every mode except 1.
			if (result) {// 下载成功
				LocalCrypto localCrypto = new LocalCrypto();
				String destPath = localPath;
				// Target is the same path with /temp/ replaced by /My Document/, the name from
				// SyveViaUtils.fileName replaced by the current millis, and .dat appended.
				String destPath2 = destPath.replace("/temp/",
						"/My Document/");
				String fileName2 = SyveViaUtils.fileName(destPath2);
				destPath2 = destPath2.replace(fileName2, System
						.currentTimeMillis()
						+ "");
				destPath2 = destPath2 + ".dat";
				String destPath3 = destPath2;
				// The mover thread is started and not joined, so the record and callback below
				// report success without waiting for the move.
				new TempFileMoveThread(this, destPath3).start();
				DocRecord record = new DocRecord();
				record.state = 1;
				record.bytes = totalSize;
				record.taskId = taskId;
				DocDao.updateRecord(record, AppState.getInstance()
						.getContext());
				abortDownload();
				if (callback != null) {
					callback.onTransferStatus(taskId, 2);
				}
				Logger.info(logTag, "onPostExecute: download success");
			} else {// 下载失败
				DocRecord record = new DocRecord();
				record.state = 0;// 下载未成功
				record.bytes = 0;// 字节也要清零
				record.taskId = taskId;
				DocDao.updateRecord(record, AppState.getInstance()
						.getContext());

				abortDownload();

				if (callback != null)// activity
				{
					// Status 1 reports failure, where the other branches report 2 for success.
					callback.onTransferStatus(taskId, 1);
				}
				Logger.info(logTag, "onPostExecute: download failed");
			}

			// Both outcomes move the queue on: drop this head, then start the next one.
			TransferManager transMgr = TransferManager.getInstance();
			transMgr.finishDownload();
			// 开始下一个下载任务
			DropboxDownloadTask nextTask = transMgr.startNextDownload();
			if (nextTask != null)
				nextTask.setCallback(callback);
		}
	}
}
