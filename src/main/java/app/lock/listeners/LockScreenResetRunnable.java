package app.lock.listeners;

/**
 * After the lock screen pictures are reset to the defaults and the views rebuilt, their
 * thumbnails are decoded again (LockScreenThumbnailLoader).
 */
public class LockScreenResetRunnable implements Runnable {

	public final LockScreenSetClickListener owner;

	public LockScreenResetRunnable(LockScreenSetClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (!owner.activity.isFinishing()) {
			new LockScreenThumbnailLoader(owner.activity).start();
		}
	}
}
