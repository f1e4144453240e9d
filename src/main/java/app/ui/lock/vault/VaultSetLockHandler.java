/*
 * Finishes setting a vault lock after the mail step reports back with message code 1: arg1 0 means
 * success, and anything else shows an error toast. On success it saves the pending reset code and
 * lock value, switches the screen to its enabled state, turns on the password flag by default and
 * saves the flags, then clears the pending values.
 */
package app.ui.lock.vault;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.core.AppState;
import app.telvivex.db.AccountApi;
import app.ui.lock.dotlock.DotLockUtils;
import app.util.Logger;

import ws.cysano.im.ui.graphical_psw.vault.VaultSetLockActivity;
import ws.cysano.sentry.R;

public class VaultSetLockHandler extends Handler {

    public final VaultSetLockActivity activity;

    public VaultSetLockHandler(VaultSetLockActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;

        if (what == 1) {
            Logger.info("VaultSetLockActivity", "WHAT_SEND_MAIL_BACK");
            // A finishing activity is skipped so its views and dialog are not touched.
            if (activity.isFinishing()) {
                return;
            }

            // The email dialog is dismissed and its reference cleared on both outcomes, before
            // arg1 is checked.
            if (VaultSetLockActivity.getEmailDialog(activity) != null
                    && VaultSetLockActivity.getEmailDialog(activity).isShowing()) {
                VaultSetLockActivity.getEmailDialog(activity).dismiss();
                VaultSetLockActivity.setEmailDialog(activity, null);
            }

            if (msg.arg1 == 0) {
                // The pending reset code and lock value are read and saved here, before they are
                // set to null at the end of this branch; reversing that order would save nulls.
                AccountApi.saveResetCode(
                        AppState.getInstance().getUserId(),
                        activity,
                        VaultSetLockActivity.getResetCode(activity)
                );
                AccountApi.saveNewLockValue(
                        AppState.getInstance().getUserId(),
                        activity,
                        VaultSetLockActivity.getNewLockValue(activity)
                );

                TextView turnONtv = VaultSetLockActivity.getTurnOnLayout(activity)
                        .findViewById(R.id.turn_on_tv);
                turnONtv.setText(R.string.shape_psw_off);
                VaultSetLockActivity.attachListeners(activity);
                VaultSetLockActivity.getCoverImage(activity).setVisibility(View.GONE);

                //default value
                VaultSetLockActivity.getPwCheckBox(activity).setChecked(true);
                // Password locking is on by default: both the checkbox and passwordFlag are set,
                // and the encoded flags are saved so the stored state matches the screen.
                VaultSetLockActivity.getLockSettings(activity).passwordFlag = true;
                int intLockValue = DotLockUtils.encodeFlags(
                        VaultSetLockActivity.getLockSettings(activity)
                );
                AccountApi.saveLockFlags(
                        AppState.getInstance().getUserId(),
                        activity,
                        "" + intLockValue
                );

                Toast.makeText(
                        activity,
                        R.string.shape_psw_lock_set_ok ,
                        Toast.LENGTH_SHORT
                ).show();
                VaultSetLockActivity.setLockEnabled(activity, true);
                VaultSetLockActivity.setNewLockValue(activity, null);
                VaultSetLockActivity.setResetCode(activity, null);

            } else {
                // On failure the pending reset code and lock value are kept and nothing is saved.
                Toast.makeText(
                        activity,
                        R.string.shape_psw_set_error,
                        Toast.LENGTH_SHORT
                ).show();
            }

        }
    }

}
