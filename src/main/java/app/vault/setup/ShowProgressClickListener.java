/*
 * Starts password submission from the positive button. Repeated taps are guarded for 2000 ms by
 * that button's id. It then shows the activity's progress dialog, makes it non-cancelable so back
 * cannot close it, and calls submitPasswordFor.
 */
package app.vault.setup;

import android.view.View;

import app.util.ClickGuard;
import app.util.Logger;

import ws.cysano.im.ui.login_registe.vault.VaultSetupPasswordActivity;
import ws.cysano.sentry.R;

public class ShowProgressClickListener implements View.OnClickListener {
    public final VaultSetupPasswordActivity activity;

    public ShowProgressClickListener(VaultSetupPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastClick(2000L, R.id.kexin_dialog_positive_button)) {
            return;
        }

        Logger.info("SetupPasswordActivity", "onClick()");
        VaultSetupPasswordActivity.getProgressDialog(activity).show();
        VaultSetupPasswordActivity.getProgressDialog(activity).setCancelable(false);
        VaultSetupPasswordActivity.submitPasswordFor(activity);
    }

}
