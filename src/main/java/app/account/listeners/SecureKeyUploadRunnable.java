/*
 * Runs the key upload step. A new AES-256 key is generated and the stored space URL is read. The
 * file keys.txt from the key directory is then uploaded to cloud storage in up to three attempts,
 * and finally the uploadCloud setting is saved as true.
 */
package app.account.listeners;

import app.crypto.AESKeyManager;
import app.model.net.AppPaths;
import app.model.net.CookieKeys;
import app.telvivex.db.SettingDatabase;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.my_account.SuperPasswordInputAlertContentActivity;

public class SecureKeyUploadRunnable implements Runnable {
    public final SuperPasswordInputAlertContentActivity activity;

    public SecureKeyUploadRunnable(SuperPasswordInputAlertContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AESKeyManager manager = new AESKeyManager();
        manager.generateAes256Key();

        String spaceUrl = SettingDatabase.getSetting(CookieKeys.spaceUrlKey, this.activity);

        int uploadTried = 0;
        Jucore juCore = Jucore.getInstance();
        boolean res = false;

        // up to three upload attempts
        while (uploadTried < 3) {
            // The result's completed field is the success test; a true value ends the loop at
            // once, so the file is uploaded at most once.
            res = juCore
                    .getS3StorageInstance().UploadSmallFileToCloud(AppPaths.keyFileDir + "keys.txt",
                            "keys.txt", null, null, null,
                            "text/plain",
                            SuperPasswordInputAlertContentActivity.accessEmail(this.activity), spaceUrl).completed;
            if (res)
                break;
            uploadTried++;
        }
        // This runs once the loop ends, whether it ended on success or after the third failed
        // attempt.
        SettingDatabase.saveSetting("uploadCloud", true, this.activity);
    }
}
