/*
 * Turns resizes of the sign-in layout into handler messages: 12 when the height shrank and 11
 * otherwise.
 */
package app.login.listeners;

import android.os.Handler;

import ws.cysano.im.ui.login_registe.ResizeLayout;
import ws.cysano.im.ui.login_registe.SignInActivity;

public class SignInResizeListener implements ResizeLayout.OnResizeListener {
    public final SignInActivity activity;

    public SignInResizeListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnResize(int w, int h, int oldw, int oldh) {
        int change;
        // Only height is compared, and equal heights send 11. Example: oldh 1200 and h 700 give
        // 12.
        if (h < oldh) {
            change = 12;
        } else {
            change = 11;
        }
        Handler handler = SignInActivity.getHandler(activity);
        handler.sendEmptyMessage(change);
    }
}
