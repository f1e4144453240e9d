/*
 * Runnable that generates an AES-256 key and then uploads keys.txt from the app base path to cloud
 * storage, using the account email and the saved space URL. It tries at most three times and stops
 * at the first completed upload. It then sets the uploadCloud setting to true, whether or not any
 * attempt completed.
 */
package app.account.listeners;

import app.crypto.AESKeyManager;
import app.telvivex.db.SettingDatabase;
import app.model.net.AppPaths;
import app.model.net.CookieKeys;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.my_account.SuperPasswordSecurityLocationActivity;

/**
 * Task to upload the keys file to the cloud.
 */
public class SuperPasswordCloudUploadTask implements Runnable {

    private final SuperPasswordSecurityLocationActivity activity;

    public SuperPasswordCloudUploadTask(SuperPasswordSecurityLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        new AESKeyManager().generateAes256Key();

        String spaceUrl = SettingDatabase.getSetting(CookieKeys.spaceUrlKey, activity);
        int uploadCount3 = 0;
        // upload to cloud storage, up to three attempts
        while (uploadCount3 < 3) {
            // The account email is read again on every attempt rather than once before the loop.
            String tempAccount = SuperPasswordSecurityLocationActivity.getAccountEmail(activity);
            if (Jucore.getInstance().getS3StorageInstance().UploadSmallFileToCloud(AppPaths.basePath + "keys.txt", "keys.txt", null, null, null, "text/plain", tempAccount, spaceUrl).completed) {
                break;
            }
            uploadCount3++;
        }

        SettingDatabase.saveSetting("uploadCloud", true, activity);
    }
}
