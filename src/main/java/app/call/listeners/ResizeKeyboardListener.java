/*
 * Resize listener that turns layout height changes into UI-handler messages. A shrinking height
 * sends code 112, and anything else, growth or equal height, sends 111.
 */
package app.call.listeners;

import android.os.Handler;

import ws.cysano.im.ui.call.RemoteAnswerCallActivity;
import ws.cysano.im.ui.login_registe.ResizeLayout;

public class ResizeKeyboardListener implements ResizeLayout.OnResizeListener {
    public final RemoteAnswerCallActivity activity;

    public ResizeKeyboardListener(RemoteAnswerCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnResize(int w, int h, int oldw, int oldh) {
        if (h < oldh) {
            Handler uiHandler = RemoteAnswerCallActivity.getUiHandler(activity);
            // Only a message is sent, so the activity's UI handler does any view work, not this
            // layout callback.
            uiHandler.sendEmptyMessage(112);
        } else {
            Handler uiHandler = RemoteAnswerCallActivity.getUiHandler(activity);
            uiHandler.sendEmptyMessage(111);
        }
    }
}
