/*
 * Background thread that encrypts the details screen's current file under the current user id.
 */
package app.passwordui.listeners;

import app.core.AppState;
import app.core.callback.LocalCrypto;

import ws.cysano.im.ui.passwordmanager.PasswordDetalisActivity;

public class PasswordSyncThread extends Thread {
    public final PasswordDetalisActivity activity;

    public PasswordSyncThread(PasswordDetalisActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        // currentFile is static and read when the thread runs, so the file used is whichever one
        // is current at that moment.
        new LocalCrypto().encryptFileWithId(PasswordDetalisActivity.currentFile.path,
                PasswordDetalisActivity.currentFile.name,
                AppState.getInstance().getUserId());
    }
}
