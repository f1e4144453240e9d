/*
 * Handles the agree button of the consent dialog. It closes the dialog, starts analytics, records
 * consent as agreed and then starts the launch flow for the activity, so analytics begin only
 * after agreement.
 */
package app.login.listeners;

import app.guide.ConsentDialog;
import app.guide.ConsentManager;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.login_registe.LauncherActivity;

public class LauncherDialogCallback implements ConsentDialog.ConsentCallback {
    public final LauncherActivity activity;
    public final ConsentDialog dialog;

    public LauncherDialogCallback(LauncherActivity activity, ConsentDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onAgreeClick() {
        this.dialog.dismiss();
        KexinApp.getInstance().initAnalytics();
        ConsentManager.getInstance().setAgreed(true);
        LauncherActivity.startLaunchFlowFor(this.activity);
    }
}
