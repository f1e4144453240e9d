/*
 * Generates an AES-256 key, then uploads the local keys.txt under BASE_PATH to cloud storage with
 * the account's upload token and the stored key name. On the first completed upload it records the
 * space URL and name on the client. If all three attempts fail, it saves the "uploadCloud" setting
 * as true instead.
 */
package app.account.listeners;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.my_account.SetSuperPasswordActivity;
import app.crypto.AESKeyManager;
import app.model.net.AppPaths;
import app.model.net.CookieKeys;
import app.telvivex.db.SettingDatabase;

/**
 * Runnable for cloud key upload flow
 * Prepares keys.txt and uploads it to S3, retrying up to three times
 */
public class CloudKeyUploadRunnable implements Runnable {
    public final SetSuperPasswordActivity activity;
    public final String spaceUrl;
    public final String spaceName;

    public CloudKeyUploadRunnable(SetSuperPasswordActivity activity, String spaceUrl, String spaceName) {
        this.activity = activity;
        this.spaceUrl = spaceUrl;
        this.spaceName = spaceName;
    }

    @Override
    public void run() {
        AESKeyManager keyManager = new AESKeyManager();
        keyManager.generateAes256Key();

        String keyName = SettingDatabase.getSetting(CookieKeys.KEY_NAME, activity.getApplicationContext());
        boolean uploadSuccess = false;

        // Each attempt waits for its result, and the loop stops at the first result whose
        // completed flag is true. So at most three uploads are made, and a first-try success makes
        // only one.
        for (int i = 0; i < 3; i++) {
            boolean completed = Jucore.getInstance().getS3StorageInstance().UploadSmallFileToCloud(
                    AppPaths.BASE_PATH + "keys.txt",
                    "keys.txt",
                    null,
                    null,
                    null,
                    "text/plain",
                    SetSuperPasswordActivity.getAccountData(activity).uploadToken,
                    keyName).completed;
            if (completed) {
                uploadSuccess = true;
                break;
            }
        }

        if (uploadSuccess) {
            // The same keyName sent with the upload is passed here alongside spaceUrl and
            // spaceName.
            Jucore.getInstance().getClientInstance().setSpaceUrl(0L, 14, spaceUrl, spaceName, keyName, 0L);
        } else {
            SettingDatabase.saveSetting("uploadCloud", true, activity.getApplicationContext());
        }
    }
}
