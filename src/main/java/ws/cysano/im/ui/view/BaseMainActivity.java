/*
 * Base FragmentActivity for the main screens that routes permission requests through
 * PermissionHelper, relaunches call screens on resume, runs background bookkeeping on stop and
 * tears the whole client down in exitApp. onPause and onResume keep BaseActivity.resumed in step,
 * except that a pause under the lock screen leaves it true. onResume and onStop pass
 * Lockouter.lockPending and AppState.isAwaiting back and forth. Resume clears the pending lock and
 * sets awaiting, while stop may set the pending lock and clears awaiting unless a call is active.
 * exitApp ends by killing the process.
 */
package ws.cysano.im.ui.view;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.crashlytics.android.Crashlytics;

import java.util.List;

import app.analytics.GaReporter;
import app.broadcast.BroadcastActions;
import app.broadcast.Lockouter;
import app.core.ActivityCollector;
import app.core.ActivityStack;
import app.core.AppState;
import app.countrycode.Placeholder;
import app.model.net.CookieKeys;
import app.settings.SecuritySettings;
import app.upload.MessageDispatcher;
import app.telvivex.db.SettingPrefs;
import app.perm.PermissionHelper;
import app.applock.AppLockDataManager;
import app.applock.AppLockHelper;
import app.chat.secretary.ui.SecretaryReminder;
import app.syvevia.ui.SyveViaUtils;
import app.util.ActivityStateUtil;
import app.util.Logger;
import app.util.PermissionDialog;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.service.GenericService;
import ws.cysano.im.ui.applockmanager.AppLockManagerActivity;
import ws.cysano.im.ui.call.ReceiveCallActivity;
import ws.cysano.im.ui.telvivex.PrivateReceiveCallActivity;

public class BaseMainActivity extends FragmentActivity {

    public static String TAG = "BaseMainActivity";
    public PermissionHelper permissionManager = PermissionHelper.getInstance();

