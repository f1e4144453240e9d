/*
 * Message handler bound to a ConfirmEmailActivity; the only code it names is 50, and that case
 * takes no action, as does any other code.
 */
package app.account.listeners;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.my_account.ConfirmEmailActivity;

public class ConfirmEmailHandler extends Handler {
    public final ConfirmEmailActivity activity;
    public ConfirmEmailHandler(ConfirmEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 50:
                break;
        }
    }
}
