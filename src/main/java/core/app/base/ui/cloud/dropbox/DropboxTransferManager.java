package core.app.base.ui.cloud.dropbox;

import app.dropbox.transfer.DropboxDownloadTask;
import app.dropbox.transfer.TransferManager;

/**
 * The Dropbox transfer queue (TransferManager) under the names the document check list uses. It
 * is the one queue: taking it over keeps the tasks already queued.
 */
public class DropboxTransferManager extends TransferManager {

	public static DropboxTransferManager getInstance() {
		synchronized (TransferManager.class) {
			TransferManager current = TransferManager.getInstance();
			if (current instanceof DropboxTransferManager) {
				return (DropboxTransferManager) current;
			}
			DropboxTransferManager manager = new DropboxTransferManager();
			manager.downloadQueue = current.downloadQueue;
			manager.uploadQueue = current.uploadQueue;
			manager.downloadingPaths = current.downloadingPaths;
			manager.uploadingPaths = current.uploadingPaths;
			TransferManager.instance = manager;
			return manager;
		}
	}

	/** The downloads queued or running. */
	public int getTaskCount() {
		return getDownloadCount();
	}

	public void addTask(DropboxDownloadTask task) {
		enqueueDownload(task);
	}
}
