package app.base.core.ui.dropbox.transfer;

import com.dropbox.client2.DropboxAPI;

import app.core.AppState;
import app.dropbox.transfer.DownloadHelper;
import app.dropbox.transfer.DropboxDownloadTask;
import app.dropbox.transfer.TransferManager;
import app.model.net.AppPaths;
import app.syvevia.ui.SyveViaUtils;
import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.im.ui.vault.doc.DownloadUploadInfoActivity;

/**
 * The listing of one folder chosen for download: each of its files gets a download record and a
 * download task in the transfer queue (to a temp file of its own); when the last folder's
 * listing is in, the transfer screen rebuilds its lists.
 */
public class FolderInfoCallback implements DownloadHelper.DropboxEntryListener {

	public final DownloadUploadInfoActivity activity;
	public final SyveViaData folder;

	public FolderInfoCallback(DownloadUploadInfoActivity activity, SyveViaData folder) {
		this.activity = activity;
		this.folder = folder;
	}

	@Override
	public void onEntry(DropboxAPI.Entry entry) {
		if (DownloadUploadInfoActivity.wasDestroyed()) {
			return;
		}
		if (entry != null && entry.contents != null) {
			String tempDir = AppPaths.rootDir + AppState.getInstance().getUserId() + "/temp/";
			int n = 0;
			for (DropboxAPI.Entry child : entry.contents) {
				if (child.isDir || child.isDeleted) {
					continue;
				}
				String tempPath = tempDir + System.currentTimeMillis() + "_" + (n++);
				int taskId = SyveViaUtils.saveRecord(child.path, tempPath, true, child.bytes, child.rev, "0");
				TransferManager.getInstance().enqueueDownload(new DropboxDownloadTask(activity.dropboxApi, child.path,
						child.rev, taskId, child.bytes, tempPath, activity));
			}
		}
		if (DownloadUploadInfoActivity.nextFolderIndex(activity) + 1 >= DownloadUploadInfoActivity.getFolderCount(activity)) {
			DownloadUploadInfoActivity.switchToDownloadTab(activity, 1);
		}
	}
}
