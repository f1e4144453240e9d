/*
 * Downloads an encrypted key file from cloud storage for the bound email and space URL, then
 * decrypts it in stages from the login cookie. The user key in the cookie feeds a key derivation
 * whose result decrypts the session id, and a second derivation from that session id decrypts the
 * downloaded key. A recovered key is stored in CookieKeys and the settings database, and message
 * 601 goes to the handler on every path.
 */
package app.login.listeners;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import java.io.File;

import app.core.AppState;
import app.core.callback.AesEncryptor;
import app.core.callback.CryptoHelper;
import k.a.a.h.crypto.AesCipher;
import app.model.net.ActivityContextHolder;
import app.model.net.AppPaths;
import app.model.net.CookieKeys;
import app.util.device.KeyFileWriter;
import app.telvivex.db.SettingDatabase;
import app.util.CookieStore;
import app.util.Logger;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.KexinApp;

/**
 * Thread that downloads and decodes the cloud key from S3 storage.
 */
public class CloudKeyDownloadThread extends Thread {

    public boolean downloadSucceeded;
    public Handler handler;
    public Context context;
    public String spaceUrl;
    public String bindedEmail;

    public CloudKeyDownloadThread(Context context, Handler handler, String spaceUrl, String bindedEmail) {
        this.context = context;
        this.handler = handler;
        this.spaceUrl = spaceUrl;
        this.bindedEmail = bindedEmail;
    }

    @Override
    public void run() {
        super.run();
        // The download writes into this directory, so the directory is created first if it is
        // absent.
        File keyPath = new File(AppPaths.cloudKeyDir);
        if (!keyPath.exists()) {
            keyPath.mkdirs();
        }

        // Allows up to three attempts. For example, two failures and then a success leave
        // downloadSucceeded true after the third call, while three failures leave it false.
        int retry = 0;
        while (retry < 3) {
            Logger.error("CloudKeyAccessManager",
                    "start download cloudkey file binded email:" + bindedEmail + "spaceurl:" + spaceUrl);
            downloadSucceeded = Jucore.getInstance().getS3StorageInstance().DownloadFileFromCloud(
                    AppPaths.cloudKeyDir + "keys.txt", "keys.txt", null, null, null, bindedEmail, spaceUrl);
            if (downloadSucceeded) {
                break;
            }
            retry++;
        }

        if (downloadSucceeded) {
            AppState ds = AppState.getInstance();
            KeyFileWriter keyFileHandler = new KeyFileWriter();
            String cloudKeyEncode = keyFileHandler.readKeyFile(AppPaths.cloudKeyDir + "keys.txt");
            byte[] cloudAesKeyDecodeBase64 = Base64.decode(cloudKeyEncode, Base64.NO_WRAP);

            // The cookie is split on dots, and the ActivityContextHolder indices pick the
            // encrypted user key, the salt and the encrypted session id out of those parts.
            String[] cookieParts = CookieStore.getCookie(context).split("\\.");

            CryptoHelper security = new CryptoHelper();
            //1, decode user key(string type in cookie)
            byte[] userKeyDecodeBase64 = Base64.decode(cookieParts[ActivityContextHolder.cookieIndex],
                    Base64.URL_SAFE | Base64.NO_WRAP);
            // Step 1 decrypts the user key with AES and PKCS7 padding using KexinApp.dataBlob, and
            // the result becomes the string input of the first 256-bit derivation.
            byte[] userKeyDecrypted =
                    new AesCipher().decryptAesPkcs7(userKeyDecodeBase64, KexinApp.dataBlob);
            String userKeyDecrypted_str = new String(userKeyDecrypted);
            //2, calculate key for sessionid
            byte[] sessionKey = security.deriveKey(
                    userKeyDecrypted_str,
                    (cookieParts[ActivityContextHolder.saltIndex] + ds.clientKeyA).getBytes(),
                    ds.portA,
                    256);
            //3, decrypt encrypted sessionid
            byte[] sessionIdDecodeBase64 = Base64.decode(cookieParts[ActivityContextHolder.cipherIndex],
                    Base64.URL_SAFE | Base64.NO_WRAP);
            byte[] sessionIdDecrypted =
                    new AesCipher().decryptAesNoPadding(sessionIdDecodeBase64, sessionKey);

            // This stays null if the session id could not be decrypted, and in that case no cloud
            // key is saved below.
            byte[] cloudAesKeyDecrypted = null;
            if (sessionIdDecrypted != null) {
                String sessionDecode_base64Str = Base64.encodeToString(sessionIdDecrypted, Base64.NO_WRAP);
                // The session id is re-encoded as Base64 text and fed to a second 256-bit
                // derivation, salted with the cookie salt plus clientKeyC and using portC, where
                // the first derivation used clientKeyA and portA.
                byte[] cloudStorageKey = security.deriveKey(
                        sessionDecode_base64Str,
                        (cookieParts[ActivityContextHolder.saltIndex] + ds.clientKeyC).getBytes(),
                        ds.portC,
                        256);
                cloudAesKeyDecrypted = new AesCipher().decryptAesNoPadding(
                        cloudAesKeyDecodeBase64, cloudStorageKey);
            }

            // The same what code is used on every path, so the message itself does not say whether
            // a key was recovered; only CookieKeys.cloudAesKey changes on success.
            Message msg = handler.obtainMessage();
            msg.what = 601;
            //save cloud key to local database
            if (cloudAesKeyDecrypted != null) {
                // base64 encode
                CookieKeys.cloudAesKey = Base64.encodeToString(cloudAesKeyDecrypted, Base64.NO_WRAP);
                SettingDatabase.saveSetting(CookieKeys.cloudAesKeyKey, CookieKeys.cloudAesKey, context);
                Logger.info("CloudKeyAccessManager", "CloudKeyAccessManager 获取cloud aes key");
                AesEncryptor aes = new AesEncryptor();
                // cloudAesIv holds the decrypted key encrypted once more with AesEncryptor,
                // Base64-encoded without line wraps.
                CookieKeys.cloudAesIv = Base64.encodeToString(aes.encrypt(cloudAesKeyDecrypted), Base64.NO_WRAP);
            }
            CookieKeys.bindedEmail = bindedEmail;
            CookieKeys.cloudToken = SettingDatabase.getSetting(CookieKeys.spaceUrlKey, context);
            handler.sendMessage(msg);
        } else {
            // When all three downloads fail, the stored key is left unchanged, but the email and
            // token fields are still set and message 601 is still sent.
            Message msg = handler.obtainMessage();
            CookieKeys.bindedEmail = bindedEmail;
            CookieKeys.cloudToken = SettingDatabase.getSetting(CookieKeys.spaceUrlKey, context);
            msg.what = 601;
            handler.sendMessage(msg);
        }
    }
}
