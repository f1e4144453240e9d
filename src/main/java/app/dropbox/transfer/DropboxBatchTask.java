package app.dropbox.transfer;

import android.os.AsyncTask;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.util.Logger;

/**
 * Uploads the given files of the device into a Dropbox folder, one after another; the listener
 * gets each uploaded file's entry (null for a file that failed).
 */
public class DropboxBatchTask extends AsyncTask<ArrayList<String>, DropboxAPI.Entry, Void> {

	public final DownloadHelper.DropboxEntryListener listener;
	public final DropboxAPI<AndroidAuthSession> api;
	public final String remoteFolder;

	public DropboxBatchTask(DownloadHelper.DropboxEntryListener listener, DropboxAPI<AndroidAuthSession> api,
			String remoteFolder) {
		this.listener = listener;
		this.api = api;
		this.remoteFolder = remoteFolder == null ? "" : remoteFolder;
	}

	@Override
	protected Void doInBackground(ArrayList<String>... lists) {
		for (ArrayList<String> paths : lists) {
			for (String path : paths) {
				publishProgress(upload(path));
			}
		}
		return null;
	}

	private DropboxAPI.Entry upload(String path) {
		File file = new File(path);
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			DropboxAPI.ChunkedUploader uploader = api.getChunkedUploader(in, file.length());
			uploader.upload(null);
			String folder = remoteFolder.endsWith("/") ? remoteFolder : remoteFolder + "/";
			return uploader.finish(folder + file.getName(), null);
		} catch (Exception e) {
			Logger.error("DropboxBatchTask", "upload failed: " + e.getMessage());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	@Override
	protected void onProgressUpdate(DropboxAPI.Entry... entries) {
		if (listener != null) {
			listener.onEntry(entries[0]);
		}
	}
}
