/*
 * Handles the continue button on the vault password screen. It copies both password fields into
 * the activity, sets a fixed user name, and asks the activity to check the pair. Only when
 * checkPasswords accepts the pair does it call showErrorDialog(2). Other view ids fall to default
 * and do nothing.
 */
package app.vault.setup;

import android.view.View;

import app.util.ClickGuard;

import ws.cysano.im.ui.login_registe.vault.VaultSetupPasswordActivity;
import ws.cysano.sentry.R;

public class ContinueClickListener implements View.OnClickListener {
    public final VaultSetupPasswordActivity activity;

    public ContinueClickListener(VaultSetupPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        boolean canPass;
        switch (v.getId()) {
            case R.id.password_continue_btn:
                // Returns early when ClickGuard reports a fast click for the 2000 ms window, so
                // repeated taps do not run the check again.
                if (ClickGuard.isFastClick(2000L)) {
                    return;
                }

                VaultSetupPasswordActivity.setPassword(activity, VaultSetupPasswordActivity.getPasswordEdit(activity).getText().toString());
                VaultSetupPasswordActivity.setConfirmPassword(activity, VaultSetupPasswordActivity.getConfirmEdit(activity).getText().toString());
                VaultSetupPasswordActivity.setUserName(activity, "cysanoValut");
                canPass = VaultSetupPasswordActivity.checkPasswords(activity, VaultSetupPasswordActivity.getPassword(activity), VaultSetupPasswordActivity.getConfirmPassword(activity));
                if (canPass) {
                    activity.showErrorDialog(2);
                }
                break;
            default:

                break;
        }
    }
}
