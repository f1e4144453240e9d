package app.dropbox.transfer;

import java.io.File;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.util.Logger;

/**
 * Moves a downloaded Dropbox file into the vault's documents: the plain copy in temp is
 * encrypted to destPath with the account's password (the user id, as uploads decrypt it) and
 * then deleted.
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
		String password = String.valueOf(AppState.getInstance().getUserId());
		if (new LocalCrypto().encryptFile(source.getPath(), destPath, password)) {
			source.delete();
		} else {
			Logger.error("TempFileMoveThread", "not encrypted: " + source.getName());
		}
	}
}
