/*
 * Handler for the pattern-entry screen that turns message codes into animations: 1 starts the dot
 * animations and 2 the door animations. Any other code is ignored.
 */
package app.ui.graphicalpsw;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.graphical_psw.DrawDotLockActivity;

public class DrawDotLockHandler extends Handler {
    public final DrawDotLockActivity activity;

    public DrawDotLockHandler(DrawDotLockActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                DrawDotLockActivity.startDotAnimations(activity);
                break;
            case 2:
                DrawDotLockActivity.startDoorAnimations(activity);
                break;
        }
    }
}
