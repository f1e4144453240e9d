package app.photo;

import android.util.Log;

import java.io.File;
import java.io.FileFilter;

/**
 * The entries a folder's size counts: files and folders, not hidden ones (names starting with
 * "."), which are logged as skipped when asked.
 */
public class FolderSizeFilter implements FileFilter {

	public final boolean showLog;

	public FolderSizeFilter(boolean showLog) {
		this.showLog = showLog;
	}

	@Override
	public boolean accept(File file) {
		boolean counted = !file.getName().startsWith(".");
		if (!counted && showLog) {
			Log.i("FileUtil", "getFolderSize skips " + file.getAbsolutePath());
		}
		return counted;
	}
}
