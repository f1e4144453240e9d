/*
 * A worker thread that uploads the account's keys.txt file to cloud storage, and must be started
 * with start(). It reuses a saved storage root URL or creates one from the account key. After a
 * successful upload it registers the URL with the client under an MD5 digest of the account key
 * and the URL-encoded name. After three failures it sets the "uploadCloud" setting instead.
 */
package app.login.listeners;

import android.content.Context;

import java.io.UnsupportedEncodingException;

import app.model.net.AppPaths;
import app.model.net.CookieKeys;
import app.telvivex.db.SettingDatabase;
import app.util.DateTextUtil;
import ws.cysano.im.JucoreAdp.Jucore;

public class KeyUploadTask extends Thread
{
    public Context context;
    public String name;
    public String accountKey;

    public KeyUploadTask(Context context, String name, String accountKey)
    {
        super();
        this.context = context;
        this.name = name;
        this.accountKey = accountKey;
    }

    @Override
    public void run()
    {
        super.run();

        String RootUrl = SettingDatabase.getSetting(
                CookieKeys.SPACE_ROOT_URL, context);
        // MD5Digest
        String keysMd5 = Jucore.getInstance().getClientInstance()
                .MD5Digest(accountKey);

        try {
            // UTF-8 is supported on every Java platform, so the catch should not run; if it did,
            // name would stay unencoded.
            name = java.net.URLEncoder.encode(name, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // A newly created root URL is saved immediately, so a later run reuses it even if this
        // upload fails.
        if (DateTextUtil.isEmpty(RootUrl)) {
            RootUrl = Jucore.getInstance().getS3StorageInstance()
                    .CreateStorageSpaceRootUrl(accountKey);
            SettingDatabase.saveSetting(CookieKeys.SPACE_ROOT_URL,
                    RootUrl, context);
        }
        boolean uploadResult = false;
        int uploadCount = 0;
        // try the upload at most three times
        while (!uploadResult) {
            uploadResult = Jucore.getInstance().getS3StorageInstance()
                    .UploadSmallFileToCloud(AppPaths.KEY_FILE_DIR
                            + "keys.txt", "keys.txt", null, null, null,
                            "text/plain", accountKey, RootUrl).completed;
            uploadCount++;
            if (uploadCount == 3)
                break;
        }
        // When uploadResult is false, all attempts failed, and only the "uploadCloud" flag is
        // recorded; the URL is not registered.
        if (!uploadResult) {
            SettingDatabase.saveSetting("uploadCloud", true,
                    context);
        } else {
            //upload success，set space url to server
            Jucore.getInstance().getClientInstance()
                    .setSpaceUrl(0, 14, keysMd5, name,
                            RootUrl, 0);
            SettingDatabase.saveSetting(CookieKeys.SPACE_ROOT_URL,
                    RootUrl, context);
        }
    }
}
