package core.app.base.ui.privatedoc;

import android.content.Context;

import app.util.FileUtils;

/**
 * A folder of the vault's documents on the device.
 */
public class DocFolderManager {

	public final Context context;
	public final String path;

	public DocFolderManager(Context context, String path) {
		this.context = context;
		this.path = path;
	}

	/** Deletes the folder with all it holds. */
	public boolean deleteFolder() {
		return FileUtils.deletePath(path);
	}
}
