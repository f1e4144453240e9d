/*
 * Asks for a new activation code when online, showing a loading dialog, or shows the network error
 * otherwise.
 */
package app.login.listeners;

import android.view.View;

import app.util.FileUtils;
import ws.cysano.im.ui.login_registe.ActivateActivity;
import ws.cysano.sentry.R;

public class ResendCodeClickListener implements View.OnClickListener {

    public final ActivateActivity activity;

    public ResendCodeClickListener(ActivateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (FileUtils.isNetworkAvailable(activity)) {
            ActivateActivity.getLoadingDialog(activity)
                    .setMessage(activity.getString(R.string.activate_resending_code));
            ActivateActivity.getLoadingDialog(activity).show();

            // Only with a registration count of at least zero and a handler present is the
            // countdown reset to 60, message 3 sent and the code marked unexpired; the resend
            // request below goes out either way.
            if (ActivateActivity.getRegistCount(activity) >= 0 && activity.handler != null) {
                ActivateActivity.setCountdown(activity, 60);
                activity.handler.sendEmptyMessage(3);
                ActivateActivity.setCodeExpired(activity, false);
            }
            ActivateActivity.resendRegisterRequest(activity);
        } else {
            FileUtils.showNetworkError(activity);
        }
    }
}
