/*
 * Computes a folder's size on its own thread and stores it in AppState.startedAt; any exception is
 * printed and leaves the field untouched.
 */
package app.util;

import java.io.File;

import app.core.AppState;

public final class FileSizeThread extends Thread {
	public final File file;

	public FileSizeThread(File file) {
		this.file = file;
	}

	@Override
	public void run() {
		try {
			final long size = TelviVexUtils.getFolderSize(file);
			AppState.getInstance().startedAt = size;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
