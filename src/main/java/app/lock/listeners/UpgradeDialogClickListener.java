/*
 * Handles the choice in the download-method list that UpgradeFormalVersionHandler shows for
 * message 102. Item 0 opens the app market, and item 1 starts a DownloadManager download. The
 * returned download id and the file name are saved in settings, so UpgradeCheckThread can check
 * that download's status on a later run.
 */
package app.lock.listeners;

import android.content.DialogInterface;

import app.telvivex.db.SettingPrefs;
import app.util.DateTextUtil;
import app.util.Logger;
import ws.cysano.im.ui.others.UpgradeFormalVersionActivity;

/**
 * Used for {@link UpgradeFormalVersionActivity}
 */
public class UpgradeDialogClickListener implements DialogInterface.OnClickListener {
    public final UpgradeFormalVersionActivity activity;

    public UpgradeDialogClickListener(UpgradeFormalVersionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:// store
                UpgradeFormalVersionActivity.openMarket(activity);
                break;
            case 1:// download
                // These three fields carry the file path, file name and URL from message 102. If
                // any of them is empty, nothing is downloaded and no error is shown.
                if (DateTextUtil.isEmpty(activity.downloadPath)
                        || DateTextUtil.isEmpty(activity.versionName)
                        || DateTextUtil.isEmpty(activity.packageName)) {
                    return;
                }

                try {
                    long reference = DownloadHelper.downloadApk(activity, activity.packageName, activity.versionName);

                    SettingPrefs.putLong2("upgrade_formal_version_download_id", reference, activity);
                    SettingPrefs.putString2("upgrade_formal_version_download_name", activity.versionName, activity);
                } catch (Exception e) {
                    // An IllegalArgumentException, matched by its text, leads to a prompt about
                    // the download manager. Any other failure shows error 105.
                    if (e.toString().contains("java.lang.IllegalArgumentException")) {
                        UpgradeFormalVersionActivity.promptDownloadManager(activity);
                    } else {
                        UpgradeFormalVersionActivity.showDownloadError(activity, 105);
                    }

                    Logger.info("UpgradeFormalVersionActivity", "download formal exception:" + e.toString());
                }
                break;
            default:
                break;
        }
    }
}
