package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Makes the builders of the app's notifications; from Android 8 on they post to the app's one
 * notification channel, made on first use.
 */
public class NotificationBuilderFactory {
	public static final String CHANNEL_ID = "messages";

	private final Context context;

	public NotificationBuilderFactory(Context context) {
		this.context = context;
	}

	public Notification.Builder createBuilder() {
		if (Build.VERSION.SDK_INT < 26) {
			return new Notification.Builder(context);
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
			CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name,
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		return new Notification.Builder(context, CHANNEL_ID);
	}
}
