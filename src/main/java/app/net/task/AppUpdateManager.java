/*
 * Gates and launches the update check. checkUpdate returns early unless
 * ContactSearchUtils.isThirdPartyChannel is true and free space exceeds 31,457,280 (1024 × 1024 ×
 * 30); otherwise it starts a fresh AppUpdateChecker thread. The single shared instance is created
 * on the first getInstance call.
 */
package app.net.task;

import app.core.AppState;
import app.contacts.search.ContactSearchUtils;
import app.util.FileUtils;

public class AppUpdateManager {
    public static String TAG = "GetNewVersionUtils";
    public static AppUpdateManager instance = null;

    public static AppUpdateManager getInstance() {
        if (instance == null) {
            instance = new AppUpdateManager();
        }
        return instance;
    }

    public synchronized void checkUpdate() {
        if (!ContactSearchUtils.isThirdPartyChannel(AppState.getInstance().getContext())) {
            return;
        }
        // requires more than 30 MB of free space
        long freeSpace = FileUtils.getFreeSpace(AppState.getInstance().getContext());
        if (freeSpace <= 1024 * 1024 * 30) {
            return;
        }

        AppUpdateChecker mergeAllWordThread = new AppUpdateChecker(this);
        mergeAllWordThread.start();
    }
}
