/*
 * Broadcast receiver that drives MoreFragment's secure-cookie and cloud-key flow, branching on the
 * intent action. A successful secure-cookie result uploads a key for the bound email. A space-URL
 * result or a verified super password saves the cookie and the space URL, then starts a
 * CloudKeyTask with the fragment's UI handler. A successful set-space-URL result encodes and saves
 * the cloud key, fills the shared CookieKeys fields and posts message 601. Failed super-password
 * checks show login-status dialogs, and the profile action reloads the profile.
 */
package app.lock.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;

import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.core.AppState;
import app.core.callback.AesEncryptor;
import app.model.net.CookieKeys;
import app.cloud.transfer.CloudKeyTask;
import app.login.listeners.KeyUploadTask;
import app.util.AccountDialogs;
import app.util.CookieStore;
import app.util.Logger;
import ws.cysano.im.ui.others.MoreFragment;

public class MoreFragmentReceiver extends BroadcastReceiver {
    public final MoreFragment fragment;

    public MoreFragmentReceiver(MoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("ws.cysano.im.model.constant.ACTION_SET_SECURE_COOKIE".equals(intent.getAction())) {
            // A missing errCode extra defaults to -1 and is handled as a failure, so nothing
            // happens.
            int errCode = intent.getIntExtra("errCode", -1);

            if (errCode == 0) {
                // Reads the bound email from settings into the fragment before the upload task is
                // built, because the task takes the email from the fragment.
                MoreFragment.accessSetUserEmail(fragment, SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, fragment.getActivity()));

                KeyUploadTask keyUploadTask = new KeyUploadTask(fragment.getActivity(),
                        AppState.getInstance().sessionToken, MoreFragment.accessUserEmail(fragment));
                keyUploadTask.start();
            }
        } else if ("ws.cysano.im.model.constant.SET_SPACEURL".equals(intent.getAction())) {
            int errCode = intent.getIntExtra("errCode", -1);

            // Requires both a success code and a non-null thumbnail byte array, because those
            // bytes become the cloud key below.
            if (errCode == 0 && AppState.getInstance().thumbnail != null) {
                CookieStore.saveCookie(fragment.getActivity(), AppState.getInstance().nickname);
                // The message is obtained here but sent only after every CookieKeys field below
                // has been set.
                Message message = MoreFragment.accessUiHandler(fragment).obtainMessage();
                message.what = 601;
                message.obj = AppState.getInstance().thumbnail;
                // URL_SAFE | NO_WRAP produces a single-line string that uses - and _ instead of +
                // and /, so it can be stored and sent as text. The encrypted copy below uses the
                // same flags.
                CookieKeys.cloudAesKey = Base64.encodeToString(AppState.getInstance().thumbnail, Base64.URL_SAFE | Base64.NO_WRAP);
                SettingDatabase.saveSetting(CookieKeys.aesKeyKey, CookieKeys.cloudAesKey, fragment.getActivity());
                Logger.info("CloudKeyAccessManager", "获取cloud aes key");

                AesEncryptor encryptor = new AesEncryptor();
                CookieKeys.encryptedCloudKey = Base64.encodeToString(
                        encryptor.encrypt(AppState.getInstance().thumbnail), Base64.URL_SAFE | Base64.NO_WRAP);
                CookieKeys.userEmail = MoreFragment.accessUserEmail(fragment);
                CookieKeys.cloudToken = SettingDatabase.getSetting(CookieKeys.spaceUrlKey, fragment.getActivity());
                MoreFragment.accessUiHandler(fragment).sendMessage(message);
            }
        } else if ("ws.cysano.im.model.constant.GET_SPACEURL".equals(intent.getAction())) {

            int errorCode = intent.getIntExtra("errCode", -1);

            if (errorCode == 0) {
                MoreFragment.accessShowProgress(fragment);
                // The cookie is saved before the optional space URL. A null space URL leaves the
                // previously stored value in place.
                String cookie = intent.getStringExtra("extra_user_secure_cookie");
                CookieStore.saveCookie(context, cookie);

                String space = intent.getStringExtra("extra_user_space_url");

                if (space != null) {
                    SettingDatabase.saveSetting(CookieKeys.spaceUrlKey, space, context);
                }

                CloudKeyTask cloudKeyTask = new CloudKeyTask(fragment.getActivity(),
                        MoreFragment.accessUiHandler(fragment),
                        MoreFragment.accessUserEmail(fragment));
                cloudKeyTask.processCloudKey(cookie);
            }
        } else if ("ws.cysano.im.model.constant.VERIFY.SUPER_PASSWORD".equals(intent.getAction())) {
            Bundle bundle = new Bundle();
            int errorCode = intent.getIntExtra("errCode", -1);
            switch (errorCode) {
                case 0:
                    MoreFragment.accessShowProgress(fragment);
                    String cookie = intent.getStringExtra("extra_cookie");
                    CookieStore.saveCookie(context, cookie);
                    // The cookie is kept as the shared nickname and split on literal dots, so
                    // "a.b.c" gives three parts. A null extra_cookie would throw at the split.
                    AppState.getInstance().nickname = cookie;
                    String[] phoneNumbers = cookie.split("\\.");
                    AppState.getInstance().phoneNumbers = phoneNumbers;

                    String space = intent.getStringExtra("extra_user_space_url");
                    if (space != null) {
                        SettingDatabase.saveSetting(CookieKeys.spaceUrlKey, space, context);
                    }

                    CloudKeyTask cloudKeyTask = new CloudKeyTask(fragment.getActivity(),
                            MoreFragment.accessUiHandler(fragment),
                            MoreFragment.accessUserEmail(fragment));
                    cloudKeyTask.processCloudKey(cookie);
                    break;
                case 80853:
                    // Stores the remaining attempt count. A count of 3 or more shows dialog 7, 1
                    // or 2 shows dialog 8, and 0 or the -1 default shows nothing.
                    MoreFragment.accessSetMoveType(fragment, intent.getIntExtra("extra_left_time", -1));
                    bundle.putInt("superpasswordTryLoginleftTimes", MoreFragment.accessMoveType(fragment));
                    if (MoreFragment.accessMoveType(fragment) >= 3) {
                        AccountDialogs.showLoginStatusDialog(7, fragment.getActivity(), bundle);
                    } else if (MoreFragment.accessMoveType(fragment) >= 1) {
                        AccountDialogs.showLoginStatusDialog(8, fragment.getActivity(), bundle);
                    }
                    break;
                case 80866:
                    // rounded up to whole hours
                    double leftHours = intent.getIntExtra("extra_left_hour", -1);
                    // For example, an extra of 5400 gives ceil(1.5) = 2. The -1 default gives the
                    // ceiling of a tiny negative number, which casts to 0.
                    MoreFragment.accessSetServiceAccess(fragment, (int) Math.ceil(leftHours / 3600.0));
                    bundle.putInt("leftSuperpasswordLoginHours", MoreFragment.accessServiceAccess(fragment));
                    AccountDialogs.showLoginStatusDialog(9, fragment.getActivity(), bundle);
                    break;
                default:
                    break;
            }
        } else if ("action_download_my_profile".equals(intent.getAction())) {
            MoreFragment.accessReloadProfile(fragment);
        }
    }
}
