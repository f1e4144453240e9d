/*
 * Uploads a locally stored encrypted document. A plain copy is first decrypted to
 * data.decryptedPath, then sent from resumeOffset onward with the chunked uploader and committed
 * at remotePath. The progress listener adds resumeOffset to each tick and publishes it, and
 * onProgressUpdate turns that into a percentage of the plain file size for the callback.
 * onPostExecute writes the final DocRecord state and removes the plain copy on success. It then
 * tells TransferManager to drop the queue head and start the next upload with the same callback.
 */
package app.dropbox.transfer;

import android.os.AsyncTask;
import android.util.Base64;

import com.dropbox.client2.DropboxAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import app.core.AppState;
import app.crypto.FileCipher;
import app.core.callback.LocalCrypto;
import app.secure.client.core.doc.DocRecord;
import app.telvivex.db.DocDao;
import app.util.FileUtils;
import app.util.Logger;
import ws.cysano.im.model.private_doc.SyveViaData;

public class DropboxUploadTask extends AsyncTask<Void, Long, Boolean> {

	public DropboxAPI.ChunkedUploader uploader;
	public String remotePath;
	public long fileSize;
	public File localFile;
	public SyveViaData data;
	public int taskId;
	/**
	 * Bytes of the plain file already uploaded; both reading and the uploader's length start after
	 * them.
	 */
	public int resumeOffset;
	public DownloadHelper.ProgressCallback callback; // activity的回调；
	public DropboxAPI<?> api;
	public String logTag = "DropboxUploadFile";
	public String uploadRev;

	public DropboxUploadTask(DropboxAPI<?> dropboxApi,
			String targetFilePath, SyveViaData data, String upload_rev,
			int resumeOffset, int taskId, DownloadHelper.ProgressCallback callback) {
		this.callback = callback;
		this.api = dropboxApi;
		this.remotePath = targetFilePath;
		this.data = data;
		this.resumeOffset = resumeOffset;
		this.taskId = taskId;
		this.uploadRev = upload_rev;
	}

	public static void publishProgressFor(DropboxUploadTask task, Object[] values) {
		task.publishProgress((Long[]) values);
	}

	public String getTaskIdString() {
		return taskId + "";
	}

	public static int getTaskId(DropboxUploadTask task) {
		return task.taskId;
	}

	@Override
	public Boolean doInBackground(Void... arg0) {
		FileInputStream fis = null;

		// Records state 3 at the resume offset before any decryption, so stored progress starts
		// where the last attempt stopped.
		DocRecord record = new DocRecord();
		record.state = 3;
		record.bytes = resumeOffset;
		record.taskId = taskId;
		DocDao.updateRecord(record, AppState.getInstance().getContext());
		try {
			localFile = new File(data.decryptedPath);
			// When aesKey is "-1", the copy is decrypted with the user id as password and any old
			// plain file is replaced. Otherwise the stored Base64 key is used, and only when no
			// plain copy exists yet.
			if(data.aesKey.equals("-1"))
			{
				if (localFile.exists())
					localFile.delete();
				LocalCrypto localCrypto = new LocalCrypto();
				String password = String.valueOf(AppState.getInstance().getUserId());
				localCrypto.decryptFile(data.filePath, data.decryptedPath, password);
			}
			else
			{
				if (!localFile.exists()) {
					
					byte[] key = Base64.decode(data.aesKey, Base64.NO_WRAP);
					FileCipher fc = new FileCipher(key);
					String srcPath = data.filePath;
					fc.decryptFile(srcPath, data.decryptedPath);
				}
			}
			
			// fileSize comes from the plain copy, so percentages refer to decrypted bytes.
			fileSize = localFile.length();
			fis = new FileInputStream(localFile);
			fis.skip(resumeOffset);// 移动文件指针

			Logger.info(logTag, "onPostExecute: upload begin");
			// The uploader gets only the remainder: a 10000-byte file resumed at 4000 sends 6000
			// bytes.
			uploader = api.getChunkedUploader(fis, localFile.length()
					- resumeOffset);

			if (uploader != null) {
				uploader.upload(new DropboxUploadProgressListener(this));
				
				// An incomplete upload returns false without finishing; finish commits the file
				// with uploadRev as its parent revision.
				if (uploader.isComplete()) {
					uploader.finish(remotePath, uploadRev);
					// Publishing the full length drives the percentage to 100.
					publishProgress(new Long[] { Long.valueOf(localFile.length()) });
					boolean result = localFile.delete();
					return new Boolean(true);
				} else {
					return new Boolean(false);
				}

			} else {
				return new Boolean(false);
			}

		} catch (Exception ex) {
			// Any exception in decryption or upload ends the task with false; the stream is closed
			// in finally.
			Logger.info(logTag, "doInBackground exeption:" + ex.getMessage());
			return new Boolean(false);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
					Logger.info(logTag,
							"close file exeption:" + ex.getMessage());
				}
			}
		}
	}

	@Override
	public void onProgressUpdate(Long... progress) {
		// Runs on the UI thread; fileSize is set before the listener that publishes ticks is
		// created.
		int percent = (int) (100.0 * (double) progress[0] / fileSize);
		if (callback != null)
			callback.onTransferProgress(taskId, percent);
	}

	@Override
	public void onPostExecute(Boolean result) {
		// Success stores state 1 with fileSize bytes; failure stores state 0 and leaves bytes
		// unset.
		DocRecord record = new DocRecord();
		if (result) {
			if (callback != null) {
				callback.onTransferStatus(taskId, 2);
			}

			record.state = 1;
			record.bytes = fileSize;
			record.taskId = taskId;
			DocDao.updateRecord(record, AppState.getInstance().getContext());

			FileUtils.deleteFile(localFile);
			Logger.info(logTag, "onPostExecute: upload success");

		} else {

			record.state = 0;
			record.taskId = taskId;
			DocDao.updateRecord(record, AppState.getInstance().getContext());

			if (callback != null)
				callback.onTransferStatus(taskId, 1);

			Logger.info(logTag, "onPostExecute: upload fail");
		}

		// Both outcomes drop the queue head and start the next upload, handing it this callback.
		TransferManager transMgr = TransferManager.getInstance();
		transMgr.finishUpload();
		DropboxUploadTask task = transMgr.startNextUpload();
		if (task != null)
			task.setCallback(callback);
	}

	/**
	 * Before doInBackground has created the uploader, there is nothing to abort.
	 */
	public void cancelUpload() {
		if (uploader != null) {
			uploader.abort();
		}
	}

	public void setCallback(DownloadHelper.ProgressCallback callback) {
		this.callback = callback;
	}
}
