/*
 * UI-thread step posted by ReceiveCallPostTask. It saves false for the StrongPassword setting,
 * then shows the dial grid of the task's activity.
 */
package app.call.listeners;

import android.view.View;

import app.telvivex.db.SettingDatabase;
import ws.cysano.im.ui.call.ReceiveCallActivity;

/**
 * Clears the strong-password setting and makes the dial grid visible.
 */
public class ReceiveCallShowRunnable implements Runnable {

    /**
     * The owning task supplies the activity.
     */
    public final ReceiveCallPostTask owner;

    public ReceiveCallShowRunnable(ReceiveCallPostTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SettingDatabase.saveSetting("StrongPassword", false, owner.activity);
        ReceiveCallActivity.getDialGrid(owner.activity).setVisibility(View.VISIBLE);
    }
}
