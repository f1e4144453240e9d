/*
 * Handles four broadcast actions that drive a cloud key and login flow. Each action is gated on an
 * integer errCode extra, which defaults to -1 when absent. A secure-cookie action starts a key
 * upload using the stored bound-email setting. A space-URL result stores Base64 forms of the
 * AppContext thumbnail bytes into CookieKeys and posts message 601 to the supplied handler. The
 * two login results save the cookie and space URL and then run a CloudKeyTask. secureCookie is
 * shared state: only the first action fills it, and it is later passed into CloudKeyTask and
 * CookieKeys, so its value depends on which broadcasts this instance received earlier.
 */
package ws.cysano.im.ui.vault.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import app.core.AppContext;
import app.core.callback.AesEncryptor;
import app.model.net.CookieKeys;
import app.cloud.transfer.CloudKeyTask;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.login.listeners.KeyUploadTask;
import app.vault.safebox.listeners.VoidCallback;
import app.util.AccountDialogs;
import app.util.CookieStore;
import app.util.Logger;

/**
 * Built with the hosting activity, an optional callback and the handler that gets results; it only
 * receives actions its owner registers it for, and each action string is matched exactly in
 * onReceive.
 */
public class CloudReceiver extends BroadcastReceiver {
    /**
     * Runs on both login-result actions before anything else: on any error code for GET_SPACEURL,
     * but only on success for super-password verification; null skips it.
     */
    public VoidCallback callback;

    public Activity activity;
    public String secureCookie;
    public Handler handler;
    /**
     * Last remaining-tries count and rounded lock hours read from a super-password failure; they
     * stay on the instance after the dialog is shown.
     */
    public int leftTryTimes;
    public int leftHours;
    /**
     * Dialog type ids passed to showLoginStatusDialog: high for three or more tries left, mid for
     * one or two, low for the locked-out case.
     */
    public final int dialogHigh = 7;
    public final int dialogMid = 8;
    public final int dialogLow = 9;

