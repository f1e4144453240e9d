package app.backup.info.url;

import java.io.File;

import app.model.net.CookieKeys;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.S3CloudUploadResult;

/**
 * Sends a staged file of the cloud message backup to the account's cloud space, under its own
 * file name.
 */
public class CloudUrlSender {

	/** False when the file is missing or the upload did not complete. */
	public boolean sendUrl(String localPath) {
		File file = new File(localPath);
		if (!file.isFile()) {
			return false;
		}
		S3CloudUploadResult result = Jucore.getInstance().getS3StorageInstance().UploadSmallFileToCloud(localPath,
				file.getName(), "", "", "", "application/octet-stream", CookieKeys.bindedEmail, CookieKeys.cloudToken);
		return result != null && result.completed;
	}
}
