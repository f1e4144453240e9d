/*
 * Resolves a redirect to a JSON location, downloads the version list and finds the entry whose
 * channel matches this build. It reports to the activity's handler with codes: 101 when the URL,
 * list or channel is missing, and 102 with path, name and URL when a download should start. 103
 * and 104 cover an earlier download that is still pending or running, or complete, and 105 covers
 * low storage or any exception. UpgradeFormalVersionHandler reads these codes, and
 * UpgradeDialogClickListener starts the download from the fields that 102 fills in.
 */
package app.lock.listeners;

import android.app.DownloadManager;
import android.os.Bundle;
import android.os.Message;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import app.telvivex.db.SettingPrefs;
import app.core.AppState;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.Logger;
import ws.cysano.im.ui.others.UpgradeFormalVersionActivity;

/**
 * Used for {@link UpgradeFormalVersionActivity}, as a thread that looks up
 * the latest apk for this build's channel and reports the result to the activity's handler.
 */
public class UpgradeCheckThread extends Thread {
    public final UpgradeFormalVersionActivity activity;

    public UpgradeCheckThread(UpgradeFormalVersionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // 1. get url ready, if not ready report the failure
            String httpUrl = DownloadHelper.getUpdateRedirectUrl();
            // The same fetch helper is used twice: first on the redirect URL to get the JSON
            // location, then on that location to get the JSON text.
            String jsonURL = FileUtils.getAPKDownloadUrl(httpUrl);

            if (DateTextUtil.isEmpty(jsonURL)) {
                //Get download URL fail
                Message resultMsg = activity.handler.obtainMessage();
                resultMsg.what = 101;
                activity.handler.sendMessage(resultMsg);
                return;
            }

            // 2. fetch the version list and look for this build's channel
            String resultJson = FileUtils.getAPKDownloadUrl(jsonURL);

            if (DateTextUtil.isEmpty(resultJson)) {
                //Get download version fail
                Message resultMsg = activity.handler.obtainMessage();
                resultMsg.what = 101;
                activity.handler.sendMessage(resultMsg);
                return;
            }
            // A plain substring test gates parsing. The parse below expects a top-level object
            // holding a "cysaNo" array, and any mismatch throws into the catch, which sends 105.
            if (resultJson.contains("cysaNo")) {
                //Get download version success
                String channel = FileUtils.getChannel(AppState.getInstance().getContext());

                JSONObject versionArrays = (JSONObject) new JSONTokener(resultJson).nextValue();
                JSONArray versions = versionArrays.getJSONArray("cysaNo");
                String downloadDir = DownloadHelper.getDownloadDir();
                File downloadDirFile = new File(downloadDir);
                // Makes sure the download directory exists before any path inside it is built or
                // checked.
                if (!downloadDirFile.exists()) {
                    downloadDirFile.mkdirs();
                }
                // Despite its name, this holds the array length. It is used only to detect the
                // last loop index.
                int oldVersionCode = versions.length();
                for (int i = 0; i < versions.length(); i++) {
                    JSONObject jsonObject = (JSONObject) versions.get(i);
                    String tempChannel = jsonObject.optString("channel");
                    if (channel.equals(tempChannel)) {
                        Logger.info("UpgradeFormalVersionActivity", " update formal channel  : " + tempChannel);
                        String version = jsonObject.optString("version");
                        String name = jsonObject.optString("name");
                        long size = jsonObject.optLong("size");
                        String downLoadUrl = jsonObject.optString("url");
                        // The file name ties the apk to one version and size. Name "app", version
                        // "2.1" and size 1048576 give app_2.1_1048576.apk in the download
                        // directory, so a changed version or size means a new file.
                        String fileName = name + "_" + version + "_" + size;
                        String filePath = downloadDir + fileName + ".apk";
                        File apkFile = new File(filePath);
                        if (apkFile.exists()) {
                            // already on disk: check the earlier download
                            Logger.info("UpgradeFormalVersionActivity", " update self apkFile.exists");
                            // Uses the id that UpgradeDialogClickListener saved when it started
                            // the last download to ask DownloadManager about that file.
                            long localDownloadId = SettingPrefs.getLong2("upgrade_formal_version_download_id", activity);
                            if (localDownloadId > 0L) {
                                int downloadStatus = UpgradeFormalVersionActivity.queryDownloadStatus(activity, localDownloadId);
                                // Any status other than pending, running or successful, such as
                                // failed or paused, is treated as a download to redo. It sends 102
                                // if there is enough room, otherwise 105.
                                if (downloadStatus != DownloadManager.STATUS_PENDING
                                        && downloadStatus != DownloadManager.STATUS_RUNNING
                                        && downloadStatus != DownloadManager.STATUS_SUCCESSFUL) {
                                    // The free-space limit is 30 * 1024 * 1024 = 31,457,280 bytes.
                                    // At or below that limit, 105 is sent instead of a download
                                    // offer.
                                    if (FileUtils.getFreeSpace(AppState.getInstance().getContext()) > (long) (30 * 1024 * 1024)) {
                                        Message resultMsg = activity.handler.obtainMessage();
                                        resultMsg.what = 102;
                                        Bundle data = new Bundle();
                                        data.putString("filePath", filePath);
                                        data.putString("fileName", fileName);
                                        data.putString("downLoadUrl", downLoadUrl);
                                        resultMsg.setData(data);
                                        activity.handler.sendMessage(resultMsg);
                                    } else {
                                        Message resultMsg = activity.handler.obtainMessage();
                                        resultMsg.what = 105;
                                        activity.handler.sendMessage(resultMsg);
                                    }
                                    return;
                                }
                                Logger.info("UpgradeFormalVersionActivity", " update self localDownId status" + downloadStatus);
                                Message resultMsg = activity.handler.obtainMessage();
                                // Only pending, running or successful statuses reach this point.
                                // Successful sends 104 with the file name to install, while
                                // pending or running sends 103.
                                if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                                    resultMsg.what = 104;
                                    Bundle data = new Bundle();
                                    data.putString("fileName", fileName);
                                    resultMsg.setData(data);
                                } else {
                                    resultMsg.what = 103;
                                }
                                activity.handler.sendMessage(resultMsg);
                            }

                        } else {
                            if (FileUtils.getFreeSpace(AppState.getInstance().getContext()) > (long) (30 * 1024 * 1024)) {
                                Message resultMsg = activity.handler.obtainMessage();
                                resultMsg.what = 102;
                                Bundle data = new Bundle();
                                data.putString("filePath", filePath);
                                data.putString("fileName", fileName);
                                data.putString("downLoadUrl", downLoadUrl);
                                resultMsg.setData(data);
                                activity.handler.sendMessage(resultMsg);
                            } else {
                                Message resultMsg = activity.handler.obtainMessage();
                                resultMsg.what = 105;
                                activity.handler.sendMessage(resultMsg);
                            }
                        }
                        // Stops at the first matching channel, so that entry produces only one
                        // result message.
                        break;
                    }
                    // Checked after the match test, so it fires only when the last entry also
                    // fails to match.
                    if (i == oldVersionCode - 1) {

                        //No channel and version
                        Message resultMsg = activity.handler.obtainMessage();
                        resultMsg.what = 101;
                        activity.handler.sendMessage(resultMsg);
                    }
                }
            } else {
                //Get download version fail
                Message resultMsg = activity.handler.obtainMessage();
                resultMsg.what = 101;
                activity.handler.sendMessage(resultMsg);
            }
        } catch (Exception e) {
            // Any failure, whether from the helpers, JSON parsing or the casts of array items,
            // reports 105 rather than 101.
            Logger.info("UpgradeFormalVersionActivity", "exception:" + e.toString());
            //Get download version fail
            Message resultMsg = activity.handler.obtainMessage();
            resultMsg.what = 105;
            activity.handler.sendMessage(resultMsg);

        }
    }

}