    public CloudReceiver(Activity activity, VoidCallback callback, Handler handler) {
        this.activity = activity;
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // errCode 0 means success; a missing extra reads as -1 and the broadcast is ignored.
        if ("ws.cysano.im.model.constant.ACTION_SET_SECURE_COOKIE".equals(intent.getAction())) {
            int errCode = intent.getIntExtra("errCode", -1);
            if (errCode == 0) {
                // The bound-email setting is kept in the field, so the later SET_SPACEURL and
                // login branches reuse it as the secure cookie.
                secureCookie = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, activity);
                KeyUploadTask task = new KeyUploadTask(activity, AppContext.getInstance().sessionToken, secureCookie);
                task.start();
            }
        } else if ("ws.cysano.im.model.constant.SET_SPACEURL".equals(intent.getAction())) {
            int errCode = intent.getIntExtra("errCode", -1);
            // Nothing happens without thumbnail bytes in AppContext, since they are the source of
            // both encoded key strings below.
            if (errCode == 0 && AppContext.getInstance().thumbnail != null) {
                CookieStore.saveCookie(activity, AppContext.getInstance().nickname);
                // The message carries the raw bytes with what = 601 but is sent last, after every
                // CookieKeys field below is set.
                Message message = handler.obtainMessage();
                message.what = 601;
                message.obj = AppContext.getInstance().thumbnail;
                // NO_WRAP | URL_SAFE gives one line using '-' and '_' in place of '+' and '/'; for
                // example 16 bytes become 24 characters, padding included.
                CookieKeys.cloudAesKey = Base64.encodeToString(AppContext.getInstance().thumbnail, Base64.NO_WRAP | Base64.URL_SAFE);
                SettingDatabase.saveSetting(CookieKeys.aesKeySettingName, CookieKeys.cloudAesKey, activity);
                Logger.info("CloudKeyAccessManager", "Cloud Receiver获取cloud aes key");
                AesEncryptor encryptor = new AesEncryptor();
                // The same bytes are also encrypted by AesEncryptor and kept separately as
                // encodedAesKey, in the same Base64 form.
                byte[] encodedKey = encryptor.encrypt(AppContext.getInstance().thumbnail);
                CookieKeys.encodedAesKey = Base64.encodeToString(encodedKey, Base64.NO_WRAP | Base64.URL_SAFE);
                CookieKeys.secureCookie = secureCookie;
                // Read from the setting the login branches below write under spaceUrlKey, so it
                // holds whatever URL a login broadcast last stored.
                CookieKeys.cloudToken = SettingDatabase.getSetting(CookieKeys.spaceUrlKey, activity);
                handler.sendMessage(message);
            }
        } else if ("ws.cysano.im.model.constant.GET_SPACEURL".equals(intent.getAction())) {
            int errCode = intent.getIntExtra("errCode", -1);
            // The callback fires before errCode is checked, so it also runs when the request
            // failed.
            if (this.callback != null) {
                callback.execute();
            }
            if (errCode == 0) {
                // On success the cookie is saved and then handed to CloudKeyTask; the space URL is
                // stored only when present, leaving any earlier value in place.
                String loginCookie = intent.getStringExtra("extra_user_secure_cookie");
                CookieStore.saveCookie(context, loginCookie);
                String spaceUrl = intent.getStringExtra("extra_user_space_url");
                if (spaceUrl != null) {
                    SettingDatabase.saveSetting(CookieKeys.spaceUrlKey, spaceUrl, context);
                }
                // secureCookie is whatever the secure-cookie action stored, or null if that action
                // has not reached this instance yet.
                CloudKeyTask task = new CloudKeyTask(activity, handler, secureCookie);
                task.processCloudKey(loginCookie);
            }
        } else if ("ws.cysano.im.model.constant.VERIFY.SUPER_PASSWORD".equals(intent.getAction())) {
            // One Bundle is filled per failure case and handed to the status dialog.
            Bundle bundle = new Bundle();
            int errCode = intent.getIntExtra("errCode", -1);
            switch (errCode) {
                case 0:
                    if (this.callback != null) {
                        callback.execute();
                    }

                    String loginCookie = intent.getStringExtra("extra_cookie");
                    CookieStore.saveCookie(context, loginCookie);
                    // The cookie doubles as nickname and is split into phoneNumbers; split takes a
                    // regex, so the dot is escaped, and "a.b.c" gives three parts.
                    AppContext.getInstance().nickname = loginCookie;
                    String[] strs = loginCookie.split("\\.");
                    AppContext.getInstance().phoneNumbers = strs;
                    String spaceUrl = intent.getStringExtra("extra_user_space_url");
                    if (spaceUrl != null) {
                        SettingDatabase.saveSetting(CookieKeys.spaceUrlKey, spaceUrl, context);
                    }
                    CloudKeyTask task = new CloudKeyTask(activity, handler, secureCookie);
                    task.processCloudKey(loginCookie);
                    break;
                // Tries left: 3 or more picks the high dialog, 1 or 2 the mid dialog, and 0 or a
                // missing extra (-1) shows nothing.
                case 80853:
                    int leftTimes = intent.getIntExtra("extra_left_time", -1);
                    leftTryTimes = leftTimes;
                    bundle.putInt("superpasswordTryLoginleftTimes", leftTryTimes);
                    if (leftTryTimes >= 3) {
                        AccountDialogs.showLoginStatusDialog(dialogHigh, activity, bundle);
                    } else if (leftTryTimes >= 1) {
                        AccountDialogs.showLoginStatusDialog(dialogMid, activity, bundle);
                    }
                    break;
                case 80866:
                    int lockTime = intent.getIntExtra("extra_left_hour", -1);
                    // Divides by 3600 and rounds up: 3601 gives 2 and 3600 gives 1; a missing
                    // extra (-1) gives ceil of a small negative, which casts to 0.
                    leftHours = (int) Math.ceil((double) lockTime / (double) 3600);
                    bundle.putInt("leftSuperpasswordLoginHours", leftHours);
                    AccountDialogs.showLoginStatusDialog(dialogLow, activity, bundle);
                    break;

                default:
                    break;
            }

        } else if ("ws.cysano.im.model.constant.ACTION_CLOUD_EXCEPTION_DEAL_ACTION".equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
        }
    }
}
