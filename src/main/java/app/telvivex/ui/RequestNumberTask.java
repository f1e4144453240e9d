/*
 * Runnable that asks the core instance for private numbers in the activity's country code, passing
 * zero or false for every other argument.
 */
package app.telvivex.ui;

import app.util.Logger;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.telvivex.PrivateMultiCountrySelectNumberActivity;

public class RequestNumberTask implements Runnable{

    public final PrivateMultiCountrySelectNumberActivity activity;

    public RequestNumberTask(PrivateMultiCountrySelectNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Jucore.getInstance().getBriveToInst().RequestTelviVex(0L, 0, PrivateMultiCountrySelectNumberActivity.getCountryCode(activity), 0, 0, false);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error("PrivateMultiCountrySelectNumberActivity", ex.getMessage());
            activity.dismissLoadingDialog();
        }
    }
}
