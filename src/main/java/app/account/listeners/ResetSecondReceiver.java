/*
 * Broadcast receiver that handles the server's reply to the modify-super-password request on the
 * second reset screen. After dismissing the loading dialog it branches on errCode. On 0 it splits
 * a dot-separated cookie, decrypts the password token and, for "version2" cookies, derives a key
 * from session fields to unwrap the user key; it keeps each result in the activity's user session
 * and then opens SetSuperPasswordActivity in "forgetpwd" mode. Codes 80851 to 80865 map to alert
 * dialogs, and 80851 shows the remaining attempts in some states; other codes only dismiss the
 * dialog.
 */
package app.account.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import app.analytics.GaReporter;
import app.core.callback.CryptoHelper;
import k.a.a.h.crypto.AesCipher;
import app.core.session.SessionState;
import app.crypto.AESKeyManager;
import app.model.net.CookieKeys;
import app.model.net.SecureCookieIndex;
import app.telvivex.db.SettingDatabase;
import app.ui.dialog2.CustomDialog;
import app.util.DateTextUtil;
import app.util.Logger;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordSecondActivity;
import ws.cysano.im.ui.my_account.SetSuperPasswordActivity;
import ws.cysano.sentry.R;

public class ResetSecondReceiver extends BroadcastReceiver {
    public final ReSetSuperPasswordSecondActivity activity;

