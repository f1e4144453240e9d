package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import ws.cysano.sentry.R;

/**
 * Makes the builders of the app's notifications; from Android 8 on they post to the app's one
 * notification channel, made on first use. There the channel's sound plays, not the
 * notification's: the app's channel has none, as a notification given no sound has none before
 * Android 8; one given a tone of its own (setSound), or the default sound (setDefaults with
 * DEFAULT_SOUND), goes to that tone's channel.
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
		final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
			CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
			channel.setSound(null, null);
			manager.createNotificationChannel(channel);
		}
		return new Notification.Builder(context, CHANNEL_ID) {
			@Override
			public Notification.Builder setDefaults(int defaults) {
				if ((defaults & Notification.DEFAULT_SOUND) != 0) {
					setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
				}
				return super.setDefaults(defaults);
			}

			@Override
			public Notification.Builder setSound(Uri sound) {
				if (sound != null && manager != null) {
					String id = CHANNEL_ID + ":" + sound;
					if (manager.getNotificationChannel(id) == null) {
						NotificationChannel channel = new NotificationChannel(id,
								context.getString(R.string.notification_msg_sound), NotificationManager.IMPORTANCE_DEFAULT);
						channel.setSound(sound, new AudioAttributes.Builder()
								.setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
						manager.createNotificationChannel(channel);
					}
					setChannelId(id);
				}
				return super.setSound(sound);
			}
		};
	}
}
