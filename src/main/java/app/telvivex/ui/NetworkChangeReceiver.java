/*
 * Receiver for connectivity changes that, once no usable network remains, dismisses the activity's
 * loading dialog and shows a network-error toast.
 */
package app.telvivex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.util.ToastUtil;
import ws.cysano.im.ui.telvivex.BasePrivateActivity;
import ws.cysano.sentry.R;

public class NetworkChangeReceiver extends BroadcastReceiver {

	public final BasePrivateActivity activity;
	
	public NetworkChangeReceiver(BasePrivateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			ConnectivityManager connectivityManager = BasePrivateActivity.getConnectivityManager(activity);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			// A null active network means no connection; either that or an unavailable network
			// counts as lost, while a regained connection triggers nothing.
			if (info == null || !info.isAvailable()) {
				activity.dismissLoadingDialog();
				ToastUtil.showToast(context,R.string.toast_network_error);
			}
		}
	}

}
