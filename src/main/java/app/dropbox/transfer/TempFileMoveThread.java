package app.dropbox.transfer;

import java.io.File;
import java.io.IOException;

import app.core.AppState;
import app.syvevia.ui.SyveViaManifestWriter;
import app.syvevia.ui.SyveViaUtils;
import app.util.Logger;

/**
 * Moves a downloaded Dropbox file into the vault's documents as an import saves one: the plain
 * copy in temp is encrypted to destPath with a manifest beside it (its name, unique in My Document,
 * and its key), and then deleted.
 */
public class TempFileMoveThread extends Thread {

	public final DropboxDownloadTask task;
	public final String destPath;

	public TempFileMoveThread(DropboxDownloadTask task, String destPath) {
		this.task = task;
		this.destPath = destPath;
	}

	@Override
	public void run() {
		File source = new File(task.localPath);
		File dest = new File(destPath);
		if (dest.getParentFile() != null) {
			dest.getParentFile().mkdirs();
		}
		String name = SyveViaUtils.uniqueNameInRoot(SyveViaUtils.fileName(task.remotePath));
		try {
			new SyveViaManifestWriter(AppState.getInstance().getContext(), destPath).saveLocal(source.getPath(), name,
					AppState.getInstance().getUserId());
		} catch (IOException e) {
			Logger.error("TempFileMoveThread", "not saved: " + source.getName() + ": " + e.getMessage());
		}
		if (dest.exists()) {
			source.delete();
		}
	}
}
