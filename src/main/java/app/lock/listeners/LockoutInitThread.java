package app.lock.listeners;

import app.util.Logger;
import ws.cysano.im.ui.others.LockoutActivity;

// Anonymous Thread in LockoutActivity (initKexinData). Resets the login state
// when a different account has logged in, then posts handler msg 0.
public class LockoutInitThread extends Thread {

    public final LockoutActivity activity;

    public LockoutInitThread(LockoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Logger.info("LockoutActivity", "initKexinData");
        // Login state and data are reset before message 0, so the handler sees the reset state.
        if (LockoutActivity.isNeedsSync(activity)) {
            Logger.info("LockoutActivity", "Login different account");
            LockoutActivity.getAppConfig(activity).setLoginState(false);
            LockoutActivity.getAppConfig(activity).resetData();
        }
        // Message 0 is sent whether or not a reset happened.
        LockoutActivity.getHandler(activity).sendEmptyMessage(0);
    }
}
