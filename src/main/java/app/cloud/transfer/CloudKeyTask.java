/*
 * Processes a dot-separated cloud key string and chooses the work by its version field. For
 * version2 with no stored cookie, it decrypts the payload with KexinApp.dataBlob and decrypts the
 * checksum using a key derived from the salt field. It then wraps a newly generated AES-256 key
 * under a key derived from that checksum, writes the result to keys.txt and starts an upload. For
 * version1 with three fields, it generates a new key set, writes it, and rebuilds and stores a
 * six-field key string as a secure cookie. The remaining cases start a download thread. The method
 * returns false only when the checksum fails, the key file write fails, or the version1 rebuild
 * throws.
 */
package app.cloud.transfer;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import app.model.net.ActivityContextHolder;
import app.model.net.AppPaths;
import app.model.net.CookieKeys;
import app.core.AppState;
import app.core.callback.CryptoHelper;
import app.crypto.AESKeyManager;
import app.login.listeners.CloudKeyDownloadThread;
import app.login.listeners.KeyUploadTask;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.util.DateTextUtil;
import app.util.device.KeyFileWriter;
import k.a.a.h.crypto.AesCipher;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.KexinApp;

public class CloudKeyTask {

    public Context context;
    public Handler handler;
    public String path;

    public CloudKeyTask(Context context, Handler handler, String path) {
        this.context = context;
        this.handler = handler;
        this.path = path;
    }

