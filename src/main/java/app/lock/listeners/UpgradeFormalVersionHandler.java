/*
 * Runs on the UI thread for each code that UpgradeCheckThread posts, and always hides the progress
 * dialog and calls ClickGuard.check first. Codes 101, 103 and 105 show the matching error. Code
 * 102 stores the download details on the activity, removes old app files and offers the
 * download-method list handled by UpgradeDialogClickListener. Code 104 installs the finished file.
 */
package app.lock.listeners;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;

import app.util.ClickGuard;
import ws.cysano.im.ui.others.UpgradeFormalVersionActivity;
import ws.cysano.sentry.R;

/**
 * Handles the results of the upgrade check for {@link UpgradeFormalVersionActivity}.
 */
public class UpgradeFormalVersionHandler extends Handler {
    public final UpgradeFormalVersionActivity activity;

    public UpgradeFormalVersionHandler(UpgradeFormalVersionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        UpgradeFormalVersionActivity.hideProgressDialog(activity);
        ClickGuard.check();

        switch (msg.what) {
            case 101:
                UpgradeFormalVersionActivity.showDownloadError(activity, 101);
                break;
            case 102:
                Bundle bundle = msg.getData();
                // The bundle keys map onto differently named fields: versionName receives the file
                // name and packageName receives the download URL. UpgradeDialogClickListener reads
                // them back under those field names.
                activity.downloadPath = bundle.getString("filePath");
                activity.versionName = bundle.getString("fileName");
                activity.packageName = bundle.getString("downLoadUrl");

                // Deletes earlier files with the app prefix before the new download is offered.
                File[] files = new File(DownloadHelper.getDownloadDir()).listFiles();
                for (File file : files) {
                    if (file.getName().startsWith(DownloadHelper.getAppFilePrefix())) {
                        file.delete();
                    }
                }

                String[] downloadWatStrings = activity.getResources().getStringArray(R.array.upgrade_formal_download_way);
                new AlertDialog.Builder(activity).setTitle(R.string.upgrade_download_method)
                        .setItems(downloadWatStrings, UpgradeFormalVersionActivity.getDialogClickListener(activity))
                        .show();
                break;
            case 103:
                UpgradeFormalVersionActivity.showDownloadError(activity, 103);
                break;
            case 104:
                bundle = msg.getData();
                String fileName = bundle.getString("fileName");
                UpgradeFormalVersionActivity.installDownloadedApk(activity, fileName);
                break;
            case 105:
                UpgradeFormalVersionActivity.showDownloadError(activity, 105);
                break;
            default:
                break;
        }
    }
}
