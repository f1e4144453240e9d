package app.photo;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.net.AppPaths;
import ws.cysano.im.JucoreAdp.Jucore;

/**
 * Downloads a sticker a chat message shows (its subPath) from the app's cloud storage into the
 * sticker folder; the row's spinner goes once it is done, and the row shows it when drawn again.
 */
public class StickerDownloadTask extends AsyncTask<String, Void, Boolean> {

	/** The stickers being downloaded, so that a sticker is fetched once. */
	public static final List<String> downloadingFiles = Collections.synchronizedList(new ArrayList<String>());

	private final ImageView icon;
	private final View progress;
	private final String subPath;

	public StickerDownloadTask(ImageView icon, View progress, String subPath) {
		this.icon = icon;
		this.progress = progress;
		this.subPath = subPath;
	}

	public void startDownload(String[] names) {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, names);
	}

	@Override
	protected Boolean doInBackground(String... names) {
		String name = names != null && names.length > 0 ? names[0] : subPath;
		File target = new File(AppPaths.stickerDir + name);
		if (target.exists()) {
			return true;
		}
		target.getParentFile().mkdirs();
		File tmp = new File(target.getPath() + ".tmp");
		boolean ok = Jucore.getInstance().getS3StorageInstance().DownloadFileFromCloud(tmp.getPath(),
				StickerZipDownloadTask.REMOTE_DIR + name, "", "", "", "", "");
		if (!ok || !tmp.exists()) {
			tmp.delete();
			return false;
		}
		return tmp.renameTo(target);
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		downloadingFiles.remove(subPath);
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}
		if (ok && icon != null) {
			icon.invalidate();
		}
	}
}
