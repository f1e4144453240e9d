/*
 * UI-thread step posted by CallTimerTask: it stores false for the StrongPassword setting, then
 * makes the call screen's keypad visible.
 */
package app.telvivex.ui;

import android.view.View;

import app.telvivex.db.SettingDatabase;
import ws.cysano.im.ui.telvivex.PrivateReceiveCallActivity;

public class ShowCallViewTask implements Runnable {
    public final CallTimerTask owner;

    public ShowCallViewTask(CallTimerTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SettingDatabase.saveSetting("StrongPassword", false, owner.activity);
        PrivateReceiveCallActivity.getKeypadLayout(owner.activity).setVisibility(View.VISIBLE);
    }
}
