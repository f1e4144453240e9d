package core.app.base.ui.cloud.dropbox;

import android.os.AsyncTask;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import java.util.ArrayList;

import app.dropbox.transfer.DownloadHelper;
import app.util.Logger;

/**
 * Deletes the given Dropbox paths; the listener then gets the folder it was started on, listed
 * again (null when a delete failed).
 */
public class DropboxRemoteTask extends AsyncTask<ArrayList<String>, Void, DropboxAPI.Entry> {

	public final DownloadHelper.DropboxEntryListener listener;
	public final DropboxAPI<AndroidAuthSession> api;
	public final String folder;

	public DropboxRemoteTask(DownloadHelper.DropboxEntryListener listener, DropboxAPI<AndroidAuthSession> api,
			String folder) {
		this.listener = listener;
		this.api = api;
		this.folder = folder;
	}

	@Override
	protected DropboxAPI.Entry doInBackground(ArrayList<String>... lists) {
		try {
			for (ArrayList<String> paths : lists) {
				for (String path : paths) {
					api.delete(path);
				}
			}
			return api.metadata(folder, 1000, null, true, null);
		} catch (DropboxException e) {
			Logger.error("DropboxRemoteTask", "delete failed: " + e.getMessage());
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
