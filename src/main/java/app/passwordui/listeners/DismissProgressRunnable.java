/*
 * Loads the records into the manager screen, then closes its progress dialog.
 */
package app.passwordui.listeners;

import app.telvivex.db.RecordDao;

import ws.cysano.im.ui.passwordmanager.PasswordManagerActivity;

public class DismissProgressRunnable implements Runnable {
    public final PasswordManagerActivity activity;

    public DismissProgressRunnable(PasswordManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        RecordDao.loadRecords(activity);
        // The dialog is not touched once the activity is finishing.
        if (!activity.isFinishing()) {
            activity.progressDialog.dismiss();
        }
    }
}
