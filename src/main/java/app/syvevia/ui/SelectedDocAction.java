package app.syvevia.ui;

import java.io.File;

import app.util.FileUtils;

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
		FileUtils.deleteFile(new File(filePath));
		String base = filePath.endsWith(".dat") ? filePath.substring(0, filePath.length() - 4) : filePath;
		FileUtils.deleteFile(new File(base + ".manifest"));
	}
}
