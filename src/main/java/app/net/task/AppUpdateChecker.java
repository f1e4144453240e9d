/*
 * Runs the self-update check on a background thread started by AppUpdateManager. It fetches a
 * redirect address, fetches the manifest that address points to, and picks the first "cysaNoVault"
 * entry whose channel matches this build. It then starts a silent APK download through
 * DownloadHelper, leaves an existing download alone, or deletes stale downloads. The
 * DownloadManager id and file name of the current download are stored in SettingPrefs under
 * download_apk_id and download_apk_name, and later runs read them back to decide whether a file
 * already on disk is still in progress.
 */
package app.net.task;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import java.io.File;

import app.core.AppState;
import app.lock.listeners.DownloadHelper;
import app.telvivex.db.SettingPrefs;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AppUpdateChecker extends Thread {
    public final AppUpdateManager owner;

    public AppUpdateChecker(AppUpdateManager appUpdateManager) {
        super();
        owner = appUpdateManager;
    }

    @Override
    public void run() {
        // The first fetch returns the manifest's address rather than the manifest, and that
        // address is fetched in turn; an empty result at either step ends the run.
        String string = DownloadHelper.getVersionRedirectUrl();
        try {
            String urlData = FileUtils.readUrlContent(string);
            Logger.info(AppUpdateManager.TAG, " urlData:" + urlData);
            if (DateTextUtil.isEmpty(urlData)) {
                return;
            }
            String resData = FileUtils.readUrlContent(urlData);
            Logger.info(AppUpdateManager.TAG, " update self string.length : " + resData.length());
            // This is a plain substring test for the array's key, so the content is parsed only
            // when it names that key somewhere.
            if (DateTextUtil.isEmpty(resData) || !resData.contains("cysaNoVault")) {
                return;
            }
            String channel = FileUtils.getChannel(AppState.getInstance().getContext());
            JSONTokener jsonParser = new JSONTokener(resData);
            JSONObject object = (JSONObject) jsonParser.nextValue();
            JSONArray arr = object.getJSONArray("cysaNoVault");

            String downloadDir = DownloadHelper.getDownloadDir();
            File dir = new File(downloadDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Only the first entry that matches this build's channel is acted on, because every
            // path after a match ends in break or return.
            for (int i = 0; i < arr.length(); i++) {
                JSONObject json_item = (JSONObject) arr.get(i);
                String channelEntry = json_item.optString("channel");
                if (channel.equals(channelEntry)) {
                    Logger.info(AppUpdateManager.TAG, " update self channel  : " + channelEntry);
                } else {
                    continue;
                }
                String localVersion = FileUtils.getVersionName(AppState.getInstance().getContext());
                String version = json_item.optString("version");
                String name = json_item.optString("name");
                long size = json_item.optLong("size");
                String url = json_item.optString("url");

                // Example: name "app", version "2.1" and size 1048576 give "app_2.1_1048576",
                // saved with ".apk" added in the download directory. Because the version and size
                // are part of the name, a changed release maps to a different file.
                String fileName = name + "_" + version + "_" + size;
                // Path separators or a NUL in a manifest field would make the name point outside
                // the download directory, so such an entry stops the loop without downloading.
                if (fileName.indexOf('/') >= 0 || fileName.indexOf('\\') >= 0 || fileName.indexOf('\0') >= 0) {
                    Logger.info(AppUpdateManager.TAG, " update self invalid file name");
                    break;
                }
                String apkPath = downloadDir + fileName + ".apk";
                File apkFile = new File(apkPath);
                Logger.info(AppUpdateManager.TAG, " update apkFile: " + apkFile);
                // A file already present means an earlier run downloaded it or is still
                // downloading it, and the stored download id tells which. With no stored id,
                // nothing more is done.
                if (apkFile.exists()) {
                    Logger.info(AppUpdateManager.TAG, " update self apkFile.exists");
                    long localDownId = SettingPrefs.getLong2("download_apk_id", AppState.getInstance().getContext());
                    if (localDownId > 0) {
                        DownloadManager downManager = (DownloadManager) AppState.getInstance().getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(localDownId);
                        Cursor c = downManager.query(query);
                        try {
                            if (c.moveToFirst()) {
                                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                                // Paused, pending, running or successful downloads are left alone
                                // and end the run. A failed download, or any other status, falls
                                // through to deleting the file and downloading it again under a
                                // new id.
                                switch (status) {
                                    case DownloadManager.STATUS_PAUSED:
                                    case DownloadManager.STATUS_PENDING:
                                    case DownloadManager.STATUS_RUNNING:
                                    case DownloadManager.STATUS_SUCCESSFUL:
                                        Logger.info(AppUpdateManager.TAG, " update self localDownId status" + status);
                                        return;
                                    case DownloadManager.STATUS_FAILED:
                                        break;
                                }
                                boolean delResult = apkFile.delete();
                                long id = DownloadHelper.downloadApkSilently(AppState.getInstance().getContext(), url, fileName);
                                Logger.info(AppUpdateManager.TAG, " update delete self result:" + delResult +
                                        ", downManager download id : " + id + ", status: " + status);
                                SettingPrefs.putLong2("download_apk_id", id, AppState.getInstance().getContext());
                                SettingPrefs.putString2("download_apk_name", fileName, AppState.getInstance().getContext());
                            }
                        } finally {
                            c.close();
                        }
                    }
                    break;
                }

                // Only a strictly newer manifest version triggers a download. An equal or older
                // one means the installed app is current, so every file with the vault prefix is
                // removed from the download directory and both stored keys are reset.
                if (compareVersion(version, localVersion) > 0) {
                    if (DateTextUtil.isEmpty(url)) {
                        return;
                    }
                    long id = DownloadHelper.downloadApkSilently(AppState.getInstance().getContext(), url, fileName);
                    Logger.info(AppUpdateManager.TAG, " update self downManager download id : " + id);
                    SettingPrefs.putLong2("download_apk_id", id, AppState.getInstance().getContext());
                    SettingPrefs.putString2("download_apk_name", fileName, AppState.getInstance().getContext());
                } else {
                    Logger.info(AppUpdateManager.TAG, " update self del apk ");
                    File filePath = new File(downloadDir);
                    File[] files = filePath.listFiles();
                    for (File currentFile : files) {
                        if (currentFile.getName().startsWith(DownloadHelper.getVaultFilePrefix())) {
                            currentFile.delete();
                        }
                    }
                    SettingPrefs.putLong2("download_apk_id", 0, AppState.getInstance().getContext());
                    SettingPrefs.putString2("download_apk_name", "", AppState.getInstance().getContext());
                }
                break;
            }
        } catch (Throwable e) {
            Logger.info("open http", "failed with exception! " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Compares dotted versions part by part, numerically where both parts are numbers: "1.10" is
     * newer than "1.9".
     */
    public static int compareVersion(String a, String b) {
        // Missing trailing parts count as "0", so "2" and "2.0" compare equal. If either part is
        // not a whole number, both parts are compared as strings, so "1.b" is newer than "1.a".
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int r;
            try {
                r = Long.valueOf(x).compareTo(Long.valueOf(y));
            } catch (NumberFormatException e) {
                r = x.compareTo(y);
            }
            if (r != 0) {
                return r;
            }
        }
        return 0;
    }
}
