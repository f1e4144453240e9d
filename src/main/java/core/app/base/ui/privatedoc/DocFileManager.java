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

	public boolean deleteFile() {
		return FileUtils.deleteFile(new File(path));
	}
}
