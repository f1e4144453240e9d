/*
 * Handler for the new confirm email screen that takes no action on any message, including what 50,
 * so posting to it changes nothing on the screen.
 */
package app.account.listeners.bindemail;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.my_account.bindEmail.NewConfirmEmailActivity;

public class NewConfirmEmailHandler extends Handler {

    public final NewConfirmEmailActivity activity;

    public NewConfirmEmailHandler(NewConfirmEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 50:
                break;
            default:
                break;

        }
    }

}
