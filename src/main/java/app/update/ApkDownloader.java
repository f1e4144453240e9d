/*
 * Queues an APK download with the system download manager into the app's download directory. It
 * stores the returned download id in settings under download_apk_id. Nothing is queued when no
 * context can be found or external storage is not mounted.
 */
package app.update;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import app.core.AppState;
import app.model.net.AppPaths;
import app.telvivex.db.SettingPrefs;
import app.util.FileUtils;

/**
 * Downloads the APK file from a URL through the system download service.
 */
public class ApkDownloader {

    public static void enqueueDownload(Context context, String fileUrl) {
        String downloadPath;
        DownloadManager.Request request;

        // if context is null, get it from the app state
        if (context == null) {
            context = AppState.getInstance().getContext();
        }

        // A second null check covers the case where the app state also has no context.
        if (context == null) {
            return;
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ensureDownloadDir();
            // The destination file name is fixed, so every queued download targets the same path.
            downloadPath = AppPaths.downloadDir + "CysaNo.apk";
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri url = Uri.parse(fileUrl);
            request = new DownloadManager.Request(url);
            // Both mobile and Wi-Fi networks are allowed for the transfer.
            request.setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setDestinationUri(Uri.fromFile(new File(downloadPath)));
            request.setVisibleInDownloadsUi(true);

            // save the download id
            long downloadId = downloadManager.enqueue(request);
            SettingPrefs.putLong2("download_apk_id", downloadId, context);
        }
    }

    /**
     * Creates the download directory with mkdirs, which also creates any missing parent
     * directories, then passes the directory's path to FileUtils.initDirectory.
     */
    public static void ensureDownloadDir() {
        File file = new File(AppPaths.downloadDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        FileUtils.initDirectory(file.getPath());
    }
}
