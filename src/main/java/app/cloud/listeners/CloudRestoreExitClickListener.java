/*
 * Exits the app from the first-restore screen by closing the upload database, deleting the data
 * folder and then killing its own process.
 */
package app.cloud.listeners;

import android.os.Process;
import android.view.View;

import app.aeskey.cloud.CloudUploadDb;
import app.model.net.AppPaths;
import app.util.TelviVexUtils;

import ws.cysano.im.ui.cloud.CloudFirstRestoreOperationActivity;

public class CloudRestoreExitClickListener implements View.OnClickListener {
    public final CloudFirstRestoreOperationActivity activity;

    public CloudRestoreExitClickListener(CloudFirstRestoreOperationActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The database is closed before its folder is deleted.
        CloudUploadDb.getInstance().close();
        TelviVexUtils.deleteFolder(AppPaths.dataFolderPath);
        // Nothing after this call runs, so it must stay last.
        Process.killProcess(Process.myPid());
    }
}
