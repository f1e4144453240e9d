package app.core.transfer.callback;

/**
 * Control of the cloud backup and restore tasks that a running transfer service offers its
 * screens. Each returns whether the request was taken.
 */
public interface CloudTaskListener {
	boolean startBackup(int mode);

	boolean abortBackup();

	boolean startMsgBackup(int mode);

	boolean cancelMsgBackup();

	boolean startRestore(boolean auto);

	boolean stopRestore();

	/** Whether the restore in the given state is still running. */
	boolean isRestoreRunning(int state);

	boolean isCloudTaskReady();
}
