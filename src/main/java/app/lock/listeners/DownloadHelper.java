/*
 * Static helpers that queue APK downloads through the system DownloadManager, open a downloaded
 * APK in the package installer, and build fixed prefixes and redirect addresses. Both download
 * methods follow the same order: resolve a context, check inputs and storage, make sure the target
 * directory exists, delete any earlier file for that version, then enqueue a request and return
 * its id. They differ in target directory, allowed networks and visibility.
 */
package app.lock.listeners;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import app.core.AppState;
import app.model.net.AppPaths;
import app.util.AppInstalledUtil;

public class DownloadHelper {

    /**
     * Ends with the separator, so a file name can be appended directly.
     */
    public static final String downloadDir = AppPaths.BASE_PATH + "appdownload" + File.separator;

    /**
     * Returns the DownloadManager id, or -1 when no context can be found, url or version is null,
     * or external storage is not mounted.
     */
    public static long downloadApk(Context context, String url, String version) {
        if (context == null) {
            // A null argument falls back to the app-wide context held by AppState.
            context = AppState.getInstance().getContext();
        }

        if (context == null) {
            return -1;
        }

        if (url == null) {
            return -1;
        }

        if (version == null) {
            return -1;
        }

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return -1;
        }

        File file = new File(AppPaths.APK_DOWNLOAD_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }

        // The file name is the version string plus ".apk"; for version "2.1" the target is
        // APK_DOWNLOAD_PATH followed by "2.1.apk".
        String filepath = AppPaths.APK_DOWNLOAD_PATH + version + ".apk";
        // Any earlier file for the same version is removed before the new download is queued.
        deleteFile(filepath);

        DownloadManager down = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Either Wi-Fi or mobile data may carry this download.
        int type = DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE;
        request.setAllowedNetworkTypes(type);
        request.setDestinationUri(Uri.fromFile(new File(filepath)));
        request.setVisibleInDownloadsUi(true);

        // The running-download notification is requested only for the vault package; otherwise the
        // request keeps the DownloadManager default.
        if (AppInstalledUtil.isVaultPackage(context))
            request.setShowRunningNotification(true);

        return down.enqueue(request);
    }

    public static final String getDownloadDir() {
        return downloadDir;
    }

    /**
     * Same checks and return values as downloadApk, but saves under downloadDir, allows Wi-Fi
     * only, and hides the download from the Downloads UI and its notification.
     */
    public static long downloadApkSilently(Context context, String url, String version) {
        if (context == null) {
            context = AppState.getInstance().getContext();
        }

        if (context == null) {
            return -1;
        }

        if (url == null) {
            return -1;
        }

        if (version == null) {
            return -1;
        }

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return -1;
        }

        String filePath = getDownloadDir();
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        String apkFileName = filePath + version + ".apk";
        deleteFile(apkFileName);

        DownloadManager down = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        int type = DownloadManager.Request.NETWORK_WIFI;
        request.setAllowedNetworkTypes(type);
        request.setDestinationUri(Uri.fromFile(new File(apkFileName)));
        request.setVisibleInDownloadsUi(false);
        request.setShowRunningNotification(false);

        return down.enqueue(request);
    }

    /**
     * Returns without effect when no context is available, storage is unmounted or no file exists
     * at path.
     */
    public static void installApk(Context context, String path) {
        if (context == null) {
            context = AppState.getInstance().getContext();
        }

        if (context == null) {
            return;
        }

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        Intent intent = new Intent();
        // NEW_TASK is needed because the context may be the application context from AppState,
        // which cannot start an activity without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        // This MIME type makes the VIEW intent open the APK with the package installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Does nothing for a missing file; the result of delete is ignored, so a failed delete is not
     * reported.
     */
    public static void deleteFile(String filepath) {
        File file = new File(filepath);
        if (!file.exists()) {
            return;
        }

        file.delete();
    }

    public static final String getAppFilePrefix() {
        return "cysaNo_";
    }

    public static final String getVaultFilePrefix() {
        return "cysaNoVault_";
    }

    /**
     * The base address comes from a system property when one is set, otherwise from a built-in
     * default; both redirect methods append a fixed page path to it.
     */
    public static final String getVersionRedirectUrl() {
        return System.getProperty("cysano.web", "http://www.appvendor.example") + "/d/simple_version_redirect.html";
    }

    public static final String getUpdateRedirectUrl() {
        return System.getProperty("cysano.web", "http://www.appvendor.example") + "/d/simple_version_update_normal_redirect.html";
    }
}
