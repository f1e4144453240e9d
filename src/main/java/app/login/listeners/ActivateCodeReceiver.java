/*
 * Receives broadcasts carrying an activation code and, for the expected action, fills the code
 * field and starts activation with that code without user input.
 */
package app.login.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.analytics.GaReporter;
import app.broadcast.BroadcastActions;
import app.util.Logger;
import ws.cysano.im.ui.login_registe.ActivateActivity;

public class ActivateCodeReceiver extends BroadcastReceiver {
    public final ActivateActivity activity;

    public ActivateCodeReceiver(ActivateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(BroadcastActions.actionHoldMessageReceived)) {
            // Without extras there is no code to read, so the broadcast is dropped.
            if (intent.getExtras() == null) return;
            String code = intent.getExtras().getString("code");
            Logger.info(ActivateActivity.getClassName(), "received ActiveCode " + code);
            // A null code is only logged; the field and activation state stay unchanged.
            if (code != null) {
                GaReporter.logInstallOnce(activity, "Auto_Start_Activate_ga", "Activation", "auto_start_activate", null);
                ActivateActivity.getCodeEditText(activity).setText(code);
                // The home-key flag is set to true before activation starts, the same flag
                // ActivateMessageHandler sets for its case 4.
                ActivateActivity.setHomeKeyPressed(activity, true);
                ActivateActivity.activateWithCodeOf(activity, code);
            }
        }
    }
}
