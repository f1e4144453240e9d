/*
 * Computes a folder's size with TelviVexUtils.getFolderSize on its own thread and stores it in
 * AppState.endedAt; on an exception the trace is printed and the field is left unchanged.
 */
package app.util;

import java.io.File;

import app.core.AppState;

public final class FileSizeSecondThread extends Thread {
	public final File file;

	public FileSizeSecondThread(File file) {
		this.file = file;
	}

	@Override
	public void run() {
		try {
			final long size = TelviVexUtils.getFolderSize(file);
			AppState.getInstance().endedAt = size;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
