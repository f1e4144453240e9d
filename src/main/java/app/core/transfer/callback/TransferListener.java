package app.core.transfer.callback;

/**
 * Control of the cloud file transfers (backup uploads, restore downloads, message uploads) that a
 * running transfer service offers its screens. Each returns whether the request was taken.
 */
public interface TransferListener {
	boolean cancelUpload();

	boolean cancelDownload();

	boolean resumeUpload();

	boolean pauseMsgUpload();

	boolean resumeMsgUpload();

	boolean stopMsgUpload();

	boolean downloadNextFile();

	/** Whether the upload in the given state is still running. */
	boolean isUploadBusy(int state);
}
