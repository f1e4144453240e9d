/*
 * Handles the server's reply to a private-number parameter change from the rename screen: success
 * saves the phone item for the logged-in user and closes the screen, failure shows a toast.
 */
package app.telvivex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.core.AppState;
import app.telvivex.db.TelviVexTableOperation;
import ws.cysano.im.ui.telvivex.PrivateModifyPhoneNameActivity;
import ws.cysano.sentry.R;

public class ModifyPhoneNameReceiver extends BroadcastReceiver {
	public final PrivateModifyPhoneNameActivity activity;

	public ModifyPhoneNameReceiver(PrivateModifyPhoneNameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int commandTag;
		if ("ws.cysano.im.model.constant.SET_PRIVATE_NUMBER_PARAM".equals(intent.getAction())) {
			int cmdCookie = intent.getIntExtra("cmdCookie", -1);
			// Replies with any other cookie, or none at all (read as -1), are ignored entirely,
			// including the loading dialog.
			if (cmdCookie == 20) {
				commandTag = intent.getIntExtra("command_tag", 0);
				if (intent.getBooleanExtra("param_staus", false)) {
					// Only tag 2 copies the trimmed edited name into the bean and broadcasts a
					// call-history refresh within this package; any successful tag still saves the
					// bean and finishes.
					if (commandTag == 2) {
						PrivateModifyPhoneNameActivity.getPhoneBean(activity).displayName = PrivateModifyPhoneNameActivity.getNameEditText(activity).getText().toString().trim();
						Intent clickIntent = new Intent("ws.cysano.im.model.constant.ACTION_UPDATE_PSTN_CALL_HISTORY");
						clickIntent.setPackage(activity.getPackageName());
						activity.sendBroadcast(clickIntent);
					}
					String loginUserName = String.valueOf(AppState.getInstance().getUserId());
					TelviVexTableOperation.updatePhoneItem(loginUserName, PrivateModifyPhoneNameActivity.getPhoneBean(activity), PrivateModifyPhoneNameActivity.getPhoneBean(activity).primaryFlag);
					activity.finish();
				} else {
                    Toast.makeText(context, R.string.private_toast_server_failure, Toast.LENGTH_LONG).show();
				}
				activity.dismissLoadingDialog();
			}
		}
	}
}
