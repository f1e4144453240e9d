package app.lock.listeners;

import ws.cysano.im.ui.login_registe.ResizeLayout;
import ws.cysano.im.ui.others.LockoutActivity;

// Anonymous OnResizeListener for LockoutActivity's root ResizeLayout.
// Sends handler message 12 when the height shrank, 11 otherwise.
public class LockoutResizeListener implements ResizeLayout.OnResizeListener {

    public final LockoutActivity activity;

    public LockoutResizeListener(LockoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnResize(int w, int h, int oldw, int oldh) {
        // A shrinking height, for example 1920 to 1100, sends 12; an equal or greater height sends
        // 11.
        int change = h < oldh ? 12 : 11;
        LockoutActivity.getHandler(activity).sendEmptyMessage(change);
    }
}
