/*
 * Message handler holding the phone-name editing screen; its no-argument constructor binds it to
 * the current thread's looper, so it must be created on such a thread.
 */
package app.telvivex.ui;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.telvivex.PrivateModifyPhoneNameActivity;

public class ModifyPhoneNameHandler extends Handler {
    public final PrivateModifyPhoneNameActivity activity;

    public ModifyPhoneNameHandler(PrivateModifyPhoneNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        int what = message.what;
    }
}
