package app.core.exit;

import android.os.AsyncTask;

import app.model.net.AppPaths;
import app.util.FileUtils;

/**
 * Run when the app exits: removes, off the main thread, the decrypted copies left in the temp
 * folder.
 */
public class ExitCleanup extends AsyncTask<Void, Void, Void> {
	@Override
	protected Void doInBackground(Void... params) {
		if (AppPaths.tempDir != null) {
			FileUtils.clearDir(AppPaths.tempDir);
		}
		return null;
	}
}
