package app.media.download;

import android.content.Context;
import android.content.Intent;

import java.io.File;

import app.core.AppState;
import app.model.net.AppPaths;
import app.telvivex.db.ChatGroupMessageTable;
import app.util.FileUtils;

/**
 * The work of one BriveToMmsDownloader, on its own thread: fetches the media, keeps it encrypted
 * in the message folder ("scompress" small, "fcompress" big), records the outcome on the message
 * (fileProgress for the small copy, messageHigh for the big one: -12 done, -10 failed) and frees
 * the downloader's key.
 */
public class ChooseFriendItemClickListener implements Runnable {
	public final BriveToMmsDownloader downloader;

	public ChooseFriendItemClickListener(BriveToMmsDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public void run() {
		BriveToMmsDownloader d = downloader;
		boolean big = BriveToMmsDownloader.getSizeFlag(d) == 1;
		long messageId = BriveToMmsDownloader.getMessageId(d);
		String key = BriveToMmsDownloader.getSizePrefix(d) + messageId;
		Context context = AppState.getInstance().getContext();
		try {
			String downloadName = key + "_" + BriveToMmsDownloader.getDisplayName(d);
			boolean saved = false;
			String dest = BriveToMmsDownloader.buildPathWithSuffixFor(d, AppPaths.msgDataDir,
					big ? "fcompress" : "scompress");
			if (BriveToMmsDownloader.downloadFileFor(d, BriveToMmsDownloader.getUrl(d), downloadName)) {
				new File(AppPaths.msgDataDir).mkdirs();
				String src = AppPaths.mediaDownloadPath + downloadName;
				int keyCount = BriveToMmsDownloader.getKeyCount(d);
				saved = big ? BriveToMmsDownloader.copyMedia(src, dest, keyCount)
						: BriveToMmsDownloader.saveMedia(src, dest, keyCount);
				FileUtils.deleteFile(new File(src));
			}
			if (saved && !big) {
				ChatGroupMessageTable.setEncryptedFieldByRowId(context, messageId, dest, "message",
						BriveToMmsDownloader.getNotifyType(d));
			}
			ChatGroupMessageTable.updateField(context, messageId, saved ? -12 : -10,
					big ? "messageHigh" : "fileProgress");
			if (saved && big) {
				Intent intent = new Intent("action_briveto_pic_downloaded");
				intent.putExtra("msgId", messageId);
				intent.setPackage(context.getPackageName());
				context.sendBroadcast(intent);
			}
		} finally {
			BriveToMmsDownloader.activeDownloads.remove(key);
		}
	}
}
