package app.base.core.ui.dropbox.transfer;

import ws.cysano.im.ui.vault.doc.DownloadUploadInfoActivity;

/**
 * The download tab's counterpart of LayoutRunnable: back to the top once the lists are laid out.
 */
public class ListRunnable extends LayoutRunnable {

	public ListRunnable(DownloadUploadInfoActivity activity) {
		super(activity);
	}
}
