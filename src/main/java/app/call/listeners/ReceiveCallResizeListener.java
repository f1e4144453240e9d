package app.call.listeners;

import ws.cysano.im.ui.call.ReceiveCallActivity;
import ws.cysano.im.ui.login_registe.ResizeLayout;

/**
 * Listens for resize events on the ReceiveCallActivity root layout.
 */
public class ReceiveCallResizeListener implements ResizeLayout.OnResizeListener {

    public final ReceiveCallActivity activity;

    public ReceiveCallResizeListener(ReceiveCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnResize(int w, int h, int oldw, int oldh) {
        // 112 shows the switch button, 111 hides it
        int change = h < oldh ? 112 : 111;
        // The handler applies the change on its own thread. Equal heights count as not shrinking,
        // so the button is hidden.
        ReceiveCallActivity.getUiHandler(activity).sendEmptyMessage(change);
    }
}
