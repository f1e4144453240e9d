package app.ui.dialog;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import app.broadcast.BroadcastActions;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.core.AppState;
import app.core.account.AccountConstants;
import app.core.session.SessionState;
import app.util.AppInstalledUtil;
import app.util.Logger;

import ws.cysano.im.ui.MainActivity;

/**
 * Dispatches MainActivity broadcasts by action; the branches form an else-if chain, so only the
 * first matching action runs.
 */
public class MainActivityReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public MainActivityReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("action_update_secretary".equals(intent.getAction())
                || BroadcastActions.actionUpdateBottomCount.equals(intent.getAction())) {
            // Bottom adapter updates are skipped when isVaultPackage is true.
            if (!AppInstalledUtil.isVaultPackage(activity)) {
                MainActivity.getBottomAdapter(activity).notifyDataSetChanged();
            }
        } else if (BroadcastActions.actionBeDeactivated.equals(intent.getAction())) {
            if (!AppInstalledUtil.isVaultPackage(activity)) {
                MainActivity.getBottomAdapter(activity).reset();
                MainActivity.setSkipTabSwitch(activity, true);
            }
        } else if (BroadcastActions.actionUpdateFriendsData.equals(intent.getAction())) {
            int operation = intent.getIntExtra("operate", 0);
            // Only operation 10000 is handled; a missing "operate" extra reads as 0 and is
            // ignored.
            if (operation == 10000) {
                Bundle bundle = intent.getExtras();
                boolean delete = bundle.getBoolean("isDelete");
                bundle.getLong("kexinId");
                // Refreshes only for a delete, and only outside the vault package.
                if (delete&& !AppInstalledUtil.isVaultPackage(activity)) {
                    MainActivity.getBottomAdapter(activity).notifyDataSetChanged();
                }
            }
        } else if ("android.intent.action.DOWNLOAD_COMPLETE".endsWith(intent.getAction())) {
            Logger.info(MainActivity.class.getSimpleName(), "Receive DownloadManager complete");
            // A missing download id reads as 0; only the download whose id matches the stored
            // "download_apk_id" goes on.
            long id = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            long id2 = SettingPrefs.getLong2(
                    "download_apk_id", context);

            if (id == id2) {
                Logger.info(MainActivity.class.getSimpleName(),
                        " DownloadManager broadcase id = " + id
                                + ", in sp id2 = " + id2);

                DownloadManager dm = (DownloadManager) activity
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(id2);
                Cursor c = dm.query(query);
                // No row for that id means nothing is shown.
                if (c.moveToFirst()) {
                    int status = c.getInt(c
                            .getColumnIndex(DownloadManager.COLUMN_STATUS));
                    String localUri = c.getString(c
                            .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    Logger.info(MainActivity.class.getSimpleName(),
                            " DownloadManager status is :" + status
                                    + ", local url :" + localUri);
                    // Only STATUS_SUCCESSFUL acts; every other status leaves without any action.
                    switch (status) {
                        case DownloadManager.STATUS_PAUSED:
                        case DownloadManager.STATUS_PENDING:
                        case DownloadManager.STATUS_RUNNING:
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            String fileName = localUri.replace("file://", "");
                            MainActivity.callShowUpdateDialog(activity, fileName);
                            break;
                    }
                }
                c.close();
            }
        } else if (AccountConstants.actionApplyTab.equals(intent.getAction())) {
            MainActivity.callApplyTab(activity, 2);
        } else if ("ws.cysano.im.model.constant.ACTION_MAIN_MOVE_SLIDE_MENU".equals(intent.getAction())) {
            MainActivity.callToggleSlideMenu(activity, false);
        } else if ("ws.cysano.im.model.constant.SET_SUPERPASSWORD_REWRITE".equals(intent.getAction())) {
            int errorCode = intent.getIntExtra("errCode", -1);
            // Any non-zero errCode, including the -1 default, is only logged.
            if (errorCode != 0) {
                Logger.info(MainActivity.class.getSimpleName(), "errorCode = " + errorCode);
            } else {
                if (AppState.isMuted) {
                    // Cleared first, so the reset and save steps run once each time isMuted is
                    // set.
                    AppState.isMuted = false;
                    MainActivity.setRequireProtect(activity, true);
                    SettingDatabase.saveSetting(SettingPrefs.hasSuperPasswordKey,
                            true, AppState.getInstance().getContext());
                    SessionState.setPasswordReset(true);
                    SessionState.setSuperPasswordSet(true);
                    SessionState.saveDeviceSession(AppState.deviceName, MainActivity.getClientInstance2(activity));
                }
            }
        } else if ("action_query_email_finish".equals(intent.getAction())) {
            if (MainActivity.isSlideMenuReady()) {
                // Cleared before the check, so only the first finish broadcast after the flag is
                // set triggers checkEmailBinding.
                MainActivity.setSlideMenuReady(false);
                activity.checkEmailBinding();
            }
        }
    }
}
