/*
 * Fires the 20-second timeout of a gift trial attempt and calls GiftTrialManager.onFailure on the
 * Timer's own background thread.
 */
package app.telvivex.dial;

import android.content.Context;

import java.util.TimerTask;

import app.util.Logger;

public class GiftTimeoutTask extends TimerTask {
    public int version;
    public Context context;

    public GiftTimeoutTask(int version, Context context) {
        this.version = version;
        this.context = context;
    }

    @Override
    public void run() {
        final String CLASS_NAME = "GiftPhoneNumberTimeoutTask";
        GiftTrialManager instance = GiftTrialManager.getInstance();
        Logger.info(CLASS_NAME, CLASS_NAME + " mVersion = " + this.version + " step = " + instance.state + " instance.version = " +
                instance.version);
        // Acts only if no newer attempt has started and a request in steps 1 to 3 is still
        // pending. For example, a task scheduled at version 5 does nothing once a reset has made
        // the version 6.
        if (this.version == instance.version &&
                (1 == instance.state || 2 == instance.state || 3 == instance.state)) {
            instance.onFailure();
        }
    }
}
