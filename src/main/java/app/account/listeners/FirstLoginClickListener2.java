/*
 * On click, shows the first-login progress dialog when one exists and starts a fresh WorkerThread
 * of the activity.
 */
package app.account.listeners;

import android.view.View;

import ws.cysano.im.ui.my_account.FirstLoginActivity;

/**
 * Click listener that shows the progress dialog and starts the worker thread
 */
public class FirstLoginClickListener2 implements View.OnClickListener {
    public final FirstLoginActivity activity;

    public FirstLoginClickListener2(FirstLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (FirstLoginActivity.getProgressDialog(activity) != null) {
            FirstLoginActivity.getProgressDialog(activity).show();
        }
        // Each click creates and starts a new thread, so repeated clicks run several workers.
        activity.new WorkerThread().start();
    }
}
