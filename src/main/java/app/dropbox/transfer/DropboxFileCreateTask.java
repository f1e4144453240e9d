package app.dropbox.transfer;

import android.os.AsyncTask;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import app.util.Logger;

/**
 * Makes a folder in Dropbox; the listener gets its entry (null when it could not be made).
 */
public class DropboxFileCreateTask extends AsyncTask<String, Void, DropboxAPI.Entry> {

	public final DownloadHelper.DropboxEntryListener listener;
	public final DropboxAPI<AndroidAuthSession> api;

	public DropboxFileCreateTask(DownloadHelper.DropboxEntryListener listener, DropboxAPI<AndroidAuthSession> api) {
		this.listener = listener;
		this.api = api;
	}

	@Override
	protected DropboxAPI.Entry doInBackground(String... paths) {
		try {
			return api.createFolder(paths[0]);
		} catch (DropboxException e) {
			Logger.error("DropboxFileCreateTask", "create folder failed: " + e.getMessage());
			return null;
		}
	}

	@Override
	protected void onPostExecute(DropboxAPI.Entry entry) {
		if (listener != null) {
			listener.onEntry(entry);
		}
	}
}
