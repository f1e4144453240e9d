/*
 * Reacts to download-complete broadcasts for the upgrade screen. When the finished download's id
 * matches the one stored in settings and its status is successful, it installs the APK at the path
 * stored in settings.
 */
package app.lock.listeners;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.telvivex.db.SettingPrefs;
import ws.cysano.im.ui.others.UpgradeFormalVersionActivity;

public class DownloadCompleteReceiver extends BroadcastReceiver {

	public final UpgradeFormalVersionActivity activity;

	public DownloadCompleteReceiver(UpgradeFormalVersionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // A broadcast without the id extra yields 0.
            long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

            long downId1 = SettingPrefs.getLong2("upgrade_formal_version_download_id", activity);

            // 根据返回下载id判断是不是原软件 是的话就安装apk
            if (downId == downId1) {
                // A completed download may still have failed; only STATUS_SUCCESSFUL leads to
                // installation.
                long downloadStatus = UpgradeFormalVersionActivity.queryDownloadStatus(activity, downId);
                if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                    String apkPath = SettingPrefs.getString2("upgrade_formal_version_download_name", activity);
                    UpgradeFormalVersionActivity.installDownloadedApk(activity ,apkPath);
                }
            }
        }
	}

}
