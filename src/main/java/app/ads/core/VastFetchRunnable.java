package app.ads.core;

public final class VastFetchRunnable implements Runnable {

	public final VastFetchTask task;

	public VastFetchRunnable(VastFetchTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.fetch();
	}
}
