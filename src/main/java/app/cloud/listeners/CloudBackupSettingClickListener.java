/*
 * Handles a click on the cloud backup settings screen by rebuilding the session token from the
 * stored cookie and starting a key upload. It clears the saved password setting and reads the
 * bound email. It then AES-decrypts one dot-separated part of the cookie and stores the client's
 * MD5 digest of that text in the shared AppState. Finally it starts a KeyUploadTask with that
 * token and email and shows a loading dialog.
 */
package app.cloud.listeners;

import android.util.Base64;
import android.view.View;

import app.core.AppState;
import app.model.net.ActivityContextHolder;
import app.model.net.CookieKeys;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.login.listeners.KeyUploadTask;
import app.util.CookieStore;
import k.a.a.h.crypto.AesCipher;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.cloud.CloudBackupSettingActivity;

public class CloudBackupSettingClickListener implements
        View.OnClickListener {
    public final CloudBackupSettingActivity activity;

    public CloudBackupSettingClickListener(CloudBackupSettingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Unless AppState reports isBusy as true, the click only shows connection error 1 and
        // stops there.
        if (!AppState.getInstance().isBusy) {
            activity.showConnectionError(1);
            return;
        }
        // The saved password entry is blanked first, so it stays empty even if a later step
        // throws.
        SettingDatabase.saveSetting(CookieKeys.passwordCookieKey, "", activity);
        String email = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, activity);
        String currentCookie = CookieStore.getCookie(activity);

        // Decrypt one part of the stored cookie; its MD5 digest becomes the session token
        String cookieTmp = currentCookie.split("\\.")[ActivityContextHolder.partIndex];
        // The split above throws if the cookie is null or has no part at partIndex.
        byte[] decode = Base64.decode(cookieTmp, Base64.URL_SAFE | Base64.NO_WRAP);
        AesCipher aesCipher = new AesCipher();
        byte[] cookieDecode = aesCipher.decryptAesPkcs7(decode, KexinApp.dataBlob);
        // The decrypted bytes become a String in the platform default charset before hashing.
        String oldPassword = new String(cookieDecode);
        AppState.getInstance().sessionToken = Jucore.getInstance().getClientInstance()
                .MD5Digest(oldPassword);
        // The task reads the token just written to AppState, so that assignment must come first.
        KeyUploadTask reuploadKey = new KeyUploadTask(activity,
                AppState.getInstance().sessionToken, email);
        reuploadKey.start();
        activity.showLoadingDialog();
    }
}