    public boolean processCloudKey(String cloudKey) {

        // cloudKey must be non-null and contain enough dot-separated fields for the version,
        // payload, salt and checksum indices used below. Otherwise indexing throws.
        String[] cloudKeyInfo = cloudKey.split("\\.");
        AppState appState = AppState.getInstance();
        String versionCode = cloudKeyInfo[ActivityContextHolder.versionIndex];
        IClientInstance clientInstance = Jucore.getInstance()
                .getClientInstance();

        if ("version2".equals(versionCode)) {
            String cookieKey = SettingDatabase.getSetting(
                    CookieKeys.cookieSettingKey, context);
            if (DateTextUtil.isEmpty(cookieKey)) {

                CryptoHelper cryHelper = new CryptoHelper();
                AESKeyManager cloudKeyManager = new AESKeyManager();

                // The raw key is stored before any checks, so it stays in nickname even if the
                // method later returns false.
                AppState.getInstance().nickname = cloudKey;
                byte[] key = Base64.decode(cloudKeyInfo[ActivityContextHolder.payloadIndex],
                        Base64.URL_SAFE | Base64.NO_WRAP);
                AesCipher aes = new AesCipher();
                byte[] keysN = aes.decryptAesPkcs7(key, KexinApp.dataBlob);
                String keys = cloudKeyInfo[ActivityContextHolder.saltIndex];
                String mkey = new String(keysN);
                // The password key is derived from appState.signature, using the salt field joined
                // with clientKeyA as salt bytes, appState.portA, and a length argument of 256.
                byte[] pwdbyte = cryHelper.deriveKey(appState.signature,
                        (keys + appState.clientKeyA).getBytes(),
                        appState.portA, 256);

                byte[] encryptedChecksum = Base64.decode(cloudKeyInfo[ActivityContextHolder.checksumIndex],
                        Base64.URL_SAFE | Base64.NO_WRAP);
                AesCipher aes1 = new AesCipher();
                byte[] checkSum = aes1.decryptAesNoPadding(encryptedChecksum, pwdbyte);

                // The new AES-256 key is placed in appState.thumbnail before the checksum test. A
                // failed test therefore still replaces the previous key.
                byte[] AES256Key = cloudKeyManager.generateAes256Key();
                appState.thumbnail = AES256Key;

                // A null checksum means decryption failed, and the method returns false.
                if (checkSum == null) {
                    return false;
                }

                // The decrypted checksum is re-encoded as standard Base64, not URL-safe, and that
                // string is the secret for the second derivation with clientKeyC and portC.
                String checkSumStr = Base64.encodeToString(checkSum,
                        Base64.NO_WRAP);
                byte[] checkSumKey = cryHelper
                        .deriveKey(checkSumStr,
                                (keys + appState.clientKeyC).getBytes(),
                                appState.portC, 256);
                AesCipher aes2 = new AesCipher();
                byte[] wrappedKey = aes2.wrapKey(AES256Key, checkSumKey);
                String cloudKeyStr = Base64.encodeToString(wrappedKey, Base64.NO_WRAP);

                try {
                    // A failed write returns false, and the upload below does not run.
                    new KeyFileWriter().write(AppPaths.keyStoreDir,
                            "keys.txt", cloudKeyStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                // The upload carries the MD5 of the decrypted payload rather than the payload
                // itself.
                String md5Rector = clientInstance.MD5Digest(mkey);

                // This overwrites the path field with the bound email setting, so later reads of
                // path see the email and not the constructor value.
                path = SettingDatabase.getSetting(
                        SettingPrefs.bindedEmailKey, context);
                KeyUploadTask keyUpload = new KeyUploadTask(context, md5Rector,
                        path);
                keyUpload.start();

            } else {
                // A stored cookie skips all local key work; the download thread receives the
                // cookie and the current path instead.
                CloudKeyDownloadThread downLoad = new CloudKeyDownloadThread(
                        context, handler, cookieKey, path);
                downLoad.start();
            }
        } else if ("version1".equals(versionCode)) {
            if (cloudKeyInfo != null && cloudKeyInfo.length == 3) {
                try {
                    CryptoHelper cryHelper = new CryptoHelper();
                    AESKeyManager cloudKeyManager = new AESKeyManager();
                    // The version1 path creates a new 128-bit key and a 16-character alphanumeric
                    // salt, so each call produces different wrapped output.
                    byte[] cloudKeyBytes = cloudKeyManager.generateAes128Key();
                    String rector = DateTextUtil
                            .randomAlphanumeric(16);
                    byte[] key = Base64.decode(cloudKeyInfo[ActivityContextHolder.payloadIndex],
                            Base64.URL_SAFE | Base64.NO_WRAP);

                    AesCipher aes = new AesCipher();
                    byte[] keysN = aes.decryptAesPkcs7(key, KexinApp.dataBlob);
                    String mkey = new String(keysN);

                    // The wrapping key comes from the decrypted payload, salted with the new
                    // random salt joined with clientKeyA.
                    byte[] pwdbyte = cryHelper.deriveKey(mkey,
                            (rector + appState.clientKeyA).getBytes(),
                            appState.portA, 256);

                    AesCipher aes1 = new AesCipher();
                    byte[] cloudKeyencry = aes1.wrapKey(cloudKeyBytes, pwdbyte);

                    String cloudKeyProtect = Base64.encodeToString(cloudKeyencry,
                            Base64.URL_SAFE | Base64.NO_WRAP);
                    byte[] AES256Key = cloudKeyManager.generateAes256Key();
                    appState.thumbnail = AES256Key;
                    // AES256KeyStr holds the Base64 of the 128-bit cloudKeyBytes, not of
                    // AES256Key. The key that wraps AES256Key therefore depends on the new 128-bit
                    // key.
                    String AES256KeyStr = Base64.encodeToString(
                            cloudKeyBytes, Base64.NO_WRAP);

                    byte[] checkSumKey = cryHelper.deriveKey(
                            AES256KeyStr,
                            (rector + appState.clientKeyC).getBytes(),
                            appState.portC, 256);

                    AesCipher aes2 = new AesCipher();
                    byte[] wrappedKey = aes2.wrapKey(AES256Key, checkSumKey);

                    String cloudKeyStr = Base64.encodeToString(wrappedKey, Base64.NO_WRAP);
                    KeyFileWriter writer = new KeyFileWriter();
                    // A write failure throws into the catch below. The cookie and nickname are
                    // then left unchanged, and the method returns false.
                    writer.write(AppPaths.keyStoreDir,
                            "keys.txt", cloudKeyStr);
                    String md5Path = clientInstance.MD5Digest(path);
                    // The rebuilt string has six dot-separated fields. Its parts are URL-safe
                    // Base64, alphanumeric or literal, and none of them contains a dot. A later
                    // call with this string therefore takes the six-field branch.
                    cloudKeyStr = "version1.200." + Base64.encodeToString(new AesCipher().encryptAesPkcs7(mkey.getBytes(),
                            KexinApp.dataBlob), Base64.URL_SAFE | Base64.NO_WRAP) + ".algver1." + rector + "."
                            + cloudKeyProtect;
                    AppState.getInstance().nickname = cloudKeyStr;
                    String md5mkey = clientInstance.MD5Digest(mkey);
                    AppState.getInstance().sessionToken = md5mkey;
                    // The cookie is keyed by the MD5 of path and stores the MD5 of the decrypted
                    // payload, which is also kept in sessionToken, along with the rebuilt string.
                    clientInstance.setSecureCookie(0L, 17, md5Path,
                            md5mkey, cloudKeyStr, 0L);
                } catch (Exception e) {
                    // Failures are printed, and the method returns false.
                    e.printStackTrace();
                    return false;
                }
            } else if (cloudKeyInfo != null && cloudKeyInfo.length == 6) {
                // A version1 key with any field count other than 3 or 6 does nothing, and the
                // method still returns true.
                String cookie = SettingDatabase.getSetting(
                        CookieKeys.cookieSettingKey, context);

                CloudKeyDownloadThread downLoad = new CloudKeyDownloadThread(
                        context, handler, cookie, path);
                downLoad.start();
            }
        }
        return true;
    }
}
