/*
 * Uploads one cloud message item through a lazily created shared instance. The instance captures
 * the application context from AppState when it is first built. Each upload first sends the URL of
 * the message's file path and then sends the message itself with its encryption key.
 */
package app.cloud.transfer;

import android.content.Context;

import app.backup.info.url.CloudUrlSender;
import app.cloud.transfer.filter.CloudMsgSender;
import app.cloud.transfer.dispatch.CloudDispatchListener;
import app.cloud.transfer.item.msg.CloudMsgItem;
import app.core.AppState;
import app.model.net.AppPaths;

public class CloudBackUpManager implements CloudDispatchListener {
    public static CloudBackUpManager instance;
    public Context context;

    public CloudBackUpManager() {
        // AppState must already hold a context when the first instance is built, because the
        // instance keeps this value for every later upload.
        context = AppState.getInstance().getContext();
    }

    public static CloudBackUpManager getInstance() {
        if (instance == null) {
            instance = new CloudBackUpManager();
        }
        return instance;
    }

    @Override
    public void upload(CloudMsgItem msgItem, String encryKey) {

        CloudUrlSender sender = new CloudUrlSender();

        // The path is the cloud message directory joined directly to the item's file name, so
        // cloudMsgDir must already end with a separator.
        String cloudMsgPath = AppPaths.cloudMsgDir + msgItem.fileName;

        sender.sendUrl(cloudMsgPath);

        // The message goes out only after sendUrl returns, and it uses the context captured by the
        // constructor rather than one passed in.
        CloudMsgSender.send(msgItem, encryKey, context);
    }
}
