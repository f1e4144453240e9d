package app.syvevia.ui;

import core.app.base.ui.privatedoc.DocFileManager;

import ws.cysano.im.ui.private_document.SyveViaPropertyActivity;

/**
 * Deletes the document the property screen shows: its encrypted data (.dat) and its manifest.
 */
public class SelectedDocAction {

	public final SyveViaPropertyActivity activity;
	public final String filePath;

	public SelectedDocAction(SyveViaPropertyActivity activity, String filePath) {
		this.activity = activity;
		this.filePath = filePath;
	}

	public void perform() {
		if (filePath == null) {
			return;
		}
		new DocFileManager(activity, filePath).deleteFile();
	}
}
