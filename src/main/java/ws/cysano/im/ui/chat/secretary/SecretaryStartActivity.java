/*
 * Acts as a trampoline opened from a secretary notification. Once resumed, it starts the screen
 * that fits the current AppState and finishes itself, so it does not stay on the back stack. No
 * account leads to welcome, and a ready account leads to the main screen, or to an empty screen
 * while locked. Any other state leads to sign-in.
 */
package ws.cysano.im.ui.chat.secretary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import app.core.AppState;
import app.util.AppInstalledUtil;
import app.util.Logger;

import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.chat.nativechat.EmptyActivity;
import ws.cysano.im.ui.login_registe.SignInActivity;
import ws.cysano.im.ui.login_registe.WelcomeActivity;
import ws.cysano.im.ui.view.BaseActivity;

public class SecretaryStartActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Finishing right after the start means pressing back from the target never returns here.
        startTargetActivity(this);
        finish();
    }

    public final void startTargetActivity(Context ctx) {
        Intent intent = new Intent();
        AppState state = AppState.getInstance();

        // Registered: the account id sign-up and sign-in save; signed in: their local login, isReady.
        if (state.getUserId() == 0) {
            Logger.debug("s", " to WelcomeActivity.class");
            intent.setClass(ctx, WelcomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (state.isReady) {
            // While locked, EmptyActivity starts without task flags; that works because ctx is
            // this activity.
            if (!AppState.getInstance().getSettings().isLocked()) {
                Logger.debug("s", " to MainActivity.class");
                // For the Cmn package the connected flag is cleared before the main screen opens.
                if (AppInstalledUtil.isCmnPackage(this)) {
                    if (AppState.getInstance().isConnected) {
                        AppState.getInstance().isConnected = false;
                    }
                }
                intent.setClass(ctx, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                Logger.debug("s", "to blank activity");
                intent.setClass(ctx, EmptyActivity.class);
            }
        } else {
            Logger.debug("s", " to SignInActivity.class");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(ctx, SignInActivity.class);
        }

        ctx.startActivity(intent);
    }

}
