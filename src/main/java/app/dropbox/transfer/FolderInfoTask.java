/*
 * Fetches the metadata of the directory passed to execute, including its child list, off the UI
 * thread, and passes the entry to the listener; an empty path or a DropboxException yields null.
 */
package app.dropbox.transfer;

import android.os.AsyncTask;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import app.util.DateTextUtil;
import app.util.Logger;

public class FolderInfoTask extends AsyncTask<String, Void, DropboxAPI.Entry> {

	public DownloadHelper.DropboxEntryListener callback;
	public DropboxAPI<AndroidAuthSession> api;

	public FolderInfoTask(DownloadHelper.DropboxEntryListener callback,
			DropboxAPI<AndroidAuthSession> api) {
		super();
		this.callback = callback;
		this.api = api;
	}

	@Override
	public DropboxAPI.Entry doInBackground(String... params) {
		String dir = params[0];
		if (DateTextUtil.isEmpty(dir))
			return null;
		try {
			// Lists up to 1000 children, with no hash or revision filter.
			return api.metadata(dir, 1000, null, true, null);
		} catch (DropboxException e) {
			Logger.error("GetFolderInfoAsynTask", "Error");
			return null;
		}
	}

	@Override
	public void onPostExecute(DropboxAPI.Entry result) {
		if (callback != null)
			this.callback.onEntry(result);
	}
}
