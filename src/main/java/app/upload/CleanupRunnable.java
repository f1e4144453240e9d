package app.upload;

public class CleanupRunnable implements Runnable {

	// Instance variables
	public final UploadManager owner;

	public CleanupRunnable(UploadManager taskManager) {
		this.owner = taskManager;
	}

	/**
	 * Dispatches the owner's current task as it is when run starts.
	 */
	@Override
	public void run() {

		UploaderTaskDeal uploaderTaskDeal = new UploaderTaskDeal();

		// do its job
		uploaderTaskDeal.dispatchTask(owner.curTask);
	}

}
