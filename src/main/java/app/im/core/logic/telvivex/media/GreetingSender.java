package app.im.core.logic.telvivex.media;

import android.content.Context;
import android.content.Intent;

import java.io.File;

import app.broadcast.BroadcastActions;
import app.core.AppState;
import app.model.net.CookieKeys;
import app.telvivex.db.SettingDatabase;
import app.util.DateTextUtil;
import app.util.Logger;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.S3CloudUploadResult;

/**
 * Uploads a recorded voicemail greeting to the account's cloud space on a worker thread and
 * answers with BroadcastActions.actionVoicemailUploadFile: "fileStatus" 12 and the greeting's
 * "url" on success, 13 on failure.
 */
public class GreetingSender {
	public static final int STATUS_UPLOADED = 12;
	public static final int STATUS_FAILED = 13;

	public final Context context;

	public GreetingSender(Context context) {
		this.context = context.getApplicationContext();
	}

	public void sendGreeting(final String path) {
		new Thread("GreetingSender") {
			@Override
			public void run() {
				String url = upload(path);
				Intent intent = new Intent(BroadcastActions.actionVoicemailUploadFile);
				intent.putExtra("fileStatus", url == null ? STATUS_FAILED : STATUS_UPLOADED);
				intent.putExtra("url", url);
				intent.setPackage(context.getPackageName());
				context.sendBroadcast(intent);
			}
		}.start();
	}

	/** The greeting's address in the cloud space, or null when it could not be sent. */
	public final String upload(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		String account = String.valueOf(AppState.getInstance().getUserId());
		String spaceUrl = SettingDatabase.getSetting(CookieKeys.SPACE_ROOT_URL, context);
		if (DateTextUtil.isEmpty(spaceUrl)) {
			spaceUrl = Jucore.getInstance().getS3StorageInstance().CreateStorageSpaceRootUrl(account);
		}
		String remoteName = "voicemail/" + new File(path).getName();
		S3CloudUploadResult result = Jucore.getInstance().getS3StorageInstance().UploadSmallFileToCloud(path,
				remoteName, null, null, null, "audio/amr", account, spaceUrl);
		if (result == null || !result.completed) {
			Logger.info("GreetingSender", "greeting upload failed");
			return null;
		}
		return spaceUrl + "/" + remoteName;
	}
}
