package app.dropbox.transfer;

import com.dropbox.client2.ProgressListener;

/**
 * Hands the bytes a Dropbox download got so far to its task, which shows and records them.
 */
public class DownloadProgressListener extends ProgressListener {

	public final DropboxDownloadTask task;

	public DownloadProgressListener(DropboxDownloadTask task) {
		this.task = task;
	}

	@Override
	public void onProgress(long bytes, long total) {
		DropboxDownloadTask.publishProgressFor(task, new Long[] {bytes});
	}
}