    /**
     * Asks only for the permissions that are still denied. If some are missing, a PermissionDialog
     * is shown with cb and an analytics event is logged. If the list is null or empty,
     * cb.onPermissionsGranted runs at once, on the calling thread.
     */
    public void showPermissionRequest(String[] permissions, PermissionDialog.TaskCallback cb) {
        List<String> missPermission = permissionManager.listDeniedPermissions(this, permissions);

        if (missPermission != null && missPermission.size() > 0) {
            PermissionDialog dlg = new PermissionDialog(this, missPermission,
                    cb);
            dlg.show();

            GaReporter.logEventIfNotNull(this, "permission", "permission_show_request_storage_in_mainview", null, 0L);
        } else {
            cb.onPermissionsGranted();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("#### UI SWITCH #### onPause", getLocalClassName() + "," + getPackageName());

        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // While the keyguard restricts input, the pause comes with the screen lock, so
        // BaseActivity.resumed is left true. Any other pause clears it.
        if (km.inKeyguardRestrictedInputMode()) {
            // screen is locked
            Logger.info(TAG, "keyguard now");
        } else {
            // screen is not locked
            BaseActivity.resumed = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs after super so that PermissionHelper receives every result, including those for
        // requests started through checkAndRequestPermission.
        permissionManager.handleRequestResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
            super.onResume();

        AppState kexinData = AppState.getInstance();
        SecuritySettings security = kexinData.getHelper();

        // callState 1 reopens the regular incoming call screen and 2 the private one. 0 only logs
        // the lock state, and any other value does nothing here.
        if(kexinData.getSettings().callState != 0) {
            if (1 == kexinData.getSettings().callState) {
                Intent intent = new Intent(this, ReceiveCallActivity.class);
                Friend friendInfo = AppState.getInstance().currentFriend;
                // With no current friend, the call screen is not started at all; the case is only
                // logged.
                if (friendInfo == null) {
                    Logger.info(TAG, "KexinData.getInstance().callFriend is null");
                } else {
                    friendInfo.printInfo();
                    intent.putExtra("friend", friendInfo);
                    // Here notification follows AppState.isPrivacy, unlike the map base
                    // activities, which always pass true.
                    intent.putExtra("notification", AppState.getInstance().isPrivacy);
                    intent.putExtra("callLog", AppState.getInstance().callLog);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(intent);
                }
            } else if (2 == kexinData.getSettings().callState) {
                Intent intent = new Intent(this, PrivateReceiveCallActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.putExtra("launchState",
                        AppState.getInstance().locale);
                startActivity(intent);
            }
        } else {
            Logger.info("baselock", this.getLocalClassName() + " Lockouter.isInBackground:" +
                    Lockouter.lockPending + ",kexinData.unLockInActivity:" + kexinData.isRefreshing +
                    ",kexinData.isLocked:" + kexinData.isConnected + ",security.autoLockInBackground:" +
                    (security == null ? null : security.autoLockInBackground) + ",kexinData.inRegisting:" + kexinData.isVerified +
                    ",KexinData.getInstance().isBackLocked:" + AppState.getInstance().isScanning);
        }

        // These four updates run for every callState, after any call screen has been started.
        BaseActivity.resumed = true;
        AppState.getInstance().isScanning = false;
        AppState.getInstance().isAwaiting = true;
        Lockouter.lockPending = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info("#### UI SWITCH #### onStop", getLocalClassName() + "," + getPackageName());

        // This step and the next run on every stop, before the process check.
        GaReporter.onActivityStarted(this);
        // Resets the stored directLogin preference to false each time this screen stops.
        SettingPrefs.putBoolean2("directLogin", false, this);

        // The remaining background steps run only when the process check for this class's TAG
        // reports true.
        if (ActivityStateUtil.isAppProcessRunning(this, TAG)) {
            // Only when the app is ready and the account's cloud is not, a cloud-exception
            // broadcast goes out carrying the current cloud action and state 8.
            if(AppState.getInstance().isReady) {
                if(!AppState.getInstance().getAccount().isCloudReady(this)) {
                    Bundle bundle = new Bundle();

                    bundle.putInt("cloud_action", CookieKeys.cloudAction);
                    bundle.putInt("cloud_action_state", 8);
                    BroadcastActions.sendBroadcastWithBundle("ws.cysano.im.model.constant.ACTION_CLOUD_EXCEPTION_DEAL_ACTION", this, bundle);
                }
            }

            if (!AppState.getInstance().isVerified) {
                SecretaryReminder.doNothing();
            }

            // Runs once per stored flag: after setSecretaryEnabled stores true, later stops skip
            // this block.
            if (!AppLockDataManager.isSecretaryEnabled(BaseMainActivity.this)) {
                AppLockHelper.isRootCheckPassed(BaseMainActivity.this);
                AppLockDataManager.setSecretaryEnabled(BaseMainActivity.this, true);
            }

            AppLockManagerActivity.onEnterBackground(BaseMainActivity.this);

            AppState.isSyncing = true;

            // lockPending is raised only when needLockInBackground is set, and onResume clears it
            // either way.
            if ( Lockouter.needLockInBackground) {
                Lockouter.lockPending = true;
            }

            // Cleared for the background and then set back to true while a call is in progress, so
            // an active call keeps isAwaiting true.
            AppState.getInstance().isAwaiting = false;

            if(AppState.getInstance().getSettings().isInCall) {
                AppState.getInstance().isAwaiting = true;
            }
        }
    }

    /**
     * Tears the session down in a fixed order. It disconnects the client, resets AppState flags
     * and data, zeroes the stored user id, finishes every tracked activity and then kills the
     * process. When AppState.isLinked is true it returns at once and does none of this.
     */
    public void exitApp() {
        boolean isLinked = AppState.getInstance().isLinked;
        if (isLinked) {
            return;
        } else {
            MessageDispatcher.resume();
        }

        // Fetched before any state is cleared, and disconnected further down.
        IClientInstance ci = Jucore.getInstance().getClientInstance();
        Logger.info(TAG, "exit app");

        NotificationManager notificationManager = GenericService.notificationManager;
        // notificationManager is a static field on GenericService and may be null, in which case
        // cancelling is skipped.
        if(notificationManager != null) {
            notificationManager.cancelAll();
        }

        new Placeholder().noOp();
        int userId = AppState.getInstance().getUserId();
        SyveViaUtils.resetRecords(userId);

        Crashlytics.log("BaseActivity Disconnect");
        ci.Disconnect();
        AppState.getInstance().state = 0;
        AppState.getInstance().isBusy = false;
        AppState.getInstance().isReady = false;
        AppState.getInstance().isInitialized = false;
        AppState.getInstance().isScanning = false;
        AppState.getInstance().isConnected = false;
        AppState.getInstance().cleanAllData(false);
        // Zeroes currentUserId in the preferences, using the context held by AppState.
        SettingPrefs.putInt2("currentUserId", 0,
                AppState.getInstance().getContext());
        // Both activity registries are finished before the process is killed.
        ActivityStack.getInstance().finishAll();
        ActivityCollector.getInstance().finishAll();

        Crashlytics.log("BaseActivity destory client Instance");
        android.os.Process.killProcess(android.os.Process.myPid());
        AppState.getInstance().isPrimary = false;
    }

    /**
     * Returns true only when none of the permissions is denied. Otherwise it starts a request
     * through PermissionHelper with cb and dialogCb and returns false, so the outcome reaches the
     * caller through the callbacks, not the return value.
     */
    public boolean checkAndRequestPermission(String tag, String message,
                                             boolean forceRequest, String[] permissions,
                                             PermissionHelper.ResultCallback cb,
                                             PermissionHelper.DialogCallback dialogCb) {
        if (PermissionHelper.hasDeniedPermission(this, permissions)) { // not has permission
            permissionManager.request(tag, this, message, forceRequest, permissions, cb, dialogCb);
            return false;
        } else {
            return true;
        }
    }
}
