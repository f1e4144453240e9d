package app.base.common.ui.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Which messaging apps an invite can be shared through, found by whether they are installed.
 */
public class ChannelConfig {

	public static boolean messengerEnabled;
	public static boolean whatsappEnabled;
	public static boolean wechatEnabled;

	public static void init(Context context) {
		messengerEnabled = isInstalled(context, "com.facebook.orca");
		whatsappEnabled = isInstalled(context, "com.whatsapp");
		wechatEnabled = isInstalled(context, "com.tencent.mm");
	}

	private static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Lets the user pick an app to send the text with. */
	public static void shareText(String text, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, null));
	}
}
