/*
 * Closes the vault lock settings screen when a PIN broadcast reports a wrong entry; a correct
 * entry leaves it open, and other actions are ignored.
 */
package app.ui.lock.vault;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ws.cysano.im.ui.graphical_psw.vault.VaultSetLockActivity;

public class VaultPinReceiver extends BroadcastReceiver {

    public final VaultSetLockActivity activity;

    public VaultPinReceiver(VaultSetLockActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("ws.cysano.im.model.constant.ACTION_PIN".equals(action)) {
            // A missing input_correct extra defaults to false and so also closes the screen.
            boolean pinCorrect = intent.getBooleanExtra("input_correct", false);

            if (!pinCorrect) {
                activity.finish();
            }
        }
    }
}
