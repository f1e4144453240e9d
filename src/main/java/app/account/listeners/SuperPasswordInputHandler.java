/*
 * Message handler for the super-password input screen. A connection indication triggers the
 * password change when the activity is in modifying mode, and message 1 triggers the activity's
 * cleanup.
 */
package app.account.listeners;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import ws.cysano.im.JucoreAdp.Types.DataStructs.ClientConnectedIndication;
import ws.cysano.im.ui.my_account.SuperPasswordInputAlertContentActivity;

public class SuperPasswordInputHandler extends Handler {
    public final SuperPasswordInputAlertContentActivity activity;

    public SuperPasswordInputHandler(SuperPasswordInputAlertContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100000:
                Bundle data = msg.getData();
                // Message 100000 must carry a ClientConnectedIndication serialized under the key
                // connect.
                ClientConnectedIndication indication = (ClientConnectedIndication) data
                        .getSerializable("connect");

                // Only a result of 0 is acted on; any other result is dropped without feedback.
                if (0 == indication.result) {
                    if (SuperPasswordInputAlertContentActivity.accessModifying(this.activity)) {
                        SuperPasswordInputAlertContentActivity.accessChangeSuperPassword(this.activity);
                    }
                }
                break;
            case 1:
                SuperPasswordInputAlertContentActivity.accessCleanup(this.activity);
                break;
            default:
                break;
        }
    }
}
