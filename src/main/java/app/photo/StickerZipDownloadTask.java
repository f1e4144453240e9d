package app.photo;

import android.os.Handler;

import java.io.File;

import app.model.net.AppPaths;
import ws.cysano.im.JucoreAdp.Jucore;

/**
 * Downloads one of the eight parts of the sticker pack (Aa1-n.bin) from the app's cloud storage:
 * into name + "tmp", renamed to the name once complete. The handler hears what 0 after each part
 * (arg1 the parts done), 1 once all eight are there and unpacked, 2 when a part fails.
 */
public class StickerZipDownloadTask {

	public static final int PARTS = 8;
	public static final String REMOTE_DIR = "sticker/";

	/** Parts downloaded since the pack download started (all tasks share it). */
	public static int downloadedCount;
	/** Whether a part is being downloaded. */
	public static boolean downloading;
	private static int running;

	private final String fileName;
	private final Handler handler;

	public StickerZipDownloadTask(String fileName, Handler handler) {
		this.fileName = fileName;
		this.handler = handler;
	}

	/** Starts the download on its own thread; params[0] is the part's file name. */
	public void start(final String[] params) {
		synchronized (StickerZipDownloadTask.class) {
			running++;
			downloading = true;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = download(params != null && params.length > 0 ? params[0] : fileName);
				int done;
				boolean all;
				synchronized (StickerZipDownloadTask.class) {
					running--;
					downloading = running > 0;
					if (ok) {
						downloadedCount++;
					}
					done = downloadedCount;
					all = ok && running == 0 && FileUtil.countBinFiles() == PARTS;
				}
				if (!ok) {
					handler.sendEmptyMessage(2);
				} else if (all) {
					FileUtil.unzipAll();
					handler.sendEmptyMessage(1);
				} else {
					handler.sendMessage(handler.obtainMessage(0, done, 0));
				}
			}
		}, "sticker-" + fileName).start();
	}

	private static boolean download(String name) {
		File target = new File(AppPaths.DISK_ROOT_PATH + name);
		File tmp = new File(AppPaths.DISK_ROOT_PATH + name + "tmp");
		if (target.exists()) {
			return true;
		}
		tmp.getParentFile().mkdirs();
		boolean ok = Jucore.getInstance().getS3StorageInstance().DownloadFileFromCloud(tmp.getPath(),
				REMOTE_DIR + name, "", "", "", "", "");
		if (!ok || !tmp.exists()) {
			tmp.delete();
			return false;
		}
		return tmp.renameTo(target);
	}
}
