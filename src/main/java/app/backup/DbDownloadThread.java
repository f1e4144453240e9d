/*
 * Restores the app database from a cloud backup on a worker thread and reports the result to a
 * Handler. run prepares the local folder, then downloadDatabase fetches the archive and
 * moveDatabase unpacks it. The unpacked file is copied into the app's databases directory and the
 * temporary copy is deleted. The Handler gets message 11 on failure or 12 on success; if the host
 * activity is already finishing, no message is sent.
 */
package app.backup;

import android.app.Activity;
import android.os.Handler;

import java.io.File;

import app.core.AppState;
import app.model.net.AppPaths;
import app.model.net.CookieKeys;
import app.photo.FileUtil;
import app.util.LoadingDialog;
import app.util.TelviVexUtils;

import ws.cysano.im.JucoreAdp.Jucore;

public class DbDownloadThread extends Thread {
    public Handler messageHandler;
    public LoadingDialog loadingDialog;
    public Activity hostActivity;

    public DbDownloadThread(Handler messageHandler, Activity activity, LoadingDialog loadingDialog) {
        this.messageHandler = messageHandler;
        this.hostActivity = activity;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void run() {
        // Thread.run with no Runnable does nothing, so this call has no effect here.
        super.run();

        String databaseFolder = AppPaths.databaseFolder;

        String packageName = hostActivity.getApplicationContext().getPackageName();
        // This is the app's private databases directory; the restored file is written here under
        // databaseName.
        String sourcePath = "/data/data/" + packageName + "/databases/";

        TelviVexUtils.createFolder(databaseFolder);

        if (hostActivity.isFinishing()) {
            return;
        }

        boolean flag = downloadDatabase(databaseFolder, sourcePath, "BTL_2015.db", CookieKeys.backupFileName);
        if (!flag) {
            messageHandler.sendEmptyMessage(11);
            return;
        }

        messageHandler.sendEmptyMessage(12);
    }

    public final boolean downloadDatabase(String databaseFolder, String sourcePath, String databaseName, String backupFileName) {
        AppState appstate = AppState.getInstance();
        // The download goes ahead only when state equals 2. This branch is the only place in the
        // class that dismisses the loading dialog.
        if (appstate.state != 2) {
            dismissLoading();
            return false;
        }
        // The local and remote paths end in the same file name; for example, a folder "/x/" and
        // the name "b.tar" give "/x/b.tar" locally.
        String localDownloadFile = databaseFolder + backupFileName;
        String remoteDownloadDir = CookieKeys.cloudDownloadDir + backupFileName;

        boolean success = Jucore.getInstance().getS3StorageInstance().DownloadFileFromCloud(localDownloadFile, remoteDownloadDir, "", "", "",
                CookieKeys.cloudAccessKey, CookieKeys.cloudSecretKey);
        File file = new File(localDownloadFile);
        // A failed download call and an empty file both count as failure.
        if (success && file.length() > 0) {
            String databasePath = moveDatabase(databaseFolder, databaseName, backupFileName);
            // moveDatabase returns the same path whether or not extraction worked, so this
            // existence check is what catches a failed unpack.
            if (!new File(databasePath).exists()) {
                return false;
            }

            TelviVexUtils.copyFile(databasePath, sourcePath + databaseName);
            File f = new File(databasePath);
            f.delete();
        } else {
            return false;
        }
        return true;
    }

    public final void dismissLoading() {
        // A null dialog is allowed, and nothing is dismissed while the activity is finishing.
        if (loadingDialog != null && loadingDialog.isShowing() && !hostActivity.isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Extracts the archive into databaseFolder and deletes it. It always returns databaseFolder +
     * databaseName; extraction errors are logged and any partly extracted database is deleted.
     */
    public final String moveDatabase(String databaseFolder, String databaseName, String backupFileName) {
        String tempName = databaseFolder + backupFileName;
        String tarName = databaseFolder + databaseName;

        File fileTar = null;
        try {
            fileTar = new File(tempName);
            FileUtil.extract(fileTar, databaseFolder);
            // The archive is deleted only after a successful extract; if an exception is thrown it
            // stays in place.
            fileTar.delete();
        } catch (Exception e) {
            e.printStackTrace();
            new File(tarName).delete();
        }
        return tarName;
    }
}
