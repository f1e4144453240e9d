/*
 * Applies the server's reply to a primary or suspend toggle on the selected private number. Only
 * SET_PRIVATE_NUMBER_PARAM broadcasts with cmdCookie 4 are handled. A failed status shows a
 * server-failure toast. A successful one flips the flag named by the command tag, pushes the
 * silent and suspend flags to CallEndHelper, writes the phone to the table and refreshes the list.
 * The loading dialog is dismissed on both outcomes.
 */
package app.telvivex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.core.AppState;
import app.telvivex.CallEndHelper;
import app.telvivex.db.TelviVexTableOperation;
import ws.cysano.im.ui.telvivex.PrivatePhoneNumberSelectToUseForRestActivity;
import ws.cysano.sentry.R;

import static ws.cysano.im.ui.telvivex.PrivatePhoneNumberSelectToUseForRestActivity.getSelectedPhone;
import static ws.cysano.im.ui.telvivex.PrivatePhoneNumberSelectToUseForRestActivity.refreshAdapter;

public class RestNumberParamReceiver extends BroadcastReceiver {

    public final PrivatePhoneNumberSelectToUseForRestActivity activity;

    public RestNumberParamReceiver(PrivatePhoneNumberSelectToUseForRestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A missing cookie reads as -1, so it is ignored along with any value other than 4.
        int cmdCookie = intent.getIntExtra("cmdCookie", -1);
        if (cmdCookie != 4 || !"ws.cysano.im.model.constant.SET_PRIVATE_NUMBER_PARAM".equals(action)) {
            return;
        }
        int commandTag = intent.getIntExtra("command_tag", 0);
        boolean paramStatus = intent.getBooleanExtra("param_staus", false);
        if (!paramStatus) {
            Toast.makeText(context, R.string.private_toast_server_failure, Toast.LENGTH_LONG).show();
        } else {
            // The primary flag is captured before the switch and passed to updatePhoneItem in both
            // cases, so the table update receives the value from before this reply was applied.
            boolean oldPrimaryFlag = getSelectedPhone(activity).primaryFlag;
            switch (commandTag) {
                case 0:
                    // Tag 0 toggles primaryFlag and tag 1 toggles suspendFlag; any other tag
                    // changes nothing, but the list is still refreshed.
                    getSelectedPhone(activity).primaryFlag = !oldPrimaryFlag;
                    new CallEndHelper().updateFlags(getSelectedPhone(activity).silentFlag,
                            getSelectedPhone(activity).suspendFlag,
                            getSelectedPhone(activity).phoneNumber);
                    TelviVexTableOperation.updatePhoneItem(
                            String.valueOf(AppState.getInstance().getUserId()),
                            getSelectedPhone(activity),
                            oldPrimaryFlag);
                    break;
                case 1:
                    getSelectedPhone(activity).suspendFlag = !getSelectedPhone(activity).suspendFlag;
                    new CallEndHelper().updateFlags(getSelectedPhone(activity).silentFlag,
                            getSelectedPhone(activity).suspendFlag,
                            getSelectedPhone(activity).phoneNumber);
                    TelviVexTableOperation.updatePhoneItem(
                            String.valueOf(AppState.getInstance().getUserId()),
                            getSelectedPhone(activity),
                            oldPrimaryFlag);
                    break;
            }
            refreshAdapter(activity);
        }
        // Runs for both success and failure replies that passed the filter, but not for broadcasts
        // that returned early.
        activity.dismissLoadingDialog();
    }

}
