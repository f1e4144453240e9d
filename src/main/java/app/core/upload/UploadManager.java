package app.core.upload;

import android.content.Context;

import app.core.AppState;
import app.telvivex.db.SettingDatabase;
import app.model.net.CookieKeys;
import app.util.DateTextUtil;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.S3CloudUploadResult;

/**
 * Puts a file into the account's cloud space (the core's S3 storage), blocking until it is done:
 * the files of private number messages (MMS clips) go there. Not the chat's upload queue
 * (app.upload.UploadManager), which sends chat content through the core's uploader.
 */
public class UploadManager {

	public static final String FAILED = "failed";

	private static final UploadManager INSTANCE = new UploadManager();

	public static UploadManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Uploads the local file under the remote name; returns the file's address in the space, or
	 * "failed".
	 */
	public String uploadFile(String localPath, String remoteName) {
		Context context = AppState.getInstance().getContext();
		String account = String.valueOf(AppState.getInstance().getUserId());
		String spaceUrl = SettingDatabase.getSetting(CookieKeys.SPACE_ROOT_URL, context);
		if (DateTextUtil.isEmpty(spaceUrl)) {
			spaceUrl = Jucore.getInstance().getS3StorageInstance().CreateStorageSpaceRootUrl(account);
		}
		S3CloudUploadResult result = Jucore.getInstance().getS3StorageInstance().UploadSmallFileToCloud(localPath,
				remoteName, null, null, null, "image/jpeg", account, spaceUrl);
		if (result == null || !result.completed) {
			return FAILED;
		}
		return spaceUrl + "/" + remoteName;
	}
}
