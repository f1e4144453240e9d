/*
 * Receives the result of setting a parameter on the selected private number and applies it
 * locally. Only broadcasts with cmdCookie 4 and the set-param action are handled. On success, tag
 * 0 flips primaryFlag and tag 1 flips suspendFlag. The bean is then passed to CallEndHelper and
 * the local phone table, and the list refreshes. On failure a toast shows, and both paths dismiss
 * the loading indicator.
 */
package app.telvivex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.core.AppState;
import app.telvivex.CallEndHelper;
import app.telvivex.db.TelviVexTableOperation;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberSelectToUseActivity;
import ws.cysano.sentry.R;

public class TelviVexSelectReceiver extends BroadcastReceiver {
  public final PrivatePhoneNumberSelectToUseActivity activity;

  public TelviVexSelectReceiver(PrivatePhoneNumberSelectToUseActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // A missing cmdCookie reads as -1, so broadcasts without it are ignored, as are those for
    // other commands.
    if (intent.getIntExtra("cmdCookie", -1) != 4) {
      return;
    }

    if ("ws.cysano.im.model.constant.SET_PRIVATE_NUMBER_PARAM".equals(action)) {

      final int tag = intent.getIntExtra("command_tag", 0);
      // A missing param_staus extra counts as failure.
      if (intent.getBooleanExtra("param_staus", false)) {//mark for success

        // The primary flag is saved before the toggle and passed to updatePhoneItem along with the
        // updated bean.
        boolean lastPrimary = PrivatePhoneNumberSelectToUseActivity.getSelectedPhone(activity).primaryFlag;
        switch (tag) {
          case 0:
            PrivatePhoneNumberSelectToUseActivity.getSelectedPhone(activity).primaryFlag =
              !PrivatePhoneNumberSelectToUseActivity.getSelectedPhone(activity).primaryFlag;
            // CallEndHelper takes the silent and suspend flags and the number, not primaryFlag.
            new CallEndHelper().updateFlags(PrivatePhoneNumberSelectToUseActivity.getSelectedPhone(activity).silentFlag,
              PrivatePhoneNumberSelectToUseActivity.getSelectedPhone(activity).suspendFlag,
              PrivatePhoneNumberSelectToUseActivity.getSelectedPhone(activity).phoneNumber);
            TelviVexTableOperation.updatePhoneItem(String.valueOf(AppState.getInstance().getCoveMeId()), PrivatePhoneNumberSelectToUseActivity.getSelectedPhone(activity), lastPrimary);
            break;
          case 1:
            PrivatePhoneNumberSelectToUseActivity.getSelectedPhone(activity).suspendFlag =
              !PrivatePhoneNumberSelectToUseActivity.getSelectedPhone(activity).suspendFlag ;
            new CallEndHelper().updateFlags(PrivatePhoneNumberSelectToUseActivity.getSelectedPhone(activity).silentFlag,
              PrivatePhoneNumberSelectToUseActivity.getSelectedPhone(activity).suspendFlag,
              PrivatePhoneNumberSelectToUseActivity.getSelectedPhone(activity).phoneNumber);
            TelviVexTableOperation.updatePhoneItem(String.valueOf(AppState.getInstance().getCoveMeId()), PrivatePhoneNumberSelectToUseActivity.getSelectedPhone(activity), lastPrimary);
            break;
          // Any other tag changes no flag, but the list still refreshes and loading is still
          // dismissed.
          default:
            break;
        }
        PrivatePhoneNumberSelectToUseActivity.refreshList(activity);
      } else {
        Toast.makeText(context, R.string.private_toast_server_failure, Toast.LENGTH_LONG).show();
      }
      activity.dismissLoading();
    }
  }
}
