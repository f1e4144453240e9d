package app.lib.core.model.session;

import android.content.Context;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;

/**
 * Asks the server, for the signed-in account and this device, whether the super password setup
 * is finished; the answer comes back through the client callback (OnCheckSuperPasswordSetup),
 * which broadcasts it.
 */
public class BlockCipher {

	/** The command tag the super password check is sent with, as elsewhere in the app. */
	private static final int TAG_CHECK_SUPER_PASSWORD = 6;

	public static void startSession(IClientInstance client, Jucore jucore, String deviceName, Context context) {
		IClientInstance instance = client != null ? client : jucore.getClientInstance();
		if (instance == null) {
			return;
		}
		instance.CheckSuperPasswordSetup(0, TAG_CHECK_SUPER_PASSWORD, instance.GetLoginToken(),
				instance.CopyDeviceID(), instance.GetUserID());
	}
}
