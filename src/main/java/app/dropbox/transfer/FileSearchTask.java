/*
 * Searches the remote folder on a background thread for entries that match the query passed to
 * execute, and hands the list to the callback on the UI thread; a DropboxException is logged and
 * delivered as null.
 */
package app.dropbox.transfer;

import android.os.AsyncTask;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import java.util.List;

import app.util.Logger;

public class FileSearchTask extends AsyncTask<String, Void, List<DropboxAPI.Entry>> {
	public DownloadHelper.SearchResultCallback callback;
	public DropboxAPI<AndroidAuthSession> api;
	public String remotePath;

	public FileSearchTask(
			DownloadHelper.SearchResultCallback callback,
			DropboxAPI<AndroidAuthSession> api,
			String remotePath) {
		super();
		this.callback = callback;
		this.api = api;
		this.remotePath = remotePath;
	}

	@Override
	public List<DropboxAPI.Entry> doInBackground(String... param) {
		String query = param[0];
		try {
			// Returns at most 1000 matches and leaves out deleted entries.
			return api.search(remotePath, query, 1000, false);
		} catch (DropboxException pe) {
			Logger.error("SearchFilesAsynTask", "Exception:" + pe.getMessage());
		}
		return null;
	}

	@Override
	public void onPostExecute(List<DropboxAPI.Entry> result) {
		if (callback != null)
			callback.onSearchResult(result);
	}
}
