/*
 * Posted to the UI thread by RemoteAnswerDelayTask, and reaches the activity through that task. It
 * stores false under StrongPassword before making the dial grid visible.
 */
package app.call.listeners;

import android.view.View;

import app.telvivex.db.SettingDatabase;

/**
 * Clears the "StrongPassword" setting and shows the dial grid.
 */
public class RemoteAnswerShowRunnable implements Runnable {

    public final RemoteAnswerDelayTask task;

    public RemoteAnswerShowRunnable(RemoteAnswerDelayTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        SettingDatabase.saveSetting("StrongPassword", false, task.activity);
        task.activity.getDialGrid().setVisibility(View.VISIBLE);
    }
}
