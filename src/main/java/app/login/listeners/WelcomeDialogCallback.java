/*
 * Consent callback for the welcome screen: agreeing records consent in the ConsentManager
 * singleton, resets its loaded flag to false and dismisses the dialog passed in.
 */
package app.login.listeners;

import app.guide.ConsentDialog;
import app.guide.ConsentManager;
import ws.cysano.im.ui.login_registe.WelcomeActivity;

public class WelcomeDialogCallback implements ConsentDialog.ConsentCallback {

    public final WelcomeActivity activity;
    public final ConsentDialog dialog;

    public WelcomeDialogCallback(WelcomeActivity activity, ConsentDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onAgreeClick() {
        ConsentManager.getInstance().setAgreed(true);
        ConsentManager.getInstance().loaded = false;
        dialog.dismiss();
    }
}
