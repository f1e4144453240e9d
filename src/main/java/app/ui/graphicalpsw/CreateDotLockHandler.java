/*
 * Handler for the lock-creation screen. A message with what 1 starts the screen's dot animations
 * on the handler's thread, and any other code is ignored.
 */
package app.ui.graphicalpsw;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.graphical_psw.CreateDotLockActivity;

public class CreateDotLockHandler extends Handler {
    public final CreateDotLockActivity activity;

    public CreateDotLockHandler(CreateDotLockActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                CreateDotLockActivity.startDotAnimations(activity);
                break;
        }
    }
}
