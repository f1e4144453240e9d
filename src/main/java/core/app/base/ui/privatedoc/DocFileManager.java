package core.app.base.ui.privatedoc;

import android.content.Context;

import java.io.File;

import app.util.FileUtils;

/**
 * A document of the vault on the device.
 */
public class DocFileManager {

	public final Context context;
	public final String path;

	public DocFileManager(Context context, String path) {
		this.context = context;
		this.path = path;
	}

	/** Deletes the document: its encrypted data (.dat) and its manifest. */
	public boolean deleteFile() {
		String base = path.endsWith(".dat") ? path.substring(0, path.length() - 4) : path;
		FileUtils.deleteFile(new File(base + ".manifest"));
		return FileUtils.deleteFile(new File(path));
	}
}
