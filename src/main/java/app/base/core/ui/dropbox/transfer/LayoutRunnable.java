package app.base.core.ui.dropbox.transfer;

import ws.cysano.im.ui.vault.doc.DownloadUploadInfoActivity;

/**
 * Run once the transfer screen's lists are laid out: the screen scrolls back to its top, where
 * the current transfers are.
 */
public class LayoutRunnable implements Runnable {

	public final DownloadUploadInfoActivity activity;

	public LayoutRunnable(DownloadUploadInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (DownloadUploadInfoActivity.getScrollView(activity) != null) {
			DownloadUploadInfoActivity.getScrollView(activity).scrollTo(0, 0);
		}
	}
}
