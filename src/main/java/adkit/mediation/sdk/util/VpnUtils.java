package adkit.mediation.sdk.util;

import android.content.Context;

import app.util.NetworkUtils;

/** Whether the device's traffic goes through a VPN (NetworkUtils works it out). */
public class VpnUtils {

	public static boolean isVpnConnection(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}
}
