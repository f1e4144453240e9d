package app.client.core.ui.dropbox.transfer;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import app.dropbox.transfer.DownloadHelper;
import app.dropbox.transfer.FolderInfoTask;

/**
 * Fetches a Dropbox entry and tells its listener (FolderInfoTask), under the name the album
 * screens use, with their listener type.
 */
public class DropboxEntryTask extends FolderInfoTask {

	/** Told of the entry a Dropbox task got back (null on an error). */
	public interface DropboxEntryListener extends DownloadHelper.DropboxEntryListener {
	}

	public DropboxEntryTask(DropboxEntryListener listener, DropboxAPI<AndroidAuthSession> api) {
		super(listener, api);
	}
}