    public ResetSecondReceiver(ReSetSuperPasswordSecondActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context content, Intent intent) {
        String action = intent.getAction();
        // Only the modify-super-password action is handled; any other broadcast is ignored.
        if ("ws.cysano.im.model.constant.MODIFY_SUPERPASSWORD".equals(action)) {

            if (ReSetSuperPasswordSecondActivity.getLoadingDialog(activity) != null
                    && ReSetSuperPasswordSecondActivity.getLoadingDialog(activity).isShowing()) {
                ReSetSuperPasswordSecondActivity.getLoadingDialog(activity).dismiss();
            }
            // errCode defaults to -1 when the extra is absent; -1 matches no case, so only the
            // dialog dismissal takes effect.
            int errCode = intent.getIntExtra("errCode", -1);
            // sessionKey stays null unless a version2 cookie with a usable salted-password segment
            // is unwrapped, and that null later selects a freshly generated key.
            byte[] sessionKey = null;
            switch (errCode) {
                case 0: {
                    byte[] secureKey, salt;
                    String cookieb64;
                    String encryptedb64;
                    String cookie = intent.getStringExtra("extra_cookie");
                    // The escaped regex splits on literal dots, since a bare "." would match every
                    // character; all segments are also kept in the session's phoneNumbers field,
                    // and fixed SecureCookieIndex positions select each part.
                    String[] segments = cookie.split("\\.");
                    ReSetSuperPasswordSecondActivity.getUserSession(activity).phoneNumbers = segments;
                    cookieb64 = segments[SecureCookieIndex.SECURE_COOKIE_PWD_TOKEN];
                    encryptedb64 = segments[SecureCookieIndex.SECURE_COOKIE_SALT_PASSWORD];
                    // The password token segment is URL-safe Base64 without wrapping; it is
                    // decoded and then decrypted with AES/PKCS7 using KexinApp.dataBlob.
                    byte[] encrypted = Base64.decode(cookieb64,
                            Base64.URL_SAFE | Base64.NO_WRAP);
                    AesCipher cipher = new AesCipher();
                    secureKey = cipher.decryptAesPkcs7(encrypted,
                            KexinApp.dataBlob);
                    // The salted-password segment counts as present only when DateTextUtil.isEmpty
                    // reports false and it is not the literal "100"; only then are the lat and lng
                    // extras read, each defaulting to -1, and stored as columnCount and
                    // selectedIndex.
                    if (!DateTextUtil.isEmpty(encryptedb64) && !encryptedb64.equals("100")) {
                        int lat = intent.getIntExtra(
                                "extra_user_secure_cookie_lat", -1);
                        int lng = intent.getIntExtra(
                                "extra_user_secure_cookie_lng", -1);
                        ReSetSuperPasswordSecondActivity.getUserSession(activity).selectedIndex = lng;
                        ReSetSuperPasswordSecondActivity.getUserSession(activity).columnCount = lat;
                    }

                    // The decrypted token is turned into a string with the platform default
                    // charset and stored as the session's region.
                    String pToken = new String(secureKey);
                    ReSetSuperPasswordSecondActivity.getUserSession(activity).region = pToken;

                    String version = segments[SecureCookieIndex.SECURE_CVERSION];
                    ReSetSuperPasswordSecondActivity.getUserSession(activity).cookieVersion = version;
                    CryptoHelper helper = new CryptoHelper();
                    // version2 cookies carry the user key, encrypted with a key derived from the answers
                    if ("version2".equals(version)) {
                        // The user name comes from its fixed cookie segment and is used both in
                        // the salt and as the session's userName.
                        String userName = segments[SecureCookieIndex.SECURE_CUSER_NAME];
                        if (!DateTextUtil.isEmpty(encryptedb64) && !encryptedb64.equals("100")) {
                            // The key source joins accountName, columnCount, selectedIndex,
                            // countryCode and zone with underscores, for example a_12_34_b_c; the
                            // client instance's MD5Digest of it becomes clientKeyD.
                            String keySource = ReSetSuperPasswordSecondActivity.getUserSession(activity).accountName + "_"
                                    + ReSetSuperPasswordSecondActivity.getUserSession(activity).columnCount + "_"
                                    + ReSetSuperPasswordSecondActivity.getUserSession(activity).selectedIndex + "_"
                                    + ReSetSuperPasswordSecondActivity.getUserSession(activity).countryCode + "_"
                                    + ReSetSuperPasswordSecondActivity.getUserSession(activity).zone;
                            ReSetSuperPasswordSecondActivity.getUserSession(activity).clientKeyD =
                                    ReSetSuperPasswordSecondActivity.getClientInstance(activity).MD5Digest(keySource);
                            // The salt is the cookie user name followed by the session salt, as
                            // default-charset bytes; deriveSecretKey combines it with clientKeyD
                            // and portB, with 256 as its last argument.
                            String saltText = userName + ReSetSuperPasswordSecondActivity.getUserSession(activity).salt;
                            salt = saltText.getBytes();
                            secureKey = helper.deriveSecretKey(ReSetSuperPasswordSecondActivity.getUserSession(activity).clientKeyD,
                                    salt, ReSetSuperPasswordSecondActivity.getUserSession(activity).portB, 256);
                            // The AES key segment is Base64-decoded and decrypted without padding
                            // under the derived key, which gives the session key.
                            byte[] key = Base64.decode(segments[SecureCookieIndex.SECURE_COOKIE_AESKEY],
                                    Base64.URL_SAFE | Base64.NO_WRAP);
                            sessionKey = new AesCipher().decryptAesNoPadding(key, secureKey);
                        }
                        // If no key was unwrapped, a new AES-128 key from AESKeyManager takes its
                        // place before being stored in avatarBytes.
                        byte[] userKey = sessionKey == null ? new AESKeyManager().generateAes128Key() : sessionKey;
                        ReSetSuperPasswordSecondActivity.getUserSession(activity).avatarBytes = userKey;
                        ReSetSuperPasswordSecondActivity.getUserSession(activity).userName = userName;
                    }

                    // The user id extra defaults to -1 and is stored in lastSyncTime; the space
                    // URL is saved only when present, so a missing extra leaves any earlier
                    // setting in place.
                    long userId = intent.getLongExtra(
                            "extra_user_id", -1L);
                    String spaceUrl = intent.getStringExtra("extra_user_space_url");

                    Logger.info("ReSetSuperPasswordSecondActivity", "get secure info spaceUrl:" + spaceUrl);
                    if (spaceUrl != null) {
                        SettingDatabase.saveSetting(CookieKeys.spaceUrlKey, spaceUrl, activity);
                    }
                    ReSetSuperPasswordSecondActivity.getUserSession(activity).lastSyncTime = userId;
                    ReSetSuperPasswordSecondActivity.getUserSession(activity).region = pToken;
                    // The next step runs for a result under REQUEST_FORGET_SUPERPWD_STEP2, and
                    // "from" = "forgetpwd" tells SetSuperPasswordActivity which flow it serves.
                    Intent setIntent = new Intent(activity,
                            SetSuperPasswordActivity.class);
                    setIntent.putExtra("from", "forgetpwd");
                    activity.startActivityForResult(setIntent, ReSetSuperPasswordSecondActivity.REQUEST_FORGET_SUPERPWD_STEP2);

                    GaReporter.logEventIfNotNull(activity, "bind email",
                            "\u91cd\u65b0\u8bbe\u7f6e\u5bc6\u7801", null, 0L);

                    break;
                }
                // Wrong answer: when the session is not locked and no call is active, alert 2 is
                // shown and the break leaves the whole switch; otherwise a dialog shows the
                // wrong-answer text followed by the remaining-tries message built from
                // leftTryTimes, which defaults to 0.
                case 80851: {
                    if (!SessionState.isSessionLocked()
                            && !ReSetSuperPasswordSecondActivity.getUserSession(activity).isCallActive) {
                        activity.showAlertDialog(2);
                        break;
                    }
                    int leftTryTimes = intent.getIntExtra("leftTryTimes", 0);

                    CustomDialog dg = new CustomDialog(activity);
                    dg.setTitle(R.string.Key_5253_verification_failed);
                    dg.showMessage(activity.getString(R.string.Key_5294_wrong_answer)
                            + activity.getString(R.string.Key_5208_login_page_warning_1_content,
                            Integer.valueOf(leftTryTimes)));
                    dg.showSingleButton(R.string.ok, null);
                    dg.show();

                    // 还剩X次机会
                    break;
                }
                // Each remaining known code maps to one alert type: 80852 to 3, 80854 to 0, 80861
                // to 1 and 80865 to 4.
                case 80852:
                    activity.showAlertDialog(3);
                    break;
                case 80854:
                    activity.showAlertDialog(0);
                    break;
                case 80861:
                    activity.showAlertDialog(1);
                    break;
                case 80865:
                    activity.showAlertDialog(4);
                    break;
            }
        }
    }
}
